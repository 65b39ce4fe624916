/*
 * Holds a bitmap, two paints, a colour, a label and sizes as public mutable fields, with no
 * behaviour.
 */
package app.journey;

import android.graphics.Bitmap;
import android.graphics.Paint;

public final class BitmapPaintState {

	public Bitmap bitmap;
	
	public int color;

	public Paint fillPaint;
	
	public String label;
	
	public int strokeWidth;

	public int width;

	public boolean visible;

	public Paint strokePaint;
}
