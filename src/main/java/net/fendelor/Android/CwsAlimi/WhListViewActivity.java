/*
 * Shows one stored photo and lets the user download, delete, rotate, rename or move it, and
 * re-sort the list it came from. onCreate wires the buttons, takes the title from the launching
 * intent and starts LoadImageTask. That task posts a form with the WH_FILE_SEQ preference, writes
 * the reply to temp_image.jpg and shows it; the rotate menu item reads the same file again.
 * Download and delete go through their own AsyncTasks, which do the HTTP work off the UI thread.
 * Each task's worker method returns only "Success" or "Error", and onPostExecute picks the toast
 * from that.
 */
package net.fendelor.Android.CwsAlimi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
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
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.DrawableIds;
import app.resources.FolderDialog;
import app.resources.LayoutIds;
import app.resources.PrefsStore;
import app.resources.ViewIds;

public class WhListViewActivity extends AppCompatActivity {	
	TextView listLink,adminLink;
	ImageView imageView;
	ImageButton searchButton,sortButton,closeButton,moreButton,downloadButton,deleteButton;
	FolderDialog dialog;
	
	/**
	 * Total angle in degrees, added to by each rotate selection; it is never reset while this
	 * activity lives.
	 */
	int rotation = 0;
	/**
	 * Set in onCreate from the intent, with its last 23 characters removed; saveImageToGallery
	 * uses it as the saved file's name.
	 */
	String fileName = "";
	/**
	 * Read once, when the activity object is created, from the static instance field of the list
	 * screen; delete, rename, move and the list link all call finish on this reference.
	 */
	WhListActivity listActivity = (WhListActivity) WhListActivity.instance;
	
	/**
	 * Each request method builds a new client: HTTP/1.1, UTF-8 as the content charset, and plain
	 * port 80 or TLS port 443 in a thread-safe connection manager.
	 */
	private static HttpClient createHttpClient()
    {
        HttpParams params = new BasicHttpParams();
         
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
 
        SchemeRegistry schemeRegistry = new SchemeRegistry();
       schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
       schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
 
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
 
        return new DefaultHttpClient(manager,params);
    }
	
	//AsyncTask를 이용하여 ProgressDialog표현
	private class SaveImageTask extends AsyncTask<String, Void, String> {
		/**
		 * Cancelable is turned off, so the dialog stays up until onPostExecute dismisses it.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WhListViewActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return saveImageToGallery();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// The result is never null, because the helpers always return a buffer's contents:
			// "Success", or "Error" when the request, the reply or the file fails.
			if (result.equals("Error")) {
				Toast.makeText(getApplicationContext(), "오류가 발생 했습니다.",Toast.LENGTH_LONG).show();
			} else if (result.contains("Success")) {
				Toast.makeText(getApplicationContext(), "다운로드가 완료 되었습니다.",Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class DeleteTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WhListViewActivity.this);
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread, since performDelete blocks on the network.
			return performDelete();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result.equals("Error")) {
				Toast.makeText(getApplicationContext(), "오류가 발생 했습니다.",Toast.LENGTH_LONG).show();
			} else if (result.contains("Success")) {
				Toast.makeText(getApplicationContext(), "삭제 되었습니다.",Toast.LENGTH_LONG).show();
								
				// On success the list screen and this screen both close, and a new list screen
				// starts so the deleted item no longer shows.
				listActivity.finish();
				finish();
				Intent intent = new Intent(getApplicationContext(), WhListActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Sends the delete request through readResponse and classifies the JSON reply. A reply holding
	 * an "isEmpty" key counts as failure; any other object, such as {}, counts as success.
	 */
	public String performDelete() {
		StringBuffer sb = new StringBuffer();
		
		String response = null;
		JSONObject jObject = null;

 		try {
 			response = readResponse("https://api.example/mobile/alimiWeb2.aspx");
			// An empty or non-JSON body makes the JSONObject constructor throw JSONException,
			// which ends in "Error".
			jObject = new JSONObject(response);
			
			if (jObject.has("isEmpty")) {
				sb.append("Error");
			} else {
				sb.append("Success");
			}
 		} catch (JSONException | UnsupportedEncodingException | NullPointerException e) {
			System.out.println("예외 발생");
			sb.append("Error");
		}

		return sb.toString();
	}

	public String saveImageToGallery() {

		StringBuffer sb = new StringBuffer();

		try {
			// A failed request returns null. Then no file is opened, so an earlier copy of the photo
			// stays whole, and the catch below turns it into an "Error" result.
			InputStream in = fetchDownloadStream("https://api.example/mobile/alimiWeb2.aspx");
			if (in == null) {
				throw new IOException("No response");
			}

			// The photo goes into a FieldPhotos folder under the shared Pictures directory, named
			// by fileName.
			File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/FieldPhotos/" + fileName);
			// mkdirs creates the folder on first use; if it already exists the call does nothing.
			pictureFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(pictureFile);
			copyStream(in, out);
			out.close();
			
			// The scan broadcast asks the media scanner to index the new file so gallery apps can
			// list it.
			Intent intent =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/FieldPhotos/" + fileName));
			intent.setData(uri);
			
			WhListViewActivity.this.sendBroadcast(intent);

			sb.append("Success");
		} catch (IOException | NullPointerException e) {
			System.out.println("예외 발생");
			sb.append("Error");
		}
		
		return sb.toString();
	}
	
	/**
	 * Posts INIT, GUBUN=DOWN and SEQ as a UTF-8 form and returns the reply body as a stream. The
	 * caller must read and close that stream.
	 */
	public InputStream fetchDownloadStream(String apiUrl) {
		HttpClient httpClient;
		HttpEntityEnclosingRequestBase post;
		InputStream in = null;

		try {
			httpClient = createHttpClient();
			post = new HttpPost(apiUrl);

			PrefsStore prefs = new PrefsStore(this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "DOWN"));
			// SEQ comes from the WH_FILE_SEQ preference, with "0" sent when the key is missing.
			params.add(new BasicNameValuePair("SEQ", String.valueOf(prefs.getString("WH_FILE_SEQ", "0"))));

			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(entityRequest);

			HttpResponse response = httpClient.execute(post);
			HttpEntity resEntity = response.getEntity();

			in = resEntity.getContent();
		} catch (IOException e) {
			System.out.println("예외 발생");
		}

		// Stays null when building or running the request throws IOException; the exception is
		// only printed.
		return in;
	}
	
	/**
	 * Downloads the same form reply as fetchImageStream into temp_image.jpg in the app's external
	 * files directory. A null stream makes copyStream throw NullPointerException, which the catch
	 * turns into "Error".
	 */
	public String saveTempImage() {

		StringBuffer sb = new StringBuffer();

		try {
			InputStream in = fetchImageStream("https://api.example/mobile/alimiWeb2.aspx");

			// This fixed name is also read by LoadImageTask and by the rotate menu item, so all
			// three must agree on it.
			File pictureFile = new File(getExternalFilesDir(null).getPath(), "temp_image.jpg");
			OutputStream out = new FileOutputStream(pictureFile);
			copyStream(in, out);
			out.close();

			sb.append("Success");
		} catch (IOException | NullPointerException e) {
			System.out.println("예외 발생");
			sb.append("Error");
		}
		
		return sb.toString();
	}
	
	//AsyncTask를 이용하여 ProgressDialog표현
	private class LoadImageTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WhListViewActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("처리중 입니다...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return saveTempImage();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			
			if (result.equals("Error")) {
				Toast.makeText(getApplicationContext(), "오류가 발생 했습니다.",Toast.LENGTH_LONG).show();
			} else if (result.contains("Success")) {
				File file = new File(getExternalFilesDir(null).getPath(), "temp_image.jpg");
				
				if (file.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 4 decodes at a quarter of each side, e.g. a 4000x3000 photo
					// becomes 1000x750, cutting memory to about one sixteenth.
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					
					((ImageView) findViewById(ViewIds.image)).setImageBitmap(bitmap);
				}
			}
		}
	}
	
	/**
	 * Sends the same three fields as fetchDownloadStream and returns the reply body, or null after
	 * an IOException.
	 */
	public InputStream fetchImageStream(String apiUrl) {
		
		HttpClient httpClient;
		HttpEntityEnclosingRequestBase post;
		InputStream in = null;

		try {
			httpClient = createHttpClient();
			post = new HttpPost(apiUrl);

			PrefsStore prefs = new PrefsStore(this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "DOWN"));
			params.add(new BasicNameValuePair("SEQ", String.valueOf(prefs.getString("WH_FILE_SEQ", "0"))));

			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(entityRequest);

			HttpResponse response = httpClient.execute(post);
			HttpEntity resEntity = response.getEntity();

			in = resEntity.getContent();
		} catch (IOException e) {
			System.out.println("예외 발생");
		}

		return in;
	}

	/**
	 * Posts the delete form: user type (default "ORG"), the two user numbers (default 0) and the
	 * item's sequence. The result is null if the request fails.
	 */
	public InputStream postDelete(String apiUrl) {
		HttpClient httpClient;
		HttpEntityEnclosingRequestBase post;
		InputStream in = null;
		
		try {
			httpClient = createHttpClient();
			post = new HttpPost(apiUrl);
			 
			PrefsStore prefs = new PrefsStore(this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "DEL"));
			params.add(new BasicNameValuePair("USER_GUBUN", prefs.getString("USER_GUBUN", "ORG")));
			params.add(new BasicNameValuePair("USER_NUM", String.valueOf(prefs.getInt("USER_NUM",0))));
			params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(prefs.getInt("USER_MAG_NUM",0))));
			// A comma is appended to the stored sequence, e.g. "15" is sent as "15,".
			params.add(new BasicNameValuePair("WH_FILE_SEQ", String.valueOf(prefs.getString("WH_FILE_SEQ", "0")+",")));
	
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			post.setEntity(entityRequest);
			 
			HttpResponse response = httpClient.execute(post);
			HttpEntity resEntity = response.getEntity();
			
			in = resEntity.getContent();
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
	
		return in;
	}
	
	/**
	 * Reads the whole reply from postDelete as UTF-8. If postDelete returned null, the
	 * InputStreamReader constructor throws NullPointerException, which performDelete catches.
	 */
	public String readResponse(String apiUrl) throws UnsupportedEncodingException {
		BufferedReader in = new BufferedReader(new InputStreamReader(postDelete(apiUrl), "utf-8"));
		String line = null;
		StringBuffer result = new StringBuffer();
		
		try {
			// readLine drops line endings, so a multi-line reply is joined with nothing between
			// its lines.
			while ((line = in.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			System.out.println("예외 발생");
		}
		
		return result.toString();
	}
	
	/**
	 * Returns a new bitmap turned by the given degrees; with filtering on, for angles that are not
	 * multiples of 90 the output grows to hold the turned image.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Copies one byte per read call until end of stream and then flushes. It closes neither
	 * stream.
	 */
	public void copyStream(InputStream in, OutputStream out) throws IOException {
		int nextByte;
		
		while ((nextByte = in.read()) != -1) {
			out.write(nextByte);
		}
		out.flush();
	}
	
	//	정렬 메뉴와 옵션 메뉴의 항목 선택 처리
	public boolean onContextItemSelected(MenuItem item) {
		// Menu ids 0 to 3 come from the sort menu and 11 to 13 from the options menu, both built
		// in onCreateContextMenu.
		PrefsStore prefs = new PrefsStore(getApplicationContext());
		
		Intent intent = new Intent(getApplicationContext(), WhListActivity.class);
		
		switch (item.getItemId()) {
			case 0:
				finish();
				// Sort choices close this screen and reopen the list with SEARCH_ORDER one above
				// the menu id, e.g. id 2 sends "3".
				intent.putExtra("SEARCH_ORDER", "1");
				startActivity(intent);
				break;
			case 1:
				finish();
				intent.putExtra("SEARCH_ORDER", "2");
				startActivity(intent);
				break;
			case 2:
				finish();
				intent.putExtra("SEARCH_ORDER", "3");
				startActivity(intent);
				break;
			case 3:
				finish();
				intent.putExtra("SEARCH_ORDER", "4");
				startActivity(intent);
				break;
			case 11:
				// Each tap decodes the original file again and turns it by the running total, e.g.
				// the third tap turns it by 270 degrees.
				rotation += 90;
				
				File file = new File(getExternalFilesDir(null).getPath(), "temp_image.jpg");
				
				imageView = (ImageView) findViewById(ViewIds.image);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				
				// Decoding gives null when the photo's load failed, and then there is nothing to turn.
				if (bitmap != null) {
					imageView.setImageBitmap(rotateBitmap(bitmap, rotation));
				}
				break;
			case 12:
				prefs.putString("WH_POP_FLAG","2");
				// The sequence is written back unchanged, while 13 below appends a comma, e.g.
				// "15" becomes "15,".
				prefs.putString("WH_FILE_SEQ", prefs.getString("WH_FILE_SEQ", "0"));
					
				dialog = new FolderDialog(this);
				dialog.setTitle("이름 변경");
				dialog.show();

				// Whenever the dialog is dismissed, both screens close and the list reopens, so
				// any change shows up in the list.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						listActivity.finish();
						finish();
						
						Intent intent = new Intent(getApplicationContext(), WhListActivity.class);
						startActivity(intent);
					}
				});
					
				break;
			case 13:
				prefs.putString("WH_POP_FLAG","3");
				// The appended comma builds up if this item is chosen again, e.g. "15," becomes
				// "15,,".
				prefs.putString("WH_FILE_SEQ", prefs.getString("WH_FILE_SEQ", "0")+",");
						
				dialog = new FolderDialog(this);
				dialog.setTitle("폴더 이동");
				dialog.show();

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						listActivity.finish();
						finish();
							
						Intent intent = new Intent(getApplicationContext(), WhListActivity.class);
						startActivity(intent);
					}
				});
				
				break;
			default:
				break;
		}
		// Every case, handled or not, still returns what the superclass returns.
		return super.onContextItemSelected(item);
	}
	
	//	ActionBar 메뉴선택시 변경
	public boolean onOptionsItemSelected(MenuItem item) {
		// Five action-bar ids each relaunch the app's launch activity with a different
		// globalRestart extra, "1" to "5"; any other id is left to the superclass.
		int id = item.getItemId();
		Intent restartIntent;
		String globalRestart;
		
		if (id == ViewIds.globalRestart1) {
			finish();
			globalRestart = "1";
			// CLEAR_TOP with NEW_TASK starts the launch activity in a task and removes the
			// activities above it.
			restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (id == ViewIds.globalRestart2) {
			finish();
			globalRestart = "2";
			restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (id == ViewIds.globalRestart3) {
			finish();
			globalRestart = "3";
			restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (id == ViewIds.globalRestart4) {
			finish();
			globalRestart = "4";
			restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (id == ViewIds.globalRestart5) {
			finish();
			globalRestart = "5";
			restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
		} else {
			return super.onOptionsItemSelected(item);
		}

		// All five branches assign both variables, so the extra and the launch happen only after a
		// match.
		restartIntent.putExtra("globalRestart", globalRestart);

		startActivity(restartIntent);

		return true;
	}

	/**
	 * Inflates the options menu and sets the action bar's title and icon. It returns true so the
	 * menu is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(LayoutIds.optionsMenu, menu);
		
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("공사정보 관리");
		actionBar.setIcon(getResources().getDrawable(DrawableIds.actionBarDrawable));
		
		return true;
	}
	
	/**
	 * Inflates the layout, wires each button, then reads the file name and starts the image load.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.whListView);

		searchButton = (ImageButton) findViewById(ViewIds.searchButton);
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				
				Intent intent = new Intent(getApplicationContext(), WhSearchActivity.class);
				startActivity(intent);
			}
		});
	
		sortButton = (ImageButton) findViewById(ViewIds.sortButton);
		// Registering lets openContextMenu in the click handler show the menu on a normal tap as
		// well as a long press.
		registerForContextMenu(sortButton);
		sortButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openContextMenu(v);
			}
		});
		
		listLink = (TextView) findViewById(ViewIds.listLink);
		listLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both this screen and the list screen close before the other list opens.
				listActivity.finish();
				finish();
				
				Intent intent = new Intent(getApplicationContext(), ListActivity.class);
				startActivity(intent);
			}
		});
		
		adminLink = (TextView) findViewById(ViewIds.adminLink);
		adminLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				
				Intent intent = new Intent(getApplicationContext(), CwsAdminWebView.class);
				startActivity(intent);
			}
		});
		
		closeButton = (ImageButton) findViewById(ViewIds.closeButton);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		moreButton = (ImageButton) findViewById(ViewIds.moreButton);
		registerForContextMenu(moreButton);
		moreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openContextMenu(v);
			}
		});
		
		downloadButton = (ImageButton) findViewById(ViewIds.downloadButton);
		downloadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Runs the download on a worker thread; the task's dialog blocks other input until
				// it ends.
				new SaveImageTask().execute();
			}
		});
		
		deleteButton = (ImageButton) findViewById(ViewIds.deleteButton);
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Delete runs only after the user confirms; the negative button does nothing but
				// close the dialog.
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(WhListViewActivity.this);
				
				alert_confirm.setMessage("삭제 하시겠습니까?").setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DeleteTask().execute();
					}
				}).setNegativeButton("취소",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				AlertDialog alert = alert_confirm.create();
				alert.show();
			}
		});
		
		PrefsStore prefs = new PrefsStore(this);
		TextView orgName = (TextView) findViewById(ViewIds.orgName);
		orgName.setText(prefs.getString("USER_ORG_NAME", "기관명"));

		TextView fileTitleView = (TextView) findViewById(ViewIds.fileTitle);
		fileTitleView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		fileName = getIntent().getStringExtra("PUT_FILE_NAME");
		
		if (!TextUtils.isEmpty(fileName)) {
			// The extra must be at least 23 characters long for substring to work; e.g. a
			// 30-character name keeps its first 7.
			fileName = fileName.substring(0, fileName.length() - 23);
			fileTitleView.setText(fileName);
		}
		
		// Started last, after the views are found, because its onPostExecute looks up the image
		// view by id.
		new LoadImageTask().execute();
	}
	
	//	누른 버튼에 따라 옵션 메뉴 또는 정렬 메뉴를 구성한다.
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The options menu is built only for moreButton; every other registered view, which is
		// sortButton, gets the sort menu. The ids added here must match the switch in
		// onContextItemSelected.
		if (v.getId() == ViewIds.moreButton) {
			menu.setHeaderTitle("옵션");
			menu.add(0, 11, 0, "회전");
			menu.add(0, 12, 0, "이름 변경");
			menu.add(0, 13, 0, "폴더 이동");
		} else {
			menu.setHeaderTitle("정렬");
			menu.add(0, 0, 0, "촬영일 - 최신 항목 우선");
			menu.add(0, 1, 0, "촬영일 - 오래된 항목 우선");
			menu.add(0, 2, 0, "파일명 - 오름차순");
			menu.add(0, 3, 0, "파일명 - 내림차순");
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
