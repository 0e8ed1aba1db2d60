/*
 * Shows the shared routes of one of the user's groups. The groups come from the local
 * RouteDatabase and fill a spinner. Picking a group reads its routes into a RouteListAdapter and
 * asks the activity's GroupRouteClient for newer routes or star reviews. Network replies arrive as
 * Messages on RouteHandler, which runs on the main looper. The handler stores downloaded routes
 * and redraws the list. The call order matters: onCreate registers result launchers, onCreateView
 * builds the views and uiHandler, and onViewCreated takes MyApp.database and calls loadGroups,
 * whose spinner selection starts the first route load. selectedRoute and selectedRouteIndex carry
 * the overflow-menu choice over to the result handling in onActivityResult.
 */
package com.privilia.android.myglocations.routelist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.activity.result.ActivityResultLauncher;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.GroupBean;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;

import app.ui.ActivityResultDispatcher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.route.ui.ReviewsUpdateTask;
import app.route.ui.RouteLongClickListener2;
import app.route.ui.RouteSelectListener;
import app.sync.ActivityResultHandler;
import app.ui.AppUtils;
import app.ui.RequestResultHandler;
import app.ui.RefreshResultHandler;
import app.ui.RouteDatabase;
import app.ui.GroupRouteClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupRoutesFragment extends Fragment implements RouteListActivity.RouteCallback {
	private static final String TAG = "MyGLocations";
	/**
	 * Spinner position used when no saved group position exists or the saved one is out of range.
	 */
	public static final int DEFAULT_INDEX = 0;
	public InputMethodManager inputMethodManager;
	public RouteListActivity activity;
	public SharedRouteBean selectedRoute;
	public Spinner groupSpinner;
	public SwipeRefreshLayout refreshLayout;
	public TextView hintView;
	public ListView routeListView;
	public String userNameCache;
	public LinearLayout chooseGroupLayout;
	public ArrayList<GroupBean> groups;
	public long selectedGroupId;
	/**
	 * Filled from loadSharedRoutesByGroup and may get one blank SharedRouteBean appended in
	 * showGroupRoutes, so it can hold one more entry than the database returned.
	 */
	public ArrayList routes;
	public ArrayList starReviews;
	public RouteDatabase routeDb = null;
	public RouteListAdapter routeAdapter = null;
	public ActivityResultLauncher<android.content.Intent> shareLauncher;
	public ActivityResultLauncher<android.content.Intent> routeActionLauncher;
	/**
	 * A value of -1 means no row; it is reset to -1 in onCreateView.
	 */
	public int lastClickedIndex = -1;
	public RouteHandler uiHandler;
	/**
	 * Opens the long-press action screen for the row whose overflow icon was tapped; the row
	 * position is read from the ImageView's tag, which must be an Integer.
	 */
	public final View.OnClickListener overflowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final ImageView iv = (ImageView) v;
			int iPos = ((Integer) iv.getTag());
			// A tap on row lastClickedIndex does nothing; rows at or after it map one index lower,
			// for example lastClickedIndex 2 and tag 5 give selectedRouteIndex 4, while tag 1
			// stays 1.
			if (iPos != lastClickedIndex) {
				selectedRouteIndex = iPos;
				if (lastClickedIndex >= 0 && iPos >= lastClickedIndex) {
					selectedRouteIndex = iPos - 1;
				}
				selectedRoute = routeAdapter.routes.get(selectedRouteIndex);
				// The selection is published both in this fragment and in the static
				// MyApp.sharedRoute.
				MyApp.sharedRoute = selectedRoute;

				// The route's points are read from the database by srid and attached to the bean
				// before the action screen opens.
				String points = routeDb.getSharedRoutePoints(selectedRoute.getSrid());
				selectedRoute.setPoints(points);
				final boolean showFollowing =
						(points.length() > 0);
				Log.d(TAG, "points:" + points.length() + ", show Follow menu:" + showFollowing);
				longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
				longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type",
						showFollowing ? "shareAndDelete" : "shareAndDelete");
				longPressIntent.putExtra("com.privilia.android.myglocations.routeName", selectedRoute.getRouteName());
				longPressIntent.putExtra("com.privilia.android.myglocations.shareTime", selectedRoute.getShareTime());
				longPressIntent.putExtra("com.privilia.android.myglocations.isMyOwnRoute", false);
				// The result comes back through the ActivityResultHandler registered with
				// routeActionLauncher in onCreate.
				routeActionLauncher.launch(longPressIntent);
			}
		}
	};
	/**
	 * A value of -1 means no row; every scroll resets it to -1, and showGroupRoutes uses it to
	 * restore the list position.
	 */
	public int selectedRouteIndex;
	public Intent photoIntent;
	public Intent longPressIntent;

	/**
	 * Static and holding the fragment only through a WeakReference, so queued messages do not keep
	 * the fragment alive; if the fragment was collected, the message is logged and dropped.
	 */
	public static final class RouteHandler extends Handler {
		public final WeakReference<GroupRoutesFragment> fragmentRef;

		public RouteHandler(final Looper looper, final GroupRoutesFragment fragment) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(final Message msg) {
			final GroupRoutesFragment fragment = fragmentRef.get();
			if (null != fragment) {
				final ResponseBean responseBean;
				switch (msg.what) {
					// shared routes downloaded
					case 78:
						if (fragment.refreshLayout != null) {
							fragment.refreshLayout.setRefreshing(false);
						}
						if (fragment.refreshLayout != null) {
							Log.d(TAG, "GRLY:  set refreshing false---6");
							fragment.refreshLayout.setRefreshing(false);
						}
						// Shared-routes reply: on error code 0 with records, the message body is
						// parsed as a JSON array of SharedRouteBean. A parse failure shows a
						// snackbar and returns before any redraw. Each parsed route is saved only
						// while the database is open. A reply with zero records redraws nothing.
						responseBean = (ResponseBean) msg.obj;
						if (responseBean.getErrorCode() == 0) {
							if (responseBean.getRecordsNumber() > 0) {
								final List<SharedRouteBean> newRoutes;
								try {
									newRoutes = JSON.parseArray(responseBean.getMessage(), SharedRouteBean.class);
								} catch (final JSONException e) {
									Log.e(TAG, "JSONException", e);
									fragment.activity.showSnackbarText("Error of parsing response of routes.");
									return;
								}
								if (newRoutes.size() > 0) {
									if ((null != fragment.routeDb) && fragment.routeDb.isDatabaseOpen()) {
										for (final SharedRouteBean route : newRoutes) {
											fragment.routeDb.saveSharedRoute(route);
										}
									}
								}

								fragment.showGroupRoutes(fragment.selectedGroupId);
							}
						} else  {
							Log.e(TAG, "Download Error:" + responseBean.getMessage());
							fragment.activity.showSnackbarText(responseBean.getMessage());
						}
						break;
					case 79:
						if (fragment.refreshLayout != null) {
							Log.d(TAG, "GRLF: set refreshing false---5");
							fragment.refreshLayout.setRefreshing(false);
						}
						// Star-review reply: on success a ReviewsUpdateTask processes it on a new
						// thread. Success and error both fall into case 76 and request routes
						// newer than the latest share time.
						responseBean = (ResponseBean) msg.obj;
						if (responseBean.getErrorCode() == 0) {
							new Thread(new ReviewsUpdateTask(fragment, responseBean)).start();
						} else  {
							Log.e(TAG, "Download Error:" + responseBean.getMessage());
							fragment.activity.showSnackbarText(responseBean.getMessage());
						}
						// falls through to reload the latest share time
					case 76:
						fragment.loadLatestShareTime(fragment.selectedGroupId);
						break;
					// Only stops the pull-to-refresh indicator.
					case 73:
						if (fragment.refreshLayout != null) {
							fragment.refreshLayout.setRefreshing(false);
						}
						break;
					// Redraws the current group's list from the database.
					case 71:
						fragment.showGroupRoutes(fragment.selectedGroupId);
						break;
					// 198 and 199 stop the indicator and report a parse error or a network error
					// in a snackbar.
					case 198:
						if (fragment.refreshLayout != null) {
							fragment.refreshLayout.setRefreshing(false);
						}
						fragment.activity.showSnackbar(com.privilia.android.myglocations.R.string.error_parsing_response);
						break;
					case 199:
						if (fragment.refreshLayout != null) {
							fragment.refreshLayout.setRefreshing(false);
						}
						fragment.activity.showSnackbar(com.privilia.android.myglocations.R.string.hint_network_error);
						break;
					default:
						Log.v(TAG, "Unhandled message: " + msg.what);
						break;
				}
			} else {
				Log.e(TAG, "GRLF: WeakReference is GCed====");
			}
		}

	}

	/**
	 * Launchers must be registered here, because registerForActivityResult has to be called before
	 * the fragment is started.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "GRLF:onCreate()---");
		final Bundle arguments = getArguments();
		if (arguments != null) {
			arguments.getString("param1");
			arguments.getString("param2");
		}

		registerForActivityResult(new StartActivityForResult(), new RequestResultHandler(2));

		shareLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultDispatcher(3, this));

		/*
		* Route Long press:
		*/
		routeActionLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultHandler(2, this));
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							  final Bundle savedInstanceState) {
		Log.d(TAG, "GRLF:onCreateView()---");

		final View view = inflater.inflate(com.privilia.android.myglocations.R.layout.fragment_grouproutes_list, container, false);
		// The host must be a RouteListActivity, or the cast throws ClassCastException.
		activity = (RouteListActivity) getActivity();
		inputMethodManager =
				(InputMethodManager) activity.
						getSystemService(Context.INPUT_METHOD_SERVICE);
		// uiHandler is bound to the main looper, so every reply handler runs on the UI thread and
		// can touch views directly.
		uiHandler = new RouteHandler(activity.getMainLooper(), this);

		// fields initializing
		userNameCache = MyApp.userId;
		lastClickedIndex = -1;
		photoIntent = new Intent(activity, RoutePhotoActivity32.class);
		longPressIntent = new Intent(activity, LongPressRouteListActivity.class);
		selectedRouteIndex = -1;

		chooseGroupLayout = (LinearLayout) view.findViewById(com.privilia.android.myglocations.R.id.llChooseGroup);
		groupSpinner = (Spinner) view.findViewById(com.privilia.android.myglocations.R.id.spGroup);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(com.privilia.android.myglocations.R.id.srGroupRoutes);
		routeListView = (ListView) view.findViewById(com.privilia.android.myglocations.R.id.lvGroupRoutes);
		hintView = (TextView) view.findViewById(com.privilia.android.myglocations.R.id.tvGroupHint);

		// Saves the chosen position as a preference and shows the group's stored routes. With no
		// stored routes it fetches routes newer than the latest share time (reply 78). Otherwise,
		// when online, it fetches star reviews (reply 79). The groups list must already be loaded,
		// because the position indexes into it.
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
									   final int position, final long id) {
				Log.d(TAG, "spGroup selected: " + position);
				AppUtils.putIntPref(position, activity, "PREF_LAST_SELECTED_GROUP_POSITION");
				selectedGroupId = groups.get(position).getSgid();
				showGroupRoutes(selectedGroupId);
				if ((null == routes) || (routes.size() <= 0)) {
					loadLatestShareTime(selectedGroupId);
				} else {
					if (AppUtils.isNetworkAvailable(activity)) {
						final GroupRouteClient connection = activity.eventLogger;
						// The client posts its replies to whichever handler it holds, so this
						// fragment's handler is set before each request.
						connection.handler = uiHandler;
						connection.fetchStarsReviews(selectedGroupId);
					}
				}
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(new RefreshResultHandler(2, this));
		routeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem,
								 final int visibleItemCount, final int totalItemCount) {
				// Pull-to-refresh is allowed only while search is closed and the first row is at
				// the top.
				refreshLayout.setEnabled(
						activity.isSearchOpen() ? false : (0 == firstVisibleItem)
				);
				selectedRouteIndex = -1;
			}

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// Hides the soft keyboard from the focused view whenever the scroll state changes.
				if (inputMethodManager.isActive()) {
					final View currentFocus = activity.getCurrentFocus();
					if (currentFocus != null) {
						inputMethodManager.
								hideSoftInputFromWindow(
										currentFocus.
												getWindowToken(), 2);
					}
				}
			}
		});
		routeListView.setOnItemClickListener(new RouteSelectListener(this));

		routeListView.setOnItemLongClickListener(new RouteLongClickListener2(this));
		Log.d(TAG, "GRLF:onCreateView finished--");
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Groups are loaded only when the shared database is open; otherwise the spinner stays
		// empty.
		view.setBackgroundColor(Color.WHITE);
		Log.d(TAG, "GRLF:onViewCreated---");
		routeDb = MyApp.database;
		if ((null != routeDb) && routeDb.isDatabaseOpen()) {
			loadGroups();
		}
	}

	/**
	 * A groupId of 0 means no group, and nothing is loaded. The first call creates the adapter.
	 * Later calls swap the new lists into the existing adapter and its filter, reapply an open
	 * search, and restore the scroll position.
	 */
	public void showGroupRoutes(final long groupId) {
		Log.d(TAG, "Display groupRouteList.---");

		String info = "";
		if (groupId == 0) {
			info = "---NO group selected.";
		} else {
			if ((null != routeDb) && routeDb.isDatabaseOpen()) {
				routes = routeDb.loadSharedRoutesByGroup(groupId);
				// Appends a blank bean when lastClickedIndex is between 0 and the route count
				// inclusive.
				if ((lastClickedIndex >= 0) && (lastClickedIndex <= routes.size())) {
					routes.add(new SharedRouteBean());
				}

				starReviews = routeDb.loadSharedRouteStars();
				Log.d(TAG, "---StarReview number:" + starReviews.size());
				if (routeAdapter == null) {

					routeAdapter = new RouteListAdapter(activity, routes, starReviews, 1, overflowClickListener, this);
					routeListView.setAdapter(routeAdapter);
				} else {
					routeAdapter.routes = routes;
					routeAdapter.starredSrids = starReviews;
					routeAdapter.routeFilter.routes = routes;
					routeAdapter.notifyDataSetChanged();
					if (activity.isSearchOpen()) {
						activity.applySearchFilter();
					}
					// Restores the position one row above the remembered row, for example
					// selectedRouteIndex 4 with 10 routes selects row 3; -1 or an index past the
					// end goes to the top.
					if (selectedRouteIndex < 1 || selectedRouteIndex >= routes.size()) {
						routeListView.setSelection(0);
					} else {
						routeListView.setSelection(selectedRouteIndex - 1);
					}
				}
				info = "Finished to display shared group routes.---";
			} else {
				info = "---null == myDB || !myDB.isOpen() = ";
			}
		}
		Log.d(TAG, info);
	}

	/**
	 * Runs only when the network is available. The newest shareTime stored for the group is sent
	 * to fetchSharedRoutes, so only newer routes are requested; the reply arrives as message 78.
	 * Stored times 100 and 250 give 250, and no rows give 0.
	 */
	public void loadLatestShareTime(final long groupId) {
		if (AppUtils.isNetworkAvailable(activity)) {
			activity.eventLogger.handler = uiHandler;
			// newest share time stored locally for this group, 0 if none
			final Cursor cursor = RouteDatabase.db.query("tGroupRouteRelation", new String[]{"shareTime"},
					" sgid = " + groupId, null, null, null, " shareTime DESC ");
			final long latestShareTime = cursor.moveToNext() ? cursor.getLong(0) : 0L;
			// The cursor is closed before the network call.
			cursor.close();
			activity.eventLogger.fetchSharedRoutes(groupId, latestShareTime);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Drops pending messages 78, 79, 199 and 73 so their handling does not run after the fragment
	 * stops; 71, 76 and 198 are left queued.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "GRLF:onStop---");
		uiHandler.removeMessages(78);
		uiHandler.removeMessages(79);
		uiHandler.removeMessages(199);
		uiHandler.removeMessages(73);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "GRLF:onResume---:" + (routeDb != null) + "," + false);
	}

	@Override
	public void onPause() {
		Log.d(TAG, "GRLF:onPause---");
		super.onPause();
	}

	/**
	 * Request 140 redraws the list. Request 132 handles the long-press screen's result and needs
	 * selectedRoute, set by the overflow click, to be non-null.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "GRLF:onActivityResult---");
		long routeSrid;
		String routeName;
		final long sgid;
		switch (requestCode) {
			case 140:
				showGroupRoutes(selectedGroupId);
				break;
			case 132:
				Log.d(TAG, "GRLF:onActivityResult---longpressRoutelist");
				routeName = selectedRoute.getRouteName();
				sgid = selectedRoute.getSgid();
				routeSrid = selectedRoute.getSrid();
				switch (resultCode) {
					// Result 5 opens RouteShareActivity with the route's srid and name.
					case 5:
						final Intent shareIntent = new Intent(activity, RouteShareActivity.class);
						shareIntent.putExtra("com.privilia.android.myglocations.routeSrid", routeSrid);
						shareIntent.putExtra("com.privilia.android.myglocations.routeName", routeName);
						startActivity(shareIntent);
						break;
					// Result 3 updates the group-route relation through setRouteSharedToGroup. The
					// snackbar reports deleted or not deleted from the affected row count, and the
					// list is redrawn only when at least one row changed.
					case 3:
						final int effected = routeDb.setRouteSharedToGroup(sgid, routeSrid);
						if (effected <= 0) {
							activity.showSnackbarText(getString(com.privilia.android.myglocations.R.string.hint_route_not_deleted, routeName));
							Log.d(TAG, "route name:" + routeName + "," + routeSrid + " is NOT deleted!");
						} else {
							activity.showSnackbarText(getString(com.privilia.android.myglocations.R.string.hint_route_deleted, routeName));
							Log.d(TAG, "route name:" + routeName + "," + routeSrid + " is deleted!");
							showGroupRoutes(selectedGroupId);
						}
						break;
					default:
						break;
				}
		}
	}

	@Override
	public void onChanged(final boolean isChecked, final long routeRowId) {
		final int effected;
		if (AppUtils.isDeadlinePassed(activity)) {
			activity.showExpiredSnackbar();
		} else {
			effected = routeDb.setGroupRouteSelected(isChecked, routeRowId);
			if (effected > 0 && isChecked) {
				activity.showSnackbar(com.privilia.android.myglocations.R.string.message_track_selected);
			}
		}
	}

	/**
	 * Fills the spinner with the names of the user's groups and restores the saved position,
	 * falling back to DEFAULT_INDEX when it is out of range. The spinner then reports the
	 * selection to onItemSelected, which loads that group's routes. With no groups, the chooser is
	 * hidden, the list gets an empty adapter and the hint is shown.
	 */
	public void loadGroups() {
		groups = routeDb.loadGroups(userNameCache);
		final ArrayList<String> groupList = new ArrayList<>();
		for (final GroupBean g : groups) {
			groupList.add(g.getGroupName());
		}
		final ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(
				activity, android.R.layout.simple_spinner_item, groupList);
		groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupAdapter);
		if (groupList.size() > 0) {
			chooseGroupLayout.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
			final int lastSelectedGroupPos =
					AppUtils.getIntPref(DEFAULT_INDEX, activity,
							"PREF_LAST_SELECTED_GROUP_POSITION");
			if ((lastSelectedGroupPos >= 0)
					&& (lastSelectedGroupPos < groupList.size())) {
				groupSpinner.setSelection(lastSelectedGroupPos);
			} else {
				groupSpinner.setSelection(DEFAULT_INDEX);
			}
		} else {
			chooseGroupLayout.setVisibility(View.GONE);
			routeAdapter = new RouteListAdapter(activity, new ArrayList<SharedRouteBean>(),
					new ArrayList<>(),
					1, overflowClickListener, this);
			routeListView.setAdapter(routeAdapter);
			hintView.setVisibility(View.VISIBLE);
		}
	}
}
