/*
 * Part of the stand-in server (see StubServer): the map servers, which can't be had.
 * - Map info (https://naveropenapi.apigw.ntruss.com/map-mobile/v1-onetile/mapInfo, or the key-less
 *   /__extservice__/map/visMapInfo.xml): the tile host and version from the settings mapTileHost
 *   and mapTileVersion, and the tile paths under /tiles (an error reply without a key).
 * - Tiles (plain HTTP on the tile host, /tiles/{version}/{zz}/{x/1024}-{y/1024}/{x/64}-{y/64}/{x}-{y}.png):
 *   a renderer is not rebuilt; each tile of the grid (zoom 1..16, 4x3 tiles at zoom 1, doubling
 *   per level) is a plain PNG tinted by its zoom with a darker edge; 404 outside the grid.
 * - Reverse geocode (/map-reversegeocode/v2/gc-mobile or /__extservice__/map/searchCoordToAddr.xml,
 *   coord=lon,lat): the nearest place of the seed table map-places.tsv.
 * - Traffic version (http://traffic-server.example/rts/wms?request=GetLastVersion): the setting
 *   mapTrafficVersion and the time the stand-in started.
 * Tile requests are counted by path in TILE_HITS.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class MapRoutes {

    /** Tile requests served since the last reset, by path. */
    public static final Map<String, Integer> TILE_HITS = new ConcurrentHashMap<>();

    private static final String TILES = "/tiles";
    private static final Pattern TILE = Pattern.compile(TILES + "/(\\d+)/(\\d\\d)/(\\d{5})-(\\d{5})/(\\d{5})-(\\d{5})/(\\d{5})-(\\d{5})\\.png");
    private static final String STARTED = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    private static final List<String[]> places = new ArrayList<>();

    private MapRoutes() {
    }

    static void register() throws Exception {
        StubServer.SETTINGS.put("mapTileHost", "maps.tile-host.example");
        StubServer.SETTINGS.put("mapTileVersion", "1");
        StubServer.SETTINGS.put("mapTrafficVersion", "1");
        TILE_HITS.clear();
        places.clear();
        for (String line : StubServer.seed("map-places.tsv").split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) places.add(line.split("\t"));
        }
        StubServer.route("/map-mobile/v1-onetile/mapInfo", MapRoutes::mapInfo);
        StubServer.route("/__extservice__/map/visMapInfo.xml", MapRoutes::mapInfo);
        StubServer.route(TILES + "/*", MapRoutes::tile);
        StubServer.route("/map-reversegeocode/v2/gc-mobile", MapRoutes::reverseGeocode);
        StubServer.route("/__extservice__/map/searchCoordToAddr.xml", MapRoutes::reverseGeocode);
        StubServer.route("/rts/wms", request -> "GetLastVersion".equals(request.get("request"))
                ? StubServer.Response.text(new JSONObject().put("version", StubServer.SETTINGS.get("mapTrafficVersion"))
                        .put("updateDate", STARTED).toString())
                : StubServer.Response.notFound());
    }

    private static StubServer.Response xml(String body) {
        return new StubServer.Response(200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + body + "</result>").getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Response error(int code, String message) {
        return xml("<error_code>" + code + "</error_code><message>" + message + "</message>");
    }

    private static StubServer.Response mapInfo(StubServer.Request request) {
        String key = request.get("X-NCP-APIGW-API-KEY-ID");
        if (!"getVersion".equals(request.get("request"))) return error(100, "Invalid request");
        if (key.isEmpty() || key.equals("null")) return error(200, "Authentication Failed");
        return xml("<host>" + StubServer.SETTINGS.get("mapTileHost") + "</host>"
                + "<path_256>" + TILES + "</path_256><path_512>" + TILES + "/512</path_512>"
                + "<path_legacy_256>" + TILES + "/legacy</path_legacy_256>"
                + "<last_version>" + StubServer.SETTINGS.get("mapTileVersion") + "</last_version>");
    }

    private static StubServer.Response tile(StubServer.Request request) throws Exception {
        Matcher m = TILE.matcher(request.path);
        if (!m.matches() || !m.group(1).equals(StubServer.SETTINGS.get("mapTileVersion"))) return StubServer.Response.notFound();
        int zoom = Integer.parseInt(m.group(2)), x = Integer.parseInt(m.group(7)), y = Integer.parseInt(m.group(8));
        if (zoom < 1 || zoom > 16 || x >= 4 << (zoom - 1) || y >= 3 << (zoom - 1)
                || Integer.parseInt(m.group(3)) != x / 1024 || Integer.parseInt(m.group(4)) != y / 1024
                || Integer.parseInt(m.group(5)) != x / 64 || Integer.parseInt(m.group(6)) != y / 64) {
            return StubServer.Response.notFound();
        }
        TILE_HITS.merge(request.path, 1, Integer::sum);
        int[] colors = tileColors(zoom);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(colors[1]));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(colors[0]));
        g.fillRect(1, 1, 254, 254);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }

    /** The colours (ARGB) of a tile of this zoom: its face and its one-pixel edge. */
    public static int[] tileColors(int zoom) {
        Color tint = Color.getHSBColor(zoom / 16f, 0.25f, 0.95f);
        return new int[] {tint.getRGB(), tint.darker().getRGB()};
    }

    private static StubServer.Response reverseGeocode(StubServer.Request request) {
        String[] coord = request.get("coord").split(",");
        double lon, lat;
        try {
            lon = Double.parseDouble(coord[0]);
            lat = Double.parseDouble(coord[1]);
        } catch (RuntimeException e) {
            return error(400, "Invalid coord");
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dx = (Double.parseDouble(place[3]) - lon) * Math.cos(Math.toRadians(lat)), dy = Double.parseDouble(place[4]) - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = place;
            }
        }
        if (nearest == null) return error(404, "No result");
        return xml("<item><do>" + nearest[0] + "</do><si>" + nearest[1] + "</si><dong>" + nearest[2] + "</dong>"
                + "<longitude>" + nearest[3] + "</longitude><latitude>" + nearest[4] + "</latitude></item>");
    }
}
