package app.gpx;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.o_2;

import b5.ao1;
import b5.bl1;
import b5.cl1;
import b5.fj;
import b5.gb1;
import b5.ii0;
import b5.m42;
import b5.no1;
import b5.oo1;
import b5.sm2;
import b5.v12;
import b5.zr1;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.google.android.gms.internal.ads.zzby;
import com.tarek360.instacapture.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

import app.ui.RouteDatabase;

import gpx.GpxFormat;

import m5.x9_2;

import r1.j_2;

import u4.g_2;

import u5.s1_2;
import u5.u1_2;

import util.FileNameSanitizer;

/**
 * 导出 gpx 文件
 **/
public final class GpxExporter implements s1_2 {
    /**
     * Shared static state: the latest exportToUri call decides the log prefix and which page
     * receives progress.
     */
    public static String logPrefix = "";
    public static Activity activity;
    public static final GpxExporter instance = new GpxExporter();
    public static final int[] coordinatorLayoutAttrs = {R.attr.keylines, R.attr.statusBarBackground};
    public static final int[] coordinatorLayoutParamsAttrs = {android.R.attr.layout_gravity, R.attr.layout_anchor,
            R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge, R.attr.layout_keyline};

    /**
     * If the file cannot be opened, only a message is logged and nothing is written.
     */
    public static void exportToUri (Activity act, RouteDatabase mTrackDatabase, Uri uri, String errorMsg) {
        activity = act;
        logPrefix = errorMsg;
        OutputStream outputStream;
        try {
            outputStream = activity.getContentResolver().openOutputStream(uri);
        } catch (FileNotFoundException e) {
            logMessage(activity.getString(com.privilia.android.myglocations.R.string.can_not_create_file) + e);
            e.printStackTrace();
            return;
        }
        writeGpx(mTrackDatabase, outputStream);
    }

    public static void writeGpx (RouteDatabase mTrackDatabase, OutputStream outputStream) {
        logMessage(logPrefix + "\n write locations---");
        // MyApp.currentRoute must be set before writing, because its time window and accuracy
        // limit choose the points.
        long mStartTime = MyApp.currentRoute.getStartTime();
        long mEndTime = MyApp.currentRoute.getEndTime();
        float mMaxAccuracy = MyApp.currentRoute.getMaxAccuray();

        ArrayList<LocationBean> list = mTrackDatabase.loadTrackLocationsDetailed(mStartTime, mEndTime,
                mMaxAccuracy);

        String name = MyApp.currentRoute.getRouteName(),
                desc = MyApp.currentRoute.getRouteDesc();
        int type = MyApp.currentRoute.getRouteType();

        GpxFormat format = new GpxFormat();
        // PrintWriter never throws on write errors, so a failed write still reaches "Finished".
        // Closing it later also closes outputStream.
        format.writer = new PrintWriter(outputStream);
        format.writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        format.writer.println("<gpx");
        format.writer.println("version=\"1.1\"");
        format.writer.println("creator=\"Created by 我的足迹 MyLocations (https://files.example) from Sam Lee \"");
        format.writer.println("xmlns=\"http://www.topografix.com/GPX/1/1\"");
        format.writer.println("xmlns:topografix=\"http://www.topografix.com/GPX/Private/TopoGrafix/0/1\"");
        format.writer.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        format.writer.println("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.topografix.com/GPX/Private/TopoGrafix/0/1 http://www.topografix.com/GPX/Private/TopoGrafix/0/1/topografix.xsd\">");
        format.writer.println("<metadata>");

        format.writer.println("<name>" + GpxFormat.wrapCdata(name) + "</name>");
        format.writer.println("<desc>" + GpxFormat.wrapCdata(desc) + "</desc>");
        format.writer.println("</metadata>");

        // <trk>
        String typeText = String.valueOf(type);
        if (format.writer != null) {
            format.writer.println("<trk>");
            format.writer.println("<name>" + GpxFormat.wrapCdata(name) + "</name>");
            format.writer.println("<desc>" + GpxFormat.wrapCdata(desc) + "</desc>");
            format.writer.println("<type>" + GpxFormat.wrapCdata(typeText) + "</type>");
            // The track colour is fixed. Marker colours below are per marker.
            format.writer.println("<extensions><topografix:color>3A73E2</topografix:color></extensions>");
        }
        format.writer.println("<trkseg>");

        for (int i = 0; i < list.size(); i++) {
            LocationBean loc = list.get(i);
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            double alt = loc.getAltitude();
            loc.getSpeed();
            loc.getBearing();
            long timestamp = loc.getLocationTime();
            if (format.writer != null) {
                format.writer.println("<trkpt " + GpxFormat.formatLatLon(lat, lon) + ">");
                // ele uses GpxFormat.numberFormat and time uses TimeFormatter, so every point
                // shares one format.
                format.writer.println("<ele>" + GpxFormat.numberFormat.format(alt) + "</ele>");
                format.writer.println("<time>" + FileNameSanitizer.formatTime(timestamp) + "</time>");
                format.writer.println("</trkpt>");
            }
        }

        format.writer.println("</trkseg>");
        if (format.writer != null) {
            format.writer.println("</trk>");
        }


        logMessage(logPrefix + "\n write markers---");
        // Markers in the same time window become wpt elements, written after the track.
        ArrayList<MarkerBean> list2 = mTrackDatabase.loadMarkers(1, mStartTime, mEndTime);
        for (int i = 0; i < list2.size(); i++) {
            MarkerBean loc = list2.get(i);
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            long createdAt = loc.getMakeTime();
            String title = loc.getTitle();
            int color = loc.getColor();
            if (format.writer != null) {
                format.writer.println("<wpt " + GpxFormat.formatLatLon(lat, lon) + ">");
                format.writer.println("<time>" + FileNameSanitizer.formatTime(createdAt) + "</time>");
                format.writer.println("<name>" + title + "</name>");
                // The marker colour is written as its decimal int value, not as hex like the track
                // colour.
                format.writer.println("<extensions><topografix:color>" + String.valueOf(color)
                        + "</topografix:color></extensions>");
                format.writer.println("</wpt>");
            }
        }

        if (format.writer != null) {
            format.writer.println("</gpx>");
        }

        // The writer is closed once and then set to null.
        if (format.writer != null) {
            format.writer.close();
            format.writer = null;
        }
        logMessage(logPrefix == null ? "Finished" : logPrefix + "\n Finished");
        // Only these two page types are told the export has finished. Other activities get no
        // callback.
        if (activity instanceof RoutePhotoActivity2)
            ((RoutePhotoActivity2) activity).hideProgress();
        else if (activity instanceof ImportedRouteDetailActivity)
            ((ImportedRouteDetailActivity) activity).finishProgress();
    }

    /**
     * Every message goes to the log and is also shown as progress on the two known page types.
     */
    public static void logMessage (String msg) {
        Log.d("MyGLocations", msg);
        if (activity instanceof RoutePhotoActivity2)
            ((RoutePhotoActivity2) activity).showProgress(msg);
        else if (activity instanceof ImportedRouteDetailActivity)
            ((ImportedRouteDetailActivity) activity).showProgress(msg);
    }

    /**
     * Equal when sizes match and every element of the other set is contained. A
     * NullPointerException or ClassCastException from containsAll gives false instead of
     * propagating.
     */
    public static boolean setEquals (Set set, Object object) {
        if (object == set) {
            return true;
        } else if (object instanceof Set) {
            Set that = (Set) object;
            try {
                return set.size() == that.size() && set.containsAll(that);
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Sums the element hashes with null counted as 0, so iteration order does not change the
     * result.
     */
    public static int setHashCode (Set set) {
        int h = 0;
        for (Object e : set) {
            h += (e != null) ? e.hashCode() : 0;
        }
        return h;
    }

    /**
     * When the input is already an no1, its predicate w and the new one are combined into one cl1
     * over its field f, so the wrappers do not nest. Sorted inputs give an oo1.
     */
    public static no1 filterSet (Set unfiltered, bl1 predicate) {
        if (unfiltered instanceof SortedSet) {
            SortedSet sortedUnfiltered = (SortedSet) unfiltered;
            oo1 filtered;
            if (sortedUnfiltered instanceof no1) {
                no1 sFilterSet = (no1) sortedUnfiltered;
                bl1 predicate2 = sFilterSet.w;
                // Throws NullPointerException early if the existing predicate is null.
                predicate2.getClass();
                List list = Arrays.asList(new bl1[]{predicate2, predicate});
                cl1 predicate3 = new cl1(list);
                SortedSet filtered2 = (SortedSet) sFilterSet.f;
                filtered = new oo1(filtered2, predicate3);
            } else {
                filtered = new oo1((SortedSet) Objects.requireNonNull(sortedUnfiltered), predicate);
            }
            return filtered;
        } else if (unfiltered instanceof no1) {
            no1 filterSet = (no1) unfiltered;
            bl1 predicate2 = filterSet.w;
            predicate2.getClass();
            List list = Arrays.asList(new bl1[]{predicate2, predicate});
            cl1 predicate3 = new cl1(list);
            Collection unfiltered2 = filterSet.f;
            return new no1((Set) unfiltered2, predicate3);
        } else {
            return new no1((Set) Objects.requireNonNull(unfiltered), predicate);
        }
    }

    public static m3.a_2 readSeekTable (gb1 data) {
        data.f(1);
        int size = data.o();
        long base = data.b;

        // One slot per 18 bytes of size. For example, size 180 gives 10 slots.
        long[] timesUs = new long[size / 18];
        long[] offsets = new long[size / 18];

        int timeIndex = 0;
        while (timeIndex < timesUs.length) {
            long time = data.t();
            // A time of -1 ends the table early, and both arrays are trimmed to the entries read.
            if (time == -1) {
                timesUs = Arrays.copyOf(timesUs, timeIndex);
                offsets = Arrays.copyOf(offsets, timeIndex);
                break;
            }
            timesUs[timeIndex] = time;
            offsets[timeIndex] = data.t();
            data.f(2);
            timeIndex++;
        }

        // The argument is base + size minus the current b. For example, base 100, size 180 and b
        // 250 give 30.
        data.f((int) (base + size - data.b));
        return new m3.a_2(timesUs, offsets, 0);
    }

    /**
     * Throws NullPointerException for a null c. Returns true if anything was removed.
     */
    public static boolean removeAllOf(Set collection, Collection<?> c) {
        c.getClass(); // 检查传入的集合是否为null
        // 如果c是ao1的实例，转换为基础集合
        if (c instanceof ao1) c = ((ao1) c).a();

        boolean changed = false;
        // c 为更大的 Set 时遍历 collection，逐个判断是否包含在 c 中
        if (c instanceof Set && c.size() > collection.size()) {
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (c.contains(iterator.next())) {
                    iterator.remove();
                    changed = true;
                }
            }
            return changed;
        }
        for (Object o : c) {
            changed |= collection.remove(o);
        }
        return changed;
    }

    public static zzby buildAdRequest(sm2 settings, boolean extender) {
        // fj.f is passed only when extender is false.
        fj customRenderConfig = extender ? null : fj.f;
        zzby appEventInfo = new o_2(3).k(settings, customRenderConfig);
        // A null result or an empty f array gives null.
        if (appEventInfo == null || appEventInfo.f.length == 0) return null;
        return appEventInfo;
    }

    /**
     * Expects low <= high. If not, any value below low returns low and anything else returns high.
     */
    public static int clamp (int value, int low, int high) {
        if (value < low) return low;
        if (value > high) return high;
        return value;
    }

    /**
     * The reader's stream is closed even when parsing throws, so it cannot be read again
     * afterwards.
     */
    public static zr1 readKeysetHandle (j_2 keysetReader) throws IOException, GeneralSecurityException {
        v12 keyset;
        try {
            keyset = v12.B(((InputStream) keysetReader.w), m42.c);
        } finally {
            ((InputStream) keysetReader.w).close();
        }
        return zr1.a(keyset);
    }

    @Override
    public Object a_6() {
        List list = u1_2.a;
        return x9_2.w.a_6().m();
    }

    public static Boolean instantAppCache;
    public static Context appContext;
    public static final ii0 noDecision = new ii0("NO_DECISION", 1);

    /**
     * Returns whether we are running on an Android instant app platform.
     */
    // 此方法有多线程同步锁
    public static synchronized boolean isInstantApp2(Context context) {
        Context currentAppContext = context.getApplicationContext();
        if (GpxExporter.appContext != null && GpxExporter.instantAppCache != null) {
            if (GpxExporter.appContext == currentAppContext) {
                return GpxExporter.instantAppCache;
            }
        }

        // Cleared first, so an exception during the check leaves no cached answer.
        GpxExporter.instantAppCache = null;

        boolean isInstantApp;
        if (g_2.a()) {
            // Android O & later.
            isInstantApp = currentAppContext.getPackageManager().isInstantApp();
        } else {
            // Android versions prior to O.
            try {
                ClassLoader appClassLoader = context.getClassLoader();
                // Before O, finding this runtime class on the class loader means the app runs as
                // an instant app.
                appClassLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                isInstantApp =  true;
            } catch (ClassNotFoundException e) {
                isInstantApp = false;
            }
        }

        GpxExporter.instantAppCache = isInstantApp;
        GpxExporter.appContext = currentAppContext;
        return GpxExporter.instantAppCache;
    }

}
