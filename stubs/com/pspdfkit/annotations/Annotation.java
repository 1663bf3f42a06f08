// Stand-in of the PSPDFKit SDK's annotation: only its identity is used here.
package com.pspdfkit.annotations;

public class Annotation {
}
