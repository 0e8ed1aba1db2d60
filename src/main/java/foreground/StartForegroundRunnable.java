/*
 * Promotes the service to the foreground with the stored notification, passing the service type
 * only where the platform accepts it.
 */
package foreground;

import android.app.Notification;
import android.os.Build;

import androidx.work.impl.foreground.SystemForegroundService;

public final class StartForegroundRunnable implements Runnable {

  public final int foregroundServiceType;
  public final Notification notification;
  public final int notificationId;
  public final SystemForegroundService service;

  public StartForegroundRunnable(SystemForegroundService service,
      int notificationId,
      Notification notification,
      int foregroundServiceType) {
    this.service = service;
    this.notificationId = notificationId;
    this.notification = notification;
    this.foregroundServiceType = foregroundServiceType;
  }

  @Override
  public void run() {
    // The three-argument startForeground exists only from Android 10 (API 29, Q), so older
    // releases drop the type and use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      service.startForeground(notificationId, notification, foregroundServiceType);
    } else {
      service.startForeground(notificationId, notification);
    }
  }
}
