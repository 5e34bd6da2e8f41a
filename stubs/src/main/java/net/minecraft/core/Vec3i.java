// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Vec3i): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

/** Integer vector; value type (equals/hashCode by coordinates). Coordinates are mutable only through subclasses. */
public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    protected Vec3i setX(int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(int z) {
        this.z = z;
        return this;
    }

    /** Squared distance between the two integer positions (not their centres). */
    public double distSqr(Vec3i other) {
        double dx = x - other.getX();
        double dy = y - other.getY();
        double dz = z - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.getY()) return Integer.compare(y, o.getY());
        if (z != o.getZ()) return Integer.compare(z, o.getZ());
        return Integer.compare(x, o.getX());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
