/*
 * Shows the detail screen for one trade. onCreate checks the network and the login flag, then
 * initViews builds a list with a header holding two trade records, a footer holding a summary, and
 * rows holding schedule entries. loadTradeDetail sends the six intent extras to the server on a
 * worker thread and parses three JSON arrays from the response: index 0 for the two trade records,
 * index 2 for the summary and index 1 for the schedule. All view work goes back to the main thread
 * through handler posts, which call bindDetailViews and refresh DetailAdapter over the shared
 * items list.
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

import app.res.DrawableResources;
import app.res.LayoutIds;
import app.res.LayoutResources;

import app.session.AppUtil;
import app.session.ServerCheck;

import app.model.ScheduleItem;
import app.model.TradeItem;
import model.TradeSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDetail extends Activity {
	
	private DetailAdapter adapter;
	private View headerView;
	private View footerView;
	
	private ListView listView;
	
	private ArrayList<ScheduleItem> items;
	/**
	 * Two fixed slots filled from objects 0 and 1 of the first response array; bindDetailViews
	 * reads both slots, so both must be set before it runs.
	 */
	private TradeItem[] tradeItems = new TradeItem[2];
	private TradeSummary summary;
	
	
	private String tradeNum;
	private String tradeStep;
	private String messageNum;
	private String reqSeq;
	private String resSeq;
	private String tradeType;
	
	private Handler handler;
	private ProgressBar progressBar;
	/**
	 * Parsing state shared between the worker thread and the runnables it posts; the worker's last
	 * assignment to currentArray is the schedule array, which the posted loop then walks.
	 */
	private JSONArray responseArrays;
	private JSONArray currentArray;
	private JSONObject currentObject;
	
	/**
	 * Shows the progress bar and starts one worker request, but only while
	 * ServerCheck.isAvailable() reports true; otherwise it just shows a toast asking the user to
	 * retry later.
	 */
	private synchronized void loadTradeDetail() {
		if(ServerCheck.isAvailable()) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					String url = "https://www.soil-trade.example/mobile/tradeApply.asp";
					// Extras are joined in a fixed order with no encoding; an absent extra is a
					// null String and joins as the text "null".
					String param = "tradeNum="+tradeNum+"&tradeStep="+tradeStep+"&messageNum="+messageNum+"&reqSeq="+reqSeq+"&resSeq="+resSeq
					+"&tradeType="+tradeType;
					
					// Parsing and all later posts, including the one that hides the progress bar,
					// happen only when requestServer returns true.
					if(ServerCheck.requestServer(url, param, TradeDetail.this, handler)) {
						responseArrays = ServerCheck.getResponseArray();
						try{
							// A null response array only posts a toast, then falls through to the
							// closing post, which still refreshes the list and hides the progress
							// bar.
							if(responseArrays == null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(TradeDetail.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								currentArray = responseArrays.getJSONArray(0);
								
								currentObject = currentArray.getJSONObject(0);
								// An object with an "isEmpty" key marks a section with no data;
								// both slots get placeholder records so bindDetailViews can still
								// read them.
								if(currentObject.has("isEmpty")) {
							    	tradeItems[0] = new TradeItem(true);
							    	tradeItems[1] = new TradeItem(true);
							    	
								} else {
									currentObject = currentArray.getJSONObject(0);
							    	tradeItems[0] = new TradeItem(currentObject.getString("gongsaName"), currentObject.getString("balju"),
							    	currentObject.getString("tsKind"), currentObject.getString("amount"),
							    	currentObject.getString("date"), currentObject.getString("plan"),
							    	currentObject.getString("distance"), currentObject.getString("price"),
							    	currentObject.getString("damdang"));
							    
							    	currentObject = currentArray.getJSONObject(1);
							    	tradeItems[1] = new TradeItem(currentObject.getString("gongsaName"), currentObject.getString("balju"),
							    	currentObject.getString("tsKind"), currentObject.getString("amount"),
							    	currentObject.getString("date"), currentObject.getString("plan"),
							    	currentObject.getString("distance"), currentObject.getString("price"),
							    	currentObject.getString("damdang"));
								}
						    	
						    	/* 거래상세내용 셋팅 */
						    	currentArray = responseArrays.getJSONArray(2);
						    	// The summary is parsed before the schedule so that summary is
						    	// already assigned when the schedule runnables below call
						    	// bindDetailViews.
						    	currentObject = currentArray.getJSONObject(0);
						    	if(currentObject.has("isEmpty")) {
						    		summary = new TradeSummary(true);
						    	} else {
						    		summary = new TradeSummary(currentObject.getString("amount"), 
					    			currentObject.getString("sdate"), currentObject.getString("edate"), 
					    			currentObject.getString("distance"), currentObject.getString("satoUnit"), 
					    			currentObject.getString("sungtoUnit"), currentObject.getString("costCheck"), 
					    			currentObject.getString("cost"), currentObject.getString("upCheck"), 
					    			currentObject.getString("downCheck"), currentObject.getString("moveCheck"));
						    	}
						    	
						    	/* 거래 일정 계획 정보 로드 */
						    	currentArray = responseArrays.getJSONArray(1);
						    	currentObject = currentArray.getJSONObject(0);
						    	if(currentObject.has("isEmpty")) {
						    		// An empty schedule becomes one placeholder row, which
						    		// DetailAdapter draws with the empty-row layout.
						    		handler.post(new Runnable() {
						    			@Override
						    			public void run() {
						    				items.add(new ScheduleItem(true));
						    				bindDetailViews();
						    			}
						    		});
						    	} else {

						    		// Binds the header and footer first, then adds one
						    		// ScheduleItem per object; a row that fails to parse is
						    		// skipped and the loop goes on with the next one.
						    		handler.post(new Runnable() {
								    	@Override
										public void run() {
							    			bindDetailViews();
							    			for(int i =0; i<currentArray.length(); i++) {
											try {
													currentObject = currentArray.getJSONObject(i);
												items.add(new ScheduleItem(currentObject.getString("date"), currentObject.getString("sato"), currentObject.getString("sungto")));
												} catch (JSONException e) {
													System.out.println("JSONE IOException occured");
												}
											}
										}
								    });
						    	}
							}	
						} catch (JSONException e) {
							// A JSON error here skips any steps after it in this block, but the
							// closing post below still runs.
							System.out.println("JSONE IO EXCEPTTION");
							e.printStackTrace();
						}
						
					    // The Handler runs posts in order on the main thread, so this refresh
					    // comes after the runnables above and sees every row they added.
					    handler.post(new Runnable(){
					    	@Override
							public void run() {
					    			adapter.notifyDataSetChanged();
					    			progressBar.setVisibility(View.GONE);
								
							}
					    });
					}
				}
			}.start();
		} else {
			// Reached when another request is still running; nothing is loaded.
			Toast.makeText(TradeDetail.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Must run on the main thread: new Handler() binds to the calling thread's looper, so every
	 * post from the worker runs where views may be touched.
	 */
	private void initViews() {
		Intent intent = getIntent();
		handler = new Handler();
		items = new ArrayList<ScheduleItem>();
		
		TextView titleTextView = (TextView) findViewById(DrawableResources.titleText);
		titleTextView.setText("거래 알림");
		
		headerView = View.inflate(this, LayoutIds.tradeDetailHeader, null);
		footerView = View.inflate(this, LayoutIds.tradeDetailFooter, null);
		listView = (ListView) findViewById(DrawableResources.detailList);
		// Header and footer are added before setAdapter, the order ListView needs on older Android
		// versions.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		progressBar = (ProgressBar) findViewById(DrawableResources.loadingProgress);
		
		tradeNum = intent.getStringExtra("tradeNum");
		tradeStep = intent.getStringExtra("tradeStep");
		messageNum = intent.getStringExtra("messageNum");
		reqSeq = intent.getStringExtra("reqSeq");
		resSeq = intent.getStringExtra("resSeq");
		tradeType = intent.getStringExtra("tradeType");
		
		// The worker's posts cannot run until this main-thread call returns, so adapter is
		// assigned below before notifyDataSetChanged is reached.
		loadTradeDetail();
		
		adapter = new DetailAdapter(this, items);
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * Copies the two trade records into the header and the summary into the footer, adding unit
	 * suffixes to amounts, distances and prices. Example: amount "300" is shown as "300㎥".
	 */
	private void bindDetailViews() {
		((TextView)headerView.findViewById(DrawableResources.firstGongsaName)).setText(tradeItems[0].getGongsaName());
		((TextView)headerView.findViewById(DrawableResources.firstBalju)).setText(tradeItems[0].getBalju());
		((TextView)headerView.findViewById(DrawableResources.firstTsKind)).setText(tradeItems[0].getTsKind());
		((TextView)headerView.findViewById(DrawableResources.firstAmount)).setText(tradeItems[0].getAmount() + "㎥");
		((TextView)headerView.findViewById(DrawableResources.firstDate)).setText(tradeItems[0].getDate());
		((TextView)headerView.findViewById(DrawableResources.firstPlan)).setText(tradeItems[0].getPlan());
		((TextView)headerView.findViewById(DrawableResources.firstDistance)).setText(tradeItems[0].getDistance() + "km");
		((TextView)headerView.findViewById(DrawableResources.firstPrice)).setText(tradeItems[0].getPrice() + "원/㎥");
		((TextView)headerView.findViewById(DrawableResources.firstDamdang)).setText(tradeItems[0].getDamdang());
		
		((TextView)headerView.findViewById(DrawableResources.secondGongsaName)).setText(tradeItems[1].getGongsaName());
		((TextView)headerView.findViewById(DrawableResources.secondBalju)).setText(tradeItems[1].getBalju());
		((TextView)headerView.findViewById(DrawableResources.secondTsKind)).setText(tradeItems[1].getTsKind());
		((TextView)headerView.findViewById(DrawableResources.secondAmount)).setText(tradeItems[1].getAmount() + "㎥");
		((TextView)headerView.findViewById(DrawableResources.secondDate)).setText(tradeItems[1].getDate());
		((TextView)headerView.findViewById(DrawableResources.secondPlan)).setText(tradeItems[1].getPlan());
		((TextView)headerView.findViewById(DrawableResources.secondDistance)).setText(tradeItems[1].getDistance() + "km");
		((TextView)headerView.findViewById(DrawableResources.secondPrice)).setText(tradeItems[1].getPrice() + "원/㎥");
		((TextView)headerView.findViewById(DrawableResources.secondDamdang)).setText(tradeItems[1].getDamdang());
		
		((TextView)footerView.findViewById(DrawableResources.summaryAmount)).setText(summary.getAmount() + "㎥");
		((TextView)footerView.findViewById(DrawableResources.summaryPeriod)).setText(summary.getSdate() + "~" + summary.getEdate());
		((TextView)footerView.findViewById(DrawableResources.summaryDistance)).setText(summary.getDistance() + "km");
		((TextView)footerView.findViewById(DrawableResources.summarySatoUnit)).setText(summary.getSatoUnit() + "원/㎥");
		((TextView)footerView.findViewById(DrawableResources.summarySungtoUnit)).setText(summary.getSungtoUnit() + "원/㎥");
		
		// Each check code picks a fixed phrase; costCheck "2" with cost "500" yields the second
		// phrase with 500 put in it. Any code not listed leaves the field blank.
		String costText = "";
		if(summary.getCostCheck().equals("1")) {
			costText = "무대반입/반출 ";
		} else if(summary.getCostCheck().equals("2")) {
			costText = "1 루배(㎥)당 "+summary.getCost()+"원을 반입현장이 반출현장에게 제공";
		} else if(summary.getCostCheck().equals("3")) {
			costText = "1 루배(㎥)당 "+summary.getCost()+"원을 반출현장이 반입현장에게 제공";
		}
		
		String distribution = "";
		if(summary.getMoveCheck().equals("1")) {
			distribution = "반출현장에서 운반";
		} else if(summary.getMoveCheck().equals("2")) {
			distribution = "반입현장에서 운반";
		} else if(summary.getMoveCheck().equals("3")) {
			distribution = "반출,반입현장에서 분할운반";
		}
		
		// Only codes "1" and "2" are mapped for up and down; any other value shows an empty field.
		String upText = "";
		if(summary.getUpCheck().equals("1")) {
			upText = "반출현장에서 상차 ";
		} else if(summary.getUpCheck().equals("2")) {
			upText = "반입현장에서 상차";
		}
		
		String drop = "";
		if(summary.getDownCheck().equals("1")) {
			drop = "반출현장에서 하차";
		} else if(summary.getDownCheck().equals("2")) {
			drop = "반입현장에서 하차";
		}
		
		((TextView)footerView.findViewById(DrawableResources.summaryCost)).setText(costText);
		((TextView)footerView.findViewById(DrawableResources.summaryMove)).setText(distribution);
		((TextView)footerView.findViewById(DrawableResources.summaryUp)).setText(upText);
		((TextView)footerView.findViewById(DrawableResources.summaryDown)).setText(drop);
	}

	/**
	 * When the network is down, a dialog's button opens ToCycleMain with CLEAR_TOP and this screen
	 * is not finished. The builder is shown only on the paths that do not return early.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.tradeDetail);
		AlertDialog.Builder builder = null;
		
		if(!AppUtil.isNetworkConnected(TradeDetail.this)) {
			builder = new AlertDialog.Builder(TradeDetail.this)
		    .setTitle("안내")
		    .setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
		    .setPositiveButton("확인", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(TradeDetail.this, ToCycleMain.class);
			    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	startActivity(intent);
				}
		    });
		} else {
			// Only with loggedIn are the views built and the data loaded. Otherwise a dialog
			// leads to the login screen and closes this one.
			if(AppUtil.loggedIn) {
				initViews();
				return;
			} else {
				builder = new AlertDialog.Builder(TradeDetail.this)
			    .setTitle("안내")
			    .setMessage("로그인 후 이용가능한 메뉴입니다.")
			    .setPositiveButton("확인", new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TradeDetail.this, Login.class);
				    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	startActivity(intent);
				    	finish();
					}
			    });
			}
		}
		
		builder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
	    // Uses the shared common menu, whose items are handled in onOptionsItemSelected.
	    inflater.inflate(LayoutResources.commonMenu, menu);
	    return true;
	}
	
	/**
	 * Holds the same list object as the activity, so rows the worker's posts add show up after
	 * notifyDataSetChanged.
	 */
	class DetailAdapter extends BaseAdapter {

		private ArrayList<ScheduleItem> items;
		
		private LayoutInflater inflater;
		
		public DetailAdapter(Context context, ArrayList<ScheduleItem> items) {
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable key, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			// Placeholder items made with ScheduleItem(true) get the empty-row layout and no text
			// binding.
			if (items.get(position).isEmpty()) {
				view = inflater.inflate(LayoutIds.scheduleEmptyRow, parent, false);
			} else {
				view = inflater.inflate(LayoutIds.scheduleRow, parent, false);
				
				((TextView)view.findViewById(DrawableResources.scheduleDate)).setText(items.get(position).getDate());
				
				((TextView)view.findViewById(DrawableResources.scheduleSato)).setText(items.get(position).getSato());
				
				((TextView)view.findViewById(DrawableResources.scheduleSungto)).setText(items.get(position).getSungto());
				
				// A mark is shown only for text longer than one character: "12" shows it, while
				// "0" or "" leaves it as the layout set it.
				if(items.get(position).getSato().length() > 1)
					view.findViewById(DrawableResources.scheduleSatoMark).setVisibility(View.VISIBLE);
				
				if(items.get(position).getSungto().length() > 1)
					view.findViewById(DrawableResources.scheduleSungtoMark).setVisibility(View.VISIBLE);
			}
			return view;
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	    // Handle presses on the action bar items
		Intent intent = null;
		// Maps the four common menu ids to the home, login, notice and setting screens.
		int selectedId = item.getItemId();
		// 기본 메뉴
		if (selectedId == DrawableResources.menuHome) {
			intent = new Intent(TradeDetail.this, ToCycleMain.class);
		} else if (selectedId == DrawableResources.menuLogin) {
			intent = new Intent(TradeDetail.this, Login.class);
		} else if (selectedId == DrawableResources.menuNotice) {
			intent = new Intent(TradeDetail.this, Notice.class);
		} else if (selectedId == DrawableResources.menuSetting) {
			intent = new Intent(TradeDetail.this, Setting.class);
		}
	    
		// CLEAR_TOP reuses an existing instance of the target in the back stack and drops the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	    return super.onOptionsItemSelected(item);
	}
}
