/*
 * Robolectric tests of navigation between the scanner's fragments, as tracked by the
 * FragmentStateHandler singleton, and of what the host listener is told. The told list records
 * those listener calls in SMDocumentScannerActivityTest. The tests cover back presses from the
 * camera, the overview and border editing, in both new and resumed documents, along with page
 * deletion, renaming and the camera toggles. Confirmation dialogs are answered by clicking buttons
 * on the latest dialog Robolectric recorded. Shared factory settings are changed before start() so
 * the activity reads them when it is built.
 */
package ch.melvelia.document_scanner.ui.fragments;

import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.importPage;
import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.settle;
import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.start;
import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.model.UISettings;
import ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest;
import ch.melvelia.document_scanner.ui.fragments.FragmentStateHandler.FragmentType;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentStateHandlerTest {

    /**
     * The same singleton instance the activity's fragments update, so getCurrentFragment reflects
     * the activity's navigation.
     */
    private final FragmentStateHandler handler = FragmentStateHandler.getInstance();

    @Before
    public void setUp() {
        SMDocumentScannerActivityTest.host();
    }

    @After
    public void tearDown() {
        SMDocumentScannerActivityTest.leave();
    }

    /**
     * Clicks a button on the most recently shown platform AlertDialog and lets the UI settle. It
     * returns the dialog so the caller can read its title.
     */
    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        settle();
        return dialog;
    }

    @Test
    public void backWithoutPagesLeavesThroughCancel() {
        Activity activity = start();
        activity.findViewById(R.id.imageViewBackButton).performClick();
        // start() already recorded onNewDocument. Leaving with no pages reports a null document
        // and then a cancel.
        assertEquals(Arrays.asList("onNewDocument", "finishedScanningDocument null", "onCancelScanningDocument"), told);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheCameraWithPagesAsksBeforeDeletingThemAll() throws Exception {
        Activity activity = start();
        // Multi-page mode is switched on before the import.
        activity.findViewById(R.id.singleMultiPageButton).performClick();
        SMPageModel page = importPage(activity);

        // The first back only returns to the camera screen. The second back, from the camera, is
        // the one that asks about discarding.
        activity.onBackPressed();
        settle();
        assertEquals(FragmentType.SCAN, handler.getCurrentFragment());
        activity.onBackPressed();
        settle();
        // Declining keeps the page and leaves the activity open.
        assertEquals("Do you really want to discard all scanned pages?", shadowTitle(answer(DialogInterface.BUTTON_NEGATIVE)));
        assertEquals(1, ScanManager.getInstance().getDocument().getPages().size());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ScanManager.getInstance().getDocument().getPages().size());
        // Confirming deletes the page's raw image file, not only the model entry.
        assertFalse(page.getRawImage().exists());
        // The null-document report is the second-to-last listener call.
        assertEquals("finishedScanningDocument null", told.get(told.size() - 2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingThePageAsksFirst() throws Exception {
        // Turned off on the shared UI settings before start, so the overview hides its
        // rotate-right button.
        SMDocumentScannerFactory.getSharedInstance().getUiSettings().scanOverviewShowRotateRightIcon = false;
        Activity activity = start();
        importPage(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.button_rotate_right).getVisibility());

        activity.findViewById(R.id.button_delete_page).performClick();
        settle();
        assertEquals("Do you really want to delete this page?", shadowTitle(answer(DialogInterface.BUTTON_NEGATIVE)));
        assertEquals(1, ScanManager.getInstance().getDocument().getPages().size());

        activity.findViewById(R.id.button_delete_page).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ScanManager.getInstance().getDocument().getPages().size());
        // Deleting the only page leaves no current page, and the handler goes back to the camera.
        assertNull(ScanManager.getInstance().getDocument().getCurrentPage());
        assertEquals(FragmentType.SCAN, handler.getCurrentFragment());
    }

    @Test
    public void backInAResumedDocument() throws Exception {
        // Imports a page, ends that session, and hands the same document back to the factory as a
        // resumed one. Clearing told afterwards means only calls from the resumed session are
        // compared.
        importPage(start());
        SMDocumentScannerActivityTest.leave();
        SMDocumentModel document = ScanManager.getInstance().getDocument();
        SMDocumentScannerFactory.getSharedInstance().resumeDocument(document);
        told.clear();
        Activity activity = start();

        // Jumps straight to border editing; back from there returns to the overview.
        handler.replaceFrag(FragmentType.BORDER_EDIT);
        activity.onBackPressed();
        settle();
        assertEquals(FragmentType.SCAN_OVERVIEW, handler.getCurrentFragment());

        activity.findViewById(R.id.imageViewBackButton).performClick();
        settle();
        // In a resumed document, back from the camera returns to the overview instead of leaving.
        assertEquals(FragmentType.SCAN, handler.getCurrentFragment());
        activity.onBackPressed();
        settle();
        assertEquals(FragmentType.SCAN_OVERVIEW, handler.getCurrentFragment());
        activity.onBackPressed();
        // Leaving from the overview clears the factory's resume flag, reports a null document and
        // a cancel, and closes the screen.
        assertFalse(SMDocumentScannerFactory.getSharedInstance().isResumeDocument());
        assertEquals(Arrays.asList("finishedScanningDocument null", "onCancelScanningDocument"), told);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renamingFiltersCharactersAndKeepsTheNameWhenEmpty() throws Exception {
        Activity activity = start();
        importPage(activity);
        SMDocumentModel document = ScanManager.getInstance().getDocument();
        String name = document.getName();

        activity.findViewById(R.id.textViewHeader).performClick();
        settle();
        // The rename dialog is an androidx AlertDialog, so it is fetched through ShadowDialog
        // rather than ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.item_added);
        assertEquals(name, text.getText().toString());
        text.getText().clear();
        text.append("Tax");
        // The slash typed between the two parts is removed, so the stored name is "Tax2024".
        text.append("/");
        text.append("2024");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Tax2024", document.getName());
        assertEquals("Tax2024", ((TextView) activity.findViewById(R.id.textViewHeader)).getText().toString());

        activity.findViewById(R.id.textViewHeader).performClick();
        settle();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_added)).getText().clear();
        // Confirming an empty field keeps the previous name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Tax2024", document.getName());
    }

    @Test
    public void togglesStartFromTheScanSettingsAndAreKept() {
        // flashOnByDefault is set before start; auto-snap on and single-page mode are the starting
        // values.
        SMDocumentScannerFactory.getSharedInstance().getScanSettings().flashOnByDefault = true;
        Activity activity = start();
        assertTrue(CameraManager.getInstance().isFlashLightOn());
        assertTrue(ScanManager.getInstance().getAutoSnapEnabled());
        assertFalse(ScanManager.getInstance().getMultiScanEnabled());
        activity.findViewById(R.id.flashOnOffButton).performClick();
        activity.findViewById(R.id.autoManualSnapButton).performClick();
        activity.findViewById(R.id.singleMultiPageButton).performClick();
        // All three buttons are toggled before leaving. The next start shows flash off, manual
        // snap and multi-page mode, so the user's choices win over the scan settings.
        SMDocumentScannerActivityTest.leave();

        start();
        assertFalse(CameraManager.getInstance().isFlashLightOn());
        assertFalse(ScanManager.getInstance().getAutoSnapEnabled());
        assertTrue(ScanManager.getInstance().getMultiScanEnabled());
    }

    @Test
    public void uiSettingsHideTheCameraButtons() {
        UISettings settings = SMDocumentScannerFactory.getSharedInstance().getUiSettings();
        Activity activity = start();
        // The detailed-name button is hidden unless scannerShowEnterDetailedName is set.
        assertEquals(View.GONE, activity.findViewById(R.id.enterDetailedNamePopUp).getVisibility());
        SMDocumentScannerActivityTest.leave();

        settings.scannerShowGalleryIcon = false;
        settings.scannerShowSinglePageMultiPageIcon = false;
        settings.scannerShowAutoManualSnapIcon = false;
        settings.scannerShowFlashOnOffIcon = false;
        // All four camera buttons are hidden and the detailed-name button is shown, before the
        // activity is built again.
        settings.scannerShowEnterDetailedName = true;
        activity = start();
        for (int id : new int[]{R.id.imageFromGalleryButton, R.id.singleMultiPageButton, R.id.autoManualSnapButton, R.id.flashOnOffButton}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(R.id.enterDetailedNamePopUp).performClick();
        settle();
        // Clicking the detailed-name button shows the factory's custom scan dialog fragment.
        assertTrue(SMDocumentScannerFactory.getSharedInstance().getCustomScanDialogFragment().getDialog().isShowing());
    }

    private static String shadowTitle(AlertDialog dialog) {
        // AlertDialog has no public title getter, so the title is read from its Robolectric
        // shadow.
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
