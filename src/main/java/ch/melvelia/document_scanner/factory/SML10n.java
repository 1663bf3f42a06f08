package ch.melvelia.document_scanner.factory;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to deliver localization support.
 * Custom translations can be added with {@link #setTranslations(Map)}.
 */

public class SML10n {

    private static String TAG = "SML10n";
    @SuppressLint("StaticFieldLeak")
    private static SML10n instance;

    /**
     * After construction it holds one entry per TranslationKeys constant. Custom entries are
     * merged over these.
     */
    private HashMap<TranslationKeys, String> mTranslations = new HashMap<>();

    /**
     * Building the instance reads string resources, so SMDocumentScannerFactory needs a context
     * before the first getSharedInstance call.
     */
    private SML10n(){
        resetTranslations();
    }

    /**
     * Thread safe way to get the Shared instance.
     */

    synchronized public static SML10n getSharedInstance() {
        if (instance == null) {
            instance = new SML10n();
        }
        return instance;
    }

    /**
     * Return all currently registered translations.
     * @return A map of the translations
     */
    public HashMap getTranslations(){
        return mTranslations;
    }

    /**
     * Gets the word (translation) for the submitted {@link TranslationKeys key}.
     * @param key The words key.
     * @return The translation associated with the key or null if nothing was found.
     */
    public String getWord(TranslationKeys key){
        return mTranslations.get(key);
    }

    /**
     * Sets a dictionary of custom translations.
     * Existing translations with the same keys are overwritten.
     * @param dictionary The List of translations.
     */
    public void setTranslations(Map dictionary){
        // The raw Map is not checked. Entries whose key is not a TranslationKeys constant are
        // stored but never returned by getWord.
        mTranslations.putAll(dictionary);
    }

    /**
     * Drops all custom translations by reloading every key from the app's resources.
     */
    public void resetTranslations(){
        for (TranslationKeys key:TranslationKeys.values()) {
            mTranslations.put(key, getStringResourceByName(key.name()));
        }
    }

    private String getStringResourceByName(String aString) {
        String packageName = SMDocumentScannerFactory.getSharedInstance().getContext().getPackageName();
        // Each enum name must match a string resource in the app's package. Otherwise
        // getIdentifier returns 0 and getString throws Resources.NotFoundException.
        int resId = SMDocumentScannerFactory.getSharedInstance().getContext().getResources().getIdentifier(aString, "string", packageName);
        return SMDocumentScannerFactory.getSharedInstance().getContext().getString(resId);
    }
}
