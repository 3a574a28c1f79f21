/*
 * Holds one map layer's style entry as read from JSON by Gson, and turns it into a RenderStyle for
 * drawing. getRenderStyle first checks display: a hidden entry switches its layer off in the M
 * engine and yields no style. Otherwise fill and stroke decide the paint style, and the colors,
 * opacities and stroke width are then applied to the paints. Each value is parsed in its own try
 * block, so one bad value leaves only that paint setting as RenderStyle created it.
 */
package com.zentario.jibestreamandroidlibrary.styles.configDOs;

import android.graphics.Color;
import android.graphics.Paint;

import com.google.gson.annotations.SerializedName;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;

public class ConfigStyleDO {
    public String fill;
    public String stroke;
    public String display;
    public String name;
    public String clickable;

    /**
     * Gson maps the hyphenated JSON keys fill-opacity and stroke-opacity to these fields, whose
     * text is read as a fraction and scaled by 255 below.
     */
    @SerializedName("fill-opacity")
    public String fillOpacity;

    @SerializedName("stroke-opacity")
    public String strokeOpacity;
    /**
     * Has no SerializedName, so Gson reads it from the JSON key strokeWidth itself.
     */
    public String strokeWidth;

    /**
     * Parses ConfigStyleDO object into RenderStyle object and
     * sets the correct visibility to Styles.
     *
     * @param configStyleDO ConfigStyleDO object to be turned into RenderStyle object
     * @param mapEngine     {@link M} instance to determine visibility of each of the Styles
     * @return RenderStyle converted from ConfigStyleDO object
     */
    public static RenderStyle getRenderStyle(ConfigStyleDO configStyleDO, M mapEngine) {

        // Stays null when the entry is hidden or declares neither fill nor stroke, and that null
        // is what the caller gets back.
        RenderStyle renderStyle = null;

        /** Determines visibilities of the styles **/
        if (configStyleDO.display != null && configStyleDO.display.equalsIgnoreCase("none")) {

            // Hidden styles turn off the matching map layer by name
            switch (configStyleDO.name) {
                // Names must match exactly, with case. A hidden entry whose name has no case here
                // changes nothing. Interior-ParkingLots and Parking-Lots both switch off the same
                // parking-lot layer.
                case "Background":
                    mapEngine.setActiveBackground(false);
                    break;
                case "Interior-ParkingLots":
                case "Parking-Lots":
                    mapEngine.setActiveParkingLots(false);
                    break;
                case "Streets-SmallAlleys":
                    mapEngine.setActiveStreetsSmallAlleys(false);
                    break;
                case "Streets-Minor":
                    mapEngine.setActiveStreetsMinor(false);
                    break;
                case "Streets-Major":
                    mapEngine.setActiveStreetsMajor(false);
                    break;
                case "Mall-Boundary":
                    mapEngine.setActiveMallBoundary(false);
                    break;
                case "Obstacles":
                    mapEngine.setActiveObstacles(false);
                    break;
                case "Units":
                    mapEngine.setActiveUnits(false);
                    break;
                case "Restrooms":
                    mapEngine.setActiveRestrooms(false);
                    break;
                case "Stairs":
                    mapEngine.setActiveStairs(false);
                    break;
                case "Escalators":
                    mapEngine.setActiveEscalators(false);
                    break;
                case "Elevators":
                    mapEngine.setActiveElevators(false);
                    break;
            }
        } else {

            /** Treat a fill or stroke of 'none' as not declared **/
            if (configStyleDO.fill != null && configStyleDO.fill.equalsIgnoreCase("none")) {
                // This writes to the passed object, so later reads of this entry also see no fill.
                // The check ignores case, so NONE counts too.
                configStyleDO.fill = null;
            }
            if (configStyleDO.stroke != null && configStyleDO.stroke.equalsIgnoreCase("none")) {
                configStyleDO.stroke = null;
            }

            // Both present gives FILL_AND_STROKE and one present gives FILL or STROKE. Neither
            // leaves renderStyle null, so no paint settings follow. Anti-aliasing is turned on
            // only for the paints the chosen style uses.
            if (configStyleDO.fill != null && configStyleDO.stroke != null) {
                renderStyle = new RenderStyle(configStyleDO.name, Paint.Style.FILL_AND_STROKE);
                renderStyle.paintFill.setAntiAlias(true);
                renderStyle.paintStroke.setAntiAlias(true);

            } else if (configStyleDO.fill != null) {
                renderStyle = new RenderStyle(configStyleDO.name, Paint.Style.FILL);
                renderStyle.paintFill.setAntiAlias(true);

            } else if (configStyleDO.stroke != null) {
                renderStyle = new RenderStyle(configStyleDO.name, Paint.Style.STROKE);
                renderStyle.paintStroke.setAntiAlias(true);
            }

            if (renderStyle != null) {
                int color;
                float alpha;

                // Setting the fill color
                try {
                    // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or color names,
                    // and throws IllegalArgumentException for text it cannot read. That exception
                    // is caught, so the paint keeps its color.
                    if ((renderStyle.getStyle() == Paint.Style.FILL_AND_STROKE || renderStyle.getStyle() == Paint.Style.FILL)
                            && configStyleDO.fill != null) {
                        color = Color.parseColor(configStyleDO.fill);
                        renderStyle.paintFill.setColor(color);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Setting the stroke color
                try {
                    if ((renderStyle.getStyle() == Paint.Style.FILL_AND_STROKE || renderStyle.getStyle() == Paint.Style.STROKE)
                            && configStyleDO.stroke != null) {
                        color = Color.parseColor(configStyleDO.stroke);
                        renderStyle.paintStroke.setColor(color);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Setting the fill alpha value
                try {
                    // setAlpha runs after setColor above, which also sets alpha from the color, so
                    // an explicit opacity overrides it. The fraction is truncated: 0.5 gives (int)
                    // 127.5 = 127, and 1 gives 255. Non-numeric text throws NumberFormatException,
                    // a subclass of IllegalArgumentException, and is caught.
                    if ((renderStyle.getStyle() == Paint.Style.FILL_AND_STROKE || renderStyle.getStyle() == Paint.Style.FILL) && configStyleDO.fillOpacity != null) {
                        alpha = Float.parseFloat(configStyleDO.fillOpacity);
                        renderStyle.paintFill.setAlpha((int) (alpha * 255));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Setting the stroke alpha value
                try {
                    // Works the same way for the stroke paint. For example, 0.25 gives alpha 63.
                    if ((renderStyle.getStyle() == Paint.Style.FILL_AND_STROKE || renderStyle.getStyle() == Paint.Style.STROKE) && configStyleDO.strokeOpacity != null) {
                        alpha = Float.parseFloat(configStyleDO.strokeOpacity);
                        renderStyle.paintStroke.setAlpha((int) (alpha * 255));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Setting the stroke width
                try {
                    // Only FILL_AND_STROKE and STROKE styles get a width. A bad number is caught,
                    // and the paint keeps its width.
                    if ((renderStyle.getStyle() == Paint.Style.FILL_AND_STROKE || renderStyle.getStyle() == Paint.Style.STROKE) && configStyleDO.strokeWidth != null) {
                        float strokeWidth = Float.parseFloat(configStyleDO.strokeWidth);
                        renderStyle.paintStroke.setStrokeWidth(strokeWidth);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        return renderStyle;
    }
}
