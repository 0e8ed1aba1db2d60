/*
 * Passes the caller's intent through unchanged for launching, and wraps the returned intent and
 * result code into an ActivityResult without interpreting them.
 */
package contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

import checks.NullChecks;

/**
 * Contract that starts an activity with the given intent and wraps its result.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

    @Override
    public final Intent createIntent(ComponentActivity context, Intent input) {
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(input, "input");

        return input;
    }

    @Override
    public final ActivityResult parseResult(Intent intent, int resultCode) {
        // There is no result-code check, so canceled results and null intents are wrapped as they
        // are.
        return new ActivityResult(intent, resultCode);
    }
}
