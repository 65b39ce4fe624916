/*
 * Holds a zero constant that the health-check reporter passes as package lookup flags.
 */
package healthcheck;

public abstract class HealthCheckConstants {
    public static final int ZERO = 0;
}
