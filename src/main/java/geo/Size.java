/*
 * Mutable int width and height; both constructors go through set, and sameSize compares against
 * plain ints without allocating.
 */
package geo;

/**
 * A width and height in pixels.
 */
public class Size {

    public int width;
    public int height;

    public Size() {
        this.set(0, 0);
    }

    public Size(int width, int height) {
        this.set(width, height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean sameSize(int width, int height) {
        return (width == this.width) && (height == this.height);
    }
}
