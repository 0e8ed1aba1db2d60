package app.route.ui;

import android.view.View;

/**
 * The view stays clickable, but taps do nothing.
 */
final public class ImportedDetailClickListener implements View.OnClickListener {
    @Override
    final public void onClick(View view) {
        //the click is consumed without any action
    }
}
