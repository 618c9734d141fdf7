/*
 * Converts between longitude/latitude, transverse Mercator grid metres, map pixel units and
 * per-zoom tile positions. lonLatToPixel runs the forward series and pixelToGeo inverts it by
 * iterating the footpoint latitude; both use the datum and meridian-arc constants computed once in
 * the static fields. computeTileIndex splits a map pixel into a tile and a 0..255 offset at a zoom
 * and can build a tile URL, and tileIndexToGlobalPixel reverses that split. Local pixels (tile *
 * 256 + offset) link the two through globalPixelToLocal and localPixelToGlobal. distance and
 * longitudeAtDistance measure straight chords on the ellipsoid.
 */
package geo;

import java.util.Formatter;

/**
 * Converts between longitude/latitude, a transverse Mercator grid and the map's
 * pixel and tile coordinates.
 *
 * Pixel coordinates are grid metres scaled by 10 and shifted by 340000000 (x) and 130000000 (y).
 */
public class GeoProjection {
    /**
     * getTileSize returns this same instance rather than a copy, so any change to its fields is
     * seen by every caller.
     */
    public static final Size tileSize = new Size(256, 256);
    /**
     * Row zoom-1 holds columns and rows. Each zoom doubles both, so columns times zoomResolutions
     * stays 20971520 and rows times it stays 15728640 map units at every level (4 * 5242880 at
     * zoom 1, 131072 * 160 at zoom 16).
     */
    static final int[][] zoomTileSizes = new int[][]{ // (x,y) in tiles
            /*  1 */ {4, 3},
            /*  2 */ {8, 6},
            /*  3 */ {16, 12},
            /*  4 */ {32, 24},
            /*  5 */ {64, 48},
            /*  6 */ {128, 96},
            /*  7 */ {256, 192},
            /*  8 */ {512, 384},
            /*  9 */ {1024, 768},
            /* 10 */ {2048, 1536},
            /* 11 */ {4096, 3072},
            /* 12 */ {8192, 6144},
            /* 13 */ {16384, 12288},
            /* 14 */ {32768, 24576},
            /* 15 */ {65536, 49152},
            /* 16 */ {131072, 98304},
    };
    /**
     * Indexed by zoom-1 and halved at each step, so one local pixel covers width/256 map units:
     * 20480 at zoom 1, 2.5 at zoom 14 (640/256), 0.625 at zoom 16.
     */
    static final int[] zoomResolutions = new int[]{
            /* pixel units covered by one tile at each zoom level */
            5242880,
            2621440,
            1310720,
            655360,
            327680,
            163840,
            81920,
            40960,
            20480,
            10240,
            5120,
            2560,
            1280,
            640,
            320,
            160,
    };
    // longitude/latitude bounds of the map
    public static final GeoPoint minGeo = new GeoPoint(120.0, 31.0);
    public static final GeoPoint maxGeo = new GeoPoint(139.0, 43.0);
    // pixel bounds of the map
    public static final PixelPoint minPixel = new PixelPoint(342830384,142479225);
    public static final PixelPoint maxPixel = new PixelPoint(359377608,156191544);

    /**
     * Application-specific datum parameters
     */
    private static double centralMeridian = 2.2252947962927703; // 127.5 degrees in radians
    private static double originLatitude = 0.6632251157578453; // 38 degrees in radians
    private static double scaleFactor = 0.9996;
    private static double falseEasting = 1000000.0;
    private static double falseNorthing = 2000000.0;
    /**
     * Ellipsoid constants: squared semi-major and semi-minor axes
     */
    private static double semiMajorSquared = 40680631590769.0; // 6378137.0 ^ 2;
    private static double semiMinorSquared = 40408299983328.06; // 6356752.314140356 ^ 2;
    /**
     * Java runs these initialisers in declaration order, and each one reads only fields declared
     * above it, so the order of these lines matters.
     */
    private static double secondEccentricitySq = (semiMajorSquared - semiMinorSquared) / semiMinorSquared;
    private static double eccentricitySq = (semiMajorSquared - semiMinorSquared) / semiMajorSquared;
    /**
     * Meridian-arc series coefficients, computed once and shared by lonLatToPixel, pixelToGeo and
     * originMeridianArc.
     */
    private static double meridianC0 = meridianCoef0(eccentricitySq);
    private static double meridianC2 = meridianCoef2(eccentricitySq);
    private static double meridianC4 = meridianCoef4(eccentricitySq);
    private static double meridianC6 = meridianCoef6(eccentricitySq);
    /**
     * Meridian distance in metres from the equator to originLatitude; both projections measure y
     * from it.
     */
    private static double originMeridianArc = meridianArc(meridianC0, meridianC2, meridianC4,
            meridianC6, originLatitude) * 6378137;

    /**
     * For example, 0 becomes 1 and 20 becomes 16. The table lookups below have no such guard and
     * throw ArrayIndexOutOfBoundsException for a zoom outside 1..16.
     */
    public static int clampZoom(int zoom) {
        if (zoom < 1) {
            zoom = 1;
        }
        return zoom > 16 ? 16 : zoom;
    }


    public static int defaultZoom() {
        return 14;
    }

    public static int minZoom() {
        return 1;
    }

    public static int maxZoom() {
        return 16;
    }

    public static Size getTileSize() {
        return tileSize;
    }

    /**
     * Size of the whole grid in local pixels; zoom 14 gives 32768 * 256 by 24576 * 256 = 8388608
     * by 6291456.
     */
    public static Size mapSizeForZoom(int zoom) {
        return new Size(zoomGridCols(zoom) * 256, zoomGridRows(zoom) * 256);
    }

    public static int tileToPixels(int tiles) {
        return tiles * 256;
    }

    public static int tilesToPixels(int tiles) {
        return tiles * 256;
    }

    /**
     * Width and height read the same table, so tiles are square in map units.
     */
    private static int zoomWidthOf(int zoom) {
        return zoomResolutions[zoom - 1];
    }

    private static int zoomHeightOf(int zoom) {
        return zoomResolutions[zoom - 1];
    }

    // 340901120,141928960 is the top-left corner of the tile grid
    private static int pixelToTileX(int pixelX, int zoom) {
        // Whole tiles from the grid corner; at zoom 14, pixelX = 340901120 + 1000 gives 1000 / 640
        // = tile 1.
        return (pixelX - 340901120) / zoomWidthOf(zoom);
    }

    private static int pixelToTileY(int pixelY, int zoom) {
        return (pixelY - 141928960) / zoomHeightOf(zoom);
    }

    private static int pixelOffsetX(int pixelX, int zoom) {
        int width = zoomWidthOf(zoom);
        // The remainder inside the tile is rescaled to 0..255 local pixels: (1000 % 640) * 256 /
        // 640 = 144 in the example above. Multiplying before dividing keeps precision, and the
        // product stays below 5242880 * 256, which fits in an int.
        return ((pixelX - 340901120) % width) * 256 / width;
    }

    /**
     * Works on local pixels, not map units: a plain split by 256, so (1000, 600) gives tile (3, 2)
     * with offset (232, 88). pixelX and pixelY stay 0.
     */
    public static TileIndex pixelToTileIndex(int zoom, PixelPoint pixel) {
        TileIndex tileIndex = new TileIndex();
        tileIndex.zoom = zoom;
        int tileX = pixel.pixelX / 256;
        tileIndex.tileX = tileX;
        int tileY = pixel.pixelY / 256;
        tileIndex.tileY = tileY;
        tileIndex.offsetX = pixel.pixelX - tileX * 256;
        tileIndex.offsetY = pixel.pixelY - tileY * 256;
        return tileIndex;
    }

    private static int pixelOffsetY(int pixelY, int zoom) {
        int height = zoomHeightOf(zoom);
        return ((pixelY - 141928960) % height) * 256 / height;
    }

    /**
     * Reads pixelX, pixelY and zoom, which must already be set (as TileIndex(zoom, x, y) does). It
     * then overwrites the tile and offset fields in place and returns the same object. url is
     * written only when flags is non-null and hasTile is false; otherwise it keeps its earlier
     * value.
     */
    public static TileIndex computeTileIndex(TileIndex tileIndex, Flags flags) {
        int x = tileIndex.pixelX;
        int y = tileIndex.pixelY;
        int zoom = tileIndex.zoom;
        tileIndex.tileX = pixelToTileX(x, zoom);
        tileIndex.tileY = pixelToTileY(y, zoom);
        tileIndex.offsetX = pixelOffsetX(x, zoom);
        tileIndex.offsetY = pixelOffsetY(y, zoom);
        if (flags != null) {
            // server index taken from the tile position
            int subfolder = (tileIndex.tileX + tileIndex.tileY) % 4;
            // For example, tile (70000, 50000) gives 120000 % 4 = subfolder 0.
            if (!flags.hasTile(tileIndex, subfolder)) {
                Formatter formatter = new Formatter();
                // The path is the base URL, a two-digit zoom, folders for tile/1024 and tile/64,
                // then the tile. At zoom 16, tile (70000, 50000) gives
                // 16/00068-00048/01093-00781/70000-50000 plus a dot and the extension.
                formatter.format("%s%02d/%05d-%05d/%05d-%05d/%05d-%05d.%s",
                        flags.baseUrl(subfolder), zoom,
                        tileIndex.tileX / 64 / 16, tileIndex.tileY / 64 / 16,
                        tileIndex.tileX / 64, tileIndex.tileY / 64,
                        tileIndex.tileX, tileIndex.tileY,
                        flags.extension());
                tileIndex.url = formatter.toString();
            }
        }
        return tileIndex;
    }


    public static boolean isValidZoom(int zoom) {
        return (zoom >= 1) && (zoom <= 16);
    }

    public static int zoomGridCols(int zoom) {
        return zoomTileSizes[zoom - 1][0];
    }

    public static int zoomGridRows(int zoom) {
        return zoomTileSizes[zoom - 1][1];
    }

    // Series coefficients of the meridian arc length
    private static double meridianCoef0(double eccentricitySq) {
        // Each coefficient is a short power series in eccentricitySq; meridianArc combines all
        // four.
        return 1.0 - (eccentricitySq * 0.25 *
                (1.0 +
                        (eccentricitySq / 16.0) *
                                (3.0 + (5.0 / 4.0) * eccentricitySq)));
    }

    private static double meridianCoef2(double eccentricitySq) {
        return (3.0 / 8.0) * eccentricitySq *
                (1.0 +
                        (eccentricitySq / 4.0) *
                                (1.0 + (15.0 / 32.0) * eccentricitySq));
    }

    private static double meridianCoef4(double eccentricitySq) {
        return (15.0 / 256.0) * eccentricitySq * eccentricitySq *
                (1.0 + (3.0 / 4.0) * eccentricitySq);
    }

    private static double meridianCoef6(double eccentricitySq) {
        return eccentricitySq * eccentricitySq * eccentricitySq * (35.0 / 3072.0);
    }

    /**
     * Map units to local pixels by way of a tile split. At zoom 14, x = 340901120 + 1000 becomes
     * tile 1 with offset 144, which is local 1 * 256 + 144 = 400. Passing null flags skips the URL
     * work.
     */
    public static PixelPoint globalPixelToLocal(int zoom, int x, int y) {
        TileIndex tileIndex = new TileIndex(zoom, x, y);
        TileIndex withPixels = computeTileIndex(tileIndex, null);
        PixelPoint pixelPoint = tileIndexToPixel(withPixels);
        return pixelPoint;
    }

    public static PixelPoint tileIndexToPixel(TileIndex tileIndex) {
        return new PixelPoint(tileIndex.tileX * 256 + tileIndex.offsetX,
                tileIndex.tileY * 256 + tileIndex.offsetY);
    }

    /**
     * Fills in the map pixel coordinates from the tile position and offset.
     */
    public static TileIndex tileIndexToGlobalPixel(TileIndex tileIndex) {
        int tileX = tileIndex.tileX;
        int tileY = tileIndex.tileY;
        int zoom = tileIndex.zoom;
        int offsetX = tileIndex.offsetX;
        int offsetY = tileIndex.offsetY;
        // Reverses computeTileIndex: zoom 14, tile 1, offset 144 gives 640 + 340901120 + 144 * 640
        // / 256 = 340901120 + 1000. Offsets hold only whole local pixels, so a part smaller than
        // width/256 map units that was lost in the split does not come back.
        tileIndex.pixelX = zoomWidthOf(zoom) * tileX + 340901120 + offsetX * zoomWidthOf(zoom) / 256;
        tileIndex.pixelY = zoomHeightOf(zoom) * tileY + 141928960 + offsetY * zoomHeightOf(zoom) / 256;
        return tileIndex;
    }

    /**
     * Local pixels to map units; at zoom 14, local 400 splits into tile 1 with offset 144 and
     * returns 340901120 + 1000.
     */
    public static PixelPoint localPixelToGlobal(PixelPoint localPixel, int zoom) {
        TileIndex tileIndex = tileIndexToGlobalPixel(pixelToTileIndex(zoom, localPixel));
        return new PixelPoint(tileIndex.pixelX, tileIndex.pixelY);
    }

    public static PixelPoint geoToPixel(GeoPoint pt) {
        return lonLatToPixel(pt.longitude, pt.latitude);
    }

    public static PixelPoint lonLatToPixel(double longitude, double latitude) {

        // degrees to radians
        double latitudeRadians = latitude * 0.017453292519943295;
        // Longitude is taken relative to centralMeridian and brought into -PI..PI.
        double deltaLongitude = wrapRadians(longitude * 0.017453292519943295 - centralMeridian);

        double sinLatitude = Math.sin(latitudeRadians);
        double cosLatitude = Math.cos(latitudeRadians);
        double longitudeCosLatitude = deltaLongitude * cosLatitude;
        double longitudeCosLatitude2 = Math.pow(longitudeCosLatitude, 2.0);
        double etaSquared = secondEccentricitySq * Math.pow(cosLatitude, 2.0);
        double tanLatitude = Math.tan(latitudeRadians);
        double tanLatitude2 = Math.pow(tanLatitude, 2.0);

        // nu is the prime-vertical radius of curvature, a / sqrt(1 - e^2 sin^2 phi) with a =
        // 6378137 m.
        double nu = 6378137.0 /
                Math.sqrt(1.0 - eccentricitySq *
                                Math.pow(sinLatitude, 2.0));

        double M = meridianArc(meridianC0, meridianC2, meridianC4, meridianC6, latitudeRadians) * 6378137.0;

        // Easting is a series in powers of deltaLongitude * cosLatitude, scaled by scaleFactor and
        // shifted by falseEasting. At deltaLongitude 0 the series vanishes, so x equals
        // falseEasting.
        double x = scaleFactor * nu * longitudeCosLatitude * (longitudeCosLatitude2 / 6.0
                * (1.0 - tanLatitude2 + etaSquared + longitudeCosLatitude2 / 20.0
                * (5.0 - 18.0 * tanLatitude2 + Math.pow(tanLatitude2, 2.0) + 72.0 * etaSquared
                - secondEccentricitySq * 58.0))
                + 1.0) + falseEasting;

        // Northing runs from originLatitude through M - originMeridianArc plus series terms. At
        // longitude 127.5 and latitude 38, M matches originMeridianArc within rounding, so y is
        // falseNorthing.
        double y = scaleFactor * (M - originMeridianArc + nu * tanLatitude * (longitudeCosLatitude2
                * (longitudeCosLatitude2 / 24.0 * (5.0 - tanLatitude2 + 9.0 * etaSquared
                + Math.pow(etaSquared, 2.0) * 4.0
                + longitudeCosLatitude2 / 30.0 * (61.0 - tanLatitude2 * 58.0 + Math.pow(tanLatitude2, 2.0)
                + etaSquared * 600.0 - secondEccentricitySq * 330.0)) + 0.5))) + falseNorthing;

        // That point becomes (1000000 * 10 + 340000000, 2000000 * 10 + 130000000) = (350000000,
        // 150000000), which lies inside minPixel..maxPixel. The int cast drops the fraction toward
        // zero.
        return new PixelPoint((int) (x * 10.0 + 3.4E08), (int) (y * 10.0 + 1.3E08));
    }

    public static boolean checkLock(int targetZoom, int tileZoom) {
        synchronized (GeoProjection.class) {
            return false;
        }
    }

    private static double wrapRadians(double lambda) {
        // Bring an angle outside -PI..PI back by one full turn
        if (!(Math.abs(lambda) < Math.PI)) {
            // Only one turn is removed, so 4.0 becomes about -2.283. sign treats 0 as positive.
            lambda -= (sign(lambda) * 2.0 * Math.PI);
        }
        return lambda;
    }

    /**
     * Returns arc length divided by the semi-major axis; callers multiply by 6378137 to get
     * metres, and pixelToGeo solves this same sum for phi.
     */
    private static double meridianArc(double mc0, double mc2, double mc4, double mc6, double phi) {
        return (mc0 * phi) - (mc2 * Math.sin(2 * phi)) + (mc4 * Math.sin(4 * phi)) - (mc6 * Math.sin(6 * phi));
    }

    private static int sign(double value) {
        return value < 0.0 ? -1 : 1;
    }

    /**
     * Straight-line distance in metres between two longitude/latitude positions on the ellipsoid.
     */
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        // Converts both points to earth-centred x, y, z on the ellipsoid and returns the chord
        // between them. For distant points the chord is shorter than the path along the surface.
        double lon1Radians = lon1 * 0.017453292519943295;
        double sinLon1 = Math.sin(lon1Radians);
        double cosLon1 = Math.cos(lon1Radians);
        double lat1Radians = lat1 * 0.017453292519943295;
        double sinLat1 = Math.sin(lat1Radians);
        double cosLat1 = Math.cos(lat1Radians);
        double lon2Radians = lon2 * 0.017453292519943295;
        double sinLon2 = Math.sin(lon2Radians);
        double cosLon2 = Math.cos(lon2Radians);
        double lat2Radians = 0.017453292519943295 * lat2;
        double sinLat2 = Math.sin(lat2Radians);
        double cosLat2 = Math.cos(lat2Radians);
        double nu1 = 6.378137E06 / Math.sqrt(1.0 - sinLat1 * 0.006694380022918163 * sinLat1);
        double nu2 = 6.378137E06 / Math.sqrt(1.0 - 0.006694380022918163 * sinLat2 * sinLat2);
        // nu times cos latitude is each point's distance from the polar axis; cos and sin of
        // longitude then split it into x and y.
        double radius1 = cosLat1 * nu1;
        double radius2 = cosLat2 * nu2;
        double dx = cosLon2 * radius2 - cosLon1 * radius1;
        double dy = radius2 * sinLon2 - radius1 * sinLon1;
        // z is nu * sin latitude scaled by the semi-minor axis squared over the semi-major axis
        // squared, the same axis values as the ellipsoid constants above.
        double dz = nu2 * 6.3567523141403E06 * 6.3567523141403E06 / 4.0680631590769E13 * sinLat2
                - nu1 * 6.3567523141403E06 * 6.3567523141403E06 / 4.0680631590769E13 * sinLat1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static double distanceBetween(GeoPoint from, GeoPoint to) {
        return distance(from.longitude, from.latitude, to.longitude, to.latitude);
    }

    /**
     * Finds the longitude that lies the given distance east of a position on the same latitude.
     */
    public static double longitudeAtDistance(double longitude, double latitude, float meters) {
        // Starts from a small eastward offset and keeps rescaling it by target/measured, on the
        // assumption that distance grows in proportion to the longitude gap. If the first guess
        // measures 800 m against a target of 1000 m, the next offset is 1.25 times as large.
        double candidate = 0.009999999776482582 + longitude;
        int tries = 0;
        do {
            double measured = distance(longitude, latitude, candidate, latitude);
            double target = meters;
            if (Math.abs(measured - target) < 1.0) {
                return candidate;
            }
            candidate = (candidate - longitude) * target / measured + longitude;
        } while (++tries < 5);
        return candidate;
    }

    public static GeoPoint pixelToGeo(int pixelX, int pixelY) {
        // Undoes the map-unit offset and scaling and then the false easting and northing. The
        // result is metres from the central meridian and from the origin latitude.
        double modX = pixelX - 340000000;
        double modY = pixelY - 130000000;
        double x = modX / 10.0 - falseEasting;
        double y = modY / 10.0 - falseNorthing;

        final long maxIterations = 6;
        final double accuracy = 1e-10;
        int tries = 0;

        // First guess for the footpoint latitude: the meridian arc as a fraction of the semi-major
        // axis, which approximates latitude in radians.
        double scaledArc = (originMeridianArc + y / scaleFactor) / 6378137.0;
        double phi1 = scaledArc;
        // Iterate the footpoint latitude until it converges
        while (true) {
            // Fixed-point step that solves meridianArc(phi) = scaledArc for phi; delta is how far
            // this pass moves phi.
            double delta = (meridianC2 * Math.sin(phi1 * 2.0) + scaledArc - meridianC4 * Math.sin(phi1 * 4.0)
                    + meridianC6 * Math.sin(phi1 * 6.0)) / meridianC0 - phi1;
            phi1 += delta;
            if (Math.abs(delta) <= accuracy) {
                double sinPhi1 = Math.sin(phi1);
                double cosPhi1 = Math.cos(phi1);
                double tanPhi1 = Math.tan(phi1);
                double eta1Squared = secondEccentricitySq * Math.pow(cosPhi1, 2.0);
                double eta1Squared2 = Math.pow(eta1Squared, 2.0);
                double tanPhi1Square = Math.pow(tanPhi1, 2.0);
                double tanPhi14 = Math.pow(tanPhi1Square, 2.0);

                double e2dot1Squared = 1.0 - eccentricitySq * Math.pow(sinPhi1, 2.0);
                double nu1 = 6378137.0 / Math.sqrt(e2dot1Squared);
                double rho1 = (1.0 - eccentricitySq) * nu1 / e2dot1Squared;
                // lat and lng are series in D, the easting divided by scaleFactor * nu1. For
                // (350000000, 150000000), x and y are 0, so phi1 converges to originLatitude, D is
                // 0, and the result is about (127.5, 38).
                double D = x / (scaleFactor * nu1);
                double D2 = Math.pow(D, 2.0);
                double eta1Squared2x3 = eta1Squared2 * 3.0;
                double lat = phi1 - nu1 * tanPhi1 * D2 / rho1 * (0.5 - D2 / 24.0 * (tanPhi1Square * 3.0 + 5.0
                        + 10.0 * eta1Squared - 4.0 * eta1Squared2 - 9.0 * secondEccentricitySq
                        - D2 / 30.0 * (90.0 * tanPhi1Square + 61.0 + 298.0 * eta1Squared
                        + 45.0 * tanPhi14 - 252.0 * secondEccentricitySq - eta1Squared2x3)));
                double lng = wrapRadians(centralMeridian + D * (1.0 - D2 / 6.0 * (tanPhi1Square * 2.0 + 1.0
                        + eta1Squared - D2 / 20.0 * (5.0 - eta1Squared * 2.0 + tanPhi1Square * 28.0
                        - eta1Squared2x3 + secondEccentricitySq * 8.0 + tanPhi14 * 24.0))) / cosPhi1);
                double latDegrees = lat * 57.29577951308232;
                double lngDegrees = lng * 57.29577951308232;
                return new GeoPoint(lngDegrees, latDegrees);
            }
            // After seven passes that do not converge (tries 0..6) the method returns null, so
            // callers of pixelToGeo and pixelPointToGeo must handle null.
            if (tries >= maxIterations) {
                // Have not converged to an accepted precision.
                return null;
            }
            tries++;
        }
    }

    public static GeoPoint pixelPointToGeo(PixelPoint point) {
        return pixelToGeo(point.pixelX, point.pixelY);
    }
}
