/*
 * Shows a dialog for editing a shared route's name, colour and width. The starting values come
 * from the three-argument constructor or, after recreation, from the Bundle written by
 * onSaveInstanceState. Typing in the width field re-parses routeWidth and redraws the line
 * preview. A colour chosen in another activity arrives through onActivityResult, which updates
 * routeColor, the colour text and both previews. The confirm button hands the name field to
 * RenameRouteListener, and onAttach requires the host to implement EditSharedRouteDialogListener.
 */
package com.privilia.android.myglocations.routelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.activity.result.ActivityResultLauncher;

import com.privilia.android.myglocations.R;

import app.ui.ActivityClickListener2;
import app.ui.ActivityResultHandler;
import app.ui.AppUtils;
import app.ui.DismissDialogListener;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.route.ui.RenameRouteListener;

/**
 * Dialog for editing a shared route's name, colour and width. The constructor supplies the
 * starting values, which are kept across a recreation, and the previews are redrawn whenever the
 * colour or width changes.
 */
public final class EditSharedRouteDialogFragment extends DialogFragment
{
    /**
     * A colour or width of zero means unset: the previews draw the default route colour or an
     * 18-pixel line instead.
     */
    public static final int ZERO_CODE = 0;
    public interface EditSharedRouteDialogListener
    {
        public void onRouteEdited( String routeName, int routeColor, int routeWidth );
    }

    public Context context;
    public EditSharedRouteDialogListener listener;
    public View dialogView;
    /**
     * Registered in onCreateDialog with an ActivityResultHandler built from code 2 and this
     * fragment.
     */
    public ActivityResultLauncher<android.content.Intent> colorPickerLauncher;

    /**
     * Kept as a field, not a local, because onActivityResult rewrites its text after a colour is
     * picked.
     */
    public EditText routeColorEdit;

    /**
     * The current edit state: routeWidth follows the width field as it is typed, and routeColor
     * follows the colour picker result. Both are saved on recreation.
     */
    public String routeName;
    public int routeColor;
    public int routeWidth;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Recreated by the system (e.g. after a rotation): the values come back from onSaveInstanceState.
        if ( savedInstanceState != null )
        {
            routeName = savedInstanceState.getString( "routeName" );
            routeColor = savedInstanceState.getInt( "routeColor" );
            routeWidth = savedInstanceState.getInt( "routeWidth" );
        }

        StartActivityForResult sact = new StartActivityForResult();
        ActivityResultHandler arh = new ActivityResultHandler( 2, this );
        colorPickerLauncher = registerForActivityResult( sact, arh );

        // The parent is null because AlertDialog.setView supplies the container.
        dialogView = requireActivity().getLayoutInflater()
              .inflate( R.layout.dialog_edit_shared_route, null, false );
        EditText routeNameEdit = dialogView.findViewById( R.id.etRouteName );
        EditText routeWidthEdit = dialogView.findViewById( R.id.etRouteWidth );
        routeColorEdit = dialogView.findViewById( R.id.etRouteColor );

        routeColorEdit.setOnClickListener( new ActivityClickListener2( 3, this ) );
        routeWidthEdit.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                try
                {
                    // Empty or non-numeric text, such as "" while the field is cleared or "1a",
                    // throws, so routeWidth keeps its last parsed value and the preview keeps
                    // showing it.
                    routeWidth = Integer.parseInt( s.toString() );
                }
                catch ( NumberFormatException nfe )
                {
                    // leave routeWidth as is
                }
                updateWidthPreview( routeWidth );
            }
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            { /* ignore */ }
            @Override
            public void afterTextChanged( Editable s )
            { /* ignore */ }
        } );
        // The text watcher is already attached here, so setting the width text also runs
        // onTextChanged, which parses the width and updates the preview.
        routeNameEdit.setText( routeName );
        // toHexString treats the ARGB int as unsigned, so an opaque colour such as 0xFFFF0000
        // shows as "FFFF0000".
        routeColorEdit.setText( getString( R.string.route_color_text,
              Integer.toHexString( routeColor ).toUpperCase() ) );
        updateColorPreview( routeColor );

        routeWidthEdit.setText( String.valueOf( routeWidth ) );
        updateWidthPreview( routeWidth );

        builder.setTitle( R.string.edit ).setView( dialogView )
              .setPositiveButton( R.string.confirm, new RenameRouteListener( this, routeNameEdit ) )
              .setNegativeButton( R.string.cancel, new DismissDialogListener( 1 ) );

        return builder.create();
    }

    /**
     * Fills the circle drawable with the colour, or with AppUtils.defaultRouteColor when the
     * colour is 0. The cast needs the ImageView's drawable to be a GradientDrawable.
     */
    public final void updateColorPreview( int newColor )
    {
        ImageView routeColorIV = dialogView.findViewById( R.id.ivColorCircle );
        GradientDrawable circle = (GradientDrawable) routeColorIV.getDrawable();
        if ( newColor == ZERO_CODE )
        {
            newColor = AppUtils.defaultRouteColor;
        }
        circle.setColor( newColor );
    }

    /**
     * Widths outside 0..40 show the hint and hide the line. Any other width sets the line's height
     * in pixels, so 25 gives a 25-pixel line and 0 gives 18. The line colour comes from the
     * routeColor field, not from a parameter, so callers must set routeColor first.
     */
    public final void updateWidthPreview( int newWidth )
    {
        TextView routeWidthHint = dialogView.findViewById( R.id.tvRouteWidthHint );
        View routeLine = dialogView.findViewById( R.id.vRouteLine );

        if ( newWidth < 0 || newWidth > 40 ) // invalid width
        {
            routeWidthHint.setVisibility( View.VISIBLE );
            routeLine.setVisibility( View.GONE );
        }
        else
        {
            routeWidthHint.setVisibility( View.GONE );
            routeLine.setVisibility( View.VISIBLE );

            if ( newWidth == ZERO_CODE )
            {
                Uri imageUri = AppUtils.imageUri;
                newWidth = 18;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) routeLine.getLayoutParams();
            params.height = newWidth;
            routeLine.setLayoutParams( params );

            if ( routeColor == ZERO_CODE )
            {
                routeLine.setBackgroundColor( AppUtils.defaultRouteColor );
            }
            else
            {
                routeLine.setBackgroundColor( routeColor);
            }
        }
    }

    /** Used by the system when it recreates the dialog. */
    public EditSharedRouteDialogFragment()
    {
    }

    /**
     * Writes the three values under the same keys that onCreateDialog reads back.
     */
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putString( "routeName", routeName );
        outState.putInt( "routeColor", routeColor );
        outState.putInt( "routeWidth", routeWidth );
    }

    /**
     * The system recreates the fragment through the no-argument constructor, so these values
     * survive only through the saved Bundle.
     */
    public EditSharedRouteDialogFragment( String routeName, int routeColor, int routeWidth )
    {
        this.routeName = routeName;
        this.routeColor = routeColor;
        this.routeWidth = routeWidth;
    }

    /**
     * Only request code 128 with RESULT_OK is handled. If the colour extra is missing, the default
     * route colour is used. The width preview is redrawn too, because its line takes the new
     * routeColor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult( requestCode, resultCode, intent );
        Log.d( "MyGLocations", "LPRA:onActivityResult---" );
        if ( requestCode == 128 && resultCode == Activity.RESULT_OK )
        {
            int newColor = intent.getIntExtra( "com.privilia.android.myglocations.routeColor", AppUtils.defaultRouteColor );
            routeColor = newColor;
            routeColorEdit.setText( getString( R.string.route_color_text,
                  Integer.toHexString( newColor ).toUpperCase() ) );
            updateColorPreview( routeColor );
            updateWidthPreview( routeWidth );
        }
    }

    /**
     * The host context must implement EditSharedRouteDialogListener; otherwise attaching fails
     * with a ClassCastException.
     */
    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        this.context = context;
        try
        {
            listener = (EditSharedRouteDialogListener) context;
        }
        catch ( ClassCastException e )
        {
            throw new ClassCastException( " must implement EditSharedRouteDialogListener" );
        }
    }
}
