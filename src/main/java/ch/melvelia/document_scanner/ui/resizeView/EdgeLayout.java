/*
 * A relative layout that holds the scan manager. When built through its three-argument
 * constructor, it also captures the latest page's scan result if that page has finished
 * processing. The one- and two-argument constructors only fetch the scan manager and leave view
 * and scanResult null.
 */
package ch.melvelia.document_scanner.ui.resizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ch.melvelia.document_scanner.model.ModelBase.ProcessState;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.scanner.SMScanResult;

public class EdgeLayout extends RelativeLayout {

    ScanManager scanManager;
    View view;
    SMScanResult scanResult;

    public EdgeLayout(Context context) {
        super(context);
        this.scanManager = ScanManager.getInstance();
    }

    public EdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scanManager = ScanManager.getInstance();
    }

    public EdgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.scanManager = ScanManager.getInstance();

        // A null document or an empty page list is skipped. Otherwise the last page is taken as
        // current: with 3 pages the index is 2.
        if (scanManager.getDocument() != null && !scanManager.getDocument().getPages().isEmpty()) {
            int currentPageIndex = scanManager.getDocument().getPages().size() - 1;

            // The result is read only when the page's state is FINISHED; in any other state both
            // fields stay null.
            if (scanManager.getDocument().getPages().get(currentPageIndex).getProcessingState() == ProcessState.FINISHED) {
                view = new View(getContext());
                scanResult = scanManager.getDocument().getPages().get(currentPageIndex).getScanResult();
            }
        }
    }
}
