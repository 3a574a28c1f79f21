/*
 * Describes an anchor point as fractions on a three-by-three grid. x and y are each 0, 0.5 or 1,
 * with 0 meaning left or top. A caller either gives the fractions directly or picks one of the
 * numbered cells, which run row by row from 1 at the top left to 9 at the bottom right.
 */
package com.zentario.jibestreamandroidlibrary.utils;

public class Ninegrid {
    public static final int TopLeft = 1;
    public static final int TopMiddle = 2;
    public static final int TopRight = 3;
    public static final int MiddleLeft = 4;
    public static final int MiddleMiddle = 5;
    public static final int MiddleRight = 6;
    public static final int BottomLeft = 7;
    public static final int BottomMiddle = 8;
    public static final int BottomRight = 9;

    public float x;
    public float y;

    /**
     * Neither constructor sets the offsets, so they start at 0.
     */
    public float offsetX;
    public float offsetY;

    public Ninegrid(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * For example, BottomMiddle (8) yields x 0.5 and y 1. A number outside 1 to 9 matches no case,
     * so x and y keep 0, the same as TopLeft.
     */
    public Ninegrid(int ninegrid) {
        switch (ninegrid) {
            case TopLeft:
                this.x = 0.0f;
                this.y = 0.0f;
                break;
            case TopMiddle:
                this.x = 0.5f;
                this.y = 0.0f;
                break;
            case TopRight:
                this.x = 1.0f;
                this.y = 0.0f;
                break;
            case MiddleLeft:
                this.x = 0.0f;
                this.y = 0.5f;
                break;
            case MiddleMiddle:
                this.x = 0.5f;
                this.y = 0.5f;
                break;
            case MiddleRight:
                this.x = 1.0f;
                this.y = 0.5f;
                break;
            case BottomLeft:
                this.x = 0.0f;
                this.y = 1.0f;
                break;
            case BottomMiddle:
                this.x = 0.5f;
                this.y = 1.0f;
                break;
            case BottomRight:
                this.x = 1.0f;
                this.y = 1.0f;
                break;
        }
    }
}
