/*
 * Renames the shared document from ScanManager. It inflates a layout whose text field is prefilled
 * with the current name and guarded by an input filter that blocks a set of characters. On OK, a
 * non-empty entry is written back as the document name.
 */
package ch.melvelia.document_scanner.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.model.ScanManager;

public class EditDocumentNameFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_name, null);
        final EditText text = view.findViewById(R.id.item_added);
        // Under Android's InputFilter contract, returning null keeps the inserted text and
        // returning an empty string drops it. If any inserted character appears in the listed set,
        // the whole inserted chunk is rejected, not only that character, so pasting "a/b" inserts
        // nothing. Because the filter is set before setText, it also applies to the prefilled
        // name.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if ("/:*?\\<>|%".indexOf(source.charAt(i)) >= 0) {
                        Log.d("Filtering", "filter: /:*?\\<>|%");
                        return "";
                    }
                }
                return null;
            }
        };
        text.setFilters(new InputFilter[]{filter});
        text.setText(ScanManager.getInstance().getDocument().getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setView(view)
                .setTitle(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelDocumentRenamePrompt));
        builder
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String name = text.getText().toString();
                        Log.d(getClass().getSimpleName(), "onClick: " + name);
                        // An empty field keeps the previous name instead of clearing it, while
                        // text made only of spaces is still accepted as a name.
                        if (!name.equals("")) {
                            ScanManager.getInstance().getDocument().setName(name);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel also dismisses the dialog.
                        dialog.cancel();
                    }
                });
        return builder.create();
    }
}
