/*
 * Shows the signed-in user's notification list, lets the user select one row by tapping it, and
 * sends the selection to an edit screen or to a server delete. onResume checks the network and the
 * login state, then initViews wires up the list, header and buttons and calls requestNotify(0).
 * requestNotify runs the server call on a worker thread and posts every change to notifyItems, the
 * adapter and the progress bar back through handler to the main thread. The click listener, the
 * buttons and requestNotify all share selectedIndex, which holds the adapter index of the selected
 * item or -1. Menu items close this screen and relaunch the app's launch activity with a numeric
 * code.
 */
package com.ib.tocycle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.NotifyItem;
import app.res.DrawableResources;
import app.res.IdResources;
import app.res.LayoutIds;
import app.res.LayoutResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMain extends AppCompatActivity {

	private NotifyAdapter adapter;
	private ListView listView;
	private ArrayList<NotifyItem> notifyItems;
	/**
	 * Adapter index, not ListView position, of the selected item, or -1 when nothing is selected;
	 * because of the header, ListView position 3 is index 2.
	 */
	private int selectedIndex = -1;
	private Handler handler;
	private ProgressBar progressBar;
	/**
	 * Both JSON fields are written by the worker thread in requestNotify and read again by
	 * runnables it posts, so they hold only the latest response.
	 */
	private JSONObject jsonObject;
	private JSONArray jsonArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.notifyMain);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("토석정보공유시스템");
		actionBar.setIcon(getResources().getDrawable(IdResources.notifyActionBarIcon));
		getMenuInflater().inflate(LayoutResources.mainMenu, menu);
		return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// Each branch below does the same restart and differs only in the globalRestart extra, "1"
		// to "5"; finish() comes first so this screen does not stay under the relaunched one.
		if(item.getItemId() == DrawableResources.actionHome ) {

			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());

			// CLEAR_TOP together with NEW_TASK makes the launch activity come up at the root of a
			// task, with activities above it removed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "1");
			startActivity(intent);

			return true;

		} else if(item.getItemId() == DrawableResources.actionLogout ) {

			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "2");
			startActivity(intent);

			return true;
		} else if(item.getItemId() == DrawableResources.actionLicencelist ) {

			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "3");
			startActivity(intent);

			return true;
		} else if(item.getItemId() == DrawableResources.actionNotice ) {

			finish();
			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "4");
			startActivity(intent);

			return true;
		} else if(item.getItemId() == DrawableResources.actionTocycleSet ) {

			finish();

			intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("globalRestart", "5");
			startActivity(intent);

			return true;
		}  else {
			// Ids matched by no branch fall through to the default menu handling.
			return super.onOptionsItemSelected(item);
		}
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Row of the item this click deselects, or -1 when none was selected.
		int lastPosition;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// While ServerCheck reports it is busy, a tap only shows the toast and leaves the
			// selection unchanged.
			if (ServerCheck.isAvailable()) {
				// position 0 is the list header, so items are offset by one
				if (position > 0) {

					// A list holding only the empty placeholder item ignores taps, so no
					// placeholder can become the selection.
					if (notifyItems.get(0).isEmpty() == true) {

					} else {
						lastPosition = -1;
						// Clears every selected item, not just one, and keeps the ListView
						// position of the cleared item, which is the adapter index plus one for
						// the header.
						for (int i = 0; i < notifyItems.size(); i++) {
							if (notifyItems.get(i).isSelected() == true) {
								adapter.clearHighlight(i + 1);
								notifyItems.get(i).setSelected(false);
								lastPosition = i + 1;
							}
						}

						// Tapping the selected row again deselects it. If index 2 is selected and
						// position 3 is tapped, lastPosition is 3 and selectedIndex becomes -1.
						// Tapping position 5 instead selects index 4.
						if (lastPosition != position) {
							notifyItems.get(position - 1).setSelected(true);
							adapter.setHighlight(position);
							selectedIndex = position - 1;
						} else {
							selectedIndex = -1;
						}

					}
				}
			} else {
				Toast.makeText(NotifyMain.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;

			if(v.getId() == DrawableResources.notifyRegistButton) {

				intent = new Intent(NotifyMain.this, NotifyRegist.class);

			} else if(v.getId() == DrawableResources.notifyEditButton) {

				// Edit passes the selected item's key fields to NotifyTS; with no selection it
				// only shows a toast and returns before startActivity.
				if(selectedIndex > -1) {

					intent = new Intent(NotifyMain.this, NotifyTS.class);
					intent.putExtra("gongsaName", notifyItems.get(selectedIndex).getGongsaName());
					intent.putExtra("gongsaNum", notifyItems.get(selectedIndex).getGongsaNum());
					intent.putExtra("stage", notifyItems.get(selectedIndex).getStage());
					intent.putExtra("step", notifyItems.get(selectedIndex).getStep());
					intent.putExtra("seq", notifyItems.get(selectedIndex).getSeq());
				}
				else {
					Toast.makeText(NotifyMain.this, "수정할 알림을 선택하세요.", Toast.LENGTH_SHORT).show();
					return;
				}

			} else if(v.getId() == DrawableResources.notifyDeleteButton) {

				if(selectedIndex > -1) {
					// Delete never starts an activity; requestNotify(1) reads selectedIndex on its
					// worker thread to pick the seq to delete.
					requestNotify(1);
				} else {
					Toast.makeText(NotifyMain.this, "삭제할 알림을 선택하세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				return;
			} else {

				return;
			}

			// Only the register and edit branches reach this line with an intent set.
			startActivity(intent);
		}
	};

	private void initViews() {
		// initViews runs on each onResume, so each return to this screen builds a fresh list and
		// adapter and reloads from the server.
		notifyItems = new ArrayList<NotifyItem>();
		((TextView)findViewById(DrawableResources.notifyTitleText)).setText("맞춤 알림");
		handler = new Handler();
		listView = (ListView) findViewById(DrawableResources.notifyList);
		listView.setOnItemClickListener(itemClickListener);
		// The header is added only once, because repeated onResume calls reuse the same ListView.
		if (listView.getHeaderViewsCount() <= 0) {
			listView.addHeaderView(View.inflate(this, LayoutIds.notifyMainHeader, null));
		}

		progressBar = (ProgressBar) findViewById(DrawableResources.notifyProgress);
		findViewById(DrawableResources.notifyRegistButton).setOnClickListener(buttonClickListener);
		findViewById(DrawableResources.notifyEditButton).setOnClickListener(buttonClickListener);
		findViewById(DrawableResources.notifyDeleteButton).setOnClickListener(buttonClickListener);

		// The load is started before the adapter exists. This works because the worker posts its
		// results to the main thread, so they run only after initViews has returned and the
		// adapter is set.
		requestNotify(0);

		adapter = new NotifyAdapter(this, notifyItems);
		listView.setAdapter(adapter);
	}

	/**
	 * For a count of "12", the text becomes "(12건)".
	 */
	private void showTotalCount(String count) {
		((TextView)findViewById(DrawableResources.notifyCountText)).setText("(" + count + "건)");
	}

	class NotifyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<NotifyItem> items;

		/**
		 * The adapter keeps the very list instance it is given, not a copy, so requestNotify
		 * refills notifyItems in place instead of replacing it.
		 */
		public NotifyAdapter(Context context, ArrayList<NotifyItem> data) {
			items = data;
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public void clearHighlight(int position) {
			// "#00000000" is fully transparent. A row scrolled out of view is redrawn by getView.
			View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
			if (row != null) row.findViewById(DrawableResources.notifyRow).setBackgroundColor(Color.parseColor("#00000000"));
		}

		public void setHighlight(int position) {
			// Takes a ListView position, like clearHighlight, and colors the visible row orange;
			// getView draws selected rows gray, so the orange lasts only until the row is redrawn.
			listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(DrawableResources.notifyRow).setBackgroundColor(Color.rgb(249, 144, 0));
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
			// The id is the adapter position itself; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// The placeholder row is inflated fresh every time, and the recycled view is ignored.
			if(items.get(position).isEmpty() == true) {

				view = inflater.inflate(LayoutIds.notifyMainEmpty, parent, false);

			} else{

				// A recycled view is reused as is, so every field below is set again to overwrite
				// what the previous item left.
				if (view == null) {

					view = inflater.inflate(LayoutIds.notifyMainRow, parent, false);

				}

				// The else branch clears the background so that a recycled view from a selected
				// row does not keep its highlight.
				if (items.get(position).isSelected() == true) {
					view.findViewById(DrawableResources.notifyRow).setBackgroundColor(Color.rgb(213, 213, 213));
				} else {
					view.findViewById(DrawableResources.notifyRow).setBackgroundDrawable(null);
				}

				((TextView)view.findViewById(DrawableResources.notifyNumberText)).setText(position+1 + "");
				((TextView)view.findViewById(DrawableResources.notifyGongsaText)).setText(items.get(position).getGongsaName());
				// Only the exact value "Y" shows the first label; any other value shows the
				// second.
				if(items.get(position).getTsKind().equals("Y")) {
					((TextView)view.findViewById(DrawableResources.notifyTsKindText)).setText("일치");
				} else {
					((TextView)view.findViewById(DrawableResources.notifyTsKindText)).setText("불일치");
				}

				if(items.get(position).getKindDetail().equals("Y")) {
					((TextView)view.findViewById(DrawableResources.notifyKindDetailText)).setText("일치");
				} else {
					((TextView)view.findViewById(DrawableResources.notifyKindDetailText)).setText("불일치");
				}
				if(items.get(position).getDate().equals("Y")) {
					((TextView)view.findViewById(DrawableResources.notifyDateText)).setText("일치");
				} else {
					((TextView)view.findViewById(DrawableResources.notifyDateText)).setText("불일치");
				}
				((TextView)view.findViewById(DrawableResources.notifyPlanText)).setText(items.get(position).getPlan().replace("<br />", "\n"));

				if(items.get(position).getStatus().equals("Y")) {
					((TextView)view.findViewById(DrawableResources.notifyStatusText)).setText("유효");
				} else {
					((TextView)view.findViewById(DrawableResources.notifyStatusText)).setText("종료");
				}
			}


			return view;
		}
	}

	// type 0 loads the notification list, type 1 deletes the selected notification
	synchronized private void requestNotify(final int type) {
		// When ServerCheck is busy, neither the progress bar nor selectedIndex is touched and no
		// thread starts.
		if (ServerCheck.isAvailable()) {
			progressBar.setVisibility(View.VISIBLE);
			// A reload drops the selection: its index would point into the old list.
			if (type == 0) selectedIndex = -1;
			// Network and JSON work runs off the main thread; anything that touches views or the
			// shared list is posted through handler.
			Thread thread = new Thread() {

				@Override
				public void run() {
					String query;
					String requestUrl;

					if (type == 0) {
						query = "memNum=" + AppUtil.userId;
						requestUrl = "https://www.service.example/mobile/notifyList.asp";
						if (!(ServerCheck.requestServer(requestUrl, query, NotifyMain.this, handler))) return;

						jsonArray = ServerCheck.getResponseArray();
						final ArrayList<NotifyItem> rows = new ArrayList<NotifyItem>(); // replaces notifyItems on the main thread

						try {
							if (jsonArray != null) {
								// The first element carries totalCount and, for an empty result,
								// the isEmpty key.
								jsonObject = jsonArray.getJSONObject(0);

								handler.post(new Runnable() {

									@Override
									public void run() {
										try{
											showTotalCount(jsonArray.getJSONObject(0).getString("totalCount"));
										}catch(JSONException e){
											e.printStackTrace();
										}
									}
								});

								// An empty result becomes a single placeholder item, and getView
								// and the click listener both check for it.
								if (jsonObject.has("isEmpty")) {
									rows.add(new NotifyItem(true));
								}
								else {
									// the first element only carries the total count
									for (int i=1; i < jsonArray.length(); i++) {
										jsonObject = jsonArray.getJSONObject(i);
										rows.add(new NotifyItem(jsonObject.getString("gongsaNum"), jsonObject.getString("stage"), jsonObject.getString("step"), jsonObject.getString("seq"),
												jsonObject.getString("gongsaName"), jsonObject.getString("tsKind"), jsonObject.getString("kindDetail"), jsonObject.getString("date"), jsonObject.getString("plan"), jsonObject.getString("notifyDate"), jsonObject.getString("status")));
									}
								}
								// The adapter holds the notifyItems instance, so it is told of the
								// change in the same main-thread step.
								handler.post(new Runnable() {

									@Override
									public void run() {
										// Calling removeAll with the list itself clears it, and
										// then addAll fills the same instance the adapter holds.
										notifyItems.removeAll(notifyItems);
										notifyItems.addAll(rows);
										adapter.notifyDataSetChanged();
									}
								});
							} else {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(NotifyMain.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (JSONException e) {
							// A JSON error leaves notifyItems unchanged, since the rows built so
							// far are posted only after the loop finishes.
							System.out.println("JSONE IOException occured");
						}

					} else if (type == 1) {
						// Reads the list and selectedIndex from the worker thread; the delete
						// button only calls this while selectedIndex is greater than -1.
						query = "type=3&seq="+notifyItems.get(selectedIndex).getSeq();
						requestUrl = "https://www.service.example/mobile/notifyRegister.asp";
						if(!(ServerCheck.requestServer(requestUrl, query, NotifyMain.this, handler))) return;
						jsonObject = ServerCheck.getResponseObject();

						if (jsonObject == null) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(NotifyMain.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// An isError key in the response means the delete failed, and the list
							// is not reloaded.
							if (jsonObject.has("isError")) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(NotifyMain.this, "삭제가 정상적으로 완료되지 않았습니다.", Toast.LENGTH_SHORT).show();
									}
								});
							}
							else {
								// After a delete the list is reloaded by a new load request on
								// the main thread.
								handler.post(new Runnable() {

									@Override
									public void run() {
										requestNotify(0);
									}
								});
							}
						}
					}


					// Posted after either request type completes, so the progress bar hides and
					// the adapter refreshes even when a reload is already queued.
					handler.post(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			};
			thread.start();

		} else {
			Toast.makeText(NotifyMain.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen; without a network connection the dialog's button
        // sends the user to ToCycleMain and this screen skips initViews.
        if (!AppUtil.isNetworkConnected(this)) {
            new AlertDialog.Builder(this).setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;

                            intent = new Intent(NotifyMain.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                        }
                    }).show();
        } else {
            // The list loads only when AppUtil.loggedIn is true; otherwise the dialog sends
            // the user to Login and closes this screen.
            if (AppUtil.loggedIn) {
                initViews();
            } else {
                new AlertDialog.Builder(this).setTitle("안내")
                        .setMessage("로그인 후 이용가능한 메뉴입니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;

                                // CLEAR_TOP removes activities above Login if it is already in the
                                // task, and finish() closes this screen.
                                intent = new Intent(NotifyMain.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);

                                finish();
                            }
                        }).show();
            }
        }
    }
}
