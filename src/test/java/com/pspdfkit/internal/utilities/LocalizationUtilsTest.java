/*
 * Checks under Robolectric that the localization helpers resolve plain, formatted and plural
 * strings and the current date-time text through the given context, in the locale its resources
 * carry.
 */
package com.pspdfkit.internal.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateFormat;

import ch.melvelia.document_scanner.R;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizationUtilsTest {

    @Test
    public void stringsComeFromTheContextsResourcesInItsLocale() {
        // Set before the application is fetched so that its configuration, and with it the locale
        // asserted next, is British English.
        RuntimeEnvironment.setQualifiers("en-rGB");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(new Locale("en", "GB"), LocalizationUtils.getLocale(context));

        assertEquals("Document Scanner", LocalizationUtils.getLocalizedString(context, R.string.SMLabelAlertAppName));
        // With no format arguments the formatted lookup must give the same text as the plain one.
        assertEquals("Document Scanner",
                LocalizationUtils.getLocalizedFormattedString(context, R.string.SMLabelAlertAppName, null));
        // A plural of the framework's resources
        int plural = context.getResources().getIdentifier("pinpuk_attempts", "plurals", "android");
        // The plural comes from the platform's own resources, so the expected English sentence
        // does not depend on the app's strings.
        assertEquals("You have 2 remaining attempts before SIM is locked.",
                LocalizationUtils.getLocalizedQuantityString(context, plural, null, 2, 2));

        String dateAndTime = LocalizationUtils.getDateAndTimeString(context);
        // Only the date prefix and its separator are compared, since the time part may change
        // between the two calls; the whole string is the failure message.
        assertTrue(dateAndTime, dateAndTime.startsWith(DateFormat.getDateFormat(context).format(new Date()) + ", "));
    }
}
