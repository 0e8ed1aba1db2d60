/*
 * Shows a privacy policy page, and an agreement page when one is supplied, as swipeable tabs under
 * a toolbar. onCreate reads both URLs and a page-choice string from intent extras and stores them
 * in public fields. The inner PagerAdapter reads those fields to decide the page count and which
 * URL each page's PrivacyFragment gets. A TabLayoutMediator then builds one tab per page. A
 * snackbar warns when there is no network connection, and the second tab is preselected when the
 * page-choice string is exactly "AGREEMENT".
 */
package com.obvarex.android.libcommonsv7;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.privilia.android.myglocations.R;

import app.storelinks.PrivacyFragment;
import app.util.ViewPagerHacks;

public class PrivacyAndAgreementActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_agreement);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        privacyUrl = intent.getStringExtra("com.obvarex.android.libcommonsv7.intentExtraName_url_privacy");
        agreementUrl = intent.getStringExtra("com.obvarex.android.libcommonsv7.intentExtraName_url_agreement");

        //here we don't use DEFAULT_VALUE (= 0)
        privacyAgreement = intent.getStringExtra("com.obvarex.android.libcommonsv7.intentExtraName_privacy_agreement");
        // A missing or too-short value falls back to "PRIVACY", so a value such as "A" opens on
        // the first tab like null does.
        if (privacyAgreement == null || privacyAgreement.length() < 2)
            privacyAgreement = "PRIVACY";
        // The agreement tab exists only for a URL of at least two characters; null, "" or "x" all
        // give a single privacy page.
        if (agreementUrl != null && agreementUrl.length() >= 2)
            pageCount = 2;
        else//don't show agreement
            pageCount = 1;

        // The adapter reads pageCount, privacyUrl and agreementUrl from this activity, so these
        // must be assigned before it is set on the pager.
        PagerAdapter mPagerAdapter = new PagerAdapter(this);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(mPagerAdapter);
        ViewPagerHacks.setRecyclerViewTouchHack(viewPager);
        TabLayout mTabLayout = findViewById(R.id.tabs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        mTabLayout.setSelectedTabIndicatorColor(0xffffffff);
        // The indicator height is 3 dp converted to pixels and truncated by the cast, e.g. density
        // 1.5 gives 4.5 and then 4 px.
        mTabLayout.setSelectedTabIndicatorHeight((int) (3 * density));

        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Position 0 is always the privacy page and any other position is the agreement
                // page. Below API 21 the title is a fixed English string instead of a resource.
                if (position == 0) {
                    if (Build.VERSION.SDK_INT >= 21)
                        tab.setText(R.string.t_privacy);
                    else
                        tab.setText("PRIVACY");
                } else {
                    if (Build.VERSION.SDK_INT >= 21)
                        tab.setText(R.string.t_agreements);
                    else
                        tab.setText("AGREEMENT");
                }
            }
        });
        // attach() creates the tabs from the adapter and links tab selection with paging, so the
        // tabs queried further down exist only after this call.
        mediator.attach();

        if (findViewById(R.id.view_pager) == null)
            Log.e("libZC7", "null view_pager---");
        if (findViewById(R.id.container) == null)
            Log.e("libZC7", "null container---");
        //check network connectivity
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // This is false when the service is unavailable, there is no active network, or that
        // network is not connected.
        boolean isConnected =
                cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        if (!isConnected)
            Snackbar.make(findViewById(R.id.container), R.string.message_network_connected_first,
                    BaseTransientBottomBar.LENGTH_SHORT).show();

        // With only one page getTabAt(1) returns null, so the agreement request is ignored when no
        // agreement URL was given.
        if (privacyAgreement.equals("AGREEMENT")) {
            TabLayout.Tab tabAtIndex = mTabLayout.getTabAt(1);
            if (tabAtIndex != null) tabAtIndex.select();
        }
    }

    /**
     * Returns true without inflating any items, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // by default, no menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home button simply closes this screen.
        if (id == android.R.id.home) {
            Log.d("libZC7", "PAA: home pressed---");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter is a non-static inner class because it reads the outer activity's URL and
     * page-count fields when asked for items.
     */
    public final class PagerAdapter extends FragmentStateAdapter {
        public PagerAdapter(FragmentActivity fal){
            super(fal);
        }
        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public Fragment createFragment(int position) {
            // Page 0 receives the privacy URL and page 1 the agreement URL, and the page index is
            // passed along with it.
            return PrivacyFragment.newInstance(position == 0 ? privacyUrl : agreementUrl, position);
        }

    }
    public String privacyUrl, agreementUrl, privacyAgreement;
    public int pageCount;
    public static final int DEFAULT_VALUE = 0;

}
