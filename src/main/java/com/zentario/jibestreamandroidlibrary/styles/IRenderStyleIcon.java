/*
 * Contract for holding three icon render styles, one each for idle, selected and highlighted, each
 * with a getter and setter.
 */
package com.zentario.jibestreamandroidlibrary.styles;

public interface IRenderStyleIcon {
    RenderStyleIcon getStyleIdle();

    void setStyleIdle(RenderStyleIcon renderStyle);

    RenderStyleIcon getStyleSelected();

    void setStyleSelected(RenderStyleIcon renderStyle);

    RenderStyleIcon getStyleHighlighted();

    void setStyleHighlighted(RenderStyleIcon renderStyle);
}
