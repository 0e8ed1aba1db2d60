/*
 * Stand-in for Instacapture (com.tarek360.instacapture), which no registry serves: told when a
 * capture of an activity's screen starts, ends with its bitmap, or fails.
 */
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

public interface ScreenCaptureListener {
    void onCaptureStarted();

    void onCaptureFailed(Throwable e);

    void onCaptureComplete(Bitmap bitmap);
}
