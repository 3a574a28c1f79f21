/*
 * Base scene node: pairs a shape with a Transform, keeps a child list, and carries render, touch
 * and update flags. The constructor hands this element to its Transform as a proxy, and setShape
 * does the same for the shape. Each dirty flag sits under its own lock. Each frame, onPreRender
 * copies the global matrix into the working matrix and adjusts it for constant scale or heads-up
 * against the camera. While the transform or shape is dirty, it then maps the shape box through
 * that matrix and shifts it by the offset to refresh the bounds. The active, visible and level
 * setters push their value down the whole subtree.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.zentario.jibestreamandroidlibrary.intents.IntentTouch;
import com.zentario.jibestreamandroidlibrary.main.Camera;
import com.zentario.jibestreamandroidlibrary.main.GUID;
import com.zentario.jibestreamandroidlibrary.main.IElementProxyDirty;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.math.Transform;
import com.zentario.jibestreamandroidlibrary.shapes.IShape;
import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Element implements IElement, IElementProxyDirty, Comparable<Element> {

    // ---------------------------------------------
    // Constants
    // ---------------------------------------------
    protected final static String TAG = "Element";

    // ---------------------------------------------
    // Statics
    // ---------------------------------------------
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    /**
     * Shared by every Element. Any setLevel call sets it true, whether or not the level changed,
     * and nothing in this class clears it.
     */
    public static final AtomicBoolean flag_LevelChange = new AtomicBoolean(false);
    //--------DEBUG VISUALS--------//
    protected static final Paint paintDebug = new Paint();

    static {
        //DEBUG
        paintDebug.setStyle(Paint.Style.STROKE);
        // One-pixel anti-aliased orange stroke, shared by all elements, used to outline bounding
        // boxes when boundingBoxVisible is on.
        paintDebug.setStrokeWidth(1);
        paintDebug.setColor(ColorsMaterialDesign.ORANGE5);
        paintDebug.setAntiAlias(true);
    }

    // ---------------------------------------------
    // Class Variables
    // ---------------------------------------------
    //--------ATTRIBUTES--------//
    public final HashMap<String, String> attributes = new HashMap<>();
    public volatile String classNameCSS;
    /**
     * Set true by onCreate. A subclass that overrides onCreate without calling super leaves it
     * false unless setIsInitialized is used.
     */
    private volatile boolean initialized = false;
    //--------SHAPE--------//
    private IShape shape;
    /**
     * Guards shape. setShape holds it while it registers the proxy and raises the shape dirty
     * flag.
     */
    private final Object shapeLock = new Object();
    //--------OPTIMIZATION VARIABLES--------//
    private volatile int level = -1;
    //--------OPTIMIZATION RATE VARIABLES--------//
    //Use this int to determine how often this element should update. (0 = stop, 1 = every frame, 2 = every other frame, 3 = every third frame, ...
    private volatile int updateInterval = 1;
    //--------DRAW VARIABLES--------//
    private final RectF bounds = new RectF();
    /**
     * Local and global placement. The constructor gives it this element as proxy, and addChild and
     * removeChild link child transforms so its hierarchy mirrors the child list.
     */
    private final Transform transform = new Transform();
    /**
     * Working matrix rebuilt in onPreRender from the global matrix plus camera adjustments, then
     * used to map the shape box into bounds.
     */
    private final Matrix transformation = new Matrix();
    //--------HIERARCHY VARIABLES--------//
    private final ArrayList<Element> children = new ArrayList<>();
    /**
     * Guards offsetX and offsetY for their getters and setters.
     */
    private final Object offsetLock = new Object();
    private float offsetX;
    private float offsetY;
    //--------SCALE/ROTATE IGNORE VARIABLES--------//
    private volatile boolean headsUp = false;
    /**
     * When set, onPreRender applies the upside-down flip and skips the plain heads-up rotation,
     * even if headsUp is also set.
     */
    private volatile boolean headsUpFlip = false;
    private volatile boolean constantScale = false;
    //--------ENGINE RELATED FLAGS--------//
    private volatile boolean active = true;
    //--------TOUCH RELATED FLAGS--------//
    private volatile boolean visible = true;
    private volatile boolean selectable = false;
    private volatile boolean highlightable = false;
    private volatile boolean collidable = false;
    private volatile boolean selectState = false;
    private volatile boolean highlightState = false;
    //--------DEBUG VARIABLES--------//
    private volatile boolean boundingBoxVisible = false;
    //--------CAMERA RELATED--------//
    private volatile boolean inViewSpace = false;
    //--------STATE FORCE UPDATE--------//
    private Object styleLock = new Object();
    private Object transformLock = new Object();
    private Object dirtyShapeLock = new Object();
    /**
     * The transform and shape flags start true, so the first onPreRender computes bounds before
     * any setter runs.
     */
    private boolean dirtyStyle = true;
    private boolean dirtyTransform = true;
    private boolean dirtyShape = true;
    private volatile boolean willRender = true;
    //--------IDENTIFIERS--------//
    public final int id = GUID.get();
    /**
     * Creation sequence number from a class-wide counter starting at 0, separate from the
     * GUID-based id.
     */
    public final int number;

    // ---------------------------------------------
    // Constructors
    // ---------------------------------------------
    public Element() {
        number = instanceCounter.getAndIncrement();
        this.transform.setElementProxy(this);
    }

    // ---------------------------------------------
    // Runtime Methods
    // ---------------------------------------------
    public boolean willUpdate(long framesTotal) {
        // Frames 0 and 1 always update whatever the interval, so even an interval of 0 gets two
        // updates. With interval 3 the element updates on frames 0, 1, 3, 6, 9 and so on.
        if (framesTotal == 0 || framesTotal == 1) return true;

        if (updateInterval == 0) return false;
        else if (updateInterval == 1) return true;
        else return (framesTotal % updateInterval == 0);
    }

    // ---------------------------------------------
    // Getters & Setters
    // ---------------------------------------------
    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    /**
     * The child is added under the list lock, then its transform is linked outside the lock.
     * Adding the same child twice keeps both entries, since ArrayList allows duplicates.
     */
    public void addChild(Element child) {
        synchronized (children) {
            children.add(child);
        }

        transform.addChild(child.getTransform());
    }

    /**
     * Removes only the first matching entry from the list, then unlinks its transform.
     */
    public void removeChild(Element child) {
        synchronized (children) {
            children.remove(child);
        }

        transform.removeChild(child.getTransform());
    }

    /**
     * Returns the live list, not a copy. The lock is held only for the return, so it does not
     * cover later iteration.
     */
    public ArrayList<Element> getChildren() {
        synchronized (children) {
            return children;
        }
    }

    public Matrix getTransformation() {
        return transformation;
    }

    /**
     * Copies the values of m into the existing matrix, so the field keeps its identity and later
     * changes to m are not seen.
     */
    public void setTransformation(Matrix m) {
        transformation.set(m);
    }

    public boolean willRender() {
        return willRender;
    }

    public void setWillRender() {
        willRender = true;
    }

    public void setWillNotRender() {
        willRender = false;
    }

    // ---------------------------------------------
    // Implemented Methods
    // ---------------------------------------------
    @Override
    public void onCreate(Context context, M engine, long lastFrameTimeMs, long timeElapsedMs, Camera camera) {
        initialized = true;
    }

    @Override
    public void onCollision(M engine, ArrayList<Element> collidesWith, long lastFrameTimeMs, long timeElapsedMs, int FPS, Camera camera) {

    }

    @Override
    public void onUpdate(M engine, long lastFrameTimeMs, long timeElapsedMs, int FPS, Camera camera) {
    }

    @Override
    public void onPreRender(M engine, long lastFrameTimeMs, long timeElapsedMs, int FPS, Camera camera) {
        Transform transform = getTransform();
        // Rebuilt from the global matrix on every call, so the camera adjustments below do not
        // pile up across frames.
        transformation.set(transform.getGlobalMatrix());

        boolean isHeadsUp = isHeadsUp();
        boolean isConstantScale = isConstantScale();
        boolean isHeadsUpFlip = isHeadsUpFlip();

        if (isHeadsUp || isConstantScale || isHeadsUpFlip) {
            final float globalTransX = transform.getGlobalTransX();
            final float globalTransY = transform.getGlobalTransY();

            if (isConstantScale) {
                final float scale = camera.getScale();
                // Scales about the element's global position, so that point stays put while the
                // size is multiplied: camera scale 2 turns a 10-unit shape into 20.
                transformation.postScale(scale, scale, globalTransX, globalTransY);
            }

            // Only one of the two rotation fixes runs; the flip wins when both flags are set.
            if (isHeadsUpFlip) {
                // Angle between element global rotation and camera roll, brought into [0, 360). With
                // rotation 200 and roll 10, 550 % 360 = 190, which flips. The second step handles
                // a negative remainder: rotation -500 and roll 10 give -150, which becomes 210.
                float delta = (transform.getGlobalRotDgrs() - camera.getRoll() + 360) % 360;
                delta = (delta + 360) % 360;
                if (90 < delta && delta < 270) {
                    //Flips the element so that it is not shown upside down
                    transformation.preRotate(180, 0, 0);
                }
            } else if (isHeadsUp) {
                // Rotates about the element's position by roll minus global rotation: rotation 30
                // and roll 10 give a post-rotation of -20 degrees.
                transformation.postRotate(-transform.getGlobalRotDgrs() + camera.getRoll(), globalTransX, globalTransY);
            }

            // Marks the transform dirty so the bounds below are recomputed on every frame while
            // any of these flags is on.
            setDirtyTransform(true);
        }

        // Bounds are recomputed only when the transform or shape is dirty; otherwise the earlier
        // bounds stay.
        if (getDirtyTransform() || getDirtyShape()) {
            final IShape shape = getShape();

            if (shape != null) {
                final RectF shapeBounds = shape.getBBox();
                // A shape with no box leaves the previous bounds in place.
                if (shapeBounds != null) {
                    bounds.set(shapeBounds);
                    // mapRect stores the axis-aligned box around the transformed rectangle, so
                    // rotation enlarges it: a 10 by 10 box turned 45 degrees becomes about 14.14
                    // wide.
                    transformation.mapRect(bounds);

                    //--------APPLY OFFSET--------//
                    bounds.offset(offsetX, offsetY);
                }
            }
        }
    }

    @Override
    public void onRender(Canvas canvas, Paint touchPaint) {
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onTouchEvent(IntentTouch intent) {
    }

    @Override
    public IShape getShape() {
        synchronized (shapeLock) {
            return shape;
        }
    }

    /**
     * Null clears the shape. A non-null shape gets this element as its dirty proxy, and the shape
     * dirty flag is raised either way.
     */
    @Override
    public void setShape(IShape shape) {
        synchronized (shapeLock) {
            this.shape = shape;
            if (this.shape != null) {
                this.shape.setElementProxyDirty(this);
            }
            setDirtyShape(true);
        }
    }

    /**
     * Returns the bounds object itself. setBBox copies into it, so anyone holding this reference
     * sees later changes.
     */
    @Override
    public RectF getBBox() {
        synchronized (bounds) {
            return bounds;
        }
    }

    @Override
    public void setBBox(RectF bbox) {
        synchronized (bounds) {
            bounds.set(bbox);
        }
    }

    @Override
    public void setDirtyStyle(boolean flag) {
        synchronized (styleLock) {
            dirtyStyle = flag;
        }
    }

    @Override
    public boolean getDirtyStyle() {
        synchronized (styleLock) {
            return dirtyStyle;
        }
    }

    @Override
    public void setDirtyTransform(boolean flag) {
        synchronized (transformLock) {
            dirtyTransform = flag;
        }
    }

    @Override
    public boolean getDirtyTransform() {
        synchronized (transformLock) {
            return dirtyTransform;
        }
    }

    @Override
    public void setDirtyShape(boolean flag) {
        synchronized (dirtyShapeLock) {
            dirtyShape = flag;
        }
    }

    @Override
    public boolean getDirtyShape() {
        synchronized (dirtyShapeLock) {
            return dirtyShape;
        }
    }

    public Transform getTransform() {
        return transform;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setIsInitialized(boolean isInitialized) {
        initialized = isInitialized;
    }

    public boolean isSelectState() {
        return selectState;
    }

    /**
     * Raises the style dirty flag only when the state actually changes.
     */
    public void setSelectState(boolean selectState) {
        if (this.selectState != selectState) {
            setDirtyStyle(true);
        }

        this.selectState = selectState;
    }

    public boolean isHighlightState() {
        return highlightState;
    }

    public void setHighlightState(boolean highlightState) {
        if (this.highlightState != highlightState) {
            setDirtyStyle(true);
        }

        this.highlightState = highlightState;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Pushes the value to every descendant by recursion, overwriting whatever each child had set.
     */
    public void setActive(boolean active) {
        this.active = active;

        synchronized (children) {
            final int size = children.size();
            for (int i = 0; i < size; ++i) {
                final Element child = children.get(i);
                child.setActive(active);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;

        synchronized (children) {
            final int size = children.size();
            for (int i = 0; i < size; ++i) {
                final Element child = children.get(i);
                child.setVisible(visible);
            }
        }
    }

    public int getLevel() {
        return level;
    }

    /**
     * Cascades to all descendants, and each of them also sets the static level-change flag.
     */
    public void setLevel(int level) {
        this.level = level;

        synchronized (children) {
            final int size = children.size();
            for (int i = 0; i < size; ++i) {
                final Element child = children.get(i);
                child.setLevel(level);
            }
        }

        flag_LevelChange.set(true);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isHighlightable() {
        return highlightable;
    }

    public void setHighlightable(boolean highlightable) {
        this.highlightable = highlightable;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public boolean isBoundingBoxVisible() {
        return boundingBoxVisible;
    }

    public void setBoundingBoxVisible(boolean boundingBoxVisible) {
        this.boundingBoxVisible = boundingBoxVisible;
    }

    public boolean isInViewSpace() {
        return inViewSpace;
    }

    public void setInViewSpace(boolean inViewSpace) {
        this.inViewSpace = inViewSpace;
    }

    @Override
    public boolean isHeadsUp() {
        return headsUp;
    }

    /**
     * No dirty flag is raised here; onPreRender reads these flags again every frame.
     */
    @Override
    public void setHeadsUp(boolean headsUp) {
        if (this.headsUp != headsUp) {
            this.headsUp = headsUp;
        }
    }

    public boolean isHeadsUpFlip() {
        return headsUpFlip;
    }

    public void setHeadsUpFlip(boolean headsUpFlip) {
        if (this.headsUpFlip != headsUpFlip) {
            this.headsUpFlip = headsUpFlip;
        }
    }

    @Override
    public boolean isConstantScale() {
        return constantScale;
    }

    @Override
    public void setConstantScale(boolean constantScale) {
        if (this.constantScale != constantScale) {
            this.constantScale = constantScale;
        }
    }

    /**
     * Orders elements by their unique ID.
     *
     * @param another The another IElement object to be compared.
     * @return the difference of the two IDs
     */
    @Override
    public int compareTo(@NonNull Element another) {
        return id - another.id;
    }

    @Override
    public float getOffsetX() {
        synchronized (offsetLock) {
            return offsetX;
        }
    }

    /**
     * Raises the shape dirty flag so the next onPreRender reapplies the offset to the bounds.
     */
    @Override
    public void setOffsetX(float offsetX) {
        synchronized (offsetLock) {
            this.offsetX = offsetX;
        }
        setDirtyShape(true);
    }

    @Override
    public float getOffsetY() {
        synchronized (offsetLock) {
            return offsetY;
        }
    }

    @Override
    public void setOffsetY(float offsetY) {
        synchronized (offsetLock) {
            this.offsetY = offsetY;
        }
        setDirtyShape(true);
    }

}
