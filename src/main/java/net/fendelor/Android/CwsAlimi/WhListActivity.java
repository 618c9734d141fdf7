/*
 * Shows a list of folders and image files fetched from a server, lets the user tick rows, and
 * sends download, rename, move, delete, upload and new-folder actions. Each server call is a form
 * POST built by a post* method, read into one string by a read* method, judged by a wrapper such
 * as fetchList or deleteItems, and run off the UI thread by one of four AsyncTask subclasses whose
 * onPostExecute updates the screen. Ticked rows live in the shared string field selection.
 * updateButtons reads it to pick the button bar and the canRename and canMove flags, and the
 * download, move and delete handlers parse it into downloadQueue or selectedSeqs before their task
 * runs. The folder being shown, and what a FolderDialog should do, pass through PrefsStore keys;
 * entering or leaving a folder finishes this activity and starts a new one, whose onCreate reads
 * those keys again.
 */
package net.fendelor.Android.CwsAlimi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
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

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import common.MenuIds;
import app.resources.PrefsStore;
import app.resources.FolderItem;
import app.resources.FolderDialog;
import app.resources.NoticeDialog;

public class WhListActivity extends AppCompatActivity {

	/**
	 * Set to the newest instance in onCreate; nothing in this class reads it.
	 */
	public static Activity instance;

	FolderDialog fileDialog;
	NoticeDialog noticeDialog;
	ImageButton logoutButton;
	ImageButton noticeButton;
	ImageButton searchButton;
	ImageButton sortButton;
	TextView listLink;
	TextView adminLink;

	ImageButton downloadButton;
	ImageButton renameButton;
	ImageButton moveButton;
	ImageButton deleteButton;

	ImageButton addButton;
	ImageButton newFolderButton;
	ImageButton collapseButton;
	ImageButton expandButton;

	TextView titleText;
	TextView countText;

	String userGubun;
	/**
	 * Ticked rows as one string. Each entry is code, type and trimmed name joined by "#@!" and
	 * ended by "!@#", e.g. "12#@!2#@!photo!@#". An empty string means nothing is ticked.
	 */
	String selection = "";
	/**
	 * Entries still to download, in the same format as selection; postDownload removes the head
	 * entry on each call.
	 */
	String downloadQueue = "";
	String listMode = "";
	/**
	 * "T" or "F". updateButtons sets canRename to "F" when more than one row is ticked and canMove
	 * to "F" when any ticked row is a folder; the download button checks canMove as well.
	 */
	String canRename = "T";
	String canMove = "T";
	/**
	 * Comma-ended list of ticked codes, e.g. "5,9,", built by the move and delete handlers;
	 * postDelete sends it as WH_FILE_SEQ.
	 */
	String selectedSeqs = "";
	private ListView listView = null;
	private FileListAdapter adapter = null;
	ImageButton upButton;


	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery pick.
	 */
	private final int REQUEST_CAMERA = 10;
	private final int REQUEST_GALLERY = 11;
	/**
	 * imageUri is the FileProvider URI of the camera target or the URI of the picked gallery item;
	 * imagePath is the file path that postUpload sends.
	 */
	private Uri imageUri;
	private String imagePath;
	/**
	 * 1 for camera, 2 for gallery, set while showPickDialog is open.
	 */
	private int pickSource;
	/**
	 * Both are set by postDownload from the head of downloadQueue; downloadFile then uses fileName
	 * as the name of the saved file.
	 */
	String fileName = "";
	String fileSeq = "";


	/**
	 * Filters and sort order posted with every list request. The filters come from the starting
	 * intent's extras, and the order comes from there or from the sort menu.
	 */
	String searchStartDate = "";
	String searchEndDate= "";
	String searchKeyword = "";
	String searchOrder = "";


	/**
	 * Keeps a row's child views so a recycled row does not look them up again; stored in the row's
	 * tag.
	 */
	private class ViewHolder {
		public TextView codeView;
		public TextView typeView;
		public CheckBox checkBox;
		public ImageView iconView;
		public TextView infoView;
	}

	/**
	 * Backs the list with FolderItem rows. LoadListTask builds a new adapter for every load, so
	 * items holds the rows of one response only.
	 */
	private class FileListAdapter extends BaseAdapter {
		private Context context = null;
		private ArrayList<FolderItem> items = new ArrayList<FolderItem>();

		public FileListAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Appends a row in server order, with no check for a code already present.
		 */
		public void addItem(String code, String type, Drawable icon, String name) {
			FolderItem item = new FolderItem();

			item.code = code;
			item.type = type;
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
			// The position doubles as the id; rows carry no separate id here.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(LayoutIds.whListItem, null);
				holder.codeView = (TextView) v.findViewById(ViewIds.itemTitle);
				holder.typeView = (TextView)  v.findViewById(ViewIds.itemType);
				holder.checkBox = (CheckBox) v.findViewById(ViewIds.itemCheck);
				holder.iconView = (ImageView) v.findViewById(ViewIds.itemIcon);
				holder.infoView = (TextView) v.findViewById(ViewIds.itemInfo);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			FolderItem listItem = items.get(position);
			holder.codeView.setText(listItem.code);
			holder.typeView.setText(listItem.type);


			holder.checkBox.setVisibility(View.VISIBLE);
			// A recycled row keeps the box of the item it showed before, so the box is set from this
			// item's entry (code and type) in the selection.
			holder.checkBox.setChecked(("!@#" + selection).contains("!@#" + listItem.code + "#@!" + listItem.type + "#@!"));
			// The listener reads the row's text views at click time, not listItem, and is replaced
			// on each bind, so it acts on the item the row shows when clicked.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)v ;
					String infoText = (String) holder.infoView.getText();
					// Drops the last 23 characters of the shown name; the rest becomes the third
					// field of the entry and later the saved file name. The shown name must be at
					// least 23 characters long, or substring throws.
					String trimmedInfo = infoText.substring(0, infoText.length() - 23);

					if (checkBox.isChecked()) {
						// Appends the entry. For example, code 12, type 2 and trimmed name "a" add
						// "12#@!2#@!a!@#".
						selection = selection + (String) holder.codeView.getText() + "#@!" + (String) holder.typeView.getText() + "#@!" + trimmedInfo + "!@#";
					} else {
						// Removes every occurrence of the same entry string, so a duplicate entry
						// also goes.
						selection = selection.replace((String) holder.codeView.getText() + "#@!" + (String) holder.typeView.getText() + "#@!" + trimmedInfo + "!@#", "");
					}

					// Recomputes the button bar and the flags from the changed selection.
					updateButtons();
				}
			});

			// A row with no icon keeps its space (INVISIBLE, not GONE) and gets a placeholder
			// drawable in place of the image left by the recycled row.
			if (listItem.icon != null) {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageDrawable(listItem.icon);
			} else {
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.iconView.setImageDrawable(getResources().getDrawable(DrawableIds.emptyIcon));
			}

			holder.infoView.setText(listItem.name);
			holder.infoView.setGravity(Gravity.LEFT);

			return v;
		}
	}


	/**
	 * Opens an image picker over external images; the result comes back to onActivityResult with
	 * REQUEST_GALLERY.
	 */
	private void pickFromGallery() {

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * Asks a camera app to write to temp_camera.jpg in the app's external files directory, passed
	 * as a FileProvider URI; every shot targets the same path. The authority string must match a
	 * provider declared for the app, or getUriForFile throws.
	 */
	private void takePhoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String mediaPath = getExternalFilesDir(null).getPath() + "/temp_camera.jpg";
		File mediaFile = new File(mediaPath);
		imageUri = FileProvider.getUriForFile(WhListActivity.this, "com.example.siteapp.fileprovider", mediaFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CAMERA);

	}

	/**
	 * Bar state with nothing ticked: the four selection actions and the add, new-folder and
	 * collapse buttons are hidden, and expand, title and count are shown. Each show* method looks
	 * its views up again and stores them in the fields.
	 */
	private void showEmptyState() {
		downloadButton = (ImageButton) this.findViewById(ViewIds.downloadButton);
		downloadButton.setVisibility(View.GONE);
		renameButton = (ImageButton) this.findViewById(ViewIds.renameButton);
		renameButton.setVisibility(View.GONE);
		moveButton = (ImageButton) this.findViewById(ViewIds.moveButton);
		moveButton.setVisibility(View.GONE);
		deleteButton = (ImageButton) this.findViewById(ViewIds.deleteButton);
		deleteButton.setVisibility(View.GONE);
		addButton = (ImageButton) this.findViewById(ViewIds.addButton);
		addButton.setVisibility(View.GONE);
		newFolderButton = (ImageButton) this.findViewById(ViewIds.newFolderButton);
		newFolderButton.setVisibility(View.GONE);
		collapseButton = (ImageButton) this.findViewById(ViewIds.collapseButton);
		collapseButton.setVisibility(View.GONE);
		expandButton = (ImageButton) this.findViewById(ViewIds.expandButton);
		expandButton.setVisibility(View.VISIBLE);
		titleText = (TextView) this.findViewById(ViewIds.titleText);
		titleText.setVisibility(View.VISIBLE);
		countText = (TextView) this.findViewById(ViewIds.countText);
		countText.setVisibility(View.VISIBLE);
	}

	/**
	 * Expanded state: add, new folder and collapse are shown and expand is hidden. The download,
	 * rename, move and delete buttons keep their visibility.
	 */
	private void showSelectionButtons() {
		addButton = (ImageButton) this.findViewById(ViewIds.addButton);
		addButton.setVisibility(View.VISIBLE);
		newFolderButton = (ImageButton) this.findViewById(ViewIds.newFolderButton);
		newFolderButton.setVisibility(View.VISIBLE);
		collapseButton = (ImageButton) this.findViewById(ViewIds.collapseButton);
		collapseButton.setVisibility(View.VISIBLE);
		expandButton = (ImageButton) this.findViewById(ViewIds.expandButton);
		expandButton.setVisibility(View.GONE);
		titleText = (TextView) this.findViewById(ViewIds.titleText);
		titleText.setVisibility(View.VISIBLE);
		countText = (TextView) this.findViewById(ViewIds.countText);
		countText.setVisibility(View.VISIBLE);
	}

	/**
	 * Collapsed state, the same as showEmptyState except that the four selection buttons keep
	 * their visibility.
	 */
	private void showDefaultButtons() {
		addButton = (ImageButton) this.findViewById(ViewIds.addButton);
		addButton.setVisibility(View.GONE);
		newFolderButton = (ImageButton) this.findViewById(ViewIds.newFolderButton);
		newFolderButton.setVisibility(View.GONE);
		collapseButton = (ImageButton) this.findViewById(ViewIds.collapseButton);
		collapseButton.setVisibility(View.GONE);
		expandButton = (ImageButton) this.findViewById(ViewIds.expandButton);
		expandButton.setVisibility(View.VISIBLE);
		titleText = (TextView) this.findViewById(ViewIds.titleText);
		titleText.setVisibility(View.VISIBLE);
		countText = (TextView) this.findViewById(ViewIds.countText);
		countText.setVisibility(View.VISIBLE);
	}

	/**
	 * State with rows ticked: only download, rename, move and delete stay visible; the title and
	 * count are hidden as well.
	 */
	private void showFolderButtons() {
		downloadButton = (ImageButton) this.findViewById(ViewIds.downloadButton);
		downloadButton.setVisibility(View.VISIBLE);
		renameButton = (ImageButton) this.findViewById(ViewIds.renameButton);
		renameButton.setVisibility(View.VISIBLE);
		moveButton = (ImageButton) this.findViewById(ViewIds.moveButton);
		moveButton.setVisibility(View.VISIBLE);
		deleteButton = (ImageButton) this.findViewById(ViewIds.deleteButton);
		deleteButton.setVisibility(View.VISIBLE);
		addButton = (ImageButton) this.findViewById(ViewIds.addButton);
		addButton.setVisibility(View.GONE);
		newFolderButton = (ImageButton) this.findViewById(ViewIds.newFolderButton);
		newFolderButton.setVisibility(View.GONE);
		collapseButton = (ImageButton) this.findViewById(ViewIds.collapseButton);
		collapseButton.setVisibility(View.GONE);
		expandButton = (ImageButton) this.findViewById(ViewIds.expandButton);
		expandButton.setVisibility(View.GONE);
		titleText = (TextView) this.findViewById(ViewIds.titleText);
		titleText.setVisibility(View.GONE);
		countText = (TextView) this.findViewById(ViewIds.countText);
		countText.setVisibility(View.GONE);
	}

	/**
	 * Chooses the bar state from selection and recomputes canRename and canMove; called after
	 * every change to selection.
	 */
	private void updateButtons() {
		// "!@#" alone holds no entry, so it counts as empty too.
		if (!selection.equals("") && !selection.equals("!@#")) {
			showFolderButtons();
			LinearLayout buttonBar = (LinearLayout)this.findViewById(ViewIds.buttonBar);
			buttonBar.setHorizontalGravity(Gravity.CENTER);

			canRename = "T";
			canMove = "T";
			int totCount = 0;
			int folderCount = 0;
			// split drops trailing empty strings, so the final "!@#" adds no entry. For example,
			// "3#@!1#@!f!@#8#@!2#@!p!@#" gives two entries, one of type "1": totCount 2 and
			// folderCount 1, so both flags become "F".
			String[] selected = selection.split("!@#");
			for (int i = 0; i < selected.length; i++) {
				String[] splitData = selected[i].split("#@!");
				// Type "1" is a folder, the same test LoadListTask uses to give a row the folder
				// icon.
				if (splitData[1].toString().equals("1")) {
					folderCount = folderCount + 1;
				}
				totCount = totCount + 1;
			}

			if (totCount > 1) {
				canRename = "F";
			}
			if (folderCount > 0) {
				canMove = "F";
			}
		} else {
			showEmptyState();
			LinearLayout buttonBar = (LinearLayout)this.findViewById(ViewIds.buttonBar);
			buttonBar.setHorizontalGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Builds a new client for each request, with HTTP/1.1, UTF-8 content charset, and plain and
	 * TLS sockets on ports 80 and 443. The thread-safe connection manager lets the client be used
	 * from an AsyncTask worker.
	 */
	private static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Runs on the AsyncTask worker thread. It returns "Success", or "Error" when the request or the
	 * file fails.
	 */
	public String downloadFile() {
		StringBuffer strBuff = new StringBuffer();

		try {
			// Must run first, because postDownload also pops the head of downloadQueue and sets
			// fileName, which the next lines use.
			InputStream response = postDownload("https://api.example/mobile/alimiWeb2.aspx");

			File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/SitePhotos");
			File sendFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/SitePhotos/" + fileName);
			// Canonical paths resolve ".." and links, so a name such as "../x.jpg" lands outside
			// SitePhotos and is refused with an IOException, which yields "Error".
			if (!sendFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name");
			}
			// If postDownload returned null, no file is opened, so an earlier copy stays whole.
			// That is caught below and the method returns "Error".
			if (response == null) {
				throw new IOException("No response");
			}
			// Creates the file, or overwrites a file of the same name.
			OutputStream outputStream = new FileOutputStream(sendFile);
			copyStream(response,outputStream);
			outputStream.close();
			// Asks the media scanner to index the new file so that gallery apps can list it.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/SitePhotos/" + fileName));
			mediaScanIntent.setData(contentUri);
			WhListActivity.this.sendBroadcast(mediaScanIntent);
			strBuff.append("Success");

		} catch (IOException e) {
			System.out.println("예외 발생");
			strBuff.append("Error");
		} catch (NullPointerException e) {
			System.out.println("예외 발생");
			strBuff.append("Error");
		}

		return strBuff.toString();
	}

	/**
	 * Returns the server's JSON object serialised again, or an empty string when the request, the
	 * decoding or the parsing fails. A failed request gives a null stream, which makes the reader
	 * throw NullPointerException, caught here. LoadListTask then cannot parse the empty string and
	 * shows the connection message.
	 */
	public String fetchList() {
		StringBuffer strBuff = new StringBuffer();

		try {
			String strResponse = readFileList("https://api.example/mobile/alimiWeb2.aspx");
			JSONObject jsonObject = new JSONObject(strResponse);
			strBuff.append(jsonObject.toString());

		} catch (JSONException e) {
			System.out.println("예외 발생");
		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (NullPointerException e) {
			System.out.println("예외 발생");
		}

		return strBuff.toString();
	}


	/**
	 * Returns "Error" when the reply has an isEmpty key, "Success" for any other JSON object, and
	 * an empty string on failure. For an empty string UploadTask shows no toast but still reloads
	 * the list.
	 */
	public String processUpload() {
		StringBuffer strBuff = new StringBuffer();

		try {
			String strResponse = readUploadResponse("https://api.example/mobile/alimiWeb2.aspx");
			JSONObject jsonObject = new JSONObject(strResponse);

			if (jsonObject.has("isEmpty")) {
				strBuff.append("Error");
			} else {
				strBuff.append("Success");
			}
		} catch (JSONException e) {
			System.out.println("예외 발생");
		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
		} catch (NullPointerException e) {
			System.out.println("예외 발생");
		}

		return strBuff.toString();
	}

	/**
	 * Same checks as processUpload, but each failure also yields "Error", so DeleteTask reports
	 * it.
	 */
	public String deleteItems() {
		StringBuffer strBuff = new StringBuffer();

		try {
			String strResponse = readDeleteResponse("https://api.example/mobile/alimiWeb2.aspx");
			JSONObject jsonObject = new JSONObject(strResponse);

			if (jsonObject.has("isEmpty")) {
				strBuff.append("Error");
			} else {
				strBuff.append("Success");
			}
		} catch (JSONException e) {
			System.out.println("예외 발생");
			strBuff.append("Error");
		} catch (UnsupportedEncodingException e) {
			System.out.println("예외 발생");
			strBuff.append("Error");
		} catch (NullPointerException e) {
			System.out.println("예외 발생");
			strBuff.append("Error");
		}

		return strBuff.toString();
	}

	/**
	 * Joins the reply lines without their line breaks, which JSON parsing does not need. A null
	 * stream from postDelete makes the InputStreamReader constructor throw NullPointerException,
	 * which the caller catches. A read error partway through keeps the lines read so far.
	 */
	public String readDeleteResponse(String url) throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(postDelete(url), "utf-8"));
		StringBuffer strBuff = new StringBuffer();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				strBuff.append(line);
			}
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return strBuff.toString();
	}

	/**
	 * Reads the list reply in the same way as readDeleteResponse.
	 */
	public String readFileList(String url) throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(postFileList(url), "utf-8"));
		StringBuffer strBuff = new StringBuffer();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				strBuff.append(line);
			}
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return strBuff.toString();
	}

	/**
	 * Reads the upload reply in the same way as readDeleteResponse.
	 */
	public String readUploadResponse(String url) throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(postUpload(url), "utf-8"));
		StringBuffer strBuff = new StringBuffer();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				strBuff.append(line);
			}
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return strBuff.toString();
	}

	/**
	 * Copies one byte per read call until end of stream, then flushes; neither stream is closed
	 * here.
	 */
	public void copyStream(InputStream input, OutputStream output) throws IOException {
		int nextByte;
		while((nextByte = input.read()) != -1) {
			output.write(nextByte);
		}
		output.flush();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled camera or picker returns before an upload starts.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CAMERA:
				// The camera wrote to the path that takePhoto gave it, so the same path is built
				// again here.
				imagePath = getExternalFilesDir(null).getPath() + "/temp_camera.jpg";
				break;
			case REQUEST_GALLERY:
				imageUri = intent.getData();

				// The DATA column gives a file system path for the picked item, which the FileBody
				// in postUpload needs.
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imagePath = cursor.getString(columnIndex);
				break;
		}
		// Uploads imagePath into the folder stored under WH_FOLDER_SEQ.
		new UploadTask().execute();
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// Each order reloads the list, whose rows come back unticked, so the selection goes too.
		selection="";
		updateButtons();
		// Ids 0 to 3 are the sort items added in onCreateContextMenu, and each sends a searchOrder
		// one higher than its id, e.g. id 2, file name ascending, sends "3".
		switch (menuItem.getItemId()) {
			case 0:
				searchOrder="1";
				new LoadListTask().execute();
				break;
			case 1:
				searchOrder="2";
				new LoadListTask().execute();
				break;
			case 2:
				searchOrder="3";
				new LoadListTask().execute();
				break;
			case 3:
				searchOrder="4";
				new LoadListTask().execute();
				break;
			default:
		}
		return super.onContextItemSelected(menuItem);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutIds.whList);

		// Set first, so the static field refers to this instance.
		instance = this;

		// Downloads go to SitePhotos under the public Pictures directory. The folder is created
		// only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/SitePhotos";
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}

		logoutButton = (ImageButton) this.findViewById(ViewIds.logoutButton);
		// Logout turns off auto login and resets the push setting in preferences, then closes this
		// screen.
		logoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PrefsStore prefsStore = new PrefsStore(WhListActivity.this);
				prefsStore.putString("AUTO_LOGIN", "NOT");
				prefsStore.putString("PUSH_ALERT", "EMPTY");
				WhListActivity.this.finish();
			}
		});


		noticeButton = (ImageButton) this.findViewById(ViewIds.noticeButton);
		noticeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				noticeDialog = new NoticeDialog(WhListActivity.this);
				noticeDialog.setTitle("안내");
				noticeDialog.show();
			}
		});

		searchButton = (ImageButton) this.findViewById(ViewIds.searchButton);
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), WhSearchActivity.class);
				startActivity(i);
			}
		});

		sortButton = (ImageButton) this.findViewById(ViewIds.sortButton);
		// Registering the button lets openContextMenu show the sort menu on a plain click.
		registerForContextMenu(sortButton);
		sortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WhListActivity.this.openContextMenu(v);
			}
		});


		listLink = (TextView) this.findViewById(ViewIds.listLink);
		// Switches to ListActivity, finishing this screen first.
		listLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				WhListActivity.this.finish();
				Intent i = new Intent(getApplicationContext(), ListActivity.class);
				startActivity(i);
			}
		});


		adminLink = (TextView) this.findViewById(ViewIds.adminLink);
		// Switches to the admin web view, finishing this screen first.
		adminLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				WhListActivity.this.finish();
				Intent i = new Intent(getApplicationContext(), CwsAdminWebView.class);
				startActivity(i);
			}
		});

		PrefsStore prefsStore = new PrefsStore(this);
		userGubun = prefsStore.getString("USER_GUBUN", "EMPTY");
		TextView orgName = (TextView) this.findViewById(ViewIds.orgName);
		orgName.setText(prefsStore.getString("USER_ORG_NAME", "기관명"));

		// "1" lists the top level and "2" one folder. At the top level the folder sequence is
		// reset to "0" before the list request reads it.
		listMode = prefsStore.getString("WH_LIST_GUBUN", "1");
		if (listMode.equals("1")) prefsStore.putString("WH_FOLDER_SEQ", "0");
		upButton = (ImageButton) this.findViewById(ViewIds.upButton);
		final TextView infoLabel = (TextView) this.findViewById(ViewIds.infoLabel);
		// The up button and the label both return to the top level by writing mode "1" and
		// restarting this activity, whose onCreate reads the mode again.
		upButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PrefsStore prefsStore = new PrefsStore(getApplicationContext());
				prefsStore.putString("WH_LIST_GUBUN", "1");
				WhListActivity.this.finish();
				Intent i = new Intent(getApplicationContext(), WhListActivity.class);
				startActivity(i);
			}
		});

		infoLabel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PrefsStore prefsStore = new PrefsStore(getApplicationContext());
				prefsStore.putString("WH_LIST_GUBUN", "1");
				WhListActivity.this.finish();
				Intent i = new Intent(getApplicationContext(), WhListActivity.class);
				startActivity(i);
			}
		});

		// Only modes "1" and "2" change the up button and the label; any other value leaves the
		// layout's own look.
		if (listMode.equals("1")) {
			upButton.setBackground(getResources().getDrawable(DrawableIds.listHome));
			infoLabel.setText("");
		} else if (listMode.equals("2")) {
			upButton.setBackground(getResources().getDrawable(DrawableIds.folderUp));
			infoLabel.setText("상위 폴더로 돌아가기");
		}

		// Starts with nothing ticked; the button listeners follow.
		showEmptyState();
		downloadButton = (ImageButton) this.findViewById(ViewIds.downloadButton);
		downloadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Folders cannot be downloaded, so this button checks the same canMove flag as
				// move. The queue is a copy of selection, and selection stays ticked.
				if (canMove.equals("T")) {
					downloadQueue = selection;
					new DownloadTask().execute();
				} else {
					Toast.makeText(getApplicationContext(), "폴더는 선택할 수 없습니다.", Toast.LENGTH_LONG).show();
				}
			}
		});

		renameButton = (ImageButton) this.findViewById(ViewIds.renameButton);
		renameButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (canRename.equals("T")) {
					// canRename is "T" only with exactly one entry, so the text before its first
					// "#@!" is that entry's code.
					String[] selected = selection.split("#@!");
					String fileSeq = selected[0].toString();
					PrefsStore prefsStore = new PrefsStore(getApplicationContext());
					// Flag "2" and the code are stored in preferences before the dialog opens;
					// nothing else is handed to the dialog.
					prefsStore.putString("WH_POP_FLAG", "2");
					prefsStore.putString("WH_FILE_SEQ", fileSeq);
					fileDialog = new FolderDialog(WhListActivity.this);
					fileDialog.setTitle("이름 변경");
					fileDialog.show();
					fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The list is reloaded after the dialog closes, so the ticks are
							// cleared first.
							selection="";
							updateButtons();
							new LoadListTask().execute();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "중복선택은 불가능 합니다.", Toast.LENGTH_LONG).show();
				}
			}
		});
		moveButton = (ImageButton) this.findViewById(ViewIds.moveButton);
		moveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (canMove.equals("T")) {
					PrefsStore prefsStore = new PrefsStore(getApplicationContext());
					prefsStore.putString("WH_POP_FLAG", "3");
					// Collects every ticked code, e.g. "4,6,". canMove being "T" means none of
					// them is a folder; flag "3" marks a move.
					String[] selected = selection.split("!@#");
					selectedSeqs = "";
					for(int i=0; i<selected.length; i++) {
						String[] splitData = selected[i].split("#@!");
						selectedSeqs = selectedSeqs + splitData[0].toString() + ",";
					}
					prefsStore.putString("WH_FILE_SEQ", selectedSeqs);
					fileDialog = new FolderDialog(WhListActivity.this);
					fileDialog.setTitle("폴더 이동");
					fileDialog.show();
					fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							selection="";
							updateButtons();
							new LoadListTask().execute();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "폴더는 선택할 수 없습니다.", Toast.LENGTH_LONG).show();
				}
			}
		});
		deleteButton = (ImageButton) this.findViewById(ViewIds.deleteButton);
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Delete asks for confirmation first and checks neither flag, so folders can be
				// deleted as well.
				AlertDialog.Builder builder = new AlertDialog.Builder(WhListActivity.this);
				builder.setMessage("삭제 하시겠습니까?")
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// selectedSeqs is built before the selection is cleared, because
								// DeleteTask sends selectedSeqs and not the selection.
								String[] selected = selection.split("!@#");
								selectedSeqs = "";
								for(int i=0; i<selected.length; i++) {
									String[] splitData = selected[i].split("#@!");
									selectedSeqs = selectedSeqs + splitData[0].toString() + ",";
								}
								selection="";
								updateButtons();
								new DeleteTask().execute();
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		addButton = (ImageButton) this.findViewById(ViewIds.addButton);
		addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPickDialog();
			}
		});
		newFolderButton = (ImageButton) this.findViewById(ViewIds.newFolderButton);
		newFolderButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// New folders are allowed only at the top level; inside a folder (mode "2") a
				// toast is shown instead.
				if (listMode.equals("2")) {
					Toast.makeText(getApplicationContext(), "하위 폴더는 생성 할 수 없습니다.", Toast.LENGTH_LONG).show();
				} else {
					PrefsStore prefsStore = new PrefsStore(getApplicationContext());
					// Flag "1" marks folder creation; no sequence is stored for it.
					prefsStore.putString("WH_POP_FLAG", "1");
					fileDialog = new FolderDialog(WhListActivity.this);
					fileDialog.setTitle("폴더 생성");
					fileDialog.show();
					fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Unlike rename and move, this handler reloads without clearing
							// selection.
							new LoadListTask().execute();
						}
					});
				}
			}
		});
		expandButton = (ImageButton) this.findViewById(ViewIds.expandButton);
		expandButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSelectionButtons();
			}
		});
		collapseButton = (ImageButton) this.findViewById(ViewIds.collapseButton);
		collapseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDefaultButtons();
			}
		});

		// Extras from the search screen replace the empty defaults; an empty or missing extra
		// keeps the default.
		final Intent intent = getIntent();
		if (!TextUtils.isEmpty(intent.getStringExtra("SEARCH_SDATE"))) {
			searchStartDate = intent.getStringExtra("SEARCH_SDATE");
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("SEARCH_EDATE"))) {
			searchEndDate = intent.getStringExtra("SEARCH_EDATE");
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("SEARCH_KEYWORD"))) {
			searchKeyword = intent.getStringExtra("SEARCH_KEYWORD");
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("SEARCH_ORDER"))) {
			searchOrder = intent.getStringExtra("SEARCH_ORDER");
		}

		// The first load starts once every listener is in place.
		new LoadListTask().execute();
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() != ViewIds.searchButton) {
			menu.setHeaderTitle("정렬");
			menu.add(0,0,0,"촬영일 - 최신 항목 우선");
			menu.add(0,1,0,"촬영일 - 오래된 항목 우선");
			menu.add(0,2,0,"파일명 - 오름차순");
			menu.add(0,3,0,"파일명 - 내림차순");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sets the action bar title and icon, then inflates the main menu.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("공사정보 관리");
		actionBar.setIcon(this.getResources().getDrawable(DrawableIds.actionBarImage));
		getMenuInflater().inflate(MenuIds.main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIds.menuRestartOne) {
			WhListActivity.this.finish();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("globalRestart", "1");
			startActivity(i);
			return true;
		} else if (id == ViewIds.menuRestartTwo) {
			WhListActivity.this.finish();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("globalRestart", "2");
			startActivity(i);
			return true;
		} else if (id == ViewIds.menuRestartThree) {
			WhListActivity.this.finish();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("globalRestart", "3");
			startActivity(i);
			return true;
		} else if (id == ViewIds.menuRestartFour) {
			WhListActivity.this.finish();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("globalRestart", "4");
			startActivity(i);
			return true;
		} else if (id == ViewIds.menuRestartFive) {
			WhListActivity.this.finish();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("globalRestart", "5");
			startActivity(i);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Writes to the same label that shows the go-back hint in folder mode, so a status message
	 * replaces that hint.
	 */
	public void setStatus(final String message) {
		TextView infoLabel = (TextView) WhListActivity.this.findViewById(ViewIds.infoLabel);
		infoLabel.setText(message);
	}



	/**
	 * pickSource is reset to 1 to match the first choice, camera, which starts out selected.
	 * Tapping the album choice sets 2, and OK starts the matching flow.
	 */
	public void showPickDialog() {

		pickSource = 1;
		final String[] items = {"사진촬영","앨범선택"};

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("업로드할 이미지를 선택하세요");

		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (pickSource==1) {
					takePhoto();
				} else if (pickSource==2) {
					pickFromGallery();
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:
						pickSource = 1;
						break;
					case 1:
						pickSource = 2;
						break;
				}
			}
		});

		dialog.show();

	}

	/**
	 * Posts a delete of every code in selectedSeqs for the stored user, with "ORG" and 0 as
	 * defaults for missing preferences. Returns the reply body, or null when the request fails.
	 */
	public InputStream postDelete(String url) {
		InputStream is = null;

		try {
			HttpClient httpclient = createHttpClient();
			HttpPost httpPost = new HttpPost(url);

			final PrefsStore prefs = new PrefsStore(this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "DEL"));
			params.add(new BasicNameValuePair("USER_GUBUN", prefs.getString("USER_GUBUN", "ORG")));
			params.add(new BasicNameValuePair("USER_NUM", String.valueOf(prefs.getInt("USER_NUM", 0))));
			params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(prefs.getInt("USER_MAG_NUM", 0))));
			params.add(new BasicNameValuePair("WH_FILE_SEQ", String.valueOf(selectedSeqs)));

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response;
			response = httpclient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return is;
	}

	/**
	 * Takes the head of downloadQueue and posts a download for its code. For example,
	 * "7#@!2#@!pic!@#..." gives fileSeq "7" and fileName "pic". The entry leaves the queue before
	 * the request, so a failed download is not retried.
	 */
	public InputStream postDownload(String url) {
		InputStream is = null;

		try {
			HttpClient httpclient = createHttpClient();
			HttpPost httpPost = new HttpPost(url);

			String[] queues = downloadQueue.split("!@#");
			String[] targetData = queues[0].split("#@!");
			fileSeq = targetData[0].toString();
			fileName = targetData[2].toString();

			// replace removes every copy of the entry, so a duplicated entry is downloaded once.
			downloadQueue = downloadQueue.replace(queues[0]+"!@#", "");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "DOWN"));
			params.add(new BasicNameValuePair("SEQ", fileSeq));

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response;
			response = httpclient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return is;
	}


	/**
	 * Posts the list request: user fields, mode and folder sequence from preferences, and the
	 * search fields. Returns the reply body, or null when the request fails.
	 */
	public InputStream postFileList(String url) {
		InputStream is = null;

		try {
			HttpClient httpclient = createHttpClient();
			HttpPost httpPost = new HttpPost(url);

			final PrefsStore prefs = new PrefsStore(this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "FILE_LIST"));
			params.add(new BasicNameValuePair("USER_GUBUN", prefs.getString("USER_GUBUN", "ORG")));
			params.add(new BasicNameValuePair("USER_NUM", String.valueOf(prefs.getInt("USER_NUM", 0))));
			params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(prefs.getInt("USER_MAG_NUM", 0))));
			params.add(new BasicNameValuePair("WH_LIST_GUBUN", String.valueOf(prefs.getString("WH_LIST_GUBUN", "1"))));
			params.add(new BasicNameValuePair("WH_FOLDER_SEQ", String.valueOf(prefs.getString("WH_FOLDER_SEQ", "0"))));
			params.add(new BasicNameValuePair("SEARCH_SDATE", searchStartDate));
			params.add(new BasicNameValuePair("SEARCH_EDATE", searchEndDate));
			params.add(new BasicNameValuePair("SEARCH_KEYWORD", searchKeyword));
			params.add(new BasicNameValuePair("SEARCH_ORDER", searchOrder));

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response;
			response = httpclient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return is;
	}

	/**
	 * Sends the file at imagePath as the "doc" part labelled image/jpeg, together with the user,
	 * mode and folder fields, so the upload goes into the folder being shown. Returns null when
	 * the request fails.
	 */
	public InputStream postUpload(String url) {
		InputStream is = null;

		try {
			HttpClient httpclient = createHttpClient();
			HttpPost httpPost = new HttpPost(url);


			final PrefsStore prefs = new PrefsStore(this);

			File file = new File(imagePath);

			// Browser-compatible mode writes the file name in UTF-8, as the user's file has it.
			MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
			multipartContent.addPart("doc", new FileBody(file, "image/jpeg"));
			multipartContent.addPart("INIT", new StringBody("ALIMI"));
			multipartContent.addPart("GUBUN", new StringBody("UPLOAD"));
			multipartContent.addPart("USER_GUBUN", new StringBody(prefs.getString("USER_GUBUN", "0")));
			multipartContent.addPart("USER_NUM", new StringBody(String.valueOf(prefs.getInt("USER_NUM", 0))));
			multipartContent.addPart("USER_MAG_NUM", new StringBody(String.valueOf(prefs.getInt("USER_MAG_NUM", 0))));
			multipartContent.addPart("WH_LIST_GUBUN", new StringBody(String.valueOf(prefs.getString("WH_LIST_GUBUN", "1"))));
			multipartContent.addPart("WH_FOLDER_SEQ", new StringBody(String.valueOf(prefs.getString("WH_FOLDER_SEQ", "0"))));

			httpPost.setEntity(multipartContent);

			HttpResponse response;
			response = httpclient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		return is;
	}


	/**
	 * Runs deleteItems off the UI thread behind a progress dialog, then reports the result and
	 * reloads the list whatever it was.
	 */
	private class DeleteTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return deleteItems();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// "Error" (also for a failed request or a reply that is not JSON) and a result
			// containing "Success" each show a toast.
			if (result.equals("Error")) {
				Toast.makeText(getApplicationContext(), "오류가 발생 했습니다.", Toast.LENGTH_LONG).show();
			} else if (result.contains("Success")) {
				Toast.makeText(getApplicationContext(), "삭제 되었습니다.", Toast.LENGTH_LONG).show();
			}
			new LoadListTask().execute();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WhListActivity.this);
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}
	}

	/**
	 * Downloads one queued file per task. The progress dialog cannot be cancelled, so each file
	 * finishes before the next task starts.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return downloadFile();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result.equals("Error")) {
				Toast.makeText(getApplicationContext(), "오류가 발생 했습니다.", Toast.LENGTH_LONG).show();
			} else if (result.contains("Success")) {
				// After a success, an empty queue means the last file is done; otherwise a short
				// toast says more files are coming.
				if (downloadQueue.equals("") || downloadQueue.equals("!@#")) {
					Toast.makeText(getApplicationContext(), "다운로드가 완료 되었습니다.", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "여러개의 파일을 다운로드 하고 있습니다...", Toast.LENGTH_SHORT).show();
				}
			}
			// Downloads run one at a time. Each task starts the next one until the queue is empty,
			// and this happens even when the current result was "Error".
			if (!downloadQueue.equals("") && !downloadQueue.equals("!@#")) {
				new DownloadTask().execute();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WhListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}
	}


	/**
	 * Runs processUpload behind a dialog that cannot be cancelled, then reports the result and
	 * reloads the list.
	 */
	private class UploadTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return processUpload();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result.equals("Error")) {
				Toast.makeText(getApplicationContext(), "오류가 발생 했습니다.", Toast.LENGTH_LONG).show();
			} else if (result.contains("Success")) {
				Toast.makeText(getApplicationContext(), "처리 되었습니다.", Toast.LENGTH_LONG).show();
			}
			new LoadListTask().execute();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WhListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}
	}

	/**
	 * Fetches the list off the UI thread, then rebuilds the adapter and row click handling from
	 * the reply.
	 */
	private class LoadListTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return fetchList();
		}

		@Override
		protected void onPostExecute(String result) {

			// A new adapter drops the old rows; each row's tick is drawn again from selection in
			// getView.
			listView = (ListView) findViewById(ViewIds.fileList);
			adapter = new FileListAdapter(getApplicationContext());
			listView.setAdapter(adapter);

			try {

				JSONObject jsonObject = new JSONObject(result);
				// The "list" value is read as text and parsed again as an array. Each element
				// gives the code (GUBUN1), the type (GUBUN2, "1" for a folder) and the shown name
				// (GUBUN4).
				JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
				int totalCount = 0;

				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject.getString("GUBUN2").equals("1")) {
						adapter.addItem(jsonObject.getString("GUBUN1"), jsonObject.getString("GUBUN2"), getResources().getDrawable(DrawableIds.folderIcon), jsonObject.getString("GUBUN4"));
					} else {
						adapter.addItem(jsonObject.getString("GUBUN1"), jsonObject.getString("GUBUN2"), getResources().getDrawable(DrawableIds.fileIcon), jsonObject.getString("GUBUN4"));
					}
					totalCount = totalCount + 1;
				}

				// The empty-list message shows only at the top level; inside a folder the label
				// keeps its go-back hint.
				if (listMode.equals("1")) {
					if (totalCount == 0) {
						setStatus("등록된 파일이 없습니다.");
					} else {
						setStatus("");
					}
				}
			} catch (JSONException e) {
				// A failed request also ends here, because fetchList returns an empty string,
				// which is not JSON.
				System.out.println("예외 발생");
				setStatus("인터넷 연결을 확인하시기 바랍니다.");
			}

			// A tap on a folder stores mode "2" and its code and restarts this activity inside it.
			// A tap on a file (type "2") stores its code and opens the viewer with its name. Any
			// other type does nothing.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FolderItem listItem = adapter.items.get(position);
					if (listItem.type.equals("1")) {
						PrefsStore prefsStore = new PrefsStore(getApplicationContext());
						prefsStore.putString("WH_LIST_GUBUN", "2");
						prefsStore.putString("WH_FOLDER_SEQ", listItem.code);
						WhListActivity.this.finish();
						Intent i = new Intent(getApplicationContext(), WhListActivity.class);
						startActivity(i);
					} else if (listItem.type.equals("2")) {
						PrefsStore prefsStore = new PrefsStore(getApplicationContext());
						prefsStore.putString("WH_FILE_SEQ", listItem.code);
						Intent i = new Intent(getApplicationContext(), WhListViewActivity.class);
						i.putExtra("PUT_FILE_NAME", listItem.name);
						startActivity(i);
					}
				}
			});

			// Dismissed last, once the rows and the click listener are in place.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WhListActivity.this);
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}
	}

}
