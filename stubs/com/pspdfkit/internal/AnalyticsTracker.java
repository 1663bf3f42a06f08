// Stand-in of the PSPDFKit SDK's analytics tracker: records the events sent (no analytics service) and gives the context's resource strings.
package com.pspdfkit.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    /** The events sent, each with its name under "event" and its values. */
    private final List<Bundle> sentEvents = new ArrayList<>();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public Event event(String name) {
        return new Event(name);
    }

    public List<Bundle> getSentEvents() {
        return sentEvents;
    }

    public String getLocalizedString(Context context, int stringResource, Locale locale, View view, Object... formatArgs) {
        return format(context.getResources().getString(stringResource), locale, formatArgs);
    }

    public String getLocalizedQuantityString(Context context, int stringResource, Locale locale, View view, int quantity,
                                             Object... formatArgs) {
        return format(context.getResources().getQuantityString(stringResource, quantity), locale, formatArgs);
    }

    private static String format(String text, Locale locale, Object... formatArgs) {
        return formatArgs.length == 0 ? text : String.format(locale, text, formatArgs);
    }

    public final class Event {
        private final Bundle values = new Bundle();

        Event(String name) {
            values.putString("event", name);
        }

        public Event addInt(String key, int value) {
            values.putInt(key, value);
            return this;
        }

        public void send() {
            sentEvents.add(values);
        }
    }
}
