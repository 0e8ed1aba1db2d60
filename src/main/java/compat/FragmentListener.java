/*
 * Declares a pair of callbacks, one for attach and one for detach.
 */
package compat;

import androidx.fragment.app.d0_2;

public interface FragmentListener {
    void onAttach(d0_2 fragment);

    void onDetach(d0_2 fragment);
}
