/*
 * Shows the saved routes in a list with three filter tabs (all routes, routes with photos, routes
 * of one type) and starts the screens that act on a chosen route. onAttach caches the parent
 * RouteListActivity. onCreate then builds the reusable intents and registers the result launchers.
 * onCreateView wires the views and onViewCreated performs the first load. Every reload goes
 * through loadRoutes, which rebuilds the adapter from RouteDatabase using the shared filterMode
 * and selectedType. selectedRoute and MyApp.currentRoute carry the tapped route to the photo and
 * long-press screens and back into onActivityResult.
 */
package com.privilia.android.myglocations.routelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.activity.result.ActivityResultLauncher;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.io.ImportActivity;

import app.route.ui.RouteDialogClickListener;
import app.sync.ActivityResultHandler;
import photo.PhotoResultHandler;
import app.ui.AppUtils;
import app.ui.RouteDatabase;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.List;

public class RouteListFragment2 extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, RouteListActivity.RouteCallback {

    /**
     * Filter code for the all-routes tab; it is the value onClick and onCreateView store in
     * filterMode for that tab.
     */
    public static final int FILTER_ALL = 0;

    public RouteDatabase routeRepository;

    public RouteListAdapter2 adapter = null;
    /**
     * Replaced with a fresh list from the repository on each loadRoutes call.
     */
    public ArrayList routes;

    /**
     * Position of the last tapped row, -1 until a row is tapped; loadRoutes uses it to scroll back
     * near that row after a reload.
     */
    public int selectedIndex = -1;
    /**
     * Counts taps on the type tab; onClick compares it with 1 to choose between loading the saved
     * type directly and opening the type dialog.
     */
    public int typeMenuClickCount = 0;
    /**
     * -1 until onCreateView sets it; then 0 for all, 1 for photo and 2 for type routes, and reused
     * by the reloads after a delete or a photo-screen return.
     */
    public int filterMode = -1;
    /**
     * Type codes start at 2001, so the label index is selectedType - 2001; for example, 2003 maps
     * to routeTypeNames[2].
     */
    public int selectedType = 2001;

    /**
     * Both intents are built once in onCreate and reused for every launch; routeClickListener
     * overwrites the long-press extras before each launch.
     */
    public Intent longPressIntent;
    public Intent routePhotoIntent;

    /**
     * Route the user last acted on; the delete and share branches of onActivityResult operate on
     * it.
     */
    public MyRouteBean selectedRoute;

    public TextView typeRoutesView;
    public RelativeLayout chooseLayout;
    public View hintView;

    public android.view.inputmethod.InputMethodManager inputMethodManager;

    public String[] routeTypeNames;  // route type names

    public ListView listView;

    public RouteListActivity activity;  // parent activity
    public View rootView;

    public ActivityResultLauncher<android.content.Intent> longPressLauncher;
    public ActivityResultLauncher<android.content.Intent> routePhotoLauncher;

    /**
     * Resource id of the highlighted tab, or -1 while no tab is highlighted.
     */
    public int selectedViewId = -1;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("MyGLocations", "MRLF:onCreate()---");
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // May be null; loadRoutes checks it before touching the database.
        routeRepository = MyApp.database;
        // activity is assigned in onAttach, which the framework runs before onCreate, so it is set
        // here.
        longPressIntent = new Intent(activity, LongPressRouteListActivity.class);
        routePhotoIntent = new Intent(activity, RoutePhotoActivity2.class);
        routeTypeNames = getResources().getStringArray(R.array.route_type_arrays);

        registerForActivityResult(new StartActivityForResult(), new app.route.ui.ActivityResultHandler());
        // Launchers must be registered while the fragment is being created, which is why this
        // happens in onCreate rather than on click; each handler is given this fragment.
        longPressLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultHandler(3, this));
        routePhotoLauncher = registerForActivityResult(new StartActivityForResult(), new PhotoResultHandler(2, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("MyGLocations", "MRLF:onResume-");
        MyApp myapp = MyApp.instance;
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d("MyGLocations", "MRLF:onStop---");
    }

    @Override
    public final void onClick(View paramView) {
        // Each tab stores its filter code in filterMode before loading, so later reloads keep the
        // same filter.
        int viewId = paramView.getId();
        if (viewId == R.id.tvAllRoutes) {
            setSelectedTab(R.id.tvAllRoutes);
            filterMode = 0;
            loadRoutes(0, 0);  // filter all routes
        } else if (viewId == R.id.tvPhotoRoutes) {
            setSelectedTab(R.id.tvPhotoRoutes);
            filterMode = 1;
            loadRoutes(1, 0);  // filter photo routes
        } else if (viewId == R.id.tvTypeRoutes) {
            setSelectedTab(R.id.tvTypeRoutes);
            filterMode = 2;
            typeMenuClickCount = typeMenuClickCount + 1;
            // With a saved type of 2001, the first tap raises the count to 1 and loads type 2001
            // at once; other taps open the dialog, whose choice is handled by
            // RouteDialogClickListener.
            if ((typeMenuClickCount == 1) && (selectedType >= 2001)) {
                loadRoutes(2, selectedType);
            } else {
                // show type route menu.
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                androidx.appcompat.app.AlertDialog typeDialog;
                dialogBuilder.setTitle(R.string.type_routes);
                DialogInterface.OnClickListener startActivity = new RouteDialogClickListener(2, this);
                dialogBuilder.setItems(activity.getResources().getTextArray(R.array.route_type_arrays), startActivity);
                typeDialog = dialogBuilder.create();
                typeDialog.show();
                this.activity.resizeDialog(typeDialog, 0.0f);
            }
        } else if (viewId == R.id.ibStat) {
            // The statistics screen opens only while AppUtils.isDeadlinePassed is false; otherwise
            // the user sees the expired snackbar.
            if (AppUtils.isDeadlinePassed(activity)) {
                activity.showExpiredSnackbar();
            } else {
                startActivity(new Intent(activity, StatActivity2.class));
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long id) {
        // Guards against taps on an empty list so that get(paramInt) is never reached with no
        // rows.
        if ((adapter.routes == null) || (adapter.routes.size() <= 0)) {
            // donothing
        } else {
            selectedIndex = paramInt;
            selectedRoute = (MyRouteBean) adapter.routes.get(paramInt);
            MyApp.currentRoute = selectedRoute;
            // An end time earlier than the start time marks a route that has not been saved; for
            // example, start 1000 and end 0 shows the save-first message.
            if (selectedRoute.getEndTime() < selectedRoute.getStartTime()) {    // Please save route first
                activity.showSnackbar(R.string.message_save_first);
            } else if (AppUtils.isDeadlinePassed(activity)) {
                activity.showExpiredSnackbar();
            } else {
                // The intent carries no extras; the photo screen receives the route through
                // MyApp.currentRoute, which is set above.
                routePhotoLauncher.launch(routePhotoIntent);
            }
        }
    }

    public final void loadRoutes(int routeFilter, int selectType) {
        Log.d("MyGLocations", "MRLF:display myRouteList.");
        // Returns without changing the list when there is no repository or the database is closed.
        if ((routeRepository == null) || (!RouteDatabase.isDatabaseOpen())) {
            // donothing
            return;
        }
        routes = routeRepository.loadRoutes(routeFilter, selectType);
        Log.d("MyGLocations", "MRLF:Route number = " + routes.size());
        // The empty hint replaces the tabs only for the all-routes filter, so an empty photo or
        // type filter still leaves the tabs visible for switching back.
        if ((routeFilter == 0) && (routes.size() == 0)) {
            // if all routes and no route;
            Log.d("MyGLocations", "MRLF:No Route.");
            hintView.setVisibility(View.VISIBLE);
            chooseLayout.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
            chooseLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every load rather than updating the old one, so the adapter
        // field always points to the current rows.
        adapter = new RouteListAdapter2(activity, routes, routeClickListener, this);
        listView.setAdapter(adapter);
        // The new adapter starts unfiltered, so an open search has to be reapplied to it.
        if (activity.searchExpanded) {
            activity.applySearchFilter();
        }

        // Scrolls to one row above the last tap to keep some context in view; for example,
        // selectedIndex 5 selects row 4. An index of 0, -1 or past the new list size goes to the
        // top.
        if ((selectedIndex >= 1) && (selectedIndex < routes.size())) {
            listView.setSelection(selectedIndex - 1);
        } else {
            listView.setSelection(0);
        }

        Log.d("MyGLocations", "MRLF:finished to display my routes.");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultValue, Intent data) {
        Log.d("MyGLocations", "MRLF:onActivityResult---");
        // 132 marks a return from the long-press screen; any other code is treated as a return
        // from the photo screen.
        if (132 == requestCode) {
            Log.d("MyGLocations", "MRLF:onActivityResult---longpressRoutelist");
            switch (resultValue) {
                case 3:  // delete
                    int affectedRoutes = routeRepository.deleteRoute(selectedRoute.getLid());
                    // Markers are matched by the route's time window rather than by its id; for
                    // example, a route from 1000 to 5000 removes the markers recorded in that
                    // span.
                    int deletedMarkers = routeRepository.deleteMarkers(selectedRoute.getStartTime(), selectedRoute.getEndTime());
                    // The list is reloaded only when a route row was actually removed.
                    if (affectedRoutes > 0) {
                        String selectRouteName = selectedRoute.getRouteName();
                        activity.showSnackbarText(getString(R.string.message_route_deleted, selectRouteName));
                        Log.d("MyGLocations", "route(" + selectRouteName + ") is deleted, " + deletedMarkers + " markers deleted.");
                        loadRoutes(filterMode, selectedType);
                        MyApp myapp = MyApp.instance;
                    }
                    break;
                case 5:  // share
                    activity.showSnackbarText(getString(R.string.message_share_infuture));
                    if (selectedRoute != null) {
                        Intent it = new Intent(activity, RouteShareActivity.class);
                        it.putExtra("com.privilia.android.myglocations.routeSrid", selectedRoute.getSid());
                        it.putExtra("com.privilia.android.myglocations.routeName", selectedRoute.getRouteName());
                        startActivity(it);
                    }
                    break;
            }

        } else {
            Log.d("MyGLocations", "return from RoutePhoto---");
            // Only result 20 triggers a reload; other results leave the list as it is.
            if (resultValue == 20) {
                Log.d("MyGLocations", "route list should be refreshed");
                loadRoutes(filterMode, selectedType);
            }
        }
    }

    @Override
    public final void onAttach(Context paramContext) {
        super.onAttach(paramContext);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = ((RouteListActivity) getActivity());
        inputMethodManager = ((android.view.inputmethod.InputMethodManager)
                activity.getSystemService("input_method"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        Log.d("MyGLocations", "MRLF:onCreateView-");

        rootView = inflater.inflate(R.layout.fragment_myroute_list, container, false);
        chooseLayout = (RelativeLayout) rootView.findViewById(R.id.rlRouteChoose);
        hintView = rootView.findViewById(R.id.llHint);
        listView = (ListView) rootView.findViewById(R.id.lvMyRoutes);
        rootView.findViewById(R.id.tvAllRoutes).setOnClickListener(this);
        rootView.findViewById(R.id.tvPhotoRoutes).setOnClickListener(this);
        typeRoutesView = (TextView) rootView.findViewById(R.id.tvTypeRoutes);
        typeRoutesView.setOnClickListener(this);
        rootView.findViewById(R.id.ibOverflow).setOnClickListener(this);
        rootView.findViewById(R.id.ibStat).setOnClickListener(this);

        // The all-routes tab is highlighted before any load, matching filterMode 0.
        setSelectedTab(R.id.tvAllRoutes);
        filterMode = 0;
        // The last chosen type is restored from preferences and falls back to 2001; for example, a
        // stored value of 2002 labels the tab with routeTypeNames[1].
        selectedType = AppUtils.getIntPref(2001, activity, "PREF_TYPE_OF_SELECTED_ROUTE");
        if (selectedType >= 2001) {
            typeRoutesView.setText(routeTypeNames[selectedType - 2001]);
        }

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a scroll hides any open soft keyboard; the focus check avoids calling
                // getWindowToken on a null view.
                if (inputMethodManager.isActive()) {
                    if (activity.getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(activity
                                .getCurrentFocus().getWindowToken(),
                                android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        Log.d("MyGLocations", "MRLF:onPause-");
        super.onPause();
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        Log.d("MyGLocations", "MRLF:onViewCreated-");
        rootView.setBackgroundColor(0xffffffff);

        // The first load happens here rather than in onCreateView because loadRoutes needs
        // listView, hintView and chooseLayout, which are assigned there.
        loadRoutes(filterMode, selectedType);
        MyApp myapp = MyApp.instance;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem mi) {
        int miID = mi.getItemId();
        // The deadline check comes before the id check, so every menu item is blocked once the
        // deadline has passed; true is returned in all cases to mark the click as handled.
        if (AppUtils.isDeadlinePassed(activity)) {
            activity.showExpiredSnackbar();
            return true;
        }
        if (miID == R.id.miImport) {
            startActivity(new Intent(activity, ImportActivity.class));
        } else if (miID == R.id.miStat) {
            startActivity(new Intent(activity, com.privilia.android.myglocations.routelist.StatActivity2.class));
        } else {
            // donothing
        }
        return true;
    }

    /**
     * Attached to each row's more button by the adapter; the button's tag holds the row position
     * as an Integer.
     */
    public final View.OnClickListener routeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView itemMoreButton = (ImageView) v;
            int mPosition = ((Integer) itemMoreButton.getTag()).intValue();
            List routes = adapter.routes;
            if ((routes == null) || (routes.size() <= 0)) {
                return;
            }
            selectedIndex = mPosition;
            selectedRoute = ((MyRouteBean) routes.get(mPosition));
            MyApp.currentRoute = selectedRoute;
            if (selectedRoute.getEndTime() < selectedRoute.getStartTime()) {    // not save yet
                activity.showSnackbar(R.string.message_save_first);
            } else {
                // The same Intent object is reused, so these extras replace those of the previous
                // launch.
                longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action",
                        "ACTION_LONGPRESS_ROUTELIST");
                longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type",
                        "delete");
                longPressIntent.putExtra("com.privilia.android.myglocations.routeName",
                        selectedRoute.getRouteName());
                longPressIntent.putExtra("com.privilia.android.myglocations.routeDesc",
                        selectedRoute.getRouteDesc());
                longPressIntent.putExtra("com.privilia.android.myglocations.routeType",
                        selectedRoute.getRouteType());

                longPressLauncher.launch(longPressIntent);

            }
        }

    };

    /**
     * Tapping the tab that is already highlighted does nothing; otherwise the new tab is
     * highlighted and the old one cleared, skipping the clear while no tab was highlighted (-1).
     */
    public final void setSelectedTab(int viewID) {
        if (selectedViewId != viewID) {
            rootView.findViewById(viewID).setSelected(true);
            if (selectedViewId >= 0) {
                rootView.findViewById(selectedViewId).setSelected(false);
            }
            selectedViewId = viewID;
        }
    }

    @Override
    public final void onChanged(boolean isSelected, long routeId) {
        if (AppUtils.isDeadlinePassed(activity)) {
            activity.showExpiredSnackbar();
        } else if (routeRepository.setRouteSelected(isSelected, routeId) > 0) {
            // selected route is changed.
            if (isSelected)
            {
                activity.showSnackbar(R.string.message_track_selected);
            }
        }
    }
}
