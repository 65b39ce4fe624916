package com.melvovio.isubway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text with an outline in the shadow colour, used for the station titles of the geographic map.
 */
public class StrokedTextView extends AppCompatTextView {
    /** Text size in textSizeUnit units, applied by applyTextSize(). */
    public float textSize;
    public int textSizeUnit;
    private int strokeWidth;
    private int shadowColour;

    public StrokedTextView(Context context) {
        super(context);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Outline width in pixels. */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    public void setShadowColour(int colour) {
        shadowColour = colour;
        invalidate();
    }

    public void applyTextSize() {
        setTextSize(textSizeUnit, textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (strokeWidth > 0 && layout != null) {
            // The outline first, then the text itself on top of it.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(shadowColour);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
