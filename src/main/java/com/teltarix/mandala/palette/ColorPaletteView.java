/*
 * Draws and drives a color picker card that shows either a hue ring with a rotatable triangle of
 * shades or a fixed palette image, switched by a button in the top right corner. onSizeChanged
 * builds the palette bitmap once for the stored type, onDraw picks drawWheel or drawSquare, and
 * onTouch routes each event to the toggle, onWheelTouch or onSquareTouch. In wheel mode, angle,
 * sampledColor, selectedColor and the pointer fields are kept in step by updateWheelColor. A
 * chosen color is passed to the ValueCallback from setOnSelectListener and the parent view is then
 * hidden, so the listener must be set before any selection. The palette type persists in
 * SharedPreferences.
 */
package com.teltarix.mandala.palette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import androidx.cardview.widget.CardView;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import app.util.BitmapUtil;
import app.util.ImmersiveMode;

import com.teltarix.mandala.lite.R;

import java.util.Arrays;

/**
 * Implements View.OnTouchListener, so onTouch only receives events once this object is registered
 * on a view with setOnTouchListener.
 */
public class ColorPaletteView extends CardView implements View.OnTouchListener {
  /**
   * In wheel mode this is view sized and holds the ring plus the toggle icon; in square mode it is
   * the decoded palette image, smaller than the view by padding on each side, with the toggle icon
   * in its top right corner.
   */
  public Bitmap paletteBitmap;

  /**
   * the type of palette 1=wheel 2=square
   */
  int paletteType = 2;
  /**
   * Draws into paletteBitmap and is recreated every time paletteBitmap is replaced.
   */
  Canvas bitmapCanvas;
  /**
   * Square of side 2 * innerRadius holding the shade triangle in unrotated form; drawWheel rotates
   * it about its center.
   */
  public Bitmap wheelBitmap;
  /**
   * Row-major scratch buffer for wheelBitmap with a row stride of 2 * innerRadius.
   */
  int[] wheelPixels;
  /**
   * the ring color sampled at the current angle
   */
  int sampledColor;
  /**
   * 0=none, 1=wheel, 2=selector
   */
  int touchState = 0;
  /**
   * the current angle for color wheel
   */
  double angle = 0;
  /**
   * Radius of the hole inside the ring and half the side of wheelBitmap; for a 700 px wide view,
   * padding 14 and stroke 100 give 350 - 14 - 100 = 236.
   */
  int innerRadius;
  /**
   * radius at which the color ring is sampled
   */
  int ringRadius;
  /**
   * position and color selected of pointer
   */
  float pointerDistance = 0;
  /**
   * Pointer angle relative to the wheel rotation, so the cursor, drawn at angle + angleOffset,
   * turns together with the triangle.
   */
  double angleOffset = 0;

  /**
   * padding for wheel and boxes
   */
  int padding;

  /**
   * the selected color
   */
  int selectedColor;

  /**
   * size of button
   */
  int buttonWidth, buttonHeight;
  /**
   * tap area of the toggle button
   */
  float toggleLeft, toggleTop;
  float toggleRight = 0, toggleBottom = 0;
  /**
   * Pointer position in unrotated wheelBitmap coordinates; updateWheelColor reads selectedColor
   * from here after each repaint.
   */
  float pointerX, pointerY;
  /**
   * Remains null until setOnSelectListener is called.
   */
  private ValueCallback selectListener;
  /**
   * the activity to load bitmaps
   */
  Activity activity;
  /**
   * the background view to load images
   */
  View backgroundView;
  /**
   * the icon displayed on select color button
   */
  Bitmap glassIcon;
  /**
   * the view port defined by lower left and upper right corner
   */
  private RectF viewport = new RectF(-1, -1, 1, 1);
  /**
   * Pixel area used by the scroll math; computeContentSize scales it by the viewport's share of
   * the full -1..1 range.
   */
  private Rect wheelBounds = new Rect();
  /**
   * Pivot point of the zoom animation
   */
  private PointF dragStart = new PointF();
  /**
   * The viewport when the zoom animation started
   */
  private RectF startViewport = new RectF();
  /**
   * The current size of the content (the rect that holds the zoomed version of our graph)
   */
  private Point contentSize = new Point();
  /**
   * Edge glows fed with the fling velocity when a scroll passes a content edge.
   */
  private EdgeEffect leftEdge;
  private EdgeEffect topEdge;
  private EdgeEffect rightEdge;
  private EdgeEffect bottomEdge;
  /**
   * While true, the matching edge will not absorb another fling velocity.
   */
  private boolean leftEdgeAbsorbed;
  private boolean topEdgeAbsorbed;
  private boolean rightEdgeAbsorbed;
  private boolean bottomEdgeAbsorbed;
  private GestureDetectorCompat gestureDetector;
  private OverScroller scroller;
  /**
   * computeScroll shrinks the viewport by a factor of 1 minus this animator's current value.
   */
  private DecelerateScroller zoomAnimator;
  /**
   * size of the view
   */
  public int viewWidth, viewHeight;

  /**
   * viewWidth, viewHeight, padding and all bitmaps stay unset until the first onSizeChanged, which
   * builds the palette from the type that loadPaletteInBackground reads here.
   */
  public ColorPaletteView(Activity activity, View backgroundView, final int buttonWidth, final int buttonHeight) {
    super(activity);
    this.activity = activity;
    this.backgroundView = backgroundView;
    this.buttonWidth = buttonWidth;
    this.buttonHeight = buttonHeight;

    viewWidth = 0;
    viewHeight = 0;

    // Consulted only by onWheelTouch; onSingleTapUp and onDoubleTapEvent return false so the wheel
    // still gets to handle the event itself.
    gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent event) {

        // Strict bounds, so a tap exactly on an edge of the toggle rectangle does not count.
        if (event.getX() > toggleLeft && event.getX() < toggleRight && event.getY() > toggleTop && event.getY() < toggleBottom) {
          togglePalette();
        }
        // a tap on the select button confirms the current color
        if (event.getX() > 0 && event.getX() < padding + buttonWidth && event.getY() > 0 && event.getY() < padding + buttonHeight) {
          // The select button is the top left square of padding + button size, where drawWheel
          // draws the filled circle and glass icon.
          selectListener.onValueChanged(ColorPaletteView.this.selectedColor);
          ((View) getParent()).setVisibility(GONE);
        }
        return false;
      }
    });

    scroller = new OverScroller(activity);
    zoomAnimator = new DecelerateScroller(activity);

    leftEdge = new EdgeEffect(activity);
    topEdge = new EdgeEffect(activity);
    rightEdge = new EdgeEffect(activity);
    bottomEdge = new EdgeEffect(activity);

    loadPaletteInBackground();
    setCardBackgroundColor(Color.parseColor("#FA3f51b5"));
    setCardElevation(getResources().getDimension(R.dimen.paleta_elevation));
    setRadius(getResources().getDimension(R.dimen.paleta_radius));
  }

  /**
   * Takes left and bottom in viewport units and clamps them so that a viewport of unchanged size
   * stays inside -1..1; bottom is the larger y here. Example: width 0.5 and left 0.8 gives
   * min(0.8, 0.5) = 0.5, so the right edge lands exactly on 1.
   */
  private void moveViewport(float left, float bottom) {
    // Keep the viewport within the allowed boundaries.
    float curWidth = viewport.width();
    float curHeight = viewport.height();
    left = Math.max(-1, Math.min(left, 1 - curWidth));
    bottom = Math.max(-1 + curHeight, Math.min(bottom, 1));
    viewport.set(left, bottom - curHeight, left + curWidth, bottom);
    ViewCompat.postInvalidateOnAnimation(this);
  }

  /**
   * Pixel size the whole -1..1 range would span at the current zoom: a 600 px wide wheelBounds
   * with viewport width 0.5 gives 2 * 600 / 0.5 = 2400.
   */
  private void computeContentSize(Point outSize) {
    outSize.set(
      (int) (2 * wheelBounds.width() / viewport.width()),
      (int) (2 * wheelBounds.height() / viewport.height()));
  }

  /**
   * Ensures the viewport is within the appropriate bounds.
   */
  private void clampViewport() {
    viewport.left = Math.max(-1, viewport.left);
    viewport.top = Math.max(-1, viewport.top);
    // Math.nextUp keeps bottom strictly above top and right strictly past left, so the width and
    // height divided by elsewhere stay above zero.
    viewport.bottom = Math.max(Math.nextUp(viewport.top), Math.min(1, viewport.bottom));
    viewport.right = Math.max(Math.nextUp(viewport.left), Math.min(1, viewport.right));
  }

  /**
   * Samples the ring color at the given angle and repaints the inner wheel from it.
   */
  void updateWheelColor(double newAngle) {
    this.wheelBitmap.eraseColor(Color.TRANSPARENT);
    int[] targetRange = new int[4];
    // top range
    targetRange[0] = (int) (innerRadius + innerRadius * Math.cos(3 * Math.PI / 2));
    targetRange[1] = (int) (innerRadius + innerRadius * Math.sin(3 * Math.PI / 2));
    // bottom range
    targetRange[2] = (int) (innerRadius + innerRadius * Math.cos(13 * Math.PI / 6));
    targetRange[3] = (int) (innerRadius + innerRadius * Math.sin(13 * Math.PI / 6));
    sampledColor = paletteBitmap.getPixel(
      (int) (viewWidth / 2 + ringRadius * Math.cos(newAngle)),
      (int) (viewHeight / 2 + ringRadius * Math.sin(newAngle))
    );

    this.wheelBitmap.getPixels(wheelPixels, 0, innerRadius * 2, 0, 0, innerRadius * 2, innerRadius * 2);
    // Clearing to transparent marks every pixel outside the triangle, which the alpha test in
    // onWheelTouch and the zero check below depend on.
    Arrays.fill(wheelPixels, Color.TRANSPARENT);

    // calculate pixel colors: each row fades from black on the left to white on the right
    float red1 = Color.red(sampledColor);
    float green1 = Color.green(sampledColor);
    float blue1 = Color.blue(sampledColor);
    float redEnd1 = red1;
    float greenEnd1 = green1;
    float blueEnd1 = blue1;
    float r1Inc = (0 - red1) / targetRange[3];
    float r2Inc = (255 - redEnd1) / targetRange[3];
    float g1Inc = (0 - green1) / targetRange[3];
    float g2Inc = (255 - greenEnd1) / targetRange[3];
    float b1Inc = (0 - blue1) / targetRange[3];
    float b2Inc = (255 - blueEnd1) / targetRange[3];

    // the row starts at the top point and widens by the same step on each side
    float left = targetRange[0];
    float right = targetRange[0];
    float leftInc = -1 * ((targetRange[2] - targetRange[0]) / (float) targetRange[3]);
    float rightInc = (targetRange[2] - targetRange[0]) / (float) targetRange[3];
    float red, green, blue, redEnd, greenEnd, blueEnd;
    float rInc, gInc, bInc;
    red = red1;
    green = green1;
    blue = blue1;
    redEnd = redEnd1;
    greenEnd = greenEnd1;
    blueEnd = blueEnd1;
    float rAgg = r1Inc;
    float gAgg = g1Inc;
    float bAgg = b1Inc;

    for (int i = targetRange[1]; i < targetRange[3]; i++) {
      red += r1Inc;
      redEnd += r2Inc;
      // On the first row right equals left, so the step is not finite, but only the single pixel
      // at left is written with the row's start color before the next row resets rAgg.
      rInc = (redEnd - red) / (right - left);
      green += g1Inc;
      greenEnd += g2Inc;
      gInc = (greenEnd - green) / (right - left);
      blue += b1Inc;
      blueEnd += b2Inc;
      bInc = (blueEnd - blue) / (right - left);
      rAgg = red;
      gAgg = green;
      bAgg = blue;

      for (int j = (int) left; j <= right; j++) {
        int newColor = Color.argb(255, (int) rAgg, (int) gAgg, (int) bAgg);
        wheelPixels[(int) ((i * innerRadius * 2) + j)] = newColor;
        rAgg += rInc;
        gAgg += gInc;
        bAgg += bInc;
      }
      left += leftInc;
      right += rightInc;
    }
    this.wheelBitmap.setPixels(wheelPixels, 0, innerRadius * 2, 0, 0, innerRadius * 2, innerRadius * 2);

    // A value of 0 means the pointer lies on a transparent pixel outside the triangle, so the ring
    // color is used instead.
    selectedColor = wheelBitmap.getPixel((int) pointerX, (int) pointerY);

    if (this.selectedColor == 0) {
      this.selectedColor = this.sampledColor;
    }
  }

  void setBackgroundBitmap(Bitmap bitmap) {
    backgroundView.setBackground(new BitmapDrawable(getResources(), bitmap));
  }

  /**
   * Draws the ring bitmap, a black reference line from the inner radius to the ring edge, the
   * rotated triangle, the cursor and the select button.
   */
  protected void drawWheel(Canvas canvas) {
    canvas.drawBitmap(paletteBitmap, 0, 0, null);
    // rotate the inner wheel to the current angle
    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setStrokeWidth(3);
    // The triangle's apex points up in the bitmap, at -90 degrees, so rotating by the angle plus
    // 90 degrees points it toward the ring position that was sampled; the translate then centers
    // the bitmap in the view.
    matrix.preRotate((float) (angle * 180 / Math.PI + 90), wheelBitmap.getWidth() / 2, wheelBitmap.getHeight() / 2);
    matrix.postTranslate(viewWidth / 2 - innerRadius, viewHeight / 2 - innerRadius);

    // draw reference line
    float startX = (float) (viewWidth / 2 + Math.cos(angle) * innerRadius);
    float startY = (float) (viewHeight / 2 + Math.sin(angle) * innerRadius);
    float endX = (float) (viewWidth / 2 + Math.cos(angle) * (viewWidth / 2 - padding));
    float endY = (float) (viewHeight / 2 + Math.sin(angle) * (viewHeight / 2 - padding));

    canvas.drawLine(startX, startY, endX, endY, paint);
    canvas.drawBitmap(wheelBitmap, matrix, null);
    float cursorX = (float) (viewWidth / 2 + Math.cos(angle + angleOffset) * pointerDistance);
    float cursorY = (float) (viewHeight / 2 + Math.sin(angle + angleOffset) * pointerDistance);
    paint.setColor(selectedColor);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(cursorX, cursorY, 18, paint);

    Bitmap cursorIcon = BitmapUtil.decodeScaledBitmapExact(activity, R.drawable.ico_glass, 36, 36);
    canvas.drawBitmap(cursorIcon, cursorX - cursorIcon.getWidth() / 2, cursorY - cursorIcon.getHeight() / 2, paint);

    // The select button circle is filled with selectedColor, since paint still carries that color
    // from the cursor.
    canvas.drawCircle(buttonWidth / 2 + padding, buttonHeight / 2 + padding, buttonWidth / 2, paint);
    canvas.drawBitmap(glassIcon, padding, padding, paint);
  }

  /**
   * Converts the touch to a distance and a full-circle angle, then either rotates the wheel or
   * moves the pointer within the triangle.
   */
  public boolean onWheelTouch(View v, MotionEvent event) {
    ImmersiveMode.setImmersive(activity, R.id.bg);
    // When the detector reports the event as handled, the card's own handling runs and the wheel
    // logic is skipped.
    if (gestureDetector.onTouchEvent(event)) {
      return super.onTouchEvent(event);
    }

    float tmpPointX = event.getX();
    float tmpPointY = event.getY();
    float penToCenterDistance = (float) Math.sqrt((tmpPointX - viewWidth / 2) * (tmpPointX - viewWidth / 2) + (tmpPointY - viewHeight / 2) * (tmpPointY - viewHeight / 2));
    // check angle
    float axisToPenVecX = tmpPointX - viewWidth / 2;
    float axisToPenVecY = tmpPointY - viewHeight / 2;
    double axisToPenVecMagnitude = Math.sqrt(axisToPenVecX * axisToPenVecX + axisToPenVecY * axisToPenVecY);
    float xDotProduct = axisToPenVecX;
    // acos gives only 0..pi, so points above the center are mirrored to 2 * pi - a. A touch
    // straight above the center, vector (0, -100), gives pi / 2 and becomes 3 * pi / 2, which
    // matches the cos and sin used for drawing with y pointing down.
    float tmpAngle = (float) Math.acos(xDotProduct / axisToPenVecMagnitude);
    if (axisToPenVecY < 0) {
      tmpAngle = (float) (2 * Math.PI - tmpAngle);
    }

    if (event.getAction() == MotionEvent.ACTION_UP) {
      // A gesture that began on a shaded pixel in the triangle commits on release; any other
      // gesture just returns to idle.
      if (this.touchState == 2) {
        selectListener.onValueChanged(selectedColor);
        ((View) getParent()).setVisibility(GONE);
        this.touchState = 0;
        return false;
      } else {
        this.touchState = 0;
      }
    }
    // A down, or a move while idle, inside the ring band between innerRadius and half the view
    // width starts rotation. A down on a transparent pixel inside the hole leaves the state idle,
    // so dragging out into the ring still starts rotating.
    if (event.getAction() == MotionEvent.ACTION_DOWN ||  //put down first finger
      (event.getAction() == MotionEvent.ACTION_MOVE && this.touchState == 0)) {
      if (penToCenterDistance > innerRadius &&
        penToCenterDistance <= viewWidth / 2) {
        this.touchState = 1;
      }
    }

    if (this.touchState == 1) { //pen touching the ring rotating
      this.angle = tmpAngle;
      updateWheelColor(this.angle);
    }

    else { //pen touching inside the ring, selecting colors
      float penWheelVecScaled = penToCenterDistance;
      // angle of the touch relative to the wheel rotation
      double touchAngle = tmpAngle - this.angle;
      //get position of pointer to draw on wheel
      float pointerPositionX = (float) (wheelBitmap.getWidth() / 2 + Math.cos(touchAngle - Math.PI / 2) * penWheelVecScaled);
      float pointerPositionY = (float) (wheelBitmap.getHeight() / 2 + Math.sin(touchAngle - Math.PI / 2) * penWheelVecScaled); // for wheel purpose is -PI/2
      // Only a touch inside the hole that hits a painted pixel moves the pointer; otherwise the
      // previous selection stays.
      if (penToCenterDistance < innerRadius && Color.alpha(wheelBitmap.getPixel((int) pointerPositionX, (int) pointerPositionY)) != 0) {
        pointerDistance = penToCenterDistance;
        angleOffset = touchAngle;
        this.selectedColor = wheelBitmap.getPixel((int) pointerPositionX, (int) pointerPositionY);
        pointerX = pointerPositionX;
        pointerY = pointerPositionY;
        // The commit state is entered only on a down, so a drag that moves into the triangle from
        // elsewhere updates the color without committing on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          this.touchState = 2;
        }
      }
    } //end else

    invalidate();
    return true;
  }

  protected void drawSquare(Canvas canvas) {
    // Drawn at the padding offset, which onSquareTouch subtracts.
    canvas.drawBitmap(paletteBitmap, padding, padding, null);
  }

  /**
   * Any event, including the first down, commits a fully opaque pixel at once and hides the
   * parent; pixels with any transparency are ignored. Coordinates are clamped into the bitmap, so
   * with padding 14 a touch at x 5 maps to column 0.
   */
  public boolean onSquareTouch(View v, MotionEvent event) {
    ImmersiveMode.setImmersive(activity, R.id.bg);
    float targetX = event.getX() - padding;
    if (targetX < 0) {
      targetX = 0;
    }
    if (targetX >= paletteBitmap.getWidth()) {
      targetX = paletteBitmap.getWidth() - 1;
    }
    float targetY = event.getY() - padding;
    if (targetY < 0) {
      targetY = 0;
    }
    if (targetY >= paletteBitmap.getHeight()) {
      targetY = paletteBitmap.getHeight() - 1;
    }
    int pixelColor = paletteBitmap.getPixel((int) targetX, (int) targetY);
    if (Color.alpha(pixelColor) == 255) {
      selectListener.onValueChanged(pixelColor);
      ((View) getParent()).setVisibility(GONE);
    }
    return true;
  }

  @Override
  public void computeScroll() {
    super.computeScroll();
    boolean needsInvalidate = false;
    // Feeds edge glows while a fling is running, then turns the scroller's pixel position back
    // into viewport units: with contentSize.x 2400 and currX 600, left is 2 * 600 / 2400 - 1 =
    // -0.5. Y is flipped, so currY 0 gives bottom 1.
    if (scroller.computeScrollOffset()) {
      computeContentSize(contentSize);
      int currX = scroller.getCurrX();
      int currY = scroller.getCurrY();
      boolean canScrollX = (viewport.left > -1 || viewport.right < 1);
      boolean canScrollY = (viewport.top > -1 || viewport.bottom < 1);
      if (canScrollX && currX < 0 && leftEdge.isFinished() && !leftEdgeAbsorbed) {
        leftEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
        leftEdgeAbsorbed = true;
        needsInvalidate = true;
      } else if (canScrollX && currX > (contentSize.x - wheelBounds.width()) && rightEdge.isFinished() && !rightEdgeAbsorbed) {
        rightEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
        rightEdgeAbsorbed = true;
        needsInvalidate = true;
      }
      if (canScrollY && currY < 0 && topEdge.isFinished() && !topEdgeAbsorbed) {
        topEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
        topEdgeAbsorbed = true;
        needsInvalidate = true;
      } else if (canScrollY && currY > (contentSize.y - wheelBounds.height()) && bottomEdge.isFinished() && !bottomEdgeAbsorbed) {
        bottomEdge.onAbsorb((int) ScrollerUtil.getCurrentVelocity(scroller));
        bottomEdgeAbsorbed = true;
        needsInvalidate = true;
      }
      // Keep the viewport within the scrollable region required by current scroll position.
      moveViewport(2 * currX / (float) contentSize.x - 1, 1 - 2 * currY / (float) contentSize.y);
    }

    // Similarly for zooming.
    if (zoomAnimator.computeScrollOffset()) {
      float newWidth = (1 - zoomAnimator.getCurrent()) * startViewport.width();
      float newHeight = (1 - zoomAnimator.getCurrent()) * startViewport.height();
      // Pivot around the center of the dragStart.
      float pivotXScaled = (dragStart.x - startViewport.left) / startViewport.width();
      float pivotYScaled = (dragStart.y - startViewport.top) / startViewport.height();
      viewport.set(
        dragStart.x - newWidth * pivotXScaled,
        dragStart.y - newHeight * pivotYScaled,
        dragStart.x + newWidth * (1 - pivotXScaled),
        dragStart.y + newHeight * (1 - pivotYScaled));
      clampViewport();
      needsInvalidate = true;
    }

    // Only edge absorbs and zoom steps are flagged here, since moveViewport already posts its own
    // redraw.
    if (needsInvalidate) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  /**
   * Requires paletteBitmap and bitmapCanvas at full view size first, as both callers arrange. The
   * radii use viewWidth only, so the ring is laid out for a square view.
   */
  void createWheelBitmap() {
    paletteBitmap.eraseColor(Color.parseColor("#00FFFFFF"));
    Paint paint = new Paint();

    // add color wheel
    int strokeWidth = viewWidth / 7;
    paint.setStrokeWidth(strokeWidth); // set stroke for wheel draw
    int thickhalf = strokeWidth / 2;
    // bounds of the color ring
    RectF ringBounds = new RectF(padding + thickhalf,
      padding + thickhalf, viewWidth - thickhalf - padding, viewHeight - thickhalf - padding);
    // get radius
    this.innerRadius = viewWidth / 2 - padding - strokeWidth;
    wheelBitmap = Bitmap.createBitmap(innerRadius * 2, innerRadius * 2, Bitmap.Config.ARGB_8888);
    wheelBitmap.eraseColor(Color.TRANSPARENT);
    wheelPixels = new int[innerRadius * 2 * 2 * innerRadius];
    this.ringRadius = viewWidth / 2 - padding - thickhalf;
    this.pointerDistance = innerRadius;
    this.angleOffset = 0;
    // pointer starts at the top center of the wheel
    this.pointerX = wheelBitmap.getWidth() / 2;
    this.pointerY = 0;
    paint.setStyle(Paint.Style.STROKE);

    // draw red to yellow
    for (int i = 0; i <= 60; i++) {
      paint.setColor(Color.argb(255, 255, i * 255 / 60, 0));
      bitmapCanvas.drawArc(ringBounds, i, 2, false, paint);
    }
    // draw yellow to green
    for (int i = 0; i <= 60; i++) {
      paint.setColor(Color.argb(255, 255 - i * 255 / 60, 255, 0));
      bitmapCanvas.drawArc(ringBounds, i + 60, 2, false, paint);
    }
    // draw green to cyan
    for (int i = 0; i <= 60; i++) {
      paint.setColor(Color.argb(255, 0, 255, i * 255 / 60));
      bitmapCanvas.drawArc(ringBounds, i + 120, 2, false, paint);
    }
    // draw cyan to blue
    for (int i = 0; i <= 60; i++) {
      paint.setColor(Color.argb(255, 0, 255 - i * 255 / 60, 255));
      bitmapCanvas.drawArc(ringBounds, i + 180, 2, false, paint);
    }
    // draw blue to magenta
    for (int i = 0; i <= 60; i++) {
      paint.setColor(Color.argb(255, i * 255 / 60, 0, 255));
      bitmapCanvas.drawArc(ringBounds, i + 240, 2, false, paint);
    }
    // draw magenta to red
    for (int i = 0; i <= 60; i++) {
      paint.setColor(Color.argb(255, 255, 0, 255 - i * 255 / 60));
      bitmapCanvas.drawArc(ringBounds, i + 300, 2, false, paint);
    }

    // draw palette toggle button
    Bitmap buttonBitmap = BitmapUtil.decodeScaledBitmap(activity, R.drawable.ico_paleta, buttonWidth, buttonHeight, true, Bitmap.Config.RGB_565);
    // Placed in the top right corner, inside the rectangle onTouch treats as the toggle.
    bitmapCanvas.drawBitmap(buttonBitmap, viewWidth - buttonBitmap.getWidth() - padding, padding, paint);

    // load glass icon
    glassIcon = BitmapUtil.decodeScaledBitmap(activity, R.drawable.ico_glass, buttonWidth, buttonHeight, true, Bitmap.Config.RGB_565);
  }

  /**
   * Load the palette type, then the palette icon in a background thread
   */
  void loadPaletteInBackground() {
    loadPreferences();
    new Thread(new Runnable() {
      @Override
      public void run() {
        final Bitmap bitmap = decodePaletteBitmap();

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setBackgroundBitmap(bitmap);
          }
        });
      }
    }).start();
  }

  @SuppressLint("NewApi")
  Bitmap decodePaletteBitmap() {
    // set bitmap of palette
    return paletteType == 2 ?
      BitmapUtil.decodeScaledBitmap(activity, R.drawable.ico_paleta, buttonWidth, buttonHeight, true, Bitmap.Config.RGB_565) :
      BitmapUtil.decodeScaledBitmap(activity, R.drawable.ico_paleta_dinamica, buttonWidth, buttonHeight, true, Bitmap.Config.RGB_565);
  }

  /**
   * Uses the same file and key as savePreferences; with no stored value the wheel, type 1, is
   * shown.
   */
  void loadPreferences() {
    SharedPreferences pref = activity.getSharedPreferences("paleta_prefs", Activity.MODE_PRIVATE);
    paletteType = pref.getInt("tipo_paleta", 1);
  }

  /**
   * Needs viewWidth and padding from onSizeChanged. Going to the wheel rebuilds it at the current
   * angle, so the ring position survives toggling.
   */
  void togglePalette() {
    if (paletteType == 1) {
      paletteBitmap = BitmapUtil.decodeScaledBitmap(activity, R.drawable.paleta_v4, viewWidth - padding * 2, viewHeight - padding * 2, true, Bitmap.Config.ARGB_8888);
      bitmapCanvas = new Canvas(paletteBitmap);
      Bitmap buttonBitmap = BitmapUtil.decodeScaledBitmap(activity, R.drawable.ico_paleta_dinamica, buttonWidth, buttonHeight, true, Bitmap.Config.ARGB_8888);
      bitmapCanvas.drawBitmap(buttonBitmap, paletteBitmap.getWidth() - buttonBitmap.getWidth(), 0, new Paint());
      paletteType = 2;
    } else {
      paletteBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
      bitmapCanvas = new Canvas(paletteBitmap);
      createWheelBitmap();
      updateWheelColor(angle);
      paletteType = 1;
    }
    Log.i("next_paleta", "cambio a paleta: " + paletteType);
    savePreferences();
    decodePaletteBitmap();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (paletteType == 1) {
      drawWheel(canvas);
    } else {
      drawSquare(canvas);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {

    // Built only while paletteBitmap is null, so later size changes keep the first size and
    // bitmaps. Padding is 2% of the width: 700 px gives 14.
    if (paletteBitmap == null) { // load view size depending
      viewWidth = w;
      viewHeight = h;
      padding = (int) (viewWidth * .02f);

      if (paletteType == 1) {
        paletteBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(paletteBitmap);
        createWheelBitmap();
        updateWheelColor(0);

      } else {
        paletteBitmap = BitmapUtil.decodeScaledBitmap(activity, R.drawable.paleta_v4, viewWidth - padding * 2, viewHeight - padding * 2, true, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(paletteBitmap);
        Bitmap buttonBitmap = BitmapUtil.decodeScaledBitmap(activity, R.drawable.ico_paleta_dinamica, buttonWidth, buttonHeight, true, Bitmap.Config.ARGB_8888);
        // The icon sits at the bitmap's right edge, and drawSquare shifts it by padding, putting
        // it at the same place as in wheel mode.
        bitmapCanvas.drawBitmap(buttonBitmap, paletteBitmap.getWidth() - buttonBitmap.getWidth(), 0, new Paint());
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    float tmpPointX = event.getX();
    float tmpPointY = event.getY();
    // The toggle fires only on the release, so one tap flips the palette once, while the down and
    // moves in that corner are consumed.
    if (tmpPointX >= viewWidth - padding - buttonWidth && tmpPointX < viewWidth && tmpPointY > 0 && tmpPointY <= padding + buttonHeight) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        togglePalette();
      }
    } else if (paletteType == 1)
      return onWheelTouch(v, event);
    else return onSquareTouch(v, event);
    return true;
  }

  void savePreferences() {
    SharedPreferences pref = activity.getSharedPreferences("paleta_prefs", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt("tipo_paleta", paletteType);
    // apply writes asynchronously, so the type stored in memory updates before the disk write
    // ends.
    editor.apply();
  }

  /**
   * Only wheel mode needs explicit confirmation, since square mode commits on touch.
   */
  public void confirmSelection() {
    if (paletteType == 1) {
      selectListener.onValueChanged(selectedColor);
      ((View) getParent()).setVisibility(GONE);
    }
  }

  public void setOnSelectListener(ValueCallback listener) {
    this.selectListener = listener;
  }
}
