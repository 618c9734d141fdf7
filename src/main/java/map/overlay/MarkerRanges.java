/*
 * Classifies ids: true only from 4096 up to, but not including, 5096.
 */
package map.overlay;

public class MarkerRanges {
    public static boolean isMarkerType(int id) {
        return id >= 4096 &&
                id < 5096;
    }
}
