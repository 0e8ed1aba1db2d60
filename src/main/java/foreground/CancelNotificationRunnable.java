/*
 * When run, cancels the notification with the stored id by calling cancel on the service's z
 * member.
 */
package foreground;

import androidx.work.impl.foreground.SystemForegroundService;

public final class CancelNotificationRunnable implements Runnable {

  public final SystemForegroundService service;
  public final int notificationId;

  public CancelNotificationRunnable(SystemForegroundService service, int notificationId) {
    this.service = service;
    this.notificationId = notificationId;
  }

  @Override
  public void run() {
    service.z.cancel(notificationId);
  }
}
