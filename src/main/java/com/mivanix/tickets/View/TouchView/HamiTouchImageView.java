package com.mivanix.tickets.View.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that shows its picture fitted and centred, zooms it with two fingers (up to
 * MAX_SCALE times) and pans it with one. The picture never leaves a gap at an edge it covers.
 * Inside a ViewPager it scrolls sideways only while a zoomed picture has more to show that way,
 * so a swipe at the edge (or of an unzoomed picture) turns the page.
 */
public class HamiTouchImageView extends ImageView {

    /**
     * The limit is counted from the fitted size, where the zoom is 1.
     */
    private static final float MAX_SCALE = 4f;
    // pinch and pan, applied on top of the fit-centre matrix
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector panDetector;

    public HamiTouchImageView(Context context) {
        this(context, null);
    }

    public HamiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only with the MATRIX scale type does setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getZoom();
                // The factor is clamped so the zoom stays within 1..MAX_SCALE. At zoom 3, a pinch
                // factor of 2 is cut to 4/3.
                float factor = Math.max(1 / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                updateMatrix();
                return true;
            }
        });
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Scaling is always uniform, so the X scale stands for the zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * A new picture starts unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // While the superclass constructor runs, the fields are not yet initialised; a null
        // detector marks that call.
        if (scaleDetector != null) {
            zoomMatrix.reset();
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Fits the picture in the view, applies the zoom, then moves the picture back so that it is
     * centred along a side where it is smaller than the view and shows no gap where it is larger.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Until the view has a size there is nothing to fit into; onSizeChanged runs this again.
        if (drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.setRectToRect(imageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(zoomMatrix);
        // From here on imageRect holds the picture's bounds in view pixels.
        drawMatrix.mapRect(imageRect);
        // Example: view 1000 wide, picture spanning 100..1600. min(-100, 0) = -100 and max(-100,
        // -600) = -100, so the left edge moves to 0.
        float dx = imageRect.width() <= getWidth() ? (getWidth() - imageRect.width()) / 2 - imageRect.left
                : Math.max(Math.min(-imageRect.left, 0), getWidth() - imageRect.right);
        float dy = imageRect.height() <= getHeight() ? (getHeight() - imageRect.height()) / 2 - imageRect.top
                : Math.max(Math.min(-imageRect.top, 0), getHeight() - imageRect.bottom);
        // The shift also goes into zoomMatrix, so the next gesture starts from the corrected
        // place.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        // This keeps imageRect matching what is drawn, for canScrollHorizontally.
        imageRect.offset(dx, dy);
        setImageMatrix(drawMatrix);
    }

    /**
     * Whether a zoomed picture still hides a part on that side (direction < 0: the left).
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A pixel of slack, so rounding never keeps the pager from turning.
        if (direction < 0)
            return imageRect.left < -1;
        return imageRect.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a second finger means a pinch, which the pager must not take for a swipe
        if (event.getPointerCount() > 1)
            getParent().requestDisallowInterceptTouchEvent(true);
        // The scale detector sees every event; panning is skipped while a pinch is in progress.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            panDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming here.
        return true;
    }
}
