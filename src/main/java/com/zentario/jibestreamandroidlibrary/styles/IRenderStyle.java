package com.zentario.jibestreamandroidlibrary.styles;

/**
 * Holds the idle, selected and highlighted render styles.
 */
public interface IRenderStyle {
    /**
     * Idle, selected and highlighted states each have a getter paired with the setter after it.
     */
    RenderStyle getStyleIdle();

    void setStyleIdle(RenderStyle renderStyle);

    RenderStyle getStyleSelected();

    void setStyleSelected(RenderStyle renderStyle);

    RenderStyle getStyleHighlighted();

    void setStyleHighlighted(RenderStyle renderStyle);
}
