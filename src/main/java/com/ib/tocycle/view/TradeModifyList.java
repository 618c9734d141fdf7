/*
 * Shows the logged-in member's trade cancel/change requests, as the sent list when the tradeType
 * extra is "0" and as the received list otherwise. onCreate checks the network and the login flag,
 * then initView builds the screen and calls loadTrades. loadTrades sends a form request on a
 * worker thread and hands the parsed rows back to the main thread through handler. tradeList is
 * shared by that posted update, TradeListAdapter and the click listener, which passes the tapped
 * row's keys to TradeModifyDetail.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.TradeModifyItem;
import app.res.IdResources;
import app.res.LayoutResources;
import res.MenuResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeModifyList extends Activity {
	/**
	 * Backing list for the adapter; it changes only on the main thread, in the runnable posted at
	 * the end of loadTrades.
	 */
	private ArrayList<TradeModifyItem> tradeList;
	private ListView listView;
	private ProgressBar progressBar;
	
	private Handler handler;

	/**
	 * Written on the worker thread and read again on the main thread by the total-count runnable,
	 * so entry 0 must stay the summary object holding totalCount.
	 */
	private JSONArray responseArray;
	private JSONObject currentItem;
	
	private TradeListAdapter adapter;

	/**
	 * Read from the launching intent; it selects the title and is sent to the server unchanged.
	 */
	private String tradeType;
	
	/**
	 * synchronized guards only the availability check and the thread start; the request and
	 * parsing run on the new thread.
	 */
	private synchronized void loadTrades() {
		if(ServerCheck.isAvailable()) {
			progressBar.setVisibility(View.VISIBLE);

			new Thread() {
				public void run() {
					String urlAddr = "https://www.service.example/mobile/tradeModify.asp";

					String urlParameters = "memNum=" + AppUtil.userId + 
							"&tradeType=" + tradeType;
					
					// When requestServer returns false the thread stops here and posts no rows.
					if(!ServerCheck.requestServer(urlAddr, urlParameters, TradeModifyList.this, handler)) {
						return;
					}

					responseArray = ServerCheck.getResponseArray();
					final ArrayList<TradeModifyItem> rows = new ArrayList<TradeModifyItem>();

					try {
						// On a null response rows stays empty, but the post at the end still runs,
						// so the list is refreshed and the progress bar hidden.
						if(responseArray == null) {
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(TradeModifyList.this, 
											"알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						else {
							currentItem = responseArray.getJSONObject(0);

							// Posted because views may only be touched on the main thread; it
							// reads responseArray again rather than currentItem, which the loop
							// below keeps overwriting.
							handler.post(new Runnable() {
								public void run() {
									try {
										setTotalCount(responseArray.getJSONObject(0).getString("totalCount"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							
							// A summary with an isEmpty key yields one placeholder row, which
							// getView draws with the empty layout and the click listener ignores.
							if(currentItem.has("isEmpty")) {
								rows.add(new TradeModifyItem(true));
							}
							else {
								// entry 0 only carries the summary, records start at index 1
								for(int i = 1; i < responseArray.length(); i++) {
									currentItem = responseArray.getJSONObject(i);

									rows.add(new TradeModifyItem(
											currentItem.getString("tradeNum"),
											currentItem.getString("tradeStep"),
											currentItem.getString("messageNum"),
											currentItem.getString("gongsaName"),
											currentItem.getString("applyDate"),
											currentItem.getString("type"),
											currentItem.getString("reqSeq"),
											currentItem.getString("resSeq")
											));
								}
							}
						}
					} catch (JSONException e) {
						// A parse error ends the loop; rows parsed so far are still added by the
						// post below.
						System.out.println("JSONE IOException occured");
					}

					// Runs after initView has assigned adapter, because posted work waits until
					// the current main-thread message (onCreate) finishes.
					handler.post(new Runnable() {
						public void run() {
							tradeList.addAll(rows);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}.start(); // end Thread
		} 
		else {
			Toast.makeText(TradeModifyList.this, 
					"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initView() {
		Intent intent = getIntent();

		tradeList = new ArrayList<TradeModifyItem>();

		tradeType = intent.getStringExtra("tradeType");
		
		TextView topTitle = (TextView) this.findViewById(IdResources.top_title);
		topTitle.setText("거래 알림");
		
		TextView moduleTitle = (TextView) this.findViewById(IdResources.module_title);
		String titleStr = "";
		
		// The code "0" means the sending side, matching what the click listener passes on for SEND
		// rows.
		if(tradeType.equals("0")) {
			titleStr = "거래(반입/반출) 취소,변경 발신(신청)목록";
		}
		else {
			titleStr = "거래(반입/반출) 취소,변경 수신(승인)목록";
		}
		moduleTitle.setText(titleStr);
		
		handler = new Handler();
		
		listView = (ListView) findViewById(IdResources.list_view);
		listView.setOnItemClickListener(itemClickListener);
		// The header takes position 0, which is why the click listener subtracts one to index
		// tradeList.
		listView.addHeaderView(View.inflate(this, LayoutResources.tc_trade_modify_list_header, null));
		progressBar = (ProgressBar) findViewById(IdResources.progressBar);
		// Called before the adapter exists; this works only because its results arrive through a
		// handler post that runs after this method returns.
		loadTrades();
		
		adapter = new TradeListAdapter(this, tradeList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * For example, a totalCount of "7" is shown as "(7건)".
	 */
	private void setTotalCount(String totalCount) {
		TextView centerDesc = (TextView) findViewById(IdResources.center_desc);
		centerDesc.setText("("+totalCount+"건)");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature (Window.FEATURE_NO_TITLE);

		setContentView(LayoutResources.tc_trade_modify_list);

		if(!AppUtil.isNetworkConnected(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("안내")
				.setMessage("네트워크에 연결되어 있지 않습니다."
						+ "네트워크 연결후 다시 시도해 주세요.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TradeModifyList.this, ToCycleMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivity(intent);
					}
				})
				.show();
		}
		else {
			// The list loads only when loggedIn is set. Otherwise a login prompt is shown, and
			// confirming it opens Login and finishes this screen.
			if(AppUtil.loggedIn) {
				initView();
				return;
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("안내")
				.setMessage("로그인 후 이용가능한 메뉴입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TradeModifyList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				})
				.show();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getMenuInflater(); 
		inflater.inflate(MenuResources.action_menu, menu);
		return true; 
	}
	
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId(); 
		
		Intent intent = null;
		
		// Each recognised item opens its screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing
		// instance lower in the stack is brought forward and the activities above it are closed.
		if(id == IdResources.action_home) {
			intent = new Intent(this, ToCycleMain.class);
		}
		else if(id == IdResources.action_login) {
			intent = new Intent(this, Login.class);
		}
		else if(id == IdResources.action_notice) {
			intent = new Intent(this, Notice.class);
		}
		else if(id == IdResources.action_setting) {
			intent = new Intent(this, Setting.class);
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item); 
	}
	
	// 아이템 클릭에 대한 처리를 정의하는 리스너
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		Intent intent;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(ServerCheck.isAvailable()) {
				// position 0 is the list header
				if(position > 0) {
					// Placeholder rows from an empty response open nothing. For example, tapping
					// position 3 reads tradeList index 2.
					if(!tradeList.get(position-1).isEmpty()) {
						intent = new Intent(TradeModifyList.this, TradeModifyDetail.class);
						
						intent.putExtra("tradeNum", tradeList.get(position-1).getTradeNum());
						intent.putExtra("tradeStep", tradeList.get(position-1).getTradeStep());
						intent.putExtra("messageNum", tradeList.get(position-1).getMessageNum());
						intent.putExtra("reqSeq", tradeList.get(position-1).getReqSeq());
						intent.putExtra("resSeq", tradeList.get(position-1).getResSeq());

						// The detail screen's tradeType comes from the row's type: "SEND" becomes
						// "0" and anything else "1", the same codes used for the list titles.
						if(tradeList.get(position-1).getType().equals("SEND")) {
							intent.putExtra("tradeType", "0");
						}
						else {
							intent.putExtra("tradeType", "1");
						}
						
						startActivity(intent);
					}
				}
			}
			else {
				Toast.makeText(TradeModifyList.this, 
						"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	class TradeListAdapter extends BaseAdapter {
		private ArrayList<TradeModifyItem> items;
		private LayoutInflater inflater;

		public TradeListAdapter(Context context, ArrayList<TradeModifyItem> items) {
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The placeholder always gets a freshly inflated view, so convertView is not reused
			// for it.
			if(items.get(position).isEmpty()) {
				return inflater.inflate(LayoutResources.tc_trade_list_empty, parent, false);
			}
			else {
				View v = convertView;
				if (v == null) {
					v = inflater.inflate(LayoutResources.tc_trade_modify_list_item, parent, false);
				}

				TextView num = (TextView)v.findViewById(IdResources.num);
				// Row numbers are 1-based: item index 0 shows "1".
				num.setText((position+1)+"");

				TextView type = (TextView)v.findViewById(IdResources.type);
				// A "SEND" type gets the sent label; any other value gets the received label.
				if(items.get(position).getType().equals("SEND")) {
					type.setText("발신");
				}
				else {
					type.setText("수신");
				}
				
				TextView name = (TextView)v.findViewById(IdResources.name);
				name.setText(items.get(position).getGongsaName());
				
				TextView date = (TextView)v.findViewById(IdResources.date);
				date.setText(items.get(position).getApplyDate());
				
				return v;
			}
		}
	}
}
