/*
 * Holds a layered icon as three index-aligned lists: child shapes, layer tags and per-child render
 * styles. addShape appends to all three at once and then rebuilds the bounding box as the union of
 * the child boxes. Drawing goes through the overload that takes a RenderStyleIcon; the plain
 * IShape onDraw throws. Each child is translated by its own offset. It is drawn with the given
 * paint if there is one, otherwise with the fill and stroke that its layer tag selects.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyleIcon;

import java.util.ArrayList;

public class IconShape extends Shape {
    /**
     * These are the layer tags for addShape. The first three pick the matching part of the
     * RenderStyleIcon; CUSTOM, like any other tag, uses the child's own RenderStyle.
     */
    public static final String BACKGROUND = "background";
    public static final String MIDDLEGROUND = "middleground";
    public static final String FOREGROUND = "foreground";
    public static final String CUSTOM = "custom";

    public float width;
    public float height;
    public String name;
    public RenderStyleIcon idleRenderStyleIcon;

    /**
     * Entry i of shapes, types and renderStyles describes the same child, so all three must grow
     * together, as addShape does.
     */
    private final ArrayList<IShape> shapes = new ArrayList<>();
    private final ArrayList<String> types = new ArrayList<>();
    private final ArrayList<RenderStyle> renderStyles = new ArrayList<>();

    public IconShape() {
    }

    /**
     * Renders the shape.
     *
     * @param canvas canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // Single-paint drawing is refused; callers use the overload that takes a RenderStyleIcon.
        throw new IllegalArgumentException("You can`t assign a IconShape to an ElementMap " );
    }

    /**
     * Children are drawn in the order they were added, so later children paint over earlier ones.
     */
    public synchronized void onDraw(Canvas canvas, RenderStyleIcon customStyle, Paint paint) {
        if (shapes != null) {
            int shapesSize = shapes.size();

            for (int i = 0; i < shapesSize; i++) {
                IShape shape = shapes.get(i);

                if (shape != null) {
                    float offsetX = shape.getOffsetX();
                    float offsetY = shape.getOffsetY();
                    // The canvas is saved and translated only when an offset is non-zero, and
                    // restored after the draw, so one child's offset never carries into the next.
                    boolean isOffset = offsetX != 0 || offsetY != 0;

                    if (isOffset) {

                        canvas.save();
                        canvas.translate(offsetX, offsetY);
                    }
               
                    // A non-null paint overrides every layer style and draws each child once. With
                    // a null paint, customStyle is read for the three layer tags.
                    if (paint != null){
                        shape.onDraw(canvas, paint);
                    } else {

                        switch (types.get(i)) {
                            case BACKGROUND:
                                // Fill is drawn before stroke, so the outline lands on top. A null
                                // style or a null paint just skips that pass.
                                if (customStyle.renderStyleBG != null) {
                                    if (customStyle.renderStyleBG.paintFill != null)
                                        shape.onDraw(canvas, customStyle.renderStyleBG.paintFill);
                                    if (customStyle.renderStyleBG.paintStroke != null)
                                        shape.onDraw(canvas, customStyle.renderStyleBG.paintStroke);
                                }
                                break;
                            case MIDDLEGROUND:
                                if (customStyle.renderStyleMG != null) {
                                    if (customStyle.renderStyleMG.paintFill != null)
                                        shape.onDraw(canvas, customStyle.renderStyleMG.paintFill);
                                    if (customStyle.renderStyleMG.paintStroke != null)
                                        shape.onDraw(canvas, customStyle.renderStyleMG.paintStroke);
                                }
                                break;
                            case FOREGROUND:
                                if (customStyle.renderStyleFG != null) {
                                    if (customStyle.renderStyleFG.paintFill != null)
                                        shape.onDraw(canvas, customStyle.renderStyleFG.paintFill);
                                    if (customStyle.renderStyleFG.paintStroke != null)
                                        shape.onDraw(canvas, customStyle.renderStyleFG.paintStroke);
                                }
                                break;
                            case CUSTOM:
                            default:
                                // The child's own style is used. If it is null, this child is not
                                // drawn at all.
                                RenderStyle renderStyle = renderStyles.get(i);

                                if (renderStyle != null) {
                                    if (renderStyle.paintFill != null)
                                        shape.onDraw(canvas, renderStyle.paintFill);
                                    if (renderStyle.paintStroke != null)
                                        shape.onDraw(canvas, renderStyle.paintStroke);
                                }
                        }
                    }

                    if (isOffset) {
                        canvas.restore();
                    }
                }
            }
        }
    }

    // Updates the Bound rectangle.
    private synchronized void updateBBox() {
        // This starts from an empty rect. RectF.union ignores empty rects, so the first child with
        // non-zero width and height sets the start, and flat children add nothing.
        RectF newBBox = new RectF();

        int shapesSize = shapes.size();
        for (int i = 0; i < shapesSize; i++) {
            IShape shape = shapes.get(i);

            newBBox.union(shape.getBBox());
            // Children get whatever target this icon holds at the time of the rebuild. A target
            // set later reaches the existing children only on the next addShape.
            shape.setElementProxyDirty(getElementProxyDirty());
        }
        // setBBox adds this icon's own offset on top of the union.
        setBBox(newBBox);
    }

    /**
     * Adds a shape to the end of the list.
     *
     * @param shape to add
     */
    public synchronized void addShape(IShape shape, String type, RenderStyle renderStyle) {
        shapes.add(shape);
        types.add(type);
        renderStyles.add(renderStyle);
        updateBBox();
    }
}
