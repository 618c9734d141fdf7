/*
 * Shows the detail of one selected record in a list. onCreate reads four keys and a visibility
 * flag from the launching Intent, then initViews sets the title and search button, adds a header
 * view and starts loadDetails. loadDetails fetches a JSON array on a worker thread. Element 0
 * fills the header, and the later elements become StringRecord rows. The rows are collected in a
 * local list and handed to items on the main thread through the Handler, after which the adapter
 * is notified. When there is no network at creation, only a dialog leading back to ToCycleMain is
 * shown and initViews does not run.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.StringRecord;
import app.res.DrawableResources;
import app.res.LayoutIds;
import app.res.LayoutResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, adapter and items are only set up by initViews, so they stay null on the path where
 * the no-network dialog is shown.
 */
public class FitInfoResultDetail extends Activity {

	// handler for posting to the UI thread from the worker thread
	private Handler handler;
	// List View
	private ListView listView;
	// ListView header (View)
	private View headerView;
	// stringRecord arraylist
	private ArrayList<StringRecord> items;
	// ListView Adapter
	private DetailAdapter adapter;

	// to display progressbar while getting data from server
	private ProgressBar progressBar;

	/*
	 * information from JSON
	 */
	// server response array and the currently parsed object
	private JSONArray resultArray;
	/**
	 * Reused by the worker thread: it first holds element 0 for the "isEmpty" check, then each row
	 * element in turn.
	 */
	private JSONObject current;

	/*
	 * information from Intent
	 */
	private String gongsaNum;
	/**
	 * Compared against "1" to "4" in showDetailHeader to pick the stage heading.
	 */
	private String stage;
	private String step;
	private String tsNum;
	// whether the search button is shown
	private boolean visible;

	/*
	 * Will not call explicitly -- only called by Android Activity Life Cycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.resultDetail);

		// show alert if network is disconnected
		if (!AppUtil.isNetworkConnected(this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("안내")
					.setMessage(
							"네트워크에 연결되어 있지 않습니다."
									+ "네트워크 연결후 다시 시도해 주세요.")
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											FitInfoResultDetail.this,
											ToCycleMain.class);
									// CLEAR_TOP finishes every activity above an existing
									// ToCycleMain, including this one, instead of stacking a
									// second copy of the main screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
			builder.show();

		} else
			initViews();
	}

	/*
	 * To initialize process (add ActionBar Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(LayoutResources.commonMenu, menu);
		return true;
	}

	/*
	 * Opens the screen for the selected menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;

		int itId = item.getItemId();

		// Each recognised menu id opens its screen with CLEAR_TOP, so an instance already on the
		// back stack is brought forward and the screens above it are closed.
		if (itId == DrawableResources.menuHome)
			intent = new Intent(this, ToCycleMain.class);
		else if (itId == DrawableResources.menuLogin)
			intent = new Intent(this, Login.class);
		else if (itId == DrawableResources.menuNotice)
			intent = new Intent(this, Notice.class);
		else if (itId == DrawableResources.menuSetting)
			intent = new Intent(this, Setting.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Will not call explicitly -- Initialize process (onCreate)
	 */
	private void initViews() {

		Intent intent = getIntent();

		items = new ArrayList<StringRecord>();
		// Created on the main thread, so the Handler is bound to the main Looper and every
		// Runnable posted by the worker runs on the UI thread.
		handler = new Handler();
		//progressBar setting
		progressBar = (ProgressBar) findViewById(DrawableResources.progressBar);

		Button btnSearch = (Button) findViewById(DrawableResources.searchButton);
		btnSearch.setOnClickListener(searchClickListener);

		/*
		 * read values from Intent
		 */
		gongsaNum = intent.getStringExtra("gongsaNum");
		stage = intent.getStringExtra("stage");
		step = intent.getStringExtra("step");
		tsNum = intent.getStringExtra("tsNum");

		// Defaults to true when the extra is absent. False hides the search button with GONE, so
		// it takes no layout space.
		visible = intent.getBooleanExtra("visible", true);

		if (visible) {
			((TextView) this.findViewById(DrawableResources.titleText))
					.setText("맞춤정보 검색");
			((Button) findViewById(DrawableResources.searchButton))
					.setVisibility(View.VISIBLE);
		}

		else {
			((TextView) this.findViewById(DrawableResources.titleText))
					.setText("지역/위치정보검색");
			((Button) findViewById(DrawableResources.searchButton))
					.setVisibility(View.GONE);
		}
		// inflate the list header layout
		headerView = View.inflate(this, LayoutIds.detailHeader, null);

		listView = (ListView) findViewById(DrawableResources.listView);
		// The header is added before setAdapter is called, which older Android releases require
		// for header views.
		listView.addHeaderView(headerView);

		// Results can only arrive through handler.post, which runs after initViews returns, so the
		// adapter created just below exists by the time notifyDataSetChanged is called.
		loadDetails();

		adapter = new DetailAdapter(this, items);
		listView.setAdapter(adapter);
	}

	/*
	 * Click Listener for Search Button : goes to the Fit Info Search Activity
	 */
	private final View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(FitInfoResultDetail.this,
					FitInfoSearch.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/*
	 * Loads the detail data from the server in a background thread
	 */
	private void loadDetails() {

		// When isAvailable is false, no thread is started and the progress bar stays hidden. A
		// toast tells the user another request is in progress.
		if (ServerCheck.isAvailable()) {
			progressBar.setVisibility(View.VISIBLE);

			Thread thread = new Thread() {
				@Override
				public void run() {
					// For example, gongsaNum A1, stage 2, step 3 and tsNum 7 produce
					// "gongsaNum=A1&stage=2&step=3&tsNum=7".
					String params = "gongsaNum=" + gongsaNum + "&stage="
							+ stage + "&step=" + step + "&tsNum=" + tsNum;

					boolean success = ServerCheck.requestServer(
							"https://www.service.example/mobile/fitInfoResultDetail.asp", params,
							FitInfoResultDetail.this, handler);

					// Nothing below runs after a failed request, including the final post that
					// hides the progress bar.
					if (!success)
						return;
					resultArray = ServerCheck.getResponseArray();
					// Rows are built off the main thread in this local list, so the adapter's list
					// is only changed on the UI thread.
					final ArrayList<StringRecord> rows = new ArrayList<StringRecord>(); // handed to items on the main thread

					try {
						// A null array shows an "unknown error" toast, then falls through to the
						// final post with an empty row list, which still hides the progress bar.
						if (resultArray == null) {
							handler.post(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(FitInfoResultDetail.this,
											"알수 없는 장애가 발생하였습니다.",
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							current = resultArray.getJSONObject(0);

							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										// Runs on the UI thread because it touches views. It reads
										// element 0 again from the resultArray field.
										showDetailHeader(
												resultArray.getJSONObject(0)
														.getString("gongsaName"),
												resultArray.getJSONObject(0)
														.getString("addr"),
												resultArray.getJSONObject(0)
														.getString("balju"),
												resultArray.getJSONObject(0)
														.getString("sigong"),
												resultArray.getJSONObject(0)
														.getString("gamri"),
												resultArray.getJSONObject(0)
														.getString("design"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							// An "isEmpty" key on element 0 means there are no rows. A single
							// placeholder record is added instead, and getView gives it the
							// empty-row layout through isEmpty().
							if (current.has("isEmpty"))
								rows.add(new StringRecord(true));
							else {
								// The loop starts at 1 because element 0 carries the header. An
								// array of length 4 gives three rows from elements 1 to 3, and
								// length 1 gives none.
								for (int i = 1; i < resultArray.length(); i++) {
									current = resultArray.getJSONObject(i);
									rows.add(new StringRecord(current
											.getString("tsClass"), current
											.getString("tsKind"), current
											.getString("tsDetail"), current
											.getString("amount"), current
											.getString("tsDate")));
								}
							}
						}
					} catch (JSONException e) {
						// Rows parsed before the exception are kept and still delivered by the
						// final post below.
						System.out.println("JSONE IOException occured");
					}
					// Reached after parsing, after a JSONException or after a null array. It
					// appends the rows, refreshes the list and hides the progress bar.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							items.addAll(rows);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			};
			thread.start();
		}

		else {
			Toast.makeText(this,
					"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Fills the list header with the stage and project information
	 */
	private void showDetailHeader(String gongsaName, String addr, String balju,
			String sigong, String gamri, String design) {

		TextView stageTitle = (TextView) this
				.findViewById(DrawableResources.stageText);

		// A stage value outside "1" to "4" leaves the heading as the layout defines it.
		if (stage.equals("1"))
			stageTitle.setText("기본설계 단계");
		else if (stage.equals("2"))
			stageTitle.setText("실시설계 단계");
		else if (stage.equals("3"))
			stageTitle.setText("시공 단계");
		else if (stage.equals("4"))
			stageTitle.setText("준공 단계");

		((TextView) this.findViewById(DrawableResources.gongsaNameText))
				.setText(gongsaName);

		((TextView) this.findViewById(DrawableResources.addrText))
				.setText(addr);

		((TextView) this.findViewById(DrawableResources.baljuText)).setText(balju);

		((TextView) this.findViewById(DrawableResources.sigongText))
				.setText(sigong);

		((TextView) this.findViewById(DrawableResources.gamriText))
				.setText(gamri);

		((TextView) this.findViewById(DrawableResources.designText)).setText(design);
	}

	/*
	 * Base Adapter for result detail : stringRecord arraylist --> ListView
	 */
	class DetailAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<StringRecord> items;

		public DetailAdapter(Context context, ArrayList<StringRecord> records) {
			// Keeps the caller's list reference, so rows the activity adds to its items appear
			// after notifyDataSetChanged.
			items = records;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// The row position is used as the id; no stable ids come from the records.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (items.get(position).isEmpty()) {
				// The placeholder row uses the empty-row layout and is inflated fresh on every
				// call, without reusing convertView.
				view = inflater.inflate(LayoutIds.emptyRow, parent, false);
			}

			else {
				// A recycled view is reused when one is available, so the row layout is only
				// inflated when none exists.
				if (convertView == null)
					convertView = inflater.inflate(LayoutIds.detailRow,
							parent, false);
				view = convertView;

				TextView tsClassView = (TextView) view
						.findViewById(DrawableResources.itemNameText);
				// Class and kind share one view; for example tsClass "A" and tsKind "B" display as
				// "A", a line break, then "(B)".
				tsClassView.setText(items.get(position).getTsClass() + "\n" + "("
						+ items.get(position).getTsKind() + ")");

				TextView tsDetailView = (TextView) view
						.findViewById(DrawableResources.itemPhoneText);
				tsDetailView.setText(items.get(position).getTsDetail());

				TextView amountView = (TextView) view
						.findViewById(DrawableResources.itemAddrText);
				amountView.setText(items.get(position).getAmount());

				TextView dateView = (TextView) view
						.findViewById(DrawableResources.itemMemoText);
				dateView.setText(items.get(position).getTsDate());
			}

			return view;
		}
	}

}
