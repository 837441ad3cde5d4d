/*
 * Shows a colouring picture that can be panned, pinch-zoomed and flung, and flood-fills the tapped
 * region with the brush colour. The first landscape size change allocates the working bitmaps and
 * loads a picture, so bitmaps, viewRect and viewBounds exist only after onSizeChanged has run. The
 * visible area is kept in viewport, in normalized coordinates where -1..1 spans the whole bitmap
 * on each axis. Gesture handlers, computeScroll and zoomBy change viewport, and clampViewport
 * turns it into bitmapRect, which onDraw scales into the view. Each successful fill pushes a
 * PixelAction that undo replays as a refill from the same seed point.
 */
package com.teltarix.mandala.palette;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.teltarix.mandala.ActBabypaint;
import com.teltarix.mandala.lite.R;
import com.teltarix.mandala.theme.PixelAction;

import app.util.AppVersion;
import app.util.BitmapUtil;
import app.util.ImmersiveMode;
import app.image.FloodFiller;
import app.image.ImageStorage;

import java.util.Stack;

// Colouring canvas with pan, zoom and flood fill on tap.
public class PaintCanvasView extends View implements View.OnTouchListener {

    /**
     * Fill colour for taps and paint colour for the drawing tools; it is also stored in undo
     * entries and used by the duplicate-tap check.
     */
    public int brushColor;
    /**
     * Stroke width for the line, rectangle and oval tools, and circle radius for freehand drawing.
     */
    public int brushWidth;

    // undo stack
    Stack<PixelAction> undoStack = new Stack<PixelAction>();

    //bitmaps
    public Bitmap pixelBitmap;
    /**
     * Reusable ALPHA_8 decode target of mid by mid pixels, passed as inBitmap when a picture
     * resource is decoded.
     */
    public Bitmap scratchBitmap;
    /**
     * ALPHA_8 copy of the line art at the working size, given to the filler as its mask.
     */
    public Bitmap maskBitmap;
    private Bitmap lockIcon;

    public FloodFiller filler;

    /**
     * Working bitmap size, fixed in onSizeChanged: height is at least 800, or 1600 with largeHeap,
     * and width keeps the view's aspect ratio.
     */
    public int bitmapWidth;
    public int bitmapHeight;

    /**
     * True when the maximum heap is above about 98000 KiB; it doubles the minimum working bitmap
     * height.
     */
    public boolean largeHeap;

    // matrix
    Matrix matrix = new Matrix();

    public boolean canPaint;

    public boolean locked;

    /**
     * Set after a fill or an undo and cleared after a load or a clear.
     */
    public Boolean dirty;

    /**
     * Taps only fill while this is true.
     */
    public boolean hasPicture = false;

    /**
     * Draws into pixelBitmap; it is rebuilt whenever pixelBitmap is swapped for another object.
     */
    Canvas canvas;
    Paint paint;

    /**
     * Last tool position; freehand treats (0,0) as no point and draws nothing.
     */
    float currentX;
    float currentY;

    public int viewWidth;
    public int viewHeight;

    // graphic tool hints
    float startX;
    float startY;
    /**
     * Previous freehand point; if either coordinate is 0, no connecting segment is drawn.
     */
    float lastX;
    float lastY;

    /**
     * Tool selector read by onDraw: 1 freehand, 2 line, 3 oval, 4 rectangle.
     */
    public int tool;

    Activity activity;

    /**
     * Destination of the picture on screen: the whole view, set in onSizeChanged.
     */
    Rect viewRect;
    /**
     * Region of pixelBitmap matching viewport; clampViewport and the reset paths recompute it.
     */
    Rect bitmapRect;

    Paint fillPaint;

    /**
     * Visible part of the picture, where -1..1 covers the full bitmap on each axis, so a width of
     * 2 means no zoom and a width of 1 means 2x.
     */
    private RectF viewport = new RectF(-1.0f, -1.0f, 1.0f, 1.0f);
    /**
     * Padded content area in view pixels; gesture math divides by its width and height, so it must
     * be non-empty before gestures arrive.
     */
    private Rect viewBounds = new Rect();
    /**
     * Fixed point, in viewport units, that the zoom animation in computeScroll scales around.
     */
    private PointF scaleAnchor = new PointF();
    /**
     * Copy of viewport taken when a fling starts; the zoom animation also scales it.
     */
    private RectF viewportSnapshot = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    /**
     * Runs flings in scroll-range pixel space; computeScroll reads it back into viewport.
     */
    private OverScroller scroller;
    private DecelerateScroller zoomAnimator;
    private EdgeEffect leftEdge, topEdge, rightEdge, bottomEdge;
    /**
     * Each flag stops an edge from absorbing more than once per fling; resetEdgeEffects clears all
     * of them.
     */
    private boolean leftPulled, topPulled, rightPulled, bottomPulled;
    /**
     * Scratch point holding the size the whole picture would have in view pixels at the current
     * zoom.
     */
    private Point scrollRange = new Point();

    public PaintCanvasView(Context context) {
        super(context);

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canPaint = true;

        currentX = 0;
        currentY = 0;
        viewWidth = 0;
        viewHeight = 0;

        // no lock by default
        locked = false;
        dirty = false;
        tool = 1;

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener
                = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private PointF focusPoint = new PointF();
            private float previousSpanX;
            private float previousSpanY;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new viewport size is the old size times the average of the two span ratios.
                // For example, spans growing from 200 to 400 on a width of 2 give x = y = 1, a new
                // width of 1, which is a 2x zoom in.
                float spanX = PinchSpanHelper.getSpanX(detector);
                float spanY = PinchSpanHelper.getSpanY(detector);
                float x = previousSpanX / spanX * viewport.width();
                float y = previousSpanY / spanY * viewport.height();

                // Spreading the fingers on either axis means zooming in; this is refused once the
                // width is below 0.6, about 3.3x. The stored spans are then not updated, so the
                // next accepted step is measured against the last applied spans.
                final boolean zoomingIn = spanY > previousSpanY || spanX > previousSpanX;
                final boolean atMaxZoom = viewport.width() < 0.6f;
                if (atMaxZoom & zoomingIn) { // stop zooming in past the minimum viewport width
                    return false;
                }
                // Width and height both get the averaged value, so the viewport stays square in
                // normalized units.
                float width = (x + y) / 2;
                float focalX = detector.getFocusX();
                float focalY = detector.getFocusY();
                // The focus point is found in viewport units before the change; if it lies outside
                // viewBounds, focusPoint keeps its previous value.
                mapTouchToViewport(focalX, focalY, focusPoint);
                // Places the new viewport so that the focus point stays under the fingers.
                viewport.set(
                        focusPoint.x - (focalX - viewBounds.left) * width / viewBounds.width(),
                        focusPoint.y - (focalY - viewBounds.top) * width / viewBounds.height(),
                        0, 0);
                viewport.right = viewport.left + width;
                viewport.bottom = viewport.top + width;
                clampViewport();
                ViewCompat.postInvalidateOnAnimation(PaintCanvasView.this);

                // Spans are stored only after an applied step, so each ratio is relative to the
                // last applied zoom.
                previousSpanX = spanX;
                previousSpanY = spanY;

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Seeds the spans so the first onScale compares against the pinch's starting
                // distance.
                previousSpanX = PinchSpanHelper.getSpanX(detector);
                previousSpanY = PinchSpanHelper.getSpanY(detector);
                return true;
            }
        };
        scaleDetector = new ScaleGestureDetector(activity, onScaleGestureListener);

        android.view.GestureDetector.SimpleOnGestureListener simpleOnGestureListener
                = new GestureDetector.SimpleOnGestureListener() {

            // Maps a tap to a bitmap pixel, flood-fills from it with brushColor and records an
            // undo entry; nothing happens while locked or before a picture is loaded.
            void handleTap(MotionEvent e) {
                if (locked) return;
                // get pixel coordinates on bitmap
                if (viewport != null && undoStack != null && filler != null) {
                    if (pixelBitmap == null || !hasPicture) return;
                    // Bitmap x is the viewport's left edge in pixels plus the tap's share of the
                    // visible span. For example, with bitmapWidth 1600, viewWidth 800 and viewport
                    // x from -1 to 0, a tap at x 400 gives 0 + 2 * 400 * 1 / 2 = 400.
                    int xa = (int) (bitmapWidth * (viewport.left + 1) / 2 + bitmapWidth
                            / (float) viewWidth * e.getX()
                            * (viewport.right - viewport.left) / 2);
                    int ya = (int) (bitmapHeight * (viewport.top + 1) / 2 + bitmapHeight
                            / (float) viewHeight * e.getY()
                            * (viewport.bottom - viewport.top) / 2);
                    // prevent duplicated entries in the undo stack
                    if (!undoStack.isEmpty()) {
                        PixelAction lastAction = undoStack.peek();
                        // A tap within Manhattan distance 5 of the last recorded fill, with the
                        // same colour, is ignored. Several tap callbacks below can report one
                        // touch, and this check keeps them from stacking repeat entries.
                        if (Math.abs(xa - lastAction.x) + Math.abs(ya - lastAction.y) <= 5
                                && brushColor == lastAction.brushColor) {
                            return;
                        }
                    }

                    // Taps that map outside the bitmap, for example in overscrolled areas, are
                    // dropped.
                    if (xa >= 0 && ya >= 0 && xa < pixelBitmap.getWidth()
                            && ya < pixelBitmap.getHeight()) {
                        // store old color
                        int oldColor = pixelBitmap.getPixel(xa, ya);
                        // fill
                        if (filler.fill(pixelBitmap, xa, ya, brushColor)) {
                            // An entry is pushed only when fill returns true; it keeps the seed
                            // point, the old colour and the brush colour for undo.
                            undoStack.push(new PixelAction(xa, ya, oldColor, brushColor));
                        }
                        // dirty is set even when fill returned false.
                        dirty = true;

                        invalidate();
                    }
                }
            }

            @Override

            public boolean onSingleTapUp(MotionEvent e) {
                // Single tap up, confirmed single tap and double-tap events all go to handleTap;
                // the duplicate check above removes the repeats.
                handleTap(e);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                handleTap(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleTap(e);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // x is negated because scroll x grows as the viewport moves right, opposite to the
                // finger. y is already flipped by the bottom-based scroll y.
                startFling((int) -velocityX, (int) velocityY);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Converts the pixel distance into viewport units. For example, with a viewport
                // width of 1 and viewBounds 500 wide, 50 px gives dx = 0.1.
                float dx = distanceX * viewport.width() / viewBounds.width();
                float dy = distanceY * viewport.height() / viewBounds.height();

                computeScrollRange(scrollRange);
                // Unclamped target position in scroll-range pixels; it can be negative or past the
                // range, and the overshoot drives the edge glows below.
                final int x = (int) (scrollRange.x * (viewport.left + dx - -1) / 2);
                final int y = (int) (scrollRange.y * (1 - viewport.bottom - dy) / 2);
                // An axis can scroll only when it is zoomed in.
                final boolean canScrollX = viewport.left > -1 || viewport.right < 1;
                final boolean canScrollY = viewport.top > -1 || viewport.bottom < 1;
                scrollViewportTo(viewport.left + dx, viewport.bottom + dy);
                // Each pull is the overshoot as a fraction of the view size on that axis.
                if (canScrollX && x < 0) {
                    leftEdge.onPull(x / (float) viewBounds.width());
                    leftPulled = true;
                }
                if (canScrollY && y < 0) {
                    topEdge.onPull(y / (float) viewBounds.height());
                    topPulled = true;
                }
                if (canScrollX && x > scrollRange.x - viewBounds.width()) {
                    rightEdge.onPull((x - scrollRange.x + viewBounds.width()) / (float) viewBounds.width());
                    rightPulled = true;
                }
                if (canScrollY && y > scrollRange.y - viewBounds.height()) {
                    bottomEdge.onPull((y - scrollRange.y + viewBounds.height()) / (float) viewBounds.height());
                    bottomPulled = true;
                }
                return true;
            }

        };
        gestureDetector = new GestureDetectorCompat(activity, simpleOnGestureListener);

        scroller = new OverScroller(activity);
        zoomAnimator = new DecelerateScroller(activity);

        leftEdge = new EdgeEffect(activity);
        topEdge = new EdgeEffect(activity);
        rightEdge = new EdgeEffect(activity);
        bottomEdge = new EdgeEffect(activity);

        largeHeap = Runtime.getRuntime().maxMemory() / 1024. > 98000;
        if (Build.VERSION.SDK_INT <= 15 && AppVersion.getVersionCode(activity) >= 166L) {
            largeHeap = false;
        }
    }

    /**
     * Converts the viewport position into scroll pixels, starts an OverScroller fling bounded to
     * [0, range - view] with half a view of overscroll, and leaves computeScroll to apply the
     * motion.
     */
    private void startFling(int velocityX, int velocityY) {
        resetEdgeEffects();

        computeScrollRange(scrollRange);
        viewportSnapshot.set(viewport);

        // Maps viewport.left from -1..1 onto 0..scrollRange.x. y is measured from viewport.bottom
        // = 1 downward, which is the inverse of the mapping in computeScroll.
        int startX = (int) (scrollRange.x * (viewportSnapshot.left - -1) / 2);
        int startY = (int) (scrollRange.y * (1 - viewportSnapshot.bottom) / 2);

        // Stops any running fling before starting the new one.
        scroller.forceFinished(true);
        scroller.fling(startX, startY, velocityX, velocityY,
                0, scrollRange.x - viewBounds.width(),
                0, scrollRange.y - viewBounds.height(),
                viewBounds.width() / 2, viewBounds.height() / 2);
        ViewCompat.postInvalidateOnAnimation(PaintCanvasView.this);
    }


    /**
     * Full picture size in view pixels at the current zoom. For example, viewBounds 500 wide and a
     * viewport width of 1 give 1000.
     */
    private void computeScrollRange(Point out) {
        out.set((int) (viewBounds.width() * 2f / viewport.width()),
                (int) (viewBounds.height() * 2f / viewport.height()));
    }


    /**
     * Returns false and leaves out unchanged for points outside viewBounds. The top of the view
     * maps to viewport.top, the picture's top as clampViewport draws it.
     */
    private boolean mapTouchToViewport(float x, float y, PointF out) {
        if (!viewBounds.contains((int) x, (int) y)) {
            return false;
        }
        float savedPointX = viewport.left + viewport.width() * (x - viewBounds.left) / viewBounds.width();
        float savedPointY = viewport.top + viewport.height() * (y - viewBounds.top) / viewBounds.height();
        out.set(savedPointX, savedPointY);
        return true;
    }


    /**
     * Moves the viewport without resizing it and keeps it inside -1..1. For example, a width of 1
     * with newLeft 0.7 is clamped to left 0.
     */
    private void scrollViewportTo(float newLeft, float newBottom) {
        float width = viewport.width();
        float height = viewport.height();
        newLeft = Math.max(-1, Math.min(newLeft, 1 - width));
        newBottom = Math.max(-1 + height, Math.min(newBottom, 1));
        viewport.set(newLeft, newBottom - height, newLeft + width, newBottom);
        clampViewport();
        ViewCompat.postInvalidateOnAnimation(PaintCanvasView.this);
    }


    /**
     * Bounds the viewport edges to -1..1, keeps right above left and bottom above top, then
     * recomputes bitmapRect. For example, viewport (-1,-1,0,0) on a 1600x800 bitmap gives
     * bitmapRect (0,0,800,400).
     */
    private void clampViewport() {
        viewport.left = Math.max(-1, viewport.left);
        viewport.top = Math.max(-1, viewport.top);
        // nextUp keeps each side at least one float step long, so later divisions by the viewport
        // width or height never divide by zero.
        viewport.bottom = Math.max(Math.nextUp(viewport.top), Math.min(1, viewport.bottom));
        viewport.right = Math.max(Math.nextUp(viewport.left), Math.min(1, viewport.right));
        bitmapRect = new Rect(
                (int) (bitmapWidth * (viewport.left + 1) / 2),
                (int) (bitmapHeight * (viewport.top + 1) / 2),
                (int) (bitmapWidth * (viewport.right + 1) / 2),
                (int) (bitmapHeight * (viewport.bottom + 1) / 2));
    }


    /**
     * Clears the pull flags and releases all four edge glows before a new fling.
     */
    private void resetEdgeEffects() {
        leftPulled = false;
        rightPulled = false;
        topPulled = false;
        bottomPulled = false;
        leftEdge.onRelease();
        rightEdge.onRelease();
        topEdge.onRelease();
        bottomEdge.onRelease();
    }

    /**
     * Uses the same tap-to-pixel mapping as handleTap and returns 0 for points that fall outside
     * the bitmap.
     */
    public int getPixelAt(float x, float y) {
        int xa = (int) (bitmapWidth * (viewport.left + 1) / 2 + bitmapWidth
                / (float) viewWidth * x
                * (viewport.right - viewport.left) / 2);
        int ya = (int) (bitmapHeight * (viewport.top + 1) / 2 + bitmapHeight
                / (float) viewHeight * y
                * (viewport.bottom - viewport.top) / 2);
        if (xa >= 0 && ya >= 0 && xa < pixelBitmap.getWidth()
                && ya < pixelBitmap.getHeight()) {
            return pixelBitmap.getPixel(xa, ya);
        }
        return 0;
    }

    /**
     * A scale below 1 zooms in and is refused once the width is under 0.1, about 20x. The centre
     * is kept and both sides get the new width. For example, width 2 with scale 0.5 gives
     * (-0.5,-0.5,0.5,0.5).
     */
    public void zoomBy(float scale) {
        if (viewport.width() < 0.1f && scale < 1) {
            return;
        }
        float newWidth = viewport.width() * scale;
        float centerX = (viewport.left + viewport.right) / 2;
        float centerY = (viewport.top + viewport.bottom) / 2;
        viewport.set(
                centerX - newWidth / 2,
                centerY - newWidth / 2,
                0, 0);
        viewport.right = viewport.left + newWidth;
        viewport.bottom = viewport.top + newWidth;
        clampViewport();
        ViewCompat.postInvalidateOnAnimation(PaintCanvasView.this);
        invalidate();
    }

    /**
     * Needs pixelBitmap, maskBitmap and the bitmap size from onSizeChanged. It letterboxes the
     * resource into the mask, points the filler at it, and resets zoom, pan and undo.
     */
    public void loadPictureResource(int res) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), res, opts);
        opts.inJustDecodeBounds = false;

        // Tries to decode into scratchBitmap. If the image cannot reuse it, BitmapFactory throws
        // IllegalArgumentException and the code decodes into a new bitmap instead.
        opts.inBitmap = scratchBitmap;
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), res, opts);
            scratchBitmap = bitmap;
        } catch (IllegalArgumentException e) {
            opts.inBitmap = null;
            bitmap = BitmapFactory.decodeResource(activity.getResources(), res, opts);
        }

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst;

        float outputAspect = bitmapWidth / (float) bitmapHeight;
        float bitmapAspect = bitmap.getWidth() / (float) bitmap.getHeight();

        // Fits the image inside the working bitmap, keeping its aspect ratio and centring it. For
        // example, a 1000x1000 image in 1600x800 gets width 800 and dst (400,0,1200,800).
        if (outputAspect > bitmapAspect) {
            int width = (int) (bitmapHeight * bitmapAspect);
            dst = new Rect((bitmapWidth - width) / 2, 0,
                    (bitmapWidth - width) / 2 + width, bitmapHeight);
        } else {
            int height = (int) (bitmapWidth / bitmapAspect);
            dst = new Rect(0, (bitmapHeight - height) / 2,
                    bitmapWidth, (bitmapHeight - height) / 2 + height);
        }

        // Clears the mask to fully transparent so no earlier picture shows through the letterbox
        // margins.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canv = new Canvas(maskBitmap);
        Paint paint = new Paint();
        // SRC copies the source alpha directly instead of blending it with the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canv.drawBitmap(bitmap, src, dst, paint);

        // Only a bitmap from the fallback decode is recycled; a reused scratch bitmap is kept for
        // the next load.
        if (scratchBitmap != bitmap) {
            bitmap.recycle();
        }

        // The filler is created once and then pointed at the current mask and picture.
        if (filler == null)
            filler = new FloodFiller(maskBitmap, true);
        filler.setMask(maskBitmap);
        filler.setSource(pixelBitmap);

        hasPicture = true;
        dirty = false;

        // reset zoom & pan
        viewBounds.set(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        viewport = new RectF(-1.0f, -1.0f, 1.0f, 1.0f);
        bitmapRect = new Rect(
                (int) (bitmapWidth * (viewport.left + 1) / 2),
                (int) (bitmapHeight * (viewport.top + 1) / 2),
                (int) (bitmapWidth * (viewport.right + 1) / 2),
                (int) (bitmapHeight * (viewport.bottom + 1) / 2));

        // clear undo stack
        undoStack = new Stack<PixelAction>();

        invalidate();
    }

    /**
     * Does nothing but invalidate before onSizeChanged has created pixelBitmap. The same or a
     * recycled bitmap is adopted as the new picture along with a new canvas; any other bitmap is
     * drawn into the existing one.
     */
    public void replaceBitmap(Bitmap newBitmap) {
        if (pixelBitmap != null) {
            if (pixelBitmap == newBitmap || pixelBitmap.isRecycled()) {
                pixelBitmap = newBitmap;
                canvas = new Canvas(pixelBitmap);
            } else {
                Rect src = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                Rect dst = new Rect(0, 0, pixelBitmap.getWidth(), pixelBitmap.getHeight());
                // Stretches the new bitmap to the full picture size without keeping its aspect
                // ratio.
                canvas.drawBitmap(newBitmap, src, dst, paint);
            }
            filler.setBitmap(pixelBitmap);
            hasPicture = true;
        }
        invalidate();
    }

    /**
     * Draws the picture through matrix onto the view canvas, then an outlined oval from the drag
     * start to the current point.
     */
    void drawOvalTool(Canvas canvas) {
        paint.setStrokeWidth(brushWidth);
        paint.setColor(brushColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawBitmap(pixelBitmap, matrix, paint);
        drawOvalShape(canvas, paint);
    }

    /**
     * Orders the corners so that a drag in any direction gives a rectangle with positive size.
     */
    void drawOvalShape(Canvas canvas, Paint paint) {
        float px1 = currentX < startX ? currentX : startX;
        float py1 = currentY < startY ? currentY : startY;
        float px2 = currentX > startX ? currentX : startX;
        float py2 = currentY > startY ? currentY : startY;
        RectF oval = new RectF(px1, py1, px2, py2);
        canvas.drawOval(oval, paint);
    }

    /**
     * Whitens the picture. force always clears hasPicture; without force, hasPicture stays true
     * only when canPaint was false. Either way painting is re-enabled.
     */
    public void clearPicture(boolean force) {
        pixelBitmap.eraseColor(Color.WHITE);
        if (force) {
            hasPicture = false;
        } else {
            if (canPaint && hasPicture) {
                hasPicture = false;
            }
        }
        canPaint = true;
        dirty = false;
        currentX = 0;
        currentY = 0;
        invalidate();
    }

    /**
     * Paints a brush dot at the current point into pixelBitmap, joined to the previous point.
     */
    void drawFreehandTool(Canvas canvas) {

        paint.setStrokeWidth(1);
        if (currentX == 0 && currentY == 0) return;

        paint.setColor(brushColor);
        paint.setStyle(Paint.Style.FILL);

        // strokes go onto the picture bitmap, not the view canvas
        if (lastX != 0 && lastY != 0) {
            // A line twice brushWidth thick matches the diameter of the dots, so consecutive dots
            // form a continuous stroke.
            paint.setStrokeWidth(brushWidth * 2);
            this.canvas.drawLine(lastX, lastY, currentX, currentY, paint);
            paint.setStrokeWidth(1);
        }

        // brush stroke
        this.canvas.drawCircle(currentX, currentY, brushWidth, paint);


        // Remembers this point for the next segment.
        lastX = currentX;
        lastY = currentY;
    }

    /**
     * Draws the picture through matrix, then a straight line from the drag start to the current
     * point.
     */
    void drawLineTool(Canvas canvas) {
        paint.setStrokeWidth(brushWidth);
        paint.setColor(brushColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(pixelBitmap, matrix, paint);
        canvas.drawLine(startX, startY, currentX, currentY, paint);
    }

    /**
     * Runs once per frame while a fling or zoom animation is active, updates viewport from them,
     * and triggers each edge glow once when the fling passes that edge.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        boolean needsInvalidate = false;

        if (scroller.computeScrollOffset()) {

            computeScrollRange(scrollRange);
            final int oldX = scroller.getCurrX();
            final int oldY = scroller.getCurrY();
            boolean canScrollX = viewport.left > -1 || viewport.right < 1;
            boolean canScrollY = viewport.top > -1 || viewport.bottom < 1;

            // An edge absorbs velocity only when its glow is idle and it has not been pulled
            // during this fling.
            if (canScrollX && oldX < 0 && leftEdge.isFinished() && !leftPulled) {
                leftEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
                leftPulled = true;
                needsInvalidate = true;
            } else if (canScrollX && oldX > scrollRange.x - viewBounds.width() && rightEdge.isFinished() && !rightPulled) {
                rightEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
                rightPulled = true;
                needsInvalidate = true;
            }

            if (canScrollY && oldY < 0 && topEdge.isFinished() && !topPulled) {
                topEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
                topPulled = true;
                needsInvalidate = true;
            } else if (canScrollY && oldY > scrollRange.y - viewBounds.height() && bottomEdge.isFinished() && !bottomPulled) {
                bottomEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
                bottomPulled = true;
                needsInvalidate = true;
            }

            // Inverse of the startFling mapping. For example, scrollRange.x 1000 and oldX 250 give
            // left = -0.5.
            scrollViewportTo(-1 + oldX * 2f / scrollRange.x,
                    1 - oldY * 2f / scrollRange.y);
        }

        if (zoomAnimator.computeScrollOffset()) {
            // zoom around the anchor point of the snapshot viewport
            float width = (1 - zoomAnimator.getCurrent()) * viewportSnapshot.width();
            float height = (1 - zoomAnimator.getCurrent()) * viewportSnapshot.height();

            float wfactor = (scaleAnchor.x - viewportSnapshot.left) / viewportSnapshot.width();
            float hfactor = (scaleAnchor.y - viewportSnapshot.top) / viewportSnapshot.height();

            viewport.set(scaleAnchor.x - wfactor * width,
                    scaleAnchor.y - hfactor * height,
                    scaleAnchor.x + (1 - wfactor) * width,
                    scaleAnchor.y + (1 - hfactor) * height);
            clampViewport();
            needsInvalidate = true;
        }

        if (needsInvalidate) ViewCompat.postInvalidateOnAnimation(PaintCanvasView.this);
    }

    /**
     * Runs the selected tool's drawing first, then scales the visible bitmapRect region of the
     * picture over the whole view, then centres the lock icon on top when locked.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (tool) {
            case 1:
                drawFreehandTool(canvas);
                break;
            case 2:
                drawLineTool(canvas);
                break;
            case 4:
                drawRectTool(canvas);
                break;
            case 3:
                drawOvalTool(canvas);
                break;
        }

        if (pixelBitmap != null) {
            canvas.drawBitmap(pixelBitmap, bitmapRect, viewRect, null);
        }

        if (locked) {
            canvas.drawBitmap(lockIcon, (viewWidth - lockIcon.getWidth()) / 2,
                    (viewHeight - lockIcon.getHeight()) / 2, null);
        }

    }

    /**
     * Draws the picture through matrix, then an outlined rectangle from the drag start to the
     * current point.
     */
    void drawRectTool(Canvas canvas) {
        paint.setStrokeWidth(brushWidth);
        paint.setColor(brushColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawBitmap(pixelBitmap, matrix, paint);
        canvas.drawRect(startX, startY, currentX, currentY, paint);
    }

    /**
     * Re-reads the padded bounds and returns to the unzoomed full-picture view.
     */
    public void resetViewport() {
        viewBounds.set(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        viewport = new RectF(-1.0f, -1.0f, 1.0f, 1.0f);
        bitmapRect = new Rect(
                (int) (bitmapWidth * (viewport.left + 1) / 2),
                (int) (bitmapHeight * (viewport.top + 1) / 2),
                (int) (bitmapWidth * (viewport.right + 1) / 2),
                (int) (bitmapHeight * (viewport.bottom + 1) / 2));
        invalidate();
    }

    /**
     * Replays the last fill from its seed point with the stored colour; each call removes one
     * entry.
     */
    public void undo() {
        if (undoStack.isEmpty()) return;
        PixelAction action = undoStack.pop();
        filler.fill(pixelBitmap, action.x, action.y, action.color);
        dirty = true;
        invalidate();
    }

    /**
     * Only acts once, on the first non-empty landscape size. For example, 1280x720 without
     * largeHeap gives mid 800, so bitmaps of 1422x800 and an 800x800 scratch bitmap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (pixelBitmap == null && w > h && w * h > 0) {
            viewWidth = w;
            viewHeight = h;

            viewRect = new Rect(0, 0, viewWidth, viewHeight);
            int mid = largeHeap ? 1600 : 800;
            bitmapHeight = viewHeight > mid ? viewHeight : mid;
            bitmapWidth = (int) (bitmapHeight * (float) viewWidth / (float) viewHeight);

            pixelBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
            scratchBitmap = Bitmap.createBitmap(mid, mid, Bitmap.Config.ALPHA_8);
            pixelBitmap.eraseColor(Color.WHITE);
            canvas = new Canvas(pixelBitmap);

            // load last saved picture, or the first picture from the list
            SharedPreferences prefs = activity.getSharedPreferences("setts", Context.MODE_PRIVATE);
            String picture_path = prefs.getString("last_picture", null);
            // A saved path is loaded through the hosting activity and passed to ImageStorage.getFile;
            // otherwise the activity's book provider supplies the next picture and its resource
            // is loaded.
            if (picture_path != null) {
                ((ActBabypaint) activity).loadBook(picture_path);
                ImageStorage.getFile(activity, "colBooks", picture_path);
            } else {

                ((ActBabypaint) activity).currentBookId = ((ActBabypaint) activity).bookProvider.nextPicture();
                int resource = ((ActBabypaint) activity).bookProvider.resourceFor(((ActBabypaint) activity).currentBookId);
                if (resource != 0) {
                    loadPictureResource(resource);
                }
            }
            viewBounds.set(
                    getPaddingLeft(),
                    getPaddingTop(),
                    getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
        }
    }

    /**
     * Passes every event to both detectors before combining their results, so neither one misses
     * part of the event stream.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ImmersiveMode.setImmersive(activity, R.id.bg);

        boolean scaled = scaleDetector.onTouchEvent(event);
        boolean simpled = gestureDetector.onTouchEvent(event);
        boolean handled = simpled || scaled;
        return handled || super.onTouchEvent(event);
    }

    /**
     * Locking blocks taps in handleTap and shows a centred icon in onDraw. The icon is decoded
     * once, at a fifth of the view size, so viewWidth must already be set.
     */
    public void setLock(boolean is_locked) {
        locked = is_locked;
        if (locked) {
            if (lockIcon == null)
                lockIcon = BitmapUtil.decodeScaledBitmap(activity, R.drawable.ico_lock,
                        viewWidth / 5, viewHeight / 5);
        }
    }

}
