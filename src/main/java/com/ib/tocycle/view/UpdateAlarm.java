/*
 * Lists records fetched for the logged-in member, each a gongsaNum and gongsaName pair, and opens
 * UpdateAlarmDetail for the tapped one. onCreate checks the network and the login flag, and
 * initView then builds the list and calls loadAlarms. loadAlarms parses the server's JSON array on
 * a worker thread and posts the rows back to the main thread through handler. alarmList is shared
 * by that posted update, AlarmListAdapter and the click listener. The action bar menu finishes
 * this screen and relaunches the app's launch activity with a globalRestart code from "1" to "5".
 */
package com.ib.tocycle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.PairRecord;
import app.res.DrawableResources;
import app.res.IdResources;
import app.res.LayoutResources;
import res.MenuResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAlarm extends AppCompatActivity {
	/**
	 * Only the runnable posted at the end of loadAlarms adds to this list, on the main thread; the
	 * adapter and the click listener read it.
	 */
	private ArrayList<PairRecord> alarmList;
	private ListView listView;
	private ProgressBar progressBar;
	
	private Handler handler;

	/**
	 * Written on the worker thread and read on the main thread by the total-count runnable. Entry
	 * 0 is expected to be the summary object holding totalCount and, when there are no results,
	 * isEmpty.
	 */
	private JSONArray responseArray;
	private JSONObject currentItem;
	
	private AlarmListAdapter adapter;

	/**
	 * Fetches the records on a worker thread and adds them to alarmList on the UI thread. The lock
	 * covers only the availability check and the thread start. When ServerCheck.isAvailable() is
	 * false, only a toast is shown.
	 */
	private synchronized void loadAlarms() {
		if(ServerCheck.isAvailable()) {
			progressBar.setVisibility(View.VISIBLE);

			new Thread() {
				public void run() {
					final ArrayList<PairRecord> rows = new ArrayList<PairRecord>();
					String urlAddr = "https://www.service.example/mobile/updateAlarm.asp";

					// Only the member number is sent as a form-encoded parameter.
					String urlParameters = "memNum=" + AppUtil.userId;
					
					if(!ServerCheck.requestServer(urlAddr, urlParameters, UpdateAlarm.this, handler)) {
						return;
					}

					// requestServer only reports success; the parsed array is fetched separately
					// from ServerCheck afterwards.
					responseArray = ServerCheck.getResponseArray();

					try {
						// On a null response rows stays empty, but the final post still runs, so
						// the list is refreshed and the progress bar hidden.
						if(responseArray == null) {
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(UpdateAlarm.this, 
											"알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						else {
							currentItem = responseArray.getJSONObject(0);

							// Posted so the view update happens on the main thread; it rereads
							// entry 0 from responseArray because the loop below reassigns
							// currentItem.
							handler.post(new Runnable() {
								public void run() {
									try {
										setTotalCount(responseArray.getJSONObject(0).getString("totalCount"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							
							// An isEmpty key in the summary yields a single placeholder row
							// instead of records; getView draws it with the empty layout and the
							// click listener skips it.
							if(currentItem.has("isEmpty")) {
								rows.add(new PairRecord(true));
							}
							else {
								// entry 0 only carries the summary, records start at index 1
								for(int i = 1; i < responseArray.length(); i++) {
									currentItem = responseArray.getJSONObject(i);

									// getString throws JSONException when a key is missing, which
									// ends the loop at that record.
									rows.add(new PairRecord(
											currentItem.getString("gongsaNum"),
											currentItem.getString("gongsaName")));
								}
							}
						}
					} catch (JSONException e) {
						// Records parsed before the failure are still added to alarmList by the
						// refresh below.
						System.out.println("JSONE IOException occured");
					}

					// adapter is assigned by the time this runs, because the post waits until
					// onCreate, which called initView, has returned on the main thread.
					handler.post(new Runnable() {
						public void run() {
							alarmList.addAll(rows);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}.start(); // end Thread
		} 
		else {
			Toast.makeText(UpdateAlarm.this, 
					"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initView() {
		// A fresh list is made on each call; the adapter wraps this same instance, so rows added
		// by loadAlarms appear after notifyDataSetChanged.
		alarmList = new ArrayList<PairRecord>();

		TextView topTitle = (TextView) this.findViewById(IdResources.top_title);
		topTitle.setText("미갱신 알림");
		
		handler = new Handler();
		
		listView = (ListView) findViewById(IdResources.list_view);
		listView.setOnItemClickListener(itemClickListener);
		// The header occupies position 0, so the click listener indexes alarmList with position
		// minus one.
		listView.addHeaderView(View.inflate(this, LayoutResources.tc_update_alarm_header, null));
		progressBar = (ProgressBar) findViewById(IdResources.progressBar);
		// Called before the adapter is created; its results reach alarmList only through a handler
		// post that runs after initView returns.
		loadAlarms();
		
		adapter = new AlarmListAdapter(this, alarmList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * For example, a totalCount of "12" is shown as "(12건)".
	 */
	private void setTotalCount(String totalCount) {
		TextView centerDesc = (TextView) findViewById(IdResources.center_desc);
		centerDesc.setText("("+totalCount+"건)");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.tc_update_alarm);

		if(!AppUtil.isNetworkConnected(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("안내")
				.setMessage("네트워크에 연결되어 있지 않습니다."
						+ "네트워크 연결후 다시 시도해 주세요.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UpdateAlarm.this, ToCycleMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivity(intent);
					}
				})
				.show();
		}
		else {
			// Loads the list only when loggedIn is set. Otherwise a login prompt opens Login
			// and finishes this screen.
			if(AppUtil.loggedIn) {
				initView();
				return;
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("안내")
				.setMessage("로그인 후 이용가능한 메뉴입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UpdateAlarm.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				})
				.show();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// The support action bar's title and icon are set each time the options menu is created.
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("토석정보공유시스템");
		actionBar.setIcon(getResources().getDrawable(DrawableResources.action_bar_drawable));
		
		MenuInflater inflater = getMenuInflater(); 
		inflater.inflate(MenuResources.home_menu, menu);
		return true; 
	}
	
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId();
		
		Intent intent = null;

		// Each of the five home_menu items finishes this screen and relaunches the app's launch
		// intent with NEW_TASK and CLEAR_TOP. They differ only in the globalRestart extra, "1" to
		// "5", which the launched activity receives.
		if(id == IdResources.home_menu1) {
			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("globalRestart", "1");
			startActivity(intent);
			
			return true;
		}
		else if(id == IdResources.home_menu2) {
			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("globalRestart", "2");
			startActivity(intent);
			
			return true;
		}
		else if(id == IdResources.home_menu3) {
			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("globalRestart", "3");
			startActivity(intent);
			
			return true;
		}
		else if(id == IdResources.home_menu4) {
			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("globalRestart", "4");
			startActivity(intent);
			
			return true;
		}
		else if(id == IdResources.home_menu5) {
			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("globalRestart", "5");
			startActivity(intent);
			
			return true;
		}
		
		// Any other item falls through to the default handling.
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
					// Placeholder rows open nothing. For example, tapping position 2 reads
					// alarmList index 1.
					if(!alarmList.get(position-1).isEmpty()) {
						intent = new Intent(UpdateAlarm.this, UpdateAlarmDetail.class);
						
						// Both the number and the name go to the detail screen, so it needs no
						// second lookup for the name.
						intent.putExtra("gongsaNum", alarmList.get(position-1).getGongsaNum());
						intent.putExtra("gongsaName", alarmList.get(position-1).getGongsaName());
						startActivity(intent);
					}
				}
			}
			else {
				Toast.makeText(UpdateAlarm.this, 
						"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class AlarmListAdapter extends BaseAdapter {
		private ArrayList<PairRecord> items;
		private LayoutInflater inflater;

		public AlarmListAdapter(Context context, ArrayList<PairRecord> items) {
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
			// The placeholder uses the same empty layout as the trade list and is always inflated
			// fresh, without reusing convertView.
			if(items.get(position).isEmpty()) {
				return inflater.inflate(LayoutResources.tc_trade_list_empty, parent, false);
			}
			else {
				View v = convertView;
				if (v == null) {
					v = inflater.inflate(LayoutResources.tc_update_alarm_item, parent, false);
				}

				TextView num = (TextView)v.findViewById(IdResources.num);
				// Numbers are 1-based: item index 0 shows "1".
				num.setText((position+1)+"");

				TextView name = (TextView)v.findViewById(IdResources.name);
				name.setText(items.get(position).getGongsaName());
				
				return v;
			}
		}
	}
}
