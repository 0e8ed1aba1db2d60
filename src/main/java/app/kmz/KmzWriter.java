/*
 * Exports the route held in MyApp.currentRoute as a zipped KML archive written to a content URI or
 * an open file stream. The constructors copy the route's name, description, time window and type,
 * and wrap the target in a ZipOutputStream. startWriteTask then runs WriteKmzTask off the main
 * thread. That task loads photos for the time window, writes a doc.kml entry through writeKml and
 * the small print helpers, then copies each photo into an images entry and closes the stream. The
 * helpers share the writer field, which only the task assigns, and progress text goes to whichever
 * known activity type started the export.
 */
package app.kmz;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.io.ImportActivity;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import util.FileNameSanitizer;

public final class KmzWriter {
    /**
     * Name and description are read from the current route when the writer is built, and are
     * escaped through xmlText wherever they are written as element text.
     */
    public final String routeName;
    public final String routeDesc;
    /**
     * Start and end of the route in epoch milliseconds. The photo, marker and track-point queries
     * all use this window, and startTime also dates the file name.
     */
    public long startTime;
    public long endTime;
    public String fileName;
    public Activity activity;
    public final RouteDatabase database;
    public final int routeType;
    /**
     * The background task writes every entry into this stream and closes it in its finally block.
     * It stays null if the URI cannot be opened.
     */
    public ZipOutputStream zipStream;
    /**
     * Wraps zipStream and is assigned only inside WriteKmzTask just before writeKml runs. Helpers
     * that print without a null check need it set first.
     */
    public PrintWriter writer;
    /**
     * MyApp.currentRoute must be set before construction, since every route field is read from it.
     * If the URI cannot be opened, a short toast is shown and zipStream is left null.
     */
    public KmzWriter(Activity act, RouteDatabase database, Uri fileUri)
    {
        this.activity = act;
        this.database = database;

        routeName = MyApp.currentRoute.getRouteName();
        routeDesc = MyApp.currentRoute.getRouteDesc();
        startTime = MyApp.currentRoute.getStartTime();
        endTime = MyApp.currentRoute.getEndTime();
        this.routeType = MyApp.currentRoute.getRouteType();

        this.fileName = buildFileName();
        try {
            OutputStream outStream = act.getContentResolver().openOutputStream(fileUri);
            zipStream = new ZipOutputStream(outStream);
        } catch (FileNotFoundException e) {
            Toast.makeText(activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
    /**
     * Takes an already opened file stream, so there is no toast path. The route fields are read
     * from the current route exactly as in the URI constructor.
     */
    public KmzWriter(RoutePhotoActivity2 act, RouteDatabase db, FileOutputStream outStream)
    {
        this.activity = act;
        this.database = db;
        routeName = MyApp.currentRoute.getRouteName();
        routeDesc = MyApp.currentRoute.getRouteDesc();
        startTime = MyApp.currentRoute.getStartTime();
        endTime = MyApp.currentRoute.getEndTime();
        this.routeType = MyApp.currentRoute.getRouteType();


        Objects.requireNonNull(act.getExternalFilesDir(null)).getPath();
        this.fileName = buildFileName();

        zipStream = new ZipOutputStream(outStream);

    }
    /**
     * Turns the start time into a local-time suffix. A route named Walk yields Walk_, then
     * fourteen digits for year, month, day, hour, minute and second, then .kmz. The sanitizer
     * decides which characters of the name survive.
     */
    public String buildFileName(){
        Date date = new Date(startTime);
        DateFormat df = new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());
        return FileNameSanitizer.sanitize(routeName) + df.format(date) + ".kmz";
    }
	/**
	 * A one-thread executor with an unbounded queue. It is shut down once this task is queued,
	 * so its thread ends when the task finishes.
	 */
	public void startWriteTask()
{
		LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
		ThreadPoolExecutor threadExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, taskQueue);
		WriteKmzTask mTask = new WriteKmzTask();
		// executeOnExecutor runs doInBackground on the pool thread, while onProgressUpdate and
		// onPostExecute still run on the main thread.
		mTask.executeOnExecutor(threadExecutor);
		threadExecutor.shutdown();
	}
	/**
	 * start to write kml file. will read data from database
	 */
	public void writeKml(String userName, ArrayList<PhotoBean> photo_array){    	
		// Emits the whole doc.kml in order: header and styles, a Photos folder, a markers folder,
		// then a tracks folder holding a start placemark, one gx:Track and an end placemark with a
		// text summary. An empty photo, marker or location list omits its folder. userName is
		// written unescaped as each photo overlay's author.
		Log.d("MyGLocations", "Now begin to write kml in kmz file---");
		String name = this.routeName;
    	String desc = this.routeDesc;
    	
    	// When the writer is null, the header is skipped with an error log and the method carries
    	// on to the data sections.
    	if(writer!=null){
	    	writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
			writer.println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
			writer.println("xmlns:atom=\"http://www.w3.org/2005/Atom\">");
			writer.println("<Document>");
			writer.println("<open>1</open>");
			writer.println("<visibility>1</visibility>");
			// xmlText turns characters such as & and < into entities, so route text cannot break
			// the XML structure.
			writer.println("<name>" +xmlText(name)+ "</name>");
			writer.println("<description>" +xmlText(desc)+ "</description>");//route desc
			writer.println("<atom:author><atom:name>" +"My Footprint from Sam Rivers"+ "</atom:name></atom:author>");
			
			// Create a custom icon
			writer.println("<Style id=\"track\">");
			writer.println("<LineStyle><color>7f0000ff</color><width>4</width></LineStyle>");
			writer.println("<IconStyle>");
				writer.println("<scale>1.3</scale>");
				writer.println("<Icon><href>http://earth.google.com/images/kml-icons/track-directional/track-0.png</href></Icon>");
			writer.println("</IconStyle>");
			writer.println("</Style>");
			
			// Icon styles for the start/end markers, statistics and waypoints
			writeIconStyle(32, 1, "start", "http://maps.google.com/mapfiles/kml/paddle/grn-circle.png");
			writeIconStyle(32, 1, "end", "http://maps.google.com/mapfiles/kml/paddle/red-circle.png");
			writeIconStyle(20,  2, "statistics", "http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png");
			writeIconStyle(20,  2, "waypoint", "http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png");
    	}else{
    		Log.e("MyGLocations", "printWriter == null");
    	}
		// photo_array must be non-null, because its size is read here even when the header was
		// skipped.
		Log.d("MyGLocations", "1. header finished---" + photo_array.size());
		//write photo overlays
		if(photo_array.size()>0){
			startFolder("Photos");//write folder--------------------
			for(PhotoBean photo:photo_array){
				if(writer!=null){
					// Keeps what follows the last separator, so /sdcard/DCIM/a.jpg gives a.jpg.
					// writePhoto names its zip entry by the same rule, which lets the images/a.jpg
					// href resolve inside the archive.
					String filename = (photo.getPath().substring(photo.getPath().lastIndexOf(File.separator)+1));
					writer.println("<PhotoOverlay>");					
					writer.println("<name>" +filename+ "</name>");
					writer.println("<description><![CDATA[]]></description>");//TODO if photo has desc then put it here
					writer.println("<open>1</open>");
					writer.println("<visibility>1</visibility>");
					writer.println("<atom:author><atom:name>" +userName+ "</atom:name></atom:author>");
					writer.println("<TimeStamp><when>" +FileNameSanitizer.formatTime(photo.getTakeTime())+ "</when></TimeStamp>");
					writer.println("<styleUrl>#waypoint</styleUrl>");
					
					writer.println("<Icon> <href>images" +File.separator+filename+ "</href> </Icon>");
					writer.println("<rotation>0</rotation>");
					writer.println("<ViewVolume>  <near>1000</near>  <leftFov>-60</leftFov>  <rightFov>60</rightFov>  <bottomFov>-60</bottomFov>  <topFov>60</topFov></ViewVolume>");
					// KML puts longitude before latitude in coordinates.
					writer.println("<Point><coordinates>" +photo.getLongitude() +","+photo.getLatitude()+"</coordinates></Point>");
					writer.println("<shape>rectangle</shape>");
					
					writer.println("</PhotoOverlay>");
				}else{
		    		Log.e("MyGLocations", "printWriter == null");
		    	}
			}
			if(writer!=null){
				// startFolder leaves its Folder open, so each section prints its own closing tag.
				writer.println("</Folder>");
			}
		}
		Log.d("MyGLocations", "2. photoOverlay finished---");
		//Write markers to kmz file --- 
		ArrayList<MarkerBean> markers = database.loadMarkers(1, startTime, endTime);
		if(markers.size()>0){
			startFolder(activity.getString(R.string.markers));//write folder *****************
			for(MarkerBean marker:markers){
				//write Placemark
				writePlacemark(marker.getTitle(), "", "waypoint", marker.getLatitude(), marker.getLongitude(), -999, marker.getMakeTime());
			}
			if(writer!=null){
				writer.println("</Folder>");
			}
		}
		Log.d("MyGLocations", "3. markers finished---");
		//Write track locations to kmz file --
		
		ArrayList<LocationBean> locationArray = database.loadTrackLocationsDetailed(startTime, endTime, MyApp.currentRoute.getMaxAccuray());
		int arrayLen = locationArray.size();
		if(arrayLen>0){
			startFolder(activity.getString(R.string.tracks));//write folder /////////////////
			// This is the start of the track, so write a marker
			LocationBean markerStart = locationArray.get(0);
			double markerLat = markerStart.getLatitude();
			double markerLon = markerStart.getLongitude();
			float markerAltitude = (float) markerStart.getAltitude();
			long markerTime = markerStart.getLocationTime();
			String markerDescription = "";
			String markerName = name;
			// Write out the marker
			if(writer!=null)
				writePlacemark(activity.getString(R.string.marker_route_start), markerDescription, "start", markerLat, markerLon, markerAltitude, markerTime);
			// Opens Placemark, gx:MultiTrack and gx:Track. The matching closing tags are printed
			// further down in reverse order, so any new track content must go between them.
			starkTrack(markerName);
			
			// Times and coordinates pair up by position, so this loop and the next must visit the
			// same list in the same order.
			for(LocationBean singleLocation:locationArray){
				long time = singleLocation.getLocationTime();
				if(writer!=null)
					writer.println("<when>" +FileNameSanitizer.formatTime(time)+ "</when>");
			}
			
			for(LocationBean singleLocation:locationArray){
				double latitude = singleLocation.getLatitude();
				double longitude = singleLocation.getLongitude();
				float altitude = (float) singleLocation.getAltitude();
				if(writer!=null)
					writer.println("<gx:coord>"+longitude + " " +latitude+  " " +altitude+ "</gx:coord>");
			}
			
			if(writer!=null){
				writer.println("<ExtendedData>");
				// Each SimpleArrayData list must hold one value per track point in track order, so
				// every loop below runs over all arrayLen locations.
				writer.println("<SchemaData schemaUrl=\"#schema\">");
			}
			// Write out the gx:SimpleArrayData - speed
			startSimpleArray("speed");
			for (int i = 0; i < arrayLen; i++) {
				LocationBean singleLocation = locationArray.get(i);
		
				writeValue(singleLocation.getSpeed());
			}
			if(writer!=null)
				writer.println("</gx:SimpleArrayData>");
			
			// Write out the gx:SimpleArrayData - accuracy
			startSimpleArray("accuracy");
			for (int i = 0; i < arrayLen; i++) {
				LocationBean singleLocation = locationArray.get(i);
		
				writeValue(singleLocation.getAccuracy());
				
			}
			if(writer!=null)
				writer.println("</gx:SimpleArrayData>");
		
			// Write out the gx:SimpleArrayData - bearing
			startSimpleArray("bearing");
			for (int i = 0; i < arrayLen; i++) {
				LocationBean singleLocation = locationArray.get(i);
			
				writeValue(singleLocation.getBearing());
			
			}
			if(writer!=null)
				writer.println("</gx:SimpleArrayData>");
			
			if(writer!=null){
				writer.println("</SchemaData>");
				writer.println("</ExtendedData>");
			}
			
			if(writer!=null)
				writer.println("</gx:Track>");
			
			// This is the end of the track, so write a marker 
			LocationBean markerEnd = locationArray.get(arrayLen-1);
			double markerLat2 = markerEnd.getLatitude();
			double markerLon2 = markerEnd.getLongitude();
			float markerAltitude2 = (float) markerEnd.getAltitude();
			long markerTime2 = markerEnd.getLocationTime();
			if(writer!=null){
				// Closing the MultiTrack and Placemark before the end placemark makes that
				// placemark a sibling inside the tracks folder rather than part of the track.
				writer.println("</gx:MultiTrack>");
				writer.println("</Placemark>");
				String routeName2 = name + "(" + activity.getString(R.string.marker_route_end) + ")";
				Resources res = activity.getResources();
				// The label is the route_type_arrays entry at the index AppUtils.yearIndex returns
				// for the stored route type.
				String routeType = (res.getStringArray(R.array.route_type_arrays))[AppUtils.yearIndex(this.routeType)];
				MyRouteBean currentRoute = MyApp.currentRoute;
				String totalDistance = AppUtils.formatDistanceShort(currentRoute.getDistance());
				long totalTimeLong = currentRoute.getEndTime() - currentRoute.getStartTime();
				String totalTime = AppUtils.formatDuration(totalTimeLong);
				// Distance times 3600 divided by milliseconds. A distance of 5000 over 1,800,000
				// ms gives 3600*5000/1800000 = 10, which with distance in metres is km/h.
				float averageSpeedFloat = (3600.0F * currentRoute.getDistance()) / totalTimeLong;
				String averageSpeed = AppUtils.formatSpeed(averageSpeedFloat, false, true);
				String max_speed = AppUtils.formatSpeed(currentRoute.getMaxSpeed(), false, true);
				String max_elevation = AppUtils.formatDistance(MyApp.maxAltitude, true);
				String min_elevation = AppUtils.formatDistance(MyApp.minAltitude, true);
				String elevation_Gain = AppUtils.formatDistance(MyApp.totalAscent, true);
				long movingTimeLong = currentRoute.getDuration();
				String movingTime = AppUtils.formatDuration(movingTimeLong);
				// Same formula, but divided by the route's duration value instead of end minus
				// start. The result differs from averageSpeed whenever those two times differ.
				float movingAvgSpeedFloat = (3600.0F * currentRoute.getDistance()) / movingTimeLong;
				String movingAvgSpeed = AppUtils.formatSpeed(movingAvgSpeedFloat, false, true);
				// Paces reuse formatSpeed with its first flag set. Average pace uses the stored
				// average speed, while average moving pace uses the computed moving speed.
				String avgPace = AppUtils.formatSpeed(currentRoute.getAverageSpeed(), true, true);
				String avgMovingPace = AppUtils.formatSpeed(movingAvgSpeedFloat, true, true);
				String fastest_pace = AppUtils.formatSpeed(currentRoute.getMaxSpeed(), true, true);
				// The summary is plain text with newlines. writePlacemark escapes it through
				// xmlText, so characters such as & are encoded while the newlines stay.
				StringBuilder summaryBuider = new StringBuilder();
				summaryBuider.append("Created by My Tracks on Android\n\n");
				summaryBuider.append("Name: " + name + "\n");
				summaryBuider.append("Description: " + desc + "\n");
				summaryBuider.append("Activity type: " + routeType + "\n");
				summaryBuider.append("Total distance: " + totalDistance + "\n");
				summaryBuider.append("Total time: " + totalTime + "\n");
				summaryBuider.append("Moving time: " + movingTime + "\n");
				summaryBuider.append("Average speed: " + averageSpeed + "\n");
				summaryBuider.append("Average moving speed: " + movingAvgSpeed + "\n");
				summaryBuider.append("Max speed: " + max_speed + "\n");
				summaryBuider.append("Average pace: " + avgPace + "\n");
				summaryBuider.append("Average moving pace: " + avgMovingPace + "\n");
				summaryBuider.append("Fastest pace: " + fastest_pace + "\n");
				summaryBuider.append("Max elevation: " + max_elevation + "\n");
				summaryBuider.append("Min elevation: " + min_elevation + "\n");
				summaryBuider.append("Elevation gain: " + elevation_Gain + "\n");
				summaryBuider.append("Max grade: \nMin grade:\n");
				summaryBuider.append("Recorded: " + AppUtils.formatTimestampPrefix(19, this.startTime));
				String summary = summaryBuider.toString();
				writePlacemark(routeName2, summary, "end", markerLat2, markerLon2, markerAltitude2, markerTime2);
			}
			
			if(writer!=null)
				writer.println("</Folder>");
			
		}
		Log.d("MyGLocations", "4. locations finished---");
		if(writer!=null){
			writer.println("</Document>");
			writer.println("</kml>");
		}
		// PrintWriter buffers, so flushing pushes the KML into the zip entry before the task
		// closes that entry. Without it, doc.kml could be cut short.
		writer.flush();
		Log.d("MyGLocations", "End of writing kml in kmz.---");
	}
	
	/**
	 * Write a photo of the route to the zip output stream.
	 * @throws IOException
	 */
	public static void writePhoto(ZipOutputStream zipStream, String photoPath) throws IOException{
		FileInputStream in = null;
		Log.d("MyGLocations", "begin to write photo to kmz:"+photoPath);
		File file = new File(photoPath);
		zipStream.putNextEntry(new ZipEntry("images"+File.separator+photoPath.substring(photoPath.lastIndexOf(File.separator) + 1)));		
        try {
              in = new FileInputStream(file);
              byte[] buf = new byte[8192];
              int len;
              while ((len = in.read(buf)) != -1){
            	  zipStream.write(buf, 0, len);
              }
        }catch (FileNotFoundException e) {
        	Log.e("MyGLocations", "File not found:"+photoPath, e);
        }catch (IOException e) {
        	Log.e("MyGLocations", "IOException", e);
        }finally{
        	if(in != null)
        		in.close();
        }
        zipStream.closeEntry();
        Log.d("MyGLocations", "end to write photo----.");
	}
	
	 /**
	  * Prints one Style block whose hotspot uses the two paddings as pixel offsets. It does not
	  * check for a null writer, so the writer must already be set.
	  */
	 public void writeIconStyle(int paddingX, int paddingY, String id, String iconHref) {
		    writer.println("<Style id=\"" + id + "\"><IconStyle>");
		    writer.println("<scale>1.3</scale>");
		    writer.println("<Icon><href>" + iconHref + "</href></Icon>");
		    writer.println("<hotSpot x=\"" + paddingX + "\" y=\"" + paddingY + "\" xunits=\"pixels\" yunits=\"pixels\"/>");
		    writer.println("</IconStyle></Style>");
		  }
	
	/**
	 * Opens a Folder and leaves it open for the caller to close. The name is written unescaped.
	 */
	public void startFolder(String name) {
    if (writer==null) return;
    writer.println("<Folder><name>" + name + "</name>");
    writer.println("<open>1</open>");
	}
	
	/**
	 * Opens one named array, which the caller closes after writing one value per track point.
	 */
	public void startSimpleArray(String id) {
    if (writer==null) return;
    writer.println("<gx:SimpleArrayData name=\"" + id + "\">");
	}
	
	/**
	 * Keeps one slot per point even for negative readings: speeds 1.5 then -1 give a 1.5 value
	 * followed by an empty one. It does not check for a null writer.
	 */
	public void writeValue(float value) {
    if (value >= 0.0f) {
      writer.println("<gx:value>" + value + "</gx:value>");
    } else {
      // empty tag for negative values
      writer.println("<gx:value></gx:value>");
    }
	}
	
	 /**
	  * Does nothing when the writer is null; the later closing tags are then skipped by their own
	  * null checks.
	  */
	 private void starkTrack(String name) {
	    if (writer==null) return;
	    // start the track placemark and give it a name
	    writer.println("<Placemark id=\"tour\">");
	    writer.println("<name>" + xmlText(name) + "</name>");
	    writer.println("<description></description>");
	    writer.println("<styleUrl>#track</styleUrl>");
	    writer.println("<gx:MultiTrack>");
	    writer.println("<altitudeMode>absolute</altitudeMode>");
	    writer.println("<gx:interpolate>0</gx:interpolate>");
	    writer.println("<gx:Track>");
}
	 /**
	  * type must be one of the style ids written in the header. An altitude above -999 is added as
	  * a third coordinate, so a real altitude of 0 is kept while the markers' -999 yields
	  * longitude and latitude only.
	  */
	 public void writePlacemark(String name, String description, String type, double latitude, double longitude, float altitude, long time) {
			
		    writer.println("<Placemark>");
		    writer.println("<name>" + xmlText(name) + "</name>");
		    writer.println("<description>" + xmlText(description) + "</description>");
		    
		    writer.println("<TimeStamp><when>" +FileNameSanitizer.formatTime(time)+ "</when></TimeStamp>");
			writer.println("<styleUrl>#" + type + "</styleUrl>");
		    writer.println("<Point>");
		    if (altitude > -999) {
		      writer.println("<coordinates>" + longitude + "," + latitude + "," + altitude + "</coordinates>");
		    } else {
		      writer.println("<coordinates>" + longitude + "," + latitude + "</coordinates>");
		    }
		    writer.println("</Point>");
		    writer.println("</Placemark>");
	 }
	/**
	 * Loads photos and assigns them coordinates before writing the KML, because each overlay
	 * prints its photo's latitude and longitude. doc.kml is written first, then each photo as its
	 * own entry. Any IOException is logged, the stream is closed in finally, and the result is
	 * always an empty string.
	 */
	public final class WriteKmzTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			Log.d("MyGLocations", "WriteKmzTask-doInBackground()------");
			try {
				this.publishProgress(fileName+"\nwrite kmz file---");

				ArrayList<PhotoBean> photoArray = database.loadCameraPhotos(activity.getContentResolver(), startTime, endTime);
				database.assignPhotoLatLng(startTime, endTime, photoArray);

				ZipEntry entry = new ZipEntry("doc.kml");
				zipStream.putNextEntry(entry);
				// This is the only assignment of writer, so writeKml and its helpers depend on the
				// task reaching this step.
				writer = new PrintWriter(zipStream);
				writeKml("", photoArray);	
				zipStream.closeEntry();
				
				
				Log.d("MyGLocations", "begin to write photo files ");
				int photo_index = 0;
				int photo_size = photoArray.size();
				Log.d("MyGLocations", "photo count="+photo_size);
				if(photo_size > 0){
				for(PhotoBean pb:photoArray){
					 // Progress reads as the file name, a newline, then writing photo: 2/5, with
					 // the index counted from 1.
					 this.publishProgress(fileName+"\nwriting photo: "+(++photo_index)+"/"+photo_size);
					 KmzWriter.writePhoto(zipStream, pb.getPath());
				}
				}
				if(fileName!=null)
					this.publishProgress(fileName+"\nDone.");
				else
					this.publishProgress("\nDone.");
				
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("MyGLocations", "IO Exception when writing kmz file", e);
			} finally {
				// Closing the ZipOutputStream writes the archive's central directory. Without it
				// the output would not open as a zip.
				if(zipStream!=null){
					try {
						zipStream.close();
					} catch (IOException e) {
						Log.e("MyGLocations", "unable to close kmz output stream.");
					}
				}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only the first published value is shown.
			Log.d("MyGLocations", "KmzWriter-onProgressUpdate():"+values[0]);
			showStatus(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Ends the progress display on the launching screen. Activities of any other type get
			// no callback.
			if(activity instanceof RoutePhotoActivity2){
				((RoutePhotoActivity2) activity).hideProgress();
			}else if(activity instanceof ImportedRouteDetailActivity){
				((ImportedRouteDetailActivity) activity).finishProgress();
			}else if(activity instanceof ImportActivity){
				((ImportActivity) activity).showStatus(result);
			}
		}
		
	}
	
	/**
	 * Returns null for null, which string concatenation prints as the text null. Otherwise it
	 * HTML-encodes characters such as <, >, & and quotes.
	 */
	private static String xmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Called from onProgressUpdate on the main thread. It forwards the message to the progress or
	 * status view of one of three activity types, and any other activity only gets the log line.
	 */
	private void showStatus(String msg) {
		Log.d("MyGLocations", msg);
		if(activity instanceof RoutePhotoActivity2){
			((RoutePhotoActivity2) activity).showProgress(msg);
		}else if(activity instanceof ImportedRouteDetailActivity){
			((ImportedRouteDetailActivity) activity).showProgress(msg);
		}else if(activity instanceof ImportActivity){
			((ImportActivity) activity).showStatus(msg);
		}
	}
	
}
