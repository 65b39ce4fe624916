/*
 * Adds a mutable third int to the pair; it stays 0 until a caller assigns it.
 */
package app.journey;

public final class IntTriple extends IntPair {
    public int third;

    public IntTriple(int first, int second) {
        super(first, second);
    }
}
