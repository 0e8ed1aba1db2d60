/*
 * Lets the user pick a replay time range and returns it to the caller. Start and end are loaded
 * from preferences, falling back to two days ago and one day ago, and shown as formatted text in
 * two edit fields whose click listeners are given this activity. updateDateHints checks the range
 * and decides which hint or option to show and whether Confirm is enabled. Confirm returns result
 * code 10 with the start, end and first-location choice as extras. Cancel returns RESULT_CANCELED,
 * and both close the screen.
 */
package com.privilia.android.myglocations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ui.ActivityClickListener2;
import app.ui.AppUtils;
import app.ui.MarkerDialogClickListener;

public class ChooseDateActivity extends FragmentActivity implements View.OnClickListener {
    public static final int ZERO_VALUE = 0;
    
    public Button confirmButton;
    public EditText replayStartEdit;
    public EditText replayEndEdit;
    
    /**
     * Epoch milliseconds. updateDateHints must run after either value changes so that the hints
     * and Confirm match.
     */
    public long replayEnd;
    public long replayStart;
    
    public RadioGroup oneDayRadioGroup;
    public TextView dateHint;
    public TextView sevenDaysHint;
    public ChooseDateActivity self;
    
    @Override
    @SuppressLint("NewApi")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_date);
        self = this;
        Log.d("MyGLocations", "CDA :onCreate---");
        dateHint = (TextView) findViewById(R.id.tvDateHint);
        sevenDaysHint = (TextView) findViewById(R.id.tvIn7Days);
        oneDayRadioGroup = (RadioGroup) findViewById(R.id.rgOutOneDay);
        dateHint.setVisibility(View.GONE);
        sevenDaysHint.setVisibility(View.GONE);
        oneDayRadioGroup.setVisibility(View.GONE);
        
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        
        // 172,800,000 ms is 48 hours, so the default start is two days before now.
        long start = System.currentTimeMillis() - 172800000;
        replayStart = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getLong("PREF_REPLAY_START", start);
        
        // 86,400,000 ms is 24 hours, so the default end is one day before now, giving a default
        // range of one day.
        long end = System.currentTimeMillis() - 86400000;
        replayEnd = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getLong("PREF_REPLAY_END", end);
        
        // Runs before the edit fields are looked up. It only touches the hints, the radio group
        // and confirmButton, all of which are found above.
        updateDateHints();
        
        replayStartEdit = (EditText) findViewById(R.id.etReplayStart);
        replayStartEdit.setText(AppUtils.formatTimestampPrefix(19, replayStart));
        replayStartEdit.setOnClickListener(new ActivityClickListener2(ZERO_VALUE,
                this)
        );
        replayEndEdit = (EditText) findViewById(R.id.etReplayEnd);
        replayEndEdit.setText(AppUtils.formatTimestampPrefix(19, replayEnd));
        replayEndEdit.setOnClickListener(new MarkerDialogClickListener(ZERO_VALUE,
                this)
        );
    }
    
    public final void updateDateHints() {
        // An empty or reversed range, with start at or after end, shows dateHint and disables
        // Confirm.
        if (replayStart >= replayEnd) {
            dateHint.setVisibility(View.VISIBLE);
            sevenDaysHint.setVisibility(View.GONE);
            oneDayRadioGroup.setVisibility(View.GONE);
            confirmButton.setEnabled(false);
        } else {
            dateHint.setVisibility(View.GONE);
            // 604,800,000 ms is 7 days. A shorter range shows sevenDaysHint, and a longer one
            // shows the one-day option group. For example, the default two-days-ago to one-day-ago
            // range spans one day, so sevenDaysHint appears.
            if (replayEnd - replayStart < 604800000) {
                sevenDaysHint.setVisibility(View.VISIBLE);
                oneDayRadioGroup.setVisibility(View.GONE);
            } else {
                sevenDaysHint.setVisibility(View.GONE);
                oneDayRadioGroup.setVisibility(View.VISIBLE);
            }
            confirmButton.setEnabled(true);
        }
    }
    
    @Override
    public void onClick(View v) {
        RadioButton checkedRb;
        if (v.getId() == R.id.btnConfirm) {
            // Get view from content(activity or fragment)
            checkedRb = (RadioButton) this.findViewById(R.id.rbFirstLocation);
            
            // checkedRb is read even when its group is hidden, so replay_first is always sent.
            Intent intent = new Intent();
            intent.putExtra("com.example.android.myglocations.replay_start", replayStart);
            intent.putExtra("com.example.android.myglocations.replay_end", replayEnd);
            intent.putExtra("com.example.android.myglocations.replay_first", checkedRb.isChecked());
            setResult(10, intent);
        } else if (v.getId() == R.id.btnCancel) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            // Clicks from any other view leave the screen open.
            return;
        }
        this.finish();
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }
}
