/*
 * Shows one shared route that was copied to this device: its line on a map, its coloured markers,
 * a strip of photo thumbnails and a full-size photo pager, plus star, review, edit, follow and
 * delete actions. onCreate reads the route from MyApp.sharedRoute and its points from the local
 * tables; if there are no points it asks GroupRouteClient to download them, and the reply comes
 * back through ActivityHandler. Drawing waits for both the points and the GoogleMap from
 * onMapReady, so it can start from either onMapReady or handler case 72. A star change is written
 * locally at once and sent to the server in onStop.
 */
package com.privilia.android.myglocations.routelist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.UiSettings;

import com.alibaba.fastjson.JSON;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.ZoomImageView;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.input.MenuHelper;
import app.route.RouteOverlay;
import app.route.ui.MarkerClickHandler;
import app.route.ui.PhotoBackPressCallback2;
import app.route.ui.PhotoItemClickListener2;
import app.route.ui.PhotoScrollTouchListener;
import app.route.ui.SharedRouteSaver;
import app.ui.ActivityResultHandler;
import app.ui.DialogActionClickListener;
import app.ui.GroupRouteClient;
import app.ui.MarkerInfoWindowAdapter;
import app.ui.ResultCallbackHandler;
import app.ui.RouteDatabase;
import app.ui.AppUtils;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.CameraUpdateFactory;

import com.google.android.gms.maps.model.Marker;

import androidx.viewpager.widget.PagerAdapter;

//查看分享路线：地图、标记点和照片
public class RoutePhotoActivity32 extends AppCompatActivity implements View.OnClickListener,
        OnMapReadyCallback, EditSharedRouteDialogFragment.EditSharedRouteDialogListener{
	public final static int NO_VALUE=0;

	/**
	 * Called by EditSharedRouteDialogFragment with the new name, colour and width. A name that is
	 * blank after sanitizing and trimming is rejected with the empty-name message. The bean, the
	 * title and the overlay change only when renameSharedRoute reports at least one row updated;
	 * otherwise the saving-error message is shown.
	 */
	@Override
	//编辑复制来的别人的路线
	public final void onRouteEdited(String name, int color, int width) {
		int messageId = R.string.message_saving_error;
		String newName=AppUtils.sanitizeText(name.trim());
		if("".equals(newName)){
			messageId=R.string.message_empty_name;
		}else {
			RouteDatabase db=database;
			long srid=routeSrid;

			/*调用数据库方法*/
            if(db.renameSharedRoute(newName, color, width,srid)>0){
                routeName =newName;
                routeColor=color;
                routeWidth=width;
                routeBean.setRouteName(routeName);
                routeBean.setColor(routeColor);
                routeBean.setWidth(routeWidth);
                ((TextView)findViewById(R.id.tvRouteName)).setText(routeName);
                // The title is updated as well as tvRouteName, because onCreate hides tvRouteName
                // and shows the name only through the title.
                setTitle(routeName);
                // routeOverlay stays null until onMapReady runs, so an edit made before the map is
                // ready only changes the stored values, which onMapReady then passes to the new
                // overlay.
                if(null!=routeOverlay){
                    routeOverlay.setLineColor(routeColor);
                    routeOverlay.setLineWidth(routeWidth);
                }
                // Returning here skips the snackbar below, which is reached only when the name is
                // empty or the database update failed.
                return;
            }
		}//if(empty==false)...

		showSnackbar(getString(messageId));
	}//public final void onRouteEdited(...


	/*Android Lifecycle 回调函数*/
	private static final String LOG_TAG = "MyGLocations";

	/**
	 * Builds the screen in a fixed order: views and listeners first, then the route bean, then
	 * points and photos. The map is requested early, but onMapReady draws nothing unless
	 * routePoints already holds points. The activity finishes at once if MyApp.sharedRoute is null
	 * or its srid is -1.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG,"RPA32: onCreate---");
		setContentView(R.layout.activity_route_photo3);

		// setStatusBarColor exists only from API 21, so the status bar colour is set only on those
		// versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			//设置状态栏透明
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//需要设置这个flag contentView才能延伸到状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//设置状态栏颜色
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		activity=this;
		Resources resources = getResources();
		inflater = getLayoutInflater();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		//firebase log
		analytics = FirebaseAnalytics.getInstance(this);

		// The handler runs on the main looper, so replies from GroupRouteClient and the delayed
		// camera message can touch views directly.
		handler=new ActivityHandler(getMainLooper(),this);
		networkHelper=new GroupRouteClient(activity);
		networkHelper.handler=handler;
		database=MyApp.database;

		//将launcher作为一个变量完成注册
		launcherPickRoute = registerForActivityResult(new StartActivityForResult(), new app.route.ui.ActivityResultHandler());
		// Activity-result launchers have to be registered before the activity reaches STARTED,
		// which is why all three are created here in onCreate and not when they are first used.
		launcherReview = registerForActivityResult(new StartActivityForResult(), new ActivityResultHandler(4, this));
		launcherDelete = registerForActivityResult(new StartActivityForResult(), new ResultCallbackHandler(4, this));

		/*给子activity添加返回键功能*/
		PhotoBackPressCallback2 callback=new PhotoBackPressCallback2(this);
		//this=the owner activity
		getOnBackPressedDispatcher().addCallback(this,callback);
		/*添加返回键功能--END*/

		pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // arg0 is zero-based; for the third of five photos the label gets 3 and 5, and the
            // time is formatted from that photo's takeTime before showCurrentPhoto moves the map
            // marker.
            @Override
            public void onPageSelected(int arg0) {
                currentPhotoIndex = arg0;
                tvPhotoIndex.setText(getString(R.string.photo_index, (arg0 + 1), photoCount));
                PhotoBean photo = photoList.get(arg0);
                tvPhotoTime.setText(AppUtils.formatTimestampPrefix(19, photo.getTakeTime()));

                //显示所在地点
                showCurrentPhoto();

            }
        };

		smallPhotoScroll=(HorizontalScrollView)findViewById(R.id.hsvSmallPhoto);
		rlRouteInfo=(LinearLayout)findViewById(R.id.llRouteInfo);
		rlPhotos=(RelativeLayout)findViewById(R.id.rlPhotos);
		//默认隐藏
        rlPhotos.setVisibility(View.GONE);
		tvPhotoIndex=((TextView) findViewById(R.id.tvPhotoIndex));
		tvPhotoTime=((TextView) findViewById(R.id.tvPhotoTime));
		vpPhoto = (ViewPager) findViewById(R.id.vpPhoto);
        // The listener is attached here and removed in onDestroy.
        vpPhoto.addOnPageChangeListener(pageListener);
		gvPhoto=(GridView)findViewById(R.id.gvPhoto);
        ivStar = (ImageView) findViewById(R.id.ivStar);
        tvStars = ((TextView) findViewById(R.id.tvStars));
		tvReviews =((TextView) findViewById(R.id.tvReviews));

		findViewById(R.id.ibSatellite).setOnClickListener(this);
		findViewById(R.id.ibZoom).setOnClickListener(this);
		//切换显示按钮
		findViewById(R.id.btnSwitch).setOnClickListener(this);
		findViewById(R.id.llStar).setOnClickListener(this);
		findViewById(R.id.llReview).setOnClickListener(this);

		// Five marker colours; drawRouteMarkers picks one from a marker's stored colour by taking
		// it modulo the array length.
		markerBitmaps = new Bitmap[5];
		markerBitmaps[0] = BitmapFactory.decodeResource(resources,
				R.drawable.red_marker_86);
		markerBitmaps[1] = BitmapFactory.decodeResource(resources,
				R.drawable.green_marker_86);
		markerBitmaps[2] = BitmapFactory.decodeResource(resources,
				R.drawable.blue_marker_86);
		markerBitmaps[3] = BitmapFactory.decodeResource(resources,
				R.drawable.orange_marker_86);
		markerBitmaps[4] = BitmapFactory.decodeResource(resources,
				R.drawable.cyan_marker_86);

		// A larger red marker, used only for the marker that follows the photo currently shown.
		selectedMarkerBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.red_marker_96);

		//MyApp.sharedRoute保存了路线完整属性
		routeBean=MyApp.sharedRoute;
		if(null==routeBean){
			finish();
			return;
		}

		//保存内存中的路线ID和名称
		routeSrid= routeBean.getSrid();
		if(routeSrid==-1L) {
			finish();
			return;
		}
		// -1 means no photo is selected yet; showCurrentPhoto does nothing until the pager sets a
		// real index.
		currentPhotoIndex = -1;
		routeName= routeBean.getRouteName();
		routeDesc= routeBean.getRouteDesc();
		//数组长度定义为2
		long[] extent = {routeBean.getBeginTime(),routeBean.getEndTime()};
		float distance= routeBean.getDistance();
		long duration= routeBean.getDuration();
		String belongto= routeBean.getMyName();
		new DecimalFormat("##0.00000");
		//显示开始时间、距离和时长
		TextView tvRouteTime =(TextView)findViewById(R.id.tvRouteTime);
		tvRouteTime.setText(getString(R.string.message_route_distance_duration,
				AppUtils.formatTimestampPrefix(19, extent[0]),
				AppUtils.formatDistanceShort(distance), AppUtils.formatDuration(duration)));

		//隐藏路线名称
		findViewById(R.id.tvRouteName).setVisibility(View.GONE);
		if(null!=routeName&& null != routeName.trim()&&
				routeName.trim().length()>0){
			setTitle(routeName);
		}

		//---显示作者和路线说明--
		if (null == belongto || "".equals(belongto.trim())) {
			findViewById(R.id.tvRouteAuthor).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tvRouteAuthor)).setText(belongto);
		}
		if (null == routeDesc || "".equals(routeDesc.trim())) {
			findViewById(R.id.tvRouteDesc).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tvRouteDesc)).setText(routeDesc);
		}

		/*影响starred主变量*/
		starred = MyApp.isStarred;
		if (starred) {
			ivStar.setBackgroundResource(R.drawable.redstar_128);
		}
		savedStarred = starred;
		/*显示所有的星星数*/
		starCount = routeBean.getStars();
		if (starCount != 0) {
			tvStars.setText(String.valueOf(starCount));
		}

		if(routeBean.getReviews()!=0){
			tvReviews.setText(String.valueOf(routeBean.getReviews()));
		}

		longPressIntent=new Intent(activity, LongPressRouteListActivity.class);
		longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
		longPressIntent.putExtra("com.privilia.android.myglocations.routeName",routeName);

		routeWidth= routeBean.getWidth();
		routeColor= routeBean.getColor();
		//屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density =dm.density;
		mapWidth = dm.widthPixels;
		int _height= (int)(50*density);
		int _cameraBarHeight= (int)(68*density);
		mapHeight = dm.heightPixels -_height;
		photoWidth = dm.widthPixels;
		photoHeight = dm.heightPixels -_cameraBarHeight;
		smallPhotoColumnWidth = (int) (( 2*mapWidth) / 9);
		smallPhotoSpacing = smallPhotoColumnWidth;


		findViewById(R.id.llRouteInfo).setOnClickListener(this);

		ArrayList<LatLng> photoPoints = new ArrayList<LatLng>();
		//查询对应路线的位置
		Cursor cur = RouteDatabase.db.query("tSharedPosition",
				new String[]{"lat", "lng"},
				" srid=" + routeSrid, null, null, null,
				" _id ASC");
		while (cur.moveToNext()) {
			double lat = cur.getDouble(0);
			double lng = cur.getDouble(1);
			LatLng pt = new LatLng(lat, lng);
			photoPoints.add(pt);
		}
		cur.close();
		routePoints = photoPoints;

		// With local points, photos load now and the line is drawn once the map is ready.
		// Otherwise the download reply reaches the handler as message 80, and when the data has
		// been saved, message 72 draws the route and loads the photos.
		if(routePoints.size()>0) {
			loadPhotos(routeSrid);
		}else{
			//本地没有位置点，从服务器下载路线
			long tempRouteSrid = routeSrid;
			if(AppUtils.isNetworkConnected(connectivityManager)){
				Snackbar.make(findViewById(R.id.container), "正在下载路线---", 2000).show();
				GroupRouteClient nh = networkHelper;
				nh.doGetCompleteRoutePoints(tempRouteSrid);
			}else {
				showSnackbar(getString(R.string.hint_network_error));
			}
		}
	}//public void onCreate(...

    /**
     * Logs an analytics event with an empty bundle each time the screen comes back to the
     * foreground.
     */
    @Override
	public final void onResume() {
        super.onResume();
		Bundle log=new Bundle();
		analytics.logEvent("resume_view_shared_track", log);

		Log.d(LOG_TAG,"RPA32:onResume-----");

	}//public void onResume ...


	public RouteOverlay routeOverlay;
	public ConnectivityManager connectivityManager;
	/**
	 * Reads the route's photos in takeTime order, stores them in photoList and photoCount, then
	 * sizes the thumbnail strip and fills both adapters. With no photos the strip is hidden and no
	 * adapter is set. Case 72 can call it after onCreate has already done so, and each call takes
	 * smallPhotoSpacing off mapHeight again.
	 */
	public final void loadPhotos(long routeSrid) {
		// 查询相片
		ArrayList<PhotoBean> photoList = new ArrayList<>();
		Cursor cur = RouteDatabase.db.query("tPhotoInSharedRoute", new String[] { "_id",
						"lat", "lng", "path", "takeTime" }, "srid=" + routeSrid,
				null, null, null, " takeTime ASC");
		while (cur.moveToNext()) {
			PhotoBean photo = new PhotoBean(cur.getLong(0), 0, cur.getDouble(1),
					cur.getDouble(2), cur.getString(3), cur.getLong(4));
			photoList.add(photo);
		}
		cur.close();
        this.photoList=photoList;
        photoCount=photoList.size();
		if (photoCount <= 0) {
			smallPhotoScroll.setVisibility(View.GONE);
		} else {
            //首先，边框调整
			smallPhotoScroll.setVisibility(View.VISIBLE);
			// Makes room for the thumbnail strip: in the example above, mapHeight goes from 2060
			// to 1820. drawRouteMarkers later replaces this with the measured map view size.
			this.mapHeight =this.mapHeight -smallPhotoSpacing;

			//然后，照片列表调整
			int horizontalSpacing = (int) (6 * density);
            smallPhotoWidth = smallPhotoColumnWidth + horizontalSpacing;
			int photoListWidth=smallPhotoWidth* photoCount;
            int smallPhotoHeight = smallPhotoSpacing+ (int) (12 *density);
			// Four or fewer thumbnails are centred; more keep their layout and scroll from the
			// left.
			if (photoCount <= 4) {
				FrameLayout.LayoutParams lp
						= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
				findViewById(R.id.llSmallPhoto).setLayoutParams(lp);
			}
			LinearLayout.LayoutParams lp2=
                    new LinearLayout.LayoutParams(photoListWidth, smallPhotoHeight);
			gvPhoto.setLayoutParams(lp2);
			gvPhoto.setColumnWidth(smallPhotoColumnWidth);
            gvPhoto.setHorizontalSpacing(horizontalSpacing);
			gvPhoto.setStretchMode(GridView.NO_STRETCH);
			gvPhoto.setNumColumns(photoCount);
			gvPhoto.setSelector(new ColorDrawable(Color.GRAY));

            /*路线照片网格布局*/
            gvPhoto.setOnItemClickListener(new PhotoItemClickListener2(this));
			smallPhotoScroll.setOnTouchListener(new PhotoScrollTouchListener(this));
            //预加载第一张大图
			RequestCreator request = Picasso.get().load(photoList.get(0).getPath());
			request.resize(photoWidth,photoHeight);
			request.centerInside();
			request.fetch();

            ZoomPagerAdapter2 adapter = new ZoomPagerAdapter2(photoList);
            vpPhoto.setAdapter(adapter);
			PhotoGridAdapter adapter2 = new PhotoGridAdapter(photoList);
			gvPhoto.setAdapter(adapter2);
		}//if(photoCount==0)...

	}//loadPhotos...
	public ArrayList<PhotoBean> photoList;
	/**
	 * 画出路线和所有的标记点
	 */
	public final void drawRouteMarkers(long srid) {
		View mapView=findViewById(R.id.map);
		this.mapWidth =mapView.getWidth();
		this.mapHeight=mapView.getHeight();
		Log.d(LOG_TAG,"map size:" + mapWidth + ", " + mapHeight);

		routeOverlay.width=this.mapWidth;
		routeOverlay.height=this.mapHeight;
		routeOverlay.points = routePoints;

		routeOverlay.attachTo(map, routeColor, routeWidth);
		routeOverlay.animateToRoute(map, mapWidth, mapHeight);
		//稍后记录地图中心和缩放级别
		handler.sendEmptyMessageDelayed(123, 800L);

		//查询对应路线的标记点
		ArrayList<MarkerBean> markers = new ArrayList<>();
		Cursor cur = RouteDatabase.db.query("tMarkerInSharedRoute", new String[]{
						"_id", "lat", "lng", "markerDesc", "color", "makeTime"},
				"srid = " + srid, null, null, null,
				" makeTime DESC ");
		while (cur.moveToNext()) {
			markers.add(new MarkerBean(cur.getLong(0), cur.getDouble(1), cur.getDouble(2),
					cur.getString(3), "", cur.getInt(4), cur.getLong(5), false));
		}
		cur.close();
		for (MarkerBean marker : markers) {
			double lat = marker.getLatitude();
			double lng = marker.getLongitude();
			long makeTime = marker.getMakeTime();
			int colorIndex = marker.getColor();
			// Negative colours fall back to red; others wrap, so colour 7 becomes 7 % 5 = 2, the
			// blue bitmap.
			if (colorIndex < 0) {
				colorIndex = 0;
			} else {
				colorIndex = colorIndex % markerBitmaps.length;
			}
			//添加标记点
			GoogleMap tmap = this.map;
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(lat, lng));
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(markerBitmaps[colorIndex]));
			markerOption.title(marker.getTitle());
			// The snippet is a timestamp prefix joined to the formatted coordinates; the title
			// comes from the marker's description column.
			markerOption.snippet(AppUtils.formatTimestampPrefix(16, makeTime)
					+ AppUtils.formatLatLng((float) lat, (float) lng));
			tmap.addMarker(markerOption);
		}

	}//drawRouteMarkers

	/**在地图上标出当前照片的位置*/
	public final void showCurrentPhoto() {
		int index = this.currentPhotoIndex;
		if (index >= 0 && index < photoList.size()) {
			PhotoBean photo = photoList.get(index);
			double lat = photo.getLatitude();
			double lng = photo.getLongitude();
			long takeTime = photo.getTakeTime();
			LatLng position = new LatLng(lat, lng);
			if (currentPhotoMarker == null) {
				if (map != null) {
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(position);
					markerOption.icon(BitmapDescriptorFactory.fromBitmap(selectedMarkerBitmap));
					markerOption.snippet(AppUtils.formatTimestampPrefix(16, takeTime)
							+ AppUtils.formatLatLng((float) lat, (float) lng));
					currentPhotoMarker = map.addMarker(markerOption);
				}
			} else {
				currentPhotoMarker.hideInfoWindow();
				currentPhotoMarker.setPosition(position);
				currentPhotoMarker.setSnippet(AppUtils.formatTimestampPrefix(16, takeTime)
						+ AppUtils.formatLatLng((float) lat, (float) lng));
			}
			if (map != null) {
				map.animateCamera(CameraUpdateFactory.newLatLng(position));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btnSwitch){
			rlPhotos.setVisibility(View.GONE);
			rlRouteInfo.setVisibility(View.VISIBLE);
			smallPhotoScroll.setVisibility(View.VISIBLE);
		}else if(id==R.id.llStar){
			//先切换状态，再更新计数
			if(starred=!starred){
				ivStar.setBackgroundResource(R.drawable.redstar_128);
				routeBean.setStars(++starCount);
				MyApp.isStarred=true;
			}else{
				ivStar.setBackgroundResource(R.drawable.whitestar_128);
				routeBean.setStars(--starCount);
				MyApp.isStarred=false;
			}
			tvStars.setText(starCount!=0 ? String.valueOf(starCount):"");

			/*其次，更新数据库两个数字*/
			long srid= routeSrid;
			boolean st=starred;
			int starCount=this.starCount;

			if(st){
				//星一下
				ContentValues values=new ContentValues();
				values.put("srid", srid);
				values.put("makeTime", System.currentTimeMillis());
				// With CONFLICT_IGNORE, a srid already in tSharedRouteMyStar adds no row. The new
				// total is written to tSharedRoute only when a row id above zero comes back, so
				// the local count changes only together with a new star row.
				long result=RouteDatabase.db.insertWithOnConflict("tSharedRouteMyStar", null, values,
						SQLiteDatabase.CONFLICT_IGNORE);
				if(result>0){
					Log.d(LOG_TAG,"add star success:"+srid);
					//更新total
					values.put("stars",starCount);
					// The same ContentValues is reused for the route update, so makeTime is
					// removed and only srid and stars are written.
					values.remove("makeTime");
					RouteDatabase.db.update("tSharedRoute", values, " srid=" + srid, null);
				}

			}else{
				//删除MYSTAR
				long result = RouteDatabase.db.delete("tSharedRouteMyStar", "srid=" + srid, null);
				if (result > 0) {
					Log.d(LOG_TAG, "delete star success:" + srid);

					//此时stars字段需要更新
					ContentValues values = new ContentValues();
					values.put("stars", starCount);
					values.remove("makeTime");
					RouteDatabase.db.update("tSharedRoute", values, " srid=" + srid, null);
				}//if(result>0)
			}//if()else...
		}else if(id==R.id.llReview){
			//跳转到评论页面
			Intent intent = new Intent(activity, RouteReviewActivity.class);
			// On return, onActivityResult refreshes the review count with request code 145 when
			// the bean reports reviews.
			launcherReview.launch(intent);
		}
		// 显示路线距离信息
		else  if (id == R.id.llRouteInfo) {
			View v2 = findViewById(R.id.tvRouteTime);
			int visibility = v2.getVisibility();
			// Time and description are hidden together; when shown again, the description appears
			// only if it is not blank.
			if (visibility == View.VISIBLE) {
				v2.setVisibility(View.GONE);
				v2 = findViewById(R.id.tvRouteDesc);
				v2.setVisibility(View.GONE);
			} else {
				v2.setVisibility(View.VISIBLE);
				v2 = findViewById(R.id.tvRouteDesc);
				if (null != routeDesc && !"".equals(routeDesc.trim())) {
					v2.setVisibility(View.VISIBLE);
				} else {
					v2.setVisibility(View.GONE);
				}


			}//if(visibility==View.VISIBLE)...
		} else if (id ==R.id.ibSatellite) {
            if (null != map) {
                //1=普通地图，2=卫星地图
                if (map.getMapType() == 1) {
                    map.setMapType(2);
                } else if (map.getMapType() == 2) {
                    map.setMapType(1);
                }
            }
        } else if (id ==R.id.ibZoom) {
            if (null != map) {
                // Uses the center recorded by message 123, falling back to the current camera
                // target if none has been recorded yet.
                LatLng target = lastCenter == null ? map.getCameraPosition().target : lastCenter;

                // Odd taps zoom out to level 9 and even taps go back to the recorded zoomLevel (15
                // if none was recorded): tap 1 gives 9, tap 2 gives zoomLevel.
                zoomToggleCount++;
                float level = zoomToggleCount % 2 == 0 ? zoomLevel : 9.0F;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, level));
            }
        }
	}

	public ViewPager.OnPageChangeListener pageListener;
	public ViewPager vpPhoto;
	@Override
	public final void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG,"RPA3: onDestroy---");
        // vpPhoto is assigned before any early finish in onCreate, so it is set here whenever
        // onCreate got past setContentView.
        vpPhoto.removeOnPageChangeListener(pageListener);
    }

	public ActivityResultLauncher launcherPickRoute;
	public ActivityResultLauncher launcherDelete;
	public ActivityResultLauncher launcherReview;

	/**上次从数据库读取的星星*/
	public boolean savedStarred;
	/**实时的状态*/
	public boolean starred;

	/**
	 * Static, with only a weak reference to the activity, so queued or delayed messages do not
	 * keep a finished activity in memory. A message that arrives after the activity has been
	 * collected is only logged.
	 */
	public static final class ActivityHandler extends Handler{
		public final WeakReference<RoutePhotoActivity32> activityRef;

		public ActivityHandler(Looper looper,RoutePhotoActivity32 activity){
			super(looper);
			activityRef=new WeakReference<>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			RoutePhotoActivity32 activity=activityRef.get();
			if(null!=activity) {
				int messageId;
				switch (msg.what){
					// Draws markers only if the map is already ready, because drawRouteMarkers
					// needs both map and routeOverlay. If the map is not ready yet, onMapReady
					// draws them, since routePoints is then non-empty.
					case 72:
						//路线数据已保存到本地
						if (activity.map != null) {
							activity.drawRouteMarkers(activity.routeSrid);
						}
						activity.loadPhotos(activity.routeSrid);
						break;

                    // The delayed message sent by drawRouteMarkers; it records the camera after
                    // the route animation has had time to run.
                    case 123:
                        //记录当前地图中心和缩放级别
                        if(null!=activity.map){
                            activity.zoomLevel = activity.map.getCameraPosition().zoom;
                            activity.lastCenter = activity.map.getCameraPosition().target;
                        }
                        break;

                    case 84:
                        break;

                    case 80:
                        //下载的路线详情
						ResponseBean bean66 = (ResponseBean) msg.obj;
						if (bean66.getErrorCode() == 0) {
							if (bean66.getRecordsNumber() > 0) {
								String str66 = bean66.getMessage();
								SharedRouteBean route = JSON.parseObject(str66, SharedRouteBean.class);
								String aid = route.getAid();
								String srid = String.valueOf(route.getSrid());
								String points = route.getPoints();
								if ("".equals(aid) || "".equals(points)) {
									//No such route on server,so remove it from local storage.
									Log.e(LOG_TAG, "no such route, so to remove it.");
									RouteDatabase db = activity.database;
									String sql = "DELETE FROM tSharedRoute where srid=" + srid;
									db.execute(sql);
									activity.showSnackbar("找不到这条路线，已删除。");
								} else {
									Snackbar.make(activity.findViewById(R.id.container),
											"路线处理中...", 1500).show();
									// 存入数据库
									new Thread(new SharedRouteSaver(activity, points, route, srid, aid)).start();
								}//if("".equals(aid)...else
							}
						} else {//if( bean66.getErrorCode() == 0)... else
							Log.e(LOG_TAG, "Download Error:" + bean66.getMessage());
                        }
                        break;

					// Codes 199 and 198 report a network error and an unreadable response, each as
					// a short snackbar.
					case 199:

						messageId = R.string.hint_network_error;
						Snackbar.make(activity.findViewById(R.id.container),
								messageId, Snackbar.LENGTH_SHORT).show();
						break;
					case 198:
						messageId = R.string.error_parsing_response;
						Snackbar.make(activity.findViewById(R.id.container),
								messageId, Snackbar.LENGTH_SHORT).show();
						break;

					default:
						Log.v(LOG_TAG, "Unhandled message: " + msg.what);
				}//switch(msg.what)...
			}else{//if(null!=activity)...
				Log.e(LOG_TAG,"RPA3: WeakReference is GCed====");
            }
		}//handleMessage
	}//ActivityHandler

	public Intent longPressIntent;

	/**
	 * Besides uploading the star change, drops pending handler messages so no drawing or camera
	 * read runs while the activity is stopped.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		Log.d(LOG_TAG,"RPA32:onStop---");

        // The star change is uploaded only when the state differs from the last one read or sent,
        // so starring and unstarring in one visit sends nothing; "1" adds a star and "-1" removes
        // one.
        if (starred != savedStarred) {
            long routeSrid=this.routeSrid;
            if(AppUtils.isNetworkConnected(connectivityManager)){
                GroupRouteClient networkHelper=this.networkHelper;
                String action = starred ? "1" : "-1";
                String myid= MyApp.userId;
				networkHelper.doUploadStar(routeSrid,action, myid);
				// savedStarred is updated only when the upload was attempted; offline, the
				// difference remains, and a later onStop sends it.
				savedStarred = starred;
            }
        }
		//后面就不要发消息了
		handler.removeMessages(72);
		handler.removeMessages(84);
		handler.removeMessages(123);
		handler.removeMessages(80);
	}//public void onStop ...

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		if (itemId == R.id.miShare) {
			Intent intent = new Intent(activity, RouteShareActivity.class);
			intent.putExtra("com.privilia.android.myglocations.routeSrid", routeBean.getSrid());
			intent.putExtra("com.privilia.android.myglocations.routeName", routeBean.getRouteName());
			startActivity(intent);
			return true;
		}
		if (itemId == R.id.miFollow) {
			if (AppUtils.isDeadlinePassed(this)) {
				Snackbar snackbar = Snackbar.make(findViewById(R.id.container),
						R.string.hint_expired, Snackbar.LENGTH_LONG);
				snackbar.setAction(R.string.button_unlock, new DialogActionClickListener(this, 2));
				snackbar.show();
			} else {
				RouteDatabase db = database;
				long srid = routeBean.getSrid();
				// The bean and the confirmation change only when at least one row was updated.
				if (db.setGroupRouteSelected(true, srid) > 0) {
					routeBean.setSelected(true);
					showSnackbar(getString(R.string.message_track_selected));
				}
			}
			return true;
		}
		if (itemId == R.id.miDelete) {
			longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "delete");
			launcherDelete.launch(longPressIntent);
			return true;
		}
		if (itemId == R.id.miEdit) {
			new EditSharedRouteDialogFragment(routeBean.getRouteName(), routeColor, routeWidth)
					.show(getSupportFragmentManager(), "EditSharedRoute");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_route_photo3, menu);
		// Tints the inflated menu icons before the menu is shown.
		MenuHelper.tint(menu);
		return true;
	}//onCreateOptionsMenu(...


	@Override
	public final void onPause() {
		super.onPause();
		Log.d(LOG_TAG,"RPA32:onPause-----");
	}

	/**
	 * View holder kept in each thumbnail view's tag, so a recycled view skips findViewById.
	 */
	public static final class ImageHolder {
		public ImageView imageView;
	}

	public final class PhotoGridAdapter extends BaseAdapter {
		public final List<PhotoBean> photos;

		public PhotoGridAdapter(ArrayList<PhotoBean> photos2) {
			this.photos = photos2;
		}

		@Override
		public final int getCount() {
			return this.photos.size();
		}

		@Override
		public final Object getItem(int arg0) {
			return photos.get(arg0);
		}

		@Override
		public final long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses convertView when the grid supplies one. The path is read from the activity's
		 * photoList, which loadPhotos sets to the same list given to this adapter. Each thumbnail
		 * is scaled and center-cropped to smallPhotoColumnWidth by smallPhotoSpacing, for example
		 * 240x240.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder2;
			ImageView imageView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.small_photo_wall_layout, null);
				holder2 = new ImageHolder();
				holder2.imageView = (ImageView) convertView
						.findViewById(R.id.ivSmallPhoto);
				convertView.setTag(holder2);
			} else {
				holder2 = (ImageHolder) convertView.getTag();
			}
			imageView = holder2.imageView;
			String photoPath = photoList.get(position).getPath();
			RequestCreator request = Picasso.get().load(photoPath);
			//小图布局参数
			request.resize(smallPhotoColumnWidth,smallPhotoSpacing );
			request.centerCrop();
			request.into(imageView,null);



			return convertView;
		}//getView

	}// PhotoGridAdapter

	public final class ZoomPagerAdapter2 extends PagerAdapter{
	    public final int layoutId;
	    public final ArrayList<PhotoBean> photos;

	    public ZoomPagerAdapter2(ArrayList<PhotoBean> photos){
            layoutId=R.layout.zoom_image_layout;
            this.photos=photos;
        }


	    /**
	     * instantiateItem returns the inflated page view itself as the key, so identity is enough
	     * here and destroyItem can cast the key back to a View.
	     */
	    @Override
	    public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }//isViewFromObject

        @Override
        public final int getCount() {
            return photos.size();
        }//getCount


        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }//destroyItem

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View view = layoutInflater.inflate(layoutId, null);
            ZoomImageView imageView = view.findViewById(R.id.zoom_image_view);
            String photoPath = photos.get(position).getPath();
            RequestCreator request = Picasso.get().load(photoPath);
            // RGB_565 stores two bytes per pixel instead of four, and NO_CACHE keeps these
            // screen-sized bitmaps out of Picasso's memory cache; pages are scaled with
            // centerInside to photoWidth by photoHeight.
            request.config(Bitmap.Config.RGB_565);
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE);
            //大图布局参数
            request.resize(photoWidth,photoHeight);
            request.centerInside();
            request.into(imageView);
            container.addView(view);
            return view;
        }//instantiateItem
    }

	//指向本页的属性
	public RoutePhotoActivity32 activity;
	public LayoutInflater inflater;
	public FirebaseAnalytics analytics;

	public int photoCount;
	public int smallPhotoWidth;
    public HorizontalScrollView smallPhotoScroll;
	/**路线名字*/
	public String routeName;
	public String routeDesc;
	/**路线的位置点*/
	public ArrayList<LatLng> routePoints;
	public LinearLayout rlRouteInfo;
	public RelativeLayout rlPhotos;
	public ImageView ivStar;
	public TextView tvPhotoIndex;
	public TextView tvPhotoTime;
	public GridView gvPhoto;
	/** 当前照片的位置标记*/
	public Marker currentPhotoMarker = null;

	public LatLng lastCenter;
	public int currentPhotoIndex;

	/**
	 * Default return level for the zoom toggle, until message 123 records the real camera zoom.
	 */
	public float zoomLevel = 15.0F;
	public int zoomToggleCount = 0;
	//控件大小，照片大小
	public int mapWidth;
	public int mapHeight;
	//大图尺寸
	public int photoWidth;
	public int photoHeight;
	public int smallPhotoColumnWidth;
	public int smallPhotoSpacing;

    public long routeSrid = 0L;
    public float density;
	public int routeWidth, routeColor;
	public int starCount;

	public Bitmap[] markerBitmaps;
	public Bitmap selectedMarkerBitmap;

	/**
	 * Null until onMapReady; several methods check it before use, because map callbacks may arrive
	 * after onCreate.
	 */
	public GoogleMap map=null;
	public RouteDatabase database;
	public SharedRouteBean routeBean;
	public GroupRouteClient networkHelper;
	public ActivityHandler handler;


	@Override
	public final void onMapReady(GoogleMap googleMap) {
		Log.d(LOG_TAG,"---map ready------");
		this.map = googleMap;
		UiSettings settings=map.getUiSettings();
		settings.setZoomControlsEnabled(false);
		settings.setCompassEnabled(true);
		settings.setMapToolbarEnabled(false);
		// The zoom-control and toolbar settings are applied twice; the later calls decide the
		// result, so zoom controls end up enabled and the map toolbar disabled.
		settings.setZoomControlsEnabled(true);
		settings.setMapToolbarEnabled(false);

		LatLng china = new LatLng(36.066, 109.731);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(china, 3.0F));

		map.setOnMapLongClickListener(new MarkerClickHandler());

		map.setOnMarkerClickListener(new MarkerClickHandler());

		applyMapTheme();

        //添加 InfoWindow
        if (map != null) {
            map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));
        }

		/*初始化routeOverlay */
		routeOverlay = new RouteOverlay(activity,this.map,routeColor,routeWidth,density);
		if(routePoints.size() > 0) {
			drawRouteMarkers(routeSrid);
		}
	}//onMapReady

	public TextView tvStars;
	public TextView tvReviews;

	//地图随系统切换
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		Log.d(LOG_TAG,"RPA3 :onConfigurationChanged---");
		super.onConfigurationChanged(newConfig);
		applyMapTheme();
	}
	/**
	 * Light mode uses map type 1 (normal) and dark mode type 4 (hybrid); an undefined night mode
	 * leaves the type as it is. It dereferences map, so it must run only after onMapReady.
	 */
	public final void applyMapTheme() {
		int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (nightMode) {
		case Configuration.UI_MODE_NIGHT_NO:
			Log.d(LOG_TAG,"light mode---");
			//普通地图
			map.setMapType(1);
			break;
		case Configuration.UI_MODE_NIGHT_YES:
			Log.d(LOG_TAG,"Dark mode---");
			//混合地图
			map.setMapType(4);
			break;

		}

	}
	/*简单方法封装 */
	public final void showSnackbar(String msg) {
		Snackbar.make(findViewById(R.id.container), msg, Snackbar.LENGTH_SHORT).show();
	}


	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 132 with result 3 hands the route back to its group through setRouteSharedToGroup
		// and closes this screen with result 20 if a row changed; otherwise the route stays and a
		// not-deleted message is shown.
		if(requestCode==132) {
			Log.d(LOG_TAG, "RoutePhoto:returned from longpressRoutelist---");
			if (resultCode == 3) {
				RouteDatabase db = database;
				long sgid = routeBean.getSgid();
				long srid = routeSrid;

				/*调用数据库方法*/
				if (db.setRouteSharedToGroup(sgid,srid) > 0) {
					showSnackbar(getString(R.string.hint_route_deleted, routeName));
					Log.d(LOG_TAG, "route name:" + routeName + "," + routeSrid + " is deleted!");
					setResult(20);
					finish();
				} else {
					showSnackbar(getString(R.string.hint_route_not_deleted, routeName));
					Log.d(LOG_TAG, "route name:" + routeName + "," + routeSrid + " is NOT deleted!");
				}
			}
		}else if(requestCode==145){
			Log.d(LOG_TAG,"RPA32: returned from subActivity"+"-----");
			// Only a non-zero review count is written, so a count that drops to zero keeps the old
			// text.
			if(routeBean.getReviews()!=0){
				tvReviews.setText(String.valueOf(routeBean.getReviews()));
			}
		}
	}


}
