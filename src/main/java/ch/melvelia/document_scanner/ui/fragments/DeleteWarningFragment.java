/*
 * Asks for confirmation before deleting either the current page or the whole scan, as chosen by a
 * boolean in the fragment arguments. The factory method writes that flag, and isDeleteAll reads it
 * both when the title is chosen and when OK is pressed, so the title and the action come from the
 * same value.
 */
package ch.melvelia.document_scanner.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.model.ScanManager;

public class DeleteWarningFragment extends DialogFragment {

    private final static String KEY_DELETE_ALL = "deleteall";

    /**
     * Passing the flag through the arguments Bundle rather than a field lets it survive the system
     * recreating the fragment.
     */
    public static DeleteWarningFragment getDeleteWarningFragment(boolean deleteAll) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_DELETE_ALL, deleteAll);
        DeleteWarningFragment deleteWarningFragment = new DeleteWarningFragment();
        deleteWarningFragment.setArguments(args);
        return deleteWarningFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Only the title differs between the two modes; both modes use the same button texts.
        if (isDeleteAll()) {
            builder.setTitle(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelScanCancelAlertText));
        } else {
            builder.setTitle(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelPreviewDeleteAlertText));
        }

        // Add action buttons
        builder.setPositiveButton(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelGeneralOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (isDeleteAll()) {
                    deleteAllPages();
                } else {
                    deleteCurrentPage();
                }
            }
        });

        // Cancel only dismisses the dialog.
        builder.setNegativeButton(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelGeneralCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    final void deleteCurrentPage() {
        ScanManager.getInstance().getDocument().removeCurrentPage();
    }

    /**
     * Starts a fresh document, reports the cancellation through the factory, then finishes the
     * host activity, so the reset happens before the activity closes.
     */
    final void deleteAllPages() {
        ScanManager.getInstance().startNewDocument(true);
        SMDocumentScannerFactory.getSharedInstance().sendCanceledAction();
        getActivity().finish();
    }

    final boolean isDeleteAll() {
        // With no arguments or no stored key, the dialog falls back to deleting only the current
        // page.
        return getArguments() != null ? getArguments().getBoolean(KEY_DELETE_ALL, false) : false;
    }
}
