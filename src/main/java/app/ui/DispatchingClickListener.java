/*
 * Routes a view click to one of two actions chosen by kind. Kind 0 copies a marker checkbox's
 * state into its MarkerBean and reports it through the adapter's checkListener. Any other kind
 * runs the wrapped click listener, then dismisses the Snackbar.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.privilia.android.myglocations.bean.MarkerBean;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public final class DispatchingClickListener implements View.OnClickListener {

    public final int kind;

    public final Object owner;

    public DispatchingClickListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.payload;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                MarkerListAdapter markerListAdapter = (MarkerListAdapter) obj2;
                MarkerBean markerBean = (MarkerBean) obj;
                boolean checked = ((CheckBox) view).isChecked();
                markerBean.setSelected(checked);
                // The Long tag is the marker id that MarkerListAdapter.getView sets on the
                // checkbox.
                markerListAdapter.checkListener.onMarkerChecked((Long) view.getTag(), markerBean, checked);
                break;
            default:
                // Other kinds need owner to be a Snackbar and payload a View.OnClickListener, or
                // the casts throw.
                BaseTransientBottomBar snackbar = (Snackbar) obj2;
                ((View.OnClickListener) obj).onClick(view);
                // dismiss the snackbar after its action has run
                snackbar.dismiss();
                break;
        }
    }

    public final Object payload;
}
