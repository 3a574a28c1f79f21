/*
 * Mutable 2D float vector whose in-place arithmetic returns this for chaining, plus static helpers
 * that build new vectors. x and y each have their own lock, so single-component operations lock
 * one field. Two-component updates take the locks one after another, so another thread may see x
 * changed before y. Reads that need both values together, such as cln, lenSqr, dot and isEqual,
 * hold lockX and then lockY. Methods taking another Vec read its components first, so no lock of
 * this Vec is held while the other's locks are taken.
 */
package com.zentario.jibestreamandroidlibrary.math;

@SuppressWarnings("unused")
/**
 * A 2D vector that uses a separate lock for each of its components (x, y).
 */
public class Vec {

    /**
     * Shared instances. Transform compares against ZERO to skip additions that would change
     * nothing.
     */
    public static final Vec ZERO = new Vec(0, 0);
    public static final Vec X = new Vec(1, 0);
    public static final Vec Y = new Vec(0, 1);

    /**************************************
     *   Private/Protected Vars.
     ***************************************/
    private final Object lockX =  new Object();
    private float x;

    private final Object lockY =  new Object();
    private float y;

    /**************************************
     *   Methods
     ***************************************/

    public Vec() {
        x = 0;
        y = 0;
    }

    public Vec(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the fields directly without taking src's locks.
     */
    public Vec(Vec src) {
        this.x = src.x;
        this.y = src.y;
    }

    public float getX() {
        synchronized (lockX) {
            return x;
        }
    }

    public float getY() {
        synchronized (lockY) {
            return y;
        }
    }

    public void setX(float x) {
        synchronized (lockX) {
            this.x = x;
        }
    }

    public void setY(float y) {
        synchronized (lockY) {
            this.y = y;
        }
    }

    /**
     * Each field is locked separately, so the pair is not written atomically.
     */
    public void setXY(float x, float y) {
        synchronized (lockX) {
            this.x = x;
        }
        synchronized (lockY) {
            this.y = y;
        }
    }

    public static Vec add(Vec vecA, Vec vecB) {
        Vec result = new Vec();
        // Builds a fresh vector and leaves both inputs unchanged.
        result.set(vecA.getX() + vecB.getX(), vecA.getY() + vecB.getY());
        return result;
    }

    public static Vec sub(Vec vecA, Vec vecB) {
        Vec result = new Vec();
        result.set(vecA.getX() - vecB.getX(), vecA.getY() - vecB.getY());
        return result;
    }

    public static Vec mul(Vec vecA, float amount) {
        Vec result = new Vec();
        result.set(vecA.getX() * amount, vecA.getY() * amount);
        return result;
    }

    public static Vec mul(Vec vecA, Vec vecB) {
        Vec result = new Vec();
        result.set(vecA.getX() * vecB.getX(), vecA.getY() * vecB.getY());
        return result;
    }

    /**
     * Normalises a copy. A zero vector gives NaN components, because 1 / 0 is infinite and 0 times
     * infinity is NaN.
     */
    public static Vec nrm(Vec vec) {
        Vec result = new Vec(vec.getX(), vec.getY());
        result.nrm();
        return result;
    }

    /**
     * z component of the 3D cross product of two vectors in the plane. (1, 0) × (0, 1) = 1,
     * swapping them gives -1, and parallel vectors give 0.
     */
    public static float crs(Vec vecA, Vec vecB) {
        return vecA.getX() * vecB.getY() - vecA.getY() * vecB.getX();
    }

    public Vec rst() {
        synchronized (lockX) {
            x = 0;
        }
        synchronized (lockY) {
            y = 0;
        }
        return this;
    }

    /**
     * The copy is taken under both locks, so x and y come from the same moment.
     */
    public Vec cln() {
        synchronized (lockX) {
            synchronized (lockY) {
                return new Vec(x, y);
            }
        }
    }

    public Vec set(float x, float y) {
        synchronized (lockX) {
            this.x = x;
        }
        synchronized (lockY) {
            this.y = y;
        }
        return this;
    }

    public Vec set(Vec vec) {
        // The argument is read before any lock of this vector is taken, so set(this) simply
        // rewrites the same values.
        float vecX = vec.getX(), vecY = vec.getY();
        synchronized (lockX) {
            this.x = vecX;
        }
        synchronized (lockY) {
            this.y = vecY;
        }
        return this;
    }

    public Vec add(Vec vec) {
        float vecX = vec.getX(), vecY = vec.getY();
        synchronized (lockX) {
            this.x += vecX;
        }
        synchronized (lockY) {
            this.y += vecY;
        }
        return this;
    }

    public Vec add(float x, float y) {
        synchronized (lockX) {
            this.x += x;
        }
        synchronized (lockY) {
            this.y += y;
        }
        return this;
    }

    public Vec addX(float x) {
        synchronized (lockX) {
            this.x += x;
        }
        return this;
    }

    public Vec addY(float y) {
        synchronized (lockY) {
            this.y += y;
        }
        return this;
    }

    public Vec sub(Vec vec) {
        float vecX = vec.getX(), vecY = vec.getY();
        synchronized (lockX) {
            this.x -= vecX;
        }
        synchronized (lockY) {
            this.y -= vecY;
        }
        return this;
    }

    public Vec sub(float x, float y) {
        synchronized (lockX) {
            this.x -= x;
        }
        synchronized (lockY) {
            this.y -= y;
        }
        return this;
    }

    public Vec subX(float x) {
        synchronized (lockX) {
            this.x -= x;
        }
        return this;
    }

    public Vec subY(float y) {
        synchronized (lockY) {
            this.y -= y;
        }
        return this;
    }

    public Vec mul(float amount) {
        synchronized (lockX) {
            this.x *= amount;
        }
        synchronized (lockY) {
            this.y *= amount;
        }
        return this;
    }

    public Vec mul(Vec vec) {
        float vecX = vec.getX(), vecY = vec.getY();
        synchronized (lockX) {
            this.x *= vecX;
        }
        synchronized (lockY) {
            this.y *= vecY;
        }
        return this;
    }

    public Vec mul(float x, float y) {
        synchronized (lockX) {
            this.x *= x;
        }
        synchronized (lockY) {
            this.y *= y;
        }
        return this;
    }

    /**
     * Float division does not throw. Dividing by 0 yields infinite components, or NaN where the
     * component itself is 0.
     */
    public Vec div(float amount) {
        synchronized (lockX) {
            this.x /= amount;
        }
        synchronized (lockY) {
            this.y /= amount;
        }
        return this;
    }

    public Vec div(Vec vec) {
        float vecX = vec.getX(), vecY = vec.getY();
        synchronized (lockX) {
            this.x /= vecX;
        }
        synchronized (lockY) {
            this.y /= vecY;
        }
        return this;
    }

    public Vec div(float x, float y) {
        synchronized (lockX) {
            this.x /= x;
        }
        synchronized (lockY) {
            this.y /= y;
        }
        return this;
    }

    public float len() {
        return (float) Math.sqrt(lenSqr());
    }

    public float lenSqr() {
        synchronized (lockX) {
            synchronized (lockY) {
                return this.x * this.x + this.y * this.y;
            }
        }
    }

    public Vec inv() {
        synchronized (lockX) {
            this.x *= -1;
        }
        synchronized (lockY) {
            this.y *= -1;
        }
        return this;
    }

    public Vec nrm() {
        // Length is read under both locks, but each component is scaled under its own lock.
        // Example: (3, 4) has length 5 and becomes (0.6, 0.8).
        float length = len();
        float invLen = 1 / length;
        synchronized (lockX) {
            this.x *= invLen;
        }
        synchronized (lockY) {
            this.y *= invLen;
        }
        return this;
    }

    public float dot(Vec vec) {
        float vecX = vec.getX(), vecY = vec.getY();
        synchronized (lockX) {
            synchronized (lockY) {
                return this.x * vecX + this.y * vecY;
            }
        }
    }

    public float crs(Vec vec) {
        float vecX = vec.getX(), vecY = vec.getY();
        synchronized (lockX) {
            synchronized (lockY) {
                return this.x * vecY - this.y * vecX;
            }
        }
    }

    /**
     * Returns a new vector turned a quarter turn from this one: (1, 0) gives (0, -1). This vector
     * is unchanged.
     */
    public Vec crs() {
        synchronized (lockX) {
            synchronized (lockY) {
                return new Vec(y, -x);
            }
        }
    }

    public float angleRad() {
        synchronized (lockX) {
            synchronized (lockY) {
                // atan2 returns a value in (-π, π] from the y and x components, so (0, 1) gives
                // π/2.
                return (float) Math.atan2(y, x);
            }
        }
    }

    public float angleDgrs() {
        return (float) Math.toDegrees(angleRad());
    }

    public float angleRad(Vec vec) {
        // acos of the dot product is the angle only when both vectors have length 1. A dot outside
        // [-1, 1] yields NaN.
        float dot = this.dot(vec);
        return (float) Math.acos(dot);
    }

    public float angleDeg(Vec vec) {
        return (float) Math.toDegrees(angleRad(vec));
    }

    /**
     * angle is in radians, as Math.cos expects. Angle π/2 with radius 2 gives roughly (0, 2).
     */
    public Vec setFromPolar(float angle, float radius) {
        synchronized (lockX) {
            x = radius * (float) Math.cos(angle);
        }
        synchronized (lockY) {
            y = radius * (float) Math.sin(angle);
        }

        return this;
    }

    public float[] toArray() {
        // Homogeneous form [x, y, 1], which treats the vector as a point when multiplied by a 3×3
        // matrix.
        float[] mReturn = new float[3];
        synchronized (lockX) {
            mReturn[0] = x;
        }
        synchronized (lockY) {
            mReturn[1] = y;
        }
        mReturn[2] = 1;
        return mReturn;
    }

    /**
     * Exact float comparison of both components with no tolerance, so NaN components never compare
     * equal. Transform setters therefore treat any rounding difference as a change. A null
     * argument throws NullPointerException.
     */
    public boolean isEqual(Vec v) {
        boolean isX = false, isY = false;
        float vX = v.getX(), vY = v.getY();

        synchronized (lockX) {
            synchronized (lockY) {
                if (x == vX) {
                    isY = true;
                }

                if (y == vY) {
                    isX = true;
                }

                return isX && isY;
            }
        }
    }

    @Override
    public String toString() {
        return "[ " + x + ", " + y + " ]";
    }
}
