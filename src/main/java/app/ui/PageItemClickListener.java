/*
 * Opens the tapped photo in the frame: shows the frame, moves the gallery index and pager to the
 * tapped position, then refreshes the counter so it reads the new index.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class PageItemClickListener implements AdapterView.OnItemClickListener {

    private final PhotoGallery pager;

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        pager.photoFrame.setVisibility(View.VISIBLE);
        pager.index = position;
        pager.pager.setCurrentItem(position);
        PhotoGallery.updateCounter(pager);
    }

    public PageItemClickListener(PhotoGallery pager) {
        this.pager = pager;
    }
}
