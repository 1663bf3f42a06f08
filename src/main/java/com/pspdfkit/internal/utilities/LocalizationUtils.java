/*
 * Resolves localized UI strings for the SDK and returns date/time text for the current moment.
 * Every lookup goes through the AnalyticsTracker singleton with the context's primary locale from
 * getLocale and an optional related view. After each lookup, a verbose log entry records the
 * resource entry name, the resulting text and the view.
 */
package com.pspdfkit.internal.utilities;

import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.pspdfkit.internal.AnalyticsTracker;
import com.pspdfkit.utils.PdfLog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LocalizationUtils {

    @NonNull
    public static Locale getLocale(@NonNull android.content.Context context) {
        // On API 24 and later the configuration holds a locale list, so the first entry is taken
        // as the primary locale; older releases expose only the single deprecated locale field.
        boolean isAtLeastN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (isAtLeastN) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    @NonNull
    public static String getLocalizedString(@NonNull android.content.Context context, @StringRes int stringResource) {
        // Passes a null view, so the log entry prints the view as null.
        return getLocalizedString(context, stringResource, null);
    }

    @NonNull
    public static String getLocalizedString(@NonNull android.content.Context context, @StringRes int stringResource, @Nullable View view) {
        final String finalString = AnalyticsTracker.getInstance().getLocalizedString(context, stringResource, getLocale(context), view);
        // The message is passed as a lambda, so the entry-name lookup and formatting run only when
        // the logger invokes it.
        PdfLog.v("PSPDFKit.Localization", () -> buildLocalizationLog(context, stringResource, finalString, view));
        return finalString;
    }

    private static String buildLocalizationLog(android.content.Context context, int stringResource, String text, View view) {
        // Prints the entry name rather than the numeric id, and the view through its toString or
        // as null.
        return String.format(Locale.getDefault(), "Localize [%s] to [%s] / [%s].", context.getResources().getResourceEntryName(stringResource), text, view);
    }

    @NonNull
    public static String getLocalizedFormattedString(@NonNull android.content.Context context, @StringRes int stringResource, @Nullable View relatedView, Object... formatArgs) {
        final String finalString = AnalyticsTracker.getInstance().getLocalizedString(context, stringResource, getLocale(context), relatedView, formatArgs);
        PdfLog.v("PSPDFKit.Localization", () -> buildLocalizationLog(context, stringResource, finalString, relatedView));
        return finalString;
    }

    @NonNull
    public static String getLocalizedQuantityString(@NonNull android.content.Context context, @PluralsRes int stringResource, @Nullable View relatedView, int quantity, Object... formatArgs) {
        // The quantity goes to the tracker separately from formatArgs and is also written into the
        // log entry.
        final String finalString = AnalyticsTracker.getInstance().getLocalizedQuantityString(context, stringResource, getLocale(context), relatedView, quantity, formatArgs);
        PdfLog.v("PSPDFKit.Localization", () -> buildQuantityLocalizationLog(context, stringResource, quantity, finalString, relatedView));

        return finalString;
    }

    private static String buildQuantityLocalizationLog(android.content.Context context, int stringResource, int quantity, String text, View view) {
        return String
                .format(Locale.getDefault(), "Localize qty [%s][%d] to [%s] / [%s].", context.getResources().getResourceEntryName(stringResource), quantity, text, view);
    }

    @NonNull
    public static String getDateAndTimeString(@NonNull android.content.Context context) {
        final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        final Calendar calendar = Calendar.getInstance();
        // One Date feeds both formatters, so the date and time parts always describe the same
        // instant.
        final Date date = calendar.getTime();
        // Joins the parts with a comma and a space, in the date and time formats returned for the
        // context.
        return String.format("%s, %s", dateFormat.format(date), timeFormat.format(date));
    }
}
