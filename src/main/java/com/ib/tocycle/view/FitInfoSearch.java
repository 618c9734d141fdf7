/*
 * Shows a paged, searchable list of records fetched from a server, for users who are logged in and
 * have network access. onCreate checks connectivity and login, then initViews builds the list with
 * a search-bar header and a load-more footer and starts the first fetchList. fetchList posts the
 * current page and search term on a background thread and parses a JSON array whose first element
 * carries paging flags and a total count. It hands the new rows to the main thread through
 * handler, where items grows, page advances and the adapter refreshes. The search button resets
 * the page and rows before fetching, load-more fetches the next page, and tapping a row opens a
 * detail screen with that row's fields.
 */
package com.ib.tocycle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.MixedRecord;
import app.res.DrawableResources;
import app.res.LayoutIds;
import res.MenuResources;
import res.ViewIds;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitInfoSearch extends AppCompatActivity {
	
	/**
	 * Rows shown in the list, shared by reference with FitInfoAdapter, so the list updates by
	 * changing this object and then calling notifyDataSetChanged.
	 */
	private ArrayList<MixedRecord> items;
	private FitInfoAdapter adapter;
	private ListView listView;
	/**
	 * Load-more footer, inflated once in initViews and added or removed according to the server's
	 * last flag.
	 */
	private LinearLayout footerView;
	/**
	 * Page numbers start at 1; a new search resets to 1 and each page that arrives increments.
	 */
	private int page = 1;
	/**
	 * Created in initViews on the main thread, so every runnable posted from the fetch thread runs
	 * on the main thread.
	 */
	private Handler handler;
	
	private JSONObject jsonItem;
	/**
	 * Latest response array: element 0 holds last, totalCnt and isEmpty, and elements from index 1
	 * on are list rows.
	 */
	private JSONArray jsonResult;
	
	/**
	 * Sent as gongsaName; it stays empty until the search button is pressed, so the first fetch
	 * sends an empty term.
	 */
	private String searchName = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fit_info_search);
        
        // Without a network the list is never built; the dialog's button returns to ToCycleMain
        // with CLEAR_TOP.
        if (!AppUtil.isNetworkConnected(FitInfoSearch.this)) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(FitInfoSearch.this);
            builder.setTitle("안내").setMessage("네트워크에 연결되어 있지 않습니다."+"네트워크 연결후 다시 시도해 주세요.")
            	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            		@Override
              		public void onClick(DialogInterface dialog, int which) {
            			Intent intent = new Intent(FitInfoSearch.this, ToCycleMain.class);
            			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			FitInfoSearch.this.startActivity(intent);
            		}
            	});
            builder.show();
        } else {
        	// When not logged in, the dialog's button opens Login and finishes this activity, so
        	// it is not left on the back stack.
        	if (AppUtil.loggedIn) {
        		initViews();
        	} else {
        		AlertDialog.Builder builder = new AlertDialog.Builder(FitInfoSearch.this);
                builder.setTitle("안내").setMessage("로그인 후 이용가능한 메뉴입니다.")
                	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                		@Override
                  		public void onClick(DialogInterface dialog, int which) {
                			Intent intent = new Intent(FitInfoSearch.this, Login.class);
                			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                			FitInfoSearch.this.startActivity(intent);
                			FitInfoSearch.this.finish();
                		}
                	});
                builder.show(); 
        	}
        }
    }
	
	/**
	 * Assumes the theme supplies a support action bar, because actionBar is used without a null
	 * check.
	 */
	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		// retrieve actionbar
  		ActionBar actionBar = getSupportActionBar();

  		actionBar.setTitle("토석정보공유시스템");

  		android.graphics.drawable.Drawable backIcon = getResources().getDrawable(
  					DrawableResources.ic_back);
  		actionBar.setIcon(backIcon);

  		MenuInflater menuInflater = getMenuInflater();
  		menuInflater.inflate(MenuResources.main_menu, menu);
  		return true;
  	}

  	/**
  	 * All five menu items do the same thing: finish this screen and relaunch the app's launch
  	 * intent with a different globalRestart extra, for example menuThird sends "3".
  	 */
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		int itemId = item.getItemId();
  		Intent intent;
  		
  		
  		if (itemId == ViewIds.menuFirst) {
  			finish();
  			intent = getBaseContext().getPackageManager()
  					.getLaunchIntentForPackage(getBaseContext().getPackageName());
  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  			intent.putExtra("globalRestart", "1");
  			startActivity(intent);
  			return true;
  		}
  		if (itemId == ViewIds.menuSecond) {
  			finish();
  			intent = getBaseContext().getPackageManager()
  					.getLaunchIntentForPackage(getBaseContext().getPackageName());
  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  			intent.putExtra("globalRestart", "2");
  			startActivity(intent);
  			return true;

  		}

  		if (itemId == ViewIds.menuThird) {
  			finish();
  			intent = getBaseContext().getPackageManager()
  					.getLaunchIntentForPackage(getBaseContext().getPackageName());
  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  			intent.putExtra("globalRestart", "3");
  			startActivity(intent);
  			return true;
  		}
  		
  		if (itemId == ViewIds.menuFourth) {
  			finish();
  			intent = getBaseContext().getPackageManager()
  					.getLaunchIntentForPackage(getBaseContext().getPackageName());
  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  			intent.putExtra("globalRestart", "4");
  			startActivity(intent);
  			return true;
  		}
  		
  		if (itemId == ViewIds.menuFifth) {
  			finish();
  			intent = getBaseContext().getPackageManager()
  					.getLaunchIntentForPackage(getBaseContext().getPackageName());
  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  			intent.putExtra("globalRestart", "5");
  			startActivity(intent);
  			return true;

  		}

  		return super.onOptionsItemSelected(item);
  	}
	
	/**
	 * progressBar must be found before fetchList, which makes it visible. Assigning adapter after
	 * fetchList still works, because the fetch thread's posted runnables wait in the main queue
	 * until initViews returns.
	 */
	private void initViews() {

		items = new ArrayList<MixedRecord>();
		
		TextView title = (TextView) findViewById(ViewIds.titleText);
		title.setText("맞춤정보검색");
		
		handler = new Handler();
		
		listView = (ListView) findViewById(ViewIds.fitInfoList);
		
		listView.setOnItemClickListener(itemClickListener);
		
		// The header takes list position 0, which is why item clicks subtract one to index items.
		View headerView = View.inflate(this, LayoutIds.search_bar, null);
		listView.addHeaderView(headerView);
		
		// The footer is only inflated here; fetchList attaches it once a response says more pages
		// exist.
		footerView = (LinearLayout) View.inflate(FitInfoSearch.this, LayoutIds.fit_info_load_more, null);
		
		progressBar = (ProgressBar) findViewById(ViewIds.loadingProgress);
		
		fetchList();
		
		adapter = new FitInfoAdapter(this, items);
		
		listView.setAdapter(adapter);
		
		Button loadMoreButton = (Button) footerView.findViewById(ViewIds.loadMoreButton);
		loadMoreButton.setOnClickListener(clickListener);
		
		Button search = (Button) headerView.findViewById(ViewIds.searchButton);
		search.setOnClickListener(clickListener);
		
	}
	
	private ProgressBar progressBar;
	
	/**
	 * Becomes true after the first non-empty page has been handled on the main thread.
	 */
	private boolean firstLoadDone = false;
	
	/**
	 * When ServerCheck reports another request in progress, only a toast is shown, and page and
	 * items stay unchanged.
	 */
	private void fetchList() {
		if (ServerCheck.isAvailable()) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				
				public void run() {
					// page and searchName are read when the thread runs. For example, the second
					// page of a search for X sends page=2&gongsaName=X.
					String postParams = "comNum=" + AppUtil.companyNum + "&" + 
							"memNum=" + AppUtil.userId + "&" +
							"page=" + page + "&" + "gongsaName=" + searchName;
					
					// On failure the thread returns before posting anything, so no rows are added
					// and page is not advanced.
					if (!ServerCheck.requestServer("https://www.tocycle.com/mobile/fitInfoSearch.asp", postParams, FitInfoSearch.this, handler)) {
						return;
					}
					
					jsonResult = ServerCheck.getResponseArray();
					final ArrayList<MixedRecord> rows = new ArrayList<MixedRecord>(); // handed to items on the main thread
					
					try {
						// A null array only shows a toast; the final runnable below still runs,
						// adds no rows, and leaves page as it was.
						if (jsonResult == null) {
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(FitInfoSearch.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// the first element carries paging info, the rest are list rows
							jsonItem = jsonResult.getJSONObject(0);
							handler.post(new Runnable() {
								public void run() {
									try {
										// last "0" means more pages remain, so the footer is added
										// unless it is already there; last "1" removes it. The
										// count checks stop the footer from being added twice.
										if ((jsonResult.getJSONObject(0).getString("last").equals("0")) && (listView.getFooterViewsCount() < 1)) {
											listView.addFooterView(footerView);
										} else if ((jsonResult.getJSONObject(0).getString("last").equals("1")) && (listView.getFooterViewsCount() > 0)) {
											listView.removeFooterView(footerView);
										}
										showTotalCount(jsonResult.getJSONObject(0).getString("totalCnt"));
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							// An empty result becomes one placeholder row with status 0 and an
							// empty gongsaNum. getView hides its number and status, and item
							// clicks ignore it.
							if(jsonItem.getString("isEmpty").equals("1")) {
								items.retainAll(items);
								rows.add(new MixedRecord(0
										, "데이터가 없습니다."
										, 0
										, ""
										, ""
										, ""
										));
							} else {
								// Starts at 1 to skip the paging element at index 0.
								for (int i = 1; i < jsonResult.length(); i++) {
									jsonItem = jsonResult.getJSONObject(i);

									rows.add(new MixedRecord(jsonItem.getInt("no")
											, jsonItem.getString("gongsaName")
											, jsonItem.getInt("status")
											, jsonItem.getString("gongsaNum")
											, jsonItem.getString("stage")
											, jsonItem.getString("step")
											));

								}

								handler.post(new Runnable() {
									public void run() {

										if (firstLoadDone) {

											adapter.notifyDataSetChanged();
										} else {

											firstLoadDone = true;
										}
									}
								});
							}
						}
					} catch (JSONException e) { System.out.println("JSONE IOException occured"); }
					// Runs after the other posted runnables, in post order. A non-null response
					// advances page, for example from 1 to 2, so the next load-more asks for page
					// 2.
					handler.post(new Runnable() {
						public void run() {
							items.addAll(rows);
							if (jsonResult != null) page++;
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}.start();
		} else {
			Toast.makeText(FitInfoSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Both buttons share this listener and, after their own branch, reach fetchList at the end.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While another request runs nothing changes: the rows, page and search stay as they are.
			if (!ServerCheck.isAvailable()) {
				Toast.makeText(FitInfoSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			if (v.getId() == ViewIds.loadMoreButton) {
				// Load-more keeps the existing rows and appends the next page: page already names it,
				// since each page that arrives raises it.
			}else if (v.getId() == ViewIds.searchButton) {
				EditText inputSearch = (EditText) findViewById(ViewIds.searchInput);
				searchName = inputSearch.getText().toString();
				page = 1;
				// Empties the shared list in place so the adapter sees zero rows until the new
				// page arrives.
				items.removeAll(items);
				adapter.notifyDataSetChanged();
				// The footer is removed so that it returns only if the new search's response
				// reports last "0".
				if( listView.getFooterViewsCount() > 0 ) {
				listView.removeFooterView(footerView);
				}
				
				// Hides the soft keyboard opened by the search field.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);

			}else {
				return; 
			}
			fetchList();
			
		}
	};
	
	/**
	 * Row clicks open FitInfoSearchDetail with the tapped row's gongsaNum, stage, step and
	 * gongsaName.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		Intent intent;

		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			// position 0 is the search bar header; ignore clicks outside the data rows and on the "no data" row
			if (position < 1 || position > items.size() || items.get(position-1).getGongsaNum().equals("")) {
				return;
			}
			if (ServerCheck.isAvailable()) {
				// Positions are offset by the header: position 3 reads items.get(2).
				intent = new Intent(FitInfoSearch.this, FitInfoSearchDetail.class);
				intent.putExtra("gongsaNum", items.get(position-1).getGongsaNum());
				
				intent.putExtra("stage", items.get(position-1).getStage());
				intent.putExtra("step", items.get(position-1).getStep());
				intent.putExtra("gongsaName", items.get(position-1).getGongsaName());
				
				startActivity(intent);
			} else {
				Toast.makeText(FitInfoSearch.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * For a totalCnt of "12", the text becomes "(12건)".
	 */
	private void showTotalCount(String totalCount) {
        TextView totalCountView = (TextView) findViewById(ViewIds.totalCountText);
        totalCountView.setText("(" +totalCount+"건" + ")");
    }
	
	/**
	 * Renders the activity's shared items list; getCount follows its current size, so clearing or
	 * appending it and notifying is enough to refresh.
	 */
	class FitInfoAdapter extends BaseAdapter {
		private ArrayList<MixedRecord> items;
        private LayoutInflater inflater;
        
        public FitInfoAdapter(Context context, ArrayList<MixedRecord> items) {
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
            return position;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list provides one, and inflates a new one only
			// when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(LayoutIds.fit_info_item, parent, false);
			}
			
			// The row number is shown only when status is above 0, so the placeholder row's 0 is
			// not printed.
			if (items.get(position).getStatus() > 0) {
				((TextView)convertView.findViewById(ViewIds.itemNumber)).setText("" + items.get(position).getNo());
			} else {
				((TextView)convertView.findViewById(ViewIds.itemNumber)).setText("");
			}
			
			((TextView)convertView.findViewById(ViewIds.itemName)).setText(items.get(position).getGongsaName());
			
			// Stage codes "1" and "2" share one label, while "3" and "4" each get their own; any
			// other code leaves the text as it is.
			if (items.get(position).getStage().equals("1") || items.get(position).getStage().equals("2") ) {
				((TextView)convertView.findViewById(ViewIds.itemStage)).setText("설계");
			} else if (items.get(position).getStage().equals("3") ) {
				((TextView)convertView.findViewById(ViewIds.itemStage)).setText("시공");
			} else if (items.get(position).getStage().equals("4") ) {
				((TextView)convertView.findViewById(ViewIds.itemStage)).setText("준공");
			}
			
			// Status 0 hides the label. Above 1 shows one label (for example, 2 gives "공   시"),
			// and exactly 1 shows the other.
			if (items.get(position).getStatus() == 0) {
				((TextView)convertView.findViewById(ViewIds.itemStatus)).setVisibility(View.GONE);
			} else if (items.get(position).getStatus() > 1) {
				((TextView)convertView.findViewById(ViewIds.itemStatus)).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(ViewIds.itemStatus)).setText("공   시");
			} else {
				((TextView)convertView.findViewById(ViewIds.itemStatus)).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(ViewIds.itemStatus)).setText("작성중");
			}
			
			
			return convertView;
 
		}
	}
	
}
