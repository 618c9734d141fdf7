/*
 * Part of the stand-in server (see StubServer): the map tile server, map-info XML, geocoder and traffic version server.
 */
package stub;

final class MapRoutes {

    private MapRoutes() {
    }

    static void register() throws Exception {
    }
}
