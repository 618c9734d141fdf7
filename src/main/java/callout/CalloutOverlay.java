package callout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.nhn.android.maps.MapView;
import com.nhn.android.maps.Overlay;
import com.nhn.android.maps.OverlayItem;

/**
 * Draws a callout body holding ellipsized item text, an optional frame drawable at the right edge
 * and an optional title beside the frame, above a shadow. Width and position are recomputed on
 * every layout and draw pass.
 */
public class CalloutOverlay extends BaseCalloutOverlay {
	public static interface ResourceProvider {
		public Drawable[] getFrames(OverlayItem item);
		public Drawable[] getDefaultFrames(OverlayItem item);
		public Drawable getShadow(OverlayItem item);
		public int[] getColors(OverlayItem item);
		public String getTitle(OverlayItem item);
	}

	private static final Typeface defaultTypeface = null;

	private final String title;						// 내부 View(ex. caret 등) Text 옆에 사용될 Text
	private final Drawable shadow;					// Shadow 영역의 배경으로 사용되는 Drawable
	private Drawable[] frames;						// 내부 View(ex. caret 등)로 사용되는 상태별 Drawable 목록
	private final int[] colors;						// View에 사용되는 Text 색
	private final String subtitle;					// Frames 안에 사용될 Text


    private final TextPaint textPaint = new TextPaint();
    private final float basePadding;			// 지도 가장자리 여백
    private final float innerPadding;		// 배경 Padding
    private final float topPadding;			// Text 공간 계산 시 추가 여백
    private final float leftOffset;			// Text 좌측 Padding
    private final float textTopOffset;		// Text 위쪽 Padding
    private final float iconGap;						// Frames 옆쪽 여백
    private final float minBodyWidth;		// 배경 최소 너비
    private final float tailHeight;
    private final float bubbleHeight;		// Text 및 Frame 세로 정렬 기준 높이
    private final float verticalOffset;
    private final float titleGap;					// View(ex. caret 등) Text 옆쪽 여백
    private final int stateCount;
    private final float textBaselineOffset;	// Text baseline Offset
    private float titleWidth;

    private String ellipsizedText;		// ellipsize를 통해 만들어진 String
    private int lastMapWidth;
    private float textX, textY;

    protected final Rect iconBounds = new Rect();

    private final int frameWidth, frameHeight;

    private final Rect iconFrameBounds;

	public CalloutOverlay(Overlay overlay, OverlayItem item, Rect markerRect, ResourceProvider resources) {
		super(overlay, item, markerRect);
		this.stateCount = 1;

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(14f * DrawableProvider.getDensity());

		if(defaultTypeface != null) {
			textPaint.setTypeface(defaultTypeface);
		}

		basePadding = DrawableProvider.dpToPx(13.33f);
		innerPadding = DrawableProvider.dpToPx(13.33f);
		topPadding = DrawableProvider.dpToPx(10f);
		leftOffset = DrawableProvider.dpToPx(0f);
		textTopOffset = DrawableProvider.dpToPx(8f);
		iconGap = DrawableProvider.dpToPx(6.67f);
		minBodyWidth = DrawableProvider.dpToPx(63.33f);
		tailHeight = DrawableProvider.dpToPx(44.67f);
		bubbleHeight = DrawableProvider.dpToPx(30);
		verticalOffset = DrawableProvider.dpToPx(0f);
		titleGap = DrawableProvider.dpToPx(6.67f);

		title = item.getDescription();

		textBaselineOffset = DrawableProvider.dpToPx(-2f);

		// Checked before any provider call, so a null provider fails with IllegalArgumentException
		// rather than a NullPointerException.
		if (resources == null) {
			throw new IllegalArgumentException("NMapCalloutCustomOverlay.ResourceProvider "
							+ "should be provided on creation of NMapCalloutCustomOverlay.");
		}

		colors = resources.getColors(item);

		shadow = resources.getShadow(item);

		frames = resources.getFrames(item);
		boolean useIconProvider = false;

		// Non-empty provider frames take precedence and suppress the subtitle. Otherwise the
		// default frames are used with the provider title drawn inside them.
		if (frames != null && frames.length > 0) {
			subtitle = null;
			useIconProvider = true;

		} else {
			frames = resources.getDefaultFrames(item);
			subtitle = resources.getTitle(item);
		}

		if (frames != null) {
			if (useIconProvider) {
				// The frame size comes from the first frame's intrinsic size, so all provider
				// frames are expected to share it.
				frameWidth = frames[0].getIntrinsicWidth();
				frameHeight = frames[0].getIntrinsicHeight();

			} else {
				frameWidth = DrawableProvider.dpToPx(50.67f);
				frameHeight = DrawableProvider.dpToPx(34.67f);
			}

			iconFrameBounds = new Rect();

			// States are allocated only when frames exist. Without frames, getItemCount() stays 0,
			// the text color stays white and press or hover tracking does nothing.
			super.allocateStates(1);

		} else {
			frameWidth = 0;
			frameHeight = 0;

			iconFrameBounds = null;
		}

		this.ellipsizedText = null;
		this.lastMapWidth = 0;
	}

	private int getTextColor() {
		if (super.getItemCount() == 0) {
			return Color.WHITE;
		}

		final int state = super.getItemState(0);

		final int[] colors = this.colors;
		// Fewer than four colors, or no item state, falls back to opaque white. Only the first
		// matching state check picks the index, so isFocused() wins over isPressed() and isSelected().
		if (colors == null || colors.length < 4) {
			return Color.WHITE;
		}

		int index = 0;

		if (OverlayItem.isFocused(state)) {
			index = 1;

		} else if (OverlayItem.isPressed(state)) {
			index = 2;

		} else if (OverlayItem.isSelected(state)) {
			index = 3;
		}

		return colors[index];
	}

    private void drawShadow(Canvas canvas) {
		Rect bounds = iconBounds;
		// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
		// iconBounds is reused so drawing allocates no Rect.
		bounds.left = (int)(this.bounds.left + 0.5f);
    	bounds.top = (int)(this.bounds.top + 0.5f);
    	bounds.right = (int)(this.bounds.right + 0.5f);
    	// The shadow covers only tailHeight from the top of the body, not the full body height.
    	bounds.bottom = (int)(this.bounds.top + tailHeight + 0.5f);

		Drawable shadow = this.shadow;
		shadow.setBounds(bounds);
		shadow.draw(canvas);
	}

	private void layoutCallout(MapView mapView) {
		// Refreshes anchorPoint from the item position before any layout uses it.
		mapView.getMapProjection().toScreenPointFromMap(overlayItem.getMapPoint(), anchorPoint);

    	final int mapWidth = mapView.getMapController().getMapWidth();
    	// The ellipsized text is cached and rebuilt only when none exists yet or when the value
    	// read from getMapWidth() changes.
    	if (ellipsizedText == null || lastMapWidth != mapWidth) {
    		lastMapWidth = mapWidth;

    		// 1) 전체 Padding
    		float textSpace = mapWidth - (basePadding * 2.0f);
    		textSpace -= (innerPadding + topPadding);

    		//  2) 내부 View(ex. caret 등) 위치와 크기
    		if(frames != null) {
    			textSpace -= (innerPadding + frameWidth);
    		}

    		//  3) 내부 View(ex. caret 등) Text 크기
    		if (title != null) {
				// titleWidth is measured only on a rebuild and reused by the later width and
				// drawing steps.
				textPaint.getTextBounds(title, 0, title.length(), tmpRect);

				titleWidth = tmpRect.width();
				textSpace -= (titleGap + titleWidth);
	    	}

    		// 4) 외부 Text Ellipsize처리
        	ellipsizedText = TextUtils.ellipsize(overlayItem.getTitle(), textPaint,
        		textSpace, TextUtils.TruncateAt.END).toString();
    	}

    	// 1) 외부 Text Size 계산
    	textPaint.getTextBounds(ellipsizedText, 0, ellipsizedText.length(), tmpRect);

        // 2) 내부 View(ex. caret 등) Size 계산
    	if (frames != null) {
    		tmpRect.right += (iconGap + frameWidth);
    	}

    	// 3) 내부 View(ex. caret 등) Text Size 계산
    	if (title != null) {
    		tmpRect.right += (titleGap + titleWidth);
    	}

		// From here tmpRect holds the width of the whole content row. drawContent relies on it
		// still holding that width when it positions the text.
		this.bounds.set(tmpRect);

		// 4) 배경 크기 계산
		float verticalInset = (bubbleHeight - tmpRect.height()) / 2f;
		this.bounds.inset(-innerPadding, -verticalInset);
		if (this.bounds.width() < minBodyWidth) {
			// Widens both sides equally up to minBodyWidth. Example: a 50px body with a 95px
			// minimum grows by 22.5px per side.
			float horizontalInset = (minBodyWidth - this.bounds.width()) / 2f;
			this.bounds.inset(-horizontalInset, 0);
		}

		// The left edge sits at the anchor minus the body width times getAnchorX(). A factor of 0.5 centres
		// the body on the anchor.
		float left = anchorPoint.x - (int)(this.bounds.width() * overlayItem.getAnchorX());
		float top = anchorPoint.y - (int)(anchorRect.height() * overlayItem.getAnchorY()) - verticalOffset - tailHeight;

		this.bounds.set(left, top, left + this.bounds.width(), top + this.bounds.height());
    }

    @Override
	protected Rect computeBounds(MapView mapView) {
    	layoutCallout(mapView);

    	// tmpRect is returned directly, so the result stays valid only until the next write to
    	// tmpRect.
    	tmpRect.set((int)bounds.left, (int)bounds.top,
    		(int)bounds.right, (int)bounds.bottom);

    	// Extends the bounds so the anchor point itself is always inside.
    	tmpRect.union(anchorPoint.x, anchorPoint.y);

    	return tmpRect;
	}

	@Override
	protected Drawable getDrawable(int index, int state) {
		final Drawable[] frames = this.frames;
		// Three frames are required. The index argument is ignored and only the state picks the
		// frame.
		if (frames == null || frames.length < 3) {
			return null;
		}

		int frameIndex = 0;

		if (OverlayItem.isFocused(state)) {
			frameIndex = 1;

		} else if (OverlayItem.isPressed(state) || OverlayItem.isSelected(state)) {
			frameIndex = 2;
		}

		return frames[frameIndex];
	}

	@Override
	protected int getOffsetX() {
		return (int)basePadding;
	}

	@Override
	protected PointF getAnchorPoint() {
		final PointF pointF = new PointF();

		pointF.x = bounds.centerX();
		// The zoom animation scales around this point: horizontal centre, tailHeight below the
		// top.
		pointF.y = bounds.top + tailHeight;

		return pointF;
	}

	@Override
	protected boolean hitTest(int x, int y) {
		return super.hitTest(x, y);
	}

	@Override
	protected boolean isTextChanged() {
		// Compares references, not contents. It is true while no text is cached and for every
		// truncated text, since truncation creates a new String.
		return ellipsizedText != overlayItem.getTitle();
	}

	@Override
	protected void drawContent(Canvas canvas, MapView mapView, boolean shadow, long now) {
		// Must run first so anchorPoint, bounds and tmpRect are current before the animation
		// matrix and layout use them.
		layoutCallout(mapView);

		// 1) 내부 View Animation(MapView)
		applyZoomAnimation(canvas, mapView, now);

        // 2) 전체 Background 그림자
        drawShadow(canvas);

        // 3) 외부 Text Size Layout
    	textX = anchorPoint.x - tmpRect.width() / 2 - leftOffset;
    	textY = bounds.top + textTopOffset + textPaint.getTextSize() + textBaselineOffset;

    	// The color set once here also applies to the subtitle and title drawn below.
    	textPaint.setColor(getTextColor());

    	canvas.drawText(ellipsizedText, textX, textY, textPaint);

    	// 4) 내부 Frame 및 Subtitle Text Layout
    	if (frames != null) {
    		final float iconLeft = bounds.right - innerPadding - frameWidth;
    		final float iconTop = bounds.top + (bubbleHeight - frameHeight) / 2f;

    		// This local hides the bounds field only inside this block. The title step below reads
    		// the field again.
    		Rect bounds = iconFrameBounds;
    		bounds.left = (int)(iconLeft + 0.5f);
    		bounds.top = (int)(iconTop + 0.5f);
    		bounds.right = (int)(iconLeft + frameWidth + 0.5f);
    		bounds.bottom = (int)(iconTop + frameHeight + 0.5f);

    		final Drawable drawable = getDrawable(0, super.getItemState(0));
    		// Returning here also skips the subtitle and the title.
    		if (!util.Guard.isValid(drawable)) {
    			return;
    		}

	    	drawable.setBounds(iconFrameBounds);
	    	drawable.draw(canvas);

	    	if (subtitle != null) {
				textPaint.getTextBounds(subtitle, 0, subtitle.length(), tmpRect);

				// Integer division centres the subtitle inside the frame. Example: a 76px frame
				// and 30px text give a 23px left offset.
				final float subtitleLeft = iconFrameBounds.left + ((frameWidth - tmpRect.width()) / 2);
		    	// The text height is added because drawText takes a baseline, not a top.
		    	final float subtitleTop = iconFrameBounds.top + ((frameHeight - tmpRect.height()) / 2) + tmpRect.height();
		    	canvas.drawText(subtitle, subtitleLeft, subtitleTop + textBaselineOffset, textPaint);
	    	}
    	}

    	// 5) 내부 View(ex. caret 등) Text Layout
    	if (title != null) {
    		// The title ends at the frame's left edge, or at the body's right edge when there are
    		// no frames. It shares the baseline of the main text.
    		float right = iconFrameBounds == null ? bounds.right : iconFrameBounds.left;

    		final float left = right - (iconGap + titleWidth);
    		canvas.drawText(title, left, textY, textPaint);
    	}
    }
}
