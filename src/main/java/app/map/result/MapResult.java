/*
 * Holds two groups of URL lists, one as arrays and one as comma-joined strings, plus the two
 * helpers that build each form from a list.
 */
package app.map.result;

import java.util.ArrayList;

/**
 * Tile and layer URLs made from the map info. urls holds one URL per tile host (what the map
 * controller takes); tiles holds the same kinds of lists as comma-joined text.
 */
public class MapResult extends ParseResult {
	public static class Urls {
		public String[] vectorBuildingUrls;
		public String[] overlayStreetUrls;
		public String[] bikeStreetUrls;
		public String[] rtsUrls;
		public String[] overlayBicycleUrls;
		public String[] overlayPoiUrls;
		public String[] tileUrls256;
		public String[] tileUrls512;
	}

	public static class Tiles {
		public String vectorUrls;
		public String overlayUrls;
		public String satelliteUrls;
		public String trafficUrls;
		public String bicycleUrls;
		public String panoramaUrls;
		public String tileUrls256;
		public String tileUrls512;
	}

	public final Urls urls = new Urls();
	public final Tiles tiles = new Tiles();

	/**
	 * null stays null.
	 */
	public static String[] copyUrls(ArrayList<String> list) {
		// Keeps the list's order; the array is sized exactly to the list.
		return list == null ? null : list.toArray(new String[list.size()]);
	}

	/**
	 * Joins in list order with "," and no spaces, e.g. ["a","b"] gives "a,b"; an empty list gives
	 * "" and null gives null.
	 */
	public static String join(ArrayList<String> list) {
		if (list == null) {
			return null;
		}
		StringBuilder joined = new StringBuilder();
		for (String url : list) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(url);
		}
		return joined.toString();
	}
}
