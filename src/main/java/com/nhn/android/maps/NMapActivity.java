/*
 * Ties the shared MapDataProvider to the screen's life: onCreate hands it this activity and the
 * map view, and onDestroy releases that view. Address lookups give the provider the main-thread
 * handler. Each reply message goes back into the provider with the map view and listener held at
 * that moment.
 */
package com.nhn.android.maps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.map.MapDataProvider;
import app.map.result.ErrorInfo;
import app.map.result.GeoInfo;

/**
 * Base of the map screens: keeps the map data provider set up while the screen lives, takes the
 * map data replies on the main thread for the screen's map view, and looks up the address of a
 * point for the screen's listener.
 */
public class NMapActivity extends Activity {
	public static interface MapCallback {
		/** The address of the point, or the error when none was found. */
		void onResult(GeoInfo info, ErrorInfo error);
	}

	private MapView mapView;
	private MapCallback mapDataListener;

	/**
	 * Bound to the main looper, so replies reach the provider on the UI thread whichever thread
	 * sends them.
	 */
	private final Handler mapHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The fields are read per message, so a listener set after the lookup started still
			// gets its result.
			MapDataProvider.getInstance().handleMessage(msg, this, mapView, mapDataListener);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapDataProvider.getInstance().init(this, mapView);
	}

	@Override
	protected void onDestroy() {
		MapDataProvider.getInstance().release(mapView);
		super.onDestroy();
	}

	public void setMapDataProviderListener(MapCallback listener) {
		this.mapDataListener = listener;
	}

	/**
	 * Looks up the address of the point; the result reaches the listener.
	 */
	public void findPlacemarkAtLocation(double longitude, double latitude) {
		MapDataProvider.getInstance().findPlacemark(longitude, latitude, mapHandler);
	}

	void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	Handler getMapHandler() {
		return mapHandler;
	}
}
