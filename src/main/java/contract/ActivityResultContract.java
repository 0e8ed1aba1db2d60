package contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import checks.NullChecks;

/**
 * A contract specifying the input and output of an activity result.
 *
 */
public abstract class ActivityResultContract<I, O> {

    /**
     * Create an intent that can be used to start an activity for result.
     *
     * @param context Context to be used to create intent.
     * @param input   Input-argument
     * @return Intent that will be startActivityForResult(...)'ed
     */
    public abstract Intent createIntent(ComponentActivity context, I input);

    /**
     * Returns a result that is available without starting an activity, or null if there is none.
     * This base implementation always returns null.
     *
     * @param context context the request is made from
     * @param input   same input as passed to {@link #createIntent}
     * @return the immediate result wrapped in a {@link ResultHolder}, or null
     */
    public ResultHolder getSynchronousResult(ComponentActivity context, I input) {
        // The context is checked even though this base version never uses it and always answers
        // null.
        NullChecks.checkParameter(context, "context");
        return null;
    }

    /**
     * Convert the result returned by a started activity to {@code O}
     *
     * @param intent     An Intent, which can return result data to the caller
     *                   (various data can be attached to Intent "extras").
     * @param resultCode Integer result code returned by the child activity
     *                   through its setResult().
     * @return parsed output
     */
    public abstract O parseResult(Intent intent, int resultCode);

    /**
     * Wraps an immediate result, so a holder whose value is null can be told apart from a null
     * return, which means there is no immediate result.
     */
    public final static class ResultHolder<T> {

        /**
         * Final, so the wrapped value cannot be reassigned after construction.
         */
        public final T value;

        public ResultHolder(T value) {
            this.value = value;
        }
    }
}
