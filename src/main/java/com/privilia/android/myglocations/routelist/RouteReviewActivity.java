/*
 * Shows one shared route's summary and its review thread, and lets the user post a review.
 * onCreate fills the header from MyApp.sharedRoute and shows the reviews cached in the local
 * tSharedRouteReview table through displayReviews. It then requests reviews using the newest
 * cached makeTime. ReviewHandler is attached to the request client, runs on the main looper and
 * handles messages 87, 86, 199 and 198; its casts and log lines mark 87 as the download result and
 * 86 as the upload result. Sending a review raises the shown count and sets uploading at once;
 * case 86 then either appends the review or undoes the count.
 */
package com.privilia.android.myglocations.routelist;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.ReviewBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.route.ui.NicknameSaveListener;
import app.route.ui.ReviewBackPressCallback;
import app.route.ui.RouteListAdapter;
import app.ui.AppUtils;
import app.ui.GroupRouteClient;
import app.ui.ReviewUploadCallback;
import app.ui.RouteDatabase;
import app.ui.RouteReviewCallback;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Request;


public class RouteReviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Only used as the starting errorCode in ReviewHandler.handleMessage, before a response sets
     * it.
     */
    public static final int NO_REQUEST_CODE = 0;
    /**
     * Holds this activity so the list adapter and the nickname dialog can take it as their
     * context.
     */
    public RouteReviewActivity activity;
    public SharedRouteBean route;
    public long routeId;
    public GroupRouteClient requester;
    /**
     * Runs on the main looper, so its cases may touch views; it is also stored as requester's
     * handler in onCreate.
     */
    public ReviewHandler handler;
    public RouteDatabase dataStore;
    public ConnectivityManager connectivityManager;
    public EditText reviewInput;
    public ListView reviewList;
    /**
     * Reviews in makeTime order; displayReviews rebuilds it from the local table, and a successful
     * upload extends it in memory. The adapter is built on this same list.
     */
    public ArrayList<ReviewBean> reviews;
    public RouteListAdapter reviewAdapter;
    /**
     * Review total shown in tvReviews; it starts from the route's count, goes up when a review is
     * sent and back down if that upload fails.
     */
    public int reviewCount;
    public String myNickname;
    public String myAid;
    /**
     * makeTime of the newest locally stored review, or 0 when there is none; downloadReviews sends
     * it as mt.
     */
    public long lastMakeTime = 0L;
    /**
     * True from sending a review until ReviewHandler handles case 86; while true, further send
     * taps are ignored.
     */
    public boolean uploading = false;
    /**
     * Review built at send time and kept so a successful upload can append that same bean to the
     * list.
     */
    public ReviewBean pendingReview = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyGLocations", "RouteReview: onCreate---");
        this.setContentView(R.layout.activity_route_review);

        // Status bar colouring is only available from Lollipop on; older versions keep the default
        // bar.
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
        connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

        ReviewBackPressCallback backPressedCallback = new ReviewBackPressCallback(this);
        this.getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // The handler weakly holds this activity and is attached to requester before any request
        // below is made.
        handler = new ReviewHandler(this.getMainLooper(), this);
        requester = new GroupRouteClient(this);
        requester.handler = handler;

        reviewInput = this.findViewById(R.id.etReview);
        reviewList = this.findViewById(R.id.lvReview);

        View ivSend = this.findViewById(R.id.ivSend);
        ivSend.setOnClickListener(this);

        // The route comes from MyApp.sharedRoute, which is set outside this class; if it were
        // null, getSrid would throw.
        route = MyApp.sharedRoute;
        routeId = route.getSrid();

        ((TextView) this.findViewById(R.id.tvNickname)).setText(route.getMyName());
        ((TextView) this.findViewById(R.id.tvRouteName)).setText(route.getRouteName());

        // Characters 0 to 9 go to the date view and 11 to 15 to the time view, so the returned
        // string must be at least 16 characters long or substring throws.
        String dateTime = AppUtils.formatTimestampPrefix(16, route.getBeginTime());
        ((TextView) this.findViewById(R.id.tvBeginDate)).setText(dateTime.substring(0, 10));
        ((TextView) this.findViewById(R.id.tvBeginTime)).setText(dateTime.substring(11, 16));

        // duration shown as hh:mm, empty below one second
        long duration = route.getDuration();
        String durationText;
        if (duration < 1000L) {
            durationText = "";
        } else {
            // Example: 3,725,000 ms gives 3725 s, 62 min and 1 h; minutes become 62 - 60 = 2,
            // padded to "02", and hours are padded to "01", giving "01:02". From 1000 ms up to one
            // minute the text is "00:00". Hours above 99 keep all their digits.
            long seconds = duration / 1000L;
            long minutes = seconds / 60L;
            long hours = minutes / 60L;
            String minuteText = Long.toString(minutes - hours * 60L);
            if (minuteText.length() < 2) {
                minuteText = "0" + minuteText;
            }
            String hourText = Long.toString(hours);
            if (hourText.length() < 2) {
                hourText = "0" + hourText;
            }
            durationText = hourText + ":" + minuteText;
        }
        ((TextView) this.findViewById(R.id.tvDurationInfo)).setText(durationText);
        ((TextView) this.findViewById(R.id.tvDistanceInfo)).setText(String.format(
                this.getString(R.string.distanceInfo), new DecimalFormat("##0.0").format(route.getDistance() / 1000.0F)));

        // With no photos, both the photo hint and the count view are hidden instead of showing 0.
        if (route.getPhotos() == 0) {
            this.findViewById(R.id.tvPhotoHint).setVisibility(View.GONE);
            this.findViewById(R.id.tvPhotoInfo).setVisibility(View.GONE);
        } else {
            ((TextView) this.findViewById(R.id.tvPhotoInfo)).setText(String.valueOf(route.getPhotos()));
        }

        // The star is red only while MyApp.isStarred is set, and onDestroy clears that flag.
        if (MyApp.isStarred) {
            this.findViewById(R.id.ivStar).setBackgroundResource(R.drawable.redstar_128);
        } else {
            this.findViewById(R.id.ivStar).setBackgroundResource(R.drawable.graystar_128);
        }
        // A count of zero stars or reviews leaves the layout's own text in tvStars or tvReviews
        // unchanged.
        if (route.getStars() != 0) {
            ((TextView) this.findViewById(R.id.tvStars)).setText(String.valueOf(route.getStars()));
        }
        // reviewCount is assigned here as well as tested; later sends and failed uploads adjust it
        // starting from this value.
        if ((reviewCount = route.getReviews()) != 0) {
            ((TextView) this.findViewById(R.id.tvReviews)).setText(String.valueOf(reviewCount));
        }

        myAid = MyApp.userId;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty nickname makes the send button open the nickname dialog instead of uploading.
        myNickname = settings.getString("PREF_MY_NICKNAME", "");
        dataStore = MyApp.database;

        // Cached reviews are shown first and set lastMakeTime, which the download then sends as
        // mt.
        this.displayReviews();
        this.downloadReviews(routeId, lastMakeTime);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("MyGLocations", "RPA3: onDestroy---");
        MyApp.isStarred = false;
        // Removes queued messages of all four kinds that ReviewHandler handles, so none of them
        // runs against this finished activity's views.
        handler.removeMessages(87);
        handler.removeMessages(86);
        handler.removeMessages(199);
        handler.removeMessages(198);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("MyGLocations", "RPA3:onResume-----");
    }

    /**
     * Returns true without inflating anything, so the toolbar gets no menu items.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow ends the screen with RESULT_OK; other items get the default
        // handling.
        if (id == android.R.id.home) {
            this.setResult(RESULT_OK);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void displayReviews() {
        Log.d("MyGLocations", "RouteReview:display ReviewList.");
        ArrayList<ReviewBean> list = new ArrayList<>();
        // Reads this route's rows, oldest first. The column order here matches the cursor indexes
        // 0 to 4 passed to the ReviewBean constructor below.
        Cursor cursor = RouteDatabase.db.query("tSharedRouteReview",
                new String[]{"srid", "aid", "nickname", "review", "makeTime"},
                "srid=" + routeId, null, null, null, " makeTime ASC");
        while (cursor.moveToNext()) {
            list.add(new ReviewBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getLong(4)));
        }
        cursor.close();
        reviews = list;
        Log.d("MyGLocations", "RouteReview:Review number=" + reviews.size() );

        // With no cached reviews, mt is 0 for the next download.
        if (reviews.size() == 0) {
            lastMakeTime = 0L;
            Log.d("MyGLocations", "RouteReview:No Review." );
        } else {
            // Rows are sorted by makeTime ascending, so the last one has the newest time; for
            // example, times 100, 250 and 400 give lastMakeTime 400.
            lastMakeTime = reviews.get(reviews.size() - 1).getMakeTime();
        }

        // A new adapter is built on every call, so the list view shows exactly the list just read.
        reviewAdapter = new RouteListAdapter(activity, reviews);
        reviewList.setAdapter(reviewAdapter);
    }

    /**
     * Requests the reviews for route srid with mt as the time parameter; the base URL comes from
     * PREF_REVIEWS_URL, with a fixed default. The call is asynchronous and is given a
     * RouteReviewCallback built on requester. Without a connection, only a snackbar is shown and
     * nothing is sent.
     */
    private void downloadReviews(long srid, long mt) {
        if(AppUtils.isNetworkConnected(connectivityManager)) {
            Request.Builder builder = new Request.Builder();
            builder.url(AppUtils.getStringPref(this, "PREF_REVIEWS_URL", "https://api.example") + "/mt/jspp/getSharedRouteReviews.jsp?ri=" + srid + "&mt=" + mt);
            Request request = builder.build();
            GroupRouteClient.httpClient.newCall(request).enqueue(new RouteReviewCallback(requester));
        } else {
            this.showSnackbar(R.string.hint_network_error);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ivSend) {
            // A second tap while an upload is running is ignored, so pendingReview and the count
            // are not overwritten.
            if (uploading) {
                return;
            }
            // The text is passed through AppUtils.sanitizeText first, and only a non-empty result
            // is sent.
            String review = AppUtils.sanitizeText(reviewInput.getText().toString());
            if ("".equals(review)) {
                return;
            }
            // Without a nickname, the dialog opens and the typed review stays in the input, so the
            // user must tap send again after saving a name.
            if ("".equals(myNickname)) {
                this.setupMyNickname();
                return;
            }

            if(AppUtils.isNetworkConnected(connectivityManager)) {
                uploading = true;
                // The bean is kept in pendingReview so case 86 can append it on success; makeTime
                // is the device clock at send time.
                pendingReview = new ReviewBean(routeId, myAid, myNickname, review, System.currentTimeMillis());
                // The body is the bean serialized by fastjson, with the client's jsonType as its
                // media type.
                RequestBody body = RequestBody.create(JSON.toJSONString(pendingReview), requester.jsonType);
                Request.Builder builder = new Request.Builder();
                builder.url(AppUtils.getStringPref(this, "PREF_REVIEWS_URL", "https://api.example") + "/mt/jspp/uploadGroupRouteReview.jsp");
                builder.post(body);
                Request request = builder.build();
                GroupRouteClient.httpClient.newCall(request).enqueue(new ReviewUploadCallback(requester));
                // The count is raised before the server answers; case 86 lowers it again if the
                // upload fails.
                route.setReviews(++reviewCount);
                ((TextView) this.findViewById(R.id.tvReviews)).setText(String.valueOf(reviewCount));
            } else {
                this.showSnackbar(R.string.hint_network_error);
            }
        }
    }

    /**
     * Shows a dialog holding a plain EditText. Confirm hands that field to NicknameSaveListener,
     * and cancel has no listener, so it only closes the dialog.
     */
    private void setupMyNickname() {
        final EditText nicknameInput = new EditText(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_nickname);
        builder.setView(nicknameInput);
        builder.setPositiveButton(R.string.confirm, new NicknameSaveListener(this, nicknameInput));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Shows the given string resource in a short snackbar anchored to R.id.container.
     */
    public final void showSnackbar(int resourceId) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.container), this.getString(resourceId), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Static, and holding the activity only through a WeakReference, so queued messages do not
     * keep a finished activity in memory.
     */
    public static final class ReviewHandler extends Handler {
        public final WeakReference<RouteReviewActivity> activityRef;

        public ReviewHandler(Looper looper, RouteReviewActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            RouteReviewActivity activity;
            String responseMessage;
            String errorMessage = null;
            int errorCode = NO_REQUEST_CODE;

            // If the activity has already been collected, the message is only logged and dropped.
            if ((activity = activityRef.get()) != null) {
                switch (msg.what) {
                    case 87:
                        Log.d("MyGLocations", "RouteReview:downloadReviews returned---");

                        // For 87, obj is a ResponseBean. errorCode 0 means its message holds a
                        // JSON array of reviews; any other code means the message is error text
                        // that is only logged.
                        ResponseBean rb2 = (ResponseBean) msg.obj;
                        errorCode = rb2.getErrorCode();
                        errorMessage = rb2.getMessage();

                        if (errorCode == 0) {
                            List<ReviewBean> rList2 = JSON.parseArray(errorMessage, ReviewBean.class);
                            for (ReviewBean ra : rList2) {
                                // Rows are written only while the shared database is open. srid
                                // comes from this screen's route, not from the downloaded bean.
                                if (activity.dataStore != null && RouteDatabase.isDatabaseOpen()) {
                                    ContentValues values = new ContentValues();
                                    values.put("srid", activity.routeId);
                                    values.put("aid", ra.getAid());
                                    values.put("nickname", ra.getMyName());
                                    values.put("review", ra.getReview());
                                    values.put("makeTime", ra.getMakeTime());
                                    // CONFLICT_IGNORE skips a row that breaks a table constraint
                                    // instead of failing, so the loop goes on with the remaining
                                    // reviews.
                                    RouteDatabase.db.insertWithOnConflict("tSharedRouteReview", null, values,
                                            SQLiteDatabase.CONFLICT_IGNORE);
                                }
                            }
                            // Redraws from the table, which also moves lastMakeTime to the newest
                            // stored review.
                            activity.displayReviews();
                        } else {
                            Log.e("MyGLocations", "Download route review Error:" + errorMessage);
                        }
                        break;

                    case 86:
                        Log.d("MyGLocations", "RouteReview:uploadReview returned---");
                        // Cleared before the result is checked, so sending becomes possible again
                        // after both success and failure.
                        activity.uploading = false;

                        ResponseBean rb = (ResponseBean) msg.obj;
                        errorCode = rb.getErrorCode();
                        errorMessage = rb.getMessage();

                        if (errorCode == 0) {
                            if (activity.pendingReview != null) {
                                // The review is added only to the in-memory list, not to
                                // tSharedRouteReview, and the list scrolls to it.
                                activity.reviews.add(activity.pendingReview);
                                activity.reviewAdapter.notifyDataSetChanged();
                                activity.reviewList.setSelection(activity.reviews.size() - 1);
                            }
                            // The input is cleared only on success, so a failed review stays
                            // available to send again.
                            activity.reviewInput.setText("");
                            ContentValues values = new ContentValues();
                            // Stores the raised count in this route's tSharedRoute row.
                            values.put("reviews", activity.reviewCount);
                            RouteDatabase.db.update("tSharedRoute", values, " srid=" + activity.routeId, null);
                        } else {
                            Log.e("MyGLocations", "Upload review Error:" + errorMessage);
                            // Undoes the increment made when sending and shows the restored total.
                            activity.route.setReviews(--activity.reviewCount);
                            ((TextView) activity.findViewById(R.id.tvReviews)).setText(String.valueOf(activity.reviewCount));
                            activity.showSnackbar(R.string.error_upload_review);
                        }
                        break;

                    // Codes 199 and 198 carry no data; each only shows its snackbar.
                    case 199:
                        activity.showSnackbar(R.string.hint_network_error);
                        break;

                    case 198:
                        activity.showSnackbar(R.string.error_parsing_response);
                        break;

                    // Any other code is logged at verbose level and ignored.
                    default:
                        Log.v("MyGLocations", "Unhandled message: " + msg.what);
                        break;
                }
            } else {
                Log.e("MyGLocations", "RouteReview: WeakReference is GCed====");
            }
        }
    }
}
