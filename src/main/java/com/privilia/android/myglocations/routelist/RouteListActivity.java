/*
 * Hosts a tabbed ViewPager2 of route list fragments under a toolbar whose SearchView filters the
 * lists. onCreate builds the fragments, points the fields at the fragment manager's restored
 * instances after recreation, and hands them to a pager adapter that returns them by position.
 * Because pageCount is set to 2, only the first two fragments ever reach the pager. Query text
 * flows from the SearchView callbacks into queryText and then into applySearchFilter, while
 * collapsing the search reloads the main fragment's routes from its repository. Screen size cached
 * in onCreate is later used by resizeDialog, and every resume is logged to Firebase Analytics.
 */
package com.privilia.android.myglocations.routelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.input.MenuHelper;
import app.route.ui.ActivityResultHandler;
import app.route.ui.BackPressCallback;
import app.ui.AppUtils;
import app.ui.FragmentClickListener;
import app.ui.GroupRouteClient;
import app.ui.MapTabFolderCallback;
import app.util.ViewPagerHacks;

import com.privilia.android.myglocations.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;

public class RouteListActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    private static final String DEBUG_TAG = "MyGLocations";
    public static final int DEFAULT_PAGE = 0; // default active page
    /**
     * The pager adapter returns these instances by position (0 to 3), so they must be assigned
     * before the adapter is set in onCreate.
     */
    public RouteListFragment2 mainFragment = null;
    public ImportedRouteListFragment routeFragment = null;
    public GroupRoutesFragment secondFragment = null;
    public RouteListFragment thirdFragment = null;

    public RouteListActivity activity;
    /**
     * Pixel size of the default display, read once in onCreate; resizeDialog scales dialogs from
     * these values.
     */
    public int screenWidth;
    public int screenHeight;
    public SearchView searchView;
    /**
     * Last text received from the SearchView; it stays null until the first query callback and is
     * passed as is to the adapter filters.
     */
    public String queryText;
    public InputMethodManager inputMethodManager;
    /**
     * Set in onMenuItemActionExpand and cleared in onMenuItemActionCollapse, only for the miSearch
     * item.
     */
    public boolean searchExpanded = false; // to keep track of whether the SearchView is expanded
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Item count the pager adapter reports; onCreate sets it to 2, so positions 2 and 3 are never
     * requested.
     */
    public int pageCount;

    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * activity reaches the STARTED state.
     */
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> resultLauncher;

    public GroupRouteClient eventLogger;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_list2);
        // setStatusBarColor exists from API 21; translucent status must be cleared and system bar
        // backgrounds enabled, or the color is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        eventLogger = new GroupRouteClient(activity);

        // Pixel dimensions, e.g. 1080 by 2280 on a typical phone, are logged and kept for
        // resizeDialog.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        Log.d(DEBUG_TAG, "Screen: " + screenWidth + "," + screenHeight);
        StartActivityForResult startActivityForResult =
                new StartActivityForResult();
        resultLauncher = registerForActivityResult(startActivityForResult,
                new ActivityResultHandler());
        BackPressCallback backPressCallback = new BackPressCallback(this);
        // Tying the callback to this activity as lifecycle owner makes it active only while the
        // activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        pageCount = 2;
        Uri contentUri = AppUtils.imageUri;
        String unit_key = "PREF_DISTANCE_UNIT";
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        String type_str = prefs.getString(unit_key, "1");

        // Each fragment is given the same two empty string arguments before it is stored in its
        // field.
        RouteListFragment2 routeListFragment2 = new RouteListFragment2();
        Bundle mainArguments = new Bundle();
        mainArguments.putString("param1", "");
        mainArguments.putString("param2", "");
        routeListFragment2.setArguments(mainArguments);
        mainFragment = routeListFragment2;
        routeFragment = new ImportedRouteListFragment();
        GroupRoutesFragment groupRoutesFragment = new GroupRoutesFragment();
        Bundle secondArguments = new Bundle();
        secondArguments.putString("param1", "");
        secondArguments.putString("param2", "");
        groupRoutesFragment.setArguments(secondArguments);
        secondFragment = groupRoutesFragment;
        RouteListFragment routeListFragment = new RouteListFragment();
        Bundle thirdArguments = new Bundle();
        thirdArguments.putString("param1", "");
        thirdArguments.putString("param2", "");
        routeListFragment.setArguments(thirdArguments);
        thirdFragment = routeListFragment;
        // After recreation the pager shows the fragments restored by the fragment manager, so the
        // fields are pointed at those instances instead of the new ones.
        if (savedInstanceState != null) {
            // Class equality is exact, so subclasses do not match; any type not found among the
            // restored fragments keeps the new instance built above.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored.getClass() == RouteListFragment2.class) {
                    mainFragment = (RouteListFragment2) restored;
                } else if (restored.getClass() == ImportedRouteListFragment.class) {
                    routeFragment = (ImportedRouteListFragment) restored;
                } else if (restored.getClass() == GroupRoutesFragment.class) {
                    secondFragment = (GroupRoutesFragment) restored;
                } else if (restored.getClass() == RouteListFragment.class) {
                    thirdFragment = (RouteListFragment) restored;
                }
            }
        }
        /** Instantiating the pager adapter */
        RouteListPagerAdapter pagerAdapter = new RouteListPagerAdapter(this);
        /** Getting a reference to ViewPager from the layout */
        ViewPager2 pager = (ViewPager2) findViewById(R.id.viewPager);
        /** Setting the pagerAdapter to the pager object */
        pager.setAdapter(pagerAdapter);
        ViewPagerHacks.setRecyclerViewTouchHack(pager);

        /** Defining a listener for pageChange */
        ViewPager2.OnPageChangeCallback pageChangeListener =
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float offset, int offsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Forwards the selected position to the activity's own onPageSelected,
                        // whose body is empty.
                        RouteListActivity.this.onPageSelected(position);
                    }
                };
        pager.registerOnPageChangeCallback(pageChangeListener);
        /** Getting a reference to Tabs from the layout */
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // The selected tab is underlined in white; its thickness is set after the mediator is
        // attached.
        tabs.setSelectedTabIndicatorColor(Color.WHITE);
        /** Initialising a new TabLayoutMedator and binding it with Tabs and ViewPager2 */
        TabLayoutMediator folderSelect =
                new TabLayoutMediator(tabs, pager, new MapTabFolderCallback(this));
        // Attaching requires the pager to already have its adapter, which is why setAdapter runs
        // first; the mediator then creates one tab per page, here two.
        folderSelect.attach();
        // Converts 3 dp to pixels, e.g. density 2.0 gives 6 px and density 2.75 gives 8 after
        // truncation.
        int indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        tabs.setSelectedTabIndicatorHeight(indicatorHeight);
    }

    /**
     * Serves the activity's fragment fields as pages, reading pageCount and the fields at the time
     * the pager asks, so both must be set before the adapter is attached.
     */
    public final class RouteListPagerAdapter extends FragmentStateAdapter {

        public RouteListPagerAdapter(@NonNull FragmentActivity fragmentActivity) {

            super(fragmentActivity);

        }

        @Override
        public int getItemCount() {

            return pageCount;

        }

        @NonNull
        @Override
        public Fragment createFragment(int i) {

            // Positions 0 to 3 map to mainFragment, routeFragment, secondFragment and
            // thirdFragment in that order.
            if (i == 0) {

                return mainFragment;

            } else if (i == 1) {

                return routeFragment;

            } else if (i == 2) {

                return secondFragment;

            } else if (i == 3) {

                return thirdFragment;

            }

            // Any position outside 0 to 3 falls back to mainFragment.
            return mainFragment;

        }

    }

    void onPageSelected(int pos) {
    }

    /**
     * Centres the dialog and makes it 70% of the screen width; a heightPercent below 0.01 leaves
     * the height at WRAP_CONTENT.
     */
    public void resizeDialog(androidx.appcompat.app.AlertDialog dialog, float heightPercent) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = (int) (screenWidth * 0.7f);
        // With screenHeight 2000, a heightPercent of 0.5 gives 1000 px, and 0 gives WRAP_CONTENT.
        params.height = heightPercent < 0.01 ? WindowManager.LayoutParams.WRAP_CONTENT :
                (int) (screenHeight * heightPercent);

        dialog.getWindow().setAttributes(params);
    }


    /**
     * Returns false before onCreateOptionsMenu has set searchView, otherwise true while the
     * SearchView is expanded rather than iconified.
     */
    public boolean isSearchOpen() {
        if (searchView == null) return false;
        return !searchView.isIconified();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route_list, menu);
        MenuHelper.tint(menu);
        // Registering this activity as the expand listener is what drives onMenuItemActionExpand
        // and onMenuItemActionCollapse below.
        final MenuItem item = menu.findItem(R.id.miSearch);
        item.setOnActionExpandListener(this);
        searchView = (SearchView) item.getActionView();
        // The action view can be null when the menu item defines none, so search wiring is skipped
        // in that case.
        if (searchView != null) {
            searchView.setFocusable(true);
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        if (item.getItemId() == R.id.miSearch) {
            Log.d(DEBUG_TAG, "SearchView expanded:");
            searchExpanded = true;
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (item.getItemId() == R.id.miSearch) {
            Log.d(DEBUG_TAG, "SearchView collapsed.");
            searchExpanded = false;
            // hide the soft keyboard
            if (inputMethodManager.isActive()) {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // Collapsing the search restores the main list by reloading routes with the fragment's
            // current filterMode and selectedType, but only while its repository's database is
            // open.
            if (mainFragment != null) {
                Log.d(DEBUG_TAG, "redisplay my route list ----");
                RouteListFragment2 fragment = mainFragment;
                if (fragment.routeRepository != null && fragment.routeRepository.isDatabaseOpen()) {
                    ArrayList routes = fragment.routeRepository.loadRoutes(fragment.filterMode,
                            fragment.selectedType);
                    fragment.routes = routes;
                    RouteListAdapter2 adapter = fragment.adapter;
                    // With no adapter yet, a new one is built from the reloaded routes and set on
                    // the fragment's list view.
                    if (adapter == null) {
                        RouteListAdapter2 newAdapter = fragment.adapter = new RouteListAdapter2(
                                fragment.activity, fragment.routes, fragment.routeClickListener, fragment);
                        fragment.listView.setAdapter(newAdapter);
                    } else {
                        // Both the adapter and its filter receive the new list, so a later filter
                        // call works on the reloaded routes rather than the list it held before.
                        adapter.routes = routes;
                        adapter.routeFilter.routes = routes;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // The toolbar's home button closes this activity.
        if (menuId == android.R.id.home) {
            Log.d(DEBUG_TAG, "RLA:home pressed---");
            finish();
            return true;
        } else if (menuId == R.id.miSearch) {
            // setIconified(false) expands the SearchView and requestFocusFromTouch gives it focus
            // so the soft keyboard can appear.
            if (searchView != null) {
                // SearchView pop-up the Soft Keyboard
                Log.d(DEBUG_TAG, "SearchView pop soft keyboard: 1");
                searchView.setIconifiedByDefault(true);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
            }
            return true;
        } else if (menuId == R.id.miGroup) {
            // The group item is consumed here without any further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // The superclass delivers the result to any fragments; this override only adds a log line.
        super.onActivityResult(requestCode, resultCode, intentData);
        Log.d(DEBUG_TAG, "RLA:onActivityResult---");
    }

    @Override
    public void onPause() {
        Log.d(DEBUG_TAG, "RLA onPause---");
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Update the search filter text as the user types into the SearchView
        queryText = query;
        // Each keystroke refilters the lists, the same as a submit does.
        applySearchFilter();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Update the search filter text when the user presses submit on the keyboard
        queryText = query;
        applySearchFilter();
        return true;
    }

    /**
     * Only the first two fragments' lists are filtered; each adapter is null-checked because a
     * fragment may not have built it yet.
     */
    public void applySearchFilter() {
        Log.d(DEBUG_TAG, "Search string:" + queryText);
        if (mainFragment != null && mainFragment.adapter != null) {
            mainFragment.adapter.routeFilter.filter(queryText);
        }
        if (routeFragment != null) {
            if (routeFragment.routeAdapter != null) {
                routeFragment.routeAdapter.routeFilter.filter(queryText);
            }
            if (routeFragment.markerAdapter != null) {
                // The imported fragment's marker list is filtered with the same text as its route
                // list.
                routeFragment.markerAdapter.filter.filter(queryText);
            }
        }
    }

    /**
     * The snackbar is anchored to the R.id.container view and shown for the short duration.
     */
    public void showSnackbar(@StringRes int textResId) {
        // show the message to the user
        Snackbar.make(findViewById(R.id.container), textResId, Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackbarText(String text) {
        // show the message to the user
        Snackbar.make(findViewById(R.id.container), text, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows the expired hint for the long duration, with an unlock action handled by a
     * FragmentClickListener given 2.
     */
    public void showExpiredSnackbar() {
        // show the message to the user
        Snackbar snackbar = Snackbar.make(findViewById(R.id.container),
                R.string.hint_expired, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.button_unlock, new FragmentClickListener(this, 2));
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "RLA onResume-----");
        // Every resume, including the first after onCreate, logs one analytics event.
        logEvent("resume_route_list");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callback carrying a boolean status and the id of the route it concerns.
     */
    public interface RouteCallback {
        void onChanged(boolean status, long routeId);
    }

    /**
     * Log one specific event.
     */
    public void logEvent(String event) {
        // The event is sent without parameters; firebaseAnalytics is set in onCreate, so this must
        // not run before that.
        firebaseAnalytics.logEvent(event, null);
    }

}
