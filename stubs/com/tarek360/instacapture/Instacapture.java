/*
 * Stand-in for Instacapture (com.tarek360.instacapture), which no registry serves: captures the
 * activity's window content view into a bitmap.
 */
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tarek360.instacapture.listener.ScreenCaptureListener;

public final class Instacapture {
    public static final Instacapture INSTANCE = new Instacapture();

    private Instacapture() {
    }

    public void capture(Activity activity, ScreenCaptureListener listener) {
        listener.onCaptureStarted();
        try {
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            listener.onCaptureComplete(bitmap);
        } catch (RuntimeException e) {
            listener.onCaptureFailed(e);
        }
    }
}
