/*
 * One route point: content x and y, length of the leg reaching it, and that leg's time in ms.
 */
package app.citymap;

public final class PathPoint {
    public int x;
    public int y;
    public double distance;
    public int duration;
}
