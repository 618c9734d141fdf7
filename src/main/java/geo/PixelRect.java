/*
 * Mutable rectangle made of a PixelPoint origin and a Size, with the right and bottom edges at
 * origin plus size. setOrigin, setSize and inflate change the held objects in place. replaceOrigin
 * and replaceSize swap in the caller's objects, which are then shared. The geometry helpers treat
 * the rectangle as half-open: the left and top edges are inside, the right and bottom edges are
 * outside.
 */
package geo;

/**
 * A rectangle in pixel coordinates, given by its origin and size.
 */
public class PixelRect {

    public PixelPoint origin;
    public Size size;

    public PixelRect() {
        this(new PixelPoint(), new Size());
    }

    public PixelRect(int x, int y, int width, int height) {
        this(new PixelPoint(x, y), new Size(width, height));
    }

    public PixelRect(PixelPoint pt, Size size) {
        this.origin = pt;
        this.size = size;
    }

    /**
     * Copies into new PixelPoint and Size objects, so later changes to one rectangle do not affect
     * the other.
     */
    public PixelRect(PixelRect pixelRect) {
        this(new PixelPoint(pixelRect.origin.pixelX, pixelRect.origin.pixelY),
                new Size(pixelRect.size.width, pixelRect.size.height));
    }

    public int getX() {
        return origin.pixelX;
    }

    public int getCenterX() {
        // The half width is rounded toward zero by integer division, so x 10 with width 5 gives
        // 12.
        return origin.pixelX + size.width / 2;
    }

    public int getY() {
        return origin.pixelY;
    }

    public int getCenterY() {
        return origin.pixelY + size.height / 2;
    }

    public void clear() {
        setOrigin(0, 0);
        setSize(0, 0);
    }

    public void setOrigin(int x, int y) {
        this.origin.pixelX = x;
        this.origin.pixelY = y;
    }

    /**
     * Keeps the caller's object, so later changes through either reference show in both.
     */
    public void replaceOrigin(PixelPoint origin) {
        this.origin = origin;
    }

    public void replaceSize(Size size) {
        this.size = size;
    }

    public int getWidth() {
        return size.width;
    }

    public int getHeight() {
        return size.height;
    }

    public int getRightEdge() {
        return origin.pixelX + size.width;
    }

    public int getLeft() {
        return origin.pixelX;
    }

    public int getBottomEdge() {
        return origin.pixelY + size.height;
    }

    public int getTop() {
        return origin.pixelY;
    }

    public int getRight() {
        return origin.pixelX + size.width;
    }

    public int getBottom() {
        return origin.pixelY + size.height;
    }

    public void setSize(int width, int height) {
        size.set(width, height);
    }

    public void setCenter(PixelPoint centerPoint) {
        // Matches getCenterX and getCenterY: since origin = c - w/2, getCenterX then returns c
        // exactly.
        this.origin.pixelX = centerPoint.pixelX - size.width/2;
        this.origin.pixelY = centerPoint.pixelY - size.height/2;
    }

    public boolean contains(int px, int py) {
        // Half-open test: a rectangle at x 0 with width 10 contains x 0..9 but not 10.
        if (px >= getLeft() &&
            px < getRight() &&
            py >= getTop() &&
            py < getBottom()) {
            return true;
        }
        return false;
    }

    /* Moves the edges inward by dx and dy (outward for negative values),
       keeping the same center point.
    */
    public void inflate(int dx, int dy) {
        // (0, 0, 100, 50) inflated by (10, 5) becomes (10, 5, 80, 40). Steps larger than half the
        // size make the width or height negative.
        origin.pixelX += dx;
        origin.pixelY += dy;
        size.width -= 2*dx;
        size.height -= 2*dy;
    }

    public PixelRect centeredAt(PixelPoint newCenter) {
        // Builds a new rectangle of the same size; this one is unchanged.
        return new PixelRect(
                newCenter.pixelX - size.width / 2,
                newCenter.pixelY - size.height / 2,
                size.width,
                size.height
        );
    }

    public void subtractOffset(PixelPoint offset) {
        this.origin.pixelX -= offset.pixelX;
        this.origin.pixelY -= offset.pixelY;
    }

    public boolean sizeEquals (int width, int height) {
        return width == this.size.width &&
                height == this.size.height;
    }

    public boolean intersect (PixelRect other) {
        // Shrinks this rectangle in place to the overlap and returns true. With no overlap it
        // returns false and leaves this rectangle unchanged.
        if (intersects(other)) {
            int left = Math.max(other.getLeft(), getLeft());
            int top = Math.max(other.getTop(), getTop());
            int right = Math.min(other.getRight(), getRight());
            int bottom = Math.min(other.getBottom(), getBottom());
            this.origin.pixelX = left;
            this.origin.pixelY = top;
            this.size.width = right - left;
            this.size.height = bottom - top;
            return true;
        }
        return false;
    }

    public int intersectionArea (PixelRect other) {
        // Same overlap as intersect, but neither rectangle changes: (0,0,10,10) and (5,5,10,10)
        // overlap 5 by 5, so the area is 25.
        if (intersects(other)) {
            int left = Math.max(other.getLeft(), getLeft());
            int top = Math.max(other.getTop(), getTop());
            int right = Math.min(other.getRight(), getRight());
            int bottom = Math.min(other.getBottom(), getBottom());

            int width = right - left;
            int height = bottom - top;
            return width * height;
        } else {
            return 0;
        }
    }

    public boolean intersects (PixelRect other) {
        // Strict comparisons mean rectangles that only share an edge, such as (0,0,10,10) and
        // (10,0,10,10), do not intersect.
        if (getRight() > other.getLeft() &&
                getBottom() > other.getTop() &&
                other.getRight() > getLeft() &&
                other.getBottom() > getTop()) {
            return true;
        }
        return false;
    }

    public void clampTo(Size limit) {
        // Moves only the origin, never the size: x 90 with width 20 and limit 100 becomes x 80. A
        // rectangle larger than limit ends with its origin pinned at 0 by the last two checks and
        // still extends past the right or bottom.
        if ( this.origin.pixelX < 0 ) {
            this.origin.pixelX = 0;
        }
        if ( this.origin.pixelY < 0 ) {
            this.origin.pixelY = 0;
        }
        if( (this.origin.pixelX + size.width) >= limit.width ) {
            this.origin.pixelX = limit.width - size.width;
        }
        if ( (this.origin.pixelY + size.height) >= limit.height ) {
            this.origin.pixelY = limit.height - size.height;
        }
        if ( this.origin.pixelX < 0 ) {
            this.origin.pixelX = 0;
        }
        if ( this.origin.pixelY < 0 ) {
            this.origin.pixelY = 0;
        }
    }
}
