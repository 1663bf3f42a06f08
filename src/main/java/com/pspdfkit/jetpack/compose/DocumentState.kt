@file:JvmName("DocumentStateKt")

package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.annotation.IntRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration

/**
 * Class responsible for holding the state of a Composable [PdfDocument], which can be constructed
 * by using the [rememberDocumentState] method. The state is used to keep track of the currently
 * displayed page, but can also be used to scroll to the selected page using the [scrollToPage]
 * method.
 *
 * @property [documentUri] the [Uri] of the [PdfDocument].
 * @property [configuration] the [PdfActivityConfiguration] that will be used to create the document.
 * @property [currentPage] the currently visible page, as an index starting from zero.
 */
@ExperimentalPSPDFKitApi
class DocumentState(val documentUri: Uri, val configuration: PdfActivityConfiguration, @IntRange(from = 0) startingPage: Int) {

    /**
     * Held as Compose state so that composables reading currentPage recompose when it changes,
     * including after scrollToPage.
     */
    private val pageState: MutableState<Int> = mutableStateOf(startingPage)

    @get:IntRange(from = 0)
    val currentPage: Int
        get() = pageState.value

    suspend fun scrollToPage(@IntRange(from = 0) page: Int) {
        pageState.value = page
    }

    companion object {
        /**
         * Restore reads entries by position, so it must follow the order save writes them in: URI
         * string, configuration, page. The saved page becomes the starting page of the restored
         * state.
         */
        internal val saver: Saver<DocumentState, Any> = listSaver<DocumentState, Any>(
            save = { listOf(it.documentUri.toString(), it.configuration, it.currentPage) },
            restore = { DocumentState(Uri.parse(it[0] as String), it[1] as PdfActivityConfiguration, it[2] as Int) }
        )
    }
}

/**
 * Creates and remembers a [DocumentState] for managing the state of a [PdfDocument] element.
 *
 * @param [documentUri] the [Uri] of the [PdfDocument].
 * @param [configuration] the [PdfActivityConfiguration] that will be used to create the document.
 * @param [startingPage] the starting page that the document should be scrolled to.
 */
@Composable
@ExperimentalPSPDFKitApi
fun rememberDocumentState(
    documentUri: Uri,
    configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(LocalContext.current).build(),
    @IntRange(from = 0) startingPage: Int = 0
): DocumentState {
    // The state survives recreation and is rebuilt only when documentUri or configuration changes.
    // startingPage is read only when a new state is created, so later changes to it are ignored.
    return rememberSaveable(documentUri, configuration, saver = DocumentState.saver) { DocumentState(documentUri, configuration, startingPage) }
}
