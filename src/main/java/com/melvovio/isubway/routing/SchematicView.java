package com.melvovio.isubway.routing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import device.DeviceInfo;
import routing.Service;

/**
 * The route line beside a row of the journey schematic: a vertical stroke in the line's colour,
 * with a dot where the row is a station.
 */
public class SchematicView extends View {
    /** Colour of walking legs, taken from the network's walking service. */
    public static int walkingColor = Color.GRAY;

    public int color = Color.GRAY;
    public boolean station = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SchematicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setWalkingLineInfo(Service service) {
        walkingColor = colorOf(service);
    }

    /** The service's line colour, grey when the network gives none. */
    public static int colorOf(Service service) {
        String colour = service != null ? service.json.optString("line_background_color") : "";
        try {
            return Color.parseColor(colour.startsWith("#") ? colour : "#" + colour);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        paint.setColor(color);
        paint.setStrokeWidth(DeviceInfo.dpToPx(4));
        canvas.drawLine(x, 0, x, getHeight(), paint);
        if (station) {
            canvas.drawCircle(x, getHeight() / 2f, DeviceInfo.dpToPx(6), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, getHeight() / 2f, DeviceInfo.dpToPx(3), paint);
        }
    }
}
