/*
 * Shows a popup dialog that either takes a folder name to create or rename a folder, or lists
 * folders from a server so a stored file can be moved into one; the mode comes from the
 * WH_POP_FLAG preference read in onCreate. Every server call posts a UTF-8 form through a fresh
 * HttpClient. Each action follows one chain: an AsyncTask calls a fetch, create or move method off
 * the UI thread, which calls a read method that drains the stream from a request method, and the
 * task's onPostExecute then updates the UI. User identity and the file sequence come from
 * PrefsStore, while the folder picked in the list is held in currentFolderSeq between the click
 * and the move request.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderDialog extends Dialog implements View.OnClickListener {
	private Button okButton;
	private Button cancelButton;
	/**
	 * Folder name text field; its text is sent for both create and rename requests, and onClick
	 * checks that it is not empty before CreateFolderTask starts.
	 */
	private EditText input;

	// 전략 : FolderRow를 데이터 담는 항아리로 쓰고, 그 각각을 ArrayList로 묶어서 Adapter로 연결해서
	// ListView에 찍어준다.
	private ListView listView = null; // 폴더 목록을 보여주는 리스트 뷰
	private FolderAdapter adapter = null; // 위에 리스트에 연결한 데이터 어댑터: 폴더 행(row)들을 가지고 있음

	/**
	 * Sequence of the folder the user last tapped in the list; it starts at "0" and requestMove
	 * sends it as WH_FOLDER_SEQ, and MoveTask is started only from the item click that sets it.
	 */
	String currentFolderSeq = "0";

	public FolderDialog(Context context) {
		super(context);
	}

	/**
	 * Builds a new client for each request: HTTP/1.1 with a UTF-8 content charset, plain sockets
	 * on port 80 and the default SSL socket factory on 443, with connections managed by a
	 * thread-safe connection manager because requests run on AsyncTask worker threads.
	 */
	private static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// SSL(HTTPS) 통신 추가
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Posts a FOLDER_LIST form carrying the user's identity, list mode and folder sequence from
	 * preferences, and returns the raw response body stream. Any encoding, protocol or I/O failure
	 * is printed and leaves the result null. readFolderList then hits a NullPointerException when
	 * it wraps that null in a reader, and fetchFolderList catches it.
	 */
	public InputStream requestFolderList(String url) {
		InputStream responseStream = null;
		try {
			HttpClient client = createHttpClient();
			HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
			PrefsStore pref = new PrefsStore(getContext());
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "FOLDER_LIST"));
			params.add(new BasicNameValuePair("USER_GUBUN", pref.getString("USER_GUBUN", "ORG")));
			params.add(new BasicNameValuePair("USER_NUM", String.valueOf(pref.getInt("USER_NUM", 0))));
			params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(pref.getInt("USER_MAG_NUM", 0))));
			params.add(new BasicNameValuePair("WH_LIST_GUBUN", String.valueOf(pref.getString("WH_LIST_GUBUN", "1"))));
			params.add(new BasicNameValuePair("WH_FOLDER_SEQ", String.valueOf(pref.getString("WH_FOLDER_SEQ", "0"))));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = client.execute(httpRequest);
			HttpEntity resEntity = response.getEntity();
			responseStream = resEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (ClientProtocolException e) {
			System.out.println("예외 발생");
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return responseStream;
	}

	/**
	 * Posts a MOVE form that names the file (WH_FILE_SEQ from preferences) and the target folder,
	 * which is taken from currentFolderSeq rather than from preferences. Returns the response
	 * stream, or null when the request fails.
	 */
	public InputStream requestMove(String url) {
		InputStream responseStream = null;
		try {
			HttpClient client = createHttpClient();
			HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
			PrefsStore pref = new PrefsStore(getContext());
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "MOVE"));
			params.add(new BasicNameValuePair("USER_GUBUN", pref.getString("USER_GUBUN", "0")));
			params.add(new BasicNameValuePair("USER_NUM", String.valueOf(pref.getInt("USER_NUM", 0))));
			params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(pref.getInt("USER_MAG_NUM", 0))));
			params.add(new BasicNameValuePair("WH_FOLDER_SEQ", currentFolderSeq));
			params.add(new BasicNameValuePair("WH_FILE_SEQ", String.valueOf(pref.getString("WH_FILE_SEQ", "0"))));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = client.execute(httpRequest);
			HttpEntity resEntity = response.getEntity();
			responseStream = resEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (ClientProtocolException e) {
			System.out.println("예외 발생");
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return responseStream;
	}

	/**
	 * Builds a FOLDER (create) form when WH_POP_FLAG is "1", or a RENAME form, which also carries
	 * WH_FILE_SEQ, when it is "2"; both send the current text of input as FOLDER_NAME. For any
	 * other flag value the form is posted with no fields.
	 */
	public InputStream requestFolderAction(String url) {
		InputStream responseStream = null;
		try {
			HttpClient client = createHttpClient();
			HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
			PrefsStore pref = new PrefsStore(getContext());
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String folderFlag = String.valueOf(pref.getString("WH_POP_FLAG", "1"));
			if (folderFlag.equals("1")) {
				params.add(new BasicNameValuePair("INIT", "ALIMI"));
				params.add(new BasicNameValuePair("GUBUN", "FOLDER"));
				params.add(new BasicNameValuePair("USER_GUBUN", pref.getString("USER_GUBUN", "0")));
				params.add(new BasicNameValuePair("USER_NUM", String.valueOf(pref.getInt("USER_NUM", 0))));
				params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(pref.getInt("USER_MAG_NUM", 0))));
				params.add(new BasicNameValuePair("FOLDER_NAME", input.getText().toString()));
			} else if (String.valueOf(pref.getString("WH_POP_FLAG", "1")).equals("2")) {
				params.add(new BasicNameValuePair("INIT", "ALIMI"));
				params.add(new BasicNameValuePair("GUBUN", "RENAME"));
				params.add(new BasicNameValuePair("USER_GUBUN", pref.getString("USER_GUBUN", "0")));
				params.add(new BasicNameValuePair("USER_NUM", String.valueOf(pref.getInt("USER_NUM", 0))));
				params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(pref.getInt("USER_MAG_NUM", 0))));
				params.add(new BasicNameValuePair("FOLDER_NAME", input.getText().toString()));
				params.add(new BasicNameValuePair("WH_FILE_SEQ", String.valueOf(pref.getString("WH_FILE_SEQ", "0"))));
			}

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = client.execute(httpRequest);
			HttpEntity resEntity = response.getEntity();
			responseStream = resEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (ClientProtocolException e) {
			System.out.println("예외 발생");
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return responseStream;
	}

	/**
	 * Runs the move request and maps its JSON reply to a status: an object holding an isEmpty key
	 * gives "Error" and any other object gives "Success". A failed request or a reply that does
	 * not parse returns an empty string, which MoveTask treats as neither.
	 */
	public String moveFile() {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			JSONObject jsonObject;
			String url = "https://server.example/mobile/alimiWeb2.aspx";
			String result = readMove(url);
			jsonObject = new JSONObject(result);
			String status = "";
			if (jsonObject.has("isEmpty")) {
				status = "Error";
			} else {
				status = "Success";
			}
			stringBuffer.append(status);
		} catch (JSONException e) {
			System.out.println("예외 발생");
		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (NullPointerException e) {
			System.out.println("예외 발생");
		}
		return stringBuffer.toString();

	}

	/**
	 * Uses the same status mapping as moveFile, here for the create or rename reply;
	 * CreateFolderTask shows "Error" as a duplicate-name message.
	 */
	public String createFolder() {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			JSONObject jsonObject;
			String url = "https://server.example/mobile/alimiWeb2.aspx";
			String result = readFolderAction(url);
			jsonObject = new JSONObject(result);
			String status = "";
			if (jsonObject.has("isEmpty")) {
				status = "Error";
			} else {
				status = "Success";
			}
			stringBuffer.append(status);
		} catch (JSONException e) {
			System.out.println("예외 발생");
		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (NullPointerException e) {
			System.out.println("예외 발생");
		}
		return stringBuffer.toString();

	}

	/**
	 * Returns the folder list reply after a round trip through JSONObject, so a reply that is not
	 * a JSON object gives an empty string instead.
	 */
	public String fetchFolderList() {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			JSONObject jsonObject;
			String url = "https://server.example/mobile/alimiWeb2.aspx";
			String result = readFolderList(url);
			jsonObject = new JSONObject(result);
			stringBuffer.append(jsonObject.toString());
		} catch (JSONException e) {
			System.out.println("예외 발생");
		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (NullPointerException e) {
			System.out.println("예외 발생");
		}
		return stringBuffer.toString();

	}

	/**
	 * Reads the whole body as UTF-8 line by line and joins the lines with no separator, so line
	 * breaks in the reply are dropped. An I/O error partway through keeps whatever was read up to
	 * that point.
	 */
	public String readFolderList(String url) throws UnsupportedEncodingException {
		InputStream stream = requestFolderList(url);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
		StringBuffer buffer = new StringBuffer();

		try {
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				buffer.append(line);
			}
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return buffer.toString();
	}

	/**
	 * Reads the move reply the same way readFolderList reads the list reply.
	 */
	public String readMove(String url) throws UnsupportedEncodingException {
		InputStream stream = requestMove(url);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
		StringBuffer buffer = new StringBuffer();

		try {
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				buffer.append(line);
			}
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return buffer.toString();
	}

	/**
	 * Reads the create or rename reply the same way readFolderList reads the list reply.
	 */
	public String readFolderAction(String url) throws UnsupportedEncodingException {
		InputStream stream = requestFolderAction(url);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
		StringBuffer buffer = new StringBuffer();

		try {
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				buffer.append(line);
			}
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return buffer.toString();
	}

	/**
	 * Loads the folder list in the background. Then, on the UI thread, it fills a new adapter and
	 * wires item clicks to a confirm-then-move flow. onPreExecute opens the progress dialog that
	 * onPostExecute closes at its end.
	 */
	private class FolderListTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... req) {
			return fetchFolderList();
		}

		@Override
		protected void onPostExecute(String result) {

			// A fresh adapter is attached on each run, so the list shows only the rows from this
			// reply.
			listView = (ListView) findViewById(ViewIds.FOLDER_LIST);
			adapter = new FolderAdapter(getContext());
			listView.setAdapter(adapter);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A reply without an integer cntInfo throws here, which jumps to the catch and
				// leaves the list empty; an empty result string fails the same way one line
				// earlier.
				jsonObject.getInt("cntInfo");
				// 폴더 리스트 재조회 상태값
				PrefsStore pref = new PrefsStore(getContext());
				String listMode = pref.getString("WH_LIST_GUBUN", "1");
				// In list mode "2", a home entry with code "0" heads the list, so choosing it
				// sends "0" as the target folder.
				if (listMode.equals("2")) {
					adapter.addItem("0", getContext().getResources().getDrawable(DrawableIds.FOLDER_ICON), "홈 폴더");
				}
				// Each element of the list array becomes one row, with GUBUN1 as its code and
				// GUBUN4 as its label, and every row gets the same folder icon.
				JSONArray data = new JSONArray(jsonObject.getString("list"));

				for (int i = 0; i < data.length(); i++) {
					JSONObject row = data.getJSONObject(i);
					adapter.addItem(row.getString("GUBUN1"), getContext().getResources().getDrawable(DrawableIds.FOLDER_ICON), row.getString("GUBUN4"));
				}
			} catch (JSONException e) {
				System.out.println("예외 발생");
			}
			// The listener is set even when parsing failed. A click copies the row's code into
			// currentFolderSeq and asks for confirmation, and only the positive button starts
			// MoveTask.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					FolderRow selectedItem = adapter.items.get(position);
					currentFolderSeq = selectedItem.code;
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage("이동 하시겠습니까?").setCancelable(false)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new MoveTask().execute();
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) { // 'N'버튼을 눌렀을 경우
						} // end onClick
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}

	}

	// 파일 이동 작업을 위한 AsyncTask
	private class MoveTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... req) {
			return moveFile();
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the progress dialog first. "Error" shows a toast and keeps this dialog open,
			// "Success" closes it, and the empty string from a failed request or parse does
			// neither.
			progressDialog.dismiss();
			if (result.equals("Error")) {
				Toast.makeText(getContext(), "오류가 발생 했습니다.", Toast.LENGTH_SHORT).show();
			} else if (result.contains("Success")) {
				dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}

	}

	// 폴더 생성 작업을 위한 AsyncTask
	private class CreateFolderTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... req) {
			return createFolder();
		}

		@Override
		protected void onPostExecute(String result) {
			// Handles the reply as MoveTask does, except that "Error" is reported as an existing
			// duplicate name and the dialog stays open for another name.
			progressDialog.dismiss();
			if (result.equals("Error")) {
				Toast.makeText(getContext(), "중복 명칭이 존재 합니다.", Toast.LENGTH_SHORT).show();
			} else if (result.contains("Success")) {
				dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}

	}

	/**
	 * Holds FolderRow values in the order they were added and renders each one through a recycled
	 * row view; rows come only from addItem.
	 */
	private class FolderAdapter extends BaseAdapter {
		private Context context = null;
		private ArrayList<FolderRow> items = new ArrayList<FolderRow>();

		public FolderAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Appends one row at the end; a duplicate code is kept as a separate row.
		 */
		public void addItem(String code, Drawable icon, String name) {
			FolderRow item = new FolderRow();

			item.code = code;
			item.icon = icon;
			item.name = name;

			items.add(item);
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
			// The position doubles as the id, so an id stays stable only while rows are not
			// removed or reordered.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;
			if (v == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(LayoutIds.FOLDER_ROW, null);
				// codeView is bound to ROW_CODE and shows the code. nameView is bound to ROW_NAME
				// and shows the name.
				holder.codeView = (TextView) v.findViewById(ViewIds.ROW_CODE);
				holder.iconView = (ImageView) v.findViewById(ViewIds.ROW_ICON);
				holder.nameView = (TextView) v.findViewById(ViewIds.ROW_NAME);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			FolderRow item = items.get(position);
			holder.codeView.setText(item.code);
			// The icon view is made visible and given a drawable only for rows that carry an icon.
			if (item.icon != null) {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageDrawable(item.icon);
			}
			holder.nameView.setText(item.name);
			holder.nameView.setGravity(Gravity.CENTER);
			return v;
		}
	}

	/**
	 * Holds the cached child views of one inflated row, stored as that row's tag.
	 */
	private class ViewHolder {
		public TextView codeView;
		public ImageView iconView;
		public TextView nameView;
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			if (input.getText().toString().equals("")) {
				Toast.makeText(getContext(), "내용을 입력하세요.", Toast.LENGTH_LONG).show();
			} else {
				new CreateFolderTask().execute();
			}
		} else if (v == cancelButton) {
			cancel();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls, and the click listeners attach to
		// the buttons inside it.
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.FOLDER_POPUP);
		input = (EditText) findViewById(ViewIds.FOLDER_NAME_EDIT);
		okButton = (Button) findViewById(ViewIds.OK_BUTTON);
		cancelButton = (Button) findViewById(ViewIds.CANCEL_BUTTON);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		PrefsStore pref = new PrefsStore(getContext());
		String folderFlag = String.valueOf(pref.getString("WH_POP_FLAG", "1"));
		// Flag "3" is the move mode. The folder list is loaded and both the name and edit layout
		// groups are emptied of their child views. Flags "1" and "2" keep the name field for
		// requestFolderAction.
		if (folderFlag.equals("3")) {
			new FolderListTask().execute();
			LinearLayout nameLayout = (LinearLayout) findViewById(ViewIds.NAME_LAYOUT);
			LinearLayout editLayout = (LinearLayout) findViewById(ViewIds.EDIT_LAYOUT);
			nameLayout.removeAllViews();
			editLayout.removeAllViews();
		}
	}
}
