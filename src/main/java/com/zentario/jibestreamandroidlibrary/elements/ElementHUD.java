/*
 * Map element that flags itself as in view space when constructed.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class ElementHUD extends ElementMap {
    public ElementHUD() {
        super();
        setInViewSpace(true);
    }
}
