/*
 * Keeps a string-keyed table of RenderStyle objects for map layers and for default idle,
 * selection, highlight and bitmap looks. The constructor seeds the debug key and the four
 * defaults. Every other key stays empty until a caller registers a style, so its getter returns
 * null before then. Each typed getter and setter pair is a thin wrapper over getRenderStyle and
 * setRenderStyle with a fixed key. With override on, a key that already holds a style keeps its
 * stored instance, and the new style is passed to that instance's set.
 */
package com.zentario.jibestreamandroidlibrary.styles;

import android.graphics.Paint;
import android.util.Log;

import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;

import java.util.HashMap;
import java.util.Map;

public class CssStyles {
    /**
     * Keys for the four default styles filled in by the constructor. They are plain map keys like
     * the layer names below.
     */
    public static final String defaultSelecation = "defaultSelection";
    public static final String defaultIdle = "defaultIdle";
    public static final String defaultBitmap = "defaultBitmap";
    public static final String defaultHighlight = "defaultHighlight";
    public static final String DEBUG = "debug";
    /**
     * Layer keys. The map is keyed on the string values, such as Corridor-Indoor, which can differ
     * from the field names.
     */
    public static final String Background = "Background";
    public static final String Corridor = "Corridor-Indoor";
    public static final String Elevators = "Elevators";
    public static final String Escalators = "Escalators";
    public static final String Interior_Parking_Lots = "Interior-ParkingLots";
    public static final String Kiosks = "Kiosks";
    public static final String Mall_Boundary = "Mall-Boundary";
    public static final String Obstacles = "Obstacles";
    public static final String Parking_Lots = "Parking-Lots";
    public static final String Restrooms = "Restrooms";
    public static final String Stairs = "Stairs";
    public static final String Streets_Major = "Streets-Major";
    public static final String Streets_Minor = "Streets-Minor";
    public static final String Streets_SmallAlleys = "Streets-SmallAlleys";
    public static final String Units = "Units";
    /**
     * Six custom art layer keys, numbered 1 to 6, each with its own accessor pair.
     */
    public static final String CustomArtLayer1 = "CustomArtLayer-1";
    public static final String CustomArtLayer2 = "CustomArtLayer-2";
    public static final String CustomArtLayer3 = "CustomArtLayer-3";
    public static final String CustomArtLayer4 = "CustomArtLayer-4";
    public static final String CustomArtLayer5 = "CustomArtLayer-5";
    public static final String CustomArtLayer6 = "CustomArtLayer-6";
    /**
     * One style per key. HashMap accepts a null key, so a null key is stored and looked up like
     * any other.
     */
    private Map<String, RenderStyle> styles = new HashMap<String, RenderStyle>();

    public CssStyles() {
        // Debug style: a translucent fill (alpha 63 of 255, about a quarter opaque) with a stroke,
        // and a fill text size of 50.
        RenderStyle renderStyle = new RenderStyle(Paint.Style.FILL_AND_STROKE);
        renderStyle.paintFill.setColor(ColorsMaterialDesign.RED7);
        renderStyle.paintFill.setAlpha(63);
        renderStyle.paintFill.setTextSize(50);
        renderStyle.paintStroke.setColor(ColorsMaterialDesign.RED9);
        renderStyle.setStrokeWidth(2);
        // Override is true, but the map is still empty here, so the style object is simply put.
        setRenderStyle(DEBUG, renderStyle, true);

        RenderStyle styleDefaultIdle = new RenderStyle(Paint.Style.FILL);
        styleDefaultIdle.paintFill.setColor(ColorsMaterialDesign.GREY6);
        // Idle default sets only a fill color.
        setDefaultIdle(styleDefaultIdle);

        RenderStyle styleDefaultSelecation = new RenderStyle(Paint.Style.FILL_AND_STROKE);
        styleDefaultSelecation.setFillColor(ColorsMaterialDesign.RED6);
        styleDefaultSelecation.setStrokeColor(ColorsMaterialDesign.GREY8);
        styleDefaultSelecation.setStrokeWidth(2);
        // Selection default adds a grey stroke of width 2 to a red fill.
        setDefaultSelecation(styleDefaultSelecation);

        RenderStyle styleDefaultHighlight = new RenderStyle(Paint.Style.FILL);
        styleDefaultHighlight.setFillColor(ColorsMaterialDesign.RED3);
        setDefaultHighlight(styleDefaultHighlight);

        RenderStyle styleDefaultBitmap = new RenderStyle(Paint.Style.FILL);
        // Bitmap filtering smooths scaled images, and anti-aliasing smooths edges, when bitmaps
        // are drawn with this fill paint.
        styleDefaultBitmap.paintFill.setFilterBitmap(true);
        styleDefaultBitmap.paintFill.setAntiAlias(true);
        setDefaultBitmap(styleDefaultBitmap);
    }

    /**
     * Add new RenderStyle to styles
     *
     * @param key        Style key
     * @param renderItem Style instance
     * @param override   Whether an existing style under the key is overwritten
     */
    public void setRenderStyle(String key, RenderStyle renderItem, boolean override) {
        // A null style is ignored whatever the override flag.
        if (renderItem != null) {
            if (override) {
                // If a style already exists under the key, that stored instance stays in the map
                // and receives the new one through its set. Otherwise the new object itself is
                // stored.
                RenderStyle current = getRenderStyle(key);
                if (current != null) {
                    current.set(renderItem);
                } else {
                    this.styles.put(key, renderItem);
                }
            } else if (getRenderStyle(key) == null) {
                // Without override, the first style registered for a key wins. Example:
                // setObstacles(a, false) then setObstacles(b, false) keeps a.
                this.styles.put(key, renderItem);
            }
        }
    }

    /**
     * Logs the keys of all defined styles
     */
    public void listStyles() {
        // HashMap key order is unspecified, so the logged order can vary.
        for (String key : styles.keySet()) {
            Log.i("CssStyles", key);
        }
    }

    /**
     * Retrieves specified RenderStyle for this CssStyle
     *
     * @param key Style key
     * @return RenderStyle retrieved from this CssStyle
     */
    public RenderStyle getRenderStyle(String key) {
        // Returns null when nothing is registered under the key. This includes every layer key
        // until one of its setters registers a style.
        return styles.get(key);
    }

    public RenderStyle getDebug() {
        return getRenderStyle(DEBUG);
    }

    /**
     * Debug is seeded by the constructor, so passing override false here leaves the seeded style
     * in place.
     */
    public void setDebug(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.DEBUG, renderStyle, override);
    }


    public RenderStyle getObstacles() {
        return getRenderStyle(CssStyles.Obstacles);
    }

    public void setObstacles(RenderStyle renderStyle, boolean override) {
        // Each layer setter passes its override flag through unchanged. With false, a style
        // already present under the key is kept.
        setRenderStyle(CssStyles.Obstacles, renderStyle, override);
    }


    public RenderStyle getEscalators() {
        return getRenderStyle(CssStyles.Escalators);
    }

    public void setEscalators(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Escalators, renderStyle, override);
    }


    public RenderStyle getElevators() {
        return getRenderStyle(CssStyles.Elevators);
    }

    public void setElevators(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Elevators, renderStyle, override);
    }


    public RenderStyle getStairs() {
        return getRenderStyle(CssStyles.Stairs);
    }

    public void setStairs(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Stairs, renderStyle, override);
    }


    public RenderStyle getUnits() {
        return getRenderStyle(CssStyles.Units);
    }

    public void setUnits(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Units, renderStyle, override);
    }


    public RenderStyle getParkingLots() {
        return getRenderStyle(CssStyles.Parking_Lots);
    }

    public void setParkingLots(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Parking_Lots, renderStyle, override);
    }


    /**
     * Uses the Interior-ParkingLots key, separate from Parking-Lots, so the two layers hold
     * independent styles.
     */
    public RenderStyle getParkingLotsInterior() {
        return getRenderStyle(CssStyles.Interior_Parking_Lots);
    }

    public void setParkingLotsInterior(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Interior_Parking_Lots, renderStyle, override);
    }


    /**
     * The major, minor and small-alley street keys each map to a separate style.
     */
    public RenderStyle getStreetsMajor() {
        return getRenderStyle(CssStyles.Streets_Major);
    }

    public void setStreetsMajor(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Streets_Major, renderStyle, override);
    }


    public RenderStyle getStreetsMinor() {
        return getRenderStyle(CssStyles.Streets_Minor);
    }

    public void setStreetsMinor(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Streets_Minor, renderStyle, override);
    }


    public RenderStyle getStreetsSmallAlleys() {
        return getRenderStyle(CssStyles.Streets_SmallAlleys);
    }

    public void setStreetsSmallAlleys(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Streets_SmallAlleys, renderStyle, override);
    }


    public RenderStyle getMallBoundary() {
        return getRenderStyle(CssStyles.Mall_Boundary);
    }

    public void setMallBoundary(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Mall_Boundary, renderStyle, override);
    }


    /**
     * Background has no seeded style, so this returns null until setBackground registers one.
     */
    public RenderStyle getBackground() {
        return getRenderStyle(CssStyles.Background);
    }

    public void setBackground(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Background, renderStyle, override);
    }


    public RenderStyle getRestrooms() {
        return getRenderStyle(CssStyles.Restrooms);
    }

    public void setRestrooms(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Restrooms, renderStyle, override);
    }


    public RenderStyle getCorridor() {
        return getRenderStyle(CssStyles.Corridor);
    }

    public void setCorridor(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Corridor, renderStyle, override);
    }


    public RenderStyle getKiosks() {
        return getRenderStyle(CssStyles.Kiosks);
    }

    public void setKiosks(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.Kiosks, renderStyle, override);
    }


    /**
     * The custom art layer accessors follow the same pattern, each bound to its numbered key.
     */
    public RenderStyle getCustomArtLayer1() {
        return getRenderStyle(CssStyles.CustomArtLayer1);
    }

    public void setCustomArtLayer1(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.CustomArtLayer1, renderStyle, override);
    }


    public RenderStyle getCustomArtLayer2() {
        return getRenderStyle(CssStyles.CustomArtLayer2);
    }

    public void setCustomArtLayer2(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.CustomArtLayer2, renderStyle, override);
    }


    public RenderStyle getCustomArtLayer3() {
        return getRenderStyle(CssStyles.CustomArtLayer3);
    }

    public void setCustomArtLayer3(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.CustomArtLayer3, renderStyle, override);
    }


    public RenderStyle getCustomArtLayer4() {
        return getRenderStyle(CssStyles.CustomArtLayer4);
    }

    public void setCustomArtLayer4(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.CustomArtLayer4, renderStyle, override);
    }


    public RenderStyle getCustomArtLayer5() {
        return getRenderStyle(CssStyles.CustomArtLayer5);
    }

    public void setCustomArtLayer5(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.CustomArtLayer5, renderStyle, override);
    }


    public RenderStyle getCustomArtLayer6() {
        return getRenderStyle(CssStyles.CustomArtLayer6);
    }

    public void setCustomArtLayer6(RenderStyle renderStyle, boolean override) {
        setRenderStyle(CssStyles.CustomArtLayer6, renderStyle, override);
    }

    public RenderStyle getDefaultIdle() {
        return getRenderStyle(defaultIdle);
    }

    /**
     * Default setters take no override flag and always override, so an existing default instance
     * stays in the map and is passed the new style.
     */
    public void setDefaultIdle(RenderStyle renderStyle) {
        setRenderStyle(defaultIdle, renderStyle, true);
    }

    public RenderStyle getDefaultSelecation() {
        return getRenderStyle(defaultSelecation);
    }

    /**
     * Passes the new style to the selection instance seeded by the constructor rather than
     * swapping the stored object.
     */
    public void setDefaultSelecation(RenderStyle renderStyle) {
        setRenderStyle(defaultSelecation, renderStyle, true);
    }

    public RenderStyle getDefaultHighlight() {
        return getRenderStyle(defaultHighlight);
    }

    public void setDefaultHighlight(RenderStyle renderStyle) {
        setRenderStyle(defaultHighlight, renderStyle, true);
    }

    /**
     * Returns the bitmap style seeded with filtering and anti-aliasing, unless it has since been
     * passed another through setDefaultBitmap.
     */
    public RenderStyle getDefaultBitmap() {
        return getRenderStyle(defaultBitmap);
    }

    public void setDefaultBitmap(RenderStyle renderStyle) {
        setRenderStyle(defaultBitmap, renderStyle, true);
    }


}
