/*
 * Lets the user choose a route line colour with a picker plus saturation/value and opacity bars.
 * The launching intent decides where the choice goes. With no routeColor extra, read as -1, the
 * picker starts from the saved route colour preference and Confirm saves to it. Otherwise it
 * starts from the given colour and Confirm returns it as an extra with RESULT_OK. Set Default only
 * resets the picker, while Cancel and Confirm close the screen.
 */
package com.privilia.android.myglocations;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import app.ui.AppUtils;

public class ColorPickerActivity extends androidx.appcompat.app.AppCompatActivity
        implements ColorPicker.OnColorChangedListener, View.OnClickListener {
    public ColorPicker colorPicker;
    /**
     * -1 selects saving to the preference over returning to the caller. Opaque white, 0xFFFFFFFF,
     * is also -1 as an int, so passing it acts like passing no colour.
     */
    public int routeColor;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        
        // The status bar colour is only set on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        
        // Find toolbar and make it become an appbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        
        this.setSupportActionBar(toolbar);
        
        colorPicker = (ColorPicker) findViewById(R.id.picker);
        SVBar svBar = (SVBar) findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
        
        // Attach the SV bar and the opacity bar to the picker.
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.setOnColorChangedListener(this);
        
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSetDefault).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        
        // Falls back to AppUtils.routeColor when no preference has been saved.
        int oldColor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("PREF_ROUTE_LINE_COLOR", AppUtils.routeColor);
        
        // routeColor:
        // 1. when value is -1, the chosen color is saved as the route line preference
        // 2. otherwise, the chosen color is returned to the caller
        routeColor = getIntent().getIntExtra("com.privilia.android.myglocations.routeColor", -1);
        
        // Do not show old color.
        colorPicker.setOldCenterColor(routeColor == -1 ? oldColor : routeColor);
        colorPicker.setShowOldCenterColor(false);
        colorPicker.setColor(routeColor == -1 ? oldColor : routeColor);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            setResult(Activity.RESULT_CANCELED);
        } else if (v.getId() == R.id.btnSetDefault) {
            // Resets the picker to the app default without saving or closing; the user still has
            // to confirm.
            colorPicker.setColor(AppUtils.routeColor);
            // Skip "finish()" part
            return;
        } else if (v.getId() == R.id.btnConfirm) {
            // Logs the ARGB value in upper-case hex, so opaque red logs as FFFF0000.
            Log.d("MyGLocations", "Color:0x" +
                    Integer.toHexString(colorPicker.getColor()).toUpperCase());
            // No result is set on this path, so the caller gets the activity's default result
            // code. The colour is only saved to the preference.
            if (routeColor == -1) {
                AppUtils.putIntPref(colorPicker.getColor(), this, "PREF_ROUTE_LINE_COLOR");
            } else {
                // Intent 数据传过去，用于换色
                Intent intent = new Intent();
                intent.putExtra("com.privilia.android.myglocations.routeColor", colorPicker.getColor());
                setResult(Activity.RESULT_OK, intent);
            }
        }
        // Cancel and Confirm both end here.
        this.finish();
    }
    
    @Override
    public final void onColorChanged(int color) {
    }
}
