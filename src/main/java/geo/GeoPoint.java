package geo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Geographic position in latitude and longitude scaled in degrees
 */
public class GeoPoint implements Parcelable {
    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel source) {
            // Longitude is read before latitude, matching writeToParcel and the constructor's
            // argument order.
            final double longitude = source.readDouble();
            final double latitude = source.readDouble();
            GeoPoint geoPoint = new GeoPoint(longitude, latitude);
            return geoPoint;
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };

    public double longitude;// -180.0 .. 180.0
    public double latitude;   // -90.0 .. 90.0

    /**
     * Creates a location at 0,0
     */
    public GeoPoint() {
        reset();
    }

    /**
     * Creates a GeoPoint with the specified location
     * @param longitude The east-west part of the location
     * @param latitude The north-south part of the location
     */
    public GeoPoint(double longitude, double latitude) {
        setCoordinates(longitude, latitude);
    }

    /**
     * Creates a GeoPoint with the specified microdegree location
     * @param longitudeE6 The east-west part of the location, scaled E6
     * @param latitudeE6 The north-south part of the location, scaled E6
     */
    public GeoPoint(int longitudeE6, int latitudeE6) {
        setE6(longitudeE6, latitudeE6);
    }

    /**
     * @param latE6 A latitude in microdegrees
     * @return The latitude expressed in degrees
     */
    public static double latE6ToDegrees(int latE6) {
        return ((double) latE6) / 1e6;
    }

    /**
     * @param latDegrees A latitude in degrees
     * @return The latitude expressed in microdegrees E6
     */
    public static int latDegreesToE6(double latDegrees) {
        // The cast truncates toward zero, so 1.5000009 degrees gives 1500000 and -1.5000009 gives
        // -1500000.
        return (int) (latDegrees * 1e6);
    }

    /**
     * @param lonE6 A longitude in microdegrees
     * @return The longitude expressed in degrees
     */
    public static double lonE6ToDegrees(int lonE6) {
        return ((double) lonE6) / 1e6;
    }

    /**
     * @param lonDegrees A longitude in degrees
     * @return The longitude expressed in microdegrees E6
     */
    public static int lonDegreesToE6(double lonDegrees) {
        // Truncates toward zero in the same way as latDegreesToE6.
        return (int) (lonDegrees * 1e6);
    }

    /**
     * @return The latitude in degrees
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * @return The latitude in microdegrees E6
     */
    public int getLatitudeE6() {
        // Degrees are the only stored form, so this value is recomputed from them on every call.
        return latDegreesToE6(this.latitude);
    }

    /**
     * @return The longitude in degrees
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * @return The longitude in microdegrees E6
     */
    public int getLongitudeE6() {
        return lonDegreesToE6(this.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Resets the position to 0,0
     */
    public void reset() {
        setCoordinates(0, 0);
    }

    /**
     * Set the longitude and latitude from numbers expressed as degrees
     * @param longitude The east-west part of the location
     * @param latitude The north-south part of the location
     */
    public void setCoordinates(double longitude,
                               double latitude) {
        // There is no range check; values outside the ranges noted on the fields are stored as
        // given.
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Set the longitude and latitude from numbers expressed in microdegrees
     * @param longitudeE6 The east-west part of the location
     * @param latitudeE6 The north-south part of the location
     */
    public void setE6(int longitudeE6, int latitudeE6) {
        // Converted to degrees on entry; the E6 integers themselves are not kept.
        longitude = lonE6ToDegrees(longitudeE6);
        latitude = latE6ToDegrees(latitudeE6);
    }

    /**
     * Copies the latitude and longitude from another location
     * @param source The GeoPoint with the latitude/longitude of interest
     */
    public void copyFrom(GeoPoint source) {
        // A null source throws NullPointerException before anything is changed.
        setCoordinates(source.longitude, source.latitude);
    }

    @Override
    public String toString() {
        return "" + this.longitude + "," + this.latitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
    }
}
