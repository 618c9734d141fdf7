/*
 * Shows a paged list of entries fetched as JSON from a remote form endpoint, with two spinner
 * filters and a pagination bar. The current page is kept in the PrefsStore key THIS_PAGE. Page
 * buttons, the home button and filter changes write that key and then start a ListLoadTask. Its
 * background step posts the page, the filters and the user prefs through openListStream and gets
 * the reply back as text through readListResponse and fetchListJson. onPostExecute then fills a
 * fresh ListItemAdapter and calls renderPagination with the reply's cntInfo. Filter choices come
 * from SpinnerLoadTask, which uses gubunFlag to fetch the first spinner's list first and, after a
 * first-spinner choice, the second spinner's list.
 */
package net.fendelor.Android.CwsAlimi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import app.resources.DrawableIds;
import app.resources.FileItem;
import app.resources.IconIds;
import app.resources.LayoutIds;
import app.resources.PrefsStore;
import app.resources.StringIds;
import app.resources.ViewIds;

public class ListActivity extends AppCompatActivity
{
	/**
	 * Holds the buttons of the last render, indexed by their page number, so slot 0 and every slot
	 * below the current window stay null.
	 */
	private Button[] pageButtons;
	
	/**
	 * User type read from prefs in onCreate; the value "EP" swaps the menu bar and picks the EP
	 * set of first-filter choices when they come from resources.
	 */
	String userGubun;
	
	/**
	 * Looked up only for EP users, who see epMenuLayout in place of menuLayout; for other users
	 * both fields stay null.
	 */
	LinearLayout menuLayout;
	LinearLayout epMenuLayout;

	TextView whListLink;
	TextView cwsAdminLink;
	TextView cwsAdminLinkAlt;
	ImageButton logoutButton;
	ImageButton homeButton;
	ImageButton settingsButton;

	//커스텀 adapter
	private ListItemAdapter adapter = null;

	/**
	 * Looked up again on every list load in ListLoadTask.onPostExecute.
	 */
	private ListView listView = null;

	/**
	 * Chooses which filter list SpinnerLoadTask fetches and fills. onCreate sets it to "1" for the
	 * first spinner, and a first-spinner choice other than "전체" sets it to "2" for the second
	 * spinner. Nothing here sets it back to "1" afterwards.
	 */
	private String gubunFlag = "";

	/**
	 * Builds a new HTTP/1.1 client for each request, with UTF-8 as the content charset and plain
	 * and TLS socket factories on ports 80 and 443, managed by a thread-safe connection manager.
	 */
	private static HttpClient createHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Rebuilds the pagination bar as a window of up to five page buttons around the stored
	 * THIS_PAGE, plus previous and next arrows, with last_page as the highest button. For example,
	 * this_page 7 and last_page 8 give a first page of 5 and a last page of 11. That bound is
	 * clamped to 9, so buttons 6, 7 and 8 appear, with 7 in black and the others grey.
	 */
	public void renderPagination(int last_page)
	{
		final int first_page = 1;
		
		final PrefsStore appPref = new PrefsStore(getApplicationContext());
		
		final int this_page = appPref.getInt("THIS_PAGE", 1); 
		
		double doubleFirstPage;
		double doubleLastPage;
		double doubleThisPage = (double) this_page;
		
		// A page that is an exact multiple of 5 stays in the window before it. For example, page 7
		// gives pageGroup=1 and page 10 gives pageGroup=2, yet both show buttons 6 to 10.
		double pageGroup = Math.floor(doubleThisPage/5);	//내림 (floor .. )
		
		LinearLayout paginationLayout;
		paginationLayout = (LinearLayout)this.findViewById( ViewIds.paginationLayout );
		// Clears the old buttons, or a message left by showMessage, before the new ones are added.
		paginationLayout.removeAllViews();
   		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   		
		// On an exact multiple, doubleLastPage is this page plus one, an exclusive bound, so the
		// current page is the last button of its window.
		if(pageGroup*5 == doubleThisPage)
		{
			doubleFirstPage = (5*(Math.floor(doubleThisPage/5)-1));
			doubleLastPage = doubleThisPage + 1;
		}
		else
		{
			// Otherwise the window is the group of five above the multiple of five below this
			// page, again with an exclusive upper bound. Page 3 gives 0 and 6, which yields
			// buttons 1 to 5.
			doubleFirstPage = 5*Math.floor(doubleThisPage/5);
			doubleLastPage = 5*(Math.floor(doubleThisPage/5)+1)+1;
		}
		
		// No previous arrow is shown on page 1.
		if( doubleThisPage > first_page )
    	{
    		ImageButton prevButton = new ImageButton(getApplicationContext());
    		prevButton.setBackground(getResources().getDrawable(DrawableIds.prevPage));
    		paginationLayout.addView(prevButton, layoutParams);

        	// Each click stores the target page before starting the load, because openListStream
        	// reads THIS_PAGE from prefs and not from the task.
        	final int prevPage = this_page - 1;
        	prevButton.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v)
				{
					appPref.putInt("THIS_PAGE", prevPage);
					new ListLoadTask().execute();
				}
        	});
    	}
		
		// the page buttons run up to last_page inclusive
		if( doubleLastPage >= last_page + 1 )
		{
			doubleLastPage = last_page + 1;
		}
		
		// Sized by the exclusive bound so that index i can be the page number itself. With
		// last_page 0 the bound is clamped to 1, and the loop below adds no buttons.
		pageButtons = new Button[(int) doubleLastPage];
		
		for( double i = doubleFirstPage+1 ; i < doubleLastPage ; i++)
		{
	    	// The current page is drawn in black and the others in dark grey; both branches
	    	// otherwise build the same button.
	    	if( i == doubleThisPage)
	    	{
	    		pageButtons[(int) i] = new Button( this , null , StringIds.PAGE_BUTTON_STYLE);
	    		pageButtons[(int) i].setBackgroundColor( getResources().getColor(android.R.color.transparent) );
	    		pageButtons[(int) i].setTextColor( getResources().getColor(android.R.color.black) );
	    		pageButtons[(int) i].setText( ((int) i)+"" );
	    		pageButtons[(int) i].setPadding(30, 0, 30, 0);
		   		paginationLayout.addView(pageButtons[(int) i], layoutParams);
	    	}
	    	else
	    	{
	    		pageButtons[(int) i] = new Button( this , null , StringIds.PAGE_BUTTON_STYLE);
	    		pageButtons[(int) i].setBackgroundColor( getResources().getColor(android.R.color.transparent) );
	    		pageButtons[(int) i].setTextColor( getResources().getColor(android.R.color.darker_gray) );
	    		pageButtons[(int) i].setText( ((int) i)+"" );
	    		pageButtons[(int) i].setPadding(30, 0, 30, 0);
		   		paginationLayout.addView(pageButtons[(int) i], layoutParams);
	    	}
	    	
	    	final int page = (int) i;
	    	pageButtons[(int) i].setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View v)
				{
					appPref.putInt("THIS_PAGE", page);
					new ListLoadTask().execute();
				}
	    	});
		}
		
		// The next arrow is added on every page other than last_page.
		if(this_page != last_page)
    	{
			ImageButton nextButton = new ImageButton(getApplicationContext());
			nextButton.setBackground(getResources().getDrawable(DrawableIds.nextPage));
    		paginationLayout.addView(nextButton, layoutParams);

        	final int nextPage = this_page + 1;
        	nextButton.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v)
				{
					appPref.putInt("THIS_PAGE", nextPage);
					new ListLoadTask().execute();
				}
        	});
    	}
	}
	
	/**
	 * Replaces the whole pagination bar with a single line of text. ListLoadTask and
	 * SpinnerLoadTask use it for the no-results and connection messages, so it also removes any
	 * page buttons that were just rendered.
	 */
	public void showMessage(String msg)
	{
		LinearLayout paginationLayout;
		paginationLayout = (LinearLayout)this.findViewById( ViewIds.paginationLayout );
		paginationLayout.removeAllViews();
   		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   		
   		TextView message = new TextView(this);
   		message.setText(msg);
   		paginationLayout.addView(message, layoutParams);
	}

	/**
	 * Posts the list request as a UTF-8 form and returns the response body stream, or null if
	 * building or sending the request throws. The form carries fixed INIT and GUBUN values, the
	 * user prefs with defaults when they are absent, the current page, the phone number and the
	 * visible text of both spinners. A spinner's text is sent as an empty string when nothing is
	 * selected. The body is returned whatever the HTTP status is.
	 */
	public InputStream openListStream(String uri)
	{
		InputStream is = null;

		try
		{
			HttpClient httpClient = createHttpClient();
			HttpPost httpPost = new HttpPost(uri);

			PrefsStore appPref = new PrefsStore(this);
			
			Spinner gubun1Spinner = (Spinner) this.findViewById(ViewIds.gubun1Spinner);
			Spinner gubun2Spinner = (Spinner) this.findViewById(ViewIds.gubun2Spinner);
			String gubun1 = (gubun1Spinner.getSelectedItem() != null) ? gubun1Spinner.getSelectedItem().toString() : "";
			String gubun2 = (gubun2Spinner.getSelectedItem() != null) ? gubun2Spinner.getSelectedItem().toString() : "";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "LIST"));
			params.add(new BasicNameValuePair("USER_GUBUN", appPref.getString("USER_GUBUN", "ORG")));
			params.add(new BasicNameValuePair("USER_NUM", String.valueOf(appPref.getInt("USER_NUM",0) )));
			params.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(appPref.getInt("USER_MAG_NUM", 0) )));
			params.add(new BasicNameValuePair("THIS_PAGE", String.valueOf(appPref.getInt("THIS_PAGE", 0) )));
			params.add(new BasicNameValuePair("GUBUN1", gubun1));
			params.add(new BasicNameValuePair("GUBUN2", gubun2));
			params.add(new BasicNameValuePair("PHONE_NUMBER", appPref.getString("PHONE_NUMBER", "000-0000-0000")));
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));			

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch (UnsupportedEncodingException e)
		{
			System.out.println("예외 발생");
		}
		catch (ClientProtocolException e)
		{
			System.out.println("예외 발생");
		}
		catch (IOException e)
		{
			System.out.println("예외 발생");
		}

		return is;
	}

	/**
	 * Posts the filter-choices request, with GUBUN set to LIST_GUBUN and the current gubunFlag.
	 * The first spinner's selected text is sent only when the flag is "2", so the second list is
	 * requested for that choice. Returns null if the request throws.
	 */
	public InputStream openGubunStream(String uri)
	{
		InputStream is = null;

		try
		{
			HttpClient httpClient = createHttpClient();
			HttpPost httpPost = new HttpPost(uri);
			
			PrefsStore appPref = new PrefsStore(this);

			Spinner gubun1Spinner = (Spinner) this.findViewById(ViewIds.gubun1Spinner);
			String gubun1 = "";
			
			if(gubunFlag.equals("2"))
			{
				gubun1 = gubun1Spinner.getSelectedItem().toString();
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("INIT", "ALIMI"));
			params.add(new BasicNameValuePair("GUBUN", "LIST_GUBUN"));
			params.add(new BasicNameValuePair("USER_GUBUN", appPref.getString("USER_GUBUN", "ORG")));
			params.add(new BasicNameValuePair("GUBUN_FLAG", gubunFlag));
			params.add(new BasicNameValuePair("GUBUN1", gubun1));
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));			

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch (UnsupportedEncodingException e)
		{
			System.out.println("예외 발생");
		}
		catch (ClientProtocolException e)
		{
			System.out.println("예외 발생");
		}
		catch (IOException e)
		{
			System.out.println("예외 발생");
		}

		return is;
	}

	/**
	 * Parses the reply and serialises it again, so the result is either the text of a JSON object
	 * or an empty string. A null stream from openListStream surfaces as a NullPointerException
	 * from the InputStreamReader constructor in readListResponse and is caught here as well.
	 * ListLoadTask.onPostExecute turns the empty string into its connection message, because
	 * parsing it throws JSONException.
	 */
	public String fetchListJson()
	{
		StringBuffer strBuf = new StringBuffer();
		try
		{
			// URL에 해당하는 JSON을 받은 결과 문자열
			String jsonStr = readListResponse("https://service.example/mobile/alimiWeb.aspx");

			// 받은 문자열을 JSON객체로 변환
			JSONObject root = new JSONObject(jsonStr);
			strBuf.append(root.toString());
		}
		catch (JSONException | UnsupportedEncodingException | NullPointerException e) 
		{
			System.out.println("예외 발생");
		}

		return strBuf.toString();
	}

	/**
	 * Works like fetchListJson, but for the filter request. SpinnerLoadTask falls back to the
	 * built-in choice arrays when the result is empty or cannot be parsed.
	 */
	public String fetchGubunJson()
	{
		StringBuffer strBuf = new StringBuffer();

		try
		{
			// URL에 해당하는 JSON을 받은 결과 문자열
			String jsonStr = readGubunResponse("https://service.example/mobile/alimiWeb.aspx");

			// 받은 문자열을 JSON객체로 변환
			JSONObject root = new JSONObject(jsonStr);
			strBuf.append(root.toString());

		}
		catch (JSONException | UnsupportedEncodingException | NullPointerException e) 
		{
			System.out.println("예외 발생");
		}

		return strBuf.toString();
	}

	/**
	 * Reads the whole body as UTF-8 and joins its lines with no separator, which does not change
	 * the JSON. An I/O error partway through returns what was read so far.
	 */
	public String readListResponse(String url) throws UnsupportedEncodingException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(openListStream(url), "utf-8"));

		String line = "";
		StringBuffer pageBuffer = new StringBuffer();

		try
		{
			while ((line = reader.readLine()) != null)
			{
				pageBuffer.append(line);
			}
		}
		catch (IOException e)
		{
			System.out.println("예외 발생");
		}

		return pageBuffer.toString();
	}

	/**
	 * Same as readListResponse, but over openGubunStream.
	 */
	public String readGubunResponse(String url) throws UnsupportedEncodingException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(openGubunStream(url), "utf-8"));

		String line = "";
		StringBuffer pageBuffer = new StringBuffer();

		try
		{
			while ((line = reader.readLine()) != null)
			{
				pageBuffer.append(line);
			}
		}
		catch (IOException e)
		{
			System.out.println("예외 발생");
		}

		return pageBuffer.toString();
	}

	@Override
	public void onBackPressed()
	{
		// Back always closes this screen.
		finish();
	}
	
	/**
	 * Wires the navigation links and buttons and sets up the EP menu. It then fills the filter
	 * spinners, from local resources when offline or through SpinnerLoadTask otherwise, and starts
	 * the first list load on page 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityList);
		 
		// Published through the static currentActivity field.
		currentActivity = ListActivity.this;
		
		cwsAdminLink = (TextView) findViewById(ViewIds.cwsAdminLink);
		cwsAdminLink.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishes this screen before opening the admin web view, so going back from there
				// does not land on this list.
				finish();
				Intent cwsAdminIntent = new Intent( getApplicationContext() ,CwsAdminWebView.class);
				startActivity( cwsAdminIntent );
			}
		});
		
		whListLink = (TextView) findViewById(ViewIds.whListLink);
		whListLink.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
				Intent i = new Intent(getApplicationContext(), WhListActivity.class);
				startActivity(i);
			}
		});
		
		cwsAdminLinkAlt = (TextView) findViewById(ViewIds.cwsAdminLinkAlt);
		cwsAdminLinkAlt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				Intent cwsAdminIntent = new Intent( getApplicationContext() ,CwsAdminWebView.class);
				startActivity( cwsAdminIntent );
			}
		});

		logoutButton = (ImageButton) findViewById(ViewIds.logoutButton);
		logoutButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Logout only turns off auto-login and sets the push setting to EMPTY in prefs,
				// then closes this screen.
				PrefsStore appPref = new PrefsStore(ListActivity.this);
				appPref.putString("AUTO_LOGIN", "NOT");
				appPref.putString("PUSH_ALERT", "EMPTY");
				finish();
			}
		});
		
		homeButton = (ImageButton) findViewById(ViewIds.homeButton);
		homeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// Home returns to page 1 and keeps the current filters.
				PrefsStore appPref = new PrefsStore(getApplicationContext());
				appPref.putInt("THIS_PAGE", 1);
				new ListLoadTask().execute();
			}
		});
		
		settingsButton = (ImageButton) findViewById(ViewIds.settingsButton);
		settingsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), SettingActivity.class);
				startActivity(i);
			}
		});
		
		PrefsStore appPref = new PrefsStore(this);
		
		userGubun = appPref.getString("USER_GUBUN", "EMPTY");
		
		String orgName = appPref.getString("USER_ORG_NAME", "기관명");
		
        TextView orgNameView = (TextView) findViewById(ViewIds.orgNameText);
        orgNameView.setText( orgName );
        
        if ( (userGubun.equals("EP") )) 
        {
        	menuLayout = (LinearLayout) findViewById(ViewIds.menuLayout);
        	epMenuLayout = (LinearLayout) findViewById(ViewIds.epMenuLayout);
        	menuLayout.setVisibility(View.GONE);
        	epMenuLayout.setVisibility(View.VISIBLE);
        }
		
		// The first filter list has to be fetched before the second, so the flag starts at "1".
		gubunFlag = "1";
		
		ConnectivityManager con_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net_info = con_manager.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when no network is active. In that case both spinners
		// take their choices from resource arrays and no SpinnerLoadTask runs, so the first
		// spinner gets no selection listener.
		if (net_info == null)
		{
			Spinner gubun2Spinner = (Spinner) this.findViewById(ViewIds.gubun2Spinner);
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, IconIds.GUBUN2_CHOICES, android.R.layout.simple_spinner_item);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			gubun2Spinner.setAdapter(adapter2);

			Spinner gubun1Spinner = (Spinner) this.findViewById(ViewIds.gubun1Spinner);
			ArrayAdapter<CharSequence> adapter1;
			if (userGubun.equals("EP"))
			{
				adapter1 = ArrayAdapter.createFromResource(this, IconIds.EP_GUBUN1_CHOICES, android.R.layout.simple_spinner_item);
			}
			else
			{
				adapter1 = ArrayAdapter.createFromResource(this, IconIds.GUBUN1_CHOICES, android.R.layout.simple_spinner_item);
			}
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			gubun1Spinner.setAdapter(adapter1);
		}
		else
		{
			new SpinnerLoadTask().execute();
		}
		
		// A choice in the second filter, and the fresh second list that a first-filter choice loads,
		// reloads the list from page 1 with both selections.
		((Spinner) this.findViewById(ViewIds.gubun2Spinner)).setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				new PrefsStore(getApplicationContext()).putInt("THIS_PAGE", 1);
				new ListLoadTask().execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// The first load always starts at page 1 and overwrites any page stored earlier.
		appPref.putInt("THIS_PAGE", 1);
		new ListLoadTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Sets the action bar title and icon each time the menu is created, then inflates the
		// restart menu.
		getSupportActionBar().setTitle("공사정보 관리");
		 
		getSupportActionBar().setIcon(getResources().getDrawable(DrawableIds.actionBarLogo));
		
		getMenuInflater().inflate(LayoutIds.RESTART_MENU, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each of the five restart items finishes this screen and relaunches the app's launch
		// activity with CLEAR_TOP and NEW_TASK. The item's number, "1" to "5", is passed as the
		// globalRestart extra. Any other item goes to the default handling.
		int menuid = item.getItemId();

		Intent intent;
		String restartNum;
		
		if (menuid == ViewIds.menuRestart1)
		{
			finish();
			intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			restartNum = "1";
		}
		else if (menuid == ViewIds.menuRestart2)
		{
			finish();
			intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			restartNum = "2";
		}
		else if (menuid == ViewIds.menuRestart3)
		{
			finish();
			intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			restartNum = "3";
		}
		else if (menuid == ViewIds.menuRestart4)
		{
			finish();
			intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			restartNum = "4";
		}
		else if (menuid == ViewIds.menuRestart5)
		{
			finish();
			intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			restartNum = "5";
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

		intent.putExtra("globalRestart", restartNum);
		startActivity(intent);

		return true;
	}
	
	/**
	 * One list load: shows a progress dialog, fetches the list JSON off the main thread, then
	 * rebuilds the rows and the pagination bar on the main thread. Each run creates a new adapter,
	 * so a load replaces the previous rows and does not add to them.
	 */
	private class ListLoadTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog progDialog;

		@Override
		protected String doInBackground(String... params)
		{
			return fetchListJson();
		}

		@Override
		protected void onPreExecute()
		{
			progDialog = new ProgressDialog(ListActivity.this);

			progDialog.setMessage("처리중 입니다...");
			progDialog.show();
		}

		@Override
		protected void onPostExecute(String result)
		{

			listView = (ListView) findViewById(ViewIds.listView);

			adapter = new ListItemAdapter(getApplicationContext());
			listView.setAdapter(adapter);

			try
			{
				JSONObject root = new JSONObject(result);
				// cntInfo is passed to renderPagination as the last page number. A value of -1
				// clears auto-login and finishes the screen, and 0 means no results.
				int cntInfo = root.getInt("cntInfo");
				
				if(cntInfo == -1)
				{
					PrefsStore appPref = new PrefsStore(getApplicationContext());
					appPref.putString("AUTO_LOGIN", "NOT");
					finish();
				}
				
				// Rendered before the rows, so that a count of 0 can then replace the bar with the
				// no-results message.
				renderPagination(cntInfo);
				
				String list = root.getString("list");
				JSONArray array = new JSONArray(list);
				
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject current = array.getJSONObject(i);
					// Rows whose GUBUN3 is "Y" get the mark icon. The other rows get none, which
					// getView shows as a hidden blank icon. GUBUN1 becomes the row's code and the
					// value that clicks pass on.
					if(current.getString("GUBUN3").equals("Y"))
						adapter.addItem(current.getString("GUBUN1"), current.getString("GUBUN2"), getResources().getDrawable(DrawableIds.markIcon), current.getString("GUBUN4"));
					else
						adapter.addItem(current.getString("GUBUN1"), current.getString("GUBUN2"), null, current.getString("GUBUN4"));
				}
				
				if(cntInfo == 0)
				{
					showMessage("검색 결과가 없습니다.");
				}
			}
			catch (JSONException e)
			{
				// A missing or malformed reply, including the empty string that fetchListJson
				// returns after a failed request, shows the connection message in the pagination
				// area. Rows added before the error stay in the list.
				System.out.println("예외 발생");
				showMessage("인터넷 연결을 확인하시기 바랍니다.");
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{					
					Intent i = new Intent(getApplicationContext(), ListViewActivity.class);
					// Opens the detail screen with the clicked row's code as the Seq extra. Each
					// load sets the adapter field and the list view's adapter together, so the
					// position indexes the rows on screen.
					i.putExtra("Seq", adapter.items.get(position).code);
					startActivity(i);
				}
			});

			progDialog.dismiss();
		}
	}

	/**
	 * Fetches the choices for the spinner that gubunFlag selects and fills it, falling back to
	 * resource arrays on failure. Every run also attaches a new selection listener to the first
	 * spinner, and that listener starts the next run for the second spinner.
	 */
	private class SpinnerLoadTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return fetchGubunJson();
		}

		@Override
		protected void onPostExecute(String result)
		{
			final Spinner gubun1Spinner = (Spinner) findViewById(ViewIds.gubun1Spinner);
			
			try
			{
				// With flag "1", the NAME of each entry in the reply's list becomes a choice in
				// the first spinner, in order.
				if(gubunFlag.equals("1"))
				{
					JSONObject root = new JSONObject(result);
					String list = root.getString("list");
					JSONArray array = new JSONArray(list);
	
					ArrayList<String> choices = new ArrayList<String>();
	
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject current = array.getJSONObject(i);
						choices.add(current.getString("NAME"));
					}
	
					// 적용
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListActivity.this, android.R.layout.simple_spinner_item, choices);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					gubun1Spinner.setAdapter(adapter);
				}
				else if(gubunFlag.equals("2"))
				{
					// With flag "2", a list of the same shape fills the second spinner.
					final Spinner gubun2Spinner = (Spinner) findViewById(ViewIds.gubun2Spinner);

					JSONObject root = new JSONObject(result);
					String list = root.getString("list");
					JSONArray array = new JSONArray(list);
	
					ArrayList<String> choices = new ArrayList<String>();
	
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject current = array.getJSONObject(i);
						choices.add(current.getString("NAME"));
					}
	
					// 적용
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListActivity.this, android.R.layout.simple_spinner_item, choices);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					gubun2Spinner.setAdapter(adapter);
				}
			}
			catch (JSONException e)
			{
				// When parsing fails, the connection message is shown and the spinner for the
				// current flag is filled from the local choice arrays, as onCreate does offline.
				// The EP check reads USER_GUBUN again here, with "ORG" as the default.
				System.out.println("예외 발생");
				showMessage("인터넷 연결을 확인하시기 바랍니다.");
				
				if(gubunFlag.equals("1"))
				{
					// 적용
					PrefsStore appPref = new PrefsStore(ListActivity.this);
					ArrayAdapter<CharSequence> adapter1;
					
					String userGubun = appPref.getString("USER_GUBUN", "ORG");
					if (userGubun.equals("EP"))
					{
						adapter1 = ArrayAdapter.createFromResource(ListActivity.this, IconIds.EP_GUBUN1_CHOICES, android.R.layout.simple_spinner_item);
					}
					else
					{
						adapter1 = ArrayAdapter.createFromResource(ListActivity.this, IconIds.GUBUN1_CHOICES, android.R.layout.simple_spinner_item);
					}
					adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					gubun1Spinner.setAdapter(adapter1);
				}
				else if(gubunFlag.equals("2"))
				{
					// 적용
					Spinner gubun2Spinner = (Spinner) findViewById(ViewIds.gubun2Spinner);
					ArrayAdapter<CharSequence> adapter2;
					
					adapter2 = ArrayAdapter.createFromResource(ListActivity.this, IconIds.GUBUN2_CHOICES, android.R.layout.simple_spinner_item);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					gubun2Spinner.setAdapter(adapter2);
				}
			}

			// Set again on every run, replacing the previous listener on the first spinner.
			gubun1Spinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// The selected row's view is used as a TextView, which the simple_spinner_item
					// layout provides.
					TextView selectedView = (TextView) view;
					
					String selectedText = "";
					// "전체" resets the second spinner to the local choice array without asking the
					// server.
					if( selectedView.getText().equals("전체") )
					{
						Spinner gubun2Spinner = (Spinner) findViewById(ViewIds.gubun2Spinner);
						
						gubun2Spinner.setAdapter(null);
						ArrayAdapter<CharSequence> adapter2;
						adapter2 = ArrayAdapter.createFromResource(ListActivity.this, IconIds.GUBUN2_CHOICES, android.R.layout.simple_spinner_item);
						adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						gubun2Spinner.setAdapter(adapter2);
					}
					else
					{
						selectedText = selectedView.getText().toString();
						// Any other non-empty choice switches the flag to "2" and fetches the
						// second list for that choice.
						if(selectedText.getBytes().length > 0)
						{
							gubunFlag = "2";
							new SpinnerLoadTask().execute();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
		}
	}
	
	/**
	 * Backs the list view with FileItem rows in the order they arrive; each item id is just its
	 * position.
	 */
	private class ListItemAdapter extends BaseAdapter
	{
		private Context context = null;
		/**
		 * Also read directly by the list's click listener to find a row's code.
		 */
		private ArrayList<FileItem> items = new ArrayList<FileItem>();

		// 생성자
		public ListItemAdapter(Context context)
		{
			this.context = context;
		}

		/**
		 * Fills a new FileItem with the row's code, title, optional icon and name; a null icon
		 * means the row has no mark.
		 */
		public void addItem(String code, String title, Drawable icon, String name)
		{
			FileItem item = new FileItem();

			item.code = code;
			item.title = title;
			item.icon = icon;
			item.name = name;

			items.add(item);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			View view;

			// 최초 생성시에만 layout을 inflate 한다.
			if (convertView == null)
			{
				// 여기서 항목을 위한 xml resource를 inflate해야한다.
				// inflate 시키고 그 결과를 view에 담아준다.
				// inflate는 결국 xml에 그려진 view를 메모리에 객체화 시키는 작업이다...
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				holder = new ViewHolder();
				view = inflater.inflate(LayoutIds.listItem, null);

				// inflate된 view에서 항목을 위한 임의의 widget(객체)를 얻어와서
				// holder 클래스의 객체안에 보관해 놓는다.
				// 실제적으로 widget 객체를 view에서 얻어온다.
				holder.primaryText = (TextView) view.findViewById(ViewIds.itemCode);
				holder.secondaryText = (TextView) view.findViewById(ViewIds.itemTitle);
				holder.iconImage = (ImageView) view.findViewById(ViewIds.itemIcon);
				holder.detailText = (TextView) view.findViewById(ViewIds.itemName);
				view.setTag(holder);
			}
			else
			{
				// 최초 생성시 저장해놓은 view를 태그를 통해 꺼낸다.
				// 그리고 이후 스크롤 시에는 이 재생한 view를 사용한다.
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			final FileItem item = items.get(position);
			
			holder.primaryText.setText(item.code);
			holder.secondaryText.setText(item.title);
			
			if (item.icon != null)
			{
				holder.iconImage.setVisibility(ImageView.VISIBLE);
				holder.iconImage.setImageDrawable(item.icon);
			}
			else
			{
				// INVISIBLE keeps the icon's space in the layout, and the blank drawable replaces
				// any mark left in a recycled row.
				holder.iconImage.setVisibility(ImageView.INVISIBLE);
				holder.iconImage.setImageDrawable(getResources().getDrawable(DrawableIds.blankIcon));
			}
			
			holder.detailText.setText(item.name);
			holder.detailText.setGravity(Gravity.LEFT);

			return view;
		}
	}

	/**
	 * Caches a row's four widgets in the view's tag, so getView skips findViewById lookups for
	 * recycled rows.
	 */
	private class ViewHolder
	{
		public TextView primaryText;
		public TextView secondaryText;
		public ImageView iconImage;
		public TextView detailText;
	}

	/**
	 * Set to this activity in onCreate and not cleared anywhere in this class.
	 */
	public static Activity currentActivity;
}
