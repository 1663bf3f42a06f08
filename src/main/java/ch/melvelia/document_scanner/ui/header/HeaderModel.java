/*
 * Holds the header's display state: the title, whether save, back and underline are shown, whether
 * save is enabled, both button icons and one shared click listener. By default back is shown, save
 * is hidden but enabled, and the underline is hidden. Setters only change fields. commit publishes
 * the whole model through the notification center so that its listeners can redraw, so callers set
 * several fields and then call commit once.
 */
package ch.melvelia.document_scanner.ui.header;

import android.content.Context;
import android.view.View;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;

public class HeaderModel {

    private String title;
    private boolean showSave = false;
    private boolean showBack = true;
    private boolean showUnderline = false;
    private boolean saveEnabled = true;
    private int backButtonImageResourceId = R.drawable.ic_arrow_back_black_24dp;
    private int saveButtonImageResourceId = R.drawable.ic_done_black_24dp;

    /**
     * The one listener given to both the back and the save button when the header is drawn; it
     * stays null until registerClickListener is called.
     */
    private View.OnClickListener clickListener;

    /**
     * Sends this model itself as the change payload; no redraw happens until this is called,
     * however many setters ran before it.
     */
    public void commit() {
        SMNotificationCenter.getInstance().notifyDataChanged(this);
    }

    public int getBackButtonImageResourceId() {
        return backButtonImageResourceId;
    }

    public void setBackButtonImageResourceId(int backButtonImageResourceId) {
        this.backButtonImageResourceId = backButtonImageResourceId;
    }

    public int getSaveButtonImageResourceId() {
        return saveButtonImageResourceId;
    }

    public void setSaveButtonImageResourceId(int saveButtonImageResourceId) {
        this.saveButtonImageResourceId = saveButtonImageResourceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowSave(boolean showSave) {
        this.showSave = showSave;
    }

    /**
     * Numbers the page about to be scanned: with 2 pages in the document the title becomes the
     * translated page label, a space and 3. The document must be non-null. Only the title is set
     * here, so commit is still needed to publish it.
     */
    public void refreshPageCount(Context context) {
        this.setTitle(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelPage) + " " + (ScanManager.getInstance().getDocument().getPages().size() + 1));
    }

    public void registerClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowSave() {
        return showSave;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public boolean isShowUnderline() {
        return showUnderline;
    }

    public void setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
