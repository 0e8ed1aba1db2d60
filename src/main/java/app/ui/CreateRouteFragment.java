/*
 * Shows a dialog that starts, ends, discards or edits a route recording, or saves a replayed
 * period as a named route. onCreateView reads the stored route start time, route type, voice index
 * and text-to-speech flag, and then chooses which radio buttons are visible, enabled and checked.
 * onClick acts on the checked button and writes preferences. It may start a RouteTracker held by
 * the activity or tear one down. It may also call the activity to save or store a route. Ending or
 * discarding a route restores the earlier location interval and turns off map centering and
 * alignment.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.alarm.LocationAlarmScheduler;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

public final class CreateRouteFragment extends DialogFragment implements View.OnClickListener
{
	public View view;
	public MainActivity activity;
	/**
	 * Index of the voice spinner, saved under PREF_VOICE_FREQUENCY_INDEX only when Start or Edit
	 * is confirmed.
	 */
	public int voiceFrequency;
	/**
	 * Spinner position plus 2001, so position 2 is kept as 2003.
	 */
	public int routeType;
	/**
	 * A non-empty name with a start time of at most 10000 puts the dialog in one-key mode: End and
	 * Edit are hidden and rbOneKey is shown.
	 */
	public final String routeName;

	/**
	 * Zero means no route has started; Start replaces it with the current time before it is
	 * stored.
	 */
	public long startTime;
	public boolean ttsValid;

	public CreateRouteFragment(String routeName)
	{
		this.routeName = routeName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.view = inflater.inflate(R.layout.fragment_create_route, container, false);

		View line;
		// The location frequency row is never shown in this dialog.
		line = this.view.findViewById(R.id.llLocationFrequency);
		line.setVisibility(View.GONE);

		Spinner spType = (Spinner) this.view.findViewById(R.id.spRouteType);
		RouteTypeAdapter mRouteTypeAdapter = new RouteTypeAdapter(this.activity);
		spType.setAdapter(mRouteTypeAdapter);
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				Log.d("MyGLocations", "route type selected：" + position);
				// Reverses the offset used when reading PREF_ROUTE_TYPE, so the stored value and
				// the spinner stay aligned.
				CreateRouteFragment.this.routeType = position + 2001;
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		String[] roadType = this.activity.getResources().getStringArray(R.array.route_type_arrays);
		this.routeType = AppUtils.getIntPref(2001, this.activity, "PREF_ROUTE_TYPE");
		// A stored value outside the array falls back to the first item: 1999 gives -2, which
		// becomes 0, and with three types 2005 gives 4, which also becomes 0.
		int rPosition = this.routeType - 2001;
		if (rPosition < 0 || rPosition > roadType.length-1)
		{
			rPosition = 0;
		}
		// routeType keeps the raw stored value until the spinner reports a selection, which
		// reassigns it from the clamped position.
		spType.setSelection(rPosition);
		
		Spinner spVoice = (Spinner) this.view.findViewById(R.id.spVoice);
		this.voiceFrequency = AppUtils.getIntPref(0, this.activity, "PREF_VOICE_FREQUENCY_INDEX");
		spVoice.setSelection(this.voiceFrequency);
		spVoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				Log.d("MyGLocations", "voice selected：" + position);
				CreateRouteFragment.this.voiceFrequency = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		this.view.findViewById(R.id.btnDiscard).setOnClickListener(this);
		this.view.findViewById(R.id.btnCancel).setOnClickListener(this);
		this.view.findViewById(R.id.btnConfirm).setOnClickListener(this);

		this.startTime = AppUtils.getLongPref(this.activity, "PREF_ROUTE_START_TIME");
		this.ttsValid = AppUtils.getBooleanPref(this.activity, "PREF_TTS_VALID");
		// Edit is hidden when text-to-speech is not valid, and the one-key check further down may
		// hide it again.
		this.view.findViewById(R.id.rbEdit).setVisibility(this.ttsValid?View.VISIBLE:View.GONE);
		((RadioGroup)this.view.findViewById(R.id.rgStartEnd)).setOnCheckedChangeListener(new RouteModeListener(this));

		// With no route started, Start is the only usable choice, and there is nothing to discard.
		if (this.startTime==0)
		{
			this.view.findViewById(R.id.tvStartTime).setVisibility(View.GONE);
			((RadioButton)this.view.findViewById(R.id.rbStart)).setChecked(true);	// The user can only choose to start a route
			((RadioButton)this.view.findViewById(R.id.rbEnd)).setEnabled(false);
			((RadioButton)this.view.findViewById(R.id.rbEdit)).setEnabled(false);
			this.view.findViewById(R.id.btnDiscard).setVisibility(View.GONE);
		}
		else
		{
			((TextView)this.view.findViewById(R.id.tvStartTime)).setText(getString(R.string.hint_start_defined, AppUtils.formatTimestampPrefix(19, this.startTime)));
			((RadioButton)this.view.findViewById(R.id.rbEnd)).setChecked(true);	// by default stop
		}

		// A started route shows End and Edit; otherwise, without a route name, only Start or the
		// disabled buttons remain and One-key stays hidden.
		if (!this.routeName.equals("") && this.startTime <= 10000L)
		{
			this.view.findViewById(R.id.rbEnd).setVisibility(View.GONE);
			this.view.findViewById(R.id.rbEdit).setVisibility(View.GONE);
		}
		else
		{
			this.view.findViewById(R.id.rbOneKey).setVisibility(View.GONE);
		}

		return this.view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.activity = (MainActivity) this.getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View v)
	{
		// Set when the current route is discarded or ended
		boolean routeFinished = false;
		switch (v.getId())
		{
		case R.id.btnDiscard:
			// Both times are reset to 0, and the zero start time is what makes the next dialog
			// offer only Start.
			AppUtils.putLongPref(this.activity, "PREF_ROUTE_START_TIME", 0);
			AppUtils.putLongPref(this.activity, "PREF_ROUTE_END_TIME", 0);
			AppUtils.putStringPref(this.activity, "PREF_ROUTE_NAME", "");
			RouteTracker routeRecorder = this.activity.routeRecorder;
			if (routeRecorder!=null)
			{
				routeRecorder.broadcastManager.unregisterReceiver(routeRecorder.receiver);
				// Drops pending tracker messages so that nothing queued runs after the overlay is
				// cleared.
				routeRecorder.handler.removeMessages(22);
				routeRecorder.routeOverlay.clear();
				routeRecorder.activity.findViewById(R.id.lCurrentRoute).setVisibility(View.GONE);
			}
			routeFinished = true;
			break;
		case R.id.btnConfirm:
			// The radio buttons are tested in order, and the first checked one decides the action.
			if (((RadioButton)this.view.findViewById(R.id.rbStart)).isChecked())
			{
				this.startTime = System.currentTimeMillis();
				AppUtils.putLongPref(this.activity, "PREF_ROUTE_START_TIME", this.startTime);
				// The tracker is created lazily and then kept on the activity, so later dialogs
				// and Discard reach the same instance.
				if (this.activity.routeRecorder == null)
				{
					this.activity.routeRecorder = new RouteTracker(this.activity, this.activity.density);
				}
				this.activity.routeRecorder.start(this.startTime);
				// Route recording uses the shortest location interval
				if (AppUtils.getIntPref(60, this.activity, "PREF_LOCATION_INTERVAL") != 1)
				{
					// Writes only when the interval is not already 1, which avoids a needless
					// refresh of the frequency text.
					AppUtils.putIntPref(1, this.activity, "PREF_LOCATION_INTERVAL");
					if (this.activity.locationRecorder != null)
					{
						this.activity.locationRecorder.updateLocationFrequencyText();
					}
				}
				// Alarms are rescheduled after the interval pref changes.
				LocationAlarmScheduler.scheduleLocationAlarms(this.activity);
				AppUtils.putIntPref(this.routeType, this.activity, "PREF_ROUTE_TYPE");
				// Runs after the chosen type has been written to PREF_ROUTE_TYPE.
				this.activity.routeRecorder.updateRouteType();
				AppUtils.putIntPref(this.voiceFrequency, this.activity, "PREF_VOICE_FREQUENCY_INDEX");
			}
			else if (((RadioButton)this.view.findViewById(R.id.rbEnd)).isChecked())
			{
				// The end time is stored before saveRoute receives the same start and end values.
				long endTime = System.currentTimeMillis();
				AppUtils.putLongPref(this.activity, "PREF_ROUTE_END_TIME", endTime);
				String realTitle = AppUtils.sanitizeText(((EditText)this.view.findViewById(R.id.etRouteName)).getText().toString());
				if (realTitle.equals(""))
				{
					// An empty or fully sanitized-away name falls back to a default built from the
					// route start time.
					realTitle = getString(R.string.default_route_name, AppUtils.formatTimestampPrefix(19, this.startTime));
				}
				AppUtils.putStringPref(this.activity, "PREF_ROUTE_NAME", AppUtils.sanitizeText(realTitle));
				this.activity.saveRoute(this.startTime, endTime);
				routeFinished = true;
			}
			else if (((RadioButton)this.view.findViewById(R.id.rbOneKey)).isChecked())
			{
				String realTitle = AppUtils.sanitizeText(((EditText)this.view.findViewById(R.id.etRouteName)).getText().toString());
				if (realTitle.equals(""))
				{
					// One-key names come from the replay start rather than a recording start,
					// because no route is being recorded.
					realTitle = getString(R.string.default_route_name, AppUtils.formatTimestampPrefix(19, this.activity.replayStart));
				}
				AppUtils.putStringPref(this.activity, "PREF_ROUTE_NAME", AppUtils.sanitizeText(realTitle));

				// Save the replayed period as a whole route
				this.activity.storeRoute(this.activity.replayStart, this.activity.replayEnd);
			}
			else if (((RadioButton)this.view.findViewById(R.id.rbEdit)).isChecked())
			{
				// Edit changes only the voice setting and leaves the recording state untouched.
				AppUtils.putIntPref(this.voiceFrequency, this.activity, "PREF_VOICE_FREQUENCY_INDEX");
			}
			break;
		}
		// Only Discard and End set this flag. Start, One-key and Edit keep the current interval
		// and map modes.
		if (routeFinished)
		{
			this.restoreLocationInterval();
			AppUtils.putBooleanPref(this.activity, "PREF_CENTERED", false);
			this.activity.updateCentered(false);
			AppUtils.putBooleanPref(this.activity, "PREF_ALIGNED", false);
			this.activity.updateAligned(false);
		}
		// Every button, Cancel included, closes the dialog.
		this.dismiss();
	}

	public final void restoreLocationInterval()
	{
		// Copies the saved earlier interval back, or 60 when none is stored, and then reschedules
		// alarms and refreshes the text.
		int interval = AppUtils.getIntPref(60, this.activity, "PREF_LOCATION_INTERVAL_PREVIOUS");
		AppUtils.putIntPref(interval, this.activity, "PREF_LOCATION_INTERVAL");
		LocationAlarmScheduler.scheduleLocationAlarms(this.activity);
		if(this.activity.locationRecorder!=null)
		{
			this.activity.locationRecorder.updateLocationFrequencyText();
		}
	}
}
