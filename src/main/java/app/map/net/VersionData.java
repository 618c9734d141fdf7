/*
 * Holds the map version settings read from XML (hosts, tile paths, last version and layer entries)
 * and turns them into tile URL lists. prepare must run after the fields are filled: it validates,
 * pads the host list, then builds one URL per host for each path and each recognized layer. The
 * URL lists stay null until then.
 */
package app.map.net;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class VersionData {
    /**
     * Filled in document order, and validate pads it to four by repeating the first host. Each
     * per-host URL list below gets one entry per host.
     */
    public final ArrayList<String> hosts = new ArrayList(4);
    public final ArrayList<LayerData> layers = new ArrayList(10);
    public String lastVersion;
    public String path256;
    public String path512;
    public String pathLegacy256;
    public String pathLegacy512;
    public ArrayList<String> tileUrls256;
    public ArrayList<String> tileUrls512;
    public ArrayList<String> vectorBuildingUrls;
    public ArrayList<String> overlayStreetUrls;
    public ArrayList<String> bikeStreetUrls;
    public ArrayList<String> overlayPoiUrls;
    public ArrayList<String> overlayBicycleUrls;
    public ArrayList<String> rtsUrls;

    public VersionData() {
    }

    private ArrayList<String> buildVersionUrls(String path) {
        ArrayList<String> urls = new ArrayList(this.hosts.size());

        for(int i = 0; i < this.hosts.size(); ++i) {
            // Entries are the http scheme, then host, path, a slash, lastVersion and a final
            // slash; host a, path /b and lastVersion 3 give a/b/3/ after the scheme.
            urls.add("http://" + this.hosts.get(i) + path + "/" + this.lastVersion + "/");
        }

        return urls;
    }

    private ArrayList<String> buildLayerUrls(LayerData layer, String basePath) {
        ArrayList<String> urls = new ArrayList(this.hosts.size());

        for(int i = 0; i < this.hosts.size(); ++i) {
            // Layer URLs use the legacy 256 path followed by the layer's legacyPath, with no
            // lastVersion.
            urls.add("http://" + this.hosts.get(i) + basePath + layer.legacyPath + "/");
        }

        return urls;
    }

    /**
     * Returns four fixed URLs whatever the host list holds.
     */
    private ArrayList<String> defaultRtsHosts() {
        ArrayList<String> urls = new ArrayList(this.hosts.size());
        urls.add("http://rts1.tile-host.example/rts/wmts/");
        urls.add("http://rts2.tile-host.example/rts/wmts/");
        urls.add("http://rts3.tile-host.example/rts/wmts/");
        urls.add("http://rts4.tile-host.example/rts/wmts/");
        return urls;
    }

    private boolean validate() {
        if (this.hosts.size() >= 1 && !TextUtils.isEmpty(this.lastVersion)) {
            // Missing paths are only logged and do not make validation fail.
            if (TextUtils.isEmpty(this.path256) || TextUtils.isEmpty(this.path512) || TextUtils.isEmpty(this.pathLegacy256)) {
                Log.e("NMapVersionData", "path256=" + this.path256 + ", path512=" + this.path512 + "pathLegacy256=" + this.pathLegacy256 + ", pathLegacy512=" + this.pathLegacy512);
            }

            // pad the host list to four entries by repeating the first host
            if (this.hosts.size() < 4) {
                while(this.hosts.size() < 4) {
                    this.hosts.add(this.hosts.get(0));
                }
            }

            return true;
        } else {
            Log.e("NMapVersionData", "hosts=" + this.hosts + "lastVersion=" + this.lastVersion);
            return false;
        }
    }

    public boolean prepare() {
        // If validation fails, prepare returns false before building any URL list.
        if (!this.validate()) {
            return false;
        } else {
            // Only the five layer names below set a URL list. Other names are skipped, and a later
            // layer with the same name replaces the earlier list.
            for(int i = 0; i < this.layers.size(); ++i) {
                LayerData layer = this.layers.get(i);
                if (layer.layerName != null) {
                    if (layer.layerName.equals("bl_vc_hb")) {
                        this.vectorBuildingUrls = this.buildLayerUrls(layer, this.pathLegacy256);
                    } else if (layer.layerName.equals("ol_st_hb")) {
                        this.overlayStreetUrls = this.buildLayerUrls(layer, this.pathLegacy256);
                    } else if (layer.layerName.equals("bl_st_bg")) {
                        this.bikeStreetUrls = this.buildLayerUrls(layer, this.pathLegacy256);
                    } else if (layer.layerName.equals("ol_bc_hb")) {
                        this.overlayBicycleUrls = this.buildLayerUrls(layer, this.pathLegacy256);
                    } else if (layer.layerName.equals("ol_pn_rd")) {
                        this.overlayPoiUrls = this.buildLayerUrls(layer, this.pathLegacy256);
                    }
                }
            }

            this.rtsUrls = this.defaultRtsHosts();
            this.tileUrls256 = this.buildVersionUrls(this.path256);
            this.tileUrls512 = this.buildVersionUrls(this.path512);
            return true;
        }
    }

    public static class LayerData {
        public String layerName;
        public String layerDesc;
        public String baseLayer;
        public String layerFormat;
        public String legacyPath;

        public LayerData() {
        }

    }
}
