/*
 * Keeps a registry of icon styles keyed by name, where each entry stacks three RenderStyle layers:
 * background, middle and foreground. The constructor seeds grey-scale fills for the idle, selected
 * and highlighted states. Every named getter and setter goes through getRenderStyleIcon and
 * setRenderStyleIcon on the same map. With override true, writing to a name that already exists
 * updates the stored icon's layers in place instead of replacing the map entry, so anyone holding
 * that icon or its layers sees the change. The amenity and mover keys have accessors but no seeded
 * entry, so their getters return null until something is stored.
 */
package com.zentario.jibestreamandroidlibrary.styles;

import android.graphics.Paint;
import android.util.Log;

import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;

import java.util.HashMap;
import java.util.Map;

public class IconStyles {
    /**
     * Map keys for the three seeded states. Each layer's style name is the key plus "-BG", "-MG"
     * or "-FG", for example "default idle-BG".
     */
    public static final String DEFAULT_IDLE        = "default idle";
    public static final String DEFAULT_HIGHLIGHTED = "default highlighted";
    public static final String DEFAULT_SELECTED    = "default selected";

    /**
     * Keys with accessors but no entry added by the constructor.
     */
    public static final String AMENITY = "Amenity`s idle";
    public static final String MOVER   = "Mover`s idle";

    /**
     * Holds no null values, because setRenderStyleIcon ignores a null icon. A null lookup result
     * therefore always means the name is absent.
     */
    private final Map<String, RenderStyleIcon> renderStyleIcons;

    public IconStyles() {
        this.renderStyleIcons = new HashMap<>();

        RenderStyleIcon renderStyleIcon;

        renderStyleIcon = new RenderStyleIcon();
        // A FILL style creates only paintFill, so paintFill is non-null here and paintStroke stays
        // null.
        renderStyleIcon.renderStyleBG = new RenderStyle(DEFAULT_IDLE + "-BG", Paint.Style.FILL);
        renderStyleIcon.renderStyleBG.paintFill.setColor(ColorsMaterialDesign.GREY9);
        renderStyleIcon.renderStyleBG.paintFill.setAntiAlias(true);

        renderStyleIcon.renderStyleMG = new RenderStyle(DEFAULT_IDLE + "-MG", Paint.Style.FILL);
        renderStyleIcon.renderStyleMG.paintFill.setColor(ColorsMaterialDesign.GREY6);
        renderStyleIcon.renderStyleMG.paintFill.setAntiAlias(true);

        renderStyleIcon.renderStyleFG = new RenderStyle(DEFAULT_IDLE + "-FG", Paint.Style.FILL);
        renderStyleIcon.renderStyleFG.paintFill.setColor(ColorsMaterialDesign.GREY3);
        renderStyleIcon.renderStyleFG.paintFill.setAntiAlias(true);

        // The map is still empty, so override true simply inserts the icon. The same holds for the
        // two calls below, because each uses a different key.
        this.setRenderStyleIcon(DEFAULT_IDLE, renderStyleIcon, true);

        // Selected swaps idle's background and foreground greys, GREY3 and GREY9, and keeps GREY6
        // in the middle.
        renderStyleIcon = new RenderStyleIcon();
        renderStyleIcon.renderStyleBG = new RenderStyle(DEFAULT_SELECTED + "-BG", Paint.Style.FILL);
        renderStyleIcon.renderStyleBG.paintFill.setColor(ColorsMaterialDesign.GREY3);
        renderStyleIcon.renderStyleBG.paintFill.setAntiAlias(true);

        renderStyleIcon.renderStyleMG = new RenderStyle(DEFAULT_SELECTED + "-MG", Paint.Style.FILL);
        renderStyleIcon.renderStyleMG.paintFill.setColor(ColorsMaterialDesign.GREY6);
        renderStyleIcon.renderStyleMG.paintFill.setAntiAlias(true);

        renderStyleIcon.renderStyleFG = new RenderStyle(DEFAULT_SELECTED + "-FG", Paint.Style.FILL);
        renderStyleIcon.renderStyleFG.paintFill.setColor(ColorsMaterialDesign.GREY9);
        renderStyleIcon.renderStyleFG.paintFill.setAntiAlias(true);

        this.setRenderStyleIcon(DEFAULT_SELECTED, renderStyleIcon, true);

        // Highlighted rotates the same three greys: GREY3 for the background, GREY9 for the middle
        // and GREY6 for the foreground.
        renderStyleIcon = new RenderStyleIcon();
        renderStyleIcon.renderStyleBG = new RenderStyle(DEFAULT_HIGHLIGHTED + "-BG", Paint.Style.FILL);
        renderStyleIcon.renderStyleBG.paintFill.setColor(ColorsMaterialDesign.GREY3);
        renderStyleIcon.renderStyleBG.paintFill.setAntiAlias(true);

        renderStyleIcon.renderStyleMG = new RenderStyle(DEFAULT_HIGHLIGHTED + "-MG", Paint.Style.FILL);
        renderStyleIcon.renderStyleMG.paintFill.setColor(ColorsMaterialDesign.GREY9);
        renderStyleIcon.renderStyleMG.paintFill.setAntiAlias(true);

        renderStyleIcon.renderStyleFG = new RenderStyle(DEFAULT_HIGHLIGHTED + "-FG", Paint.Style.FILL);
        renderStyleIcon.renderStyleFG.paintFill.setColor(ColorsMaterialDesign.GREY6);
        renderStyleIcon.renderStyleFG.paintFill.setAntiAlias(true);

        this.setRenderStyleIcon(DEFAULT_HIGHLIGHTED, renderStyleIcon, true);
    }

    //**********************************************************************************************
    // Collection methods.
    //**********************************************************************************************
    public void setRenderStyleIcon(String name, RenderStyleIcon renderStyleIcon, boolean override) {
        // A null icon is dropped silently, whatever the override flag is.
        if (renderStyleIcon != null) {
            if (override) {
                RenderStyleIcon existingRenderStyleIcon = this.getRenderStyleIcon(name);
                // The existing icon object stays in the map. Only layers it already has take the
                // new layer's name, paints and style through RenderStyle.set. A layer that is null
                // on the stored icon stays null, and the icon's own name is left unchanged.
                if (existingRenderStyleIcon != null) {

                    if (existingRenderStyleIcon.renderStyleBG != null) {
                        existingRenderStyleIcon.renderStyleBG.set(renderStyleIcon.renderStyleBG);
                    }

                    if (existingRenderStyleIcon.renderStyleMG != null) {
                        existingRenderStyleIcon.renderStyleMG.set(renderStyleIcon.renderStyleMG);
                    }

                    if (existingRenderStyleIcon.renderStyleFG != null) {
                        existingRenderStyleIcon.renderStyleFG.set(renderStyleIcon.renderStyleFG);
                    }

                } else {
                    // When the name is new, the caller's icon object itself becomes the stored
                    // entry.
                    this.renderStyleIcons.put(name, renderStyleIcon);
                }

            } else {
                // Without override, the first icon stored under a name wins and later writes are
                // ignored.
                if (this.getRenderStyleIcon(name) == null) {
                    this.renderStyleIcons.put(name, renderStyleIcon);
                }
            }
        }
    }

    /**
     * Logs each key at info level. HashMap iteration order is unspecified, so the listing order
     * can vary.
     */
    public void listStyles() {
        for (String key : renderStyleIcons.keySet()) {
            Log.i("IconStyles", key);
        }
    }

    /**
     * Returns null for any name that was never stored, for example AMENITY on a fresh instance.
     */
    public RenderStyleIcon getRenderStyleIcon(String name) {
        return this.renderStyleIcons.get(name);
    }

    public RenderStyleIcon getDefaultIdle() {
        return this.getRenderStyleIcon(DEFAULT_IDLE);
    }

    public void setDefaultIdle(RenderStyleIcon renderStyleIcon, boolean override) {
        this.setRenderStyleIcon(DEFAULT_IDLE, renderStyleIcon, override);
    }

    public RenderStyleIcon getDefaultHighlighted() {
        return this.getRenderStyleIcon(DEFAULT_HIGHLIGHTED);
    }

    public void setDefaultHighlighted(RenderStyleIcon renderStyleIcon, boolean override) {
        this.setRenderStyleIcon(DEFAULT_HIGHLIGHTED, renderStyleIcon, override);
    }

    public RenderStyleIcon getDefaultSelected() {
        return this.getRenderStyleIcon(DEFAULT_SELECTED);
    }

    public void setDefaultSelected(RenderStyleIcon renderStyleIcon, boolean override) {
        this.setRenderStyleIcon(DEFAULT_SELECTED, renderStyleIcon, override);
    }

    public RenderStyleIcon getAmenitysIdle() {
        return this.getRenderStyleIcon(AMENITY);
    }

    public void setAmenitysIdle(RenderStyleIcon renderStyleIcon, boolean override) {
        this.setRenderStyleIcon(AMENITY, renderStyleIcon, override);
    }

    public RenderStyleIcon getMoversIdle() {
        return this.getRenderStyleIcon(MOVER);
    }

    public void setMoversIdle(RenderStyleIcon renderStyleIcon, boolean override) {
        this.setRenderStyleIcon(MOVER, renderStyleIcon, override);
    }
}
