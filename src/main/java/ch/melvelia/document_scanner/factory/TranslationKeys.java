/*
 * Names the localized labels of the scanner UI. SML10n walks every constant and loads the Android
 * string resource whose name equals the constant's name, so each constant needs a string resource
 * with the same name.
 */
package ch.melvelia.document_scanner.factory;

/**
 * Key object of a translation.
 *
 * @see SML10n
 */

public enum TranslationKeys {
    // Alert
    SMLabelAlertAppName,
    SMLabelAlertDeniedAccess,
    SMLabelAlertMessageErrorCamera,

    SMLabelBorderEditReset,

    /**
     * Its translation starts a new document's default name, followed by a dot and the date.
     */
    SMLabelDocumentFileNamePrefix,
    SMLabelDocumentRenamePrompt,

    SMLabelFilterBlackWhite,
    SMLabelFilterCancel,
    SMLabelFilterColor,
    SMLabelFilterGrayscale,
    SMLabelFilterMagicColor,
    SMLabelFilterParchmentColor,

    // General
    SMLabelGeneralCancel,
    SMLabelGeneralOK,
    //Settings
    SMLabelGeneralSettings,

    SMLabelPage,

    SMLabelPreviewEditColor,
    SMLabelPreviewDelete,
    SMLabelPreviewDeleteAlertText,
    SMLabelPreviewDeleteAlertTitel,

    // Scan
    SMLabelScanAutoSnap,
    SMLabelScanCancel,
    SMLabelScanCancelAlertText,
    SMLabelScanCancelAlertTitel,
    SMLabelScanDocumentFound,
    SMLabelScanDocumentToSmall,
    SMLabelScanFlashlightOff,
    SMLabelScanFlashlightOn,
    SMLabelScanManualSnap,
    SMLabelScanMultipage,
    SMLabelScanNoDocumentFound,
    SMLabelScanSearchingForDocument,
    SMLabelScanSinglepage,
    SMLabelScanUseManualCapture,

    // QR code scan
    SMLabelQRScanTopBarMessage,
    SMLabelQRSecondaryButton,
    SMLabelQRScanTitle
}
