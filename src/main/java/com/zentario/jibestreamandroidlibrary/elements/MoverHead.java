/*
 * Mover whose type is set to HEAD right after the base constructor runs.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class MoverHead extends Mover {
    public MoverHead() {
        super();

        setMoverType(HEAD);
    }
}
