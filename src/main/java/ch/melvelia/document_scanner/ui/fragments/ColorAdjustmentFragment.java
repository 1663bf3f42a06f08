/*
 * Lets the user pick a color filter for the current page of the shared document held by
 * ScanManager. onCreateDialog maps the page's current ColorAdjust to a list position to preselect
 * it and records taps in selectedItem. Only when OK is pressed is that position mapped back to a
 * ColorAdjust, stored on the page, and the whole document handed to ImageProcessingManager for
 * reprocessing.
 */
package ch.melvelia.document_scanner.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ch.melvelia.document_scanner.camera.ImageProcessingManager;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.model.SMPageModel.ColorAdjust;
import ch.melvelia.document_scanner.model.ScanManager;

public class ColorAdjustmentFragment extends DialogFragment {

    /**
     * Position in the items array of the checked option. It is recomputed from the page each time
     * the dialog is built and overwritten by each tap, and it only reaches the page through the OK
     * handler.
     */
    int selectedItem = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of these labels defines positions 0 to 4 in both switches below; reordering
        // them without changing the switches would apply a different filter than the one shown.
        final String[] items = new String[]{
                SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelFilterColor),
                SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelFilterBlackWhite),
                SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelFilterGrayscale),
                SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelFilterMagicColor),
                SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelFilterParchmentColor)
        };

        // Example: a page whose adjust is GREY gives selectedItem 2, so the grayscale label starts
        // checked. Any unlisted value falls back to position 0, the original color entry.
        switch (ScanManager.getInstance().getDocument().getCurrentPage().getColorAdjust()) {
            case ORIG:
                selectedItem = 0;
                break;
            case BLACK_WHITE:
                selectedItem = 1;
                break;
            case GREY:
                selectedItem = 2;
                break;
            case MAGIC_COLOR:
                selectedItem = 3;
                break;
            case PARCHMENT_COLOR:
                selectedItem = 4;
                break;
            default:
                selectedItem = 0;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelPreviewEditColor))
                .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only remembers the tap; nothing changes on the page until OK is pressed.
                        selectedItem = which;
                    }
                });
        // Add action buttons
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Inverse of the mapping above: tapping position 3 and pressing OK stores
                // MAGIC_COLOR, and an out-of-range position stores ORIG.
                switch (selectedItem) {
                    case 0:
                        ScanManager.getInstance().getDocument().getCurrentPage().setColorAdjust(ColorAdjust.ORIG);
                        break;
                    case 1:
                        ScanManager.getInstance().getDocument().getCurrentPage().setColorAdjust(ColorAdjust.BLACK_WHITE);
                        break;
                    case 2:
                        ScanManager.getInstance().getDocument().getCurrentPage().setColorAdjust(ColorAdjust.GREY);
                        break;
                    case 3:
                        ScanManager.getInstance().getDocument().getCurrentPage().setColorAdjust(ColorAdjust.MAGIC_COLOR);
                        break;
                    case 4:
                        ScanManager.getInstance().getDocument().getCurrentPage().setColorAdjust(ColorAdjust.PARCHMENT_COLOR);
                        break;
                    default:
                        ScanManager.getInstance().getDocument().getCurrentPage().setColorAdjust(ColorAdjust.ORIG);
                }
                // Runs after the setter so the new filter is used, and it processes the whole
                // document rather than only the page.
                ImageProcessingManager.getInstance().processDocument(ScanManager.getInstance().getDocument());
            }
        });
        // Cancel leaves the page untouched, which discards any tapped selection.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }
}
