// Stand-in for Paper's Vector: mutable 3D vector maths.
package org.bukkit.util;

/**
 * Unlike Bukkit's Vector, equals and hashCode are not overridden, so two vectors are equal only
 * when they are the same object.
 */
public class Vector implements Cloneable {

    private double x, y, z;

    public Vector() {
        this(0, 0, 0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract(Vector v) { return add(v.clone().multiply(-1)); }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double dot(Vector v) { return x * v.x + y * v.y + z * v.z; }
    public double lengthSquared() { return dot(this); }
    public double length() { return Math.sqrt(lengthSquared()); }
    public Vector normalize() { return multiply(1 / length()); }
    public double distance(Vector v) { return clone().subtract(v).length(); }

    /** Turns the vector by the angle, in radians, about the Y axis. */
    public Vector rotateAroundY(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double nx = cos * x + sin * z;
        z = -sin * x + cos * z;
        x = nx;
        return this;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
