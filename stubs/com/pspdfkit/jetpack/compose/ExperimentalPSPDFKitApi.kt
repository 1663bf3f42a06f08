// Stand-in of the PSPDFKit SDK's opt-in marker of its experimental Compose API.
package com.pspdfkit.jetpack.compose

@RequiresOptIn(message = "This PSPDFKit API is experimental.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class ExperimentalPSPDFKitApi
