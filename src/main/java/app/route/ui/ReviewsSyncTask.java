/*
 * Applies a server response of star, review and share counts to locally stored shared routes. It
 * parses the response message as a JSON array of review beans, updates the tSharedRoute row with
 * each bean's srid inside one database transaction, then posts message 71 to the fragment's
 * handler. A parse failure is logged and reported with a snackbar instead, and nothing is written.
 */
package app.route.ui;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.StarsReviewsBean;
import com.privilia.android.myglocations.routelist.RouteListFragment;

import java.util.List;

import app.ui.RouteDatabase;

public final class ReviewsSyncTask implements Runnable {
    public final RouteListFragment activity;
    public final ResponseBean response;

    public ReviewsSyncTask(RouteListFragment activity, ResponseBean response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public final void run() {
        RouteListFragment fragment = activity;
        ResponseBean data = response;
        // A record count of zero or less skips everything, including parsing and the handler
        // message.
        if (data.getRecordsNumber() > 0) {
            List<StarsReviewsBean> starsReviews;
            try {
                // The whole message must be a JSON array of StarsReviewsBean objects; any parse
                // error stops the task at the catch below.
                starsReviews = JSON.parseArray(data.getMessage(),
                        StarsReviewsBean.class);
            } catch (JSONException e) {
                Log.e("MyGLocations", "JSONException", e);
                fragment.activity.showSnackbarText("Error of parsing response of reviews.");
                return;
            }
            // Writes only when the parsed list is non-empty and the database is available;
            // otherwise no handler message is sent either.
            if (starsReviews.size() > 0 && fragment.routeDb != null &&
                    RouteDatabase.isDatabaseOpen()) {
                RouteDatabase.beginTransaction();
                try {
                for (final StarsReviewsBean item : starsReviews) {
                    RouteDatabase.execute(
                            "update tSharedRoute set stars=" +
                                    item.getStars() +
                                    ",reviews=" +
                                    item.getReviews() +
                                    ",shares=" +
                                    item.getShares() +
                                    " where srid=" +
                                    item.getSrid());
                }
                // Reached only if every update ran without throwing; the finally block ends the
                // transaction on both paths.
                RouteDatabase.setTransactionSuccessful();
                } finally {
                    RouteDatabase.endTransaction();
                }
                // Sends message code 71 only after the transaction has ended.
                fragment.mHandler.sendEmptyMessage(71);
            }
        }
    }
}
