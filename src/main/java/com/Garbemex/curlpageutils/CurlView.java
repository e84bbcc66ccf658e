package com.Garbemex.curlpageutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the OpenGL page-curl renderer: a plain View that keeps the book's page logic (the
 * current index, one or two pages, the page provider and size observer, turning by a horizontal
 * swipe) and draws the pages flat with Canvas, without the curl animation.
 */
public class CurlView extends View {

    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    /**
     * Supplies the pages: updatePage fills the page at a zero-based index for the given size.
     */
    public interface PageProvider {
	int getPageCount();

	void updatePage(CurlPage page, int width, int height, int index);
    }

    /**
     * Told the view's size, so the owner can choose the view mode.
     */
    public interface SizeChangedObserver {
	void onSizeChanged(int width, int height);
    }

    private PageProvider mPageProvider;
    private SizeChangedObserver mSizeChangedObserver;
    /**
     * While true, the index may reach the page count, one past the last page, where no page is
     * drawn on the right.
     */
    private boolean mAllowLastPageCurl = true;
    private boolean mStopCurl;
    private int mCurrentIndex;
    private int mViewMode = SHOW_ONE_PAGE;
    private CurlPage mPageLeft;
    private CurlPage mPageRight;
    private float mDownX, mDownY;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CurlView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void setPageProvider(PageProvider pageProvider) {
	mPageProvider = pageProvider;
	// Builds the pages at once if the view already has a size.
	updatePages();
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
	mSizeChangedObserver = observer;
    }

    public void setAllowLastPageCurl(boolean allowLastPageCurl) {
	mAllowLastPageCurl = allowLastPageCurl;
    }

    /**
     * Blocks page turns while true, as while a page is still downloading; false redraws the pages,
     * whose textures may have arrived meanwhile.
     */
    public void setstopcurl(boolean stopcurl) {
	mStopCurl = stopcurl;
	// Only redraws; textures that arrived meanwhile are read in onDraw.
	invalidate();
    }

    public int getCurrentIndex() {
	return mCurrentIndex;
    }

    /**
     * Keeps the index within the book: up to the last page, or one past it where last-page curl is
     * allowed.
     */
    public void setCurrentIndex(int index) {
	// With 4 pages, 9 becomes 4 if last-page curl is allowed and 3 if not, and -2 becomes 0.
	mCurrentIndex = Math.max(0, Math.min(index, lastIndex()));
	updatePages();
    }

    private int lastIndex() {
	// With no provider, every index clamps to 0.
	return mPageProvider == null ? 0 : mPageProvider.getPageCount() - (mAllowLastPageCurl ? 0 : 1);
    }

    /**
     * SHOW_ONE_PAGE shows one page; SHOW_TWO_PAGES shows two side by side, the left one being the
     * current index - 1.
     */
    public void setViewMode(int viewMode) {
	// Setting the same mode again skips the rebuild.
	if (viewMode != mViewMode) {
	    mViewMode = viewMode;
	    updatePages();
	}
    }

    /** The GL view paused its render thread here; a flat view has none. */
    public void onPause() {
    }

    /** The GL view resumed its render thread here; a flat view has none. */
    public void onResume() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);
	// The observer is told first, so a mode it picks is already in force when the pages are
	// rebuilt below.
	if (mSizeChangedObserver != null) {
	    mSizeChangedObserver.onSizeChanged(w, h);
	}
	updatePages();
    }

    /**
     * Asks the provider for each page shown, each with its own width and height.
     */
    private void updatePages() {
	int width = getWidth(), height = getHeight();
	// Before layout, or without a provider, no page is built; onSizeChanged and setPageProvider
	// call this again later.
	if (mPageProvider == null || width == 0 || height == 0) {
	    return;
	}
	// In two-page mode each page gets half the width; for example, 1080 gives 540.
	int pageWidth = mViewMode == SHOW_TWO_PAGES ? width / 2 : width;
	int count = mPageProvider.getPageCount();
	// Pages are rebuilt from scratch, so a texture from the old index never lingers.
	mPageLeft = null;
	mPageRight = null;
	if (mCurrentIndex < count) {
	    mPageRight = new CurlPage();
	    mPageProvider.updatePage(mPageRight, pageWidth, height, mCurrentIndex);
	}
	// The left page is index - 1, so at index 0 the left half stays empty.
	if (mViewMode == SHOW_TWO_PAGES && mCurrentIndex > 0 && mCurrentIndex - 1 < count) {
	    mPageLeft = new CurlPage();
	    mPageProvider.updatePage(mPageLeft, pageWidth, height, mCurrentIndex - 1);
	}
	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
	int width = getWidth(), height = getHeight();
	if (mViewMode == SHOW_TWO_PAGES) {
	    drawPage(canvas, mPageLeft, new Rect(0, 0, width / 2, height));
	    drawPage(canvas, mPageRight, new Rect(width / 2, 0, width, height));
	} else {
	    drawPage(canvas, mPageRight, new Rect(0, 0, width, height));
	}
    }

    private void drawPage(Canvas canvas, CurlPage page, Rect rect) {
	if (page == null) {
	    return;
	}
	// The bitmap is scaled to fill the rect; without one, the page colour fills it.
	if (page.mTextureFront != null) {
	    canvas.drawBitmap(page.mTextureFront, null, rect, mPaint);
	} else {
	    mPaint.setColor(page.mColorFront);
	    canvas.drawRect(rect, mPaint);
	}
    }

    /**
     * A horizontal swipe turns the page: right to left the next one, left to right the previous one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    mDownX = event.getX();
	    mDownY = event.getY();
	    break;
	case MotionEvent.ACTION_UP:
	    float dx = event.getX() - mDownX;
	    // A turn needs a horizontal move longer than a tenth of the width (more than 100 px on a
	    // 1000 px view) and longer than the vertical move.
	    if (!mStopCurl && mPageProvider != null && Math.abs(dx) > getWidth() / 10f
		    && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
		// A right-to-left swipe (dx < 0) goes to the next page.
		int next = mCurrentIndex + (dx < 0 ? 1 : -1);
		// A swipe past either end of the book does nothing.
		if (next >= 0 && next <= lastIndex()) {
		    setCurrentIndex(next);
		}
	    }
	    break;
	}
	// Returning true keeps the gesture after ACTION_DOWN; otherwise ACTION_UP would not arrive.
	return true;
    }
}
