/*
 * Lists imported routes and imported markers in two switchable ListViews, loading both from
 * RouteDatabase in reloadLists and rebuilding their adapters each time. Clicks on the two tab
 * labels swap which list is visible and set activeTab, which the select-all and trash buttons read
 * to decide which list they act on. Tapping a route opens ImportedRouteDetailActivity and a long
 * press opens LongPressRouteListActivity; both first store the chosen route in selectedRoute and
 * in a MyApp field. An export to the phone records its format in exportType, opens a document
 * picker, and on return writes the file in that format to the picked location.
 */
package com.privilia.android.myglocations.routelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ui.MultiActionClickListener;
import app.ui.ActivityResultDispatcher;
import app.ui.AppUtils;
import app.ui.BackupDeleteListener;
import app.ui.MarkerListAdapter;
import app.ui.MarkerListController;
import app.ui.RouteDatabase;
import csv.CsvExporter;
import util.FileNameSanitizer;
import util.FileNameUtil;
import app.gpx.GpxExporter;
import app.kml.KmlWriter2;
import app.kmz.KmzWriter;
import results.RouteResultCallback;
import app.route.ui.DismissDialogListener;
import app.route.ui.DismissDialogListener;
import app.route.ui.RouteDialogClickListener;
import app.route.ui.RouteListResultCallback;

/**
 * Shows imported routes and imported markers as two tabs over one view. Row selection is written
 * straight into RouteDatabase, so a selection outlasts the adapters that are rebuilt by
 * reloadLists.
 */
public class ImportedRouteListFragment extends Fragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        RouteListActivity.RouteCallback, MarkerListController.MarkerChangeListener,
        View.OnClickListener{
    public static final int DEFAULT_TAB = 0;
    /**
     * Visible tab: 0 for routes, 1 for markers, -1 before any tab label has been clicked;
     * select-all and trash act on a list only for 0 or 1.
     */
    public int activeTab = -1;
    public RouteListActivity activity;
    public RouteDatabase routeRepository;
    public View rootView;
    public RouteListAdapter2 routeAdapter = null;
    public MarkerListAdapter markerAdapter = null;
    public ListView routeListView, markerListView;
    /**
     * Row last tapped or long-pressed; reloadLists scrolls back near it after rebuilding the route
     * adapter.
     */
    public int selectedIndex = -1;
    public Intent routeDetailIntent, longPressIntent;

    /**
     * exportLauncher starts the document picker in launchExportPicker; the other two start the
     * detail and long-press screens.
     */
    public ActivityResultLauncher openRouteLauncher, longPressLauncher, exportLauncher;
    /**
     * Format chosen in the export result, kept in a field so the later picker result can be
     * written in that format.
     */
    public String exportType;
    /**
     * Route the last tap or long press landed on; the share, export and delete results act on it.
     */
    public MyRouteBean selectedRoute;
    public List<MyRouteBean> routes;
    public List<MarkerBean> markers;
    /**
     * Raw lists as returned by RouteDatabase; reloadLists casts the route list to MyRouteBean when
     * counting selected rows.
     */
    public ArrayList displayedRoutes, displayedMarkers;
    /**
     * Resource id of the tab label currently marked selected, -1 until selectTab first runs.
     */
    public int selectedTabId = -1;
    /**
     * The next select-all press applies the negation of this value; reloadLists sets it true when
     * every loaded route is already selected.
     */
    public boolean allSelected;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new app.route.ui.ActivityResultHandler());
        // Launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment reaches STARTED.
        openRouteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new RouteResultCallback(2, this));
        longPressLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new RouteListResultCallback(this));
        exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultDispatcher(4, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for current fragment
        rootView = inflater.inflate(R.layout.fragment_imported_route_list, container, false);
        // The cast ties this fragment to RouteListActivity; hosting it in any other activity
        // throws ClassCastException here.
        activity = (RouteListActivity) getActivity();

        // Both intents are built once and reused; onItemLongClick rewrites the same extras on
        // longPressIntent for each long press.
        longPressIntent = new Intent(activity, LongPressRouteListActivity.class);
        routeDetailIntent = new Intent(activity, ImportedRouteDetailActivity.class);

        // Both tab labels and both toolbar buttons go to onClick, which tells them apart by view
        // id.
        rootView.findViewById(R.id.tvChooseRoutes).setOnClickListener(this);
        rootView.findViewById(R.id.tvChooseMarkers).setOnClickListener(this);

        rootView.findViewById(R.id.ibSelectAll).setOnClickListener(this);
        rootView.findViewById(R.id.ibTrash).setOnClickListener(this);
        allSelected = false;

        routeListView = (ListView) rootView.findViewById(R.id.lvImportedRoutes);
        routeListView.setOnItemClickListener(this);
        routeListView.setOnItemLongClickListener(this);
        routeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide the soft keyboard while the list scrolls
                RouteListActivity routeListActivity = ImportedRouteListFragment.this.activity;
                View currentFocus = routeListActivity.getCurrentFocus();
                InputMethodManager manager = routeListActivity.inputMethodManager;
                // Hiding is skipped when no view has focus, since the window token comes from the
                // focused view.
                if (manager != null && currentFocus != null) {
                    manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // No item click or long-click listeners are set on the marker list; marker checkbox
        // changes reach onMarkerChecked through the adapter built with this fragment.
        markerListView = (ListView) rootView.findViewById(R.id.lvImportedMarkers);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new MultiActionClickListener(2, this));

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        view.setBackgroundColor(Color.WHITE);

        routeRepository = MyApp.database;

        // Nothing is loaded when the shared database is missing or closed, and no tab is chosen
        // either.
        if (!(routeRepository != null && RouteDatabase.isDatabaseOpen()))
            return;

        reloadLists();
        // activeTab is -1 on first creation and falls into the first branch, so the routes tab
        // shows by default; performClick runs onClick, so visibility and activeTab are set the
        // same way as for a user tap.
        if (activeTab <= 0) {
            rootView.findViewById(R.id.tvChooseRoutes).performClick();
        } else if (activeTab == 1) {
            rootView.findViewById(R.id.tvChooseMarkers).performClick();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // MyApp.importedRoutesChanged is a process-wide flag, cleared only after reloadLists so a
        // change made while this fragment was stopped is picked up once when it starts again.
        if (MyApp.importedRoutesChanged) {
            reloadLists();
            MyApp.importedRoutesChanged = false;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choose a tab to display
            case R.id.tvChooseRoutes:
                selectTab(R.id.tvChooseRoutes);
                activeTab = 0;
                routeListView.setVisibility(View.VISIBLE);
                markerListView.setVisibility(View.GONE);
                break;

            case R.id.tvChooseMarkers:
                selectTab(R.id.tvChooseMarkers);
                activeTab = 1;
                routeListView.setVisibility(View.GONE);
                markerListView.setVisibility(View.VISIBLE);
                break;

            case R.id.ibSelectAll:
                // The flag is flipped first and then written to every row of the visible list, in
                // the bean and in the database, so the choice survives the next reloadLists.
                allSelected = !allSelected;
                if (activeTab == 0) {
                    routes = routeAdapter.routes;
                    if ((routes != null) && (routes.size() > 0)) {
                        for (MyRouteBean myRoute : routes) {
                            myRoute.setSelected(allSelected);
                            RouteDatabase.setImportedRouteSelected(allSelected, myRoute.getLid());
                        }
                        routeAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("MyGLocations", "listMyRoute Null---");
                        return;
                    }
                } else if (activeTab == 1) {
                    markers = markerAdapter.markers;
                    if ((markers != null) && (markers.size() > 0)) {
                        for (MarkerBean marker : markers) {
                            marker.setSelected(allSelected);
                            RouteDatabase.setImportedMarkerSelected(allSelected, marker.getMid());
                        }
                        markerAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("MyGLocations", "listImportedMarker Null---");
                        return;
                    }
                }
                // The snackbar text follows the new flag value.
                activity.showSnackbarText(getString(allSelected ?
                        R.string.button_select_all : R.string.button_unselect_all));
                break;

            case R.id.ibTrash:
                if (activeTab == 0) {
                    routes = routeAdapter.routes;
                    if ((routes != null) && (routes.size() > 0)) {
                        // Counting checked rows first lets the dialog state how many will go: 3
                        // checked of 10 builds the message with n = 3.
                        int n = 0;
                        for (MyRouteBean myRoute : routes) {
                            if (myRoute.getSelected())
                                n++;
                        }

                        // With nothing checked no dialog appears and the user is asked to select
                        // first.
                        if (n < 1) {
                            activity.showSnackbarText(getString(R.string.message_select_routes_first));
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.title_delete_routes);

                        builder.setMessage(getString(R.string.message_delete_routes, n));
                        // The deletion itself happens in the positive-button listener built with
                        // this fragment, not here.
                        BackupDeleteListener deleteListener = new BackupDeleteListener(1, this);
                        builder.setPositiveButton(R.string.confirm, deleteListener);
                        builder.setNegativeButton(R.string.cancel, new DismissDialogListener());
                        builder.create().show();
                    } else {
                        Log.d("MyGLocations", "listMyRoute Null---");
                        return;
                    }
                } else if (activeTab == 1) {
                    markers = markerAdapter.markers;
                    if ((markers != null) && (markers.size() > 0)) {
                        int n = 0;
                        for (MarkerBean marker : markers) {
                            if (marker.getSelected())
                                n++;
                        }

                        if (n < 1) {
                            activity.showSnackbarText(getString(R.string.message_select_markers_first));
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.title_delete_markers);

                        builder.setMessage(getString(R.string.message_delete_markers, n));
                        RouteDialogClickListener deleteListener = new RouteDialogClickListener(1, this);
                        builder.setPositiveButton(R.string.confirm, deleteListener);
                        builder.setNegativeButton(R.string.cancel, new DismissDialogListener());
                        builder.create().show();
                    } else {
                        Log.d("MyGLocations", "listImportedMarker Null---");
                        return;
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // destination chosen in the document picker for an export
        if (requestCode == 136 &&
                resultCode == Activity.RESULT_OK) {

            // exportType must already hold the format chosen in the 132 branch, because the picker
            // result carries only the destination URI.
            if (data != null) {
                Uri uri = data.getData();
                // Name of the document as created in the picker, passed on to the writers that
                // take a file name.
                String fileName = FileNameUtil.getFileName(activity, uri);
                Log.d("MyGLocations", "uri:" + uri.toString());

                // An exportType other than the four known values writes nothing.
                if ("GPX".equals(exportType)) {
                    activity.logEvent("ExportGpxToLocal");
                    GpxExporter.exportToUri(activity, routeRepository, uri, fileName);

                } else if ("KML".equals(exportType)) {
                    activity.logEvent("ExportKmlToLocal");
                    // KML and CSV writers are closed right after writing; the KMZ writer gets only
                    // the URI and is run through startWriteTask.
                    KmlWriter2 kmlWriter = new KmlWriter2(activity, routeRepository, uri, fileName);
                    kmlWriter.writeDocument();
                    kmlWriter.close();

                } else if ("KMZ".equals(exportType)) {
                    activity.logEvent("ExportKmzToLocal");
                    KmzWriter kmzWriter = new KmzWriter(activity, routeRepository, uri);
                    kmzWriter.startWriteTask();
                } else if ("CSV".equals(exportType)) {
                    activity.logEvent("ExportCsvToLocal");
                    CsvExporter csvExporter = new CsvExporter(activity, routeRepository, uri, fileName);
                    csvExporter.export();
                    csvExporter.close();
                }
            }
        }
        else if (132 == requestCode)
        {
            // extras stays null when no result intent came back.
            final Bundle extras = data == null ? null : data.getExtras();

            switch (resultCode) {
                case 5:
                    // Opens RouteShareActivity for the route stored before the long-press screen
                    // was shown, identified by its sid.
                    if (selectedRoute != null) {
                        Intent intent = new Intent(activity, RouteShareActivity.class);
                        intent.putExtra("com.privilia.android.myglocations.routeSrid", selectedRoute.getSid());
                        startActivity(intent);
                    }
                    break;
                case 8:
                    if (selectedRoute != null) {
                        // Storing the format in the field carries it across the picker round trip
                        // to the 136 branch.
                        exportType = extras.getString("com.privilia.android.myglocations.exportType");
                        String exportTo = extras.getString("com.privilia.android.myglocations.exportTo");
                        Log.d("MyGLocations", "export type:" + exportType + ", to:" + exportTo);

                        // PHONE goes to the system picker with a suggested name from
                        // buildExportFileName.
                        if (exportTo.equals("PHONE")) {
                            launchExportPicker(buildExportFileName(exportType));
                        } else if (exportTo.equals("GOOGLEDRIVE")) {
                            if ("GPX".equals(exportType)) {
                                activity.logEvent("ExportGpxToDrive");
                            } else if ("KML".equals(exportType)) {
                                activity.logEvent("ExportKmlToDrive");
                            } else if ("KMZ".equals(exportType)) {
                                activity.logEvent("ExportKmzToDrive");
                            } else if ("CSV".equals(exportType)) {
                                activity.logEvent("ExportCsvToDrive");
                            } else
                                break;
                        }
                    }
                    break;

                case 3:
                    // Deletes by the route's lid and reloads both lists only when a row was
                    // removed; this case then falls through to default, which just breaks.
                    long count = RouteDatabase.deleteImportedRoute(selectedRoute.getLid());
                    if (count > 0) {
                        String routeName = selectedRoute.getRouteName();
                        activity.showSnackbarText(
                                getString(R.string.message_route_deleted, routeName));
                        Log.d("MyGLocations", "route(" + routeName + ") is deleted, ");
                        reloadLists();
                    }
                default:
                    break;
            }
        }
    }

    public final void launchExportPicker(String fileName)
    {
        // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE lets the user choose where a new openable
        // file is created, with fileName as the suggested title.
        Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
        exportIntent.setType("*/*");
        exportIntent.putExtra(Intent.EXTRA_TITLE, fileName);

        // EXTRA_INITIAL_URI exists from Android O, so the starting-location hint is only added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri downloadUri =  Uri.parse("/storage/emulated/0/Download");
            exportIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, downloadUri);
        }

        exportLauncher.launch(exportIntent);
    }

    @Override
    public void onChanged(boolean isSelected, long id)
    {
        // When AppUtils reports the deadline as passed, the checkbox change is not written to the
        // database.
        if (AppUtils.isDeadlinePassed(activity)) {
            activity.showExpiredSnackbar();
            return;
        }
        // Update the corresponding record in database
        int modifyCount = RouteDatabase.setImportedRouteSelected(isSelected, id);
        // The snackbar appears only when a row was updated and the route became selected;
        // unchecking is silent.
        if (modifyCount > 0)
            if (isSelected)
                activity.showSnackbar(R.string.message_track_selected);
    }

    /**
     * Unlike onChanged, marker changes skip the deadline check and show no message.
     */
    @Override
    public void onMarkerChecked(long id, MarkerBean marker, boolean isChecked)
    {
        // Update the corresponding record in database
        RouteDatabase.setImportedMarkerSelected(isChecked, id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        // populate selectedRoute
        routes = routeAdapter.routes;
        // position is checked against the current list size, so a position past the end of the
        // list does nothing.
        if ((routes != null) && (routes.size() > 0) && (position < routes.size())) {
            selectedIndex = position;
            selectedRoute = routes.get(position);
            // selectedRoute and MyApp.previousRoute are set before the deadline check, so both
            // change even when opening the detail screen is then blocked.
            MyApp.previousRoute = selectedRoute;

            if (AppUtils.isDeadlinePassed(activity)) {
                activity.showExpiredSnackbar();
                return;
            }

            openRouteLauncher.launch(routeDetailIntent);
        } else {
            Log.e("MyGLocations", "Null---");
            return;
        }
    }

    @Override
    @Deprecated
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Every path returns true, which consumes the long press so onItemClick does not also
        // fire; a position past the list end does nothing else.
        activity.logEvent("LongClickMyTracksList");

        // display the dialog of route actions
        // populate selectedRoute
        routes = routeAdapter.routes;
        if ((routes != null) && (routes.size() > 0)) {
            if (position < routes.size()) {

                selectedIndex = position;
                selectedRoute = routes.get(position);
                // The long-press path stores the route in MyApp.currentRoute, a different field
                // from the one onItemClick sets.
                MyApp.currentRoute = selectedRoute;
                // Extras use the same keys every time, so each long press replaces the previous
                // route's values on the reused intent.
                longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
                longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "shareAndExportAndDelete");
                longPressIntent.putExtra("com.privilia.android.myglocations.routeName", selectedRoute.getRouteName());
                longPressIntent.putExtra("com.privilia.android.myglocations.routeDesc", selectedRoute.getRouteDesc());
                longPressIntent.putExtra("com.privilia.android.myglocations.routeType", selectedRoute.getRouteType());
                longPressIntent.putExtra("com.privilia.android.myglocations.isMyOwnRoute", true);
                longPressLauncher.launch(longPressIntent);
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Rebuilds both adapters from the database and reapplies an open search; returns early and
     * keeps the old adapters when the database is missing or closed.
     */
    public final void reloadLists() {
        Log.d("MyGLocations", "IRLF:display myRouteList.");

        // Initialize the XXXAdapter
        if (!(routeRepository != null && RouteDatabase.isDatabaseOpen()))
            return;

        displayedRoutes = RouteDatabase.loadImportedRoutes(false);
        Log.d("MyGLocations", "IRLF:Route number = " + displayedRoutes.size());

        int n = 0;
        for (MyRouteBean myRoute : (ArrayList<MyRouteBean>)displayedRoutes) {
            if (myRoute.getSelected())
                n++;
        }
        // With no routes, n and the size are both 0, so allSelected becomes true.
        allSelected = (n == displayedRoutes.size());

        routeAdapter = new RouteListAdapter2(activity, displayedRoutes, null, this);

        // Set the adapter
        routeListView.setAdapter(routeAdapter);

        Log.d("MyGLocations", "ActionViewExpanded:" + activity.isSearchOpen());
        // The new adapter starts unfiltered, so an open search is applied again.
        if (activity.isSearchOpen())
            activity.applySearchFilter();

        // Scrolls so the last opened row sits one below the top: selectedIndex 5 selects row 4,
        // while 0, -1 or an index beyond the new list goes to row 0.
        if ((selectedIndex >= 1) && (selectedIndex < displayedRoutes.size()))
            routeListView.setSelection(selectedIndex - 1);
        else
            routeListView.setSelection(0);

        // Loads every marker timed from 0 up to one second past now.
        displayedMarkers = RouteDatabase.loadImportedMarkers(0L,
                System.currentTimeMillis() + 1000L);
        Log.d("MyGLocations", "IRLF:Marker number = " +  displayedMarkers.size());
        markerAdapter = new MarkerListAdapter(activity, displayedMarkers, null, this);

        // Set the adapter
        markerListView.setAdapter(markerAdapter);

        Log.d("MyGLocations", "ActionViewExpanded:" + activity.isSearchOpen());
        // Applied again after the marker adapter is set, so the marker list is filtered too.
        if (activity.isSearchOpen())
            activity.applySearchFilter();
    }

    /**
     * Marks the given label selected and clears the previous one; a repeated id only reasserts the
     * selection, and -1 means there is no previous label to clear.
     */
    public final void selectTab(int id)
    {
        rootView.findViewById(id).setSelected(true);
        if (selectedTabId != id) {
            if (selectedTabId >= 0) {
                rootView.findViewById(selectedTabId).setSelected(false);
            }

            selectedTabId = id;
        }
    }

    public final String buildExportFileName(String exportType)
    {
        // Reads the selected route's start time, so selectedRoute must be set before this runs.
        Date date = new Date(selectedRoute.getStartTime());
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());
        // The name is the sanitized route name, an underscore and a 14-digit local timestamp, then
        // an extension matching exportType; an unknown type gets no extension.
        String fileName = FileNameSanitizer.sanitize(selectedRoute.getRouteName()) + dateFormat.format(date);

        if ("GPX".equals(exportType))
            fileName += ".gpx";
        else if ("KML".equals(exportType))
            fileName += ".kml";
        else if ("KMZ".equals(exportType))
            fileName += ".kmz";
        else if ("CSV".equals(exportType))
            fileName += ".csv";

        return fileName;
    }
}
