/*
 * Holds a mutable pair of double coordinates that compares field by field with Double.compare and
 * prints as "x,y".
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class DoubleCoordinate {
    public double x;
    public double y;

    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null)
            return false;

        if (getClass() != o.getClass())
            return false;

        DoubleCoordinate other = (DoubleCoordinate) o;

        if (Double.compare(other.x, x) != 0)
            return false;

        if (Double.compare(other.y, y) != 0)
            return false;

        return true;
    }

    public int hashCode() {
        // Both +0.0 and -0.0 compare equal to +0.0 here, so either zero hashes to 0; any other
        // value contributes only the low 32 bits of its bit pattern, because of the int cast.
        int result = x != +0.0d ? (int) Double.doubleToLongBits(x) : 0;

        result = 31 * result + (y != +0.0d ? (int) Double.doubleToLongBits(y) : 0);

        return result;
    }

    public String toString() {
        return x + "," + y;
    }
}
