/*
 * Holds three address parts and a coordinate pair for one point.
 */
package app.map.result;

/**
 * Reverse geocode result: the address parts of a point and the point itself.
 */
public class GeoInfo extends ParseResult {
	public String province;
	public String city;
	public String dong;
	public double longitude;
	public double latitude;

	/**
	 * The address as one line, e.g. "서울특별시 중구 태평로1가"; missing parts are left out.
	 */
	@Override
	public String toString() {
		// Parts are joined by single spaces in province, city, dong order. Null or empty parts are
		// skipped, e.g. "A", null, "B" gives "A B", and no parts gives "". The coordinates never
		// appear in the text.
		StringBuilder address = new StringBuilder();
		for (String part : new String[] { province, city, dong }) {
			if (part != null && part.length() > 0) {
				if (address.length() > 0) {
					address.append(' ');
				}
				address.append(part);
			}
		}
		return address.toString();
	}
}
