/*
 * Supplies rows of user reviews to a list view, showing a nickname, a formatted time and the
 * review text for each ReviewBean. getView reuses recycled rows through a view holder kept in the
 * row's tag, so findViewById runs only when a row is first inflated.
 */
package app.route.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.ReviewBean;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppUtils;

public final class RouteListAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<ReviewBean> reviews;
    /**
     * Localized yesterday text, read once and passed to every timestamp format call.
     */
    public String yesterdayLabel;

    public RouteListAdapter(Context context, final ArrayList<ReviewBean> stars) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        reviews = stars;
        // Loads the label in the constructor so getView does not fetch the string for each row.
        yesterdayLabel = this.context.getString(R.string.yesterday);
    }

    @Override
    public final int getCount() {
        return reviews.size();
    }

    @Override
    public final Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the review itself.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ReviewViewHolder holder;
        View row;
        // A null convertView means no recycled row is available, so a new row and holder are
        // built.
        if (convertView == null) {
            holder = new ReviewViewHolder();
            row = inflater.inflate(R.layout.row_review_list, null);
            holder.nicknameView = (TextView) row.findViewById(R.id.tvNickname);
            holder.timeView = (TextView) row.findViewById(R.id.tvMaketime);
            holder.reviewView = (TextView) row.findViewById(R.id.tvReview);
            row.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, set when that row was first
            // inflated.
            holder = (ReviewViewHolder) convertView.getTag();
            row = convertView;
        }
        ReviewBean review = reviews.get(position);
        holder.nicknameView.setText(review.getMyName());
        // Formats the make time through AppUtils, handing it the cached yesterday label.
        holder.timeView.setText(AppUtils.formatTimestamp(review.getMakeTime(), 16, yesterdayLabel));
        holder.reviewView.setText(review.getReview());
        // Hides the nickname view (8 is GONE) when the name is null or empty and shows it (0 is
        // VISIBLE) otherwise; both branches set visibility, so a recycled row never keeps the
        // state of its previous review.
        if (review.getMyName() == null || "".equals(review.getMyName())) {
            holder.nicknameView.setVisibility(8);
        } else {
            holder.nicknameView.setVisibility(0);
            holder.nicknameView.setText(review.getMyName());
        }
        return row;
    }

    /**
     * Holds a row's three text views so getView can rebind them without searching the layout
     * again.
     */
    public final class ReviewViewHolder {
        public TextView nicknameView;
        public TextView reviewView;
        public TextView timeView;
    }
}
