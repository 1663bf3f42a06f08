/*
 * Mirrors a HeaderModel onto four header views. The constructor stores the views and a first
 * model, but nothing is drawn until modelChanged is called. Each modelChanged call swaps in the
 * new model and redraws the title, underline, save button and back button from it. Both buttons
 * receive the model's single click listener, so a listener that must tell them apart has to check
 * the view it is given.
 */
package ch.melvelia.document_scanner.ui.header;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HeaderManager {
    private TextView headerTextView;
    private ImageView backButtonImageView;
    private ImageView saveButton;
    private ImageView underlineView;

    private HeaderModel headerModel;

    public HeaderManager(final ImageView backButtonImageView,
                         final TextView headerTextView,
                         final ImageView underlineView,
                         final ImageView saveButton,
                         final HeaderModel headerModel) {
        this.backButtonImageView = backButtonImageView;
        this.headerTextView = headerTextView;
        this.saveButton = saveButton;
        this.underlineView = underlineView;
        this.headerModel = headerModel;
    }

    /**
     * The model is replaced before update runs, because update reads only the field and never the
     * argument.
     */
    public void modelChanged(final HeaderModel headerModel) {
        this.headerModel = headerModel;
        update();
    }

    private void setListener() {
        saveButton.setOnClickListener(this.headerModel.getClickListener());
    }

    private void update() {
        headerTextView.setText(headerModel.getTitle());

        // INVISIBLE rather than GONE keeps the view's space reserved, so hiding the underline or a
        // button does not shift the other header views.
        if (headerModel.isShowUnderline()) {
            underlineView.setVisibility(View.VISIBLE);
        } else {
            underlineView.setVisibility(View.INVISIBLE);
        }

        if (headerModel.isShowSave()) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setImageResource(headerModel.getSaveButtonImageResourceId());

            // A disabled save button stays visible but is drawn at 30% opacity with its listener
            // removed, so taps on it do nothing.
            saveButton.setEnabled(headerModel.isSaveEnabled());

            if (headerModel.isSaveEnabled()) {
                saveButton.setOnClickListener(headerModel.getClickListener());
                saveButton.setAlpha(1.0f);
            } else {
                saveButton.setOnClickListener(null);
                saveButton.setAlpha(0.3f);
            }

        } else {
            saveButton.setVisibility(View.INVISIBLE);
            saveButton.setOnClickListener(null);
        }

        // The back button takes the same listener object as the save button.
        if (headerModel.isShowBack()) {
            backButtonImageView.setVisibility(View.VISIBLE);
            backButtonImageView.setImageResource(headerModel.getBackButtonImageResourceId());
            backButtonImageView.setOnClickListener(headerModel.getClickListener());
        } else {
            backButtonImageView.setVisibility(View.INVISIBLE);
        }
    }
}
