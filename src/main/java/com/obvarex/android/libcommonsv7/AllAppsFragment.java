/*
 * Shows a list of app cards, each an included layout whose header holds an icon, a name and a
 * download link, and whose llMain section holds four intro lines that can be folded away.
 * onCreateView looks up every card and its llMain, fills the texts and icons from resources,
 * attaches a store-link listener to each download link and hides some cards depending on the
 * locale. Tapping a card's root reaches onClick, which flips that card's llMain between shown and
 * gone. onClick reads the content fields that only onCreateView assigns, so it relies on the view
 * having been created first.
 */
package com.obvarex.android.libcommonsv7;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.storelinks.ChinaDrivingLinkListener;
import app.storelinks.ChinaHikingLinkListener;
import app.storelinks.DrivingRecorderLinkListener;
import app.storelinks.FamilyTrackerLinkListener;
import app.storelinks.GpsTrackerLinkListener;
import app.storelinks.MyLocationsLinkListener;
import app.storelinks.MyTrackBdLinkListener;
import app.storelinks.PasswordSaferLinkListener;
import app.storelinks.WqbLinkListener;

public class AllAppsFragment extends Fragment implements View.OnClickListener{

	/**
	 * True when the current locale's string contains "zh_CN": for example "zh_CN" or "zh_CN_#Hans"
	 * give true, while "zh_TW" or "en_US" give false. It picks which cards are hidden.
	 */
	public boolean isChinese;

	/**
	 * A VIEW action intent with no data, built in onCreate and kept public; no code in this class
	 * starts it.
	 */
	public Intent viewIntent;

	/**
	 * Each app has a pair of fields: the Layout field is the card's include root, which receives
	 * clicks, and the Content field is the llMain section inside it that onClick folds and
	 * unfolds.
	 */
	public View allMyLocationsLayout;
	public View allMyLocationsContent;
	public View chinaDrivingLayout;
	public View chinaDrivingContent;
	public View chinaHikingLayout;
	public View chinaHikingContent;
	public View drivingRecorderLayout;
	public View drivingRecorderContent;
	public View familyTrackerLayout;
	public View familyTrackerContent;
	public View passwordSaferLayout;
	public View passwordSaferContent;
	public View gpsTrackerLayout;
	public View gpsTrackerContent;
	public View myTrackLayout;
	public View myTrackContent;
	public View wqbLayout;
	public View wqbContent;
	
	public AllAppsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String mParam1 = getArguments().getString("param1");
			String mParam2 = getArguments().getString("param2");
		}

        // Built here rather than in onCreateView, so it is created once per fragment instance and
        // not again when the view is recreated.
        viewIntent = new Intent();
        viewIntent.setAction("android.intent.action.VIEW");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_allapps, container, false);

		allMyLocationsLayout = rootView.findViewById(R.id.incAllMyLocations);
		familyTrackerLayout = rootView.findViewById(R.id.incFamilyTracker);
		chinaDrivingLayout = rootView.findViewById(R.id.incChinaDriving);
		chinaHikingLayout = rootView.findViewById(R.id.incChinaHiking);
        passwordSaferLayout = rootView.findViewById(R.id.incPasswordSafer);
        drivingRecorderLayout = rootView.findViewById(R.id.incDrivingRecorder);
		gpsTrackerLayout = rootView.findViewById(R.id.incGpsTracker);
		myTrackLayout = rootView.findViewById(R.id.incMyTrack);
		wqbLayout = rootView.findViewById(R.id.incWqb);

		// Every card reuses the same inner ids (llMain, ivApp, tvAppName, tvIntro0 to tvIntro3,
		// tvDownload), so each lookup starts from that card's include root. A search from rootView
		// would return the first matching view in the tree, which belongs to whichever card comes
		// first.
		allMyLocationsContent = allMyLocationsLayout.findViewById(R.id.llMain);
		familyTrackerContent = familyTrackerLayout.findViewById(R.id.llMain);
		chinaDrivingContent = chinaDrivingLayout.findViewById(R.id.llMain);
		chinaHikingContent = chinaHikingLayout.findViewById(R.id.llMain);
		passwordSaferContent = passwordSaferLayout.findViewById(R.id.llMain);
		drivingRecorderContent = drivingRecorderLayout.findViewById(R.id.llMain);
		gpsTrackerContent = gpsTrackerLayout.findViewById(R.id.llMain);
		myTrackContent = myTrackLayout.findViewById(R.id.llMain);
		wqbContent = wqbLayout.findViewById(R.id.llMain);

		// Only the include roots get this fragment as click listener. The download links get their
		// own listeners further down, so onClick only sees taps on the card bodies.
		allMyLocationsLayout.setOnClickListener(this);
		chinaDrivingLayout.setOnClickListener(this);
		chinaHikingLayout.setOnClickListener(this);
		familyTrackerLayout.setOnClickListener(this);
		passwordSaferLayout.setOnClickListener(this);
		drivingRecorderLayout.setOnClickListener(this);
		gpsTrackerLayout.setOnClickListener(this);
		myTrackLayout.setOnClickListener(this);
		wqbLayout.setOnClickListener(this);
		
		// Uses the locale from the resources' configuration, so it follows the language the
		// fragment's resources were loaded for. The comparison is a substring test on the locale
		// string, not an equality test.
		isChinese = getResources().getConfiguration().locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString());		

		((ImageView)allMyLocationsLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.all_my_locations);
		((TextView)allMyLocationsLayout.findViewById(R.id.tvAppName)).setText(R.string.allMyLocations);
		((TextView)allMyLocationsLayout.findViewById(R.id.tvIntro0)).setText(R.string.allMyLocations_intro0);
		((TextView)allMyLocationsLayout.findViewById(R.id.tvIntro1)).setText(R.string.allMyLocations_intro1);
		((TextView)allMyLocationsLayout.findViewById(R.id.tvIntro2)).setText(R.string.allMyLocations_intro2);
		((TextView)allMyLocationsLayout.findViewById(R.id.tvIntro3)).setText(R.string.allMyLocations_intro3);

		((ImageView)chinaDrivingLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.china_driving);
		((TextView)chinaDrivingLayout.findViewById(R.id.tvAppName)).setText(R.string.chinaDriving);
		((TextView)chinaDrivingLayout.findViewById(R.id.tvIntro0)).setText(R.string.chinaDriving_intro0);
		((TextView)chinaDrivingLayout.findViewById(R.id.tvIntro1)).setText(R.string.chinaDriving_intro1);
		((TextView)chinaDrivingLayout.findViewById(R.id.tvIntro2)).setText(R.string.chinaDriving_intro2);
		((TextView)chinaDrivingLayout.findViewById(R.id.tvIntro3)).setText(R.string.chinaDriving_intro3);

		((ImageView)chinaHikingLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.china_hiking);
		((TextView)chinaHikingLayout.findViewById(R.id.tvAppName)).setText(R.string.chinaHiking);
		((TextView)chinaHikingLayout.findViewById(R.id.tvIntro0)).setText(R.string.chinaHiking_intro0);
		((TextView)chinaHikingLayout.findViewById(R.id.tvIntro1)).setText(R.string.chinaHiking_intro1);
		((TextView)chinaHikingLayout.findViewById(R.id.tvIntro2)).setText(R.string.chinaHiking_intro2);
		((TextView)chinaHikingLayout.findViewById(R.id.tvIntro3)).setText(R.string.chinaHiking_intro3);
		
		((ImageView)familyTrackerLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.family_tracker);
		((TextView)familyTrackerLayout.findViewById(R.id.tvAppName)).setText(R.string.familyTracker);
		((TextView)familyTrackerLayout.findViewById(R.id.tvIntro0)).setText(R.string.familyTracker_intro0);
		((TextView)familyTrackerLayout.findViewById(R.id.tvIntro1)).setText(R.string.familyTracker_intro1);
		((TextView)familyTrackerLayout.findViewById(R.id.tvIntro2)).setText(R.string.familyTracker_intro2);
		((TextView)familyTrackerLayout.findViewById(R.id.tvIntro3)).setText(R.string.familyTracker_intro3);

		((ImageView)drivingRecorderLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.driving_recorder);
		((TextView)drivingRecorderLayout.findViewById(R.id.tvAppName)).setText(R.string.drivingRecorder);
		((TextView)drivingRecorderLayout.findViewById(R.id.tvIntro0)).setText(R.string.drivingRecorder_intro0);
		((TextView)drivingRecorderLayout.findViewById(R.id.tvIntro1)).setText(R.string.drivingRecorder_intro1);
		((TextView)drivingRecorderLayout.findViewById(R.id.tvIntro2)).setText(R.string.drivingRecorder_intro2);
		((TextView)drivingRecorderLayout.findViewById(R.id.tvIntro3)).setText(R.string.drivingRecorder_intro3);
		
		((ImageView)passwordSaferLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.password_safer);
		((TextView)passwordSaferLayout.findViewById(R.id.tvAppName)).setText(R.string.passwordSafer);
		((TextView)passwordSaferLayout.findViewById(R.id.tvIntro0)).setText(R.string.passwordSafer_intro0);
		((TextView)passwordSaferLayout.findViewById(R.id.tvIntro1)).setText(R.string.passwordSafer_intro1);
		((TextView)passwordSaferLayout.findViewById(R.id.tvIntro2)).setText(R.string.passwordSafer_intro2);
		((TextView)passwordSaferLayout.findViewById(R.id.tvIntro3)).setText(R.string.passwordSafer_intro3);

		((ImageView)gpsTrackerLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.gps_tracker);
		((TextView)gpsTrackerLayout.findViewById(R.id.tvAppName)).setText(R.string.gpsTracker);
		((TextView)gpsTrackerLayout.findViewById(R.id.tvIntro0)).setText(R.string.gpsTracker_intro0);
		((TextView)gpsTrackerLayout.findViewById(R.id.tvIntro1)).setText(R.string.gpsTracker_intro1);
		((TextView)gpsTrackerLayout.findViewById(R.id.tvIntro2)).setText(R.string.gpsTracker_intro2);
		((TextView)gpsTrackerLayout.findViewById(R.id.tvIntro3)).setText(R.string.gpsTracker_intro3);

		((ImageView)myTrackLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.my_tracks);
		((TextView)myTrackLayout.findViewById(R.id.tvAppName)).setText(R.string.myTrack);
		((TextView)myTrackLayout.findViewById(R.id.tvIntro0)).setText(R.string.myTrack_intro0);
		((TextView)myTrackLayout.findViewById(R.id.tvIntro1)).setText(R.string.myTrack_intro1);
		((TextView)myTrackLayout.findViewById(R.id.tvIntro2)).setText(R.string.myTrack_intro2);
		((TextView)myTrackLayout.findViewById(R.id.tvIntro3)).setText(R.string.myTrack_intro3);

		((ImageView)wqbLayout.findViewById(R.id.ivApp)).setBackgroundResource(R.drawable.wqb);
		((TextView)wqbLayout.findViewById(R.id.tvAppName)).setText(R.string.wqb);
		((TextView)wqbLayout.findViewById(R.id.tvIntro0)).setText(R.string.wqb_intro0);
		((TextView)wqbLayout.findViewById(R.id.tvIntro1)).setText(R.string.wqb_intro1);
		((TextView)wqbLayout.findViewById(R.id.tvIntro2)).setText(R.string.wqb_intro2);
		((TextView)wqbLayout.findViewById(R.id.tvIntro3)).setText(R.string.wqb_intro3);

		// Each download link gets a listener constructed with this fragment. Listeners are
		// attached to every card, including those hidden below, so a card that is shown again
		// later works without more wiring. The myTrack card uses MyTrackBdLinkListener, whose name
		// does not follow the pattern of the others.
		allMyLocationsLayout.findViewById(R.id.tvDownload).setOnClickListener(new MyLocationsLinkListener(this));
		chinaDrivingLayout.findViewById(R.id.tvDownload).setOnClickListener(new ChinaDrivingLinkListener(this));
		chinaHikingLayout.findViewById(R.id.tvDownload).setOnClickListener(new ChinaHikingLinkListener(this));
		familyTrackerLayout.findViewById(R.id.tvDownload).setOnClickListener(new FamilyTrackerLinkListener(this));
		passwordSaferLayout.findViewById(R.id.tvDownload).setOnClickListener(new PasswordSaferLinkListener(this));
		drivingRecorderLayout.findViewById(R.id.tvDownload).setOnClickListener(new DrivingRecorderLinkListener(this));
		gpsTrackerLayout.findViewById(R.id.tvDownload).setOnClickListener(new GpsTrackerLinkListener(this));
		wqbLayout.findViewById(R.id.tvDownload).setOnClickListener(new WqbLinkListener(this));
		myTrackLayout.findViewById(R.id.tvDownload).setOnClickListener(new MyTrackBdLinkListener(this));

		// Visibility is applied after all cards are filled, so hidden cards are still complete.
		// Chinese locales keep allMyLocations, chinaDriving, chinaHiking, familyTracker and
		// passwordSafer. Other locales keep allMyLocations, familyTracker, passwordSafer,
		// gpsTracker and myTrack. drivingRecorder is hidden in both branches.
		if (isChinese) {
			myTrackLayout.setVisibility(View.GONE);
			drivingRecorderLayout.setVisibility(View.GONE);
			gpsTrackerLayout.setVisibility(View.GONE);
		} else {
			chinaDrivingLayout.setVisibility(View.GONE);
			chinaHikingLayout.setVisibility(View.GONE);
			drivingRecorderLayout.setVisibility(View.GONE);
		}

		// Hidden for every locale, after the branch above; the wqb card is still filled and wired.
		wqbLayout.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Holds whether the tapped card's content is shown at the moment of the tap, so that the
		// same branch can hide it.
		boolean collapse;

		// Matches the view id against the include ids. The ids are the ones on the include roots
		// that received setOnClickListener(this); a view with any other id falls through all
		// branches and nothing changes.
		if (v.getId() == R.id.incAllMyLocations) {
			// Only VISIBLE counts as open: VISIBLE becomes GONE, while GONE or INVISIBLE becomes
			// VISIBLE. For example, a first tap on a card whose llMain starts visible folds it,
			// and a second tap opens it again.
			collapse = allMyLocationsContent.getVisibility() == View.VISIBLE? true:false;
            allMyLocationsContent.setVisibility(collapse? View.GONE:View.VISIBLE);
        } else if (v.getId() == R.id.incChinaDriving) {
			collapse = chinaDrivingContent.getVisibility() == View.VISIBLE? true:false;
            chinaDrivingContent.setVisibility(collapse? View.GONE:View.VISIBLE);
		} else if (v.getId() == R.id.incChinaHiking) {
			collapse = chinaHikingContent.getVisibility() == View.VISIBLE? true:false;
			chinaHikingContent.setVisibility(collapse? View.GONE:View.VISIBLE);
		}  else if (v.getId() == R.id.incFamilyTracker) {
			collapse = familyTrackerContent.getVisibility() == View.VISIBLE? true:false;
            familyTrackerContent.setVisibility(collapse? View.GONE:View.VISIBLE);
        } else if (v.getId() == R.id.incDrivingRecorder) {
			collapse = drivingRecorderContent.getVisibility() == View.VISIBLE? true:false;
            drivingRecorderContent.setVisibility(collapse? View.GONE:View.VISIBLE);
        } else if (v.getId() == R.id.incPasswordSafer) {
			collapse = passwordSaferContent.getVisibility() == View.VISIBLE? true:false;
            passwordSaferContent.setVisibility(collapse? View.GONE:View.VISIBLE);
        } else if (v.getId() == R.id.incGpsTracker) {
			collapse = gpsTrackerContent.getVisibility() == View.VISIBLE? true:false;
			gpsTrackerContent.setVisibility(collapse? View.GONE:View.VISIBLE);
		} else if (v.getId() == R.id.incMyTrack) {
			collapse = myTrackContent.getVisibility() == View.VISIBLE? true:false;
			myTrackContent.setVisibility(collapse? View.GONE:View.VISIBLE);
		} else if (v.getId() == R.id.incWqb) {
			collapse = wqbContent.getVisibility() == View.VISIBLE? true:false;
			wqbContent.setVisibility(collapse? View.GONE:View.VISIBLE);
		}
	}

}
