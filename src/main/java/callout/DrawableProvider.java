/*
 * Supplies marker drawables to the map overlays by item index and selection state, caching what it
 * loads or builds. getDrawable first asks the subclass for a resource id. A positive id is loaded
 * from resources once and reused. Otherwise the subclass builds the drawable, which is cached
 * under a key made from index and selection unless usesStateDrawable returns false. Each drawable
 * returned passes through applyDrawable. The constructor also writes the display density into a
 * static field that every instance shares and that dpToPx reads.
 */
package callout;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import poi.OverlayItem;

public abstract class DrawableProvider
        implements OverlayItem.StyleProvider, CalloutOverlay.ResourceProvider, CalloutListPanel.ListStyleProvider {
    protected final Context context;

    /**
     * Overwritten by each construction. It stays 0 until an instance exists, so dpToPx returns 0
     * before then.
     */
    protected static float density;

    /**
     * Keyed by resource id. The cached Drawable object is handed out again on each call.
     */
    private final HashMap<Integer, Drawable> resourceCache = new HashMap<>();
    /**
     * Keyed by the value built from index and selection in getDrawable, and kept apart from
     * resource ids.
     */
    private final HashMap<Integer, Drawable> stateCache = new HashMap<>();

    public DrawableProvider(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity() {
        return density;
    }

    /**
     * Rounds by adding 0.5 before truncating. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5
     * px.
     */
    public static int dpToPx(float dip) {
        return (int) ((dip * density) + 0.5f);
    }

    @Override
    public Drawable getDrawable(int index, int state, com.nhn.android.maps.OverlayItem item) {

        final boolean selected = com.nhn.android.maps.OverlayItem.isSelected(state);
        final int resId = resolveResId(index, selected);
        Drawable drawable = null;

        if (resId > 0) {
            // A null load is not cached, so the next call tries the resource again.
            if (!resourceCache.containsKey(resId)) {
                drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    resourceCache.put(resId, drawable);
                }
            } else {
                drawable = resourceCache.get(resId);
            }
        } else {
            if (!usesStateDrawable(index)) {
                // Without state caching, a fresh drawable is built on every call.
                drawable = createDrawable(index, selected, item);
            } else {
                // Gives two slots per index, for example index 2 maps to 8 unselected and 9
                // selected.
                int generatedId = index * 4 + (selected ? 1 : 0);
                if (!stateCache.containsKey(generatedId)) {
                    drawable = createDrawable(index, selected, item);
                    if (drawable != null) {
                        stateCache.put(generatedId, drawable);
                    }
                } else {
                    drawable = stateCache.get(generatedId);
                }
            }
        }

        if (drawable != null) {
            // Runs on cached drawables too, so the shared object is set up again on every request.
            applyDrawable(drawable, index, item);
        }

        return drawable;
    }

    /**
     * A value above 0 selects the resource path; 0 or less hands the work to createDrawable.
     */
    protected abstract int resolveResId(int index, boolean selected);

    protected abstract Drawable createDrawable(int index, boolean selected, com.nhn.android.maps.OverlayItem item);

    @Override
    public Drawable getDefaultDrawable(com.nhn.android.maps.OverlayItem item) {
        return null;
    }

    /**
     * Returning false makes createDrawable run on every request for that index.
     */
    protected boolean usesStateDrawable(int index) {
        return true;
    }

    protected abstract void applyDrawable(Drawable drawable, int index, com.nhn.android.maps.OverlayItem item);
}
