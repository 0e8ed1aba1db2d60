/*
 * Handles results returned to several screens, with kind choosing what target is and what the
 * result means. Kind 0 starts directions navigation on MainActivity, and kind 2 starts screen
 * recording on ImportedRouteDetailActivity before replaying the route. Kind 3 applies route-detail
 * edits, exports, marker settings or deletion on MyRouteDetailActivity, and every other kind
 * handles a delete request on RoutePhotoActivity32. onOpacityChanged ignores kind and copies a
 * RouteStyleFragment's picker colour into its replay line style, keeping the current width.
 */
package app.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity32;
import com.larswerkman.holocolorpicker.OpacityBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;


public final class ResultCallbackHandler implements ActivityResultCallback, OpacityBar.OnOpacityChangedListener {

    /**
     * 0, 2 and 3 have their own branches; 1 and any other value fall to the RoutePhotoActivity32
     * branch.
     */
    public final int kind;

    /**
     * Each branch casts this to the screen it expects, so a mismatched kind and target throws
     * ClassCastException.
     */
    public final Object target;

    public ResultCallbackHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                Intent data = result.getData();
                // Acts only when result.getResultCode() is 10 and an Intent came back. Any other outcome leaves
                // the navigation state untouched.
                if (result.getResultCode() == 10 && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String[] params = extras.getStringArray("com.privilia.android.myglocations.navigationParams");
                        // The array must hold exactly five strings. The first four are passed to
                        // requestDirections, the first also becoming navigationName, and the fifth
                        // isn't read here.
                        if (params != null && params.length == 5) {
                            mainActivity.prepareNavigation();
                            DirectionsNavigator helper = mainActivity.navigationController;
                            // The navigator is created on first use; later results reuse it after
                            // clearing the previous result.
                            if (helper == null) {
                                mainActivity.navigationController = new DirectionsNavigator(mainActivity);
                            } else {
                                helper.hideResult();
                            }
                            String name = mainActivity.navigationName = params[0];
                            mainActivity.navigationController.requestDirections(name, params[1], params[2], params[3]);
                        }
                    }
                }
                return;
            }
            case 2: {
                ImportedRouteDetailActivity activity = (ImportedRouteDetailActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                Intent data = result.getData();
                int resultCode = result.getResultCode();
                // Only an OK result (-1) fills the service intent; with any other code the replay
                // still starts, unrecorded.
                if (resultCode == -1) {
                    activity.recordServiceIntent.putExtra("code", resultCode);
                    activity.recordServiceIntent.putExtra("data", data);
                    activity.recordServiceIntent.putExtra("audio", false);
                    activity.recordServiceIntent.putExtra("width", activity.screenWidth);
                    activity.recordServiceIntent.putExtra("height", activity.screenHeight);
                    // The route detail screen multiplies density by 160, while this screen passes
                    // its stored screenDensityDpi directly.
                    activity.recordServiceIntent.putExtra("density", activity.screenDensityDpi);
                    activity.recordServiceIntent.putExtra("quality", true);
                    DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                    activity.videoTime = System.currentTimeMillis();
                    // The name is the timestamp with a fixed suffix: 8 date digits, a dash, 6 time
                    // digits, then "-HD.mp4".
                    String fileName = activity.videoFileName = format.format(new Date(activity.videoTime)).replace(" ", "") + "-HD.mp4";
                    activity.recordServiceIntent.putExtra("fname", fileName);
                    Log.d("MyGLocations", "AVA:start video Recording...");
                    // The flag is set before startService, so the replay started below already
                    // sees the recording state.
                    activity.recordVideo = true;
                    activity.startService(activity.recordServiceIntent);
                }
                activity.startRouteAnimation();
                return;
            }
            case 3: {
                MyRouteDetailActivity activity = (MyRouteDetailActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                Intent data = result.getData();
                // bundle stays null when no Intent came back.
                Bundle bundle = null;
                if (data != null) {
                    bundle = data.getExtras();
                }
                int resultCode = result.getResultCode();
                // Set for every result code, including codes that match no branch below.
                activity.routeChanged = true;
                // Result codes: 3 deletes the route, 4 saves edited route info, 8 starts an export
                // and 9 saves marker settings; any other code does nothing more.
                if (resultCode != 3) {
                    if (resultCode != 4) {
                        if (resultCode != 8) {
                            if (resultCode == 9) {
                                // The duration, distance and stop thresholds are written to the
                                // database and to routeBean, then the route is redrawn.
                                int markDuration = bundle.getInt("com.privilia.android.myglocations.markDuration");
                                int markDistance = bundle.getInt("com.privilia.android.myglocations.markDistance");
                                int markStop = bundle.getInt("com.privilia.android.myglocations.markStop");
                                // With setAsDefault the three values also become the stored
                                // preferences.
                                if (bundle.getBoolean("com.privilia.android.myglocations.setAsDefault")) {
                                    AppUtils.putIntPref(markStop, activity, "PREF_ROUTE_MARKER_STOP");
                                    AppUtils.putIntPref(markDistance, activity, "PREF_ROUTE_MARKER_DISTANCE");
                                    AppUtils.putIntPref(markDuration, activity, "PREF_ROUTE_MARKER_DURATION");
                                }
                                RouteDatabase.setRouteMarkStats(activity.routeId, markDuration, markDistance, markStop);
                                activity.routeBean.setMarkDuration(markDuration);
                                activity.routeBean.setMarkDistance(markDistance);
                                activity.routeBean.setMarkStop(markStop);
                                activity.drawRoute(true);
                            }
                        } else {
                            // exportType is saved on the activity first, then passed to
                            // buildExportFileName, whose result is handed to createExportDocument.
                            activity.createExportDocument(activity.buildExportFileName(activity.exportType = bundle.getString("com.privilia.android.myglocations.exportType")));
                        }
                    } else {
                        String routeName = bundle.getString("com.privilia.android.myglocations.routeName");
                        String routeDesc = bundle.getString("com.privilia.android.myglocations.routeDesc");
                        int routeType = bundle.getInt("com.privilia.android.myglocations.routeType");
                        long start = bundle.getLong("com.privilia.android.myglocations.routeStart");
                        long end = bundle.getLong("com.privilia.android.myglocations.routeEnd");
                        // Colour, width and accuracy are stored on the activity before the name is
                        // checked, so they change even when the edit is rejected.
                        activity.routeColor = bundle.getInt("com.privilia.android.myglocations.routeColor");
                        activity.routeWidth = bundle.getInt("com.privilia.android.myglocations.routeWidth");
                        activity.maxAccuracy = bundle.getInt("com.privilia.android.myglocations.routeAccuracy");
                        // Defaults are also written before the name check; accuracy is not among
                        // them.
                        if (bundle.getBoolean("com.privilia.android.myglocations.setAsDefault")) {
                            AppUtils.putIntPref(routeType, activity, "PREF_ROUTE_TYPE");
                            AppUtils.putIntPref(activity.routeColor, activity, "PREF_ROUTE_LINE_COLOR");
                            AppUtils.putIntPref(activity.routeWidth, activity, "PREF_ROUTE_LINE_WIDTH");
                        }
                        // An empty name rejects the edit with a message, and nothing is written to
                        // the database.
                        if ("".equals(routeName)) {
                            activity.showMessageRes(R.string.hint_routename_cannot_empty);
                            Log.d("MyGLocations", "route name is empty, cannot rename.");
                        } else if (activity.duration < 3000L) {
                            RouteDatabase.updateRouteInfo(routeType, activity.routeColor, activity.routeWidth, activity.routeId, routeName, routeDesc);
                            activity.showMessage("Only route name and desc can be edited to such route.");
                            activity.routeBean.setRouteName(routeName);
                            activity.routeBean.setRouteDesc(routeDesc);
                            activity.routeBean.setRouteType(routeType);
                            activity.routeBean.setColor(activity.routeColor);
                            activity.routeBean.setWidth(activity.routeWidth);
                            activity.updateRouteInfo();
                        } else {
                            // Otherwise the statistics are rebuilt for the new start and end:
                            // photos in that range, distance and maximum speed at the chosen
                            // accuracy, and average speed.
                            int photoCount = AppUtils.countPhotosInRange(activity.resolver, start, end);
                            float accuracy = activity.maxAccuracy;
                            float[] stats = RouteDatabase.getDistanceAndMaxSpeed(start, end, accuracy);
                            float distance = activity.distance = stats[0];
                            activity.maxSpeed = stats[1];
                            long duration = end - start;
                            // The average is distance * 3600 / (end - start), e.g. 1000 over
                            // 600000 gives 6.0.
                            activity.averageSpeed = distance * 3600.0F / duration;
                            activity.routeBean.setStartTime(start);
                            activity.routeBean.setEndTime(end);
                            activity.routeBean.setDuration(duration);
                            activity.routeBean.setPhotos(photoCount);
                            activity.routeBean.setDistance(activity.distance);
                            activity.routeBean.setMaxSpeed(activity.maxSpeed);
                            activity.routeBean.setAverageSpeed(activity.averageSpeed);
                            activity.routeBean.setRouteName(routeName);
                            activity.routeBean.setRouteDesc(routeDesc);
                            activity.routeBean.setRouteType(routeType);
                            activity.routeBean.setColor(activity.routeColor);
                            activity.routeBean.setWidth(activity.routeWidth);
                            activity.routeBean.setMaxAccuray(activity.maxAccuracy);
                            // The database row gets the same values just copied into routeBean, so
                            // both stay in step.
                            RouteDatabase.updateRoute(activity.routeId, routeName, routeDesc, routeType, start, end, photoCount, activity.distance, activity.maxSpeed, activity.averageSpeed, activity.routeColor, activity.routeWidth, activity.maxAccuracy);
                            // routeTimes now holds the new range, which the delete branch later
                            // uses to remove markers.
                            long[] timeRange = activity.routeTimes;
                            timeRange[0] = start;
                            long rangeEnd = timeRange[1] = end;
                            // The route is redrawn before updateRouteInfo and before any photo
                            // reload.
                            activity.drawRoute(true);
                            activity.updateRouteInfo();
                            ArrayList<PhotoBean> photos = activity.photos;
                            // The photo strip is rebuilt only when photos were loaded and the
                            // count in the new range differs.
                            if (photos != null && photoCount != photos.size()) {
                                activity.loadPhotos(start, rangeEnd);
                                // Each cell is the thumbnail width plus 6 density-scaled pixels,
                                // e.g. density 2.0 and width 100 give spacing 12 and a cell of
                                // 112, so 5 photos make a 560-pixel row.
                                int spacing = (int) (6 * activity.density);
                                int photoWidth = activity.photoThumbWidth;
                                int gridWidth = (activity.photoCellWidth = photoWidth + spacing) * photoCount;
                                int gridHeight = activity.photoThumbHeight + activity.photoPadding;
                                // With four photos or fewer, the container wraps its content and
                                // is centred horizontally (-2 is WRAP_CONTENT, gravity 1 is
                                // CENTER_HORIZONTAL).
                                if (photoCount <= 4) {
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 1);
                                    activity.findViewById(R.id.llSmallPhoto).setLayoutParams(params);
                                }
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, gridHeight);
                                activity.photoGrid.setLayoutParams(params);
                                activity.photoGrid.setColumnWidth(photoWidth);
                                activity.photoGrid.setHorizontalSpacing(spacing);
                                // The grid is one row of photoCount columns with no stretching (0
                                // is NO_STRETCH), so it keeps the computed width.
                                activity.photoGrid.setStretchMode(0);
                                activity.photoGrid.setNumColumns(photoCount);
                                activity.photoGrid.setSelector(new ColorDrawable(-7829368));
                                // refreshPhotoAdapters runs last, after the grid has its new size
                                // and column count.
                                activity.refreshPhotoAdapters();
                            }
                        }
                    }
                } else {
                    // Deletes the route, then the markers inside its stored time range. The
                    // message appears only if a route row was removed, but the screen closes with
                    // result 20 either way.
                    int deleted = RouteDatabase.deleteRoute(activity.routeId);
                    long[] timeRange = activity.routeTimes;
                    int markersDeleted = RouteDatabase.deleteMarkers(timeRange[0], timeRange[1]);
                    if (deleted > 0) {
                        // The message uses routeName from the activity, not from the result.
                        activity.showMessage(activity.getString(R.string.hint_route_deleted, activity.routeName));
                        Log.d("MyGLocations", "route(" + activity.routeName + ") is deleted,  " + markersDeleted + " markers deleted.");
                    }
                    activity.setResult(20);
                    activity.finish();
                }
                return;
            }
            default: {
                RoutePhotoActivity32 activity = (RoutePhotoActivity32) this.target;
                ActivityResult result = (ActivityResult) obj;
                Log.d("MyGLocations", "RoutePhoto:returned from longPressRoutelist---");
                // Only result code 3 is acted on; any other code returns after the log line.
                if (result.getResultCode() == 3) {
                    // A positive count from setRouteSharedToGroup for the route's sgid and srid is
                    // reported as deleted and closes the screen. Zero keeps the screen open with a
                    // not-deleted message.
                    if (RouteDatabase.setRouteSharedToGroup(activity.routeBean.getSgid(), activity.routeSrid) > 0) {
                        activity.showSnackbar(activity.getString(R.string.hint_route_deleted, activity.routeName));
                        Log.d("MyGLocations", "route name:" + activity.routeName + "," + activity.routeSrid + " is deleted!");
                        // Result 20 is the same code the route-detail delete sets when it
                        // finishes.
                        activity.setResult(20);
                        activity.finish();
                    } else {
                        activity.showSnackbar(activity.getString(R.string.hint_route_not_deleted, activity.routeName));
                        Log.d("MyGLocations", "route name:" + activity.routeName + "," + activity.routeSrid + " is NOT deleted!");
                    }
                }
                return;
            }
        }
    }

    @Override // com.larswerkman.holocolorpicker.OpacityBar.OnOpacityChangedListener
    public final void onOpacityChanged(int i) {
        RouteStyleFragment routeStyleFragment = (RouteStyleFragment) this.target;
        // The opacity value itself is unused; the picker's current colour is stored and applied
        // with the unchanged replayWidth.
        routeStyleFragment.replayColor = routeStyleFragment.replayPicker.getColor();
        routeStyleFragment.setReplayLineStyle(routeStyleFragment.replayColor, routeStyleFragment.replayWidth);
    }
}
