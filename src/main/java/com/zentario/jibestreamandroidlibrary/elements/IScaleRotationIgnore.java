package com.zentario.jibestreamandroidlibrary.elements;

/**
 * Classes that implement this interface will ignore certain transformations of the camera.
 */
public interface IScaleRotationIgnore {

    /**
     * Element also has headsUpFlip, which takes precedence over heads-up in onPreRender.
     */
    public boolean isHeadsUp();

    public void setHeadsUp(boolean headsUp);

    public boolean isConstantScale();

    public void setConstantScale(boolean constantScale);


}
