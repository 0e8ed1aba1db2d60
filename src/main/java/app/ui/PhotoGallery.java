/*
 * Builds a strip of thumbnails and a pager of full-size photos over one shared list of photos, and
 * both adapters read that list by position. The constructor looks up the views and sets the
 * strip's width once, from the list's size, as one column per photo. It then wires both adapters.
 * The pager's page listener keeps index in step and redraws the counter through updateCounter.
 * Both adapters load their images through decode, which samples each file down to about the width
 * it is shown at.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.PhotoBean;

import java.util.ArrayList;

/**
 * The photos taken in the replayed window, on the main map: a strip of thumbnails (scrolling it
 * moves a marker to the photo in view, tapping one opens it full size) and a pager of full-size
 * photos with a counter, closed by tapping it.
 */
public final class PhotoGallery {
    public final MainActivity activity;
    public final View photoFrame;
    public final ViewPager pager;
    public final TextView counter;
    public final GridView strip;
    /**
     * Taken from activity.map when the gallery is built, so it is null if the gallery is built
     * before onMapReady has run.
     */
    public final GoogleMap mapHelper;
    public final ArrayList<PhotoBean> photos;
    /**
     * Zero-based position of the pager page in view; updateCounter shows it plus one.
     */
    public int index;
    /** The width of one thumbnail cell, in pixels. */
    public final int thumbSlot;
    /** The marker that shows where the photo in view was taken. */
    public Marker loadTask;

    /**
     * All four views come from findViewById on the activity, so its layout must already be set.
     */
    public PhotoGallery(MainActivity activity, ArrayList<PhotoBean> photos) {
        this.activity = activity;
        this.photos = photos;
        this.mapHelper = activity.map;
        this.photoFrame = activity.findViewById(R.id.flPhotoFrame);
        this.pager = activity.findViewById(R.id.vpPhoto);
        this.counter = activity.findViewById(R.id.tvPhotoCounter);
        this.strip = activity.findViewById(R.id.gvPhotoStrip);
        // 64 dp converted to pixels and truncated, so a density of 2.75 gives 176.
        this.thumbSlot = (int) (64 * activity.density);

        // GridView needs at least one column, so an empty list still gets 1. The strip's width is
        // then 0, and its parent is hidden at the end of the constructor.
        strip.setNumColumns(Math.max(photos.size(), 1));
        strip.setColumnWidth(thumbSlot);
        strip.getLayoutParams().width = thumbSlot * photos.size();
        // Item ids are the photos' own ids. Each cell is a square ImageView, thumbSlot on each
        // side, reused from convertView when it already is one, but its bitmap is decoded again on
        // every bind.
        strip.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return photos.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
                view.setLayoutParams(new GridView.LayoutParams(thumbSlot, thumbSlot));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoding to thumbSlot keeps each bitmap at least as wide as the cell, so
                // CENTER_CROP can fill the square.
                view.setImageBitmap(decode(photos.get(position).getPath(), thumbSlot));
                return view;
            }
        });
        // Both listeners get this gallery. The touch listener goes on the strip's parent, not on
        // the strip.
        strip.setOnItemClickListener(new PageItemClickListener(this));
        ((View) strip.getParent()).setOnTouchListener(new PhotoScrollListener(this));

        // Each page is a plain ImageView that serves as its own key, which is why isViewFromObject
        // compares identity and destroyItem removes the key object itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(activity);
                // Before layout the container's width is 0, so the screen width is used as the
                // decode target instead.
                int width = container.getWidth() > 0 ? container.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
                view.setImageBitmap(decode(photos.get(position).getPath(), width));
                // A tap on a full-size photo goes to AccuracyClickListener with kind 0 and this
                // gallery.
                view.setOnClickListener(new AccuracyClickListener(0, PhotoGallery.this));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // index is stored before the counter is redrawn, because updateCounter reads it.
                index = position;
                updateCounter(PhotoGallery.this);
            }
        });
        ((View) strip.getParent()).setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Static and takes the gallery as a parameter. For example, index 2 with 7 photos passes 3 and
     * 7 to the photo_index string.
     */
    public static void updateCounter(PhotoGallery gallery) {
        gallery.counter.setText(gallery.activity.getString(R.string.photo_index, gallery.index + 1, gallery.photos.size()));
    }

    /** The photo file scaled down to about the given width; null when it can't be read. */
    static Bitmap decode(String path, int width) {
        // The first pass reads only the bounds. The sample then doubles while half the current
        // sampled width still reaches the target. With outWidth 4000 and width 500 the sample goes
        // 2, 4, 8 and stops at 8, because 4000 / 16 = 250, so the bitmap comes out 500 wide.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A width of 0 or less keeps sample 1, which means full size. If the bounds read fails,
        // outWidth is not positive, so the loop stops at once.
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        // The flag must be cleared, or the second decode would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
