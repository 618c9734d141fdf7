/*
 * Mutable pair of int pixel coordinates that Android can pass through a Parcel. Callers read and
 * write the public fields directly.
 */
package geo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An x,y location in pixel coordinates
 */
public class PixelPoint implements Parcelable {

    /**
     * Reads x and then y, the order writeToParcel writes them; the two methods must keep the same
     * order.
     */
    public static final Creator<PixelPoint> CREATOR = new Creator<PixelPoint>() {
        @Override
        public PixelPoint createFromParcel(Parcel source) {
            PixelPoint pixelPoint = new PixelPoint();

            pixelPoint.pixelX = source.readInt();
            pixelPoint.pixelY = source.readInt();

            return pixelPoint;
        }

        @Override
        public PixelPoint[] newArray(int size) {
            return new PixelPoint[size];
        }
    };

    public int pixelX;
    public int pixelY;

    public PixelPoint() {
        this.pixelX = 0;
        this.pixelY = 0;
    }

    public PixelPoint(int pixelX, int pixelY) {
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a new, independent instance with the same coordinates.
     */
    public PixelPoint copy() {
        return new PixelPoint(this.pixelX, this.pixelY);
    }

    @Override
    public String toString() {
        return "" + pixelX + "," + pixelY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pixelX);
        dest.writeInt(this.pixelY);
    }
}
