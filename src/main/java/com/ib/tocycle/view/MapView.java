/*
 * Shows sites as map markers once onCreate has passed the network and login checks. initMap reads
 * the SiteInfo list, creates the map view, fills iconIds and builds the overlay. buildIconKey
 * turns each site's numeric fields into a key, and iconIds turns that key into the icon value for
 * the marker. Markers are numbered from 1 in list order, and the tap listener maps that number
 * back into sites.
 */
package com.ib.tocycle.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.SiteInfo;
import res.R;
import app.session.AppUtil;

import callout.BaseCalloutOverlay;
import callout.OverlayManager;
import callout.PoiOverlay;

import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.Overlay;

import geo.GeoPoint;

import poi.OverlayItem;
import poi.OverlayItemBuilder;
import map.overlay.LabelOverlay;
import map.overlay.LabelOverlayProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map screen with one marker per SiteInfo from the "data" extra. It opens only after Login has set
 * AppUtil.loggedIn.
 */
public class MapView extends NMapActivity {
	/**
	 * Marker ids index into this list, so its order must stay fixed after addSiteMarkers runs.
	 */
	private ArrayList<SiteInfo> sites;
	private RelativeLayout mapContainer;
	private com.nhn.android.maps.MapView mapView;
	private OverlayManager overlayManager;
	private LabelOverlayProvider iconSource = null;
	/**
	 * Six extra keys, 386 to 391, follow the 126 base keys that take 260 to 385.
	 */
	private HashMap<String, Integer> iconIds = new HashMap<String, Integer>();
	
	/**
	 * Builds the icon key for a site. Types 1-3 get "2" when stage is below 3, then one suffix
	 * each for satoKind and sungtoKind (1 "_y" through 7 "_ybr"; other values add nothing).
	 * Example: type 3, stage 5, satoKind 1, sungtoKind 2 gives "all_y_b".
	 */
	private String buildIconKey(int type, int stage, int satoKind, int sungtoKind, int comClass) {
		// The key starts empty, so a type outside 1-7, such as 0 from an empty category, ends up
		// with only the stage and kind suffixes.
		String key = "";
		
		switch (type) {
			case 1 : {
				key = "sungto";
				break;
			}
			case 2 : {
				key = "sato";
				break;
			}
			case 3 : {
				key = "all";
				break;
			}
			case 4 : {
				key = "gongsajang3";
				return key;
			}
			// Type 5 depends only on comClass and returns at once. A comClass outside 4-6 leaves the key
			// empty.
			case 5 : {
				switch(comClass) {
					case 4 : {
						key = "golzae";
						break;
					}
					case 5 : {
						key = "satozang";
						break;
					}
					case 6 : {
						key = "tochizang";
						break;
					}
				}
				return key;
			}
			case 6 : {
				return "private_sa";
			}
			case 7 : {
				return "private_sung";
			}
		}
		
		// For example, type 1, stage 2, satoKind 0 and sungtoKind 3 give "sungto2_yb".
		if(stage < 3)
			key += "2";
		
		switch(satoKind) {
			case 1 : key += "_y"; break;
			case 2 : key += "_b"; break;
			case 3 : key += "_yb"; break;
			case 4 : key += "_r"; break;
			case 5 : key += "_yr"; break;
			case 6 : key += "_br"; break;
			case 7 : key += "_ybr"; break;
		}
		
		switch(sungtoKind) {
			case 1 : key += "_y"; break;
			case 2 : key += "_b"; break;
			case 3 : key += "_yb"; break;
			case 4 : key += "_r"; break;
			case 5 : key += "_yr"; break;
			case 6 : key += "_br"; break;
			case 7 : key += "_ybr"; break;
		}
		
		return key;
	}
	
	/**
	 * The map view is created and added before addSiteMarkers hands it to OverlayManager, and
	 * iconIds is filled before the markers look up their keys.
	 */
	private void initMap() {
		//데이터 받기
		sites = getIntent().getParcelableArrayListExtra("data");
		
		//상단 타이틀 설정
		((TextView) findViewById(R.id.top_title)).setText("맞춤정보 검색");
		
		//맵 컨테이너 뷰 세팅
		mapContainer = (RelativeLayout) findViewById(R.id.lay_container_map);
		
		//지도뷰 세팅
		mapView = new com.nhn.android.maps.MapView(this);
		mapView.setNcpClientId("YOUR_NCP_CLIENT_ID");
		
		//지도뷰 컨테이너에 추가
		mapContainer.addView(mapView);
		
		//지도터치 활성화, 확대축소 슬라이더 비활성화
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(false, null);
		
		//리소스 해쉬 세팅
		registerIconIds();
		
		//마커 추가
		addSiteMarkers();
	}
	
	/**
	 * Each index i from 0 to 125 encodes one key, which maps to i + 260. For example, i = 36 gives
	 * "all", 36/7 = 5 is odd so "2" is added, (36-28)/14 = 0 adds "_y" and 36%7 = 1 adds "_b", so
	 * "all2_y_b" maps to 296.
	 */
	private void registerIconIds() {
		//base key setting
		for (int i = 0; i < 126; i++) {
			String key;
			
			if(i < 14) // sungto
				key = "sungto";
			else if(i >= 14 && i < 28) // sato
				key = "sato";
			else // all
				key = "all";
			
			// Within each block of 14 indices, the first seven get no "2" and the next seven do,
			// matching buildIconKey's rule for stage below 3.
			if((i / 7)%2 == 1) //2
				key += "2";
				
			if(i < 28);
			else
				switch((i - 28)/14) {
					case 0 : key += "_y"; break;
					case 1 : key += "_b"; break;
					case 2 : key += "_yb"; break;
					case 3 : key += "_r"; break;
					case 4 : key += "_yr"; break;
					case 5 : key += "_br"; break;
					case 6 : key += "_ybr"; break;
				}
			
			switch(i%7) {
				case 0 : key += "_y"; break;
				case 1 : key += "_b"; break;
				case 2 : key += "_yb"; break;
				case 3 : key += "_r"; break;
				case 4 : key += "_yr"; break;
				case 5 : key += "_br"; break;
				case 6 : key += "_ybr"; break;
			}

			iconIds.put(key, i + 260);
		}
		
		//extra key setting
		iconIds.put("gongsajang3", 386);
		iconIds.put("golzae", 387);
		iconIds.put("satozang", 388);
		iconIds.put("tochizang", 389);
		iconIds.put("private_sa", 390);
		iconIds.put("private_sung", 391);
	}
	
	private final PoiOverlay.EventListener balloonListener = new PoiOverlay.EventListener() {
		Intent intent;
		
		@Override
		public void onItemTap(PoiOverlay overlay, OverlayItem item) {
		}
		
		@Override
		public void onItemInfoTap(PoiOverlay overlay, OverlayItem item) {
			try{
				intent = new Intent(MapView.this, FitInfoResultDetail.class);
				// addSiteMarkers numbers items from 1, so getId() - 1 is the position in sites.
				intent.putExtra("gongsaName", sites.get(item.getId() - 1).getName());
				intent.putExtra("gongsaNum", sites.get(item.getId() - 1).getNumber());
				intent.putExtra("stage", sites.get(item.getId() - 1).getStage());
				intent.putExtra("step", sites.get(item.getId() - 1).getStep());
				intent.putExtra("tsNum", "");
				intent.putExtra("visible", true);
				MapView.this.startActivity(intent);
			}
			catch (ActivityNotFoundException ex) {
				// If FitInfoResultDetail cannot be resolved, the exception is only printed and the
				// map stays open.
				System.out.println(" ActivityNotFoundException 예외 발생");
			}
		}
	};
	
	/**
	 * Creates the label provider, the OverlayManager and a builder sized to the site count, adds
	 * one item per site with id i + 1, then turns the builder into a PoiOverlay and attaches the
	 * tap listener and the callout factory.
	 */
	public void addSiteMarkers() {
		//iconSource 생성
		iconSource = new LabelOverlayProvider(this);
		
		//OverlayManager 생성
		overlayManager = new OverlayManager(this, mapView, iconSource);
		
		//전체 ItemCount
		int itemCount = sites.size();
		
		//OverlayItemBuilder 생성
		OverlayItemBuilder itemBuilder = new OverlayItemBuilder(itemCount, iconSource);
		itemBuilder.beginItems(itemCount);
		
		//마커 데이터 입력
		for (int i = 0; i < itemCount; i++) {
			SiteInfo site = sites.get(i);
			
			// An empty string parses as 0, while any other non-numeric value throws
			// NumberFormatException and ends the marker loop.
			int type = site.getCategory().equals("")?0:Integer.parseInt(site.getCategory());
			int stage = site.getStage().equals("")?0:Integer.parseInt(site.getStage());
			int colorCode = site.getColorCode().equals("")?0:Integer.parseInt(site.getColorCode());
			int kind = site.getKind().equals("")?0:Integer.parseInt(site.getKind());
			
			//아이콘 인덱스 산출
			// A category 5 site takes its sub-kind (comClass: 4 golzae, 5 satozang, 6 tochizang) from kind.
			int iconId = iconIds.get(buildIconKey(type, stage, colorCode, kind, kind));
			// The label reads name;company:tsNum(address), and the last argument, i + 1, is the id
			// the tap listener uses.
			OverlayItem item = itemBuilder.addItem(null, site.getName() + ";" + site.getCompany() + ":" + site.getTsNum() + "(" + site.getAddress() + ")", iconId, i + 1);
			item.setInfoEnabled(true);
			// Longitude is passed first and latitude second, and both must parse as doubles.
			item.setPoint(new GeoPoint(Double.parseDouble(site.getLongitude()), Double.parseDouble(site.getLatitude())));
			itemBuilder.endItems();
		}
		
		//PoiOverlay 추가
		PoiOverlay poiOverlay = overlayManager.createPoiOverlay(itemBuilder, null);
		
		if (poiOverlay != null)
		poiOverlay.zoomToItems(0);
		poiOverlay.setEventListener(balloonListener);
		
		// Each callout is drawn as a LabelOverlay built from the tapped item, its bounds and the
		// app resources.
		overlayManager.setBalloonFactory(new OverlayManager.BalloonFactory() {
			@Override
			public BaseCalloutOverlay createBalloon(Overlay overlay, com.nhn.android.maps.OverlayItem overlayItem, Rect bounds) {
				return new LabelOverlay(overlay, overlayItem, bounds, getResources());
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_view);
		
		// Without a network, the dialog button goes to ToCycleMain and initMap never runs.
		if(!AppUtil.isNetworkConnected(MapView.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("안내").setMessage("네트워크에 연결되어 있지 않습니다." + "네트워크 연결후 다시 시도해 주세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MapView.this, ToCycleMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			builder.show();
		}
		else {
			// Login sets loggedIn on success. Without it, the user is sent to Login and this
			// screen finishes.
			if(!AppUtil.loggedIn) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("안내").setMessage("로그인 후 이용가능한 메뉴입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MapView.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MapView.this.finish();
					}
				});
				builder.show();
			}
			else {
				initMap();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_one, menu);
		return true;
	}
}
