// Stand-in of the PSPDFKit SDK's saved view state of a document: viewport, page and zoom.
package com.pspdfkit.internal;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class ViewStateParcelable implements Parcelable {
    public final RectF viewport;
    public final int currentPageIndex;
    public final float zoomScale;

    public ViewStateParcelable(RectF viewport, int currentPageIndex, float zoomScale) {
        this.viewport = viewport;
        this.currentPageIndex = currentPageIndex;
        this.zoomScale = zoomScale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        viewport.writeToParcel(dest, flags);
        dest.writeInt(currentPageIndex);
        dest.writeFloat(zoomScale);
    }

    public static final Creator<ViewStateParcelable> CREATOR = new Creator<ViewStateParcelable>() {
        @Override
        public ViewStateParcelable createFromParcel(Parcel source) {
            RectF viewport = new RectF();
            viewport.readFromParcel(source);
            return new ViewStateParcelable(viewport, source.readInt(), source.readFloat());
        }

        @Override
        public ViewStateParcelable[] newArray(int size) {
            return new ViewStateParcelable[size];
        }
    };
}
