// Stand-in of the PSPDFKit SDK's helper that disposes an Rx subscription if there is one.
package com.pspdfkit.internal;

import io.reactivex.disposables.Disposable;

public final class DisposableUtils {
    private DisposableUtils() {
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
