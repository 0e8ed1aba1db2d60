/*
 * Applies a server response of star, review and share counts to the locally stored shared routes.
 * The response message is parsed as a JSON array of review beans, and each bean updates the
 * tSharedRoute row with the matching srid, all within one database transaction. After the updates
 * commit, the UI handler is sent message 71. Nothing is written or sent when the record count is
 * zero, the list is empty, or the database is closed or absent.
 */
package app.route.ui;

import android.database.DatabaseUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.StarsReviewsBean;
import com.privilia.android.myglocations.routelist.GroupRoutesFragment;

import java.util.List;

final public class ReviewsUpdateTask implements Runnable {
    public final GroupRoutesFragment activity;
    public final ResponseBean response;

    public ReviewsUpdateTask(GroupRoutesFragment activity, ResponseBean response) {
        this.activity=activity;
        this.response=response;
    }
    @Override
    public final void run() {

        if (response.getRecordsNumber() > 0) {
            List<StarsReviewsBean> reviewsBeanList;
            // A parse error aborts the whole update and is reported through the host activity's
            // snackbar.
            try {
                reviewsBeanList = JSON.parseArray(response.getMessage(), StarsReviewsBean.class);
            } catch (JSONException e) {
                Log.e("MyGLocations", "JSONException", e);
                activity.activity.showSnackbarText("Error of parsing response of reviews.");
                return;
            }

            if (reviewsBeanList.size() > 0) {
                //process reviewsBean
                if (activity.routeDb!=null && activity.routeDb.isDatabaseOpen()) {
                    activity.routeDb.beginTransaction();
                    try {
                    for (StarsReviewsBean reviewsBean : reviewsBeanList) {
                        activity.routeDb.execute("update tSharedRoute set stars=" + sqlValue(reviewsBean.getStars()) + ",reviews=" + sqlValue(reviewsBean.getReviews()) + ",shares=" + sqlValue(reviewsBean.getShares()) + " where srid=" + sqlValue(reviewsBean.getSrid()));
                    }

                    // Reached only when every update ran; if one throws, endTransaction rolls all
                    // of them back and no message is sent.
                    activity.routeDb.setTransactionSuccessful();
                    } finally {
                        activity.routeDb.endTransaction();
                    }
                    activity.uiHandler.sendEmptyMessage(71);
                }
            }
        }
    }

    /**
     * Values are quoted and escaped as SQL strings, and null becomes NULL. Note that "srid=NULL"
     * matches no row in SQL.
     */
    private static String sqlValue(Object value) {
        // For example, 4 becomes '4' and O'Brien becomes 'O''Brien'.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
