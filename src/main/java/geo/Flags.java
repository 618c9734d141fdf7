/*
 * Holds one engine's tile URL state, plus global switches in static fields. An engine picks a
 * mode, and setUrls and applyOption store lists per mode or layer and report whether anything
 * changed. baseUrl, isLoadable and getUrls read the current mode's list, and treat a missing or
 * empty list as unknown servers.
 */
package geo;

import java.util.Arrays;

/**
 * Tile URL settings of one map engine (its "session"): the layer mode used to build tile URLs,
 * the tile server URLs of each layer (one per server subfolder 0..3), the display options of each
 * layer and the traffic version.
 */
public class Flags {
    /** Lets MapProjection ask the session whether the map animates. */
    public static boolean enabled = false;
    /** Lets TileRenderer report loading while the projection animates. */
    public static boolean animationLoading = false;
    /** Starts engines in mode 6 (the hybrid state family) instead of mode 0, the plain base map. */
    public static boolean defaultEnabled = false;
    /** Map info may set the base tile URLs. */
    public static boolean tileUrlsEnabled = true;
    /** TileUrlParser reads the merged tile URLs, from "onetileURL" rather than "mergedURL". */
    public static boolean multiTile = true;
    public static boolean oneTile = true;

    /**
     * URL lists by mode: 0 base map, 1 satellite, 2 street overlay, 3 traffic, 4 label, 5 bicycle,
     * 6 POI, 7 base map at 512 px.
     */
    private final String[][] urls = new String[8][];
    /**
     * Layer options, in eight slots like the URL lists; only applyOption writes them.
     */
    private final String[][] options = new String[8][];
    private int mode;
    private int trafficVersion;

    public Flags(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The traffic version the tiles were loaded with.
     */
    public void setTrafficVersion(int trafficVersion) {
        this.trafficVersion = trafficVersion;
    }

    public int getTrafficVersion() {
        return trafficVersion;
    }

    /**
     * Tiles are fetched at 256 px, so none is drawn stretched.
     */
    public boolean isStretched() {
        return false;
    }

    public boolean isAnimating() {
        return false;
    }

    /**
     * A tile URL can be loaded once the servers of the current mode are known.
     */
    public boolean isLoadable(String url) {
        // Only the current mode's server list is checked; the URL itself need only be non-null.
        return url != null && getUrls(mode) != null;
    }

    /**
     * Returns true when the URLs of the mode changed.
     */
    public boolean setUrls(int mode, String[] urls) {
        // Arrays.equals compares contents and treats two nulls as equal, so storing an equal list
        // again reports no change. A mode outside 0..7 throws ArrayIndexOutOfBoundsException.
        if (Arrays.equals(this.urls[mode], urls)) {
            return false;
        }
        this.urls[mode] = urls;
        return true;
    }

    public String[] getUrls(int mode) {
        // Out-of-range modes and empty lists both come back as null, so callers test for null
        // alone.
        String[] list = (mode >= 0 && mode < urls.length) ? urls[mode] : null;
        return (list == null || list.length == 0) ? null : list;
    }

    /**
     * Options of layer 0..7, as given by MapController; returns true when they changed.
     */
    public boolean applyOption(int layer, String[] values) {
        // Uses the same change test as setUrls: equal contents return false and leave the slot as
        // it was.
        if (Arrays.equals(options[layer], values)) {
            return false;
        }
        options[layer] = values;
        return true;
    }

    /**
     * A URL already made for this index is kept.
     */
    public boolean hasTile(TileIndex tileIndex, int subfolder) {
        // Only whether the index already holds a URL decides; the subfolder plays no part.
        return tileIndex.url != null;
    }

    /**
     * The server of the subfolder for the current mode, ending with '/', or null while unknown.
     */
    public String baseUrl(int subfolder) {
        String[] list = getUrls(mode);
        // Servers are picked in turn by subfolder: with two servers, subfolders 0 and 2 use the
        // first and 1 and 3 the second.
        return list == null ? null : list[subfolder % list.length];
    }

    public String extension() {
        return "png";
    }
}
