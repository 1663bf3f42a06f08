/*
 * Persists the on/off states of the scan screen's toggles in a private SharedPreferences file, so
 * they carry over to later scans; a lazily built singleton stores one boolean per UIStates
 * constant.
 */
package ch.melvelia.document_scanner.ui.states;

import android.content.Context;
import android.content.SharedPreferences;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.ui.fragments.ScanFragment;

/**
 * Keeps the states of the scan screen's toggles in the shared preferences, so that they hold at the next scan.
 */
public class UIStateManager {

    private static final String PREFERENCES_NAME = "SMDocumentScannerUIStates";
    private static UIStateManager instance;

    private UIStateManager() {
    }

    public static synchronized UIStateManager getInstance() {
        if (instance == null) {
            instance = new UIStateManager();
        }
        return instance;
    }

    public void setUIState(ScanFragment.UIStates state, boolean value) {
        // The constant's name is the key, so renaming a constant loses its stored value; apply
        // writes in the background.
        getPreferences().edit().putBoolean(state.name(), value).apply();
    }

    public boolean getUIState(ScanFragment.UIStates state, boolean defaultValue) {
        return getPreferences().getBoolean(state.name(), defaultValue);
    }

    private SharedPreferences getPreferences() {
        // The file is looked up through the factory's context on every call, so that context must
        // be set first.
        return SMDocumentScannerFactory.getSharedInstance().getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
