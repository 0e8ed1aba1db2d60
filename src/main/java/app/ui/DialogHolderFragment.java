package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

// Shows a dialog that was built elsewhere and assigned to the public field.
public class DialogHolderFragment extends DialogFragment {
  /**
   * Must be assigned before the fragment is shown; onCreateDialog returns this instance as it is.
   */
  public Dialog dialog = null;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    return dialog;
  }
}
