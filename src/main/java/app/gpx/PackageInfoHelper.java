/*
 * Wraps the PackageManager of a Context for application and package lookups, and decides whether
 * the current Binder caller is an instant app. getAppInfo and getPkgInfo pass their arguments
 * straight through and let NameNotFoundException propagate.
 */
package app.gpx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import u4.g_2;

/** 获取包信息 */
public final class PackageInfoHelper {
    public final Context context;

    @ResultIgnorabilityUnspecified
    public final ApplicationInfo getAppInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        return manager.getApplicationInfo(packageName, flags);
    }

    /**
     * Return whether the caller is running as an Android instant app.
     */
    public final boolean isCallerInstantApp() {
        // A call coming from this app's own uid is answered by GpxExporter.isInstantApp2 with this
        // context, not by a package-name lookup.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            // The caller has the same uid as this app.
            return GpxExporter.isInstantApp2(context);
        }

        // If g_2.a() is false, or the calling uid has no package name, control falls through to
        // the final false.
        if (g_2.a()) {
            // Android O and greater.
            String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (callingPackage != null) {
                return context.getPackageManager().isInstantApp(callingPackage);
            }
        }

        // This is the answer for foreign callers whose package could not be resolved.
        return false;
    }

    public PackageInfoHelper(Context c) {
        context = c;
    }

    @ResultIgnorabilityUnspecified
    public final PackageInfo getPkgInfo(String s, int i) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(s, i);
    }
}
