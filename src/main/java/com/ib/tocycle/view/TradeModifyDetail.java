/*
 * Shows one trade in detail as a list: a header compares two trade items side by side, the body
 * lists schedule rows and a footer shows the trade summary. onCreate checks the network connection
 * and the login flag, and only then calls initView. initView reads six intent extras, builds the
 * header and footer views, starts fetchDetails and attaches the adapter. fetchDetails sends the
 * request on a background thread, parses the response and posts every view update to the handler
 * created on the UI thread. The schedule list is shared between the last of those posts and
 * TradeAdapter, which draws its rows.
 */
package com.ib.tocycle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.res.LayoutIds;
import app.res.LayoutResources;
import res.MenuResources;

import java.util.ArrayList;

import app.session.ServerCheck;
import app.session.AppUtil;

import app.model.TradeItem;
import model.TradeSummary;
import app.model.ScheduleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeModifyDetail extends Activity {

	private ListView listView;
	private TradeAdapter adapter;
	private View headerView;
	private View footerView;
	/**
	 * Holds exactly two slots. Index 0 fills the A-suffixed header fields and index 1 the
	 * B-suffixed ones.
	 */
	private TradeItem[] tradeItems = new TradeItem[2];
	private TradeSummary summary;
	private ArrayList<ScheduleItem> scheduleItems;
	/**
	 * response, section and current are scratch state for the background parse. Because they are
	 * fields, each fetch overwrites them.
	 */
	private JSONArray response;
	private JSONArray section;
	private JSONObject current;
	/**
	 * Created in initView on the main thread, so runnables posted to it from the worker thread run
	 * on the UI thread, where views may be touched.
	 */
	private Handler handler;
	private ProgressBar progressBar;
	
	//intent parameter variable
	private String tradeNum;
	private String tradeType;
	private String reqSeq;
	private String resSeq;
	private String tradeStep;
	private String messageNum;
	
	/**
	 * The lock only covers the synchronous part, because the method returns as soon as the thread
	 * starts. Whether a new request may begin is decided by ServerCheck.isAvailable; when it
	 * reports false, only a toast is shown.
	 */
	private synchronized void fetchDetails(){
		if(ServerCheck.isAvailable()){
			// The bar is hidden only by the closing post at the end of run.
			progressBar.setVisibility(View.VISIBLE);
			
			new Thread(){
				public void run(){
					String urlPath = "https://www.soil-exchange.example/mobile/tradeApply.asp";
					// The six intent extras are joined into a query string in this fixed order. An
					// extra that was never set is concatenated as the text "null".
					String parameter = "tradeNum="+tradeNum+"&tradeStep="+tradeStep+"&messageNum="+messageNum+"&reqSeq="+reqSeq+"&resSeq="+resSeq+"&tradeType="+tradeType;
					// requestServer receives the activity and handler for its own handling. On
					// failure the thread returns here, so none of the later posts run, including
					// the one that hides the progress bar.
					if (!ServerCheck.requestServer(urlPath, parameter, TradeModifyDetail.this, handler)){
						return;
					}
					
					response = ServerCheck.getResponseArray();
					// The schedule rows reach scheduleItems, which the adapter reads, in the closing post.
					final ArrayList<ScheduleItem> rows = new ArrayList<ScheduleItem>();
					
					try {
						// With no response array the toast is posted, and control then falls
						// through to the closing post with an empty rows list, so the bar is still
						// hidden.
						if(response==null){
							handler.post(new Runnable(){
								public void run(){
									Toast.makeText(TradeModifyDetail.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						else{
							// The response holds three sections that are read strictly in order: 0
							// is the two trade items, 1 is the schedule rows and 2 is the
							// trade summary. Reordering these blocks desynchronises them from the
							// server layout.
							int sectionIndex = 0;
							
							section = response.getJSONArray(sectionIndex++);
							current = section.getJSONObject(0);
							// The isEmpty marker is checked only on the first object. When it is
							// present, both trade items become placeholders and the header text is
							// left unchanged.
							if(current.has("isEmpty")){
								tradeItems[0] = new TradeItem(true);
								tradeItems[1] = new TradeItem(true);
							}
							else
							{
								
								current = section.getJSONObject(0);

								tradeItems[0] = new TradeItem(
									current.getString("gongsaName"),
									current.getString("balju"),
									current.getString("tsKind"),
									current.getString("amount"),
									current.getString("date"),
									current.getString("plan"),
									current.getString("distance"),
									current.getString("price"),
									current.getString("damdang"));
								// The trade item section must contain at least two objects. With only
								// one, getJSONObject(1) throws and the schedule and summary
								// sections are not parsed.
								current = section.getJSONObject(1);
								tradeItems[1] = new TradeItem(
									current.getString("gongsaName"),
									current.getString("balju"),
									current.getString("tsKind"),
									current.getString("amount"),
									current.getString("date"),
									current.getString("plan"),
									current.getString("distance"),
									current.getString("price"),
									current.getString("damdang"));

								// Header text is set only when real items arrived. Units are
								// appended as text: for example, an amount of 120 shows as 120㎥
								// and a distance of 5 as 5km.
								handler.post(new Runnable() {
									public void run() {
										((TextView)headerView.findViewById(LayoutIds.gongsaA)).setText(tradeItems[0].getGongsaName());
										((TextView)headerView.findViewById(LayoutIds.baljuA)).setText(tradeItems[0].getBalju());
										((TextView)headerView.findViewById(LayoutIds.tsKindA)).setText(tradeItems[0].getTsKind());
										((TextView)headerView.findViewById(LayoutIds.amountA)).setText(tradeItems[0].getAmount()+"㎥");
										((TextView)headerView.findViewById(LayoutIds.dateA)).setText(tradeItems[0].getDate());
										((TextView)headerView.findViewById(LayoutIds.planA)).setText(tradeItems[0].getPlan());
										((TextView)headerView.findViewById(LayoutIds.distanceA)).setText(tradeItems[0].getDistance()+"km");
										((TextView)headerView.findViewById(LayoutIds.priceA)).setText(tradeItems[0].getPrice()+"원/㎥");
										((TextView)headerView.findViewById(LayoutIds.damdangA)).setText(
												tradeItems[0].getDamdang());
										((TextView)headerView.findViewById(LayoutIds.gongsaB)).setText(tradeItems[1].getGongsaName());
										((TextView)headerView.findViewById(LayoutIds.baljuB)).setText(tradeItems[1].getBalju());
										((TextView)headerView.findViewById(LayoutIds.tsKindB)).setText(tradeItems[1].getTsKind());
										((TextView)headerView.findViewById(LayoutIds.amountB)).setText(tradeItems[1].getAmount()+"㎥");
										((TextView)headerView.findViewById(LayoutIds.dateB)).setText(tradeItems[1].getDate());
										((TextView)headerView.findViewById(LayoutIds.planB)).setText(tradeItems[1].getPlan());
										((TextView)headerView.findViewById(LayoutIds.distanceB)).setText(tradeItems[1].getDistance()+"km");
										((TextView)headerView.findViewById(LayoutIds.priceB)).setText(tradeItems[1].getPrice()+"원/㎥");
										((TextView)headerView.findViewById(LayoutIds.damdangB)).setText(
												tradeItems[1].getDamdang());
										
									}
								});
							}
							// An isEmpty marker on the first object yields one placeholder row,
							// which getView draws with the no-schedule layout. Otherwise every
							// object becomes a row, in response order.
							section = response.getJSONArray(sectionIndex++);
							current = section.getJSONObject(0);
							if(current.has("isEmpty")){
								rows.add(new ScheduleItem(true));
							}
							else{
								for(int i=0; i<section.length(); i++){
									current = section.getJSONObject(i);
									rows.add(new ScheduleItem(
										current.getString("date"), 
										current.getString("sato"), 
										current.getString("sungto")));
								}
							}
							
							section = response.getJSONArray(sectionIndex++);
							current = section.getJSONObject(0);
							// For an empty summary the footer views keep their layout defaults,
							// because no post is made.
							if(current.has("isEmpty")){
								summary = new TradeSummary(true);
							}
							else{
								summary = new TradeSummary(
									current.getString("amount"),
									current.getString("sdate"),
									current.getString("edate"),
									current.getString("distance"),
									current.getString("satoUnit"),
									current.getString("sungtoUnit"),
									current.getString("costCheck"),
									current.getString("cost"),
									current.getString("upCheck"),
									current.getString("downCheck"),
									current.getString("moveCheck"));
								handler.post(new Runnable() {
									public void run() {
										((TextView)footerView.findViewById(LayoutIds.amount)).setText(summary.getAmount()+"㎥");
										((TextView)footerView.findViewById(LayoutIds.period)).setText(summary.getSdate() + "~" + summary.getEdate());
										((TextView)footerView.findViewById(LayoutIds.distance)).setText(summary.getDistance()+"km");
										// A satoUnit of exactly "0" shows the sungto unit price
										// instead. Any other value is shown itself.
										if(summary.getSatoUnit().equals("0")){
											((TextView)footerView.findViewById(LayoutIds.price)).setText(summary.getSungtoUnit()+"원/㎥");
										}else{
											((TextView)footerView.findViewById(LayoutIds.price)).setText(summary.getSatoUnit()+"원/㎥");
										}
										// costCheck codes 1, 2 and 3 each pick a fixed phrase,
										// with cost inserted for codes 2 and 3. Any other code
										// leaves the receiving field blank.
										String costText = "";
										if(summary.getCostCheck().equals("1")){
											costText = "무대반입/반출 ";
										}else if(summary.getCostCheck().equals("2")){
											costText = "1 루배(㎥)당 "+summary.getCost()+"원을 반입현장이 반출현장에게 제공"; 
										}else if(summary.getCostCheck().equals("3")){
											costText = "1 루배(㎥)당 "+summary.getCost()+"원을 반출현장이 반입현장에게 제공";
										}
										
										// moveCheck maps codes 1 to 3 to fixed phrases in the same
										// way. Other codes give a blank transport field.
										String movement = "";
										if(summary.getMoveCheck().equals("1")){
											movement = "반출현장에서 운반";
										}
										else if(summary.getMoveCheck().equals("2")){
											movement = "반입현장에서 운반";
										}
										else if(summary.getMoveCheck().equals("3")){
											movement = "반출,반입현장에서 분할운반";
										}
										
										// upCheck and downCheck below accept only codes 1 and 2.
										// Any other value leaves its field blank.
										String upcar = "";
										if(summary.getUpCheck().equals("1")){
											upcar = "반출현장에서 상차 ";
										}
										else if(summary.getUpCheck().equals("2")){
											upcar = "반입현장에서 상차";
										}
										
										
										String downcar = "";
										if(summary.getDownCheck().equals("1")){
											downcar = "반출현장에서 하차";
										}
										else if(summary.getDownCheck().equals("2")){
											downcar = "반입현장에서 하차";
										}
										
										((TextView) footerView.findViewById(LayoutIds.receiving)).setText(costText);
										((TextView) footerView.findViewById(LayoutIds.transport)).setText(movement);
										((TextView) footerView.findViewById(LayoutIds.upcar)).setText(upcar);
										((TextView) footerView.findViewById(LayoutIds.downcar)).setText(downcar);
										
									}
								});
							}
						}

					
					} catch (JSONException e) {
						// A parse error ends parsing at the failing section. Posts already queued
						// for earlier sections still run, and control continues to the closing
						// post, so any rows gathered before the error are shown.
						System.out.println("JSONE IOException occured");
					}
					
					// Handler posts run in the order they were queued, so this runs after the
					// header and footer posts. It also keeps the list mutation on the UI thread,
					// the same thread the ListView reads it on.
					handler.post(new Runnable() {
						public void run() {
							scheduleItems.addAll(rows);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}.start();
			
		}
		else{
			Toast.makeText(this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initView(){
		Intent intent = getIntent();
		
		// The list must exist before fetchDetails runs, because the closing post appends to it.
		scheduleItems = new ArrayList<ScheduleItem>();
		((TextView)findViewById(LayoutIds.title)).setText("거래 알림");
		
		handler = new Handler();
		headerView = View.inflate(this, LayoutResources.tradeDetailHeader, null);
		footerView = View.inflate(this, LayoutResources.tradeModifyDetailFooter, null);
		listView = (ListView)findViewById(LayoutIds.listView);
		// The header and footer are added before setAdapter below, which older Android releases
		// require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		progressBar = (ProgressBar)findViewById(LayoutIds.progressBar);

		tradeNum = intent.getStringExtra("tradeNum");
		tradeStep = intent.getStringExtra("tradeStep");
		messageNum = intent.getStringExtra("messageNum");
		reqSeq = intent.getStringExtra("reqSeq");
		resSeq = intent.getStringExtra("resSeq");
		tradeType = intent.getStringExtra("tradeType");
		
		// The fetch starts before adapter is assigned. This still works because adapter is only
		// used in a post, and posts to the main-thread queue cannot run until onCreate returns.
		fetchDetails(); //서버에서 데이터 받아오기
		
		// The adapter wraps the same scheduleItems list the closing post fills. New rows appear once
		// notifyDataSetChanged is called.
		adapter = new TradeAdapter(this, scheduleItems);
		listView.setAdapter(adapter);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutResources.tradedetail);
		
		// The network check comes first. Its dialog button opens ToCycleMain with CLEAR_TOP but
		// does not finish this activity.
		if (!AppUtil.isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setTitle("안내")
					.setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											TradeModifyDetail.this, ToCycleMain.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							}).show();
		} else {
			// initView, and so the fetch, runs only when the static loggedIn flag is set.
			if (AppUtil.loggedIn) {
				initView();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setTitle("안내")
						.setMessage("로그인 후 이용가능한 메뉴입니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												TradeModifyDetail.this, Login.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										// Unlike the network dialog, the login dialog also removes
										// this screen, so back navigation from Login does not
										// return to it.
										finish();
									}
								}).show();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuResources.common_menu, menu);
		return true;
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The target screen is chosen by the menu item id.
		Intent intent = null;
		int itemId = item.getItemId();
		if (itemId == LayoutIds.menu_home) {
			intent = new Intent(this, ToCycleMain.class);
		} else if (itemId == LayoutIds.menu_login) {
			intent = new Intent(this, Login.class);
		} else if (itemId == LayoutIds.menu_notice) {
			intent = new Intent(this, Notice.class);
		} else if (itemId == LayoutIds.menu_setting) {
			intent = new Intent(this, Setting.class);
		}
		// CLEAR_TOP brings an existing instance of the target to the front and removes the
		// activities above it in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	};


	/**
	 * Draws the schedule rows between the header and footer. It reads the live list passed to it,
	 * so rows show up only after notifyDataSetChanged.
	 */
	class TradeAdapter extends BaseAdapter{

		private ArrayList<ScheduleItem> items;
		private LayoutInflater inflater;
		
		public TradeAdapter(Context context, ArrayList<ScheduleItem> items) {
			// Keeps the caller's list itself, not a copy, so additions made by the closing post
			// are visible here.
			this.items = items;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id, because rows have no other key.
			return position;
		}

		/**
		 * A new view is inflated on every call, and the recycled view v is not used. A placeholder
		 * row picks the no-schedule layout; the other rows fill the date, sato and sungto texts.
		 */
		public View getView(int position, View v, ViewGroup parent) {
			View view;
			if(items.get(position).isEmpty())
			{
				view = inflater.inflate(LayoutResources.tradenoschedule, parent, false);
			}
			else
			{
				view = inflater.inflate(LayoutResources.tradedetailelement, parent, false);				
				((TextView)view.findViewById(LayoutIds.date)).setText(items.get(position).getDate());
				((TextView)view.findViewById(LayoutIds.sato)).setText(items.get(position).getSato());
				((TextView)view.findViewById(LayoutIds.sungto)).setText(items.get(position).getSungto());
				// A mark shows only for a value longer than one character. For example, "0" keeps
				// satoMark hidden, while "12" shows it.
				if(items.get(position).getSato().length() > 1){
						view.findViewById(LayoutIds.satoMark).setVisibility(View.VISIBLE);
				}
				
				if(items.get(position).getSungto().length() > 1){
						view.findViewById(LayoutIds.sungtoMark).setVisibility(View.VISIBLE);
				}
				
			}
			return view;
		}
		
	}
}
