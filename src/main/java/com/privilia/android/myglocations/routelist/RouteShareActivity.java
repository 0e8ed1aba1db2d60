/*
 * Lets the user upload the current recorded route to a sharing server and then share it as a web
 * link, publicly or with a group. An upload click finds the route's first point, reverse-geocodes
 * it for a country when there is one, uploads the shared DCIM photos one at a time through Qiniu,
 * and finally posts the gzipped points with the route metadata as JSON. The asynchronous results
 * come back as messages to RouteShareHandler, which routeApi holds as its handler, and each
 * message branch starts the next step on the main thread: country, photos, points, then the server
 * id. Activity fields carry state between these steps, and MyApp.currentRoute and
 * MyApp.sharedPhotoCount are globals read and written here.
 */
package com.privilia.android.myglocations.routelist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.GroupBean;
import com.privilia.android.myglocations.bean.LatLngBean;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import app.ui.AppUtils;
import app.ui.CountryCallback;
import app.ui.GroupRouteClient;
import app.ui.RouteDatabase;
import app.ui.RouteUploadCallback;
import app.ui.TokenCallback;

import app.route.ui.ActionClickListener;
import app.route.ui.PhotoUploadCompletion;
import app.route.ui.UploadProgressHandler;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Registers itself as the click listener of the four buttons and as the checked-change listener of
 * both radio groups, so onClick and onCheckedChanged dispatch on view ids.
 */
public class RouteShareActivity extends AppCompatActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public ActivityResultLauncher<Intent> pickImageLauncher;
    public ActivityResultLauncher<Intent> selectPhotosLauncher;
    /**
     * Directory under app-specific external storage where compressed copies of photos are written
     * before upload.
     */
    public String tempPath;

    /**
     * Same instance as this, set in onCreate, used where a Context is needed inside callbacks and
     * lambdas.
     */
    public RouteShareActivity activity;
    public RouteDatabase routeDatabase;
    public GroupRouteClient routeApi;
    /**
     * Stays null when the screen opens for an already uploaded route, in which case uploadRoute
     * returns at once.
     */
    public MyRouteBean route = null;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView photoSharedNumberText;
    public TextView maxPhotosText;
    public Spinner groupSpinner;
    public Button uploadButton;
    public Button shareButton;
    public Button groupButton;
    /**
     * True when at least one photo in the route's time range is flagged shared; uploadRoute only
     * looks for photos and requests an upload token when it is set.
     */
    public boolean includePhotos;
    /**
     * Reset to the locale's country on each upload click and replaced by the geocoded short_name
     * when one is found; it is sent inside SharedRouteBean.
     */
    public String country;
    /**
     * Number of DCIM photos taken in the route's range; compared with MyApp.sharedPhotoCount to
     * decide which photo radio is checked.
     */
    public int totalPhotos;

    public RouteShareHandler handler;
    public ConnectivityManager connectivityManager;
    /**
     * Route time bounds used unchanged against MediaStore datetaken and tLocation.location_time in
     * every query of this class.
     */
    public long startTime;
    public long endTime;
    /**
     * Row _id of the route in tRoute; the server id is written back into this row once the upload
     * succeeds.
     */
    public long localRouteId;
    /**
     * Positive when the intent says the route was already uploaded or after message 82 parses the
     * new id; used as the share target and encoded into the web link.
     */
    public long serverRouteId;
    public String userId;
    public String nickname;

    //for photo upload
    public String uploadToken;
    /**
     * Rebuilt each time message 117 arrives, so the upload host preference is read again for every
     * photo stage.
     */
    public UploadManager uploadManager;
    public UploadOptions uploadOptions;
    /**
     * Position in photoList of the next photo to send, and the list size; once the index reaches
     * the count, uploadNextPhoto moves on to the points upload.
     */
    public int uploadIndex=0;
    public int photoCount=0;

    /**
     * -1 until a share radio is picked, then 0 for web link, 1 for global and 2 for group; the
     * share button branches on this value.
     */
    public int shareChoice=-1;
    public LinearLayout groupChooser;
    public ArrayList<GroupBean> groupList;
    /**
     * -1 means no group chosen; set from the spinner selection in loadGroups.
     */
    public long selectedGroupId=-1;
    /**
     * Created in uploadRoute and completed in uploadRoutePoints before being serialized as the
     * request body.
     */
    public SharedRouteBean sharedRoute;
    /**
     * Shared photos of the route, or null when the MediaStore query returns no rows; it is also
     * attached to sharedRoute.
     */
    public ArrayList<PhotoBean> photoList;
    public ContentResolver contentResolver;
    public Resources resources;
    public FirebaseAnalytics analytics;
    /**
     * Runs each step of the upload and share pipeline on the main looper. The activity is held
     * through a WeakReference so a closed activity can be collected while messages are still
     * queued; such messages are only logged.
     */
    public static final class RouteShareHandler extends Handler {
        public final WeakReference<RouteShareActivity> activityRef;
        public RouteShareHandler(Looper pL, RouteShareActivity activity) {
            super(pL);
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public final void handleMessage(Message msg) {
            RouteShareActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what){
                    case 90://geocoding result
                        JSONObject responseBean = (JSONObject)msg.obj;
                        // A missing or non-OK response leaves country at the locale value set in
                        // onClick, and the upload continues below anyway.
                        if(responseBean!=null && "OK".equals(responseBean.getString("status"))){
                            JSONArray results=responseBean.getJSONArray("results");
                            String country="";
                            // Results are scanned in order until one has a component whose types
                            // mention country; the inner break only leaves the component loop, so
                            // the length check below is what ends the outer search.
                            for(int i=0;i< results.size();i++){
                                JSONArray addressComponents=results.getJSONObject(i).getJSONArray("address_components");
                                for(int j=0;j<addressComponents.size();j++){
                                    JSONObject addressComponent=addressComponents.getJSONObject(j);
                                    Object types=addressComponent.get("types");
                                    // types is a JSON array, so its text form, such as
                                    // ["country","political"], is searched as a string.
                                    if(types.toString().contains("country")) {
                                        country=addressComponent.getString("short_name");
                                        Log.d("MyGLocations", "Country" + ":" + country+", "+addressComponent.getString("long_name"));
                                        break;
                                    }
                                }
                                if(country.length()>0) {
                                    activity.country = country;
                                    break;
                                }
                            }
                        }
                        activity.setProgressText("Country:"+activity.country);
                        // Geocoding only supplies the country, so the route upload starts whether
                        // or not one was found.
                        activity.uploadRoute();
                        break;
                    case 116://result of sharing to a group or globally
                        ResponseBean responseBean1 = (ResponseBean) msg.obj;
                        // Error code 0 means success; a records count other than 1 is treated as
                        // the route having been shared already, which gets its own hint.
                        if(responseBean1.getErrorCode()==0){
                            int resId=R.string.hint_shared_successfully;
                            if(responseBean1.getRecordsNumber()==1){
                                Log.d("MyGLocations","Succeed to Share a route.");
                            }else{
                                Log.d("MyGLocations","The route has been shared before.");
                                resId=R.string.hint_shared_before;
                            }
                            activity.showSnackbar(resId);
                        }else{
                            Log.e("MyGLocations","Share route Error:"+responseBean1.getMessage());
                            String msgText=responseBean1.getMessage();
                            Snackbar.make(activity.findViewById(R.id.container),msgText,Snackbar.LENGTH_SHORT).show();
                        }
                        // Re-enabled on both outcomes because onClick disables the button before
                        // each share request, which keeps a second request from being sent while
                        // one is pending.
                        activity.shareButton.setEnabled(true);
                        break;
                    case 82://route uploaded, the message holds the server id
                        responseBean1 = (ResponseBean) msg.obj;
                        if(responseBean1.getErrorCode()==0){
                            long srid=-1;
                            try {
                                // The server returns the new route id as the message text; if it
                                // is not a number, the catch reports it and leaves the switch.
                                srid = Long.parseLong(responseBean1.getMessage());
                                activity.serverRouteId = srid;
                            }catch(Exception e){
                                Log.e("MyGLocations","responseBean.getMessage() should be a LONG", e);
                                activity.setProgressText(activity.getString(R.string.error_to_upload)+" Msg1:"+responseBean1.getMessage());
                                break;
                            }
                            // The id goes into the in-memory current route and into the tRoute row
                            // keyed by localRouteId, so the local record keeps its server id.
                            if(srid !=-1) {
                                MyRouteBean currentRoute = MyApp.currentRoute;
                                if(currentRoute!=null){
                                    currentRoute.setSid(srid);
                                }
                                if(activity.routeDatabase!=null && RouteDatabase.isDatabaseOpen()) {
                                    ContentValues values = new ContentValues();
                                    values.put("sid", activity.serverRouteId);
                                    RouteDatabase.db.update("tRoute", values, "_id=" + activity.localRouteId, null);
                                }
                                // Switches the screen into share mode: upload can't be repeated,
                                // the share radios appear, the group chooser waits for the group
                                // radio, and the share button waits for a choice in
                                // onCheckedChanged.
                                activity.setProgressText(activity.getString(R.string.succeed_to_upload));
                                activity.uploadButton.setEnabled(false);
                                activity.findViewById(R.id.rgShare).setVisibility(View.VISIBLE);
                                activity.groupChooser.setVisibility(View.GONE);
                                activity.findViewById(R.id.llGroupAndShare).setVisibility(View.VISIBLE);
                                activity.shareButton.setEnabled(false);
                            }else {
                                activity.setProgressText(activity.getString(R.string.error_to_upload)+" Msg2:"+responseBean1.getMessage());
                            }
                        }else{
                            Log.e("MyGLocations","Upload route Error:"+responseBean1.getMessage());
                            activity.setProgressText(activity.getString(R.string.error_to_upload)+" Msg3:"+responseBean1.getMessage());
                        }
                        // Fills the bar rather than hiding it, marking the step as finished on
                        // both success and server error.
                        activity.hideProgress();
                        break;
                    case 91:
                        //upload next photo
                        activity.uploadNextPhoto();
                        break;
                    case 117://upload token received
                        // The PREF_UPLOAD_HOST setting (host:port, plain http) replaces Qiniu's zone 0 hosts.
                        String upHost = AppUtils.getStringPref(activity, "PREF_UPLOAD_HOST", "");
                        Configuration configuration = new Configuration.Builder().useHttps(upHost.isEmpty())
                                .zone(upHost.isEmpty() ? FixedZone.zone0 : new FixedZone(new String[]{upHost})).build();
                        activity.uploadManager=new UploadManager(configuration);
                        // Attaches UploadProgressHandler for the progress of each file; the empty
                        // map adds no custom parameters.
                        activity.uploadOptions=new UploadOptions(new java.util.HashMap<String, String>(),null,false,new UploadProgressHandler(activity),null);
                        // uploadNextPhoto passes this value with every put call of the photo
                        // stage.
                        activity.uploadToken=activity.routeApi.serverUrl;
                        // Starting at 0 makes each token begin the photo sequence from the first
                        // photo in photoList.
                        activity.uploadIndex=0;
                        //upload next photo
                        activity.uploadNextPhoto();
                        break;
                    case 89:
                        // A photo upload failure ends the pipeline here; the route points are not
                        // posted.
                        activity.setProgressText(activity.getString(R.string.qiniu_upload_file_failed));
                        activity.hideProgress();
                        break;
                    case 199:
                        Snackbar.make(activity.findViewById(R.id.container),"Uploading failed. Please connect to Internet",Snackbar.LENGTH_SHORT).show();
                        break;
                    case 198:
                        activity.setProgressText(activity.getString(R.string.error_parsing_response));
                        break;
                    default:
                        Log.v("MyGLocations","Unhandled message: " + msg.what);
                }
            }else{
                Log.e("MyGLocations", "RSA: WeakReference is GCed====");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_share);
        Log.d("MyGLocations", "RSA: onCreate()---");
        // The status bar colour can only be set from API 21 on.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_background));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        resources=getResources();
        connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        analytics= FirebaseAnalytics.getInstance(this);
        contentResolver = activity.getContentResolver();
        // Giving the handler to routeApi lets asynchronous client results reach the main thread as
        // messages.
        handler = new RouteShareActivity.RouteShareHandler(this.getMainLooper(), this);
        routeApi = new GroupRouteClient(activity);
        routeApi.handler = handler;
        routeDatabase = MyApp.database;
        ActivityResultContracts.StartActivityForResult selectPhotosForResult = new ActivityResultContracts.StartActivityForResult();
        pickImageLauncher = registerForActivityResult(selectPhotosForResult, result -> { });
        ActivityResultContracts.StartActivityForResult selectSharePhotosForResult = new ActivityResultContracts.StartActivityForResult();
        // After the photo picker returns, whatever its result code, the count, the limit check and
        // the radios are refreshed from MyApp.sharedPhotoCount.
        selectPhotosLauncher = registerForActivityResult(selectSharePhotosForResult, result -> {
            Log.d("MyGLocations", "RSA:onActivityResult---");
            photoSharedNumberText.setText(String.valueOf(MyApp.sharedPhotoCount));
            includePhotos=MyApp.sharedPhotoCount>0;
            updatePhotoLimitUi();
            updatePhotoRadios();
        });
        // requireNonNull throws when external storage is unavailable, because getExternalFilesDir
        // can return null.
        tempPath=Objects.requireNonNull(getExternalFilesDir(null)).getPath()+"/temp";
        userId=MyApp.userId;
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        nickname=sharedPreferences.getString("PREF_MY_NICKNAME", "").trim();
        // A saved nickname hides the name field; onClick only asks for a name when none is stored.
        if(nickname.length()>0){
            findViewById(R.id.tlMyName).setVisibility(View.GONE);
        }

        photoSharedNumberText=findViewById(R.id.tvPhotoSharedNumber);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressText=(TextView)findViewById(R.id.tvProgress);
        maxPhotosText=(TextView)findViewById(R.id.tvMaxPhotos);
        groupChooser=(LinearLayout)findViewById(R.id.llChooseGroup);
        groupSpinner=(Spinner)findViewById(R.id.spGroup);
        uploadButton=(Button)findViewById(R.id.btnUpload);
        Button btnSelectPhotos = (Button) findViewById(R.id.btnSelectPhotos);
        groupButton=(Button)findViewById(R.id.btnGroup);
        shareButton=(Button)findViewById(R.id.btnShare);
        TextView tvRouteName=(TextView)findViewById(R.id.tvRouteName);

        groupButton.setVisibility(View.GONE);
        // Sharing stays off until the route has a server id and a share radio is chosen.
        shareButton.setEnabled(false);
        uploadButton.setOnClickListener(this);
        btnSelectPhotos.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        ((RadioGroup)findViewById(R.id.rgPhotos)).setOnCheckedChangeListener(this);
        ((RadioGroup)findViewById(R.id.rgShare)).setOnCheckedChangeListener(this);
        findViewById(R.id.rbGroupShare).setEnabled(false);
        // The 40 shown in this hint has to match the limit checked in updatePhotoLimitUi.
        maxPhotosText.setText(getString(R.string.hint_max_photos, 40));
        Intent intent=getIntent();
        serverRouteId=intent.getLongExtra("com.privilia.android.myglocations.routeSrid",0);
        String routeName=intent.getStringExtra("com.privilia.android.myglocations.routeName");
        if(routeName!=null && !"".equals(routeName.trim())){
            tvRouteName.setText(routeName);
        }else {
            tvRouteName.setVisibility(View.GONE);
        }
        // In this mode route stays null, so the upload path is never entered.
        if(serverRouteId>0){//route already uploaded
            findViewById(R.id.tlMyName).setVisibility(View.GONE);
            findViewById(R.id.llPhotoShare).setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            groupChooser.setVisibility(View.GONE);
            // Global sharing is not offered when the screen opens for an already uploaded route.
            findViewById(R.id.rbGlobalShare).setEnabled(false);
        }else{
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            findViewById(R.id.rgShare).setVisibility(View.GONE);
            findViewById(R.id.llGroupAndShare).setVisibility(View.GONE);
            route = MyApp.currentRoute;
            // Without a current route there is nothing to upload, so the event is logged and the
            // screen closes.
            if(route==null){
                logEvent("Exception_share");
                finish();
                return;
            }
            startTime=route.getStartTime();
            endTime=route.getEndTime();
            localRouteId=route.getLid();
            //counts[0]: photos taken during the route, counts[1]: those marked as shared
            int[] counts={0, 0};
            String[] projection={"_id", "_data"};
            // The range is half-open, so a photo taken exactly at endTime is excluded; only paths
            // containing DCIM are counted, and photos in other folders are skipped.
            String selection=" datetaken>= "+startTime+" and datetaken< "+endTime;
            Cursor cursor=contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, " datetaken ASC");
            if(cursor!=null){
                int dataIndex=cursor.getColumnIndexOrThrow("_data");
                while(cursor.moveToNext()){
                    String path=cursor.getString(dataIndex);
                    if(path.contains("DCIM")){
                        counts[0]++;
                        if(RouteDatabase.isPhotoShared(path)){
                            counts[1]++;
                        }
                    }
                }
                cursor.close();
            }
            totalPhotos=counts[0];
            int sessionCount = counts[1];
            // The picker callback and the radio handlers read this same global, so it must hold
            // the count before any of them run.
            MyApp.sharedPhotoCount = sessionCount;
            // With no photos in range the photo section is hidden and only the route points are
            // uploaded.
            if(totalPhotos <1){
                includePhotos=false;
                findViewById(R.id.llPhotoShare).setVisibility(View.GONE);
            }else{
                includePhotos=sessionCount>0;
                photoSharedNumberText.setText(String.valueOf(sessionCount));
                updatePhotoLimitUi();
                updatePhotoRadios();
            }
        }
        // Groups are loaded in both modes so the spinner is filled before the group radio is
        // picked.
        loadGroups();
    }
    /**
     * More than 40 shared photos shows the limit hint and disables upload; for example 41 disables
     * it, while exactly 40 is still allowed.
     */
    public final void updatePhotoLimitUi(){
        boolean underLimit=MyApp.sharedPhotoCount<= 40;
        maxPhotosText.setVisibility(underLimit? View.GONE:View.VISIBLE);
        uploadButton.setEnabled(underLimit);
    }
    @Override
    public final void onPause() {
        super.onPause();
    }
    @Override
    public final void onResume() {
        super.onResume();
    }
    @Override
    public final void onStop() {
        super.onStop();
        Log.d("MyGLocations", "RSA:onStop---");
        // Queued messages of these four kinds are dropped when the activity stops, so a pipeline
        // step already queued will not run afterwards; token, failure and network messages are
        // left in the queue.
        handler.removeMessages(82);
        handler.removeMessages(116);
        handler.removeMessages(90);
        handler.removeMessages(91);
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MyGLocations", "RSA:onActivityResult---");
        switch (requestCode){
            case 141:
                loadGroups();
                break;
            case 137:
                photoSharedNumberText.setText(String.valueOf(MyApp.sharedPhotoCount));
                updatePhotoLimitUi();
                updatePhotoRadios();
                break;
        }
    }
    /**
     * Sends the photo at uploadIndex and advances the index, or moves on to uploadRoutePoints once
     * every photo has been handled. Message 91 calls it again for the following photo, so photos
     * go out one at a time in taken order.
     */
    public final void uploadNextPhoto(){
        if(uploadIndex>=photoCount){
            uploadRoutePoints();
        }else{
            // The index is shown 1-based; the first of 3 photos shows 1 and 3.
            setProgressText(String.format(resources.getString(R.string.uploading_photo), uploadIndex+1,photoCount));
            PhotoBean nextPhoto = photoList.get(uploadIndex++);
            long takeTime = nextPhoto.getTakeTime();
            double latitude = nextPhoto.getLatitude();
            double longitude = nextPhoto.getLongitude();
            String photoPath= nextPhoto.getPath();
            Log.d("MyGLocations", "Photo fie:"+photoPath);
            File fileToUpload;
            if(routeDatabase!=null && RouteDatabase.isDatabaseOpen()) {
                Cursor cursor = RouteDatabase.db.query("tUploadedPhoto", new String[]{"path"},
                        " path=?", new String[]{photoPath}, null, null, null);
                // Photos already recorded in tUploadedPhoto are skipped by recursing straight to
                // the next index, so a repeated upload does not send them again.
                boolean uploaded = cursor.moveToNext();
                cursor.close();
                if(uploaded){
                    uploadNextPhoto();
                    return;
                } else {
                    try {
                        // Compressed to quality 80 within 1280 by 1920 into tempPath; if
                        // compression throws, the original file is sent instead.
                        id.zelory.compressor.Compressor compressor = new id.zelory.compressor.Compressor(this)
                                .setQuality(80)
                                .setMaxHeight(1920)
                                .setMaxWidth(1280)
                                .setDestinationDirectoryPath(tempPath);
                        fileToUpload = compressor.compressToFile(new File(photoPath));
                    } catch (IOException e) {
                        Log.e("MyGLocations", "IOException when compressing photo to upload", e);
                        logEvent("Exception_compressor");
                        fileToUpload=new File(photoPath);
                    }
                    // Keys combine the user id and the photo's taken time; user u1 and time 5000
                    // give u1/5000.
                    String key = userId + "/" + takeTime;
                    // PhotoUploadCompletion receives the original path, not the compressed copy,
                    // along with the coordinates and taken time.
                    uploadManager.put(fileToUpload, key, uploadToken, new PhotoUploadCompletion(this, photoPath, latitude, longitude, takeTime), uploadOptions);
                }
            } else {
                Log.e("MyGLocations", "RSA: DB closed when upload next photo---");
            }
        }
    }
    /**
     * Builds SharedRouteBean from the current route and the resolved country, then either starts
     * the photo stage by requesting an upload token or, when there are no photos to send, goes
     * straight to uploadRoutePoints. The counters the server keeps are sent as zero.
     */
    public final void uploadRoute(){
        if(route==null){
            return;
        }
        setProgressText(resources.getString(R.string.route_uploading));

        sharedRoute=new SharedRouteBean(0, 0, userId, nickname, route.getRouteName(), route.getRouteDesc(),
                route.getRouteType(), startTime, endTime, route.getDuration(), route.getDistance(),
                route.getAverageSpeed(), route.getMaxSpeed(), 0, 0, 0, 0, 0,
                country, false, route.getColor(), route.getWidth());

        if(includePhotos) {
            String[] projection = {"_id", "datetaken", "_data", "orientation"};
            String selection = " datetaken>= " + startTime + " and datetaken< " + endTime;
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, " datetaken ASC");
            ArrayList<PhotoBean> photos;
            // Photos must again be in DCIM and flagged shared, so the list reflects the choices
            // made on this screen or in the picker since onCreate.
            if (cursor != null && cursor.getCount() != 0) {
                int dataIndex = cursor.getColumnIndexOrThrow("_data");
                int takenIndex = cursor.getColumnIndexOrThrow("datetaken");
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int orientationIndex = cursor.getColumnIndexOrThrow("orientation");
                photos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long taken = cursor.getLong(takenIndex);
                    String path = cursor.getString(dataIndex);
                    if (path.contains("DCIM") && RouteDatabase.isPhotoShared(path)) {
                        photos.add(new PhotoBean(cursor.getLong(idIndex), cursor.getInt(orientationIndex), 0.0, 0.0, path, taken));
                    }
                }
                cursor.close();
            } else {
                photos = null;
            }
            photoList = photos;
            if (photoList != null && photoList.size() > 0) {
                // assignPhotoLatLng receives the list, still holding 0.0 coordinates, together
                // with the route's time range.
                routeDatabase.assignPhotoLatLng(startTime, endTime, photoList);
                photoCount = photoList.size();
                Log.d("MyGLocations", "photo numbers:"+photoCount);
                sharedRoute.setPhotos(photoCount);
                Request request = new Request.Builder()
                        .url(AppUtils.getStringPref(activity, "PREF_TOKEN_URL", "https://www.tracks.example") + "/z3/jsp2/qiniu/GetQiniuToken.jsp")
                        .method("GET", null)
                        .build();
                GroupRouteClient.httpClient.newCall(request).enqueue(new TokenCallback(routeApi));
                // Returning here defers the points upload until uploadNextPhoto reaches the end of
                // the photo list.
                return;
            }
        }
        //there are no photos to upload
        //upload points
        uploadRoutePoints();
    }
    /**
     * Final step: reads the route's points from tLocation, gzips their JSON and posts the whole
     * SharedRouteBean, with the reply handled by RouteUploadCallback. It needs the database open
     * and sharedRoute already built by uploadRoute.
     */
    public final void uploadRoutePoints(){
        if(routeDatabase==null || !RouteDatabase.isDatabaseOpen()){
            Log.e("MyGLocations", "RSA: DB closed when upload route info---");
            setProgressText("why DB closed before route uploading.");
            hideProgress();
            return;
        }
        setProgressText(resources.getString(R.string.route_uploading));
        float maxAccuracy = route.getMaxAccuray();
        ArrayList<LatLngBean> latLngs = new ArrayList<>();
        // Times of 1000 or less count as unset: without a valid start no points are read, and
        // without a valid end the range has no upper bound. Points with an accuracy above the
        // route's maximum are left out.
        if (startTime > 1000L) {
            String selection = " location_time >= " + startTime;
            selection = (endTime > 1000L ? selection + " and location_time <= " + endTime : selection) + " and accuracy <= " + maxAccuracy;
            Log.d("MyGLocations", "begin to getRoutePoints---");
            Cursor cursor = RouteDatabase.db.query("tLocation",
                    new String[]{"_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "location_time"}, selection,
                    null, null, null, " location_time ASC ");
            // Only lat and lng are kept, even though more columns are selected.
            while (cursor.moveToNext()) {
                double lat = cursor.getDouble(1);
                double lng = cursor.getDouble(2);
                latLngs.add(new LatLngBean(lat, lng));
            }
            cursor.close();
            Log.d("MyGLocations", "end to get Points---");
        }
        // zipped starts as plain JSON and keeps that value if compression throws.
        String zipped = JSON.toJSONString(latLngs);
        Log.d("MyGLocations", "length of locations:"+latLngs.size()+", String length:"+zipped.length());
        try{
            String json = JSON.toJSONString(latLngs);
            if (json != null && json.length() != 0) {
                //gzip the points, carried as an ISO-8859-1 string
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                OutputStream gzipStream = new GZIPOutputStream(byteStream);
                // getBytes uses the platform default charset, which is UTF-8 on Android;
                // ISO-8859-1 then maps each gzip byte to exactly one char, so the bytes survive
                // the String round trip unchanged.
                gzipStream.write(json.getBytes());
                gzipStream.close();
                json = byteStream.toString("ISO-8859-1");
            }
            zipped = json;
            Log.d("MyGLocations", "Zip string length:"+zipped.length());
        }catch (IOException e){
            Log.e("MyGLocations","Zip Exception", e);
        }
        // A route with no usable points stops here with a hint, and nothing is posted.
        if(latLngs.isEmpty()){
            setProgressText(resources.getString(R.string.hint_no_points_in_route));
            hideProgress();
            return;
        }
        sharedRoute.setZipped(1);
        sharedRoute.setPoints(zipped);
        sharedRoute.setMarkerList(RouteDatabase.loadMarkers(
                1, startTime, endTime));
        sharedRoute.setPhotoList(photoList);
        //upload
        if (sharedRoute != null) {
            Log.d("MyGLocations", "begin to upload route ------");
            // The whole bean, with points, markers and photo list, is serialized with fastjson as
            // the body.
            RequestBody body = RequestBody.create(JSON.toJSONString(sharedRoute), routeApi.jsonType);
            Request request = new Request.Builder()
                    .url(AppUtils.getStringPref(activity, "PREF_SHARE_URL", "https://mt.tracks.example") + "/mt/jspp/uploadRouteToShare.jsp")
                    .post(body)
                    .build();
            GroupRouteClient.httpClient.newCall(request).enqueue(new RouteUploadCallback(routeApi));
        }
    }
    /**
     * Leaves the bar visible but full and determinate, so the text beside it carries the outcome.
     */
    public final void hideProgress(){
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(100);
    }
    public final void setProgressText(String text){
        progressText.setText(text);
    }
    /**
     * Every analytics event carries the user id as aid and the current wall-clock time in
     * milliseconds.
     */
    public final void logEvent(String eventName){
        Bundle bundle=new Bundle();
        bundle.putString("aid", userId);
        bundle.putLong("time", System.currentTimeMillis());
        analytics.logEvent(eventName, bundle);
    }
    /**
     * Dispatches on the clicked view id: upload starts the pipeline, share acts on shareChoice,
     * and select-photos opens the picker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnUpload) {
            boolean uploadAllowed = true;
            // A nickname is required before upload; a typed one is saved to preferences, so the
            // field is hidden the next time the screen opens.
            if (nickname.length() < 1) {
                TextInputEditText editText = (TextInputEditText) findViewById(R.id.tetMyName);
                String name = editText.getText().toString().trim();
                if (name.length() < 1) {
                    uploadAllowed = false;
                    showSnackbar(R.string.hint_input_nickname);
                } else {
                    nickname = name;
                    AppUtils.putStringPref(this, "PREF_MY_NICKNAME", name);
                }
            }
            if (uploadAllowed) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                progressText.setVisibility(View.VISIBLE);
                logEvent("Action_upload_route");
                // The locale's country is the fallback when geocoding is skipped or finds nothing.
                country = Locale.getDefault().getCountry();
                //first point of the route, -999 when there is none
                double startLatitude;
                double startLongitude;
                SQLiteDatabase database = RouteDatabase.db;
                if (database == null || !database.isOpen()) {
                    startLatitude = -999.0;
                    startLongitude = -999.0;
                } else {
                    // The first point at or after startTime, and before endTime when that is set,
                    // is the one used for geocoding.
                    StringBuilder selection = new StringBuilder(100);
                    selection.append(" location_time >= ");
                    selection.append(startTime);
                    if (endTime > 1000L) {
                        selection.append(" and location_time < ");
                        selection.append(endTime);
                    }
                    Cursor cursor = RouteDatabase.db.query("tLocation", new String[]{"_id", "lat", "lng"}, selection.toString(),
                            null, null, null, " location_time ASC limit 1 ");
                    if (cursor.moveToNext()) {
                        startLatitude = cursor.getDouble(1);
                        startLongitude = cursor.getDouble(2);
                    } else {
                        startLatitude = -999.0;
                        startLongitude = -999.0;
                    }
                    cursor.close();
                }
                LatLngBean latLng = new LatLngBean(startLatitude, startLongitude);
                // -999 marks that no point was found, so the geocode request is skipped and the
                // upload starts directly with the locale country.
                if (latLng.getLatitude() < -500) {
                    uploadRoute();
                } else {
                    setProgressText("GeoCoding to get country");
                    Request request = new Request.Builder()
                            .url(AppUtils.getStringPref(MyApp.instance, "PREF_GEOCODE_URL", com.privilia.android.myglocations.MainActivity.GEOCODE_URL) + "?key=YOUR_GOOGLE_MAPS_API_KEY&latlng="
                                    + latLng.getLatitude() + "," + latLng.getLongitude())
                            .build();
                    // The geocoding result continues in the message 90 branch, which calls
                    // uploadRoute.
                    GroupRouteClient.httpClient.newCall(request).enqueue(new CountryCallback(routeApi));
                }
            }
        } else if (id == R.id.btnShare) {
            if (shareChoice == 0) {
                logEvent("Share_webPage_btn");
                // Once the deadline check fails, sharing is refused and the unlock hint is shown
                // instead.
                if (AppUtils.isDeadlinePassed(activity)) {
                    showExpiredHint();
                    return;
                }
                logEvent("Share_webPage_do");
                StringBuilder url = new StringBuilder();
                if(serverRouteId>0) {
                    int digitSum = 0;
                    int rest;
                    // The check value is the sum of all decimal digits plus 3, modulo 16. For id
                    // 1234 the loop adds 4, 3 and 2 to get 9, the leading 1 plus 3 gives 4, and
                    // (4+9)%16 is 13, so d becomes 4d2 followed by d.
                    for (rest = (int) serverRouteId; rest >= 10; rest /= 10) {
                        digitSum += rest % 10;
                    }
                    rest += 3;
                    //one hex digit appended to the id as a check value
                    int check = (rest + digitSum) % 16;
                    url.append("https://mt.tracks.example/?at=4&d=").append(Long.toHexString(serverRouteId))
                            .append(Integer.toHexString(check));
                }
                // Query parameters l and u carry the device language and MyApp.distanceUnitValue.
                url.append("&l=").append(Locale.getDefault().getLanguage());
                url.append("&u=").append(MyApp.distanceUnitValue);
                String name = "";
                if (route != null && route.getRouteName() != null && route.getRouteName().length() >= 1) {
                    name = getString(R.string.app_name) + "\n" + route.getRouteName();
                } else {
                    name = getString(R.string.app_name);
                }
                name+="\n"+url.toString();
                Log.d("MyGLocations", "----Share route  Link: " + name);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, name);
                String shareObject = activity.getString(R.string.share_my_route);
                activity.startActivity(Intent.createChooser(sendIntent, shareObject));
            } else if (shareChoice == 2) {
                // Group sharing needs a spinner selection; -1 means there is none.
                if (selectedGroupId < 0) {
                    showSnackbar(R.string.hint_select_group);
                    return;
                }
                if (AppUtils.isNetworkConnected(connectivityManager)) {
                    logEvent("Share_group_btn");
                    if (AppUtils.isDeadlinePassed(activity)) {
                        showExpiredHint();
                        return;
                    }
                    logEvent("Share_group_do");
                    shareButton.setEnabled(false);
                    routeApi.shareRouteWithGroup(serverRouteId, selectedGroupId);
                } else {
                    showSnackbar(R.string.connect_to_interent);
                }
            } else if (shareChoice == 1) {
                if (AppUtils.isNetworkConnected(connectivityManager)) {
                    logEvent("Share_global");
                    shareButton.setEnabled(false);
                    AppUtils.putBooleanPref(activity,"PREF_GLOBAL_TRACKS_ALLOWED", true);
                    // Global sharing uses the same client call with group id 0.
                    routeApi.shareRouteWithGroup(serverRouteId,0);
                } else {
                    Snackbar.make(findViewById(R.id.container),R.string.connect_to_interent,Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(findViewById(R.id.container),"No action for such choice.",Snackbar.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btnGroup) {

        } else if (id == R.id.btnSelectPhotos) {
            Intent intent = new Intent(activity,SelectPhotosActivity.class);
            selectPhotosLauncher.launch(intent);
        }
    }
    /**
     * Refills the spinner from the stored groups of this user; spinner positions line up with
     * groupList indexes, which onItemSelected relies on.
     */
    public final void loadGroups(){
        groupList=RouteDatabase.loadGroups(userId);
        List<String> spinnerList=new ArrayList<>();
        for(GroupBean group: groupList){
            spinnerList.add(group.getGroupName());
        }
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(arrayAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGroupId=groupList.get(position).getSgid();
            }
            @Override
            public final void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselecting the first group lets onItemSelected set selectedGroupId; with no groups it
        // keeps its previous value.
        if(spinnerList.size()>0){
            groupSpinner.setSelection(0);
        }
    }
    /**
     * Checks All when every photo in range is shared and None when none are; any other count
     * leaves both unchecked. Checking a radio that was unchecked fires onCheckedChanged, so the
     * All case also marks every photo in the range shared again.
     */
    public final void updatePhotoRadios(){
        ((RadioButton)findViewById(R.id.rbAllPhotos)).setChecked(MyApp.sharedPhotoCount==totalPhotos);
        ((RadioButton)findViewById(R.id.rbNonePhotos)).setChecked(MyApp.sharedPhotoCount==0);
    }
    /**
     * Serves both radio groups: share radios set shareChoice and show the group chooser and button
     * only for group sharing, while photo radios rewrite the shared flag of every photo in the
     * route's time range.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId==R.id.rbWebShare){
            shareButton.setEnabled(true);
            shareChoice=0;
            groupChooser.setVisibility(View.GONE);
            groupButton.setVisibility(View.GONE);
        }else if(checkedId==R.id.rbGlobalShare){
            shareButton.setEnabled(true);
            shareChoice=1;
            groupChooser.setVisibility(View.GONE);
            groupButton.setVisibility(View.GONE);
        }else if(checkedId==R.id.rbGroupShare){
            shareButton.setEnabled(true);
            shareChoice=2;
            groupChooser.setVisibility(View.VISIBLE);
            groupButton.setVisibility(View.VISIBLE);
        } else if(checkedId==R.id.rbAllPhotos){
            // The isChecked test ignores events reported for a button that is not checked.
            if(((RadioButton)findViewById(checkedId)).isChecked()) {
                includePhotos=true;
                MyApp.sharedPhotoCount = totalPhotos;
                photoSharedNumberText.setText(String.valueOf(totalPhotos));
                updatePhotoLimitUi();
                RouteDatabase.setPhotosSharedInRange(contentResolver,startTime,endTime,true);
            }else{
                Log.e("MyGLocations","R.id.rbAllPhotos not selected---");
            }
        } else if(checkedId==R.id.rbNonePhotos){
            if(((RadioButton)findViewById(checkedId)).isChecked()) {
                includePhotos=false;
                photoSharedNumberText.setText("0");
                maxPhotosText.setVisibility(View.GONE);
                // With no photos included the limit can't be exceeded, so upload is enabled
                // directly.
                uploadButton.setEnabled(true);
                RouteDatabase.setPhotosSharedInRange(contentResolver,startTime,endTime,false);
            }else{
                Log.e("MyGLocations","R.id.rbNonePhotos not selected---");
            }
        }
    }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button closes the screen without touching the pipeline.
        if (id == android.R.id.home) {
            Log.d("MyGLocations", "RouteShare:home pressed---");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public final void showSnackbar(int resId){
        Snackbar.make(findViewById(R.id.container),resId,Snackbar.LENGTH_SHORT).show();
    }
    /**
     * Shows a long snackbar whose unlock action is handled by ActionClickListener.
     */
    public final void showExpiredHint(){
        Snackbar snackbar = Snackbar.make(findViewById(R.id.container),R.string.hint_expired,Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.button_unlock, new ActionClickListener(2, this));
        snackbar.show();
    }

}
