/*
 * A Parcelable carrier for a stroke's colour string, alpha fraction and width. The fields are
 * written and read in the fixed order colour, alpha, width. RenderStyleDO.getRenderStyle converts
 * them into settings on the stroke Paint.
 */
package com.zentario.jibestreamandroidlibrary.styles;

import android.os.Parcel;
import android.os.Parcelable;

public class PaintStrokeDO implements Parcelable {
    public String color;
    public float alpha;
    /**
     * RenderStyleDO treats a width of 0 as unset and leaves the Paint's own width unchanged.
     */
    public float strokeWidth;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.color);
        out.writeFloat(this.alpha);
        out.writeFloat(this.strokeWidth);
    }

    public PaintStrokeDO() {
    }

    protected PaintStrokeDO(Parcel in) {
        this.color = in.readString();
        this.alpha = in.readFloat();
        this.strokeWidth = in.readFloat();
    }

    public static final Parcelable.Creator<PaintStrokeDO> CREATOR = new Parcelable.Creator<PaintStrokeDO>() {
        public PaintStrokeDO createFromParcel(Parcel source) {
            return new PaintStrokeDO(source);
        }

        public PaintStrokeDO[] newArray(int size) {
            return new PaintStrokeDO[size];
        }
    };
}
