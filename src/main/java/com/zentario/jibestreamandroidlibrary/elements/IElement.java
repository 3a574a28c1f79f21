package com.zentario.jibestreamandroidlibrary.elements;

import com.zentario.jibestreamandroidlibrary.main.IBBox;
import com.zentario.jibestreamandroidlibrary.shapes.IOffset;

/**
 * Main Interface that is implemented on every element class.
 */
public interface IElement extends IEngineLoopable, IHasShape, IScaleRotationIgnore, IBBox, IOffset {
}
