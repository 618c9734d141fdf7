/*
 * Shows the rows of an ItemSource as a list panel added over the MapView, with layouts, view ids,
 * icon loading and list placement all left to a ListStyleProvider. The constructor inflates and
 * lays out the list once, takes its bottom edge from the MapView.LayoutParams that layoutList
 * leaves on it, and then attaches an adapter that binds rows on demand. show() binds listeners and
 * adds the panel. Tapping a row forwards to the row overlay's event listener, while hide() and
 * dismiss() remove the panel and can clear the OverlayManager selection.
 */
package callout;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.maps.MapController;
import com.nhn.android.maps.MapView;

import poi.OverlayItem;

public class CalloutListPanel {
    public interface ListStyleProvider {
        public int getListLayoutId();
        public int getItemLayoutId();
        public int getSubtitleId();
        public int getTitleId();
        public int getIconId();
        public int getMarkerId();
        public void loadIcon(OverlayItem item, ImageView imageView);
        public void layoutList(ListView listView, int itemCount, int mapViewWidth, int mapViewHeight);
    }

    /**
     * Reads the count and rows live from itemSource on every call, so the list shows the source as
     * it is at redraw time. The row id is just the position.
     */
    class CalloutAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public CalloutAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return itemSource.getItemCount();
        }

        @Override
        public Object getItem(int index) {
            return itemSource.getItem(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated and their child views cached in a ViewHolder tag, and recycled
            // rows reuse that tag. Every item layout therefore needs all four ids the provider
            // names.
            if (view == null) {
                view = inflater.inflate(styleProvider.getItemLayoutId(), null);

                holder = new ViewHolder();
                holder.titleView = (TextView)view.findViewById(styleProvider.getTitleId());
                holder.subtitleView = (TextView)view.findViewById(styleProvider.getSubtitleId());
                holder.iconView = (ImageView)view.findViewById(styleProvider.getIconId());
                holder.markerView = (ImageView)view.findViewById(styleProvider.getMarkerId());

                view.setTag(holder);

            } else {
                holder = (ViewHolder)view.getTag();
            }

            // A null row or item leaves the row's views unbound.
            final DefaultProvider row = itemSource.getItem(index);
            if (row != null) {
                final OverlayItem item = row.getItem();
                if (item != null) {
                    holder.titleView.setText(item.getTitle());

                    final String subtitle = item.getSubtitle();
                    if (!TextUtils.isEmpty(subtitle)) {
                        holder.subtitleView.setText(subtitle);
                    } else {
                        // Without this, a recycled row would keep the previous row's subtitle.
                        holder.subtitleView.setText("");
                    }

                    // Hides the marker on the last row only. Example: with 3 items, index 2 gives
                    // 2 + 1 == 3, so that marker is GONE.
                    holder.markerView.setVisibility((itemSource.getItemCount() == index + 1 ?
                        View.GONE : View.VISIBLE));

                    styleProvider.loadIcon(item, holder.iconView);
                }
            }

            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView subtitleView;
            ImageView iconView;
            ImageView markerView;
        }
    }

    private final MapView mapView;
    private final ItemSource itemSource;
    private final ListStyleProvider styleProvider;
    private final OverlayManager overlayManager;
    private final LayoutInflater inflater;
    private ListView listView;
    private View panelView;
    private int listHeight;

    public CalloutListPanel(Context context, MapView mapView,
        ItemSource itemSource, ListStyleProvider styleProvider,
        OverlayManager overlayManager) {
        this.mapView = mapView;
        this.itemSource = itemSource;
        this.styleProvider = styleProvider;
        this.overlayManager = overlayManager;

        inflater = LayoutInflater.from(context);

        initListView();
        listView.setAdapter(new CalloutAdapter(context));
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });

        if (panelView != listView) {
            panelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            panelView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Gives the distance from the map's vertical center to the list's bottom edge. The center is
     * taken relative to the map rect top when rotated, or as the visible-area center when the
     * visible area is reduced. Example: listHeight 300 and center y 400 give -100.
     */
    public int getAnchorOffset() {
        MapController controller = mapView.getMapController();
        int y = controller.getMapCenterY();

        if (mapView.isRotated()) {
            y -= controller.getMapRect().top;
        } else if (controller.isVisibleAreaReduced()) {
            y = controller.getVisibleCenterY();
        }

        return listHeight - y;
    }

    /**
     * Each link in the chain (row, overlay, listener, item) is checked for null, and any missing
     * one makes the tap do nothing.
     */
    public void onItemSelected(int index) {
        final DefaultProvider row = itemSource.getItem(index);

        if (row != null) {
            final PoiOverlay overlay = row.getOverlay();

            if (overlay != null) {
                PoiOverlay.EventListener eventListener = overlay.getEventListener();
                if (eventListener != null) {
                    final OverlayItem item = row.getItem();
                    if (item != null) {
                        eventListener.onItemInfoTap(overlay, item);
                    }
                }
            }
        }
    }

    /**
     * The parent check lets this run when the panel is not attached. The selection is cleared
     * whenever asked, even if nothing was removed.
     */
    public void hide(boolean clearSelection) {
        if (panelView.getParent() != null) {
            mapView.removeView(panelView);
        }

        if (clearSelection) {
            overlayManager.clearSelection();
        }
    }

    /**
     * Listeners are bound again and focus moved to the list before the panel is added to the map.
     */
    public void show() {
        bindListeners();
        listView.requestFocus();
        listView.requestFocusFromTouch();

        mapView.addView(panelView);
    }

    /**
     * Unlike hide, this acts only while attached, always clears the selection and hands focus back
     * to the map.
     */
    protected void dismiss() {
        if (panelView.getParent() != null) {
            mapView.removeView(panelView);
            overlayManager.clearSelection();

            mapView.requestFocus();
            mapView.requestFocusFromTouch();
        }
    }

    /**
     * Runs from the constructor before the adapter is set, so layoutList gets the item count but
     * the list has no adapter yet.
     */
    protected void initListView() {
        listView = (ListView)inflater.inflate(styleProvider.getListLayoutId(), null);
        listView.setDivider(null);

        panelView = listView;

        final Rect mapRect = mapView.getMapController().getMapRect();
        // layoutList must leave MapView.LayoutParams on the list. The cast and the height read
        // below depend on it.
        styleProvider.layoutList(listView, itemSource.getItemCount(), mapRect.width(),
            mapRect.height());

        final MapView.LayoutParams params = 
            (MapView.LayoutParams)listView.getLayoutParams();

        // Holds the list's bottom edge, its y offset plus height, which getAnchorOffset measures
        // against.
        listHeight = (params.y + params.height);
    }
}
