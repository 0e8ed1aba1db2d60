/*
 * Edits the color and line width of two route lines: the replayed route and the route being
 * recorded. They are shown as two pages of a ViewPager with tabs. Each page has a ColorPicker with
 * saturation/value and opacity bars, plus an OpacityBar that serves as a width slider. The
 * listeners keep the color and width fields up to date and redraw a preview line on every drag.
 * Confirm writes all four values to preferences and restyles the live map overlays. Cancel
 * discards the edits.
 */
package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.route.RouteOverlay;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.google.android.material.tabs.TabLayout;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import androidx.viewpager.widget.PagerAdapter;

public class RouteStyleFragment extends DialogFragment implements View.OnClickListener
{
	public static final int ZERO_VALUE				= 0;

	public MainActivity activity;

	/**
	 * Each page view is inflated once and kept here, so the pager adds and removes the same
	 * instance.
	 */
	public View currentView;
	public View replayView;

	public ColorPicker currentPicker;
	public ColorPicker replayPicker;

	public OpacityBar currentOpacityBar;	// Width setting
	public OpacityBar replayOpacityBar;	// Width setting

	public View currentLine;
	public View replayLine;

	/**
	 * Layout params kept so the preview line can be resized in place.
	 */
	public LinearLayout.LayoutParams currentLineParams;
	public LinearLayout.LayoutParams replayLineParams;

	// Drag event current values
	public int currentColor;
	/**
	 * Width ranges from 0 to 36 and is also used as the preview line's height in pixels.
	 */
	public int currentWidth;

	// Drag event current values
	public int replayColor;
	public int replayWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View parent = inflater.inflate(R.layout.fragment_route_color_width, container, false);

		parent.findViewById(R.id.btnCancel).setOnClickListener(this);
		parent.findViewById(R.id.btnConfirm).setOnClickListener(this);

		// Inflated without a parent, because the pager's instantiateItem adds each view itself.
		this.replayView = inflater.inflate(R.layout.view_replay_route_color_width, null);
		this.currentView = inflater.inflate(R.layout.view_current_route_color_width, null);

		ViewPager pager = parent.findViewById(R.id.pager);

		pager.setAdapter(new PagerAdapter()
		{

			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				return arg0 == arg1;
			}


			@Override
			public int getCount()
			{
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				// Page 0 is the replay route and page 1 the current route, matching
				// instantiateItem.
				return position == 0 ? RouteStyleFragment.this.getString(R.string.tab_replay_route) : RouteStyleFragment.this.getString(R.string.tab_current_route);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}


			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// The same stored view is returned for a position each time, and destroyItem
				// removes it from the container, so it can be added again.
				View v = position == 0 ? RouteStyleFragment.this.replayView : RouteStyleFragment.this.currentView;
				container.addView(v);
				return v;
			}
		});

		TabLayout tabLayout = parent.findViewById(R.id.tabs);

		tabLayout.setupWithViewPager(pager);

		// 初始化控件
		this.replayPicker = (ColorPicker) this.replayView.findViewById(R.id.picker);
		SVBar svBar = (SVBar) this.replayView.findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) this.replayView.findViewById(R.id.opacitybar);
		this.replayOpacityBar = (OpacityBar) this.replayView.findViewById(R.id.widthbar);
		View line = this.replayView.findViewById(R.id.vRouteLine);
		this.replayLine = line;
		this.replayLineParams = (LinearLayout.LayoutParams) line.getLayoutParams();
		// Linking the bars to the picker makes saturation, value and alpha changes flow through
		// the picker's color.
		this.replayPicker.addSVBar(svBar);
		this.replayPicker.addOpacityBar(opacityBar);

		// 设置监听事件
		this.replayPicker.setOnColorChangedListener(value -> RouteStyleFragment.this.setReplayLineStyle(RouteStyleFragment.this.replayColor = value, RouteStyleFragment.this.replayWidth));
		opacityBar.setOnOpacityChangedListener(value ->
		{
			// Replaces only the alpha byte: a color of 0xFF336699 with value 0x80 becomes
			// 0x80336699.
			RouteStyleFragment.this.replayColor = (RouteStyleFragment.this.replayColor & 0x00FFFFFF) | (value << 24);
			RouteStyleFragment.this.setReplayLineStyle(RouteStyleFragment.this.replayColor, RouteStyleFragment.this.replayWidth);
		});
		this.replayOpacityBar.setOnOpacityChangedListener(value ->
		{
			// Rounded integer scaling from 0 to 255 down to 0 to 36, so 127 and 128 both give 18.
			RouteStyleFragment.this.replayWidth = (value * 36 + 127) / 255;
			RouteStyleFragment.this.setReplayLineStyle(RouteStyleFragment.this.replayColor, RouteStyleFragment.this.replayWidth);
		});
		this.replayView.findViewById(R.id.btnDefault).setOnClickListener(v ->
		{
			RouteStyleFragment.this.replayColor = AppUtils.defaultRouteColor;
			RouteStyleFragment.this.replayPicker.setColor(RouteStyleFragment.this.replayColor);	// no need to manually setReplayLineStyle() as this triggers the listener
			// The default width of 18 maps to an opacity of 18*255/36 = 127, and the width
			// listener turns 127 back into 18.
			RouteStyleFragment.this.replayWidth = 18;
			RouteStyleFragment.this.replayOpacityBar.setOpacity(RouteStyleFragment.this.replayWidth*255/36);	// no need to manually setReplayLineStyle() as this triggers the listener
		});

		// init values
		this.replayColor = AppUtils.getIntPref(AppUtils.defaultRouteColor, this.activity, "PREF_REPLAY_ROUTE_COLOR");
		// The old center color is set to the stored color but hidden, so only the new selection is
		// shown.
		this.replayPicker.setOldCenterColor(this.replayColor);
		this.replayPicker.setShowOldCenterColor(false);
		this.replayPicker.setColor(this.replayColor);
		// The width field stays 0 until this line, so any preview drawn during the setColor call
		// above uses width 0. The explicit call below redraws with both stored values.
		this.replayWidth = AppUtils.getIntPref(18, this.activity, "PREF_REPLAY_ROUTE_WIDTH");
		this.replayOpacityBar.setOpacity(this.replayWidth*255/36);
		this.setReplayLineStyle(this.replayColor, this.replayWidth);


		// 初始化控件
		this.currentPicker = (ColorPicker) this.currentView.findViewById(R.id.picker);
		// The local bar and line variables are reused for the current-route page after the replay
		// page is wired.
		svBar = (SVBar) this.currentView.findViewById(R.id.svbar);
		opacityBar = (OpacityBar) this.currentView.findViewById(R.id.opacitybar);
		this.currentOpacityBar = (OpacityBar) this.currentView.findViewById(R.id.widthbar);
		line = this.currentView.findViewById(R.id.vRouteLine);
		this.currentLine = line;
		this.currentLineParams = (LinearLayout.LayoutParams) line.getLayoutParams();
		this.currentPicker.addSVBar(svBar);
		this.currentPicker.addOpacityBar(opacityBar);

		// 设置监听事件
		this.currentPicker.setOnColorChangedListener(value -> RouteStyleFragment.this.setCurrentLineStyle(RouteStyleFragment.this.currentColor = value, RouteStyleFragment.this.currentWidth));
		opacityBar.setOnOpacityChangedListener(value ->
		{
			RouteStyleFragment.this.currentColor = (RouteStyleFragment.this.currentColor & 0x00FFFFFF) | (value << 24);
			RouteStyleFragment.this.setCurrentLineStyle(RouteStyleFragment.this.currentColor, RouteStyleFragment.this.currentWidth);
		});
		this.currentOpacityBar.setOnOpacityChangedListener(value ->
		{
			RouteStyleFragment.this.currentWidth = (value * 36 + 127) / 255;
			RouteStyleFragment.this.setCurrentLineStyle(RouteStyleFragment.this.currentColor, RouteStyleFragment.this.currentWidth);
		});
		this.currentView.findViewById(R.id.btnDefault).setOnClickListener(v ->
		{
			// The current route defaults to alertColor, while the replay route defaults to
			// defaultRouteColor.
			RouteStyleFragment.this.currentColor = AppUtils.alertColor;
			RouteStyleFragment.this.currentPicker.setColor(RouteStyleFragment.this.currentColor);	// no need to manually setCurrentLineStyle() as this triggers the listener
			RouteStyleFragment.this.currentWidth = 18;
			RouteStyleFragment.this.currentOpacityBar.setOpacity(RouteStyleFragment.this.currentWidth*255/36);	// no need to manually setCurrentLineStyle() as this triggers the listener
		});

		// init values
		this.currentColor = AppUtils.getIntPref(AppUtils.alertColor, this.activity, "PREF_CURRENT_ROUTE_COLOR");
		this.currentPicker.setOldCenterColor(this.currentColor);
		this.currentPicker.setShowOldCenterColor(false);
		this.currentPicker.setColor(this.currentColor);
		this.currentWidth = AppUtils.getIntPref(18, this.activity, "PREF_CURRENT_ROUTE_WIDTH");
		// The full width of 36 gives 255, which the listener maps back to (255*36+127)/255 = 36.
		this.currentOpacityBar.setOpacity(this.currentWidth*255/36);
		this.setCurrentLineStyle(this.currentColor, this.currentWidth);


		return parent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onCreateView, and onCreateView reads preferences
		// through this activity.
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
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btnConfirm:
			MainActivity activity = this.activity;
			// All four values are written on Confirm, whether or not they were changed.
			AppUtils.putIntPref(this.replayColor, activity, "PREF_REPLAY_ROUTE_COLOR");
			AppUtils.putIntPref(this.replayWidth, activity, "PREF_REPLAY_ROUTE_WIDTH");
			Log.d("MyGLocations", "Color: 0x" + Integer.toHexString(this.replayColor));

			AppUtils.putIntPref(this.currentColor, activity, "PREF_CURRENT_ROUTE_COLOR");
			AppUtils.putIntPref(this.currentWidth, activity, "PREF_CURRENT_ROUTE_WIDTH");

			if(activity.locationRecorder!=null)
			{
				// Lets the location recorder apply the new line style to its own drawing.
				activity.locationRecorder.applyRouteLineStyle();
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			long routeStartTime = prefs.getLong("PREF_ROUTE_START_TIME", 0L);
			// Missing keys read as 0, so the route line is restyled only when a start time exists
			// and no end time is stored.
			long routeEndTime = prefs.getLong("PREF_ROUTE_END_TIME", 0L);
			// A route is being recorded: restyle its line on the map
			if (routeStartTime > 0L && routeEndTime == 0L && activity.routeRecorder != null)
			{
				// Reads back the values just written, with the same defaults that onCreateView
				// uses.
				int color = prefs.getInt("PREF_CURRENT_ROUTE_COLOR", AppUtils.alertColor);
				int width = prefs.getInt("PREF_CURRENT_ROUTE_WIDTH", 18);
				RouteOverlay routeLine = activity.routeRecorder.routeOverlay;
				if (routeLine != null)
				{
					routeLine.setLineColor(color);
					routeLine.setLineWidth(width);
				}
			}

			// Restyle the replayed route line
			if (activity.trackOverlay != null && activity.replayStart + activity.replayEnd >= 10000L)
			{
				// Runs only when a replay route exists and replayStart + replayEnd is at least
				// 10000.
				int color = prefs.getInt("PREF_REPLAY_ROUTE_COLOR", AppUtils.defaultRouteColor);
				int width = prefs.getInt("PREF_REPLAY_ROUTE_WIDTH", 18);
				RouteOverlay replayRoute = activity.trackOverlay;
				// The guard above has already checked trackOverlay for null, so no check is needed
				// here, unlike the recording route's overlay.
				replayRoute.setLineColor(color);
				replayRoute.setLineWidth(width);
			}
			break;
		case R.id.btnCancel:
			// Cancel saves nothing, so the drag values held in the fields are dropped with the
			// dialog.
			break;
		}
		this.dismiss();
	}

	/**
	 * Update the current line style.
	 * @param mColor line color
	 * @param mWidth line height
	 */
	public final void setCurrentLineStyle(int mColor, int mWidth)
	{
		this.currentLine.setBackgroundColor(mColor);
		this.currentLineParams.height = mWidth;
		// Setting the params again makes the view lay out with the new height; changing the field
		// alone would not resize it.
		this.currentLine.setLayoutParams(this.currentLineParams);
	}

	/**
	 * Update the replay line style.
	 * @param mColor line color
	 * @param mWidth line height
	 */
	public final void setReplayLineStyle(int mColor, int mWidth)
	{
		// Same redraw as setCurrentLineStyle, applied to the replay page's preview line.
		this.replayLine.setBackgroundColor(mColor);
		this.replayLineParams.height = mWidth;
		this.replayLine.setLayoutParams(this.replayLineParams);
	}
}
