package uk.co.dortetor.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.mlkit.vision.face.Face;

/**
 * Draws a detected face's box on the selfie overlay: green when the face is inside the target
 * area (the middle of the preview, filling enough of it for a usable photo), white otherwise.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {

    private static final float FACE_POSITION_RADIUS = 8.0f;
    private static final float BOX_STROKE_WIDTH = 5.0f;
    /** The target area leaves this share of the overlay free on each side. */
    private static final float TARGET_MARGIN = 0.1f;
    /** The face must be at least this share of the overlay's width. */
    private static final float MIN_FACE_WIDTH = 0.3f;

    private final Face face;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceGraphic(GraphicOverlay overlay, Face face) {
        super(overlay);
        this.face = face;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(BOX_STROKE_WIDTH);
        centrePaint.setStyle(Paint.Style.FILL);
    }

    /** The face box in overlay coordinates. */
    private RectF viewBox() {
        Rect box = face.getBoundingBox();
        float x1 = translateX(box.left);
        float x2 = translateX(box.right);
        return new RectF(Math.min(x1, x2), translateY(box.top), Math.max(x1, x2), translateY(box.bottom));
    }

    /**
     * Whether the face lies inside the target area of an overlay of the given size: the box within
     * the overlay less a 10% margin on each side, and at least 30% of the overlay's width.
     */
    public boolean inTarget(int overlayWidth, int overlayHeight) {
        if (overlayWidth <= 0 || overlayHeight <= 0) {
            return false;
        }
        RectF target = new RectF(overlayWidth * TARGET_MARGIN, overlayHeight * TARGET_MARGIN,
                overlayWidth * (1 - TARGET_MARGIN), overlayHeight * (1 - TARGET_MARGIN));
        RectF box = viewBox();
        return target.contains(box) && box.width() >= overlayWidth * MIN_FACE_WIDTH;
    }

    @Override
    public void draw(Canvas canvas) {
        int colour = inTarget(getOverlay().getWidth(), getOverlay().getHeight()) ? Color.GREEN : Color.WHITE;
        boxPaint.setColor(colour);
        centrePaint.setColor(colour);
        RectF box = viewBox();
        canvas.drawRect(box, boxPaint);
        canvas.drawCircle(box.centerX(), box.centerY(), FACE_POSITION_RADIUS, centrePaint);
    }
}
