/*
 * Shows counts of one member's sent and received trades and routes to the sent and received trade
 * lists and trade-modify lists. onCreate calls initViews only when the network is up and
 * AppUtil.loggedIn is set. initViews creates the handler and progress bar before loadCounts, which
 * needs both. loadCounts fetches both counts on a worker thread into the sendCount and
 * receiveCount fields and posts the label update to the main thread. The row click handlers pass
 * tradeType "0" for sent and "1" for received. Handled menu items finish this screen and relaunch
 * the app's launch activity with a numbered "globalRestart" extra.
 */
package com.ib.tocycle.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import res.R;
import app.session.AppUtil;
import app.session.ServerCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeMain extends AppCompatActivity {

	/**
	 * Written by the worker thread and read by the posted runnable. Both start at 0, so a failed
	 * parse on the first load leaves the labels untouched.
	 */
	int sendCount, receiveCount;
	private JSONObject countJson;
	private Handler handler;
	private ProgressBar progressBar;
	
	private void loadCounts() {
		
		
		// When ServerCheck.isAvailable() is false the request is skipped and a retry-later toast
		// is shown instead.
		if(ServerCheck.isAvailable()) {
			
			progressBar.setVisibility(View.VISIBLE);

			new Thread() {

				@Override
				public void run() {

					String requestUrl = "https://www.soilshare.example/mobile/tradeCount.asp";
					// Only the member number is sent; the response is one object holding both
					// counts.
					String requestData = "memNum=" + AppUtil.userId;

					// A failed request returns here without posting the label update.
					if (!ServerCheck.requestServer(requestUrl, requestData, TradeMain.this, handler)) {
						return;
					}

					// If "sendCount" or "receiveCount" is missing or not a number, a toast is posted
					// and the counts keep their previous values. The UI update below still runs.
					countJson = ServerCheck.getResponseObject();
					// An empty object makes getString throw JSONException, so a null response
					// falls into the toast path below.
					if (countJson == null) countJson = new JSONObject();
					
					try {
						// The counts are parsed in order, so if receiveCount fails, sendCount
						// already holds the new value.
						sendCount = Integer.parseInt(countJson.getString("sendCount"));
						receiveCount = Integer.parseInt(countJson.getString("receiveCount"));
					} catch (JSONException | NumberFormatException e) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TradeMain.this, "네트워크를 확인하세요.", Toast.LENGTH_SHORT).show();
							}
						});

					}

					handler.post(new Runnable() {
						@Override
						public void run() {

							// Labels change only for positive counts, so zero keeps the layout's
							// own text. A count of 3 reads "3건의 발신목록이 있습니다.".
							if (sendCount > 0)
								((TextView) findViewById(R.id.tvSendTrade)).setText(sendCount + "건의 발신목록이 있습니다.");
							if (receiveCount > 0)
								((TextView) findViewById(R.id.tvReceiveTrade)).setText(receiveCount + "건의 수신목록이 있습니다.");

							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}.start();
			
			
			
		} else {
			Toast.makeText(  TradeMain.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void initViews() {

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Created on the main thread so that posts from the worker run there. It must exist before
		// loadCounts starts the thread.
		handler = new Handler();

		((TextView) findViewById(R.id.tvTitleTxt)).setText("거래 알림");
		
		// All four rows share clickListener, which tells them apart by view id.
		findViewById(R.id.rlSendTrade).setOnClickListener(clickListener);
		findViewById(R.id.rlReceiveTrade).setOnClickListener(clickListener);
		findViewById(R.id.rlTradeModifySend).setOnClickListener(clickListener);
		findViewById(R.id.rlTradeModifyReceive).setOnClickListener(clickListener);
		
		loadCounts();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trade_main);
		
		if(!AppUtil.isNetworkConnected(this)) { // 네트웍 연결삭제
			
			new AlertDialog.Builder(this).setTitle("안내").setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(TradeMain.this, ToCycleMain.class);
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
					Intent intent = new Intent(TradeMain.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}).show();
					
		}

	}
	
	// 항목 클릭 리스너
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		Intent launchIntent;
		
		@Override
		public void onClick(View v) {
			
			// Sent rows carry tradeType "0" and received rows "1". Trade rows go to TradeList and
			// modify rows to TradeModifyList.
			if(v.getId() == R.id.rlSendTrade) {
				
				launchIntent = new Intent(TradeMain.this, TradeList.class);
				launchIntent.putExtra("tradeType", "0");
				
			} else if(v.getId() == R.id.rlReceiveTrade) {
				
				launchIntent = new Intent(TradeMain.this, TradeList.class);
				launchIntent.putExtra("tradeType", "1");
				
			} else if(v.getId() == R.id.rlTradeModifySend) {
				
				launchIntent = new Intent(TradeMain.this, TradeModifyList.class);
				launchIntent.putExtra("tradeType", "0");
				
			} else if(v.getId() == R.id.rlTradeModifyReceive) {
				
				launchIntent = new Intent(TradeMain.this, TradeModifyList.class);
				launchIntent.putExtra("tradeType", "1");

			}
			
			startActivity(launchIntent);
			
		}
		
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar actionBar
				= getSupportActionBar();
		// The title and icon are set here, each time the options menu is created.
		actionBar.setTitle("토석정보공유시스템");
		actionBar.setIcon(getResources().getDrawable(R.drawable.main_logo_small));

		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		int itemId = item.getItemId();

		Intent intent = null;

		if (itemId == R.id.actionHome) {

			// Each handled item finishes this screen and starts the app's launch activity with
			// CLEAR_TOP and NEW_TASK. The globalRestart value carries which item was chosen: "1"
			// to "5" for home, logout, licence list, notice and settings.
			finish();

			intent = getBaseContext().getPackageManager()

					 	.getLaunchIntentForPackage(getBaseContext().getPackageName());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "1");
			startActivity(intent);

		} else if (itemId == R.id.actionLogout) {

			finish();

			intent = getBaseContext().getPackageManager()

					 .getLaunchIntentForPackage(getBaseContext().getPackageName());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "2");
			startActivity(intent);

		} else if(itemId == R.id.actionLicencelist) {

			finish();

			intent = getBaseContext().getPackageManager()

					 .getLaunchIntentForPackage(getBaseContext().getPackageName());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "3");
			startActivity(intent);

		} else if (itemId == R.id.actionNotice) {

			finish();

			intent = getBaseContext().getPackageManager()

					 .getLaunchIntentForPackage(getBaseContext().getPackageName());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "4");
			startActivity(intent);

		} else if (itemId == R.id.actionTocycleSet) {

			finish();

			intent = getBaseContext().getPackageManager()

					 .getLaunchIntentForPackage(getBaseContext().getPackageName());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "5");
			startActivity(intent);

		} else {

			// Unhandled items go to the superclass; handled ones return true below.
			return super.onOptionsItemSelected(item);

		} // if

		return true;

	} // onOptionsItemSelected

} // end
