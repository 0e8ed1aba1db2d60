/*
 * An ActionCallback whose onAction does nothing.
 */
package app.ui;

import app.listener.ActionCallback;

import com.privilia.android.myglocations.MainActivity;

public final class MainActivityStubCallback implements ActionCallback {
    @Override
    public final void onAction() {
    }
}
