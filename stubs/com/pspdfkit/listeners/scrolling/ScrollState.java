// Stand-in of the PSPDFKit SDK's scroll states of a document.
package com.pspdfkit.listeners.scrolling;

public enum ScrollState {
    IDLE,
    DRAGGED
}
