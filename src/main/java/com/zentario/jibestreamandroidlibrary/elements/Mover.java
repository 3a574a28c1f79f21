/*
 * Icon element, hidden and heads-up from construction, that records whether it is a head or a tail
 * mover.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class Mover extends ElementIcon {
    public static final int HEAD = 0;
    public static final int TAIL = 1;

    /**
     * The helpers store HEAD or TAIL, but setMoverType stores any int unchecked; the default 0
     * equals HEAD.
     */
    private int moverType;

    public Mover() {
        super();

        setVisible(false);
        setHeadsUp(true);
    }

    public int getMoverType() {
        return moverType;
    }

    public void setMoverType(int moverType) {
        this.moverType = moverType;
    }

    public void setMoverTypeHead() {
        this.moverType = HEAD;
    }

    public void setMoverTypeTail() {
        this.moverType = TAIL;
    }
}
