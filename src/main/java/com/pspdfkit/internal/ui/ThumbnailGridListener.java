/*
 * Handles thumbnail grid events. A page click jumps the fragment to that page and hides the grid.
 * A saved or exported document is reloaded through the document coordinator. Before loading,
 * updateDescriptorState copies the current activity state into the new descriptor and rewrites its
 * saved page index so the document opens on a valid page. An export adds the new file as another
 * document and makes it visible, while a save replaces the current document and resets the
 * navigation history.
 */
package com.pspdfkit.internal.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.editor.PdfDocumentEditor;
import com.pspdfkit.internal.PageSelectionEditor;
import com.pspdfkit.internal.ViewContainer;
import com.pspdfkit.internal.ViewStateParcelable;
import com.pspdfkit.ui.DocumentDescriptor;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfThumbnailGrid;
import com.pspdfkit.ui.navigation.NavigationBackStack;

import java.util.Set;

class ThumbnailGridListener implements PdfThumbnailGrid.OnPageClickListener, PdfThumbnailGrid.OnDocumentSavedListener {

    @NonNull
    private final MainUiController mainUiController;

    ThumbnailGridListener(@NonNull MainUiController mainUiController) {
        this.mainUiController = mainUiController;
    }

    /**
     * Builds the descriptor's state from the activity state and picks the page to open from the
     * editor's selected page index. When useSelectedIndexesForSelection is true, the editor's
     * selected page set must also contain that index. Export passes true and save passes false.
     */
    private void updateDescriptorState(@NonNull DocumentDescriptor documentDescriptor, boolean useSelectedIndexesForSelection) {
        @Nullable final Set<Integer> selectedPages;
        @Nullable Integer selectedPageIndex = null;

        @NonNull final Bundle bundle = mainUiController.getActivityState(true, false);

        // We need the page index used to generate the document in order to switch to it.
        // If there's no page index, switch to the first page of the new document.
        //noinspection ConstantConditions
        final PdfThumbnailGrid thumbnailGrid = ((ViewContainer) mainUiController.views).getThumbnailGridView();

        if (thumbnailGrid != null) {
            PdfDocumentEditor documentEditor = thumbnailGrid.getDocumentEditor();
            // Only a PageSelectionEditor supplies a selected index and page set. For any other
            // editor, including null, the index stays null and later falls back to 0.
            boolean hasSelectionAvailable = documentEditor instanceof PageSelectionEditor;
            if (hasSelectionAvailable) {
                selectedPageIndex = ((PageSelectionEditor) documentEditor).getSelectedPageIndex();
            }

            selectedPages = useSelectedIndexesForSelection && hasSelectionAvailable ? ((PageSelectionEditor) documentEditor).getSelectedPages() : null;
        } else {
            selectedPages = null;
        }

        // Falls back to the first page in three cases: no index is known, the index is at or past
        // the current page count, or a page set is in use and lacks the index. For example, with 5
        // pages an index of 7 becomes 0, and an index of 2 with selected pages {0, 1} also becomes
        // 0.
        if (selectedPageIndex == null ||
                selectedPageIndex >= mainUiController.fragment.getPageCount() ||
                (selectedPages != null && !selectedPages.contains(selectedPageIndex))) {
            selectedPageIndex = 0;
        }
        final Bundle fragmentState = bundle.getBundle("PdfActivity.FragmentState");

        if (fragmentState != null) {
            final ViewStateParcelable viewStateParcelable = fragmentState.getParcelable("PSPDFKit.ViewState");
            if (viewStateParcelable != null) {
                // Only the page index is replaced; the viewport and zoom scale carry over from the
                // existing view state.
                fragmentState.putParcelable("PSPDFKit.ViewState", new ViewStateParcelable(viewStateParcelable.viewport, selectedPageIndex, viewStateParcelable.zoomScale));
            }

            // Stores the edited fragment bundle back under the same key in the activity bundle.
            bundle.putBundle("PdfActivity.FragmentState", fragmentState);
        }

        documentDescriptor.setState(bundle);

    }

    @Override
    public void onDocumentExported(@NonNull Uri fileUri) {
        // Hide the thumbnail view.
        if (mainUiController.getActiveView() == PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID) {
            mainUiController.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        }

        // Without a loaded document there is no password to reuse, so the exported file is not
        // opened.
        if (mainUiController.document != null) {
            // Load a document based on our new URI and the password.
            DocumentDescriptor documentDescriptor = DocumentDescriptor.fromUri(fileUri, mainUiController.document.getDocumentSource().getPassword());

            // Use our new document as visible document.
            updateDescriptorState(documentDescriptor, true);
            // Adds the exported file next to the current document instead of replacing it, then
            // switches to it.
            mainUiController.getDocumentCoordinator().addDocument(documentDescriptor);
            mainUiController.getDocumentCoordinator().setVisibleDocument(documentDescriptor);
        }
    }

    @Override
    public void onDocumentSaved() {
        // Hide the thumbnail view.
        if (mainUiController.getActiveView() == PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID) {
            mainUiController.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        }

        if (mainUiController.document != null) {
            // Given that we replaced the current document we can't navigate backwards anymore.
            mainUiController.fragment.getNavigationHistory().replaceWith(new NavigationBackStack());

            // Given that we replaced the current document we need to reload it to have the document state appear.
            //noinspection ConstantConditions
            DocumentDescriptor documentDescriptor = DocumentDescriptor.fromDocumentSource(mainUiController.document.getDocumentSource());
            // Passing false means the editor's selected page index is used without checking it
            // against a selected page set.
            updateDescriptorState(documentDescriptor, false);
            // setDocument loads the rebuilt descriptor in place of the current document, unlike
            // the add-then-show path used for exports.
            mainUiController.getDocumentCoordinator().setDocument(documentDescriptor);
        }
    }

    @Override
    public void onPageClick(@NonNull PdfThumbnailGrid pdfThumbnailGrid, @IntRange(from = 0) int pageIndex) {
        // Wrapping setPageIndex in begin and end navigation makes the jump one navigation step
        // right away. The thumbnail bar instead keeps navigation open across a 500 ms window.
        mainUiController.fragment.beginNavigation();
        mainUiController.fragment.setPageIndex(pageIndex);
        mainUiController.fragment.endNavigation();

        // Hide the thumbnail grid.
        pdfThumbnailGrid.hide();
    }
}
