/*
 * Renders a service's badge into a new bitmap: white bold text on a pill filled with the colour
 * SchematicView gives that service. The view class itself only passes its constructor arguments
 * on.
 */
package com.melvovio.isubway.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.isubway.routing.SchematicView;

import app.route.RouteViewModel;
import routing.Service;

/**
 * A line's badge: its name on a pill in the line's colour.
 */
public class LineView extends AppCompatImageView {

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the badge of a service, sizePx being the height of its letters. */
    public static Bitmap createLineBitmap(FragmentActivity activity, RouteViewModel routeViewModel, Service service, int sizePx) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setFakeBoldText(true);
        text.setTextSize(sizePx * 1.2f);
        // Example: sizePx 20 gives text size 24 and a pill 40 px high, as wide as the text plus
        // 40, so half the height pads each side.
        int height = sizePx * 2;
        int width = (int) text.measureText(service.name) + height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(SchematicView.colorOf(service));
        // A corner radius of half the height makes both ends semicircles.
        canvas.drawRoundRect(0, 0, width, height, height / 2f, height / 2f, fill);
        // Moving the baseline down by half of ascent plus descent centres the glyphs vertically.
        canvas.drawText(service.name, height / 2f, height / 2f - (text.ascent() + text.descent()) / 2, text);
        return bitmap;
    }
}
