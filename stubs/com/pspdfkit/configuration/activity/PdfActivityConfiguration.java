// Stand-in of the PSPDFKit SDK's activity configuration: built from a context, Parcelable so that it goes into saved state.
package com.pspdfkit.configuration.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/** Holds no options here, so every configuration equals every other (as two default ones do). */
public class PdfActivityConfiguration implements Parcelable {

    public static class Builder {
        public Builder(Context context) {
        }

        public PdfActivityConfiguration build() {
            return new PdfActivityConfiguration();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfActivityConfiguration;
    }

    @Override
    public int hashCode() {
        return PdfActivityConfiguration.class.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PdfActivityConfiguration> CREATOR = new Creator<PdfActivityConfiguration>() {
        @Override
        public PdfActivityConfiguration createFromParcel(Parcel source) {
            return new PdfActivityConfiguration();
        }

        @Override
        public PdfActivityConfiguration[] newArray(int size) {
            return new PdfActivityConfiguration[size];
        }
    };
}
