/*
 * Draws a horizontally scrolling grid of category items, reading shared scroll and selection state
 * from CategoryGridView and cell geometry from GridLayout. onDraw hands off to drawContent, which
 * derives a pixel offset from touchX, then draws an optional subtitle banner, page-indicator dots,
 * and each cell's bitmap with shadow, selection highlight and badges, or an empty-list message.
 * computeScroll advances the shared scroller, fires edge glows on overscroll, and maps scroller
 * pixels back into the viewport's -1..1 coordinates through moveTo. redraw schedules a delayed
 * invalidate.
 */
package app.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import app.util.BitmapUtil;
import app.util.TextFit;
import com.teltarix.mandala.lite.R;

import androidx.core.view.ViewCompat;

@SuppressLint("ClickableViewAccessibility")
public class PagerView  extends View {
	// simple colours
	int darkColor = Color.parseColor("#252626");
	int shadowColor = Color.parseColor("#d0252525");
	int textStrokeColor=Color.parseColor("#ff444444");
	// alternative colours
	int highlightColor = Color.parseColor("#FFCAD10A");
	int textColor = Color.parseColor("#ff050dfa");
	int selectionColor = Color.parseColor("#C0F79A05");
	// delayed redraw
	Handler handler;
	Runnable redrawTask;

	/**
	 * Shared by text, rectangles, dots and bitmaps; drawContent changes its colour, style, stroke
	 * width and typeface as it goes, and only width and colour are reset at the start of each
	 * draw.
	 */
	Paint borderPaint;
	Paint fillPaint;
	public Context context;
	CategoryGridView state;
	GridLayout layout;
	Bitmap starIcon;
	Bitmap lockIcon;
	Bitmap newIcon;
	Bitmap buyNowIcon;

	/**
	 * The star and lock icons are scaled to a quarter of a cell and the new badge to a third, so
	 * layout's cell sizes must be set before construction; with cellWidth 200 the star is decoded
	 * at 50 wide. setWillNotDraw(false) makes the framework call onDraw.
	 */
	public PagerView(Context context, CategoryGridView state, GridLayout layout) {
		super(context);
		this.context = context;
		this.layout = layout;
		this.state = state;
		setWillNotDraw(false);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(darkColor);
		starIcon = BitmapUtil.decodeScaledBitmap(context, R.drawable.ico_star,
				layout.cellWidth / 4, layout.cellHeight / 4);
		lockIcon = BitmapUtil.decodeScaledBitmap(context, R.drawable.ico_lock,
				layout.cellWidth / 4, layout.cellHeight / 4);
		newIcon = BitmapUtil.decodeScaledBitmap(context, R.drawable.ico_new,
				layout.cellWidth / 3, layout.cellHeight / 3);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(shadowColor);
	}

	/**
	 * Keeps the viewport's size and clamps its left edge to [-1, 1 - width] and its upper edge y
	 * to [height - 1, 1], so it stays inside the -1..1 square; with width 0.5, x = 0.8 becomes
	 * 0.5, giving right edge 1.0. The rect is stored with bottom = y and top = y - height.
	 */
	private void moveTo(float x, float y) {
		float width = state.viewport.width();
		float height = state.viewport.height();

		x = Math.max(-1, Math.min(x, 1 - width));
		y = Math.max(height - 1, Math.min(y, 1));

		state.viewport.set(x, y - height, x + width, y);
		ViewCompat.postInvalidateOnAnimation(state.pagerView);
	}

	/**
	 * The viewport covers viewRect's pixels, so the whole 2-unit range in pixels is 2 * viewRect
	 * size / viewport size; an 800 px view with viewport width 0.5 gives 3200 px.
	 */
	private void computeScrollRatio(Point out) {
		int outWidth = (int) (2 * state.viewRect.width() / state.viewport.width());
		int outHeight = (int) (2 * state.viewRect.height() / state.viewport.height());
		out.set(outWidth, outHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}
	
	/**
	 * Each call makes a new Handler on the calling thread's looper and replaces redrawTask, so
	 * earlier delayed posts still run.
	 */
	public void redraw(int delayMilliseconds) {
		redrawTask = new Runnable() {
            @Override
            public void run() {
            	postInvalidate();
            }
        };
        handler = new Handler();
        handler.postDelayed(redrawTask, delayMilliseconds);
    }

	public void drawContent(Canvas canvas) {
		Bitmap bitmap, sampled;
		int index, offset = 0;
		
		borderPaint.setStrokeWidth(1);
		borderPaint.setColor(Color.WHITE  );
		// offsetX turns touchX into pixels across the full grid width (column 0 through column
		// columnCount + 1), halved because the coordinate range spans 2 units. It is measured from
		// viewport.left only when the category is collapsed and position exceeds one screen of
		// rows times columns; otherwise it is measured from -1. Example: touchX - left = 0.5 with
		// a 1200 px grid gives 300.
		if (!state.currentCategory.expanded
				&& (state.currentCategory.position > layout.rowCount * layout.columnCount)) {
			state.currentCategory.offsetX = (int) ((state.touchX - state.viewport.left)
					* (layout.columnEnds[layout.columnCount + 1]-layout.columnStarts[0]) / 2);
		} else {
			state.currentCategory.offsetX = (int) (((state.touchX - -1f) * (layout.columnEnds[layout.columnCount + 1]-layout.columnStarts[0])) / 2);
		}
		
		// The banner is fitted to 80% of the bounds: dim[0] becomes the text size, dim[2] centres
		// it horizontally and dim[1] vertically. A stroke-coloured box shifted down-right is drawn
		// first, then the highlight box padded 10 px, then the text.
		if (state.currentCategory.item.subtitle != null) {
			String title = state.currentCategory.item.subtitle;
			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"fonts/Purisa.ttf");
			borderPaint.setTypeface(font);
			int[] dim = TextFit
					.fitTextSize(
							title,
							(int) (0.8 * layout.boundWidth),
							(int) (0.8 * layout.boundHeight),
							borderPaint);
			borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			borderPaint.setColor(textStrokeColor);
			canvas.drawRect((layout.boundLeft + (layout.boundWidth - dim[2]) / 2) + 5,
					layout.boundHeight - (layout.boundHeight - dim[1]) / 2 - dim[1] + 5,
					layout.boundLeft + (layout.boundWidth - dim[2]) / 2 + dim[2]
							+ dim[5] + 30,
					(layout.boundHeight - (layout.boundHeight - dim[1]) / 2) + dim[4] + 30,
					borderPaint);
			borderPaint.setColor(highlightColor);
			canvas.drawRect(
					layout.boundLeft + (layout.boundWidth - dim[2]) / 2 - 10,
					layout.boundHeight - (layout.boundHeight - dim[1]) / 2 - dim[1] - 10,
					layout.boundLeft + (layout.boundWidth - dim[2]) / 2 + dim[2]
							+ dim[5] + 10,
					(layout.boundHeight - (layout.boundHeight - dim[1]) / 2) + dim[4] + 10,
					borderPaint);
			borderPaint.setTextSize(dim[0]);
			borderPaint.setColor(textColor);
			canvas.drawText(state.currentCategory.item.subtitle, layout.boundLeft
					+ (layout.boundWidth - dim[2]) / 2, layout.boundHeight - (layout.boundHeight - dim[1]) / 2, borderPaint);
		}

		// Dots appear only for leaf categories with a nonzero position. The dot count rounds
		// position over one screen, so 30 items in a 3x4 grid give 2.5, rounded to 3.
		// currentPageIndex turns viewport.left into columns, each 2 / (columnCount + 2) wide; with
		// 4 columns, left = -1/3 gives 2.
		if (state.currentCategory.position != 0 && state.currentCategory.getChildCount() == 0) {
			
			int dotR = layout.bottomMargin / 4;
			int radius = dotR / 2;
			int dy = layout.boundBottom + layout.bottomMargin / 2;
			int dotCountL = (int) Math.round(((float) state.currentCategory.position / (float) (layout.columnCount * layout.rowCount)));
			int currentPageIndex = (int) Math
					.round(((float) (state.viewport.left + 1) / (2f / (float) (2 + layout.columnCount))));
			// page of the first visible item (integer division)
			int currentD = (int) Math.ceil((currentPageIndex * layout.rowCount + state.currentCategory.offset)
					/ (layout.columnCount * layout.rowCount));
			// Centres the row of dots: n dots spaced 2 * dotR apart span (2n - 1) * dotR, so 3
			// dots with dotR 10 span 50 px.
			int lineX = layout.boundLeft + (layout.boundWidth - (dotCountL * 2 - 1) * dotR) / 2;

			// The current page's dot is filled with textColor and the others white, and each gets
			// a 2 px outline; that stroke width stays on the paint for the cells drawn next.
			for (int i = 0; i < dotCountL; i++, lineX = lineX + 2 * dotR) {
				if (i == currentD)
					borderPaint.setColor(textColor);
				else
					borderPaint.setColor(Color.WHITE);
				borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawCircle(lineX, dy, radius, borderPaint);
				
				// outline each dot
				borderPaint.setColor(textColor);
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(2);
				canvas.drawCircle(lineX, dy, radius, borderPaint);
			}
		}

		// Cells are filled column by column, each column's rows before the next column, across
		// columnCount + 2 columns, matching the grid width used for offsetX; with rowCount 3 and
		// offset 6, column 0 gets items 6, 7 and 8.
		index = state.currentCategory.offset;
		for (int ix = 0; ix < layout.columnCount + 2; ix++) {
			for (int iy = 0; iy < layout.rowCount; iy++, index++) {
				// index still advances for out-of-range cells, so each cell position stays tied to
				// offset plus its place in the walk.
				if (index >= state.items.size()  || index<0)
					continue;

				// draw selection background
				if (index == state.selectedIndex) {
					Paint selectPaint = new Paint();
					selectPaint.setColor(selectionColor);
					selectPaint.setStyle(Paint.Style.FILL);
					int offX = state.currentCategory.offsetX;
					int zoffset = 15;
					canvas.drawRect(
							offX + layout.columnStarts[ix]-zoffset, layout.rowStarts[iy]-zoffset,
							offX + layout.columnEnds[ix] + zoffset, layout.rowEnds[iy] + zoffset, selectPaint);
				}
				
				GridItem item = state.items.get(index);
				bitmap = (state.items.get(index)).bitmap;

				// With no cached bitmap, item.index is decoded as a drawable resource unless it is
				// 0; the result is used only for this draw and item.bitmap is left unchanged.
				if (bitmap == null
						&& (state.items.get(index)).index != 0) {
					bitmap = BitmapUtil.decodeScaledBitmap(context,
							(state.items.get(index)).index, layout.cellWidth,
							layout.cellHeight);
				}

				// A cell with neither a bitmap nor a resource is left empty, and index still moves
				// on.
				if (bitmap == null) {
					// icon not loaded yet
					continue;
				}
				sampled = bitmap;

				// The whole bitmap is scaled into the cell rectangle, shifted by offsetX.
				Rect source = new Rect(0, 0, sampled.getWidth(),
						sampled.getHeight());
				offset = state.currentCategory.offsetX;
				Rect target = new Rect(layout.columnStarts[ix]+offset,
						layout.rowStarts[iy], offset+layout.columnEnds[ix], layout.rowEnds[iy]);

				// drop shadow behind unselected cells
				if ( index != state.selectedIndex && (state.currentCategory.getChildCount() == 0)  ){
					Rect shadow = new Rect(target);
					shadow.offset(10, 10);
					canvas.drawRect(shadow,fillPaint);
				}

				canvas.drawBitmap(sampled, source, target, borderPaint);

				// Up to three stars sit side by side along the bottom; any starCount of 3 or more
				// shows three. Their y uses the bitmap's own height, so they line up with the cell
				// bottom only when the bitmap is cell-sized.
				if (item.starCount >= 1) {
					canvas.drawBitmap( starIcon, offset+layout.columnStarts[ix],  layout.rowStarts[iy] + sampled.getHeight() - starIcon.getHeight(), borderPaint);
				}
				if (item.starCount >= 2) {
					canvas.drawBitmap(starIcon, offset +layout.columnStarts[ix] + starIcon.getWidth(),   layout.rowStarts[iy] + sampled.getHeight() - starIcon.getHeight(), borderPaint);
				}
				if (item.starCount >= 3) {
					canvas.drawBitmap( starIcon, offset+layout.columnStarts[ix] + 2*starIcon.getWidth(),   layout.rowStarts[iy] + sampled.getHeight() - starIcon.getHeight(), borderPaint);
				}
				// The new badge hangs over the cell's top-right corner by a quarter of its size.
				if (item.isNew) {
					canvas.drawBitmap( newIcon, offset+layout.columnStarts[ix]+ sampled.getWidth() - 3*newIcon.getWidth()/4,  layout.rowStarts[iy] -  newIcon.getHeight() /4 , borderPaint);
				}

				// The lock is inset from the cell's right and top edges by 10% of its own width.
				if (item.locked) {
					canvas.drawBitmap( lockIcon,offset + layout.columnEnds[ix] - (1.1f) *lockIcon.getWidth(),  layout.rowStarts[iy] +  0.1f * lockIcon.getWidth() , borderPaint);
				}

				// Decoded on every draw at 70% of cell width and a fifth of cell height, then
				// centred horizontally on the cell's bottom edge.
				if (item.buyNow) {
					buyNowIcon = BitmapUtil.decodeScaledBitmap(context,R.drawable.ico_buynow2, 0.7f * layout.cellWidth, layout.cellHeight /5 );
					canvas.drawBitmap(buyNowIcon,offset +   layout.columnStarts[ix] +(layout.cellWidth-buyNowIcon.getWidth())/2,  layout.rowEnds[iy] - buyNowIcon.getHeight(), borderPaint);
				}
			}
		}

		// An empty item list shows a message fitted to half the bounds and centred in them.
		if (state.items.size() == 0) {
			Typeface typeface = Typeface.MONOSPACE;
			borderPaint.setTypeface(typeface);
			String label = getResources().getString(R.string.pager_empty);
			int[] dim = TextFit.fitTextSize(label,(int) (0.5 * layout.boundWidth),(int) (0.5 * layout.boundHeight), borderPaint);
			borderPaint.setTextSize(dim[0]);
			borderPaint.setColor(Color.BLACK);
			borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawText(label,layout.boundLeft + (layout.boundWidth - dim[2]) / 2,layout.boundTop + (layout.boundHeight - dim[1]) / 2,borderPaint);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void computeScroll() {
		super.computeScroll();

		// determine if we are doing any "overscroll" here; we may need to
		// flag a redraw.
		boolean invalidate = false;

		// computation actually happens over in the scroller.
		if (state.scroller.computeScrollOffset()) {
			// compute the size of the scrollable surface in pixels.
			computeScrollRatio(state.viewCells);
			int currX = state.scroller.getCurrX();
			int currY = state.scroller.getCurrY();

			// Scrolling on an axis is possible only when the viewport is smaller than the full
			// -1..1 range on that axis.
			boolean scrollingX = state.viewport.left > -1 || state.viewport.right < 1;
			boolean scrollingY = state.viewport.top > -1 || state.viewport.bottom < 1;

			// Each edge has its own state flag (settled, flinging, overscrollX, overscrollY), so
			// its glow absorbs the fling velocity only once until that flag is reset.
			if (scrollingX && (currX < 0) && state.edgeLeft.isFinished()
					&& !state.settled) {
				state.edgeLeft.onAbsorb((int) ScrollVelocity
						.velocityOf(state.scroller));
				state.settled = true;
				invalidate = true;
			} else if (scrollingX
					&& (currX > (state.viewCells.x - state.viewRect.width()))
					&& state.edgeRight.isFinished()
					&& !state.flinging) {
				state.edgeRight.onAbsorb((int) ScrollVelocity
						.velocityOf(state.scroller));
				state.flinging = true;
				invalidate = true;
			}

			if (scrollingY && (currY < 0) && state.edgeTop.isFinished()
					&& !state.overscrollX) {
				state.edgeTop.onAbsorb((int) ScrollVelocity
						.velocityOf(state.scroller));
				state.overscrollX = true;
				invalidate = true;
			} else if (scrollingY
					&& (currY > (state.viewCells.y - state.viewRect.height()))
					&& state.edgeBottom.isFinished()
					&& !state.overscrollY) {
				state.edgeBottom.onAbsorb((int) ScrollVelocity
						.velocityOf(state.scroller));
				state.overscrollY = true;
				invalidate = true;
			}

			// convert pixels of the scroll's current position into
			// coordinates that our viewport understands.
			float x = -1f + ((currX * 2f) / state.viewCells.x);
			float y = 1f - ((currY * 2f) / state.viewCells.y);
			moveTo(x, y);
		}

		// Runs on every call, even after the scroller has finished, so edge glows can keep
		// updating.
		state.updateEdgeEffects();

		if (invalidate) {
			ViewCompat.postInvalidateOnAnimation(state.pagerView);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

}
