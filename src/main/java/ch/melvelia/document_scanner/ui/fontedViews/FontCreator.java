/*
 * Loads one shared typeface for the fonted views from the asset named in the UI settings, keeping
 * the platform default when no font name is set. The instance is built when the class is first
 * used, so the scanner factory must already hold its settings and context by then.
 */
package ch.melvelia.document_scanner.ui.fontedViews;

import android.graphics.Typeface;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.UISettings;

public class FontCreator {
    private static final FontCreator ourInstance = new FontCreator();

    public static FontCreator getInstance() {
        return ourInstance;
    }

    private Typeface customFont = Typeface.DEFAULT;

    private FontCreator() {
        UISettings settings = SMDocumentScannerFactory.getSharedInstance().getUiSettings();
        if(!settings.fontName.equals(""))
            customFont = Typeface.createFromAsset(SMDocumentScannerFactory.getSharedInstance().getContext().getAssets(),  settings.fontName);
    }

    public Typeface getCustomFont() {
        return customFont;
    }
}
