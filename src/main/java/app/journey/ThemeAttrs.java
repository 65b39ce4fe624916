/*
 * Holds one shared array of three theme attribute ids.
 */
package app.journey;

public abstract class ThemeAttrs {
	public static final int[] themeAttrs = new int[]{2130968820, 2130968972, 2130970032};
}
