/*
 * Mover whose type is set to TAIL right after the base constructor runs.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class MoverTail extends Mover {
    public MoverTail() {
        super();

        setMoverType(TAIL);
    }
}
