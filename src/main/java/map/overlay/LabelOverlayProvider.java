/*
 * Supplies marker drawables and callout pieces for map overlay items. resolveResId maps a marker
 * id to a drawable resource id through a fixed table of IconEntry rows, each holding a normal and
 * a selected resource; it looks only at ids below 1279 and yields 0 when nothing matches.
 * applyDrawable then sets the drawable's bounds and the item's anchor, choosing by whether
 * MarkerRanges classifies the id. getDrawable wraps ids 387 to 389 in a padded layer. Callout
 * titles, button frames and accessory frames are produced only for poi.OverlayItem instances; the
 * list, layout and icon hooks return 0, null or an empty array, or do nothing.
 */
package map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import app.res.IdResources;
import app.res.StringResources;
import callout.DrawableProvider;
import com.nhn.android.maps.OverlayItem;

public class LabelOverlayProvider extends DrawableProvider {
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private static final Typeface defaultTypeface = null;
    private final Rect tempRect = new Rect();
    /**
     * Anti-aliasing for this paint is switched on at the end of the constructor.
     */
    private final Paint paint = new Paint();

    /**
     * Pairs one marker id with the resource to show when unselected and the one to show when
     * selected; where both are the same, the marker looks identical in either state.
     */
    private class IconEntry {
        int id;
        int normalResId;
        int selectedResId;

        IconEntry(int id, int normalResId, int selectedResId) {
            this.id = id;
            this.normalResId = normalResId;
            this.selectedResId = selectedResId;
        }
    }

    /**
     * Searched from the front by lookupStyle. Each id appears once in the table, so the order of
     * entries does not change any lookup result.
     */
    private final IconEntry[] styles;

    public LabelOverlayProvider(Context context) {
        super(context);

        // Ids 258 and 257 share the 257 resources, ids 260 to 391 use one resource for both
        // states, and 513 and 514 have separate selected images. No entry has id 259, so that id
        // resolves to 0.
        this.styles = new IconEntry[]{
                new IconEntry(258, IdResources.marker_257, IdResources.marker_257_selected),
                new IconEntry(257, IdResources.marker_257, IdResources.marker_257_selected),
                new IconEntry(260, IdResources.marker_260, IdResources.marker_260),
                new IconEntry(261, IdResources.marker_261, IdResources.marker_261),
                new IconEntry(262, IdResources.marker_262, IdResources.marker_262),
                new IconEntry(263, IdResources.marker_263, IdResources.marker_263),
                new IconEntry(264, IdResources.marker_264, IdResources.marker_264),
                new IconEntry(265, IdResources.marker_265, IdResources.marker_265),
                new IconEntry(266, IdResources.marker_266, IdResources.marker_266),
                new IconEntry(267, IdResources.marker_267, IdResources.marker_267),
                new IconEntry(268, IdResources.marker_268, IdResources.marker_268),
                new IconEntry(269, IdResources.marker_269, IdResources.marker_269),
                new IconEntry(270, IdResources.marker_270, IdResources.marker_270),
                new IconEntry(271, IdResources.marker_271, IdResources.marker_271),
                new IconEntry(272, IdResources.marker_272, IdResources.marker_272),
                new IconEntry(273, IdResources.marker_273, IdResources.marker_273),
                new IconEntry(274, IdResources.marker_274, IdResources.marker_274),
                new IconEntry(275, IdResources.marker_275, IdResources.marker_275),
                new IconEntry(276, IdResources.marker_276, IdResources.marker_276),
                new IconEntry(277, IdResources.marker_277, IdResources.marker_277),
                new IconEntry(278, IdResources.marker_278, IdResources.marker_278),
                new IconEntry(279, IdResources.marker_279, IdResources.marker_279),
                new IconEntry(280, IdResources.marker_280, IdResources.marker_280),
                new IconEntry(281, IdResources.marker_281, IdResources.marker_281),
                new IconEntry(282, IdResources.marker_282, IdResources.marker_282),
                new IconEntry(283, IdResources.marker_283, IdResources.marker_283),
                new IconEntry(284, IdResources.marker_284, IdResources.marker_284),
                new IconEntry(285, IdResources.marker_285, IdResources.marker_285),
                new IconEntry(286, IdResources.marker_286, IdResources.marker_286),
                new IconEntry(287, IdResources.marker_287, IdResources.marker_287),
                new IconEntry(288, IdResources.marker_288, IdResources.marker_288),
                new IconEntry(289, IdResources.marker_289, IdResources.marker_289),
                new IconEntry(290, IdResources.marker_290, IdResources.marker_290),
                new IconEntry(291, IdResources.marker_291, IdResources.marker_291),
                new IconEntry(292, IdResources.marker_292, IdResources.marker_292),
                new IconEntry(293, IdResources.marker_293, IdResources.marker_293),
                new IconEntry(294, IdResources.marker_294, IdResources.marker_294),
                new IconEntry(295, IdResources.marker_295, IdResources.marker_295),
                new IconEntry(296, IdResources.marker_296, IdResources.marker_296),
                new IconEntry(297, IdResources.marker_297, IdResources.marker_297),
                new IconEntry(298, IdResources.marker_298, IdResources.marker_298),
                new IconEntry(299, IdResources.marker_299, IdResources.marker_299),
                new IconEntry(300, IdResources.marker_300, IdResources.marker_300),
                new IconEntry(301, IdResources.marker_301, IdResources.marker_301),
                new IconEntry(302, IdResources.marker_302, IdResources.marker_302),
                new IconEntry(303, IdResources.marker_303, IdResources.marker_303),
                new IconEntry(304, IdResources.marker_304, IdResources.marker_304),
                new IconEntry(305, IdResources.marker_305, IdResources.marker_305),
                new IconEntry(306, IdResources.marker_306, IdResources.marker_306),
                new IconEntry(307, IdResources.marker_307, IdResources.marker_307),
                new IconEntry(308, IdResources.marker_308, IdResources.marker_308),
                new IconEntry(309, IdResources.marker_309, IdResources.marker_309),
                new IconEntry(310, IdResources.marker_310, IdResources.marker_310),
                new IconEntry(311, IdResources.marker_311, IdResources.marker_311),
                new IconEntry(312, IdResources.marker_312, IdResources.marker_312),
                new IconEntry(313, IdResources.marker_313, IdResources.marker_313),
                new IconEntry(314, IdResources.marker_314, IdResources.marker_314),
                new IconEntry(315, IdResources.marker_315, IdResources.marker_315),
                new IconEntry(316, IdResources.marker_316, IdResources.marker_316),
                new IconEntry(317, IdResources.marker_317, IdResources.marker_317),
                new IconEntry(318, IdResources.marker_318, IdResources.marker_318),
                new IconEntry(319, IdResources.marker_319, IdResources.marker_319),
                new IconEntry(320, IdResources.marker_320, IdResources.marker_320),
                new IconEntry(321, IdResources.marker_321, IdResources.marker_321),
                new IconEntry(322, IdResources.marker_322, IdResources.marker_322),
                new IconEntry(323, IdResources.marker_323, IdResources.marker_323),
                new IconEntry(324, IdResources.marker_324, IdResources.marker_324),
                new IconEntry(325, IdResources.marker_325, IdResources.marker_325),
                new IconEntry(326, IdResources.marker_326, IdResources.marker_326),
                new IconEntry(327, IdResources.marker_327, IdResources.marker_327),
                new IconEntry(328, IdResources.marker_328, IdResources.marker_328),
                new IconEntry(329, IdResources.marker_329, IdResources.marker_329),
                new IconEntry(330, IdResources.marker_330, IdResources.marker_330),
                new IconEntry(331, IdResources.marker_331, IdResources.marker_331),
                new IconEntry(332, IdResources.marker_332, IdResources.marker_332),
                new IconEntry(333, IdResources.marker_333, IdResources.marker_333),
                new IconEntry(334, IdResources.marker_334, IdResources.marker_334),
                new IconEntry(335, IdResources.marker_335, IdResources.marker_335),
                new IconEntry(336, IdResources.marker_336, IdResources.marker_336),
                new IconEntry(337, IdResources.marker_337, IdResources.marker_337),
                new IconEntry(338, IdResources.marker_338, IdResources.marker_338),
                new IconEntry(339, IdResources.marker_339, IdResources.marker_339),
                new IconEntry(340, IdResources.marker_340, IdResources.marker_340),
                new IconEntry(341, IdResources.marker_341, IdResources.marker_341),
                new IconEntry(342, IdResources.marker_342, IdResources.marker_342),
                new IconEntry(343, IdResources.marker_343, IdResources.marker_343),
                new IconEntry(344, IdResources.marker_344, IdResources.marker_344),
                new IconEntry(345, IdResources.marker_345, IdResources.marker_345),
                new IconEntry(346, IdResources.marker_346, IdResources.marker_346),
                new IconEntry(347, IdResources.marker_347, IdResources.marker_347),
                new IconEntry(348, IdResources.marker_348, IdResources.marker_348),
                new IconEntry(349, IdResources.marker_349, IdResources.marker_349),
                new IconEntry(350, IdResources.marker_350, IdResources.marker_350),
                new IconEntry(351, IdResources.marker_351, IdResources.marker_351),
                new IconEntry(352, IdResources.marker_352, IdResources.marker_352),
                new IconEntry(353, IdResources.marker_353, IdResources.marker_353),
                new IconEntry(354, IdResources.marker_354, IdResources.marker_354),
                new IconEntry(355, IdResources.marker_355, IdResources.marker_355),
                new IconEntry(356, IdResources.marker_356, IdResources.marker_356),
                new IconEntry(357, IdResources.marker_357, IdResources.marker_357),
                new IconEntry(358, IdResources.marker_358, IdResources.marker_358),
                new IconEntry(359, IdResources.marker_359, IdResources.marker_359),
                new IconEntry(360, IdResources.marker_360, IdResources.marker_360),
                new IconEntry(361, IdResources.marker_361, IdResources.marker_361),
                new IconEntry(362, IdResources.marker_362, IdResources.marker_362),
                new IconEntry(363, IdResources.marker_363, IdResources.marker_363),
                new IconEntry(364, IdResources.marker_364, IdResources.marker_364),
                new IconEntry(365, IdResources.marker_365, IdResources.marker_365),
                new IconEntry(366, IdResources.marker_366, IdResources.marker_366),
                new IconEntry(367, IdResources.marker_367, IdResources.marker_367),
                new IconEntry(368, IdResources.marker_368, IdResources.marker_368),
                new IconEntry(369, IdResources.marker_369, IdResources.marker_369),
                new IconEntry(370, IdResources.marker_370, IdResources.marker_370),
                new IconEntry(371, IdResources.marker_371, IdResources.marker_371),
                new IconEntry(372, IdResources.marker_372, IdResources.marker_372),
                new IconEntry(373, IdResources.marker_373, IdResources.marker_373),
                new IconEntry(374, IdResources.marker_374, IdResources.marker_374),
                new IconEntry(375, IdResources.marker_375, IdResources.marker_375),
                new IconEntry(376, IdResources.marker_376, IdResources.marker_376),
                new IconEntry(377, IdResources.marker_377, IdResources.marker_377),
                new IconEntry(378, IdResources.marker_378, IdResources.marker_378),
                new IconEntry(379, IdResources.marker_379, IdResources.marker_379),
                new IconEntry(380, IdResources.marker_380, IdResources.marker_380),
                new IconEntry(381, IdResources.marker_381, IdResources.marker_381),
                new IconEntry(382, IdResources.marker_382, IdResources.marker_382),
                new IconEntry(383, IdResources.marker_383, IdResources.marker_383),
                new IconEntry(384, IdResources.marker_384, IdResources.marker_384),
                new IconEntry(385, IdResources.marker_385, IdResources.marker_385),
                new IconEntry(386, IdResources.marker_386, IdResources.marker_386),
                new IconEntry(387, IdResources.marker_387, IdResources.marker_387),
                new IconEntry(388, IdResources.marker_388, IdResources.marker_388),
                new IconEntry(389, IdResources.marker_389, IdResources.marker_389),
                new IconEntry(390, IdResources.marker_390, IdResources.marker_390),
                new IconEntry(391, IdResources.marker_391, IdResources.marker_391),
                new IconEntry(513, IdResources.marker_513, IdResources.marker_513_selected),
                new IconEntry(514, IdResources.marker_514, IdResources.marker_514_selected),
        };

        paint.setAntiAlias(true);
    }

    /**
     * Linear scan that stops at the first entry whose id matches and returns its selected or
     * normal resource as the flag asks. It returns 0 when no entry matches, so with the current
     * table id 513 with selected true gives marker_513_selected, and id 259 gives 0.
     */
    private int lookupStyle(int id, boolean selected, IconEntry[] styles) {
        int resId = 0;
        IconEntry[] entries = styles;
        // The array and its length are read once into locals before the loop; the styles parameter
        // is used, not the field of the same name.
        int count = styles.length;

        for (int index = 0; index < count; ++index) {
            IconEntry style = entries[index];
            if (style.id == id) {
                resId = selected ? style.selectedResId : style.normalResId;
                break;
            }
        }

        return resId;
    }

    @Override
    protected int resolveResId(int id, boolean selected) {
        int resId = 0;
        if (id < 1279) {
            resId = lookupStyle(id, selected, styles);
            if (resId > 0) {
                return resId;
            }
        }

        return resId;
    }

    @Override
    protected void applyDrawable(Drawable drawable, int id, OverlayItem item) {
        // Ids in the MarkerRanges range take the centerDrawable path and the pair (0.5, 0.5). Every
        // other id takes alignDrawableAboveAnchor and (0.5, 1.0). The two branches differ only in
        // these calls and values.
        if (MarkerRanges.isMarkerType(id)) {
            // Bounds are set only while the drawable has none, so a drawable that already
            // has non-empty bounds keeps them.
            if (drawable.getBounds().isEmpty()) {
                OverlayItem.centerDrawable(drawable);
            }

            // A null item still has its drawable bounds set above; only the anchor step is
            // skipped, and the same holds in the other branch.
            if (item != null) {
                // The centre anchor pairs with centerDrawable, so the marker image is centred on
                // the item's point.
                item.setAnchor(0.5F, 0.5F);
            }
        } else {
            if (drawable.getBounds().isEmpty()) {
                OverlayItem.alignDrawableAboveAnchor(drawable);
            }

            if (item != null) {
                // The bottom-centre anchor pairs with alignDrawableAboveAnchor, so the image
                // stands above the item's point.
                item.setAnchor(0.5F, 1.0F);
            }
        }

    }

    @Override
    protected Drawable createDrawable(int id, boolean selected, OverlayItem item) {
        // Returns no drawable for any id, state or item.
        return null;
    }

    @Override
    public int getMarkerId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return 0;
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public int getIconId() {
        return 0;
    }

    @Override
    public void loadIcon(poi.OverlayItem item, ImageView iconView) {
    }

    @Override
    public Drawable getShadow(OverlayItem item) {
        return null;
    }

    @Override
    public Drawable[] getFrames(OverlayItem item) {
        // Frames exist only for a POI item that has an accessory with a positive type. Every
        // other item gets null.
        if (item instanceof poi.OverlayItem) {
            poi.OverlayItem markerItem = (poi.OverlayItem) item;
            if (markerItem.hasAccessory() && markerItem.getAccessoryType() > 0) {
                // Slots hold the normal, pressed and selected images, in that order. They are
                // filled only when the accessory type equals 259; for any other positive type the
                // returned array holds three null entries.
                Drawable[] drawables = new Drawable[3];
                if (markerItem.getAccessoryType() == 259) {
                    drawables[0] = this.context.getResources().getDrawable(IdResources.callout_accessory_normal);
                    drawables[1] = this.context.getResources().getDrawable(IdResources.callout_accessory_pressed);
                    drawables[2] = this.context.getResources().getDrawable(IdResources.callout_accessory_selected);
                }

                // The array is returned whichever accessory type matched, so callers receive a
                // length-3 array for every item with a positive accessory type.
                return drawables;
            }
        }

        return null;
    }

    @Override
    public int[] getColors(OverlayItem item) {
        return new int[0];
    }

    @Override
    public String getTitle(OverlayItem item) {
        // A title is given only when the item is a POI item with a callout button. Any other
        // item, including null, yields null.
        if (item instanceof poi.OverlayItem && ((poi.OverlayItem) item).hasCalloutButton()) {
            // Reads the button label from string resources on each call, with no caching.
            return this.context.getResources().getString(StringResources.callout_button_text);
        }

        return null;
    }

    @Override
    public Drawable[] getDefaultFrames(OverlayItem item) {
        return item instanceof poi.OverlayItem && ((poi.OverlayItem) item).hasCalloutButton() ? new Drawable[]{
                this.context.getResources().getDrawable(IdResources.callout_button_normal),
                this.context.getResources().getDrawable(IdResources.callout_button_pressed),
                this.context.getResources().getDrawable(IdResources.callout_button_selected)} : null;
    }

    @Override
    public int getListLayoutId() {
        return 0;
    }

    @Override
    public void layoutList(ListView listView, int itemCount, int mapViewWidth, int mapViewHeight) {
    }

    @Override
    public int getSubtitleId() {
        return 0;
    }

    @Override
    public Drawable getDrawable(int id, int state, OverlayItem item) {
        Drawable drawable = super.getDrawable(id, state, item);
        // inset these marker types inside a padded layer
        if (id >= 387 && id <= 389) {
            // Each call builds a new single-layer wrapper around the base drawable, so the wrapper
            // is not shared between calls.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable});
            // A 10-pixel inset on all four sides makes the wrapper's intrinsic size 20 pixels
            // larger than the icon in each dimension; a 40 by 40 icon becomes 60 by 60.
            layerDrawable.setLayerInset(0, 10, 10, 10, 10);
            // Bounds are set on the wrapper itself so that the padded image stands above the
            // anchor.
            OverlayItem.alignDrawableAboveAnchor(layerDrawable);
            return layerDrawable;
        } else {
            // All other ids get the base drawable unchanged.
            return drawable;
        }
    }
}
