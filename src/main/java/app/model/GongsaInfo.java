/*
 * Holds a name and a position; it can't be changed after construction.
 */
package app.model;

/**
 * One of the member's own sites (ToCycleSearch "my sites"): its name and position.
 */
public class GongsaInfo {
	private final String name;
	/**
	 * Stored as boxed Double from a primitive constructor argument, so the getters never return
	 * null.
	 */
	private final Double longitude;
	private final Double latitude;

	public GongsaInfo(String name, double longitude, double latitude) {
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getName() {
		return name;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}
}
