/*
 * Draws a bubble-shaped panel: title, subtitle and body text stacked inside a closed outline that
 * ends in a downward pointer. A composite shape holds the outline path and the three text layouts.
 * updateLayout sets each text and its wrap width, stacks the layouts vertically, rebuilds the
 * outline around their total height, and shifts the composite so the pointer tip sits at the
 * element origin. Each text or width setter reruns updateLayout; changes made directly to the
 * returned text layouts are not laid out again until the next setter call.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Path;

import com.zentario.jibestreamandroidlibrary.shapes.JPath;
import com.zentario.jibestreamandroidlibrary.shapes.MultiShape;
import com.zentario.jibestreamandroidlibrary.shapes.TextStaticLayout;

public class Popup extends ElementMap {
    private String title = "Title";
    private String body = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Ut eleifend pharetra nibh, eget vehicula nisi maximus et.";
    private String subTitle = "SubTitle";

    private final TextStaticLayout titleLayout = new TextStaticLayout();
    private final TextStaticLayout subTitleLayout = new TextStaticLayout();
    private final TextStaticLayout bodyLayout = new TextStaticLayout();

    /**
     * Panel width. Text wraps at width minus 40, leaving 20 on each side.
     */
    private int width = 400;

    private MultiShape compositeShape;
    private JPath pathShape;
    private Path path;

    public Popup() {
        super();

        setBoundingBoxVisible(true);

        pathShape = new JPath();
        path = new Path();
        pathShape.setPath(path);

        compositeShape = new MultiShape();
        compositeShape.addShape(pathShape);
        compositeShape.addShape(titleLayout);
        compositeShape.addShape(subTitleLayout);
        compositeShape.addShape(bodyLayout);

        setShape(compositeShape);

        updateLayout();
    }

    private void updateLayout() {
        titleLayout.setTextString(title);
        titleLayout.setWidth(width - 40);
        titleLayout.setOffsetX(20);

        subTitleLayout.setTextString(subTitle);
        subTitleLayout.setWidth(width - 40);
        subTitleLayout.setOffsetX(20);

        bodyLayout.setTextString(body);
        bodyLayout.setWidth(width - 40);
        bodyLayout.setOffsetX(20);

        float margin = 20;
        float spacing = 5;

        // Vertical stack: 20 margin, title, 5 gap, subtitle, 5 gap, body, 20 margin. Example:
        // heights of 30, 20 and 60 put the title at 20, the subtitle at 55 and the body at 80,
        // giving an offsetY of 160.
        float offsetY = 0;
        offsetY += margin;
        titleLayout.setOffsetY(offsetY);
        offsetY += titleLayout.getHeight();
        offsetY += spacing;
        subTitleLayout.setOffsetY(offsetY);
        offsetY += subTitleLayout.getHeight() + spacing;
        bodyLayout.setOffsetY(offsetY);
        offsetY += bodyLayout.getHeight() + margin;

        // The outline runs along the top and down the right side, then along the bottom to a
        // 100-wide pointer whose tip is 50 below the panel at its horizontal centre.
        float x0 = 0;
        float y0 = 0;
        float x1 = width;
        float y1 = 0;
        float x2 = width;
        float y2 = offsetY;
        float x3 = width * 0.5f + 50;
        float y3 = offsetY;
        float x4 = width * 0.5f;
        float y4 = offsetY + 50;
        float x5 = width * 0.5f - 50;
        float y5 = offsetY;
        float x6 = 0;
        float y6 = offsetY;

        path.reset();

        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.lineTo(x5, y5);
        path.lineTo(x6, y6);
        path.close();

        pathShape.setPath(path);

        // Centres the panel horizontally and lifts it by its height plus the 50 pointer depth,
        // putting the tip at (0,0). With width 400 and offsetY 160, the offset is (-200, -210).
        compositeShape.setOffsetX(-width * 0.5f);
        compositeShape.setOffsetY(-offsetY - 50);
    }

    public String getTitleString() {
        return title;
    }

    public void setTitleString(String title) {
        this.title = title;
        updateLayout();
    }

    public String getSubTitleString() {
        return subTitle;
    }

    public void setSubTitleString(String subTitle) {
        this.subTitle = subTitle;
        updateLayout();
    }

    public String getBodyString() {
        return body;
    }

    public void setBodyString(String body) {
        this.body = body;
        updateLayout();
    }

    public TextStaticLayout getBodyStaticLayout() {
        return bodyLayout;
    }

    public TextStaticLayout getTitleStaticLayout() {
        return titleLayout;
    }

    public TextStaticLayout getSubTitleStaticLayout() {
        return subTitleLayout;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        updateLayout();
    }
}
