package app.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import app.sync.RouteExporter;

/**
 * Told when a task fails. kind 1: Google sign-in for a Drive export failed; the exporter shows it
 * and tries again later.
 */
public final class FailureListener implements OnFailureListener {
    public final int kind;
    public final Object target;

    public FailureListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFailure(Exception e) {
        if (kind == 1) {
            RouteExporter exporter = (RouteExporter) target;
            Log.e("MyGLocations", "Sign-in for Drive failed.", e);
            exporter.showMessage("Error: unable to sign in to Drive.");
            exporter.hideProgressLater();
        }
    }
}
