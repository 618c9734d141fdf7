/*
 * Shows one member's trade list, sent or received as chosen by the "tradeType" extra, and opens a
 * detail screen for a tapped row. onCreate runs initViews only when the network is up and
 * AppUtil.loggedIn is set. initViews builds the header, handler and empty trades list, then calls
 * loadTrades before the adapter exists. loadTrades fetches rows on a worker thread and posts them
 * back through the handler; that post can only run after onCreate returns, and by then the adapter
 * is attached. The click listener reads the same trades list to build the TradeDetail intent.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.TradeRequestItem;
import res.R;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeList extends Activity {

	private ListView listView;
	private TradeAdapter adapter;
	/**
	 * Backing list shared with TradeAdapter; it is only changed on the main thread, by the final
	 * post in loadTrades.
	 */
	private ArrayList<TradeRequestItem> trades;
	
	/**
	 * Written by the worker thread and read again by the posted runnable that shows the total
	 * count, so the runnable sees whatever array the latest download stored.
	 */
	private JSONArray tradeArray;
	private JSONObject currentTrade;
	
	private Handler handler;
	private ProgressBar progressBar;
	
	/**
	 * "0" selects the sent list and anything else the received list; the value is sent to the
	 * server and passed on to TradeDetail.
	 */
	private String tradeType;
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		Intent launchIntent;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
			if(ServerCheck.isAvailable()) {
				
				// position 0 is the list header
				if(position > 0) {
					
					// The index is position-1 because the header takes list position 0, so tapping
					// position 3 opens trades.get(2). The placeholder row added for an empty
					// result reports isEmpty and opens nothing.
					if(!trades.get(position-1).isEmpty()) {

						launchIntent = new Intent(TradeList.this, TradeDetail.class);

						launchIntent.putExtra("tradeNum",  trades.get(position - 1).getTradeNum());
						launchIntent.putExtra("tradeStep", trades.get(position - 1).getTradeStep());
						launchIntent.putExtra("messageNum", trades.get(position - 1).getMessageNum());

						launchIntent.putExtra("reqSeq",     trades.get(position - 1).getReqSeq());
						launchIntent.putExtra("resSeq",     trades.get(position - 1).getResSeq());
						launchIntent.putExtra("tradeType", tradeType);

						startActivity(launchIntent);
					}
					
				}
				
			} else {
				// Shown when ServerCheck.isAvailable() is false, telling the user that another
				// request is under way.
				Toast.makeText(  TradeList.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * The download runs on a worker thread. Its rows reach the shared trades list, and the adapter
	 * learns of the change, only through the runnable posted at the end.
	 */
	private synchronized void loadTrades() {

		// synchronized holds the activity lock only while the thread is started, not while the
		// download runs.
		if(ServerCheck.isAvailable()) {

			progressBar.setVisibility(View.VISIBLE);

			new Thread() {

				@Override
				public void run() {
						
					String requestUrl = "https://www.soilshare.example/mobile/tradeDetail.asp";
					// Form-style body: the member number from AppUtil.userId and the list type.
					String requestData = "memNum=" + AppUtil.userId +
										 "&tradeType=" + tradeType;
					
					// A failed request ends the thread here, so no rows are posted and the closing
					// runnable never runs.
					if(!ServerCheck.requestServer(requestUrl, requestData, TradeList.this, handler)) {
						return;
					}

					tradeArray = ServerCheck.getResponseArray();
					final ArrayList<TradeRequestItem> rows = new ArrayList<TradeRequestItem>();
					
					try {
							
						if(tradeArray == null) {

							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(TradeList.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
								}
							});
							
						} else {

							// Element 0 is a summary object holding totalCount and, when there is
							// no data, an isEmpty key; trade rows start at index 1.
							currentTrade = tradeArray.getJSONObject(0);

							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										// Re-reads element 0 from the field on the main thread and
										// shows it through showTotalCount.
										showTotalCount(tradeArray.getJSONObject(0).getString("totalCount"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							if (currentTrade.has("isEmpty")) { // 데이터없음을 표시해준다.

								// A single placeholder row, which TradeAdapter draws with the
								// no-data layout.
								rows.add(new TradeRequestItem(true));

							} else {

								// Starts at 1 to skip the summary object: an array of length 4
								// yields 3 rows.
								for (int i = 1; i < tradeArray.length(); i++) {

									currentTrade = tradeArray.getJSONObject(i);
									rows.add(new TradeRequestItem(currentTrade.getString("tradeNum"), currentTrade.getString("tradeStep"),
											currentTrade.getString("messageNum"),
											currentTrade.getString("gongsaName"), currentTrade.getString("applyDate"),
											currentTrade.getString("amount"), currentTrade.getString("reqSeq"),
											currentTrade.getString("resSeq")
									));

								}
							}
						}
						
					} catch (JSONException e) {						
						// A missing key ends the loop early, but the rows already parsed are still
						// posted below.
						System.out.println("JSONE IOException occured");						
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							// Rows are appended to the existing list; the adapter re-reads its
							// size after notifyDataSetChanged.
							trades.addAll(rows);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});					
				}
			}.start();

		} else {
			Toast.makeText(  TradeList.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void initViews() {

		Intent intent = getIntent();
		
		// The adapter is given this same list instance, so rows added by the closing post appear after
		// notifyDataSetChanged.
		trades = new ArrayList<TradeRequestItem>();

		tradeType = intent.getStringExtra("tradeType");
		((TextView) findViewById(R.id.tvTitleTxt)).setText("거래 알림");
		// TradeMain sends "0" for sent and "1" for received; only "0" gets the sent title.
		if(tradeType.equals("0")) {
			((TextView) findViewById(R.id.tvContentsTitle)).setText("거래(반입/반출)발신목록");
		} else {
			((TextView) findViewById(R.id.tvContentsTitle)).setText("거래(반입/반출)수신목록");
		}
		
		handler = new Handler();
		
		listView = (ListView) findViewById(R.id.lvTradeList);
		listView.setOnItemClickListener(itemClickListener);
		// On older ListView versions the header has to be added before setAdapter. The header also
		// shifts click positions by one.
		listView.addHeaderView(View.inflate(this, R.layout.trade_list_header, null));
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Called before the adapter is created. The rows arrive only through a handler post, which
		// runs after onCreate finishes, so adapter is set by then.
		loadTrades();
		
		adapter = new TradeAdapter(TradeList.this, trades);
		listView.setAdapter(adapter);

	}
	
	/**
	 * Wraps the count as "(N건)", so "12" becomes "(12건)".
	 */
	private void showTotalCount(String totalCount) {
		((TextView) findViewById(R.id.tvCount)).setText("(" + totalCount + "건)");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_list);
		
		if(!AppUtil.isNetworkConnected(this)) { // 네트웍 연결삭제
			
			new AlertDialog.Builder(this).setTitle("안내").setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(TradeList.this, ToCycleMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}).show();
			
		} else if(AppUtil.loggedIn) { // 정상로그인 상태
			
			initViews();
			
		} else { // 강제 로그아웃 
			
			new AlertDialog.Builder(this).setTitle("안내").setMessage("로그인 후 이용가능한 메뉴입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(TradeList.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}).show();
					
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sub_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();


		Intent intent = null;

		// Each of the four menu items opens its screen with CLEAR_TOP, which drops any activities
		// above an existing instance of it.
		if(itemId == R.id.action_home) {

			intent = new Intent(this, ToCycleMain.class);

		} else if(itemId == R.id.action_logout) {

			intent = new Intent(this, Login.class);

		} else if(itemId == R.id.action_notice) {

			intent = new Intent(this, Notice.class);

		} else if(itemId == R.id.action_tocycleSet) {

			intent = new Intent(this, Setting.class);

		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adapter over the activity's trades list; the positions it sees exclude the list header.
	 */
	class TradeAdapter extends BaseAdapter {
		
		private ArrayList<TradeRequestItem> items;
		private LayoutInflater inflater;
		
		public TradeAdapter(Context context, ArrayList<TradeRequestItem> items) {
			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The placeholder row always gets a freshly inflated no-data view instead of reusing
			// convertView.
			if (items.get(position).isEmpty()) {

				convertView = inflater.inflate(R.layout.no_data_view, parent, false);

			} else {

				if (convertView == null) {
					// Trade rows reuse convertView when one is given. The number shown is
					// position+1, so the first trade reads 1.
					convertView = inflater.inflate(R.layout.trade_item, parent, false);
				}

				((TextView) convertView.findViewById(R.id.tvItemNumber)).setText("" + (position + 1));
				((TextView) convertView.findViewById(R.id.tvItemTradeType)).setText(items.get(position).getGongsaName());
				((TextView) convertView.findViewById(R.id.tvItemCompName)).setText(items.get(position).getAmount());
				((TextView) convertView.findViewById(R.id.tvItemTradeDate)).setText(items.get(position).getApplyDate());

			}

			return convertView;

		}
		
	}
	
}
