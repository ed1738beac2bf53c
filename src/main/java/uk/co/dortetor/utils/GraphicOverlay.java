package uk.co.dortetor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view laid over the camera preview, drawing graphics (such as a face box) in the
 * preview's coordinates. setImageSourceInfo gives the size of the analysed camera frame; frame
 * coordinates are scaled to fill the view, centred and cropped as the preview shows it, and
 * mirrored for the front camera.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;

    /**
     * Something drawn on the overlay; subclasses draw in view coordinates using the helpers that
     * map frame coordinates.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** A frame distance as a view distance. */
        public float scale(float imagePixel) {
            return imagePixel * overlay.getScaleFactor();
        }

        /** A frame x as a view x, mirrored when the frame is flipped. */
        public float translateX(float x) {
            float viewX = scale(x) - overlay.getOffsetX();
            return overlay.isImageFlipped ? overlay.getWidth() - viewX : viewX;
        }

        /** A frame y as a view y. */
        public float translateY(float y) {
            return scale(y) - overlay.getOffsetY();
        }

        public GraphicOverlay getOverlay() {
            return overlay;
        }
    }

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * The size of the camera frame the graphics refer to (already swapped for rotation), and
     * whether it is mirrored (front camera).
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    float getScaleFactor() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return 1f;
        }
        return Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    float getOffsetX() {
        return (imageWidth * getScaleFactor() - getWidth()) / 2f;
    }

    float getOffsetY() {
        return (imageHeight * getScaleFactor() - getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
