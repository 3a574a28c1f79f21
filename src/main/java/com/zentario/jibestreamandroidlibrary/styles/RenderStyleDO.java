/*
 * A Parcelable description of a named style with optional fill and stroke parts, written and read
 * in the order name, fill, stroke. The static getRenderStyle turns it into a RenderStyle whose
 * paint set matches which parts are present. It then applies colour, alpha and width to those
 * paints and registers the result in the engine's cssStyles under the description's name.
 */
package com.zentario.jibestreamandroidlibrary.styles;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentario.jibestreamandroidlibrary.main.M;

public class RenderStyleDO implements Parcelable {
    public String       name;
    public PaintFillDO   fill;
    public PaintStrokeDO stroke;

    public RenderStyleDO() {
    }

    //**********************************************************************************************
    // Parcelable methods.
    //**********************************************************************************************
    protected RenderStyleDO(Parcel in) {
        this.name = in.readString();
        // writeParcelable accepts null, and readParcelable then gives back null, so a missing fill
        // or stroke survives the round trip.
        this.fill = in.readParcelable(PaintFillDO.class.getClassLoader());
        this.stroke = in.readParcelable(PaintStrokeDO.class.getClassLoader());
    }

    public static final Parcelable.Creator<RenderStyleDO> CREATOR = new Parcelable.Creator<RenderStyleDO>() {
        public RenderStyleDO createFromParcel(Parcel source) {
            return new RenderStyleDO(source);
        }

        public RenderStyleDO[] newArray(int size) {
            return new RenderStyleDO[size];
        }
    };

    //**********************************************************************************************
    // Parcelable methods.
    //**********************************************************************************************
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeParcelable(this.fill, 0);
        out.writeParcelable(this.stroke, 0);
    }

    //**********************************************************************************************
    // Inner-workings methods.
    //**********************************************************************************************
    public static RenderStyle getRenderStyle(
        RenderStyleDO renderStyleDO,
        M engine
    ) {

        // Stays null when both fill and stroke are null, and that null is what the method returns.
        RenderStyle renderStyle = null;

        // The style chosen here ensures a paint exists for each part present, so the paintFill and
        // paintStroke uses below always find a paint.
        if (renderStyleDO.fill != null && renderStyleDO.stroke != null) {
            renderStyle = new RenderStyle(renderStyleDO.name, Paint.Style.FILL_AND_STROKE);

        } else if (renderStyleDO.fill != null) {
            renderStyle = new RenderStyle(renderStyleDO.name, Paint.Style.FILL);

        } else if (renderStyleDO.stroke != null) {
            renderStyle = new RenderStyle(renderStyleDO.name, Paint.Style.STROKE);

        }

        try {
            if (renderStyleDO.fill != null) {

                if (renderStyleDO.fill.color != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse. The catch below then skips the remaining setup and the registration,
                    // but the partly configured style is still returned.
                    renderStyle.paintFill.setColor(Color.parseColor(renderStyleDO.fill.color));

                }

                // alpha is a 0 to 1 fraction scaled to Paint's 0 to 255 and truncated. For
                // example, 0.5 gives (int)127.5, which is 127. The default 0 from the empty
                // constructor makes the fill fully transparent. This call comes after setColor, so
                // it overrides any alpha in the colour string.
                renderStyle.paintFill.setAlpha((int)(255 * renderStyleDO.fill.alpha));
                renderStyle.paintFill.setAntiAlias(true);

            }
            if (renderStyleDO.stroke != null) {

                if (renderStyleDO.stroke.color != null) {
                    renderStyle.paintStroke.setColor(Color.parseColor(renderStyleDO.stroke.color));
                }

                renderStyle.paintStroke.setAlpha((int)(255 * renderStyleDO.stroke.alpha));

                // A width of 0 means unset here, so the Paint keeps its existing width.
                if (renderStyleDO.stroke.strokeWidth != 0) {
                    renderStyle.paintStroke.setStrokeWidth(renderStyleDO.stroke.strokeWidth);
                }

                renderStyle.paintStroke.setAntiAlias(true);

            }

            // Registered with override set, under the same name as the style.
            engine.cssStyles.setRenderStyle(renderStyleDO.name, renderStyle, true);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
        return renderStyle;
    }
}
