/*
 * Shows a result dialog for a feedback submission that cannot be cancelled, posted to the UI
 * thread together with the total parsed by FeedbackCallback. Only a total of 1 counts as success,
 * and its confirm button finishes the activity. Any other value, including the -1 used for parse
 * failures, lets the user try again.
 */
package app.storelinks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privilia.android.myglocations.R;
import com.obvarex.android.libcommonsv7.FeedbackFragment;

public final class FeedbackResultDialog implements Runnable {
    public final FeedbackFragment fragment;
    public final int resultCode;

    public FeedbackResultDialog(FeedbackFragment fragment, int i) {
        this.fragment = fragment;
        this.resultCode = i;
    }

    @Override
    public final void run() {
        // A total of 0, 2 or -1 falls through to the failure dialog below.
        if (this.resultCode == 1) {
            new AlertDialog.Builder(this.fragment.activity).setTitle(this.fragment.getString(R.string.feedback)).setMessage(R.string.feedbackSuccess).setCancelable(false).setPositiveButton(this.fragment.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    FeedbackResultDialog.this.fragment.activity.finish();
                }
            }).create().show();
            return;
        }
        new AlertDialog.Builder(this.fragment.activity).setTitle(this.fragment.getString(R.string.feedback)).setMessage(R.string.feedbackFail).setCancelable(false).setPositiveButton(this.fragment.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // The send button is re-enabled and the text is cleared, so the user can write and
                // send again while the activity stays open.
                FeedbackResultDialog.this.fragment.sendButton.setEnabled(true);
                FeedbackResultDialog.this.fragment.feedbackEdit.setText("");
                dialogInterface.dismiss();
            }
        }).create().show();
    }
}
