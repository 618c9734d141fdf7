/*
 * Pairs a stream with the length of the data it holds.
 */
package app.map.result;

import java.io.InputStream;

/**
 * A cached tile: the stream positioned at the tile body, and the body length.
 */
public class TileData {
	public InputStream stream;
	public int length;
}
