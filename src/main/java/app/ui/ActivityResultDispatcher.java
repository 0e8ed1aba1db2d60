/*
 * Receives the results of activities launched through launchers that share this callback, and
 * routes each result by kind to one screen after casting target to that screen's type. The screens
 * are the main map, the file import screen, the route list, the group route list, the imported
 * route list's export, and the route color picker; any other kind goes to the route photo screen.
 * Each branch reads the ActivityResult's code and data, updates the target's fields and views, and
 * may start follow-up work such as writing an export, opening a document picker or starting Google
 * sign-in. kind and target must agree, or the cast throws ClassCastException.
 */
package app.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import csv.CsvExporter;
import app.gpx.GpxExporter;
import app.kml.KmlWriter2;
import app.kmz.KmzWriter;
import app.route.RouteOverlay;
import app.sync.RouteExporter;
import util.FileNameSanitizer;
import util.FileNameUtil;


import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.io.ImportActivity;
import com.privilia.android.myglocations.routelist.GroupRoutesFragment;
import com.privilia.android.myglocations.routelist.ImportedRouteListFragment;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;
import com.privilia.android.myglocations.routelist.RouteListFragment;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

// Shared activity result callback; kind selects the screen that registered it.
public final class ActivityResultDispatcher implements ActivityResultCallback {
    /**
     * Fixed at construction. Values 0 to 5 each pick a branch in onActivityResult, and any other
     * value falls to the route photo branch.
     */
    public final int kind;
    /**
     * The registering screen. Its runtime type must be the one that the kind's branch casts to, or
     * the cast fails when a result arrives.
     */
    public final Object target;

    public ActivityResultDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Every branch treats the payload as an ActivityResult, so this callback only fits
        // launchers whose results have that type.
        ActivityResult result = (ActivityResult) obj;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                RouteDrawer controller = activity.heatmapController;
                // Without a heatmap controller the result is ignored. Otherwise the controller
                // reloads, and then MapBounds.show is handed the map together with its stored
                // pixel width and height.
                if (controller != null) {
                    controller.reload();
                    MapBounds.show(activity.map, activity.mapWidth, activity.mapHeight);
                    return;
                }
                return;
            case 1:
                ImportActivity importActivity = (ImportActivity) this.target;
                // Both status lines are cleared first, so a cancelled pick does not leave the
                // previous file's path or status on screen.
                importActivity.pathView.setText(R.string.empty);
                importActivity.statusView.setText(R.string.empty);
                Intent data = result.getData();
                int importResultCode = result.getResultCode();
                // -1 is Activity.RESULT_OK. Only on that code is the returned intent handed to
                // handleSelectedFile; any other code, such as a cancel, shows the failure text in
                // the path view.
                if (importResultCode == -1) {
                    importActivity.handleSelectedFile(data);
                    return;
                } else {
                    importActivity.pathView.setText(R.string.fail_select);
                    return;
                }
            case 2:
                RouteListFragment routeList = (RouteListFragment) this.target;
                // A negative tab index means no tab is selected yet, so the all-routes tab is
                // highlighted and index 0 is used. The list is then reloaded in every case, with
                // the tab and type filter the fragment already holds.
                if (routeList.currentTab < 0) {
                    routeList.selectTab(R.id.tvAllRoutes);
                    routeList.currentTab = 0;
                }
                routeList.loadRoutes(routeList.currentTab, routeList.selectedTypeIndex);
                return;
            case 3:
                GroupRoutesFragment groupRouteFragment = (GroupRoutesFragment) this.target;
                // Redraws the group list for the fragment's stored selected group id, whatever the
                // result code.
                groupRouteFragment.showGroupRoutes(groupRouteFragment.selectedGroupId);
                return;
            case 4:
                ImportedRouteListFragment fragment = (ImportedRouteListFragment) this.target;
                int selectedTab = ImportedRouteListFragment.DEFAULT_TAB;
                Intent exportData = result.getData();
                // Export proceeds only on RESULT_OK with a returned intent. The URI inside it is
                // the destination the user picked, and its resolved file name is passed to the
                // writer.
                if (result.getResultCode() == -1 && exportData != null) {
                    Uri uri = exportData.getData();
                    String filename = FileNameUtil.getFileName(fragment.activity, uri);
                    Log.d("MyGLocations", "uri:" + uri.toString());
                    // exportType, held on the fragment, picks the writer, and each format logs its
                    // own analytics event first. A type outside GPX, KML, KMZ and CSV writes
                    // nothing.
                    if ("GPX".equals(fragment.exportType)) {
                        fragment.activity.logEvent("ExportGpxToLocal");
                        GpxExporter.exportToUri(fragment.activity, fragment.routeRepository, uri, filename);
                        return;
                    } else if ("KML".equals(fragment.exportType)) {
                        fragment.activity.logEvent("ExportKmlToLocal");
                        // The KML and CSV writers run to completion here and are closed right
                        // after, so their output is released before the callback returns. The KMZ
                        // writer instead starts its own task and is not closed here.
                        KmlWriter2 kmlWriter = new KmlWriter2(fragment.activity, fragment.routeRepository, uri, filename);
                        kmlWriter.writeDocument();
                        kmlWriter.close();
                        return;
                    } else if ("KMZ".equals(fragment.exportType)) {
                        fragment.activity.logEvent("ExportKmzToLocal");
                        new KmzWriter(fragment.activity, fragment.routeRepository, uri).startWriteTask();
                        return;
                    } else if ("CSV".equals(fragment.exportType)) {
                        fragment.activity.logEvent("ExportCsvToLocal");
                        CsvExporter csvWriter = new CsvExporter(fragment.activity, fragment.routeRepository, uri, filename);
                        csvWriter.export();
                        csvWriter.close();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 5:
                LongPressRouteListActivity longPressActivity = (LongPressRouteListActivity) this.target;
                Intent colorData = result.getData();
                int colorResultCode = result.getResultCode();
                if (colorData != null && colorResultCode == -1) {
                    // The picked color comes back as an int extra, and the app's default route
                    // color is used when the extra is absent. The label shows the color in
                    // upper-case hex, so 0xFFFF0000 becomes FFFF0000.
                    int color = colorData.getIntExtra("com.privilia.android.myglocations.routeColor", AppUtils.defaultRouteColor);
                    longPressActivity.routeColor = color;
                    longPressActivity.routeColorInput.setText(longPressActivity.getString(R.string.route_color_text, Integer.toHexString(color).toUpperCase()));
                    longPressActivity.updateColorCircle(longPressActivity.routeColor);
                    // The width preview is refreshed too, with the width already stored on the
                    // activity.
                    longPressActivity.updateRouteWidthPreview(longPressActivity.routeWidth);
                    return;
                }
                return;
            default:
                // Any kind other than 0 to 5 lands here and treats target as the route photo
                // screen. The result code picks one action: 3 deletes the route, 4 applies edited
                // route details, 8 starts an export and 9 updates marker settings. Every other
                // code does nothing.
                RoutePhotoActivity2 photoActivity = (RoutePhotoActivity2) this.target;
                Intent resultData = result.getData();
                int photoResultCode = result.getResultCode();
                Bundle bundle = null;
                if (resultData != null) {
                    bundle = resultData.getExtras();
                }
                // Set before the code is examined, so it is true after any result, even one that
                // changes nothing.
                photoActivity.configChanged = true;
                if (photoResultCode != 3) {
                    if (photoResultCode != 4) {
                        if (photoResultCode != 8) {
                            if (photoResultCode != 9) {
                                return;
                            }
                            if (bundle != null) {
                                // The markDuration extra is used as an index into the arrow
                                // frequency resource array, while the distance and stop values are
                                // stored as they come.
                                int durationFreq = bundle.getInt("com.privilia.android.myglocations.markDuration");
                                int distance = bundle.getInt("com.privilia.android.myglocations.markDistance");
                                int pixel = bundle.getInt("com.privilia.android.myglocations.markStop");
                                boolean setAsDefault = bundle.getBoolean("com.privilia.android.myglocations.setAsDefault");
                                int[] duration = photoActivity.getResources().getIntArray(R.array.arrow_display_frequency2_arrays);
                                // An index outside the array falls back to entry 0. With a
                                // four-entry array, both index 4 and index -1 yield duration[0].
                                if (durationFreq < 0 || durationFreq >= duration.length) {
                                    durationFreq = 0;
                                }
                                int frequency = duration[durationFreq];
                                // The three values are saved as preferences only when the user
                                // asked for defaults. The route itself is updated either way:
                                // first in the database, then in the in-memory route, and then it
                                // is redrawn.
                                if (setAsDefault) {
                                    AppUtils.putIntPref(pixel, photoActivity, "PREF_ROUTE_MARKER_STOP");
                                    AppUtils.putIntPref(distance, photoActivity, "PREF_ROUTE_MARKER_DISTANCE");
                                    AppUtils.putIntPref(frequency, photoActivity, "PREF_ROUTE_MARKER_DURATION");
                                }
                                photoActivity.routeDb.setRouteMarkStats(photoActivity.routeId, frequency, distance, pixel);
                                photoActivity.route.setMarkDuration(frequency);
                                photoActivity.route.setMarkDistance(distance);
                                photoActivity.route.setMarkStop(pixel);
                                photoActivity.reloadRoute(true);
                                return;
                            }
                            return;
                        }
                        if (bundle != null) {
                            String routeExportType = bundle.getString("com.privilia.android.myglocations.exportType");
                            // The format is kept on the activity because the Drive branch below
                            // reads it from this field rather than from the local variable.
                            photoActivity.exportFormat = routeExportType;
                            String to = bundle.getString("com.privilia.android.myglocations.exportTo");
                            Log.d("MyGLocations", "export type:" + photoActivity.exportFormat + ", to:" + to);
                            // PHONE saves through a system document picker and GOOGLEDRIVE
                            // uploads; any other destination does nothing.
                            if (to.equals("PHONE")) {
                                Date routeTime = new Date(photoActivity.timeRange[0]);
                                SimpleDateFormat format = new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());
                                // The suggested name is the sanitized route name, then the start
                                // of the route's time range as _yyyyMMddHHmmss, then the format's
                                // extension. A GPX export of a route named Hike becomes Hike_
                                // followed by 14 digits and .gpx. An unknown format gets no
                                // extension.
                                String exportFileName = FileNameSanitizer.sanitize(photoActivity.routeName) + format.format(routeTime);
                                if ("GPX".equals(routeExportType)) {
                                    exportFileName = exportFileName + ".gpx";
                                } else if ("KML".equals(routeExportType)) {
                                    exportFileName = exportFileName + ".kml";
                                } else if ("KMZ".equals(routeExportType)) {
                                    exportFileName = exportFileName + ".kmz";
                                } else if ("CSV".equals(routeExportType)) {
                                    exportFileName = exportFileName + ".csv";
                                }
                                // Asks the system picker to create a new openable document of any
                                // MIME type, prefilled with that name.
                                Intent createIntent = new Intent("android.intent.action.CREATE_DOCUMENT");
                                createIntent.addCategory("android.intent.category.OPENABLE");
                                createIntent.setType("*/*");
                                createIntent.putExtra("android.intent.extra.TITLE", exportFileName);
                                // The initial-folder extra exists only from API 26, so older
                                // versions open the picker at its default location. Newer versions
                                // start in the Download folder of primary shared storage.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    createIntent.putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));
                                }
                                // Nothing is written here; the write can only follow once the
                                // picker returns through intentLauncher3.
                                photoActivity.intentLauncher3.launch(createIntent);
                                return;
                            } else if (to.equals("GOOGLEDRIVE")) {
                                // A format outside the four known ones falls back to the gpx
                                // extension without logging an event.
                                String fileExtension;
                                if ("GPX".equals(photoActivity.exportFormat)) {
                                    photoActivity.logEvent("ExportGpxToDrive");
                                    fileExtension = "gpx";
                                } else if ("KML".equals(photoActivity.exportFormat)) {
                                    photoActivity.logEvent("ExportKmlToDrive");
                                    fileExtension = "kml";
                                } else if ("KMZ".equals(photoActivity.exportFormat)) {
                                    photoActivity.logEvent("ExportKmzToDrive");
                                    fileExtension = "kmz";
                                } else if ("CSV".equals(photoActivity.exportFormat)) {
                                    photoActivity.logEvent("ExportCsvToDrive");
                                    fileExtension = "csv";
                                } else {
                                    fileExtension = "gpx";
                                }
                                RouteExporter exporter = new RouteExporter(photoActivity, photoActivity.routeDb, fileExtension);
                                // Stored on the activity so that the sign-in result handler can
                                // take this same exporter and continue the upload once the sign-in
                                // screen returns.
                                photoActivity.adHelper = exporter;
                                exporter.showMessage("Writing---");
                                Scope driveScope = new Scope("https://www.googleapis.com/auth/drive.file");
                                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(photoActivity);
                                // Sign-in is launched when no account is remembered or the
                                // remembered one lacks the Drive file scope. The upload then
                                // continues from the sign-in result, not here.
                                if (account == null || !GoogleSignIn.hasPermissions(account, driveScope)) {
                                    Log.d("MyGLocations", "No account, start activity---");
                                    // Build sign-in options from the defaults plus the Drive file scope.
                                    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                            .requestEmail()
                                            .requestScopes(driveScope)
                                            .build();
                                    photoActivity.resultLauncher.launch(GoogleSignIn.getClient(photoActivity, signInOptions).getSignInIntent());
                                    return;
                                }
                                // With the scope already granted, the Drive folder lookup starts
                                // at once.
                                exporter.queryDriveFolder(account);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    } else if (bundle != null) {
                        String name = bundle.getString("com.privilia.android.myglocations.routeName");
                        String desc = bundle.getString("com.privilia.android.myglocations.routeDesc");
                        int type = bundle.getInt("com.privilia.android.myglocations.routeType");
                        long startTime = bundle.getLong("com.privilia.android.myglocations.routeStart");
                        long endTime = bundle.getLong("com.privilia.android.myglocations.routeEnd");
                        int newColor = bundle.getInt("com.privilia.android.myglocations.routeColor");
                        // Color, width and accuracy are copied to the activity before the name is
                        // checked, so they stay changed even when an empty name stops the save.
                        photoActivity.routeColor = newColor;
                        int width = bundle.getInt("com.privilia.android.myglocations.routeWidth");
                        photoActivity.routeWidth = width;
                        int newMaxAccuracy = bundle.getInt("com.privilia.android.myglocations.routeAccuracy");
                        photoActivity.maxAccuracy = newMaxAccuracy;
                        boolean setInfoAsDefault = bundle.getBoolean("com.privilia.android.myglocations.setAsDefault");
                        // The setAsDefault flag saves only type, color and width as preferences;
                        // the accuracy, name and description are not saved.
                        if (setInfoAsDefault) {
                            AppUtils.putIntPref(type, photoActivity, "PREF_ROUTE_TYPE");
                            AppUtils.putIntPref(photoActivity.routeColor, photoActivity, "PREF_ROUTE_LINE_COLOR");
                            AppUtils.putIntPref(photoActivity.routeWidth, photoActivity, "PREF_ROUTE_LINE_WIDTH");
                        }
                        // An empty name aborts the save with a hint, so only a non-empty name
                        // reaches the database.
                        if (!"".equals(name)) {
                            // Short routes only get their descriptive fields updated.
                            if (photoActivity.routeDuration < 3000) {
                                // On this path the start and end times from the form are ignored.
                                // Only type, color, width, name and description are written, and
                                // the drawer is restyled in place without a reload.
                                photoActivity.routeDb.updateRouteInfo(type, photoActivity.routeColor, photoActivity.routeWidth, photoActivity.routeId, name, desc);
                                MyApp app = MyApp.instance;
                                photoActivity.route.setRouteName(name);
                                photoActivity.route.setRouteDesc(desc);
                                photoActivity.route.setRouteType(type);
                                photoActivity.route.setColor(photoActivity.routeColor);
                                photoActivity.route.setWidth(photoActivity.routeWidth);
                                photoActivity.updateRouteInfo();
                                photoActivity.routeDrawer.setLineColor(photoActivity.routeColor);
                                RouteOverlay routeOverlay = photoActivity.routeDrawer;
                                int lineWidth = photoActivity.routeWidth;
                                // A stored width of 0 is drawn with the screen's default width,
                                // while the 0 itself stays in the database and in the route
                                // object.
                                if (lineWidth == 0) {
                                    lineWidth = photoActivity.defaultRouteWidth;
                                }
                                routeOverlay.setLineWidth(lineWidth);
                                return;
                            }
                            // For longer routes the stats are recomputed for the edited time
                            // window: first the photo count, then distance and top speed from
                            // points within the accuracy limit.
                            int photoCount = AppUtils.countPhotosInRange(photoActivity.getContentResolver(), startTime, endTime);
                            float[] distanceAndSpeed = photoActivity.routeDb.getDistanceAndMaxSpeed(startTime, endTime, photoActivity.maxAccuracy);
                            photoActivity.distance = distanceAndSpeed[0];
                            photoActivity.maxSpeed = distanceAndSpeed[1];
                            // Average speed is 3600 times the distance divided by the window's
                            // length. A distance of 5000 over a span of 1800000 gives 3600 × 5000
                            // / 1800000 = 10.
                            photoActivity.averageSpeed = ((((float) 3600) * photoActivity.distance) / ((float) (endTime - startTime)));
                            photoActivity.route.setStartTime(startTime);
                            photoActivity.route.setEndTime(endTime);
                            photoActivity.route.setDuration(endTime - startTime);
                            photoActivity.route.setPhotos(photoCount);
                            photoActivity.route.setDistance(photoActivity.distance);
                            photoActivity.route.setMaxSpeed(photoActivity.maxSpeed);
                            photoActivity.route.setAverageSpeed(photoActivity.averageSpeed);
                            photoActivity.route.setRouteName(name);
                            photoActivity.route.setRouteDesc(desc);
                            photoActivity.route.setRouteType(type);
                            photoActivity.route.setColor(photoActivity.routeColor);
                            photoActivity.route.setWidth(photoActivity.routeWidth);
                            photoActivity.route.setMaxAccuray(photoActivity.maxAccuracy);
                            // The database row gets every recomputed value before reloadRoute and
                            // updateRouteInfo run.
                            photoActivity.routeDb.updateRoute(photoActivity.routeId, name, desc, type, startTime, endTime, photoCount, photoActivity.distance, photoActivity.maxSpeed, photoActivity.averageSpeed, photoActivity.routeColor, photoActivity.routeWidth, photoActivity.maxAccuracy);
                            photoActivity.reloadRoute(true);
                            photoActivity.updateRouteInfo();
                            ArrayList<PhotoBean> arrayList = photoActivity.photos;
                            // The photo strip is rebuilt only when a list is loaded and its size
                            // differs from the new count; an unchanged count keeps the current
                            // thumbnails.
                            if (arrayList != null && photoCount != arrayList.size()) {
                                photoActivity.loadPhotos(startTime, endTime);
                                // The strip is a single row with one column per photo. The gap is
                                // 6 times the density, and each stride is the thumbnail size plus
                                // the gap. At density 2 with 100-pixel thumbnails, the gap is 12
                                // and the stride 112, so 5 photos need 560 pixels.
                                int gapWidth = (int) (photoActivity.density * 6.0f);
                                int columnWidth = photoActivity.thumbnailSize;
                                int stride = columnWidth + gapWidth;
                                photoActivity.thumbnailStride = stride;
                                int totalWidth = stride * photoCount;
                                int totalHeight = photoActivity.thumbnailColumnWidth + photoActivity.smallPhotoPadding;
                                // With four photos or fewer, the container is set to wrap its
                                // content and is centered horizontally.
                                if (photoCount <= 4) {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 1);
                                    photoActivity.findViewById(R.id.llSmallPhoto).setLayoutParams(layoutParams);
                                }
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(totalWidth, totalHeight);
                                photoActivity.smallPhotoGrid.setLayoutParams(lp);
                                photoActivity.smallPhotoGrid.setColumnWidth(columnWidth);
                                photoActivity.smallPhotoGrid.setHorizontalSpacing(gapWidth);
                                // Stretching is turned off so the columns keep the exact width set
                                // above and the grid matches the computed total width.
                                photoActivity.smallPhotoGrid.setStretchMode(0);
                                photoActivity.smallPhotoGrid.setNumColumns(photoCount);
                                photoActivity.smallPhotoGrid.setSelector(new ColorDrawable(-7829368));
                                photoActivity.fillPhotos();
                                return;
                            }
                            return;
                        }
                        // Reached only when the name is empty.
                        photoActivity.showSnackbar(R.string.hint_routename_cannot_empty);
                        Log.d("MyGLocations", "route name is empty,");
                        return;
                    } else {
                        return;
                    }
                } else {
                    // Result code 3 deletes the route row by id, and deletes the markers by the
                    // start and end of the route's time range.
                    int route = photoActivity.routeDb.deleteRoute(photoActivity.routeId);
                    int marker = photoActivity.routeDb.deleteMarkers(photoActivity.timeRange[0], photoActivity.timeRange[1]);
                    // The confirmation shows only when a route row was actually removed, but the
                    // screen returns code 20 to its caller and closes either way.
                    if (route > 0) {
                        photoActivity.showMessage(photoActivity.getString(R.string.hint_route_deleted) + photoActivity.routeName);
                        Log.d("MyGLocations", "route(" + photoActivity.routeName + ") is deleted,  " + marker + " markers deleted.");
                        MyApp app = MyApp.instance;
                    }
                    photoActivity.setResult(20);
                    photoActivity.finish();
                    return;
                }
        }
    }
}
