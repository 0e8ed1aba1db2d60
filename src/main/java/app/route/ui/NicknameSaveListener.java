/*
 * Stores the dialog's trimmed nickname text in the review activity's myNickname field and in the
 * "PREF_MY_NICKNAME" preference together. Input made only of spaces is saved as an empty string.
 */
package app.route.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.privilia.android.myglocations.routelist.RouteReviewActivity;

import app.ui.AppUtils;

/**
 * Saves the nickname entered in a dialog.
 */
public final class NicknameSaveListener implements DialogInterface.OnClickListener {

    public NicknameSaveListener(RouteReviewActivity activity, EditText input) {
        this.activity = activity;
        this.nicknameInput = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String nickname = activity.myNickname = nicknameInput.getText().toString().trim();
        AppUtils.putStringPref(activity, "PREF_MY_NICKNAME", nickname);
    }
    public final RouteReviewActivity activity;

    public final EditText nicknameInput;
}
