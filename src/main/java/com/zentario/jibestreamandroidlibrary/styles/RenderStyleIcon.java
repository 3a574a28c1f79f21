/*
 * Groups three RenderStyle layers (background, middle, foreground) for one icon, plus a name.
 */
package com.zentario.jibestreamandroidlibrary.styles;

public class RenderStyleIcon {
    public RenderStyle renderStyleBG;
    public RenderStyle renderStyleMG;
    public RenderStyle renderStyleFG;
    public String      name;

    public RenderStyleIcon() {
        this.name = "NoNameDefined";
    }
}
