/*
 * Keeps the shared map setup state in one process-wide instance: a reference count of init calls,
 * the context, the app key, and a static cached MapResult stamped with the time it was stored.
 * init must run before loadData, since loadData needs the context stored by the first init.
 * loadData sets up server auth and requests map info, or reapplies the cached result and
 * re-requests only after 12 hours. Replies come back through handleMessage: what 1 updates the
 * cache and the view's layer URLs, and what 2 carries reverse-geocode results to a callback.
 * release undoes init and shuts down the data layer when the count reaches zero.
 */
package app.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Calendar;

import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.MapView;

import app.net.ApiConfig;
import app.net.DataManager;

import geo.Flags;

import app.map.net.RequestDispatcher;
import app.map.net.TileRequestService;
import app.map.net.TileResult;
import app.map.net.TileSourceFactory;
import app.map.net.VersionData;

import app.map.result.ErrorInfo;
import app.map.result.GeoInfo;
import app.map.result.MapInfo;
import app.map.result.MapResult;

import util.Guard;

/**
 * Map Data를 획득하는 주체들을 담당한다.
 */
public class MapDataProvider {
    
    private static MapDataProvider instance;
    /// 초기화 설정
    private String appKey = null;
    private int refCount = 0; //초기화 횟수
    private boolean started = false;
    private Context context = null;
    
    private static boolean enabled = true;
    private static boolean hasOverlay = false;
    private static String userAgent = null;
    private static MapResult cachedResult = null;
    private static long lastUpdateTime = 0;
    
    private MapDataProvider() {
    } // Singleton
    
    public static MapDataProvider getInstance() {
        if (instance == null)
            instance = new MapDataProvider();
        return instance;
    }

    /**
     * user agent 를 만들어 놓고 캐싱한다.
     */
    private final String buildUserAgent(Context context, String key) {
        // Once built, the value is static and reused, so later keys or contexts never change it;
        // an invalid context returns whatever is cached, possibly null.
        if (!Guard.isValid(context))
            return userAgent;
        
        if (userAgent == null) {
            String platform = "android";
            try {
                // URL-encoding keeps separators out of the parts, e.g. key "a b" with versionName
                // "1.2" gives "android_a+b_1.2". If encoding fails, the raw key stays; if the
                // package lookup fails, the version stays "0.0.0".
                key = URLEncoder.encode(key, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String version = "0.0.0";
            try {
                version = URLEncoder.encode(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            userAgent = platform + "_" + key + "_" + version;
        }
        return userAgent;
    }
    
    /**
     * 네트워크 에러 코드인데 에러메시지가 없으면 만들어 넣어줌
     */
    private TileResult fixErrorMessage(TileResult result) {
        
        // Mutates the given TileResult and returns the same object, so callers can pass its fields
        // straight into an ErrorInfo.
        if (result.message != null)
            return result;
        // Codes 1024 through 1038 inclusive get a generic network message. A message already set
        // is kept.
        if (result.code >= 1024 && result.code <= 1038)
            result.message = "Network error";
        return result;
    }
    
    private MapResult convertResult(MapInfo data) {
        MapResult result = new MapResult();
        
        VersionData versionData = data.versionData;
        // When prepare() is false, the result keeps MapResult's default URL lists.
        if (versionData.prepare()) {
            result.urls.vectorBuildingUrls = MapResult.copyUrls(versionData.vectorBuildingUrls);
            result.urls.overlayStreetUrls = MapResult.copyUrls(versionData.overlayStreetUrls);
            result.urls.bikeStreetUrls = MapResult.copyUrls(versionData.bikeStreetUrls);
            result.urls.rtsUrls = MapResult.copyUrls(versionData.rtsUrls);
            result.urls.overlayBicycleUrls = MapResult.copyUrls(versionData.overlayBicycleUrls);
            result.urls.overlayPoiUrls = MapResult.copyUrls(versionData.overlayPoiUrls);
            result.urls.tileUrls256 = MapResult.copyUrls(versionData.tileUrls256);
            result.urls.tileUrls512 = MapResult.copyUrls(versionData.tileUrls512);
        }

        return result;
    }
    
    private void checkNetwork() {

        if(!enabled)
            return;
        DataManager.getInstance().requestData(2);
    }
    
    private void notifyListener(GeoInfo geoInfo, ErrorInfo error, NMapActivity.MapCallback listener) {
        if (listener != null) 
            listener.onResult(geoInfo, error);
    }
    
    private void handleResult(MapResult result, Handler handler, MapView view) {
        // This is read before the cache is overwritten, so applyResult reports success to the view
        // only for the first result since the cache was empty.
        boolean appliedBefore = (cachedResult != null);

        cachedResult = result;
        lastUpdateTime = Calendar.getInstance().getTime().getTime();
        applyResult(result, handler, view, appliedBefore);

    }
    
    private void applyResult(MapResult result, Handler handler, MapView view, boolean appliedBefore) {
        // The cache and timestamp are already updated by handleResult, so a later load can still
        // apply them to a view.
        if (view == null)
            return;
        
        MapResult.Urls data = result.urls;
        // Tile URLs are pushed only behind this flag; the layer URLs below are always offered.
        if (Flags.tileUrlsEnabled) {
            view.getMapController().setTileUrls256(data.tileUrls256);
            view.getMapController().setTileUrls512(data.tileUrls512);
        }
        if (view.getMapController().setLayerUrls(data.vectorBuildingUrls, data.bikeStreetUrls,
                data.overlayStreetUrls, data.rtsUrls, data.overlayPoiUrls, data.overlayBicycleUrls)) {

            // Runs only when setLayerUrls reports a change. With overlays, the tile caches 0, 1
            // and 2 are cleared before the refresh.
            if (hasOverlay) {
                TileRequestService.requestCacheClear(handler, 0, 0);
                TileRequestService.requestCacheClear(handler, 0, 1);
                TileRequestService.requestCacheClear(handler, 0, 2);
            }
            view.getMapController().refreshLayers();
        }
        
        // loadDataInternal passes false here, so each load served from the cache reports init
        // success to the view again.
        if (!appliedBefore)
            view.notifyInitResult(null);
    }

    /**
     * serverType과 key로 서버 설정을 초기화한다.
     */
    protected void initAuth(int serverType, String key) {
        if (!enabled)
            return;
        ApiConfig.selectServer(serverType, key);
        // The secret comes from the appKey field set by loadData, not from the key argument, which
        // is the user agent.
        ApiConfig.secretKey = appKey;
        
    }
    
    /**
     * 좌표로 주소를 찾는 함수
     */
    public void findPlacemark(double longitude, double latitude, Handler handler) {
        if (!enabled)
            return;
        // userAgent is set by buildUserAgent during the first load, so this checks that a load has
        // happened.
        if (userAgent == null) {
            Log.e("NMapDataProvider", "findPlacemarkAtLocation: NMapView is not initialized yet.");
            return;
        }
        checkNetwork();
        // The reply arrives as message what 2 and is routed to the listener by handleMessage.
        TileRequestService.requestReverseGeocode(handler, 2, longitude, latitude);

    }

    /**
     * Tile Listener를 꺼내주는 함수
     */
    public TileItem.TileListener getOverlayListener() {
        return enabled ? TileRequestService.getInstance() : DefaultProvider.getInstance();
    }

    /**
     * Returns true for what 0, 1 and 2, and false for any other code so the caller can handle it.
     */
    public boolean handleMessage(Message msg, Handler handler, MapView view, NMapActivity.MapCallback listener) {
    
        switch (msg.what) {
        case 0:
            break;

        case 1: {
            if (msg.obj instanceof MapResult) {
                handleResult ((MapResult) msg.obj, handler, view);
            }
            else if (msg.obj instanceof  MapInfo) {
                handleResult(convertResult((MapInfo)msg.obj), handler, view);
            }
            else if (msg.obj instanceof TileResult) {
                TileResult res = fixErrorMessage((TileResult)msg.obj);
                // Once a result is cached, a failed refresh is not reported and the view keeps the
                // previous URLs.
                if (view != null && cachedResult == null)
                    view.notifyInitResult(new ErrorInfo(res.code, res.message));
            }
        } break;

        case 2:
            if (msg.obj instanceof GeoInfo)
                notifyListener((GeoInfo)msg.obj, null, listener);
            else if (msg.obj instanceof TileResult) {
                TileResult res = fixErrorMessage((TileResult)msg.obj);
                // A null listener silently drops both results and errors.
                notifyListener(null, new ErrorInfo(res.code, res.message), listener);
            }
            break;

        default:
            return false;
        }

        return true;
    
    }

    public void release(MapView view) {
        // reference count 를 줄인다.
        if (refCount > 0) {
            refCount--;
            if (refCount == 0) {
                if (enabled) {
                    // started is true when DataManager was already running at init, so this
                    // provider only releases a DataManager it initialized itself.
                    if (!started)
                        DataManager.getInstance().release();
                } else {
                    DefaultProvider.getInstance().release();
                }
            }
        }
    }
    
    public void loadDataInternal(String packageName, Handler handler, MapView view, 
            boolean updateOverlayHandler) {
        
        if (!enabled)
            return;
       
        // The first load sets up the server with the package-name user agent and then falls
        // through to request map info.
        if (cachedResult == null) {
            initAuth(3, buildUserAgent(context, packageName));
        }
        else {
            applyResult(cachedResult, handler, view, false);
            
            // 12시간이 지나지 않았으면 다시 요청하지 않는다.
            if (lastUpdateTime <= 0 || (Calendar.getInstance().getTime()
                    .getTime() - lastUpdateTime <= 12 * 60 * 60 * 1000)) {
                return;
            }
        }
        
        TileRequestService.requestMapInfo(handler, 1, 0);
        
    }
    
    public void loadData(String appKey, Handler handler, MapView view, boolean updateOverlayHandler) {
        // This is stored before loadDataInternal so initAuth copies the current key into
        // ApiConfig.
        this.appKey = appKey;
        if (!Guard.isValid(context))
            return;
        ApiConfig.setPackageName(context.getPackageName());
        loadDataInternal(context.getPackageName(), handler, view, updateOverlayHandler);
    }
    
    public void init(Context context, MapView view) {
        
        // Expiring a stale cache here makes the following loadData redo server setup instead of
        // reapplying old URLs.
        if (lastUpdateTime > 0 && (Calendar.getInstance().getTime()
                .getTime() - lastUpdateTime > 12 * 60 * 60 * 1000)) {
            cachedResult = null;
            lastUpdateTime = 0;
        }
            
        // Only the first of nested init calls sets anything up; the context is stored only then,
        // so later calls with another context keep the first one.
        if (refCount == 0) {
            if (enabled) {
                ApiConfig.setDebug(hasOverlay);
                // The tile source factory is passed only with overlays, and debug mode follows the
                // same flag.
                TileSourceFactory factory = hasOverlay ? TileSourceFactory.getInstance() : null;
                if (DataManager.getInstance().isReleased()){
                    DataManager.getInstance().init(context, RequestDispatcher.getInstance(), factory, false);
                    started = false;
                }
                else {
                    started = true;
                }
            } else {
                DefaultProvider.getInstance().init();
            }
            this.context = context;
        }
        
        refCount++;
    }
}
