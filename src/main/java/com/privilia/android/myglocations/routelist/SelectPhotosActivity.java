/*
 * Lets the user page through the device photos taken during the current route and mark each one
 * for sharing. onCreate takes MyApp.currentRoute and finishes at once if it is missing, has lid
 * -1, or has no photos in its time range; otherwise it loads every photo's mark from the database
 * into selected. onResume installs a PhotoPagerAdapter at page 0. Each page change sets
 * currentIndex and calls updatePhotoInfo, which refreshes the checkbox, counters and time. Ticking
 * the checkbox writes the mark to both selected and the database under the current photo's path,
 * and countSelectedUpTo recomputes the "k/n" label and MyApp.sharedPhotoCount from selected.
 */
package com.privilia.android.myglocations.routelist;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.ZoomImageView;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.bean.PhotoBean;

import java.util.ArrayList;

import app.route.ui.SelectPhotosBackPressCallback;
import app.ui.AppUtils;
import app.ui.RouteDatabase;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SelectPhotosActivity extends AppCompatActivity implements View.OnClickListener,
                                                                       CompoundButton.OnCheckedChangeListener {
    public SelectPhotosActivity activity;
    public ContentResolver resolver;
    public MyRouteBean route;
    public ArrayList<PhotoBean> photos;
    public ViewPager photoPager;
    public ViewPager.OnPageChangeListener pageListener;
    public int photoCount;
    /**
     * Index of the page shown; onResume sets it to 0, and the page listener updates it.
     */
    public int currentIndex;
    /**
     * Path of the photo at currentIndex; updatePhotoInfo sets it, and the checkbox uses it as the
     * key when saving a mark.
     */
    public String currentPath = "";
    public TextView photoIndexView;
    public TextView selectedCountView;
    public TextView photoTimeView;
    public CheckBox shareCheck;
    /**
     * One mark per photo, in the same order as photos; it stays null when no photos were found.
     */
    public boolean[] selected;
    /**
     * Target size for every image load: the full screen width, and the height left after the bars
     * computed in onCreate.
     */
    public int imageWidth;
    public int imageHeight;
    public RouteDatabase dataStore;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyGLocations", "SelectPhoto: onCreate---");
        this.setContentView(R.layout.activity_select_photos);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window;
            window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_background));
        }

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        activity = this;
        resolver = this.getContentResolver();
        SelectPhotosBackPressCallback backPressedCallback = new SelectPhotosBackPressCallback(this);
        this.getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        dataStore = MyApp.database;

        // onPageSelected receives the new page index, makes it currentIndex and refreshes the info line.
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int i, float v, int i1) {}
            @Override
            public final void onPageScrollStateChanged(int i) {}
            @Override
            public final void onPageSelected(int i) {
                currentIndex = i;
                updatePhotoInfo();
            }
        };

        shareCheck = this.findViewById(R.id.cbxShare);
        selectedCountView = this.findViewById(R.id.tvPhotoIndex1);
        photoIndexView = this.findViewById(R.id.tvPhotoIndex2);
        photoTimeView = this.findViewById(R.id.tvPhotoTime);
        // photoPager is assigned before the route checks below, so onDestroy can remove the
        // listener even when onCreate finishes early.
        photoPager = this.findViewById(R.id.vpPhoto);

        shareCheck.setOnCheckedChangeListener(this);
        photoPager.addOnPageChangeListener(pageListener);

        route = MyApp.currentRoute;
        if (route == null) {
            Log.d("MyGLocations", "here1---");
            this.finish();
            return;
        } else if (route.getLid() == -1L) {
            Log.d("MyGLocations", "here2---");
            this.finish();
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Example: a 1080 by 1920 pixel screen at density 3 gives images 1080 wide and 1920 - 150
        // - 72 = 1698 high.
        imageWidth = screenWidth;
        // leave room for the bars above the photo
        imageHeight = screenHeight - (int) (50 * density) - (int) (24 * density);

        // The photos are whatever the AppUtils query returns for the route's start and end times,
        // and photoCount is their number.
        photos = AppUtils.queryPhotosInRange(resolver, route.getStartTime(), route.getEndTime());
        photoCount = photos.size();

        if (photoCount >= 1) {
            selected = new boolean[photoCount];
            for (int i = 0; i < photoCount; i++) {
                String photoPath = photos.get(i).getPath();
                // Marks start from the database record for each path, so earlier choices are still
                // there when the screen is reopened.
                selected[i] = dataStore.isPhotoShared(photoPath);
            }
        }

        if (photos != null && photoCount > 0) {
            // Loads the first photo into Picasso at the pager's size with no target;
            // instantiateItem loads the page itself again.
            Picasso loader = Picasso.get();
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.get(0).getId());
            RequestCreator imgRequest = loader.load(uri);
            imgRequest.resize(imageWidth, imageHeight);
            imgRequest.centerInside();
            imgRequest.fetch();
        } else {
            // No photos in the route's time range, so the screen closes.
            Log.d("MyGLocations", "here3---");
            this.finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("MyGLocations", "SelectPhoto: onDestroy---");
        photoPager.removeOnPageChangeListener(pageListener);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The adapter is recreated on every resume, and the pager returns to the first photo.
        if (photos != null || photoCount > 0) {
            PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(photos);
            photoPager.setAdapter(pagerAdapter);
            photoPager.setCurrentItem(0);
            currentIndex = 0;
            this.updatePhotoInfo();
        }
    }

    @Override
    public final void onPause() {
        Log.d("MyGLocations", "SelectPhoto:onPause----");
        super.onPause();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("MyGLocations", "SelectPhoto:onActivityResult---");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig){
        Log.d("MyGLocations", "SelectPhoto: :onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {/*nothing*/}

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed lets only user taps through. updatePhotoInfo's setChecked also fires this
        // listener, and that call must not write to the database.
        if (buttonView.isPressed()) {
            if (buttonView.getId() == R.id.cbxShare) {
                // The bounds check keeps writes to selected within the photo list.
                if (currentIndex >= 0 && currentIndex < photos.size()) {
                    selected[currentIndex] = isChecked;
                    String tagText = countSelectedUpTo(currentIndex);
                    // The label shows only while the photo is marked; unmarking clears it.
                    selectedCountView.setText((isChecked ? tagText : ""));
                    // Saved under currentPath, which updatePhotoInfo set for the page now shown.
                    dataStore.savePhotoShared(currentPath, isChecked);
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen with RESULT_OK.
        if (id == android.R.id.home) {
            Log.d("MyGLocations", "SPA: home pressed---");
            this.setResult(RESULT_OK);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes every per-page view for currentIndex. The checkbox state comes from the database,
     * while the k/n label comes from selected. For example, page index 2 of 7 photos passes 3 and
     * 7 to photo_index.
     */
    public final void updatePhotoInfo() {
        PhotoBean photo = photos.get(currentIndex);
        currentPath = photo.getPath();
        long takeTime = photo.getTakeTime();
        boolean shared = dataStore.isPhotoShared(currentPath);
        shareCheck.setChecked(shared);
        String tagText = countSelectedUpTo(currentIndex);
        selectedCountView.setText((shared ? tagText : ""));
        photoIndexView.setText(getString(R.string.photo_index, currentIndex + 1, photoCount));
        photoTimeView.setText(AppUtils.formatTimestampPrefix(16, takeTime));
    }

    /**
     * Returns "k/n" followed by four spaces, where k counts marked photos at indexes 0 to end and
     * n counts all marked photos. For example, [true,false,true,true] with end 2 gives "2/3    ".
     * Returns an empty string when k or n is 0, or when selected is null or empty. As a side
     * effect, it resets MyApp.sharedPhotoCount and then stores n in it.
     */
    public final String countSelectedUpTo(int end) {
        int selections = 0;
        // The static counter is reset before the loop adds to it, so it ends up holding the total
        // number of marked photos.
        MyApp.sharedPhotoCount = 0;

        if (selected != null && selected.length > 0) {
            for (int i = 0; i < selected.length; i++) {
                if (i <= end) {
                    selections += (selected[i] ? 1 : 0);
                }
                MyApp.sharedPhotoCount += (selected[i] ? 1 : 0);
            }
            return ((selections > 0) && (MyApp.sharedPhotoCount > 0) ? selections + "/" + MyApp.sharedPhotoCount + "    " : "");
        }

        return "";
    }

    /**
     * Each page is an inflated view that also serves as its own key: f compares by identity, e
     * adds the view to the container, and destroyItem removes it.
     */
    public final class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * The same list object that the activity passes in from onResume.
         */
        public final ArrayList<PhotoBean> photos;

        public PhotoPagerAdapter(ArrayList<PhotoBean> photos) {
            this.photos = photos;
        }

        @Override
        public final int getCount() {
            return photos.size();
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without a parent; addView below attaches it to the pager.
            View view = LayoutInflater.from(activity).inflate(R.layout.zoom_image_layout, null);
            ZoomImageView image = view.findViewById(R.id.zoom_image_view);

            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.get(position).getId());
            RequestCreator imgRequest = Picasso.get().load(uri);
            imgRequest.resize(imageWidth, imageHeight);
            // Rotates the image by the photo's stored orientation in degrees, then fits it
            // centerInside the target size.
            float degrees = photos.get(position).getOrientation();
            imgRequest.rotate(degrees);
            imgRequest.centerInside();
            imgRequest.into(image);

            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the view that instantiateItem returned, so the cast holds.
            container.removeView((View) object);
        }
    }
}
