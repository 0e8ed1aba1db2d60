package compat;

import android.content.res.Configuration;

import androidx.fragment.app.c0_2;

import listeners.ValueListener;

/**
 * Registers listeners for configuration changes and fragments.
 */
public interface ConfigListener {
    /**
     * Registers a listener that is handed Configuration values.
     */
    void addConfigListener(final ValueListener<Configuration> listener);

    void addFragmentListener(final c0_2 listener);
}
