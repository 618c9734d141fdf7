/*
 * Shows a list of notices fetched from the server as a JSON array, letting the user expand one
 * notice at a time to read its content. onCreate first checks the network; without it, a dialog
 * sends the user back to the main screen and the list is never set up. setupViews creates the
 * main-thread Handler, then loadNotices parses the response on a worker thread into the shared
 * notices list and posts adapter creation and the progress-bar reset back to the UI thread. The
 * options menu moves between the app's screens.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import model.NoticeItem;

import app.res.DrawableResources;
import app.res.IdResources;
import app.res.LayoutIds;
import app.res.LayoutResources;

import java.util.ArrayList;

import app.session.AppUtil;
import app.session.ServerCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends Activity
{
	private ListView listView;
	private NoticeAdapter adapter;
	private ArrayList<NoticeItem> notices;
	private JSONArray noticeArray;
	private JSONObject currentNotice;
	private Handler handler;
	private ProgressBar progressBar;
	
	/**
	 * Index of the one expanded row, or -1 when every row is collapsed; getView compares each
	 * position against it.
	 */
	private int selectedPosition = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.notice);
		
		// Without a network, setupViews never runs, so handler, listView and adapter stay null and
		// the dialog button is the only way forward, clearing activities above the main screen.
		if(!AppUtil.isNetworkConnected(this)) {
			// 네트워크에 연결되어 있지 않음을 알린다.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("안내")
			.setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Notice.this, ToCycleMain.class);
    			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			    startActivity(intent);
				}
			});
			builder.show();
			
		} else {
			setupViews();
		}		
	}
	
	private void setupViews()
	{
		// Created on the main thread here, so runnables posted from the worker thread run on the
		// UI thread, where views may be touched.
		handler = new Handler();
		notices = new ArrayList<NoticeItem>();
		((TextView)findViewById(DrawableResources.titleText)).setText("공지사항");
		listView = (ListView)findViewById(DrawableResources.noticeList);
		listView.setOnItemClickListener(onItemClickListener);
		progressBar = (ProgressBar)findViewById(DrawableResources.progressBar);
		loadNotices();
	}
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Tapping the open row collapses it (e.g. selectedPosition 3, tap 3 gives -1); tapping
			// any other row opens it and implicitly closes the previous one.
			if(selectedPosition == position)
				selectedPosition = -1;
			else
				selectedPosition = position;
			adapter.notifyDataSetChanged();
		}};

	private synchronized void loadNotices()
	{
		// When the check fails, no thread starts and only a toast is shown.
		if(ServerCheck.isAvailable())
		{
			progressBar.setVisibility(ProgressBar.VISIBLE);
			new Thread() {
				@Override
				public void run()
				{
					// On a false result the thread returns before posting anything, so the adapter
					// and progress-bar updates below never run.
					if(!ServerCheck.requestServer("https://www.bikeapp.example/mobile/notice.asp", "", Notice.this, handler))
						return;
					try {
						noticeArray = ServerCheck.getResponseArray();
						if(null != noticeArray)
						{
							// An "isEmpty" key on the first element marks an empty result, shown
							// as a single row with blank title, content and date.
							currentNotice = noticeArray.getJSONObject(0);
							if(currentNotice.has("isEmpty"))
								notices.add(new NoticeItem("", "", ""));
							
							else
							{
								for(int i = 0; i < noticeArray.length(); i++)
								{
									currentNotice = noticeArray.getJSONObject(i);
									// Each element must carry title, content and writeDate
									// strings; a missing key throws JSONException, which skips the
									// adapter post below.
									notices.add(new NoticeItem(currentNotice.getString("title"), currentNotice.getString("content"), currentNotice.getString("writeDate")));
								}
							}
								handler.post(new Runnable(){
									@Override
									public void run() {
										// The adapter keeps a reference to the same notices list
										// filled by the worker thread.
										adapter = new NoticeAdapter(Notice.this, notices);
										listView.setAdapter(adapter);
									}
								});
						}
						else
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(Notice.this, "알수 없는 장애가 발생하였습니다.",Toast.LENGTH_SHORT).show();
								}
							});
					} catch (JSONException e) {
						System.out.println("JSONE IOException occured");
					}
					// Runs after success, a null array or a JSONException alike, so the progress
					// bar is hidden in all three cases.
					handler.post(new Runnable(){
						@Override
						public void run() {
							// 오류가 나면 어댑터가 아직 없다.
							if(adapter != null)
								adapter.notifyDataSetChanged();
							progressBar.setVisibility(ProgressBar.GONE);
						}					
					});
				}
			}.start();
		}
		else
		    Toast.makeText(this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds rows from the shared notice list, reusing convertView when the list recycles a row.
	 */
	class NoticeAdapter extends BaseAdapter
	{		
		private LayoutInflater inflater;
		private ArrayList<NoticeItem> notices;	
		
		public NoticeAdapter(Context context, ArrayList<NoticeItem> notices)
		{
			this.notices  = notices;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null)
				view = inflater.inflate(LayoutIds.noticeRow, parent,false);
			TextView title = (TextView)view.findViewById(DrawableResources.noticeTitle);
			// The header joins title and date with a dash, e.g. title "A" and date "B" give "A -
			// B".
			title.setText(notices.get(position).getTitle() +" - "+notices.get(position).getWriteDate());
			TextView content = (TextView)view.findViewById(DrawableResources.noticeContent);
			// HTML line breaks in the content are turned into CRLF so the TextView shows them as
			// new lines.
			content.setText(notices.get(position).getContent().replace("<br />","\r\n"));
			// Both branches set the arrow and visibility because a recycled view keeps whatever
			// state its previous row left.
			if (position == selectedPosition)
			{
				((ImageView)view.findViewById(DrawableResources.noticeArrow)).setBackgroundResource(IdResources.arrowOpened);
				((TextView)view.findViewById(DrawableResources.noticeContent)).setVisibility(TextView.VISIBLE);
				
			}
			else
			{
				((ImageView)view.findViewById(DrawableResources.noticeArrow)).setBackgroundResource(IdResources.arrowClosed);
				((TextView)view.findViewById(DrawableResources.noticeContent)).setVisibility(TextView.GONE);
				
			}
			return view;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(LayoutResources.optionsMenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// 선택한 메뉴에 맞는 화면으로 이동한다.
		Intent intent = null;
		int itemId = item.getItemId();
		// FLAG_ACTIVITY_CLEAR_TOP, added below, brings an existing instance of the target forward
		// and removes activities above it; the notice item returns false since this screen is
		// already showing.
		if (itemId == DrawableResources.menuHome) {
		    	intent = new Intent(this, ToCycleMain.class);
		} else if (itemId == DrawableResources.menuLogin) {
		    	intent = new Intent(this, Login.class);
		} else if (itemId == DrawableResources.menuNotice) {
		    	return false;
		} else if (itemId == DrawableResources.menuSetting) {
		    	intent = new Intent(this, Setting.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}	
}
