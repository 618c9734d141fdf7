/*
 * Shows a map screen where the user places a single location marker and then searches for sites
 * around it. The marker can be placed from the device location, an address lookup, a map
 * interaction, or one of the user's saved sites. Network requests run on worker threads through
 * ServerCheck, and their results come back to the UI thread as runnables posted on the shared
 * handler. ServerCheck.isAvailable is checked before most requests start. The longitude and
 * latitude strings are the shared state. Every marker source writes them, and the site search and
 * result list read them. Site results are kept in searchResults and drawn as markers whose icon
 * ids come from markerIdMap.
 */
package com.ib.tocycle.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.maps.MapController;
import com.nhn.android.maps.MapView;
import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.Overlay;

import app.model.GongsaInfo;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringArrayIds;
import app.res.ViewIds;
import app.session.AppUtil;
import app.session.ServerCheck;

import callout.BaseCalloutOverlay;
import callout.OverlayManager;
import callout.PoiOverlay;

import geo.GeoPoint;

import map.overlay.LabelOverlay;
import map.overlay.LabelOverlayProvider;

import app.map.result.ErrorInfo;
import app.map.result.GeoInfo;

import poi.OverlayItem;
import poi.OverlayItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map activity base class supplies findPlacemarkAtLocation and setMapDataProviderListener, and
 * both are used below.
 */
public class ToCycleSearch extends NMapActivity {

	private MapController mapController;
	private MapView mapView;
    private RelativeLayout mapContainer;
	/**
	 * The collapsible search form. Both the toggle button and a started site search hide it.
	 */
	LinearLayout searchPanel;
	EditText searchInput;
	private LocationManager locationManager;

	/**
	 * Tracks whether searchPanel is shown. The toggle reads it to pick a direction, so every place
	 * that changes the panel also updates this flag and the button label.
	 */
	boolean listVisible = true;

	private OverlayManager mapOverlayManager;
	private PoiOverlay resultOverlay;
	/**
	 * The only item of myLocationOverlay, created in initMapOverlays. It stays null if the builder
	 * returned no item, and mapTapListener then does nothing.
	 */
	OverlayItem myLocationMarker;
	PoiOverlay myLocationOverlay;
	private LabelOverlayProvider resourceProvider = null;
	/**
	 * Maps a marker key built by getMarkerKey to an icon resource id. fillMarkerIds fills it once
	 * from initViews, and showGongsaMarkers only reads it.
	 */
	private HashMap<String, Integer> markerIdMap = new HashMap<String, Integer>();

	/**
	 * Created in initViews on the UI thread. Worker threads post UI work through it, and it is
	 * also handed to ServerCheck.requestServer.
	 */
	Handler handler;


	/**
	 * Kept as strings because they are sent as-is in request parameters and intent extras. Both
	 * are null until a location source sets them.
	 */
	String longitude;
	String latitude;
	/**
	 * The last non-null site search response. A non-null value enables the result list button, and
	 * marker item ids minus one index into it.
	 */
	JSONArray searchResults;

	/**
	 * Flips the search panel between shown and hidden and changes the toggle button's label to
	 * match.
	 */
	private final View.OnClickListener toggleListener = new Button.OnClickListener(){
		@Override
		public void onClick(final View v) {
			if (v.getId() == ViewIds.toggleButton) {
				if(listVisible){
					searchPanel.setVisibility(View.GONE);
					((Button) findViewById(ViewIds.toggleButton)).setText("보 임");
					listVisible = false;
				}else{
					searchPanel.setVisibility(View.VISIBLE);
					((Button) findViewById(ViewIds.toggleButton)).setText("숨 김");
					listVisible = true;
				}
			}
		}
	};

	/**
	 * One shared instance, so its inoutPlan, tsGubun and distance fields set during a click are
	 * still there when the thread started by that click reads them.
	 */
	private final View.OnClickListener buttonListener = new SearchClickHandler();

	/**
	 * Dispatches clicks by view id. Its fields are written on the UI thread before a worker thread
	 * starts and are read inside that thread's run.
	 */
	class SearchClickHandler implements View.OnClickListener {
		int inoutPlan;
		int tsGubun;
		int distance;

		/**
		 * Written by all three worker threads. The runnable each thread posts reads whatever value
		 * was stored last.
		 */
		JSONArray resultArray;

		public void onClick(final View v) {
			// Branches that return early leave this null. Every branch that reaches the show call
			// at the end has set it first.
			Toast toast = null;
			// The address search accepts exactly one word. The text is trimmed first, so " A"
			// passes, while "A B" has a space at index 1 and is rejected.
			if(v.getId() == ViewIds.addressSearchButton){
				//영역, 지번, 주소 등으로 주소검색
				if(searchInput.getText().toString() == null || "".equals(searchInput.getText().toString())){
		        	toast = Toast.makeText(ToCycleSearch.this, "검색하려는 읍,면 또는 동을 입력하세요.", Toast.LENGTH_SHORT);
				}else if(searchInput.getText().toString().trim().indexOf(" ") > 0){
					toast = Toast.makeText(ToCycleSearch.this, "검색하려는 읍,면 또는 동만 입력하세요.", Toast.LENGTH_SHORT);
				}else{
					// The busy check comes before any UI change, so a refused request leaves the
					// progress view and keyboard as they were.
					if(ServerCheck.isAvailable()){
						findViewById(ViewIds.progressLayout).setVisibility(View.VISIBLE);
						//검색버튼 클릭시 키보드 감추기
						InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					    imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0); 
						Thread addressSearchThread = new AddressSearchThread();
						addressSearchThread.start();
					}else{
						Toast.makeText(ToCycleSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
					}
					return;
				}
			}else if(v.getId() == ViewIds.siteSearchButton){
				//지도 내의 현장 조회
				String searchStr = searchInput.getText().toString();
				
				// HintSpinnerAdapter hides the last array entry and uses it as a hint. A selected
				// position equal to getCount therefore means the user never picked a value.
				inoutPlan = ((Spinner)findViewById(ViewIds.inoutPlanSpinner)).getSelectedItemPosition();
				tsGubun = ((Spinner)findViewById(ViewIds.tsGubunSpinner)).getSelectedItemPosition();
				distance = ((Spinner)findViewById(ViewIds.distanceSpinner)).getSelectedItemPosition();
					
				// When the hint is still selected, inoutPlan and tsGubun fall back to position 0
				// and distance falls back to position 1. The spinners are moved to show those
				// defaults.
				if(inoutPlan == ((Spinner)findViewById(ViewIds.inoutPlanSpinner)).getAdapter().getCount()){
					inoutPlan = 0;
					((Spinner)findViewById(ViewIds.inoutPlanSpinner)).setSelection(0);
				}
				if(tsGubun == ((Spinner)findViewById(ViewIds.tsGubunSpinner)).getAdapter().getCount()){
					tsGubun =0;
					((Spinner)findViewById(ViewIds.tsGubunSpinner)).setSelection(0);
				}
				if(distance == ((Spinner)findViewById(ViewIds.distanceSpinner)).getAdapter().getCount()){
					distance =1;
					((Spinner)findViewById(ViewIds.distanceSpinner)).setSelection(1);
				}
				
				// A site search needs both search text and coordinates. The coordinates come from
				// location, address lookup, a marker move or a saved site.
				if(searchStr == null || searchStr.equals("") || longitude == null || longitude.equals("") ||
					latitude == null || latitude.equals("")	){
		        	toast = Toast.makeText(ToCycleSearch.this, "검색할 읍,면,동을 입력한후 상세위치를 검색해 주세요", Toast.LENGTH_SHORT);
				}else{
					//검색폼 접기
					searchPanel.setVisibility(View.GONE);
					((Button) findViewById(ViewIds.toggleButton)).setText("보 임");
					listVisible = false;
					
					findViewById(ViewIds.progressLayout).setVisibility(View.VISIBLE);
					//검색버튼 클릭시 키보드 감추기
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0); 
				
					
					// Converts the distance position into the value sent to the server. For
					// example, position 1 (also the fallback above) becomes 10, and position 5
					// becomes 40. Any other position keeps its raw value.
					switch(distance){
					case 0: distance = 5;
					break;
					case 1: distance = 10;
					break;
					case 2: distance = 15;
					break;
					case 3: distance = 20;
					break;
					case 4: distance = 30;
					break;
					case 5: distance = 40;
					break;
					
					}
					
					
					// TrafficSearchThread reads inoutPlan, tsGubun and the converted distance from
					// this handler's fields. The conversion above must therefore happen before
					// start.
					if(ServerCheck.isAvailable()){
						Thread trafficSearchThread = new TrafficSearchThread();
						trafficSearchThread.start();
					}else{
						Toast.makeText(ToCycleSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
					}
					return;
				}

			} else if(v.getId() == ViewIds.resultListButton){
				//검색결과 리스트 보여주기
				int inoutPlan = ((Spinner)findViewById(ViewIds.inoutPlanSpinner)).getSelectedItemPosition();
				int tsGubun = ((Spinner)findViewById(ViewIds.tsGubunSpinner)).getSelectedItemPosition();
				int distance = ((Spinner)findViewById(ViewIds.distanceSpinner)).getSelectedItemPosition();
				int distance_int = 0;
				// Non-null only once a site search has stored a response in searchResults.
				String state = searchResults == null ? null : "is exist";
				switch(distance){
				case 0: distance_int = 5;
				break;
				case 1: distance_int = 10;
				break;
				case 2: distance_int = 15;
				break;
				case 3: distance_int = 20;
				break;
				case 4: distance_int = 30;
				break;
				case 5: distance_int = 40;
				break;
				default: distance_int = distance;
				}

				if(state != null){
					if(ServerCheck.isAvailable()){
						// The same coordinates and filters used for the map search are passed as
						// string extras, so the result screen can repeat the query.
						Intent list = new Intent(ToCycleSearch.this, ToCycleSearchResult.class);
						list.putExtra("x",longitude);
						list.putExtra("y",latitude);
						list.putExtra("inoutPlan",inoutPlan+"");
						list.putExtra("tsGubun",tsGubun+"");
						list.putExtra("distance",distance_int+"");
						startActivity(list);
						return;
					}else{
						toast = Toast.makeText(ToCycleSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT);
					}
				}else {
					toast = Toast.makeText(ToCycleSearch.this, "위치검색 후 결과를 볼 수 있습니다.", Toast.LENGTH_SHORT);
				}



			}else if(v.getId() == ViewIds.helpButton){
				//도움말 표시
				findViewById(ViewIds.helpLayout).setVisibility(View.VISIBLE);
				return;
			}else if(v.getId() == ViewIds.helpCloseButton){
				//도움말 내리기
				findViewById(ViewIds.helpLayout).setVisibility(View.GONE);
				return;
			}else if(v.getId() == ViewIds.mySiteButton){
				//내의 현장 버튼
				if(AppUtil.loggedIn){
					if(ServerCheck.isAvailable()){
						// The site list is fetched once. Later taps reuse the cached gongsaList
						// and open the context menu directly.
						if(gongsaList == null){
							findViewById(ViewIds.progressLayout).setVisibility(View.VISIBLE);
							//검색버튼 클릭시 키보드 감추기
							InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
						    imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0); 
							findViewById(ViewIds.helpLayout).setVisibility(View.GONE);
							Thread getGongsalistThread = new GongsaListThread();
							getGongsalistThread.start();
						}else{
							openContextMenu(findViewById(ViewIds.mySiteButton));
						}
						return;
					}else{
						toast = Toast.makeText(ToCycleSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT);
					}
				}else{
					//로그인 페이지 이동
					AlertDialog.Builder builder = new AlertDialog.Builder(ToCycleSearch.this);
					builder.setTitle("안내")
					.setMessage("로그인 후에 이용 가능합니다.\n로그인 하시겠습니까?")
					.setPositiveButton("확인", new LoginDialogClickListener() )
					.setNegativeButton("취소", null);
					builder.show();
					return;
				}


			}else{
				return;
			}
			toast.show();
		}

		/**
		 * Opens Login with FLAG_ACTIVITY_CLEAR_TOP, so an existing Login instance in the task is
		 * brought forward rather than stacked.
		 */
		class LoginDialogClickListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent login = new Intent(ToCycleSearch.this, Login.class);
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ToCycleSearch.this.startActivity(login);
			}
		}

		/**
		 * Sends the raw input text as searchStr. If requestServer returns false, the thread ends
		 * without posting its own result runnable.
		 */
		class AddressSearchThread extends Thread{
			public void run(){
				String params = "searchStr="+searchInput.getText().toString();
				String url = "https://www.service.example/mobile/addrSearch.asp";
				if(!ServerCheck.requestServer(url, params, ToCycleSearch.this, handler))return;

				resultArray = ServerCheck.getResponseArray();
				handler.post(new AddressResultRunnable());
			}
			/**
			 * Runs on the UI thread. It shows either an error, a no-match message, or the list of
			 * matching areas.
			 */
			class AddressResultRunnable implements Runnable  {
				public void run() {
					String errorCheck = "";
					if(resultArray != null){
						try {
							// A first element whose "isEmpty" is "true" means no match. A missing
							// key or an empty array throws here, leaves errorCheck empty, and the
							// code goes on to build the list.
							errorCheck = resultArray.getJSONObject(0).getString("isEmpty");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(resultArray == null) Toast.makeText(ToCycleSearch.this, "일시적인 장애가 발생되었습니다.", Toast.LENGTH_SHORT).show();

					if("true".equals(errorCheck)){
						Toast.makeText(ToCycleSearch.this, "주소를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
					}else if(resultArray != null){
						// At least one slot is allocated, so an empty response still has room for
						// the no-result row.
						String[] resultStr = resultArray.length() > 0 ? new String[resultArray.length()] : new String[1];
						
						if(resultArray.length() > 0){
							for(int i = 0; i < resultArray.length(); i++){
								try {
									JSONObject result = resultArray.getJSONObject(i);
									// Each row is "sido gugun dong" joined by single spaces. This
									// text is later sent back as the addr parameter by
									// AddressLookupThread. A row that fails to parse stays null.
									resultStr[i] = result.getString("sido") + " " + result.getString("gugun")+ " " + result.getString("dong");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else{
							resultStr[0] = "검색결과가 없습니다.";
						}

						// A new adapter replaces the previous search's rows each time.
						suggestionAdapter = new SearchResultAdapter(ToCycleSearch.this, LayoutIds.addressItem, resultStr);
						suggestionList.setAdapter(suggestionAdapter);
						((RelativeLayout) findViewById(ViewIds.addressListLayout)).setVisibility(View.VISIBLE);
					}
					findViewById(ViewIds.progressLayout).setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Sends the current coordinates and the filter values prepared by the click handler.
		 */
		class TrafficSearchThread extends Thread {
			public void run() {
				String params = "x="+ longitude +"&y="+ latitude +"&inoutPlan="
				+ inoutPlan +"&tsGubun="+ tsGubun +"&distance="+ distance;
				String url = "https://www.service.example/mobile/tsSearch.asp";
				if(!ServerCheck.requestServer(url, params, ToCycleSearch.this, handler))return;
				
				// These two checks only write debug logs. They test the response and the shared
				// field before the field is overwritten.
				if(ServerCheck.getResponseArray() == null) Log.d("STATE", "DataManager.getJsonArray() null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				if(resultArray == null) Log.d("STATE", "jsonArray null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				resultArray = ServerCheck.getResponseArray();
				handler.post(new TrafficResultRunnable());
			}
			/**
			 * A null response leaves searchResults and the drawn markers from the previous search
			 * in place, and only hides the progress view.
			 */
			class TrafficResultRunnable implements Runnable  {
				public void run() {
			            
					if(resultArray != null){
						ToCycleSearch.this.searchResults = resultArray;
						showGongsaMarkers(resultArray);
					}
					findViewById(ViewIds.progressLayout).setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Requests the logged-in user's sites using AppUtil.userId as memNum.
		 */
		class GongsaListThread extends Thread {
			public void run() {
				String params = "memNum=" + AppUtil.userId;
				String url = "https://www.service.example/mobile/gongsaList.asp";
				if(!ServerCheck.requestServer(url, params, ToCycleSearch.this, handler))return;
				
				resultArray = ServerCheck.getResponseArray();
				
				try {
					if(resultArray == null){
						handler.post(new GongsaErrorToastRunnable());
					}else if(resultArray.getJSONObject(0).has("isEmpty")){
						handler.post(new EmptyGongsaToastRunnable());
					}else{
						// Entries that fail to parse are skipped. Context menu ids are therefore
						// indexes into gongsaList, not into resultArray.
						gongsaList = new ArrayList<GongsaInfo>(); 
						for(int i = 0; i < resultArray.length(); i++){
							try {
								JSONObject gongsa = resultArray.getJSONObject(i);
								gongsaList.add(new GongsaInfo(gongsa.getString("gongsaName"), gongsa.getDouble("x"), gongsa.getDouble("y")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.post(new OpenGongsaMenuRunnable());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Posted after whichever result runnable was posted above. The handler runs them
				// in order, so the progress view hides after the toast or menu.
				handler.post(new HideProgressRunnable());

			}
			class GongsaErrorToastRunnable implements Runnable  {
				public void run() {
					Toast.makeText(ToCycleSearch.this, "일시적인 장애가 발생되었습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			class EmptyGongsaToastRunnable implements Runnable  {
				public void run() {
					Toast.makeText(ToCycleSearch.this, "등록된 공사현장이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			class OpenGongsaMenuRunnable implements Runnable  {
				public void run() {
					openContextMenu(findViewById(ViewIds.mySiteButton));
				}
			}
			class HideProgressRunnable implements Runnable  {
			    public void run() {
					findViewById(ViewIds.progressLayout).setVisibility(View.GONE);
			    }
			}
		}
	}

	/**
	 * Only onMapInit acts; the other callbacks are empty.
	 */
	private final MapView.MapViewListener mapStateListener = new MapView.MapViewListener() {
		public void onZoomLevelChange(MapView mapView, int error) {
		}

		public void onAnimationStateChange(MapView mapView, int initState, int state) {
		}

		public void onMapUpdated(MapView mapView) {
		}

		public void onMapInit(MapView mapView, ErrorInfo errorInfo) {
			if (errorInfo == null) { // success
				// On a successful init the map centres on a fixed point at zoom level 11.
				mapController.setCenterWithZoom(new GeoPoint(126.978371, 37.5666091), 11);
			} else { // fail
				Log.e("NMAP", "onMapIniHandler: error=" + errorInfo.toString());
			}
		}

		public void onCenterChanged(MapView mapView, GeoPoint geoPoint) {
		}

	};

	/**
	 * On a result without error, it writes the returned place text into the search box. It then
	 * clears the location overlay's selection and selects the location marker again by its id.
	 */
	private final NMapActivity.MapCallback mapTapListener = new NMapActivity.MapCallback() {
		public void onResult(GeoInfo data, ErrorInfo error) {
			if (error == null) {
				if(myLocationMarker == null || myLocationOverlay == null) return;
				myLocationOverlay.clearSelection();

				if(data != null){
					searchInput.setText(data.toString());
				}

				myLocationOverlay.selectItemByIdentifier(myLocationMarker.getId(), false);
			}
		}
	};
	
	private final PoiOverlay.SelectionListener markerSelectListener = new PoiOverlay.SelectionListener() {
		// Moving the location marker copies its point into the longitude and latitude strings
		// that the searches send.
		public void onMoved(final PoiOverlay poiOverlay, final OverlayItem select) {
			GeoPoint geo = select.getPoint();
			longitude = "" + geo.getLongitude();
			latitude = "" + geo.getLatitude();
			//점 이동에 따른 위도,경도 요청 
			findPlacemarkAtLocation(geo.getLongitude(), geo.getLatitude());
		}
	};

	/**
	 * Each marker's item id is its searchResults index plus one, as assigned in showGongsaMarkers.
	 * The id minus one is the index used here.
	 */
	private final PoiOverlay.EventListener infoClickListener = new PoiOverlay.EventListener() {
		Intent intent;
		
		@Override
		public void onItemTap(PoiOverlay overlay, OverlayItem item) {
			
			
		}

		@Override
		public void onItemInfoTap(PoiOverlay overlay, OverlayItem item) {
			try {
				int tsClass = Integer.parseInt(searchResults.getJSONObject(item.getId() - 1).getString("tsClass"));
				// tsClass picks the detail screen: below 4, exactly 4, exactly 5, and every other
				// value each open a different activity.
				if(tsClass < 4)	{
					intent = new Intent(ToCycleSearch.this, FitInfoResultDetail.class);
				}else if(tsClass == 4){
					intent = new Intent(ToCycleSearch.this, DuplicateGongsa.class);
				}else if(tsClass == 5){
					intent = new Intent(ToCycleSearch.this, GoljaeView.class);
				}else{
					intent = new Intent(ToCycleSearch.this, PrivateView.class);
				}
				// All four extras come from the same result object. Only tsNum and visible are
				// fixed values.
				intent.putExtra("gongsaName", searchResults.getJSONObject(item.getId() - 1).getString("gongsaName"));
				intent.putExtra("gongsaNum", searchResults.getJSONObject(item.getId() - 1).getString("gongsaNum"));
				intent.putExtra("stage", searchResults.getJSONObject(item.getId() - 1).getString("stage"));
				intent.putExtra("step", searchResults.getJSONObject(item.getId() - 1).getString("step"));
				intent.putExtra("tsNum", "");
				intent.putExtra("visible", false);
				
				startActivity(intent);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Inflates LayoutIds.addressItem itself and writes the row text into its addressText view. A
	 * null entry leaves that view's text unchanged.
	 */
	class SearchResultAdapter extends ArrayAdapter<String>{
		String[] items;

		public SearchResultAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final View v;
			// A recycled convertView is reused instead of inflating a new row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(LayoutIds.addressItem, null);
			}else{
				v = convertView;
			}
			if (items[position] != null)
			{
		    	TextView textview = (TextView) v.findViewById(ViewIds.addressText);
		    	textview.setText(items[position]);
			}
			return v;
		}
	}


	ListView suggestionList;
	SearchResultAdapter suggestionAdapter;

	private final AdapterView.OnItemClickListener suggestionClickListener = new SuggestionClickHandler();
	
	/**
	 * Takes the tapped row's text and resolves it to coordinates in a worker thread.
	 */
	class SuggestionClickHandler implements AdapterView.OnItemClickListener{
		String selectedAddress;
		JSONObject addressJson;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(ServerCheck.isAvailable()){
				// The address comes from the row's text view, not from the adapter array, so it is
				// the exact string the row displays.
				selectedAddress = ((TextView)view.findViewById(ViewIds.addressText)).getText().toString();
				
				// The UI change is posted to run on a later turn of the handler. The lookup thread
				// below may therefore start before the list is hidden.
				handler.post(new ShowSelectedRunnable());

				Thread addressLookupThread = new AddressLookupThread();
				addressLookupThread.start();
			}else{
				Toast.makeText(ToCycleSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
		}
		
		class ShowSelectedRunnable implements Runnable  {
		    public void run() {
				findViewById(ViewIds.progressLayout).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(ViewIds.addressListLayout)).setVisibility(View.GONE);

				searchInput.setText(selectedAddress);
		    }
		}

		/**
		 * Sends the selected "sido gugun dong" text as addr.
		 */
		class AddressLookupThread extends Thread {
			public void run() {
				String params = "addr=" + selectedAddress;
				String url = "https://www.service.example/map/convertAddr.asp";
				if(!ServerCheck.requestServer(url, params, ToCycleSearch.this, handler))return;
				
				// If the response is null or lacks x or y, longitude and latitude keep their
				// previous values; with none yet, the marker is neither moved nor selected.
				addressJson = ServerCheck.getResponseObject();
				if(addressJson != null){
					try {
						longitude = addressJson.getString("x");
						latitude = addressJson.getString("y");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				handler.post(new ApplyCoordsRunnable());
			}
			/**
			 * Parses the stored coordinate strings, moves the location marker there, and selects
			 * it. The progress view is hidden in every case.
			 */
			class ApplyCoordsRunnable implements Runnable  {
				public void run() {
					if(longitude != null && latitude != null){
						myLocationMarker.setPoint(new GeoPoint(Double.parseDouble(longitude), Double.parseDouble(latitude)));
						myLocationOverlay.selectItemAt(0, true);
					}
					findViewById(ViewIds.progressLayout).setVisibility(View.GONE);
				}
			}
		}
	}
	
    /**
     * 0 means GPS and 1 means the network provider. locationTimer moves from 0 to 1 once.
     */
    private int locationMode;
    /**
     * Null until GongsaListThread loads it. The context menu methods index into it by menu item
     * id.
     */
    ArrayList<GongsaInfo> gongsaList;

    /**
     * Handles the first fix only. It cancels the timeout, stores and shows the position, requests
     * the place text, and stops updates, so later fixes do not move the marker.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(final Location location) {
            locationTimer.cancel();
            longitude = "" + location.getLongitude();
            latitude = ""+ location.getLatitude();
            AppUtil.logVerbose(longitude +" - " + latitude);
            myLocationMarker.setPoint(new GeoPoint(location.getLongitude(), location.getLatitude()));
			
			myLocationOverlay.selectItemAt(0, true);
            
			
			//점 이동에 따른 위도,경도 요청 
			findPlacemarkAtLocation(location.getLongitude(), location.getLatitude());
			AppUtil.logVerbose("위치찾기");
            locationManager.removeUpdates(locationListener);
            findViewById(ViewIds.progressLayout).setVisibility(View.GONE);
        }

        public void onProviderDisabled(final String provider) {
        	AppUtil.logVerbose("위치찾기 끝");
        }

		public void onProviderEnabled(final String provider) {
        	AppUtil.logVerbose("위치찾기 시작");
        }

        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        	AppUtil.logVerbose(""+status);
        }
    };
    
    /** 10초 안에 위치를 찾지 못하면 기지국으로 다시 찾고, 그래도 찾지 못하면 현재 위치를 찾을 수 없다고 알린다. */
    private CountDownTimer locationTimer = new CountDownTimer(10000, 1000) {

		// Runs when no fix arrived within the 10 second window.
		@Override
		public void onFinish() {
			// On API 23 and later without the fine location permission, it returns before touching
			// the location manager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				android.support.v4.content.ContextCompat.checkSelfPermission(ToCycleSearch.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	            return;
	        }
	        // The current provider is removed before any switch, so GPS and network updates are
	        // never requested at the same time by this timer.
	        locationManager.removeUpdates(locationListener);
	        
	        if(locationMode == 0){
	        	//Gps 모드에서 위치 수신이 되지 않으면 기지국 모드로 변경해서 위치조회
	        	locationMode = 1;
	        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
	        	// Restarting the timer gives the network provider its own 10 second window. On the
	        	// second expiry locationMode is 1, so the code reports failure instead of
	        	// retrying.
	        	start();
	        	Toast.makeText(ToCycleSearch.this, "GPS수신상태가 좋지 못하여 기지국으로 현재 위치를 찾습니다.", Toast.LENGTH_SHORT).show();
	        }else{
	        	findViewById(ViewIds.progressLayout).setVisibility(View.GONE);
	        	Toast.makeText(ToCycleSearch.this, "현재위치를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
	        }
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Logging only. The remaining time and mode do not change behaviour.
			AppUtil.logVerbose("검색시간 - " + millisUntilFinished +" - " + locationMode);
		}
    };

    

	/**
	 * Builds the key that markerIdMap is looked up with. Classes 1 to 3 build a base name, add "2"
	 * when stage is below 3, then add one suffix for satoKind and one for sungtoKind. Classes 4 to
	 * 7 return fixed keys. For example, tsClass 3, stage 4, satoKind 1 and sungtoKind 2 give
	 * "all_y_b", which maps to 289.
	 */
	private String getMarkerKey(int tsClass, int stage, int satoKind, int sungtoKind, int comClass) {
		String markerKey = "";
		switch (tsClass)
		{
		case 1:
			markerKey = "sungto";
			break;
		case 2:
			markerKey = "sato";
			break;
		case 3:
			markerKey = "all";
			break;
		case 4:
			markerKey = "gongsajang3";
			return markerKey;
		// Class 5 uses comClass instead. A comClass other than 4, 5 or 6 returns an empty key.
		case 5:
			switch (comClass)
			{
			case 4:
				markerKey = "golzae";
				break;
			case 5:
				markerKey = "satozang";
				break;
			case 6:
				markerKey = "tochizang";
			}
			return markerKey;
		case 6:
			markerKey = "private_sa";
			return markerKey;
		case 7:
			markerKey = "private_sung";
			return markerKey;
		}
		// An unknown tsClass such as 0 leaves the base empty, so the key starts with "2" or "_"
		// and has no entry in markerIdMap.
		if (stage < 3) {
			markerKey = markerKey + "2";
		}
		// A kind of 0 or above 7 adds no suffix. Keys for classes 1 and 2 can therefore match
		// fillMarkerIds only when one of the two kinds adds nothing.
		switch (satoKind)
		{
		case 1:
			markerKey = markerKey + "_y";
			break;
		case 2:
			markerKey = markerKey + "_b";
			break;
		case 3:
			markerKey = markerKey + "_yb";
			break;
		case 4:
			markerKey = markerKey + "_r";
			break;
		case 5:
			markerKey = markerKey + "_yr";
			break;
		case 6:
			markerKey = markerKey + "_br";
			break;
		case 7:
			markerKey = markerKey + "_ybr";
		}
		switch (sungtoKind)
		{
		case 1:
			markerKey = markerKey + "_y";
			break;
		case 2:
			markerKey = markerKey + "_b";
			break;
		case 3:
			markerKey = markerKey + "_yb";
			break;
		case 4:
			markerKey = markerKey + "_r";
			break;
		case 5:
			markerKey = markerKey + "_yr";
			break;
		case 6:
			markerKey = markerKey + "_br";
			break;
		case 7:
			markerKey = markerKey + "_ybr";
		}
		return markerKey;
	}

    /**
     * Without a network connection, none of the map setup runs, and the dialog's button returns to
     * ToCycleMain.
     */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.searchLayout);

        if(!AppUtil.isNetworkConnected(this)){
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("안내")
			   .setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
			   .setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent main = new Intent(ToCycleSearch.this, ToCycleMain.class);
							main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(main);
						}
					} );
			builder.show();
        }else{
        	// initViews creates mapView and handler and must run first, because initMapOverlays
        	// needs the map view and the overlay provider. The placemark listener is registered
        	// last.
        	initViews();
        	initMapOverlays();
        	initSpinners();
        	super.setMapDataProviderListener(mapTapListener);
        }

    }

	/**
	 * Creates the map view in code and places it inside the layout container. It wires every
	 * button to its listener, starts location updates, and fills markerIdMap.
	 */
	private void initViews() {
		mapContainer = (RelativeLayout) findViewById(ViewIds.mapLayout);
		searchInput = (EditText)findViewById(ViewIds.searchEdit);
		mapView = new MapView(this);
		mapController = mapView.getMapController();
		mapView.setNcpClientId("YOUR_NCP_CLIENT_ID");
		mapContainer.addView(mapView);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(false,null);
        mapView.setOnMapStateChangeListener(mapStateListener);

		((TextView)findViewById(ViewIds.titleText)).setText("지역/위치정보검색");
		findViewById(ViewIds.toggleButton).setVisibility(View.VISIBLE);
		searchPanel = (LinearLayout)findViewById(ViewIds.searchPanel);

        ((Button)findViewById(ViewIds.toggleButton)).setVisibility(View.VISIBLE);
        ((Button)findViewById(ViewIds.toggleButton)).setOnClickListener(toggleListener);

        ((Button)findViewById(ViewIds.addressSearchButton)).setOnClickListener(buttonListener);
		((Button)findViewById(ViewIds.siteSearchButton)).setOnClickListener(buttonListener);
        ((Button)findViewById(ViewIds.resultListButton)).setOnClickListener(buttonListener);
        ((Button)findViewById(ViewIds.helpButton)).setOnClickListener(buttonListener);
        ((Button)findViewById(ViewIds.helpCloseButton)).setOnClickListener(buttonListener);
        ((Button)findViewById(ViewIds.mySiteButton)).setOnClickListener(buttonListener);
        // Lets the site button host the context menu that openContextMenu shows once gongsaList is
        // loaded.
        registerForContextMenu(findViewById(ViewIds.mySiteButton));
        
        suggestionList = (ListView) findViewById(ViewIds.addressList);
        suggestionList.setOnItemClickListener(suggestionClickListener);
        
        // The handler is created here on the UI thread, before any button can start a worker
        // thread that posts to it.
        handler = new Handler();
        
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        
        //사용자 위치정보수신 체크
		String gps;
        // "1" requests GPS updates. Any other value makes startLocationUpdates use the network
        // provider.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	gps = "1";
        	AppUtil.logVerbose("1");
        }else{
        	gps = "2";
        }
        
        startLocationUpdates(gps);
        
        fillMarkerIds();
	}

	/**
	 * Each spinner is set to position getCount(), the entry HintSpinnerAdapter hides, so the hint
	 * text shows at start. For example, an array of 7 strings gives getCount 6, and position 6 is
	 * the hint.
	 */
	private void initSpinners() {
		Spinner inoutSpinner = (Spinner) findViewById(ViewIds.inoutPlanSpinner);
		ArrayAdapter<String> inoutPlanAdapter = new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(StringArrayIds.inoutPlan));
		inoutPlanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inoutSpinner.setAdapter(inoutPlanAdapter);
		inoutSpinner.setSelection(inoutPlanAdapter.getCount());
		
		Spinner tsgubunSpinner = (Spinner) findViewById(ViewIds.tsGubunSpinner);
		ArrayAdapter<String> tsgubunAdapter = new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(StringArrayIds.tsGubun));
		tsgubunAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tsgubunSpinner.setAdapter(tsgubunAdapter);
		tsgubunSpinner.setSelection(tsgubunAdapter.getCount());
		
		Spinner distanceSpinner = (Spinner) findViewById(ViewIds.distanceSpinner);
		ArrayAdapter<String> distanceAdapter = new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(StringArrayIds.distance));
		distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distanceSpinner.setAdapter(distanceAdapter);
		distanceSpinner.setSelection(distanceAdapter.getCount());
	}

	/**
	 * Reports one item fewer than the array holds. The dropdown then omits the last string, while
	 * the spinner can still show it when it is selected directly.
	 */
	class HintSpinnerAdapter extends ArrayAdapter<String>{
		
		public HintSpinnerAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}
		
		@Override
	    public int getCount() {
	        // The last item will be the hint.
	        return super.getCount() - 1;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			getCount();
	        return view;
		}
	}

	/**
	 * 마커 키마다 리소스 id(260~391)를 매핑한다.
	 */
	private void fillMarkerIds() {

		// Ids 0 to 13 are sungto and ids 14 to 27 are sato, with one suffix each. Ids 28 to 125
		// are seven blocks of 14 for all. Example: id 16 has runIndex 2, so no "2" is added, and
		// 16 % 7 = 2 gives "sato_yb", mapped to 276.
		int id = 0;
		while (id < 126)
		{
			String typeString;
			if (id < 14) {
				typeString = "sungto";
			} else if ((id >= 14) && (id < 28)) {
				typeString = "sato";
			} else {
				typeString = "all";
			}
			// Each run of 7 ids shares one runIndex. An odd runIndex adds "2", which matches getMarkerKey
			// adding "2" when stage is below 3. So ids 0-6 are "sungto_*" and ids 7-13 are
			// "sungto2_*".
			int runIndex = id / 7;
			if (runIndex  % 2 == 1) {
				typeString = typeString + "2";
			}
			if (id >= 28)
			{
				// Only the "all" range (ids 28-125) carries two colour suffixes. Each block of 14
				// picks the first suffix, and id % 7 picks the second. Example: id 35 has runIndex 5,
				// (35-28)/14 = 0 and 35 % 7 = 0, so it is "all2_y_y" and maps to 295.
				switch ((id - 28) / 14)
				{
				case 0:
					typeString = typeString + "_y";
					break;
				case 1:
					typeString = typeString + "_b";
					break;
				case 2:
					typeString = typeString + "_yb";
					break;
				case 3:
					typeString = typeString + "_r";
					break;
				case 4:
					typeString = typeString + "_yr";
					break;
				case 5:
					typeString = typeString + "_br";
					break;
				case 6:
					typeString = typeString + "_ybr";
				}
			}
			switch (id % 7)
			{
			case 0:
				typeString = typeString + "_y";
				break;
			case 1:
				typeString = typeString + "_b";
				break;
			case 2:
				typeString = typeString + "_yb";
				break;
			case 3:
				typeString = typeString + "_r";
				break;
			case 4:
				typeString = typeString + "_yr";
				break;
			case 5:
				typeString = typeString + "_br";
				break;
			case 6:
				typeString = typeString + "_ybr";
			}

			// The loop assigns 260 to 385. The fixed keys below continue from 386, so ids never
			// collide.
			markerIdMap.put(typeString, 260 + id);
			id++;
		}
		markerIdMap.put("gongsajang3", 386);

		markerIdMap.put("golzae", 387);
		markerIdMap.put("satozang", 388);
		markerIdMap.put("tochizang", 389);
		markerIdMap.put("private_sa", 390);
		markerIdMap.put("private_sung", 391);
	}

	/**
	 * Without the fine location permission on API 23 or later, it returns before the timer starts,
	 * and no position is ever requested.
	 */
	public void startLocationUpdates(String mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				android.support.v4.content.ContextCompat.checkSelfPermission(ToCycleSearch.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		
		String provider;

    	locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	// Updates come at most every 2000 ms with no minimum distance. The listener still removes
    	// itself after the first fix.
    	if(mode.equals("1")){
    		locationMode = 0;
    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
    		provider = "gps";
    	}else{
    		locationMode = 1;
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
    		provider = "network";
    	}
    	AppUtil.logVerbose(provider);
    	// Starts the 10 second timeout that may fall back from GPS to the network provider.
    	locationTimer.start();
    }

    /**
     * Builds a one-item overlay for the location marker with item id 0, using icon id 258. Its
     * selection listener copies the coordinates whenever the marker is moved.
     */
    public void initMapOverlays() {
    	resourceProvider = new LabelOverlayProvider(this);
    	mapOverlayManager = new OverlayManager(this, mapView, resourceProvider);
    	
    	OverlayItemBuilder builder = new OverlayItemBuilder(1, resourceProvider);
    	builder.beginItems(1);
		OverlayItem item = builder.addItem(null, null, 258, 0);
		if(item != null){
			item.setMarkerFlags(8);
			myLocationMarker = item;
		}
		builder.endItems();
		// If no overlay is returned, myLocationOverlay stays null, and mapTapListener then returns
		// early.
		PoiOverlay overlay = mapOverlayManager.createPoiOverlay(builder, null);
		if(overlay != null){
			overlay.setSelectionListener(markerSelectListener);
			overlay.selectItemAt(0, false);
			myLocationOverlay = overlay;
		}
    }
    
    /**
     * Draws one marker per site with item id index plus one, so id 0 is left to the location
     * marker. The previous result overlay's selection is cleared and it is reloaded before the new
     * overlay is built.
     */
    public void showGongsaMarkers(JSONArray jsonValues){
        int size = jsonValues.length();
        if(resultOverlay != null) {
			resultOverlay.clearSelection();
			resultOverlay.reload();
        }
        
    	OverlayItemBuilder builder = new OverlayItemBuilder(size, resourceProvider);
    	builder.beginItems(size);

		for(int index = 0; index < size; index++){
			try {
				JSONObject jsonValue = jsonValues.getJSONObject(index);
				// An empty field string counts as 0 rather than being parsed. tsClass 4 forces
				// stage to 0, although getMarkerKey returns that class's fixed key without using
				// stage.
				int tsClass = jsonValue.getString("tsClass").equals("") ? 0 : Integer.parseInt(jsonValue.getString("tsClass"));
				int stage = jsonValue.getString("stage").equals("") || tsClass == 4 ? 0 : Integer.parseInt(jsonValue.getString("stage"));
				int satoKind = jsonValue.getString("satoKind").equals("") ? 0 : Integer.parseInt(jsonValue.getString("satoKind"));
				int sungtoKind = jsonValue.getString("sungtoKind").equals("") ? 0 : Integer.parseInt(jsonValue.getString("sungtoKind"));
				int comClass = jsonValue.getString("comClass").equals("") ? 0 : Integer.parseInt(jsonValue.getString("comClass"));
				// A key fillMarkerIds did not store gives null, and the site is skipped like one with
				// bad JSON. Example: tsClass 2, stage 1, satoKind 3, sungtoKind 0 gives "sato2_yb",
				// which maps to 283.
				int id = markerIdMap.get(getMarkerKey(tsClass, stage, satoKind, sungtoKind, comClass));
				
				// Passes index + 1 as the item id. infoClickListener subtracts one to find the
				// site's JSON object in searchResults.
				OverlayItem item = builder.addItem(null, jsonValue.getString("tooltip"), id, index + 1);
				item.setInfoEnabled(true);
				item.setPoint(new GeoPoint(Double.parseDouble(jsonValue.getString("x")), Double.parseDouble(jsonValue.getString("y"))));
				
				
				
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
    	}
		builder.endItems();
		
		PoiOverlay overlay = mapOverlayManager.createPoiOverlay(builder, null);
		if(overlay != null) {
			// After the new overlay is created, the location marker is selected again and the map
			// zooms to show the result items.
			myLocationOverlay.selectItemAt(0, true);
			overlay.zoomToItems(0);
			resultOverlay = overlay;
		}
		overlay.setEventListener(infoClickListener);
		// The balloon factory is set again on each search. Every balloon is a LabelOverlay built
		// from the app's resources.
		mapOverlayManager.setBalloonFactory(new OverlayManager.BalloonFactory() {
			public BaseCalloutOverlay createBalloon(final Overlay overlay, final com.nhn.android.maps.OverlayItem item, Rect rect) {
				return new LabelOverlay(overlay, item, rect, ToCycleSearch.this.getResources());
			}
		});
    }


	/**
	 * Rebuilt each time the menu opens. Menu item ids are list indexes, which
	 * onContextItemSelected uses to read back the same site.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		menu.setHeaderTitle("나의 현장위치");
		for(int i = 0; i < gongsaList.size(); i++){
			menu.add(0, i, 0, gongsaList.get(i).getName());
		}
	}

	/**
	 * Moves the location marker to the chosen site, stores its coordinates for the next search,
	 * and requests the place text for that point.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		longitude = gongsaList.get(item.getItemId()).getLongitude().toString();
		latitude = gongsaList.get(item.getItemId()).getLatitude().toString();
		myLocationMarker.setPoint(new GeoPoint(gongsaList.get(item.getItemId()).getLongitude(), gongsaList.get(item.getItemId()).getLatitude()));
		
		myLocationOverlay.selectItemAt(0, true);
		
		//점 이동에 따른 위도,경도 요청 
		findPlacemarkAtLocation(gongsaList.get(item.getItemId()).getLongitude(), gongsaList.get(item.getItemId()).getLatitude());
		
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuIds.searchMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent nextAct = null;
		int id = item.getItemId();

		// Each menu id opens its activity with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance is
		// brought forward.
		if(id == ViewIds.menuMain){
			nextAct = new Intent(this, ToCycleMain.class);
		}else if(id == ViewIds.menuLogin){
			nextAct = new Intent(this, Login.class);
		}else if(id == ViewIds.menuNotice){
			nextAct = new Intent(this, Notice.class);
		}else if(id == ViewIds.menuSetting){
			nextAct = new Intent(this, Setting.class);
		}
		nextAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextAct);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates when the screen is no longer visible. The check covers the case
		// where onCreate skipped initViews because there was no network.
		if(locationManager != null) locationManager.removeUpdates(locationListener);
	}
	
}
