/*
 * Shows the shared routes stored in the local route database as a list with four filters (all,
 * with photos, by region, by route type) and keeps that data in step with the server. When the
 * view is created, message 77 is posted to RouteListHandler, which loads the list and then asks
 * the activity's event logger for star and review counts. The reply to that request (79) starts a
 * sync thread and requests shared routes, passing lastShareTime; the reply to the route request
 * (78) saves the routes and their provinces, then reloads the list. Within this code the list is
 * rebuilt only by loadRoutes, which reads currentTab, selectedTypeIndex, currentRegion and
 * selectedPosition and either creates or updates the adapter. Server replies reach this fragment
 * because mHandler is assigned to eventLogger.handler before each request, and the handler holds
 * the fragment only through a weak reference.
 */
package com.privilia.android.myglocations.routelist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.activity.result.ActivityResultLauncher;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;

import app.route.ui.ReviewsSyncTask;
import app.route.ui.RouteDialogClickListener;
import app.route.ui.RouteItemClickListener;
import app.route.ui.RouteLongClickListener;
import app.sync.ActivityResultHandler;
import app.ui.ActivityResultDispatcher;
import app.ui.AppUtils;
import app.ui.FolderRefreshListener;
import app.ui.RequestResultHandler;
import app.ui.RestoreOrProvinceListener;
import app.ui.RouteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the four filter tabs and as the activity's RouteCallback, which
 * reports a route's selected state through onChanged.
 */
public class RouteListFragment extends Fragment implements View.OnClickListener, RouteListActivity.RouteCallback {
    public static final int NO_FLAG = 0;
    //Remember the position of the selected item.
    public int selectedPosition;
    /**
     * Set by overflowClickListener before the long-press screen opens; onActivityResult reads it
     * for request 132, so that result relies on an overflow click having happened first.
     */
    public SharedRouteBean selectedRoute;

    /**
     * Assigned by casting getActivity() in onCreateView, so the host must be a RouteListActivity;
     * onCreate runs before this is set.
     */
    public RouteListActivity activity;
    /**
     * Taken from MyApp.database in onViewCreated; while it is null, loadRoutes and the download
     * handler return without touching the list.
     */
    public RouteDatabase routeDb;

    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public ListView routeListView;
    public RouteListAdapter adapter = null;
    public RouteListHandler mHandler;
    /**
     * May end with one extra empty SharedRouteBean placeholder that loadRoutes appends; routeCount
     * does not include it.
     */
    public ArrayList<SharedRouteBean> routes;
    /**
     * Raw list from RouteDatabase.loadSharedRouteStars, handed to the adapter as starredSrids on
     * every reload.
     */
    public ArrayList groups;

    /**
     * -1 means no tab chosen yet; 0 is all routes, 1 routes with photos, 2 the region filter and 3
     * the route-type filter, matching the type argument of loadRoutes.
     */
    public int currentTab = -1;
    public TextView allRoutesView, typeRoutesView, countryRoutesView;
    public String[] routeTypeNames;
    public String defaultCountry;
    /**
     * Holds a route-type code starting at 2001, not an array index; code 2003, for example, shows
     * routeTypeNames[2] and filters on routeType = 2003.
     */
    public int selectedTypeIndex = 2001;
    /**
     * Holds the view id of the highlighted tab, not the 0 to 3 tab number, so selectTab can clear
     * the previous view.
     */
    public int selectedTabId = -1;//能识别正在选择的Tab
    public String currentRegion;

    /**
     * Number of rows read by the last loadRoutes, used to clamp the list selection and to decide
     * whether the first load needs a download.
     */
    public int routeCount = 0;
    /**
     * When it lies between 0 and routeCount, loadRoutes appends an empty placeholder route.
     */
    public int newItemPosition = -1;
    /**
     * Counts clicks on the type and region tabs: the first click filters directly, and later
     * clicks open the chooser dialog instead.
     */
    public int typeClickCount = 0;
    public int countryClickCount = 0;

    /**
     * Newest share time known locally; loadRoutes resets it from the top row, and downloadRoutes
     * sends it with each request.
     */
    public long lastShareTime = 0L;
    public Intent photoIntent, longPressIntent;
    public String[] provinceNames;

    public ActivityResultLauncher<android.content.Intent> photoLauncher, longPressLauncher;

    /**
     * Receives server replies and load requests on the main looper; the fragment is held weakly so
     * that a pending message does not keep a destroyed fragment alive.
     */
    public static final class RouteListHandler extends Handler {
        public final WeakReference<RouteListFragment> fragmentRef;

        public RouteListHandler(Looper looper, RouteListFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is only logged and dropped.
            RouteListFragment fragment = fragmentRef.get();
            if (fragment != null){
                switch (msg.what) {
                    case 78: // shared routes downloaded
                        if (fragment.refreshLayout != null)
                            fragment.refreshLayout.setRefreshing(false);
                        ResponseBean responseRoutes = (ResponseBean) msg.obj;
                        List<SharedRouteBean> downloadedRoutes;
                        // Error code 0 means success; a successful reply with zero records only
                        // stops the refresh spinner.
                        if (responseRoutes.getErrorCode() == 0) {
                            if (responseRoutes.getRecordsNumber() > 0) {
                                try {
                                    downloadedRoutes = JSON.parseArray(responseRoutes.getMessage(),
                                            SharedRouteBean.class);
                                } catch (JSONException ex) {
                                    Log.e("MyGLocations", "JSONException", ex);
                                    fragment.activity.showSnackbarText("Error of parsing response of routes.");
                                    break;
                                }
                                // Parsing happens before this check, so a closed database silently
                                // discards an already parsed batch.
                                if (fragment.routeDb == null || !RouteDatabase.isDatabaseOpen())
                                    break;
                                // the last record once a share time is known, otherwise the first one
                                fragment.lastShareTime = downloadedRoutes.get(fragment.lastShareTime > 1000L
                                        ? downloadedRoutes.size() - 1 : 0).getShareTime();
                                ContentValues values;
                                for (SharedRouteBean bean : downloadedRoutes) {
                                    RouteDatabase.saveSharedRoute(bean);
                                    //保存省份
                                    String province;
                                    // For routes outside the default country, the country name is
                                    // stored as the "province", so foreign countries appear as
                                    // entries in the region chooser.
                                    if (!fragment.defaultCountry.equals(bean.getCountry()))
                                        province = bean.getCountry();
                                    else province = bean.getProvince();
                                    if (province != null) {
                                        values = new ContentValues();
                                        values.put("province", province);
                                        try{
                                            // CONFLICT_IGNORE makes a province that is already
                                            // stored a no-op instead of a failure, so repeated
                                            // downloads do not create duplicates.
                                            RouteDatabase.db.insertWithOnConflict("tProvince",
                                                    BaseColumns._ID, values, SQLiteDatabase.CONFLICT_IGNORE);
                                        } catch (SQLException e) {
                                            Log.e("MyGLocations", "Exception of saveProvince", e);
                                        }
                                    }
                                }
                                // Provinces are reloaded after the batch so that the region dialog
                                // includes places first seen in this download, and the list is
                                // then rebuilt with the current filter.
                                fragment.provinceNames = RouteDatabase.loadProvinces();
                                fragment.loadRoutes(fragment.currentTab, fragment.selectedTypeIndex);
                            }
                        } else {
                            Log.e("MyGLocations", "Download Error:" + responseRoutes.getMessage());
                            fragment.activity.showSnackbarText(responseRoutes.getMessage());
                        }
                        break;
                    case 79: // star and review counts downloaded
                        if (fragment.refreshLayout != null)
                            fragment.refreshLayout.setRefreshing(false);
                        ResponseBean responseCounts = (ResponseBean) msg.obj;
                        if (responseCounts.getErrorCode() == 0) {
                            // The counts are handed to ReviewsSyncTask on a new thread, keeping
                            // that work off the main looper.
                            new Thread(new ReviewsSyncTask(fragment, responseCounts)).start();
                        } else {
                            Log.e("MyGLocations", "Download Error:" + responseCounts.getMessage());
                            fragment.activity.showSnackbarText(responseCounts.getMessage());
                        }
                        // Runs whether or not the counts request succeeded, so the route download
                        // that follows the first load still happens after a counts error.
                        fragment.downloadRoutes();
                        break;
                    // There is no break, so after the snackbar, control falls into case 73 and
                    // also stops the refresh spinner.
                    case 199: // network error
                        fragment.activity.showSnackbar(R.string.hint_network_error);
                    case 73:
                        if (fragment.refreshLayout != null)
                            fragment.refreshLayout.setRefreshing(false);
                        break;
                    case 71:
                        // Makes sure a tab is highlighted before reloading, then reloads with
                        // whatever filter is current.
                        if(fragment.currentTab < 0){
                            fragment.selectTab(R.id.tvAllRoutes);
                            fragment.currentTab = 0;
                        }
                        fragment.loadRoutes(fragment.currentTab, fragment.selectedTypeIndex);
                        break;
                    case 77: // first load of the routes
                        Log.d("MyGLocations", "ARLF: firstly show ---");
                        fragment.loadRoutes(fragment.currentTab, fragment.selectedTypeIndex);
                        // If the database already holds routes, only stars and reviews are
                        // fetched, and message 79 later triggers the route download; an empty
                        // database goes straight to downloadRoutes.
                        if(fragment.routes != null && fragment.routeCount > 0) {
                            if (AppUtils.isNetworkAvailable(fragment.activity)) {
                                fragment.activity.eventLogger.handler = fragment.mHandler;
                                fragment.activity.eventLogger.fetchStarsReviews(0L);
                            } else Log.e("MyGLocations", "No Internet connection.");
                        } else fragment.downloadRoutes();
                        break;
                    case 198: // parse error
                        if (fragment.refreshLayout != null)
                            fragment.refreshLayout.setRefreshing(false);
                        fragment.activity.showSnackbar(R.string.error_parsing_response);
                        break;
                    default:
                        // Code 198 is handled above; any other code is just logged.
                        Log.v("MyGLocations", "Unhandled message: " + msg.what);
                }
            } else Log.e("MyGLocations", "ARLF : " + " WeakReference is GCed====");
        }
    }

    public RouteListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyGLocations", "ARLF : onCreate()---");
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // Indexed by selectedTypeIndex - 2001 to label the type tab.
        routeTypeNames = getResources().getStringArray(R.array.route_type_arrays);
        // Launchers are registered here, during creation, because the Activity Result API needs
        // registration before the fragment is started; photoLauncher and longPressLauncher are
        // kept for later launch calls.
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RequestResultHandler(1));
        photoLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(2, this));
        longPressLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(1, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MyGLocations", "ARLF :  onCreateView---");
        rootView = inflater.inflate(R.layout.fragment_allroutes_list, container, false);
        activity = (RouteListActivity) getActivity();
        // The handler is bound to the main looper, so handleMessage touches views on the UI thread
        // even when replies are produced elsewhere.
        mHandler = new RouteListHandler(activity.getMainLooper(), RouteListFragment.this);
        photoIntent = new Intent(activity, RoutePhotoActivity32.class);
        longPressIntent = new Intent(activity, LongPressRouteListActivity.class);
        // Resetting these on every view creation means a recreated view starts with no selection
        // and with the all-routes tab.
        selectedPosition = -1;
        currentTab = -1;
        selectedTabId = -1;

        LinearLayout llCategory = (LinearLayout)rootView.findViewById(R.id.llRoutesChoose);
        allRoutesView = (TextView) rootView.findViewById(R.id.tvAllRoutes);
        typeRoutesView = (TextView) rootView.findViewById(R.id.tvTypeRoutes);
        countryRoutesView = (TextView) rootView.findViewById(R.id.tvCountryRoutes);
        // Reads the stored route type, with 2001 as the default; only values of 2001 or more
        // replace the tab label, using the offset into routeTypeNames.
        selectedTypeIndex = AppUtils.getIntPref(2001, activity, "PREF_TYPE_OF_SELECTED_ROUTE");
        if (selectedTypeIndex >= 2001)
            typeRoutesView.setText(routeTypeNames[selectedTypeIndex - 2001]);
        defaultCountry = getString(R.string.china);
        currentRegion = getString(R.string.china);
        // Starting list for the region chooser; onViewCreated replaces it with the provinces
        // stored in the database when that database is open.
        provinceNames = new String[]{"上海", "江苏", "浙江"};
        countryRoutesView.setText(currentRegion);

        allRoutesView.setOnClickListener(this);
        typeRoutesView.setOnClickListener(this);
        countryRoutesView.setOnClickListener(this);
        rootView.findViewById(R.id.tvPhotoRoutes).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srAllRoutes);
        routeListView = (ListView) rootView.findViewById(R.id.lvAllRoutes);
        adapter = null;

        // currentTab was set to -1 just above, so at this point the all-routes tab is the one that
        // gets highlighted.
        if (currentTab < 0){
            selectTab(R.id.tvAllRoutes);
            currentTab = 0;
        } else {
            rootView.findViewById(selectedTabId).setSelected(true);
        }
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new FolderRefreshListener(this));
            // Scrolling hides the soft keyboard and gates pull-to-refresh.
            routeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // hide the soft keyboard while scrolling
                    View currentFocus = activity.getCurrentFocus();
                    InputMethodManager manager = activity.inputMethodManager;
                    if (manager != null && currentFocus != null)
                        manager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Pull-to-refresh is enabled only while search is closed and the first row is
                    // visible, so a downward swipe in the middle of the list scrolls instead of
                    // refreshing.
                    refreshLayout.setEnabled(activity.isSearchOpen() ? false : (firstVisibleItem == 0));
                    // Any scroll clears the remembered position, so the next reload with an
                    // existing adapter jumps back to the top.
                    selectedPosition = -1;
                }
            });
        routeListView.setOnItemClickListener(new RouteItemClickListener(RouteListFragment.this));
        routeListView.setOnItemLongClickListener(new RouteLongClickListener(RouteListFragment.this));
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("MyGLocations", "ARLF : onViewCreated()---");
        view.setBackgroundColor(Color.WHITE);

        // The first load runs only when the shared database is open; otherwise no 77 message is
        // posted and the list stays empty until another trigger.
        if ((routeDb = MyApp.database) != null && RouteDatabase.isDatabaseOpen()) {
            //第一次显示时就要加载路线数据、区域数
            provinceNames = RouteDatabase.loadProvinces();
            mHandler.sendEmptyMessage(77);
        }
    }

    @Override
    public void onClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder;
        androidx.appcompat.app.AlertDialog dialog;
        // The all-routes and photo tabs always reload immediately, with the value ignored for
        // their filters.
        if (view.getId() == R.id.tvAllRoutes) {
            selectTab(R.id.tvAllRoutes);
            currentTab = 0;
            loadRoutes(currentTab, 0);
        } else if (view.getId() == R.id.tvPhotoRoutes) {
            selectTab(R.id.tvPhotoRoutes);
            currentTab = 1;
            loadRoutes(currentTab, 0);
        }

        // The first region click filters by currentRegion; each later click opens a chooser built
        // from provinceNames, handled by RestoreOrProvinceListener.
        if (view.getId() == R.id.tvCountryRoutes) {
            selectTab(R.id.tvCountryRoutes);
            currentTab = 2;
            countryClickCount += 1;
            if(countryClickCount == 1) loadRoutes(currentTab, 0);
            else {
                builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(R.string.country_routes);
                builder.setItems(provinceNames, new RestoreOrProvinceListener(1, this));
                dialog = builder.create();
                dialog.show();
                // A chooser with more than 8 provinces is resized with 0.7f, otherwise with 0f.
                activity.resizeDialog(dialog, provinceNames.length > 8 ? 0.7f : 0f);
            }
        } else if(view.getId() == R.id.tvTypeRoutes){
            selectTab(R.id.tvTypeRoutes);
            currentTab = 3;
            typeClickCount += 1;

            // Filters directly only on the first click and only when a stored type code exists;
            // otherwise the type chooser opens with RouteDialogClickListener.
            if(typeClickCount == 1 && selectedTypeIndex >= 2001)
                loadRoutes(currentTab, selectedTypeIndex);
            else {
                builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(R.string.type_routes);
                RouteDialogClickListener listener = new RouteDialogClickListener(0, this);
                builder.setItems(activity.getResources().getTextArray(R.array.route_type_arrays), listener);
                dialog = builder.create();
                dialog.show();
                activity.resizeDialog(dialog, 0f);
            }
        }
    }

    public void selectTab(int tabId){
        // Clicking the tab that is already highlighted changes nothing; otherwise the new view is
        // selected and the previous one, if any, is cleared.
        if (selectedTabId != tabId){
            rootView.findViewById(tabId).setSelected(true);
            if (selectedTabId >= 0)
                rootView.findViewById(selectedTabId).setSelected(false);
            selectedTabId =tabId;
        }
    }

    public void loadRoutes(int type, int value){
        // Without an open database, the list and lastShareTime keep their previous values.
        if (routeDb == null || !RouteDatabase.isDatabaseOpen()) {
            Log.d("MyGLocations", "ARLF : null == myDB || !myDB.isOpen() = ");
            return;
        }
        String region = currentRegion;
        ArrayList<SharedRouteBean> list = new ArrayList<>();
        // Every query keeps only rows with sgid 0 that are not marked deleted; the tab type adds
        // one more condition.
        String where = " where gpr.sgid = 0 and gpr.deleted = 0";
        String[] whereArgs = null;
        // Type 1 requires at least one photo, type 2 matches the region, and type 3 compares
        // routeType with value, which is concatenated into the SQL; any other type, including 0,
        // uses the base filter.
        if (type == 1) {
            where = " where gpr.sgid = 0 and gpr.deleted = 0 and route.photos > 0";
        } else if (type == 2) {
            where = " where gpr.sgid = 0 and gpr.deleted = 0"
                    + " and (route.province like ? or route.country=?) ";
            // The region is matched twice, as a province prefix and as an exact country; region
            // "X" gives the arguments "X%" and "X".
            whereArgs = new String[]{region + "%", String.valueOf(region)};
        } else if (type == 3) {
            where = " where gpr.sgid = 0 and gpr.deleted = 0" + " and route.routeType=" + value;
        }
        // Newest shares come first and at most 1000 rows are read, so routes.get(0) is the most
        // recent share.
        Cursor cursor = RouteDatabase.db.rawQuery("select gpr.sgid, route.srid, aid,  nickname, routeName, routeDesc, routeType,  startTime, endTime, duration, distance, averageSpeed, maxSpeed,  photos, stars, reviews, shares, gpr.shareTime, country, province, city,  selected, color, width  from tSharedRoute as route inner join tGroupRouteRelation as gpr on route.srid = gpr.srid"
                + where + " order by gpr.shareTime DESC limit 1000", whereArgs);
        while (cursor.moveToNext()) {
            String nickname = cursor.getString(3);
            String routeName = cursor.getString(4);
            String routeDesc = cursor.getString(5);
            // Null nickname, name or description become empty strings; province and city (columns
            // 19 and 20) are selected but not passed on, and selected is true only when column 21
            // equals 1.
            list.add(new SharedRouteBean(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                    nickname == null ? "" : nickname, routeName == null ? "" : routeName,
                    routeDesc == null ? "" : routeDesc,
                    cursor.getInt(6), cursor.getLong(7), cursor.getLong(8), cursor.getLong(9), cursor.getFloat(10),
                    cursor.getFloat(11), cursor.getFloat(12), cursor.getInt(13), cursor.getInt(14),
                    cursor.getInt(15), cursor.getInt(16), cursor.getLong(17), cursor.getString(18),
                    cursor.getInt(21) == 1, cursor.getInt(22), cursor.getInt(23)));
        }
        cursor.close();
        routes = list;
        routeCount = routes.size();
        // Because rows are ordered by shareTime descending, this is the newest local share time,
        // or 0 when the filter returns nothing.
        lastShareTime = routeCount > 0 ? routes.get(0).getShareTime() : 0L;

        // The placeholder is appended at the end, not inserted at newItemPosition.
        if (newItemPosition >= 0 && newItemPosition <= routeCount)
            routes.add(new SharedRouteBean());

        groups = RouteDatabase.loadSharedRouteStars();

        // The adapter is created once; later loads swap its lists, including the filter's copy, so
        // that search results come from the new data.
        if (adapter == null) {
            adapter = new RouteListAdapter(activity, routes, groups,
                    2, RouteListFragment.this.overflowClickListener, RouteListFragment.this);
            routeListView.setAdapter(adapter);
        } else {
            adapter.routes = routes;
            adapter.starredSrids = groups;
            adapter.routeFilter.routes = routes;
            adapter.notifyDataSetChanged();
            Log.d("MyGLocations", "ActionViewExpanded:"+activity.isSearchOpen());
            // With search open, the filter is applied again so that the visible rows stay filtered
            // after the swap.
            if(activity.isSearchOpen())
                activity.applySearchFilter();

            // The remembered position is clamped to the list: for example, with 10 routes, 12
            // selects row 9 and -1 selects row 0.
            if (selectedPosition <= 0){
                routeListView.setSelection(0);
            } else if(selectedPosition >= routeCount){
                routeListView.setSelection(routeCount - 1);
            }else {
                routeListView.setSelection(selectedPosition);
            }
        }
    }

    /**
     * Opens the long-press actions for the row whose overflow icon was tapped; the result comes
     * back through longPressLauncher.
     */
    public final View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView popButton = (ImageView) v;
            // The icon's tag must hold the row position as an Integer, set by the adapter.
            selectedPosition = ((Integer) popButton.getTag()).intValue();
            selectedRoute = adapter.routes.get(selectedPosition);
            MyApp.sharedRoute = selectedRoute;
            // The route and its points are published through MyApp.sharedRoute for the screen
            // being launched.
            MyApp.sharedRoute.setPoints(RouteDatabase.getSharedRoutePoints(selectedRoute.getSrid()));
            longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
            longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "shareAndDelete");
            longPressIntent.putExtra("com.privilia.android.myglocations.routeName", selectedRoute.getRouteName());
            longPressIntent.putExtra("com.privilia.android.myglocations.shareTime", selectedRoute.getShareTime());
            longPressIntent.putExtra("com.privilia.android.myglocations.isMyOwnRoute", false);
            longPressLauncher.launch(longPressIntent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 139 only ensures that a tab is highlighted before the reload at the end.
        if (requestCode == 139) {
            if (currentTab < 0) {
                selectTab(R.id.tvAllRoutes);
                currentTab = 0;
            }
        } else if (requestCode == 132) {
            String routeName = selectedRoute.getRouteName();
            long routeSrid = selectedRoute.getSrid();
            switch (resultCode) {
                case 3://作已删除标记
                    // A return value below 1 means no row changed, so the method returns without
                    // reloading and the route stays listed.
                    if (1 > RouteDatabase.setRouteSharedToGroup(0L, routeSrid)) {
                        activity.showSnackbarText(getString(R.string.hint_route_not_deleted, routeName));
                        Log.d("MyGLocations", "route name:" + routeName + "," + routeSrid + " is NOT deleted!");
                        return;
                    } else {
                        activity.showSnackbarText(getString(R.string.hint_route_deleted, routeName));
                        Log.d("MyGLocations", "route name:" + routeName + "," + routeSrid + " is deleted!");
                        if (currentTab < 0) {
                            selectTab(R.id.tvAllRoutes);
                            currentTab = 0;
                        }
                    }
                    break;
                case 5: // share the route
                    // Sharing opens a separate screen and returns without reloading, because the
                    // list is unchanged.
                    Intent intent = new Intent(activity, RouteShareActivity.class);
                    intent.putExtra("com.privilia.android.myglocations.routeSrid", routeSrid);
                    intent.putExtra("com.privilia.android.myglocations.routeName", routeName);
                    startActivity(intent);
                    return;
                default:
                    return;
            }
        } else return;
        // Reached only for request 139 or a successful delete; the reload keeps the current tab
        // and type.
        loadRoutes(currentTab, selectedTypeIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MyGLocations", "ARLF :  onPause---");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MyGLocations", "ARLF :  onResume---");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending replies are dropped so that they do not update views after the fragment stops;
        // messages 77 and 198 are not removed and can still run.
        mHandler.removeMessages(78);
        mHandler.removeMessages(79);
        mHandler.removeMessages(71);
        mHandler.removeMessages(73);
        mHandler.removeMessages(199);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onChanged(boolean selected, long shareTime) {
        // An expired deadline blocks the change; otherwise the route matching shareTime is
        // updated, and the snackbar appears only when a row changed and the route became selected.
        if (AppUtils.isDeadlinePassed(activity))
            activity.showExpiredSnackbar();
        else if (RouteDatabase.setGroupRouteSelected(selected, shareTime) > 0 && selected)
            activity.showSnackbar(R.string.message_track_selected);
    }

    public void downloadRoutes(){
        if (AppUtils.isNetworkAvailable(activity)) {
            // Pointing the logger at mHandler is what routes the reply back as message 78, or 199
            // or 198 on failure.
            activity.eventLogger.handler = mHandler;
            Log.d("MyGLocations", "download gr: " + AppUtils.formatTimestampPrefix(19, lastShareTime));
            activity.eventLogger.fetchSharedRoutes(0L, lastShareTime);
        } else Log.e("MyGLocations", "No Internet connection.");
    }
}
