/*
 * Captures a service, an id and a notification, so that the notify call on the service's z member
 * runs on whichever thread executes this task.
 */
package foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class NotifyRunnable implements Runnable {

  public final SystemForegroundService service;
  public final int notificationId;
  public final Notification notification;

  public NotifyRunnable(SystemForegroundService service,
      int notificationId,
      Notification notification) {
    this.service = service;
    this.notificationId = notificationId;
    this.notification = notification;
  }

  @Override
  public void run() {
    service.z.notify(notificationId, notification);
  }
}
