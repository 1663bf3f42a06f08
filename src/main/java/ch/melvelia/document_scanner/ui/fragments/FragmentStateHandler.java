/*
 * Singleton that swaps the main screen fragments and opens dialogs through one FragmentManager, so
 * setFragmentManager must be called before replaceFrag or showDialog. replaceFrag records the
 * shown FragmentType and broadcasts FRAGMENT_CHANGED. onBackPressed uses that type, the factory's
 * resume flag and the document's page count to pick the next screen or dialog and to report
 * whether it consumed the back press.
 */
package ch.melvelia.document_scanner.ui.fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.notification.SMNotifiableFragment;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;

public class FragmentStateHandler {
    /**
     * Created lazily on the first getInstance call; the creation is not synchronized.
     */
    private static FragmentStateHandler instance;
    private FragmentManager manager;
    /**
     * Holds SCAN until the first successful replaceFrag.
     */
    private FragmentType mCurrentFragmentType = FragmentType.SCAN;

    private FragmentStateHandler() {
    }

    public static FragmentStateHandler getInstance() {
        if (instance == null) {
            instance = new FragmentStateHandler();
        }
        return instance;
    }

    public void setFragmentManager(FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * A type without a case here leaves fragment null. Then no transaction runs, the tracked type
     * stays unchanged and no notification is sent.
     */
    public void replaceFrag(FragmentType type) {
        SMNotifiableFragment fragment = null;
        switch (type) {
            case SCAN:
                fragment = new ScanFragment();
                break;
            case SCAN_OVERVIEW:
                fragment = new ScanOverviewFragment();
                break;
            case BORDER_EDIT:
                fragment = new BorderEditFragment();
                break;
        }

        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragmentHolder, fragment, null);
            transaction.commit();
            // The type is updated before notifying, so listeners calling getCurrentFragment see
            // the new screen. The commit itself is scheduled, so the fragment may not be attached
            // yet when listeners run.
            mCurrentFragmentType = type;
            SMNotificationCenter.notify(Change.FRAGMENT_CHANGED);
        }
    }

    public void showDialog(DialogType type) {
        DialogFragment fragment = null;
        switch (type) {
            case COLOR_ADJUSTER:
                fragment = new ColorAdjustmentFragment();
                break;
            case DELETE_ALL_WARNING:
                // One dialog class serves both warnings: true deletes the whole scan and false
                // deletes only the current page.
                fragment = DeleteWarningFragment.getDeleteWarningFragment(true);
                break;
            case DELETE_CURRENT_WARNING:
                fragment = DeleteWarningFragment.getDeleteWarningFragment(false);
                break;
            case EDIT_DOCUMENT_NAME:
                fragment = new EditDocumentNameFragment();
                break;
            case CUSTOM_DIALOG_FRAGMENT:
                fragment = SMDocumentScannerFactory.getSharedInstance().getCustomScanDialogFragment();
                break;
        }
        // Every dialog is shown under the same tag, "dialog".
        fragment.show(manager, "dialog");
    }

    public FragmentType getCurrentFragment() {
        return mCurrentFragmentType;
    }

    /**
     * Returns true when this method handled the back press and false when the caller should run
     * the default back behavior. Example: on SCAN with resume off, a document holding 2 pages
     * opens the delete-all warning and returns true, while a document with 0 pages returns false.
     */
    public boolean onBackPressed() {
        if (getCurrentFragment() == FragmentType.SCAN) {
            if (SMDocumentScannerFactory.getSharedInstance().isResumeDocument()) {
                replaceFrag(FragmentType.SCAN_OVERVIEW);
                return true;
            } else {
                if (ScanManager.getInstance().getDocument() != null && ScanManager.getInstance().getDocument().getPages().size() > 0) {
                    showDialog(DialogType.DELETE_ALL_WARNING);
                    return true;
                } else {
                    return false;
                }
            }
        }
        if (getCurrentFragment() == FragmentType.SCAN_OVERVIEW) {
            // Leaving the overview of a resumed document clears the resume flag and lets the
            // default back handling run.
            if (SMDocumentScannerFactory.getSharedInstance().isResumeDocument()) {
                SMDocumentScannerFactory.getSharedInstance().setResumeDocument(false);
                return false;
            } else {
                replaceFrag(FragmentType.SCAN);
                return true;
            }
        }
        if (getCurrentFragment() == FragmentType.BORDER_EDIT) {
            replaceFrag(FragmentType.SCAN_OVERVIEW);
            return true;
        }
        // Border edit and page zoom both lead back to the overview.
        if (getCurrentFragment() == FragmentType.PAGE_ZOOM) {
            replaceFrag(FragmentType.SCAN_OVERVIEW);
            return true;
        }
        return false;
    }


    public enum Change {
        FRAGMENT_CHANGED
    }

    public enum FragmentType {
        SCAN, SCAN_OVERVIEW, BORDER_EDIT, PAGE_ZOOM
    }

    public enum DialogType {
        COLOR_ADJUSTER, DELETE_ALL_WARNING, DELETE_CURRENT_WARNING, EDIT_DOCUMENT_NAME, CUSTOM_DIALOG_FRAGMENT
    }
}
