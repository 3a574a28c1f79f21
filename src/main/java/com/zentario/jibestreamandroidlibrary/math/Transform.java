/*
 * Keeps a 2D transform node in a tree. Each node stores base translation, rotation and scale plus
 * a second set of offsets, and folds them into an android.graphics.Matrix. A change through a
 * setter or add method calls updateMatrices. It rebuilds the local matrix, multiplies it by the
 * parent's global matrix, caches the global translation, rotation and scale, then recurses into
 * every child so the whole subtree stays current. addChild detaches a node from its previous
 * parent before attaching it, and a removed node falls back to the shared ORIGIN node. Screen
 * queries combine a caller's camera matrix with the node's global matrix.
 */
package com.zentario.jibestreamandroidlibrary.math;

import android.graphics.Matrix;

import com.zentario.jibestreamandroidlibrary.main.IElementProxyDirty;
import com.zentario.jibestreamandroidlibrary.utils.MatrixUtils;

import java.util.ArrayList;

/**
 * Allows for
 * 2D position, scale, and rotation transformations with inheritance (eg. scene graph). Transformations
 * are reapplied every time 1 of its ancestors gets transformed (recursion). All values within
 * a Transform reflect local transformations except those with the prefix 'global', such as {@link #getGlobalTransX()}.
 */
@SuppressWarnings("unused")
public class Transform {

    /**
     * Default parent for new and removed nodes. While this static is being constructed,
     * Transform.ORIGIN is still null, so ORIGIN's own parent field is null. That is why
     * updateMatrices and set check parent for null, and why ORIGIN's global matrix always equals
     * its local matrix.
     */
    public static final Transform ORIGIN = new Transform();

    /**************************************
     *   Private/Protected Vars.
     ***************************************/
    private final ArrayList<Transform> children = new ArrayList<>();

    /**
     * Offset components are applied after the base translation, rotation and scale in
     * updateMatrices. They act on the already transformed result rather than replacing the base
     * values.
     */
    private final Vec translationOffset = new Vec(0, 0);
    private volatile float rotationOffset = 0;
    private final Vec scaleOffset = new Vec(1, 1);

    /**
     * Base components. rotation and rotationOffset are in degrees because they go straight to
     * Matrix.postRotate.
     */
    private final Vec translation = new Vec(0, 0);
    private volatile float rotation = 0;
    private final Vec scale = new Vec(1, 1);

    /**
     * localMatrix holds only this node's own components. globalMatrix is localMatrix followed by
     * the parent's global matrix. Both are rewritten in place by updateMatrices and guarded by
     * locking on themselves.
     */
    private final Matrix localMatrix = new Matrix();
    private final Matrix globalMatrix = new Matrix();
    // Useful variable for re-use
    private float[] matrixValues = new float[9];

    /**
     * Guarded by parentLock. A node starts under ORIGIN and returns there when it is removed from
     * a parent.
     */
    private Transform parent = Transform.ORIGIN;
    private final Object parentLock =  new Object();

    /**
     * Marked dirty every time the matrices of this Transform are recomputed.
     */
    private IElementProxyDirty elementProxy;

    /**
     * Cached values decoded from globalMatrix at the end of updateMatrices. They change only when
     * that method runs, and the GLOBALS getters return them without recomputing.
     */
    private float globalTransX;
    private float globalTransY;

    private float globalRotRads;
    private float globalRotDgrs;

    private float globalScaleX;
    private float globalScaleY;

    /**************************************
     *   Methods
     ***************************************/

    public Transform() {
    }

    /**
     * Only one proxy is held, so a new call replaces the old one. Passing null stops the dirty
     * flag being set in updateMatrices.
     */
    public void setElementProxy(IElementProxyDirty proxy) {
        this.elementProxy = proxy;
    }

    /**
     * The copy gets the same base and offset values and is attached to this node's parent, so it
     * becomes a sibling sharing the same ancestors. Each setter call recomputes the copy's
     * matrices.
     */
    @Override
    public synchronized Transform clone() {
        final Transform c = new Transform();
        c.setTranslation(translation.cln());
        c.setTranslationOffset(translationOffset.cln());
        c.setScale(scale.cln());
        c.setScaleOffset(scaleOffset.cln());
        c.setRotation(rotation);
        c.setRotationOffset(rotationOffset);
        synchronized (parentLock) {
            parent.addChild(c);
        }
        return c;
    }

    /**
     * Copies this Transform's data into the {@param src}.
     *
     * @param src
     */
    public void set(Transform src) {
        // Each setter on src recomputes only when its value differs. src is then moved under this
        // node's parent, leaving any previous parent, so it ends up a sibling with equal local
        // values.
        src.setTranslation(translation.cln());
        src.setTranslationOffset(translationOffset.cln());
        src.setScale(scale.cln());
        src.setScaleOffset(scaleOffset.cln());
        src.setRotation(rotation);
        src.setRotationOffset(rotationOffset);
        if (parent != null) {
            synchronized (parentLock) {
                        parent.addChild(src);

            }
        }
    }

    /**
     * Fields are written directly rather than through the setters, so the subtree and the proxy
     * are recomputed once at the end instead of once per field.
     */
    public void reset() {
        scale.setXY(1, 1);
        rotation = 0;
        translation.setXY(0, 0);
        translationOffset.setXY(0, 0);
        rotationOffset = 0;
        scaleOffset.setXY(1, 1);
        updateMatrices();
    }

    /**
     * Returns the global matrix.
     *
     * @return
     */
    public Matrix getGlobalMatrix() {
        // Returns the same Matrix instance that updateMatrices rewrites in place, not a snapshot.
        // The lock covers only reading the reference.
        synchronized (globalMatrix) {
            return globalMatrix;
        }
    }

    /**
     * Returns the local matrix.
     *
     * @return
     */
    public Matrix getLocalMatrix() {
        synchronized (localMatrix) {
            return localMatrix;
        }
    }

    /**
     * Recomputes this node and, recursively, every descendant. It must run after any change to
     * local values or to the parent, and it relies on the parent's global matrix already being
     * current.
     */
    private void updateMatrices() {
        synchronized (localMatrix) {
            // Post-multiplying applies each step after the previous one: a point is scaled,
            // rotated and translated by the base values, and then the offsets act on that result.
            // Example: translation (10, 0) with scaleOffset (2, 2) and no rotation maps the local
            // origin to (20, 0), because the offset scale also stretches the base translation.
            localMatrix.reset();
            localMatrix.postScale(scale.getX(), scale.getY());
            localMatrix.postRotate((float) rotation);
            localMatrix.postTranslate(translation.getX(), translation.getY());

            localMatrix.postScale(scaleOffset.getX(), scaleOffset.getY());
            localMatrix.postRotate((float) rotationOffset);
            localMatrix.postTranslate(translationOffset.getX(), translationOffset.getY());
        }

        synchronized (globalMatrix) {
            synchronized (localMatrix) {
                // Global starts as a copy of local. With no parent, which only ORIGIN can have, it
                // stays equal to local.
                globalMatrix.set(localMatrix);
            }
        }

        synchronized (parentLock) {
            if (parent != null) {
                synchronized (globalMatrix) {
                    // postConcat makes global = parentGlobal × local. This node's transform is
                    // applied first, then each ancestor's in turn up to the root.
                    globalMatrix.postConcat(parent.getGlobalMatrix());
                }
            }
        }

        synchronized (globalMatrix) {
            // Android Matrix values are row-major. Indices 2 and 5 hold translation, 0 and 3 hold
            // the first column (scaleX·cos, scaleX·sin), and 1 and 4 hold the second column.
            globalMatrix.getValues(matrixValues);

            // Update global translation
            globalTransX = matrixValues[2];
            globalTransY = matrixValues[5];

            // Update global rotation
            globalRotRads = (float) Math.atan2(matrixValues[3], matrixValues[0]);
            // Example: scale (2, 2) with rotation 90 gives values[0] = 0 and values[3] = 2. atan2
            // then yields π/2 radians, 90 degrees, and globalScaleX becomes 2.
            globalRotDgrs = (float) Math.toDegrees(globalRotRads);

            // Update global scale
            globalScaleX = (float) Math.sqrt(Math.pow(matrixValues[0], 2) + Math.pow(matrixValues[3], 2));
            // Each scale is the length of a matrix column, so it is never negative. Scale (-1, 1)
            // with no rotation gives globalScaleX = 1 and a global rotation of 180 degrees.
            globalScaleY = (float) Math.sqrt(Math.pow(matrixValues[1], 2) + Math.pow(matrixValues[4], 2));

        }

        // Children recompute only after this node's global matrix is final, because each child
        // reads it through getGlobalMatrix. The children lock is held for the whole recursion.
        synchronized (children) {
            for (int i = 0, len = children.size(); i < len; i++) {
                children.get(i).updateMatrices();
            }
        }

        // The flag is set after the subtree has been recomputed, so every descendant's proxy is
        // already flagged when this one is.
        if (elementProxy != null) {
            elementProxy.setDirtyTransform(true);
        }
    }

    /*****************************
     * CHILDREN
     *****************************/

    public int getChildCount() {
        synchronized (children) {
            return children.size();
        }
    }

    /**
     * Returns null for an out-of-range index instead of throwing. The size check runs outside the
     * lock.
     */
    public Transform getChildAt(int index) {
        if (index < 0 || index >= children.size()) {
            return null;
        }
        synchronized (children) {
            return children.get(index);
        }
    }

    /**
     * The child is first removed from its current parent. This does nothing if that parent does
     * not list it, as with ORIGIN for a fresh node. The child is then re-parented and recomputed
     * against this node's global matrix. Adding a node that is already a child here removes and
     * re-appends it, so it moves to the end and is never listed twice.
     */
    public void addChild(Transform child) {
        if (child.getParent() != null) {
            child.getParent().removeChild(child);
        }
        child.setParent(this);
        synchronized (children) {
            children.add(child);
        }
        child.updateMatrices();
    }

    /**
     * Matches by identity, since Transform does not override equals. An unlisted node is left
     * untouched. A removed node falls back to ORIGIN, which does not list it as a child, so later
     * changes to ORIGIN do not reach it.
     */
    public void removeChild(Transform child) {
        synchronized (children) {
            int i = children.indexOf(child);
            if (i == -1) {
                return;
            }
            children.remove(child);
        }
        child.setParentOrigin();
    }

    /**
     * An invalid index throws from ArrayList.remove. The removed child is reset to ORIGIN outside
     * the lock.
     */
    public void removeChild(int i) {
        Transform child = null;
        synchronized (children) {
            child = children.remove(i);
        }
        if (child != null) child.setParentOrigin();
    }

    /**
     * Each child is reset to ORIGIN, which recomputes its subtree, while the list is still locked.
     * The list is then emptied in one step.
     */
    public void removeChildren() {
        synchronized (children) {
            for (int i = 0, len = children.size(); i < len; i++) {
                children.get(i).setParentOrigin();
            }
            children.clear();
        }
    }

    /**
     * Changes neither parent's children list; addChild and the removeChild methods keep those
     * lists in step. With a null parent, global stays equal to local.
     */
    public void setParent(Transform papa) {
        synchronized (parentLock) {
            parent = papa;
        }
        updateMatrices();

    }

    public void setParentOrigin() {
        synchronized (parentLock) {
            parent = ORIGIN;
        }
        updateMatrices();
    }

    public Transform getParent() {
        synchronized (parentLock) {
            return parent;
        }
    }

    /*****************************
     * GETTERS/SETTERS
     *****************************/

    public Vec getTranslationOffset() {
        // Vec getters hand out copies, so editing the result does not change this node. The float
        // getters read the live values.
        return translationOffset.cln();
    }

    /**
     * Setters compare with the current value first and skip updateMatrices on an exact match.
     * Repeated equal sets therefore do not cascade through the subtree.
     */
    public void setTranslationOffset(Vec offsetPos) {
        if (!translationOffset.isEqual(offsetPos)) {
            // x and y are written separately, and then one recompute covers both.
            translationOffset.setX(offsetPos.getX());
            translationOffset.setY(offsetPos.getY());
            updateMatrices();
        }
    }

    public float getTranslationOffsetX() {
        return translationOffset.getX();
    }

    public void setTranslationOffsetX(float offsetX) {
        if (translationOffset.getX() != offsetX) {
            translationOffset.setX(offsetX);
            updateMatrices();
        }
    }

    public float getTranslationOffsetY() {
        return translationOffset.getY();
    }

    public void setTranslationOffsetY(float offsetY) {
        if (translationOffset.getY() != offsetY) {
            translationOffset.setY(offsetY);
            updateMatrices();
        }
    }

    public float getRotationOffset() {
        return rotationOffset;
    }

    public void setRotationOffset(float offsetBearing) {
        if (rotationOffset != offsetBearing) {
            rotationOffset = offsetBearing;
            updateMatrices();
        }
    }

    public Vec getScaleOffset() {
        return scaleOffset.cln();
    }

    public void setScaleOffset(Vec offsetScl) {
        if (!scaleOffset.isEqual(offsetScl)) {
            scaleOffset.set(offsetScl);
            updateMatrices();
        }
    }

    public void setScaleOffset(float scale) {
        // Recomputes if either axis differs. Afterwards both axes equal the argument.
        if (scaleOffset.getX() != scale || scaleOffset.getY() != scale) {
            scaleOffset.setXY(scale, scale);
            updateMatrices();
        }
    }

    public float getScaleOffsetX() {
        return scaleOffset.getX();
    }

    public void setScaleOffsetX(float offsetScleX) {
        if (scaleOffset.getX() != offsetScleX) {
            scaleOffset.setX(offsetScleX);
            updateMatrices();
        }
    }

    public float getScaleOffsetY() {
        return scaleOffset.getY();
    }

    public void setScaleOffsetY(float offsetScleY) {
        if (scaleOffset.getY() != offsetScleY) {
            scaleOffset.setY(offsetScleY);
            updateMatrices();
        }
    }

    public Vec getTranslation() {
        return translation.cln();
    }

    public void setTranslation(Vec pos) {
        if (!translation.isEqual(pos)) {
            translation.set(pos);
            updateMatrices();
        }
    }

    public float getTranslationX() {
        return translation.getX();
    }

    public void setTranslationX(float posX) {
        if (translation.getX() != posX) {
            translation.setX(posX);
            updateMatrices();
        }
    }

    public float getTranslationY() {
        return translation.getY();
    }

    public void setTranslationY(float posY) {
        if (translation.getY() != posY) {
            translation.setY(posY);
            updateMatrices();
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float bearing) {
        if (rotation != bearing) {
            rotation = bearing;
            updateMatrices();
        }
    }

    public Vec getScale() {
        return scale.cln();
    }

    public void setScale(Vec scl) {
        if (!scale.isEqual(scl)) {
            scale.set(scl);
            updateMatrices();
        }
    }

    public void setScale(float scl) {
        if (scale.getX() != scl || scale.getY() != scl) {
            scale.setXY(scl, scl);
            updateMatrices();
        }
    }

    public float getScaleX() {
        return scale.getX();
    }

    public void setScaleX(float sclX) {
        if (scale.getX() != sclX) {
            scale.setX(sclX);
            updateMatrices();
        }
    }

    public float getScaleY() {
        return scale.getY();
    }

    public void setScaleY(float sclY) {
        if (scale.getY() != sclY) {
            scale.setY(sclY);
            updateMatrices();
        }
    }

    /*****************************
     * GLOBALS
     *****************************/

    public Vec getGlobalTrans() {
        // A new Vec on each call, built from the values cached by the last updateMatrices.
        return new Vec(globalTransX, globalTransY);
    }

    public float getGlobalTransX() {
        return globalTransX;
    }

    public float getGlobalTransY() {
        return globalTransY;
    }

    public float getGlobalRotDgrs() {
        return globalRotDgrs;
    }

    public float getGlobalRotRads() {
        return globalRotRads;
    }

    public Vec getGlobalScale() {
        return new Vec(globalScaleX, globalScaleY);
    }

    public float getGlobalScaleX() {
        return globalScaleX;
    }

    public float getGlobalScaleY() {
        return globalScaleY;
    }

    /*****************************
     * SCREEN COORD.
     *****************************/

    public Vec getScreenTrans(Matrix camerasMatrix) {
        // Works on a copy, so the caller's camera matrix is unchanged. preConcat gives camera ×
        // global, so the node's global transform is applied before the camera's.
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return new Vec(MatrixUtils.getTransX(m), MatrixUtils.getTransY(m));
    }

    public float getScreenTransX(Matrix camerasMatrix) {
        // Same camera × global composition as getScreenTrans, reading only the x translation.
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return MatrixUtils.getTransX(m);
    }

    public float getScreenTransY(Matrix camerasMatrix) {
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return MatrixUtils.getTransY(m);
    }

    /**
     * Rotation is decoded by MatrixUtils from the combined matrix, so it includes any camera
     * rotation.
     */
    public float getScreenRotDgrs(Matrix camerasMatrix) {
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return MatrixUtils.getRotDgrs(m);
    }

    public float getScreenRotRads(Matrix camerasMatrix) {
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return MatrixUtils.getRotRads(m);
    }

    public Vec getScreenScale(Matrix camerasMatrix) {
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return new Vec(MatrixUtils.getScaleX(m), MatrixUtils.getScaleY(m));
    }

    public float getScreenScaleX(Matrix camerasMatrix) {
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return MatrixUtils.getScaleX(m);
    }

    public float getScreenScaleY(Matrix camerasMatrix) {
        Matrix m = new Matrix(camerasMatrix);
        synchronized (globalMatrix) {
            m.preConcat(globalMatrix);
        }
        return MatrixUtils.getScaleY(m);
    }

    /*****************************
     * OFFSET CHANGERS
     *****************************/

    /**
     * Adds an offset x * y to {@link #translationOffset}.
     *
     * @param positionOffset
     */
    public void addTranslationOffset(Vec positionOffset) {
        // Null or the zero vector returns without recomputing. Otherwise the values are added to
        // the offset, not assigned.
        if (positionOffset == null || positionOffset.isEqual(Vec.ZERO)) {
            return;
        }

        translationOffset.add(positionOffset);
        updateMatrices();
    }

    /**
     * Adds an offset x to {@link #translationOffset}.
     *
     * @param offsetX
     */
    public void addTranslationOffsetX(float offsetX) {
        if (offsetX == 0) {
            return;
        }

        translationOffset.addX(offsetX);
        updateMatrices();
    }

    /**
     * Adds an offset y to {@link #translationOffset}.
     *
     * @param offsetY
     */
    public void addTranslationOffsetY(float offsetY) {
        if (offsetY == 0) {
            return;
        }

        translationOffset.addY(offsetY);
        updateMatrices();
    }

    /**
     * Adds an offset value to {@link #rotationOffset}.
     *
     * @param offsetBearing
     */
    public void addRotationOffset(float offsetBearing) {
        if (offsetBearing == 0) {
            return;
        }

        // Degrees accumulate without wrapping, so repeated calls can grow past 360; postRotate
        // takes the raw value.
        rotationOffset += offsetBearing;
        updateMatrices();
    }

    /**
     * Adds an offset value to {@link #scaleOffset}.
     *
     * @param offsetScl
     */
    public void addScaleOffset(Vec offsetScl) {
        if (offsetScl == null || offsetScl.isEqual(Vec.ZERO)) {
            return;
        }

        scaleOffset.add(offsetScl);
        updateMatrices();
    }

    /**
     * Adds an offset scale value to {@link #scaleOffset}.
     *
     * @param scale
     */
    public void addScaleOffset(float scale) {
        // The amount is added to both axes, not multiplied: scaleOffset (1, 1) plus 0.5 becomes
        // (1.5, 1.5).
        if (scale != 0) {
            scaleOffset.addX(scale);
            scaleOffset.addY(scale);
            updateMatrices();
        }
    }

    /**
     * Adds an offset x value to {@link #scaleOffset}.
     *
     * @param scale
     */
    public void addScaleOffsetX(float scale) {
        if (scale != 0) {
            scaleOffset.addX(scale);
            updateMatrices();
        }
    }

    /**
     * Adds an offset y value to {@link #scaleOffset}.
     *
     * @param scale
     */
    public void addScaleOffsetY(float scale) {
        if (scale != 0) {
            scaleOffset.addY(scale);
            updateMatrices();
        }
    }

    /**
     * Adds a x * y value to {@link #translation}.
     *
     * @param position
     */
    public void addTranslation(Vec position) {
        if (position == null || position.isEqual(Vec.ZERO)) {
            return;
        }

        translation.add(position);
        updateMatrices();
    }

    /**
     * Adds an x value to {@link #translation}.
     *
     * @param x
     */
    public void addTranslationX(float x) {
        if (x != 0) {
            translation.addX(x);
            updateMatrices();
        }
    }

    /**
     * Adds a y value to {@link #translation}.
     *
     * @param y
     */
    public void addTranslationY(float y) {
        if (y != 0) {
            translation.addY(y);
            updateMatrices();
        }
    }

    /**
     * Adds rotation to {@link #rotation}
     *
     * @param rotation
     */
    public void addRotation(float rotation) {
        if (rotation != 0) {
            this.rotation += rotation;
            updateMatrices();
        }
    }

    /**
     * Adds x * y to {@link #scale}.
     *
     * @param scale
     */
    public void addScale(Vec scale) {
        // Additive, like addScaleOffset. Adding (-1, -1) to the default scale gives (0, 0), which
        // collapses this node and its whole subtree to a point.
        if (scale == null || scale.isEqual(Vec.ZERO)) {
            return;
        }

        this.scale.add(scale);
        updateMatrices();
    }

    /**
     * Adds value to {@link #scale}.
     *
     * @param scale
     */
    public void addScale(float scale) {
        if (scale != 0) {
            this.scale.addX(scale);
            this.scale.addY(scale);
            updateMatrices();
        }
    }

    /**
     * Adds value to {@link #scale} x.
     *
     * @param scaleX
     */
    public void addScaleX(float scaleX) {
        if (scaleX != 0) {
            scale.addX(scaleX);
            updateMatrices();
        }
    }

    /**
     * Adds value to {@link #scale} y.
     *
     * @param scaleY
     */
    public void addScaleY(float scaleY) {
        if (scaleY != 0) {
            scale.addY(scaleY);
            updateMatrices();
        }
    }

}
