package uk.co.dortetor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The basket count badge, drawn in the top right corner of the basket icon (the layer
 * ic_group_count of the menu item's layer-list). A count of "0" or an empty count draws nothing.
 */
public class CountDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();
    private String count = "";
    private boolean willDraw;

    public CountDrawable(Context context) {
        float textSize = 12f * context.getResources().getDisplayMetrics().scaledDensity;

        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // The badge circle sits in the top right quarter of the icon.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        textPaint.getTextBounds(count, 0, count.length(), textRect);
        float textHeight = textRect.bottom - textRect.top;
        canvas.drawText(count, centerX, centerY + (textHeight / 2f), textPaint);
    }

    /**
     * Sets the number shown, e.g. "3". More than two digits show as "99+".
     */
    public void setCount(String count) {
        this.count = count == null ? "" : count;
        if (this.count.length() > 2) {
            this.count = "99+";
        }
        willDraw = !this.count.isEmpty() && !this.count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The badge keeps its own colours when the icon is tinted.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
