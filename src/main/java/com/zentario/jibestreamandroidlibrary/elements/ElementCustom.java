/*
 * Adds nothing to ElementMap; it inherits the default styles and rendering.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class ElementCustom extends ElementMap {
}
