/*
 * A Parcelable carrier for a fill's colour string and alpha fraction. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, colour then alpha. RenderStyleDO turns
 * these values into Paint settings.
 */
package com.zentario.jibestreamandroidlibrary.styles;

import android.os.Parcel;
import android.os.Parcelable;

public class PaintFillDO implements Parcelable {
    public String color;
    public float alpha;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.color);
        out.writeFloat(this.alpha);
    }

    public PaintFillDO() {
    }

    /**
     * The read order must match writeToParcel exactly; swapping fields would misread the parcel.
     */
    protected PaintFillDO(Parcel in) {
        this.color = in.readString();
        this.alpha = in.readFloat();
    }

    public static final Parcelable.Creator<PaintFillDO> CREATOR = new Parcelable.Creator<PaintFillDO>() {
        public PaintFillDO createFromParcel(Parcel source) {
            return new PaintFillDO(source);
        }

        public PaintFillDO[] newArray(int size) {
            return new PaintFillDO[size];
        }
    };
}
