/*
 * Adapts a KeyEventHandler to the view's unhandled-key callback; the view and event are not passed
 * on.
 */
package app.input;

import android.view.KeyEvent;
import android.view.View;

/**
 * Forwards unhandled key events to {@link KeyEventHandler}.
 */
public final class KeyEventForwarder implements View.OnUnhandledKeyEventListener {
  public final KeyEventHandler handler;

  public KeyEventForwarder(KeyEventHandler handler) {
    this.handler = handler;
  }

  @Override
  public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
    // Returning true tells the view the event was consumed.
    return handler.handle();
  }
}
