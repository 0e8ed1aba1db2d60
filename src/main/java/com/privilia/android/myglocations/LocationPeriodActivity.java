/*
 * Lets the user pick a start and end time of day as "HH:mm" strings and hands both back to the
 * caller. onCreate loads the strings from default shared preferences, splits them into hour and
 * minute fields and shows them in two edit texts. showTimePicker passes the target field, hour and
 * minute to TimePickerFragment through its arguments. onTimeSet then writes the chosen time into
 * the shared static fields and the matching edit text. Confirm returns both strings with result
 * code 10, and cancel returns RESULT_CANCELED.
 */
package com.privilia.android.myglocations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;

import app.ui.ActivityClickListener;
import app.ui.AppUtils;
import app.ui.FragmentClickListener;

public class LocationPeriodActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * These are static so the static TimePickerFragment can update them. The views are cleared
	 * at destroy. The rest outlive this activity, and onCreate reloads them from preferences
	 * unless the activity is being recreated.
	 */
	public static EditText replayStartEdit;
	public static EditText replayEndEdit;
	public static int startHour;
	public static int startMinute;
	public static int endHour;
	public static int endMinute;
	
	public static String locationStartTime;
	public static String locationEndTime;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location_period);
		Log.d("MyGLocations", "LPA :onCreate---");
		
		//button listeners
		(findViewById(R.id.btnCancel)).setOnClickListener(this);
	    (findViewById(R.id.btnConfirm)).setOnClickListener(this);
		
		Calendar gc  = Calendar.getInstance();
		gc.add(Calendar.DAY_OF_YEAR, -2);
		Uri imageUri = AppUtils.imageUri;

		// On a fresh start savedInstanceState is null, so the preference is always read (default
		// "08:00" or "20:00"). On recreation the static string is kept if it survived, which
		// preserves a pick the user has not yet confirmed.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//load string start time e.g. 10:10
		locationStartTime = (savedInstanceState != null && locationStartTime != null) ? locationStartTime : sharedPreferences.getString("PREF_LOCATION_BEGIN_TIME", "08:00");
		
		//double guarantee start time is valid
		startHour = 8;
		startMinute = 0;		
		// For "10:10", split gives ["10","10"], so the hour is 10 and the minute is 10. A
		// non-number or a missing colon throws inside the try, and each field keeps the last value
		// assigned before the throw, so the hour may parse while the minute stays 0.
		String [] start_time_tokens = locationStartTime.split(":");
		
		try
		{
			startHour = Integer.parseInt(start_time_tokens[0]);
			startMinute = Integer.parseInt(start_time_tokens[1]);
		}
		catch(Exception e)
		{
			Log.e("MyGLocations", "location start exception:", e);
		}

		//load string end time e.g. 10:10
		locationEndTime = (savedInstanceState != null && locationEndTime != null) ? locationEndTime : sharedPreferences.getString("PREF_LOCATION_END_TIME", "20:00");
		
		// The end time uses the same parse and the same rule for keeping values when a throw
		// occurs.
		endHour = 8;
		endMinute = 0;		
		String [] end_time_tokens = locationEndTime.split(":");
		
		try
		{
			endHour = Integer.parseInt(end_time_tokens[0]);
			endMinute = Integer.parseInt(end_time_tokens[1]);
		}
		catch(Exception e)
		{
			Log.e("MyGLocations", "location end exception:", e);
		}
		
		replayStartEdit = (EditText)findViewById(R.id.etReplayStart);
		replayStartEdit.setText(locationStartTime);
		replayStartEdit.setOnClickListener(new ActivityClickListener(0, this));
		
		replayEndEdit = (EditText) findViewById(R.id.etReplayEnd);
		replayEndEdit.setText(locationEndTime);
		replayEndEdit.setOnClickListener(new FragmentClickListener(this, 0));
	}   // End onCreate()
	
		/**
		 * Static so the framework can recreate it without an enclosing activity instance; it
		 * reaches the activity's state only through the static fields.
		 */
		public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    	 public String pickerWhich;
    	 public int initialHour;
    	 public int initialMinute;
    	 
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
		    // The arguments come from showTimePicker and are read again whenever the dialog is
		    // rebuilt, so pickerWhich survives recreation. The keys "which", "hour" and "minute"
		    // must match the ones put there.
		    Bundle bundleFromMyAdapter = this.getArguments();
			
			//retrieve start or end time
			pickerWhich = bundleFromMyAdapter.getString("which");
			//retrieve hour to pre-set
			initialHour = bundleFromMyAdapter.getInt("hour");
			//retrieve minute to pre-set
			initialMinute = bundleFromMyAdapter.getInt("minute");
			
			
		    // Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, initialHour, initialMinute, DateFormat.is24HourFormat(getActivity()));
	    }   // End onCreateDialog()

	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		    // Only "start" or "end" updates anything; any other value leaves every field
		    // unchanged.
		    if("start".equals(pickerWhich)) 
		    {
		    	startHour = hourOfDay;
			    startMinute = minute;
			    // Locale.US with %02d gives ASCII zero-padded text, so hour 9 and minute 5 become
			    // "09:05", which the colon split in onCreate parses back.
			    locationStartTime = String.format(Locale.US,"%02d:%02d", startHour,  startMinute);
			    replayStartEdit.setText(locationStartTime);
			    
			    Log.d("MyGLocations", "Start:" + locationStartTime);
		    }
		    else
		    if("end".equals(pickerWhich)) 
		    {
		    	
			    endHour = hourOfDay;
			    endMinute = minute;
			    locationEndTime = String.format(Locale.US,"%02d:%02d", endHour,  endMinute);
			    replayEndEdit.setText(locationEndTime);
			  
				Log.d("MyGLocations", "End:" + locationEndTime);
		    }	    
	    }   // End onTimeSet()
	}   // End class      

	    /**
	     * Arguments are set before show so onCreateDialog finds them. Hour and minute only preset
	     * the picker and are not stored until onTimeSet runs.
	     */
	    public void showTimePicker(String whichPicker, int hourToSet, int minuteToSet) {
            LocationPeriodActivity.TimePickerFragment timePickerFrag = new LocationPeriodActivity.TimePickerFragment();
            Bundle bundleForDialog = new Bundle();	    
	        //which time to set: "start" or "end"
            bundleForDialog.putString("which", whichPicker); 
            //set picker to current hour
	    	bundleForDialog.putInt("hour", hourToSet);
	    	//set picker to current minutes
	    	bundleForDialog.putInt("minute", minuteToSet);
	    
	    	//attach above bundle to instance of time picker
	    	timePickerFrag.setArguments(bundleForDialog);
	    
	    	//show the time picker
	        timePickerFrag.show(getSupportFragmentManager(), "timePicker");
	     }   // End showTimePicker()

		@Override
		public void onClick(View source) {
			switch (source.getId()) {
				case R.id.btnConfirm :
					Intent intent = new Intent();
					
					intent.putExtra("com.example.android.myglocations.location_start", locationStartTime);
					intent.putExtra("com.example.android.myglocations.location_end", locationEndTime);
				    
				    // Callers detect confirmation by result code 10, not RESULT_OK. The extras
				    // carry the current static strings, which are still the loaded values if
				    // nothing was picked.
				    setResult(10, intent);
				    
					finish();
					
					break;
					
				case R.id.btnCancel :
					setResult(Activity.RESULT_CANCELED);
					
					finish();
					
					break;		
				}
		}   // End onClick()
		@Override
		public void onPause() {
			super.onPause();
			
		}   // End onPause()
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// A view reference is cleared only while it still belongs to this instance, so a
			// reference already set by another instance of the activity stays in place.
			if (replayStartEdit != null && replayStartEdit.getContext() == this) replayStartEdit = null;
			if (replayEndEdit != null && replayEndEdit.getContext() == this) replayEndEdit = null;
		}   // End onDestroy()
}   // End LocationPeriodActivity
