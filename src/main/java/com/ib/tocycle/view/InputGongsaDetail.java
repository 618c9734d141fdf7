/*
 * Shows a header and a two-tab list of records for one item, and sends a publish request from a
 * button. onCreate checks the network and the loggedIn flag, then initViews reads gongsaNum, stage
 * and step from the Intent and calls loadList(0). loadList runs each request on a new thread and
 * hands every view change back through uiHandler: mode 0 fills gongsaItems and picks a tab, and
 * mode 1 posts the publish request and, on success, reloads with mode 0. showTab filters
 * gongsaItems by tsClass into visibleItems, which TsListAdapter draws and the item click listener
 * indexes.
 */
package com.ib.tocycle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.ItemRecord;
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

public class InputGongsaDetail extends Activity {
	
	/**
	 * Every record from the last mode-0 load, of both tsClass values. It is cleared at the start
	 * of each load.
	 */
	private ArrayList<ItemRecord> gongsaItems;
	/**
	 * The selected tab's records, rebuilt by showTab and handed to the adapter. List positions
	 * after the header index into this list.
	 */
	private ArrayList<ItemRecord> visibleItems;
	private TsListAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;
	private Button firstTabButton, secondTabButton;
	
	/**
	 * Created in initViews on the main thread, so runnables posted to it from worker threads run
	 * on the main thread.
	 */
	private Handler uiHandler;
	/**
	 * The last list response. Element 0 holds the header fields and the elements from 1 on are
	 * rows. Mode 1 also reads it to choose its success message.
	 */
	private JSONArray gongsaInfo;
	/**
	 * Scratch object shared by both modes of loadList.
	 */
	private JSONObject currentJson;
	
	/**
	 * Request parameters taken from the Intent. stage and step are kept as decimal strings, and
	 * mode 1 can advance step.
	 */
	private String gongsaNum, stage, step;
	
	// for tab
	private int tabMode = 0;
	
	/**
	 * Header status as a string, e.g. 4 becomes "4". Mode 1 compares it after a successful
	 * publish.
	 */
	private String status;
	
	// 0: 목록 조회, 1: 공시 요청
	private synchronized void loadList(final int mode) {
		
		// synchronized covers only this check and the thread start. The request itself runs on the
		// new thread after the lock is released. When the check fails, a toast says another
		// request is still in progress.
		if(ServerCheck.isAvailable()) {
			
			progressBar.setVisibility(View.VISIBLE);
			
			(new Thread() {
				
				@Override
				public void run() {
					
					switch(mode) {
					case 0:
						
						gongsaItems.clear();
						
						String urlString= "https://www.service.example/mobile/InputGongsaDetail.asp";
						// Sent as one form-style string, e.g. gongsaNum=A1&stage=1&step=0.
						String param = "gongsaNum=" + gongsaNum + "&stage=" + stage + "&step=" + step;
						// If requestServer returns false, the thread ends here and posts nothing
						// more.
						if(!ServerCheck.requestServer(urlString, param, InputGongsaDetail.this, uiHandler)) {
							return;
						}
										
						// A null array only gets a toast. Control then falls through to the final
						// post, which hides the progress bar.
						gongsaInfo = ServerCheck.getResponseArray();
						
						try {
							
							if(gongsaInfo == null) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(InputGongsaDetail.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
									}
								});								
							}else {
								uiHandler.post(new Runnable() {
									public void run() {
										try {
											
											status = gongsaInfo.getJSONObject(0).getInt("status") + "";
											
											showHeader(
													gongsaInfo.getJSONObject(0).getString("balju"),				     	// 발주처명
													gongsaInfo.getJSONObject(0).getInt("status"),				     		// 상태
													gongsaInfo.getJSONObject(0).getString("gongsaName")		 	// 공사명칭
											);
										} catch (JSONException e) {
											e.printStackTrace();
										}
	
									}
								});
							
								// If the array holds only the header element, this throws
								// JSONException. The catch below then skips the row and tab posts,
								// but the final post still runs.
								currentJson = gongsaInfo.getJSONObject(1);
								
								// An "isEmpty" key in element 1 means there are no rows. One
								// ItemRecord(true) is added, and the tsClass-2 tab is shown empty.
								if(currentJson.has("isEmpty")) {
									
									gongsaItems.add(new ItemRecord(true));
									
								}else {
									
									// Starts at 1 so that element 0, the header, is skipped.
									for(int i=1; i<gongsaInfo.length(); i++) {
										
										currentJson = gongsaInfo.getJSONObject(i);
										
										// A missing key throws JSONException and abandons the
										// remaining rows. Rows already added stay in gongsaItems.
										gongsaItems.add(new ItemRecord(
												currentJson.getString("tsNum"),
												currentJson.getInt("tsClass"),
												currentJson.getString("tsKind"),
												currentJson.getString("tsDetail"),
												currentJson.getString("amount"),
												currentJson.getString("inoutClass"),
												currentJson.getString("tsStatus")
										));
									}
								}
									
									// Posted after the header runnable, so the main thread runs
									// the header first and the tab second.
									uiHandler.post(new Runnable() {
										
										@Override
										public void run() {
											
											// tabMode collects the tsClass values present: 1 adds 1
											// and 2 adds 2, each at most once. For example,
											// tsClass values 2,1,2 give 2, then 3.
											for(int i=0; i<gongsaItems.size(); i++) {
												if(gongsaItems.get(i).getTsClass() == 1 && tabMode != 1 && tabMode != 3) {
													tabMode = tabMode + 1;
												} else if(gongsaItems.get(i).getTsClass() == 2 && tabMode != 2 && tabMode != 3) {
													tabMode = tabMode + 2;
												}
											}
											
											// If both tsClass values are present, or neither, the tsClass-2
											// tab is shown by default. If only tsClass 1 is present,
											// tabMode stays 1.
											if(tabMode == 3 || tabMode == 0)
												tabMode = 2;
											
											// showTab creates the adapter on its first call, so
											// setAdapter below receives a non-null adapter.
											showTab(tabMode);
											
											listView.setAdapter(adapter);
										}
									});
							}

						}catch(JSONException e) {
							System.out.println("JSONE IOException occured");
						}
						
						// Posted on every path that gets past the request, including a null array
						// and a JSONException. The null check matters because in those cases
						// showTab may never have run, leaving the adapter null.
						uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(adapter != null)
									adapter.notifyDataSetChanged();
								progressBar.setVisibility(View.GONE);
							}
						});
						break;
						
					case 1:
						
						String publishUrlString = "https://www.service.example/mobile/gongsi.asp";
						// Same parameters as the list request, sent to the publish endpoint.
						String publishParam = "gongsaNum=" + gongsaNum + "&stage=" + stage + "&step=" + step;
						if(!ServerCheck.requestServer(publishUrlString, publishParam, InputGongsaDetail.this, uiHandler)) {
							return;
						}
											
						currentJson = ServerCheck.getResponseObject();
						// A null response is treated as an empty object. That has neither key, so
						// it reaches the unknown-error toast.
						if(currentJson == null) currentJson = new JSONObject();

						if(currentJson.has("isError")) {
							
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(InputGongsaDetail.this, "에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
									progressBar.setVisibility(View.GONE);
								}
							});
							
						}else if(currentJson.has("success")) {
							
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									try {
										// The message uses the status of the last loaded list,
										// read before the reload below; with no list loaded it
										// reads as a first publication.
										if(gongsaInfo != null && gongsaInfo.getJSONObject(0).getInt("status") > 1)
											Toast.makeText(InputGongsaDetail.this, "차수가 추가되었습니다.", Toast.LENGTH_SHORT).show();
										else
											Toast.makeText(InputGongsaDetail.this, "공시되었습니다.", Toast.LENGTH_SHORT).show();
										
										progressBar.setVisibility(View.GONE);
										
										// A status of "4" advances the step before reloading. For
										// example, step "2" becomes "3", so the reload requests
										// the next step and the header shows it.
										if("4".equals(status))
											step = (Integer.parseInt(step) + 1) + "";
										
										// Reload runs from the main thread. It shows a busy toast
										// instead if ServerCheck is not available at this point.
										loadList(0);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}else {
							
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(InputGongsaDetail.this, "알수 없는 에러가 발생했습니다. 관리자에게 문의해주세요.", Toast.LENGTH_SHORT).show();
									progressBar.setVisibility(View.GONE);
								}
							});
							
						}
						
						break;
					}
				}
				
			}).start();
			
		}else {
			Toast.makeText(this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	// 탭클릭시 처리해주는 리스너
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The publish button shares this listener and is told apart by its id.
			if(v.getId() == IdResources.btn_first) {
				// The first button shows the tsClass-2 list (tab 2) and the second shows tsClass 1. A
				// click changes tabs only when the other tab is selected.
				if(tabMode == 1) {	//선택된상태가 1차이면
					showTab(2);
					tabMode = 2;
				}
				
			}else if(v.getId() == IdResources.btn_second) {
				if(tabMode == 2) {
					showTab(1);
					tabMode = 1;
				}
			}
			else if(v.getId() == IdResources.btn_detail_submit) {

				loadList(1);	// 공시 요청
				
			}
			
		}
	};
	
	// 게시판아이템클릭시 처리해주는 리스너
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
			
			System.out.println(location+"");
			System.out.println(gongsaItems.size()+"aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
			System.out.println(location+"");
			
			// Position 0 is the header view added in initViews, so location-1 indexes
			// visibleItems. Records with isEmpty() true open nothing.
			if(ServerCheck.isAvailable() && location > 0) {
				
				// Placeholder rows open nothing. Real rows pass the request parameters plus the
				// row's tsNum and tsClass to InputGongsaTS.
				if(!visibleItems.get(location-1).isEmpty()) {
					Intent intent = new Intent(InputGongsaDetail.this, InputGongsaTS.class);
					intent.putExtra("gongsaNum", gongsaNum);
					intent.putExtra("stage", stage);
					intent.putExtra("step", step);
					intent.putExtra("tsNum", visibleItems.get(location-1).getTsNum());
					// tsClass travels as a string extra, e.g. 2 becomes "2".
					intent.putExtra("tsClass", visibleItems.get(location-1).getTsClass()+"");
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * 게시물을 초기화해준다.
	 */
	private void initViews() {
		
		Intent intent = getIntent();
		
		gongsaItems = new ArrayList<ItemRecord>();
		
		((TextView)findViewById(IdResources.tv_layout_title)).setText("토석정보 입력");
		
		uiHandler = new Handler();
		
		listView = (ListView)findViewById(IdResources.lv_ts);
		listView.setOnItemClickListener(itemClickListener);
		// The header takes list position 0, which the click listener offsets by one.
		listView.addHeaderView(View.inflate(this, LayoutResources.item_gongsi_detail_header, null));
		
		progressBar = (ProgressBar)findViewById(IdResources.pb_refresh);
		
		gongsaNum = intent.getStringExtra("gongsaNum");
		// stage and step arrive as ints, default to 0 and are stored as strings, e.g. 3 becomes
		// "3".
		stage = intent.getIntExtra("stage", 0) + "";
		step = intent.getIntExtra("step", 0) + "";
		
		// Called before the tab buttons are looked up. This works because loadList's view updates
		// are posted to the main thread and run only after onCreate returns, when the buttons are
		// assigned.
		loadList(0);
		
		firstTabButton = (Button)findViewById(IdResources.btn_first);
		secondTabButton = (Button)findViewById(IdResources.btn_second);
		firstTabButton.setOnClickListener(tabClickListener);
		secondTabButton.setOnClickListener(tabClickListener);
	
		findViewById(IdResources.btn_detail_submit).setOnClickListener(tabClickListener);
	}
	
	// 선택한 탭에 맞게 목록을 거르고 탭 버튼의 배경, 글자색, 여백을 바꿔준다.
	private void showTab(int tab) {
		
		// A fresh list is built on every call. If ServerCheck is not available, it stays empty and
		// gets only the placeholder below.
		visibleItems = new ArrayList<ItemRecord>();
		if(ServerCheck.isAvailable()) {
			if(tab == 1) {
				
				for(int i=0; i<gongsaItems.size(); i++) {
					if(gongsaItems.get(i).getTsClass() == 1)
						visibleItems.add(gongsaItems.get(i));
				}
				
			}else if(tab == 2) {
				for(int i=0; i<gongsaItems.size(); i++) {
					if(gongsaItems.get(i).getTsClass() == 2)
						visibleItems.add(gongsaItems.get(i));
				}
			}
		}
		
		// Tab 1 highlights the second button and shows the tsClass-1 list.
		if(tab == 1) {															//사용됨
			
			secondTabButton.setBackgroundResource(DrawableResources.btn_rounded_selected); 	//배경
			secondTabButton.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));					// 글씨색 
			secondTabButton.setPadding(22, 15, 22, 15);										//내부 여백
			
			firstTabButton.setBackgroundColor(Color.rgb(0xDC, 0xDC, 0xDC));			//배경 
			firstTabButton.setTextColor(Color.rgb(0x62, 0x62, 0x62));	 			// 글씨색 
			firstTabButton.setPadding(22, 15, 22, 15); 									//내부 여백

			((TextView)findViewById(IdResources.tv_tstab_first)).setText("순성토 목록");
		}else {
			
			firstTabButton.setBackgroundResource(DrawableResources.btn_rounded_selected);
			firstTabButton.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
			firstTabButton.setPadding(22, 15, 22, 15);
			
			secondTabButton.setBackgroundColor(Color.rgb(0xDC, 0xDC, 0xDC));
			secondTabButton.setTextColor(Color.rgb(0x62, 0x62, 0x62));
			secondTabButton.setPadding(22, 15, 22, 15);

			((TextView)findViewById(IdResources.tv_tstab_first)).setText("사토 목록");
		}
		((TextView)findViewById(IdResources.tv_tstab_second)).setText("(" + visibleItems.size() + ")");
		
		// The placeholder is added after the count is shown, so the label reads (0) while the list
		// shows one empty row.
		if(visibleItems.size() == 0) {
			visibleItems.add(new ItemRecord(true));
		}
		
		// The adapter is created once. Later calls swap in the new list and rely on the notify
		// call below to redraw.
		if(adapter == null)
			adapter = new TsListAdapter(this,visibleItems);
		else
			adapter.setItems(visibleItems);
		
			adapter.notifyDataSetChanged();							//액티비티에 화면변화를 지시
	}
	
	/**
	 * Fills the header views from element 0 of the response. It reads the step field, so it
	 * reflects the step used for the last request.
	 */
	private void showHeader(String baljuName, int status, String gongsaName) {
		
		// 시공 차수를 보여주는 [시공 x차]
		if(step.equals("0"))
			((TextView)findViewById(IdResources.tv_gongsa_state)).setText("시공 신규");
		else
			((TextView)findViewById(IdResources.tv_gongsa_state)).setText("시공" + step + "차");

		// 발주처명
		((TextView)findViewById(IdResources.tv_balju_name)).setText(baljuName);

		// status가 1보다 크면 공시 상태로 보고 차수추가 버튼을 보여준다.
		if(status > 1) {
			((Button)findViewById(IdResources.btn_detail_submit)).setText("차수추가");
			((TextView)findViewById(IdResources.tv_progress_state)).setText("공시");
		}else {
			((Button)findViewById(IdResources.btn_detail_submit)).setText("공시");
			((TextView)findViewById(IdResources.tv_progress_state)).setText("작성중");
		}
		
		// 공사명
		((TextView)findViewById(IdResources.tv_gongsa_name)).setText(gongsaName);
		
	}
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView on the next line, because window features can't be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        setContentView(LayoutResources.activity_input_gongsa_detail);
        AlertDialog.Builder alertDialog;

        // initViews runs only when the network is connected and loggedIn is set. In every
        // other case a dialog sends the user away.
        if(AppUtil.isNetworkConnected(this)) {
	        if(AppUtil.loggedIn)
	        	initViews();
	        else {
	        	alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("안내")
				.setMessage("로그인 후 이용가능한 메뉴입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				    	// Sends the user to Login and finishes this screen. CLEAR_TOP closes any
				    	// activities above an existing Login in the task.
				    	Intent intent = new Intent(InputGongsaDetail.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();						
					}
				}).show();
	        }
        } else { // 인터넷 상태가 좋지 않을때 
        	alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("안내")
			.setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
			    	// Returns to ToCycleMain. Unlike the login dialog, this one does not call
			    	// finish on this screen.
			    	Intent intent = new Intent(InputGongsaDetail.this, ToCycleMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}).show();
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the options menu
	    MenuInflater inflater = getMenuInflater();
	    // Inflates the shared two-item menu layout. Returning true shows the menu.
	    inflater.inflate(MenuResources.menu_layout_two, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each of the four menu ids maps to one target screen.
		Intent intent = null;
		// 메뉴의 id 로 어디를 선택했는지 구분합니다.
		if(item.getItemId() == IdResources.menu_to_main) {
			intent = new Intent(this, ToCycleMain.class);
		}
		else if(item.getItemId() == IdResources.menu_to_login) {
			intent = new Intent(this, Login.class);
		}
		else if(item.getItemId() == IdResources.menu_to_notice) {
			intent = new Intent(this, Notice.class);
		}
		else if(item.getItemId() == IdResources.menu_to_settings) {
			intent = new Intent(this, Setting.class);
		}

		// CLEAR_TOP returns to an existing instance of the target in the task and closes the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Draws the records in its current list. It shares the list object that showTab builds, so
	 * showTab's placeholder row is drawn like any other item.
	 */
	class TsListAdapter extends BaseAdapter {

		private ArrayList<ItemRecord> items;
		private LayoutInflater inflater;
		
		public TsListAdapter(Context context, ArrayList<ItemRecord> items) {
			this.items = items;
			
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Replaces only the reference. The caller must call notifyDataSetChanged afterwards, as
		 * showTab does.
		 */
		public void setItems(ArrayList<ItemRecord> items) {
			this.items = items;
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
			// The id is simply the position within the adapter, which excludes the list header.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is not reused, so a new row view is inflated on every call.
			View view = null;
			
			// Records with isEmpty() true get the empty-row layout.
			if(items.get(position).isEmpty()) {
				view = inflater.inflate(LayoutResources.item_normal_empty, parent, false);
			}else {
				view = inflater.inflate(LayoutResources.item_gongsi_detail, parent, false);
			
				((TextView)view.findViewById(IdResources.tv_row)).setText((position + 1) + "");
			
				((TextView)view.findViewById(IdResources.tv_date)).setText(items.get(position).getTsKind() + "(" + items.get(position).getTsDetail() + ")\r\n" + items.get(position).getAmount());
			
				((TextView)view.findViewById(IdResources.tv_kind)).setText(items.get(position).getInoutClass());
			
				((TextView)view.findViewById(IdResources.tv_progress_state)).setText(items.get(position).getTsStatus());
			}
			
			return view;
		}
	}
}
