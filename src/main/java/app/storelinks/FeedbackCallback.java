/*
 * Receives the result of the feedback network call and turns it into feedback on the fragment's
 * activity. A successful response has its body parsed for an integer total, which is handed to
 * FeedbackResultDialog on the UI thread. A network error or a non-success status shows a failure
 * toast and enables the send button again.
 */
package app.storelinks;

import android.util.Log;
import android.widget.Toast;

import com.privilia.android.myglocations.R;
import com.obvarex.android.libcommonsv7.FeedbackFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public final class FeedbackCallback implements Callback {
    public final FeedbackFragment fragment;

    public FeedbackCallback(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        Log.e("libSampleCommonsv7", "Error of internet connection ---");
        // OkHttp calls back off the UI thread, so the toast and the button change are posted to
        // the activity's UI thread.
        fragment.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(FeedbackCallback.this.fragment.activity, R.string.feedbackFail, 0).show();
                FeedbackCallback.this.fragment.sendButton.setEnabled(true);
            }
        });
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Any response that fails this check is reported as a failure instead of showing a
        // dialog.
        if (response.isSuccessful()) {
            // The body is read in full, and it can be read only once; the raw reply is logged
            // before parsing.
            String reply = response.body().string();
            Log.d("libSampleCommonsv7", "Feedback reply:" + reply);
            FeedbackFragment feedbackFragment = fragment;
            okhttp3.OkHttpClient httpClient = FeedbackFragment.httpClient;
            feedbackFragment.getClass();
            // The total stays -1 when the braces are missing or the JSON cannot be parsed, which
            // leads to the failure dialog.
            int total = -1;
            try {
                // Only the text from the first '{' through the first '}' is parsed. For example,
                // ok{"total":1} gives 1. If there is no '{', substring gets -1 and throws
                // IndexOutOfBoundsException.
                total = ((Integer) new JSONObject(reply.substring(reply.indexOf("{"), reply.indexOf("}") + 1)).get("total")).intValue();
            } catch (IndexOutOfBoundsException e) {
                Log.e("libSampleCommonsv7", "IndexOutOfBoundsException", e);
            } catch (JSONException e) {
                Log.e("libSampleCommonsv7", "JSONException", e);
            }
            // Dialogs must be built on the UI thread, not on the callback's worker thread.
            feedbackFragment.activity.runOnUiThread(new FeedbackResultDialog(feedbackFragment, total));
            return;
        }
        // Closing the unread response releases its connection before the shared failure path runs.
        response.close();
        onFailure(call, new IOException("Unexpected code " + response));
    }
}
