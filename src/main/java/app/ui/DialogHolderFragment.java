package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

// Shows a dialog that was built elsewhere and assigned to the public field.
public class DialogHolderFragment extends DialogFragment {
  /**
   * Must be assigned before the fragment is shown; onCreateDialog returns this instance as it is.
   * It is not kept when the system recreates the fragment.
   */
  public Dialog dialog = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Recreated by the system, the field is empty: the activity's onCreate shows a new holder, so
    // this one leaves.
    if (dialog == null) {
      setShowsDialog(false);
      dismissAllowingStateLoss();
    }
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    return dialog;
  }
}
