@file:JvmName("DocumentStateKt")

package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.annotation.IntRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration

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
    return rememberSaveable(documentUri, configuration, saver = DocumentState.saver) { DocumentState(documentUri, configuration, startingPage) }
}
