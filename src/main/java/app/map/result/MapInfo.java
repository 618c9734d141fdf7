/*
 * Holds the VersionData of a map-info reply.
 */
package app.map.result;

import app.map.net.VersionData;

/**
 * Parsed map-info reply: the hosts, tile paths, version and layers of the tile servers.
 */
public class MapInfo extends ParseResult {
	/**
	 * Final and created with the result, so it is filled in place and never replaced.
	 */
	public final VersionData versionData = new VersionData();
}
