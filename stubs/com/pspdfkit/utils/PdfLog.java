// Stand-in of the PSPDFKit SDK's logger, writing to android.util.Log.
package com.pspdfkit.utils;

import android.util.Log;

import java.util.function.Supplier;

public final class PdfLog {
    private PdfLog() {
    }

    public static void v(String tag, Supplier<String> message) {
        Log.v(tag, message.get());
    }
}
