/*
 * Draws a map label as a nine-patch callout bubble that shows the overlay item's title, with each
 * ';'-separated part on its own row. layoutLabel measures the rows, sizes the bubble and places it
 * above the item's screen point. computeBounds and drawContent both call it first, so their
 * results come from a layout for the current projection. layoutLabel writes offsetX and offsetY,
 * and drawContent reads them as the text origin right after its own layout call.
 */
package map.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.res.IdResources;
import callout.BaseCalloutOverlay;
import com.nhn.android.maps.MapView;
import com.nhn.android.maps.Overlay;
import com.nhn.android.maps.OverlayItem;

public class LabelOverlay extends BaseCalloutOverlay {

    /**
     * Gap in pixels between label and anchor; getOffsetX returns it as the x offset, and
     * getAnchorPoint adds it below bounds.
     */
    private final int POPUP_MARKER_PADDING_BOTTOM = 10;

    private NinePatch frame; //말풍선 프레임
    private Bitmap frameBitmap; //말풍선 프레임 비트맵

    private float offsetX, offsetY; //텍스트 오프셋

    private final Paint backgroundPaint;
    private final Paint borderPaint;
    /**
     * Text size 30 sets the row widths measured in layoutLabel and the per-row height of textSize
     * + 10.
     */
    private final Paint textPaint;
    private final Path arrowPath;

    public LabelOverlay(final Overlay parent, final OverlayItem item, final Rect markerRect, Resources res) {
        super(parent, item, markerRect);

        backgroundPaint  = new Paint();
        backgroundPaint.setARGB(225, 75, 75, 75);
        backgroundPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.WINDING);

        // The decoded bitmap must carry nine-patch chunk data, so that the frame can stretch to
        // whatever bounds layoutLabel computes.
        frameBitmap = BitmapFactory.decodeResource(res, IdResources.callout_background);
        frame = new NinePatch(frameBitmap, frameBitmap.getNinePatchChunk(), "");
    }

    @Override
    protected boolean isTextChanged() {
        return false;
    }

    @Override
    protected PointF getAnchorPoint() {
        PointF anchor = new PointF();
        // The anchor is centred under the current bounds, so it reflects the most recent layout.
        anchor.x = bounds.centerX();
        anchor.y = bounds.bottom + POPUP_MARKER_PADDING_BOTTOM;
        return anchor;
    }

    @Override
    protected int getOffsetX() {
        return POPUP_MARKER_PADDING_BOTTOM;
    }

    @Override
    protected Drawable getDrawable(int index, int state) { //inapplicable for this overlay
        return null;
    }

    private void layoutLabel(MapView mapView) {
        // The item's map point is projected into anchorPoint, which is the reference for centring
        // and lifting the label below.
        mapView.getMapProjection().toScreenPointFromMap(overlayItem.getMapPoint(), anchorPoint);
        String text = overlayItem.getTitle();
        String[] textRows = text.split(";");
        float maxWidth = 0;
        int widestRow = 0;
        for (int i = 0; i < textRows.length; i++) { // 두줄이상 가로사이즈 구해서 뷰 사이즈 지정
            // Only a strictly wider row replaces the current one, so among equally wide rows the
            // first is kept; a single row stays at index 0.
            if (maxWidth < textPaint.measureText(textRows[i].trim())) {
                maxWidth = textPaint.measureText(textRows[i].trim());
                widestRow = i;
            }
        }

        // Left and top come from the widest row's glyph bounds, and the width is then replaced by
        // the measured advance.
        textPaint.getTextBounds(textRows[widestRow].trim(), 0, textRows[widestRow].trim().length(), tmpRect);
        // Height is (textSize + 10) per row plus 10: with size 30 and two rows, 40 * 2 + 10 = 90
        // pixels.
        tmpRect.bottom = (int)(tmpRect.top + (textPaint.getTextSize()+10)*textRows.length+10);
        tmpRect.right = (int) (tmpRect.left + maxWidth);
        bounds.set(tmpRect);
        // A negative inset grows the rectangle by 10 on every side, so a height of 90 becomes 110.
        bounds.inset(-10, -10);
        this.offsetX = anchorPoint.x - tmpRect.width() / 2;
        // Lifts the text by its height, the marker rectangle's height and the padding, so that the
        // bubble sits above the marker.
        this.offsetY = anchorPoint.y - tmpRect.height() - anchorRect.height() - POPUP_MARKER_PADDING_BOTTOM;
        bounds.offset(offsetX, offsetY);
    }
    @Override
    protected Rect computeBounds(MapView mapView) {
        layoutLabel(mapView);

        // The rectangle is converted to integer bounds and then unioned with the anchor, so the
        // result covers the bubble and the point below it.
        tmpRect.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        // add anchor point
        tmpRect.union(anchorPoint.x, anchorPoint.y);

        return tmpRect;
    }

    @Override
    protected void drawContent(Canvas canvas, final MapView mapView, boolean shadow, long when) {
        layoutLabel(mapView);

        // The frame is drawn before the text so that the rows appear on top of it.
        frame.draw(canvas, bounds);
        for (int i = 0; i < overlayItem.getTitle().split(";").length; i++) {
            // Row 0's baseline sits at offsetY, and each later row moves down by textPaint's
            // -ascent + descent.
            canvas.drawText(overlayItem.getTitle().split(";")[i], offsetX, offsetY + (-textPaint.ascent() + textPaint.descent()) * i, textPaint);
        }
    }

}
