/*
 * Shows a two-line list loaded from a web endpoint, and offers buttons and menu items that leave
 * for other screens. onCreate stores the incoming Seq extra in PrefsStore under SEQ and then
 * starts LoadListTask, so the later request sends that SEQ. The task's background step calls
 * fetchListJson, which posts form fields through postForStream, joins the reply in readResponse
 * and keeps the text only if it parses as a JSON object. Back on the UI thread, onPostExecute
 * reads the "list" array and adds each GUBUN1/GUBUN2 pair to ListAdapter. Failures print a message
 * instead of stopping the screen.
 */
package net.fendelor.Android.CwsAlimi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.NamedItem;
import app.resources.PrefsStore;
import app.resources.ViewIds;

public class ListViewActivity extends AppCompatActivity {
    LinearLayout epLayout;
    LinearLayout otherLayout;
    TextView adminMenuButton;
    TextView whListButton;
    TextView adminLinkButton;
    ImageButton closeButton;
    private ListView listView = null;
    private ListAdapter adapter = null;
    String seq;
    String userGubun;

    /**
     * Read once, when this activity object is constructed, so it holds whatever
     * ListActivity.currentActivity referred to at that moment; the whListButton handler calls
     * finish on it, which throws if it is null.
     */
    ListActivity listActivity = (ListActivity) ListActivity.currentActivity;

    /**
     * A new client is built on every postForStream call, speaking HTTP/1.1 with UTF-8 content,
     * plain sockets on port 80 and SSL sockets on 443 under a thread-safe connection manager.
     */
    private static HttpClient createHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        return new DefaultHttpClient(connManager, httpParams);
    }

    /**
     * Returns the response body stream, or null when the request throws an IOException, so callers
     * must cope with a null result.
     */
    public InputStream postForStream(String url) {
        InputStream inputStream = null;
        try {
            HttpClient httpClient = createHttpClient();
            HttpEntityEnclosingRequestBase httpPost = new HttpPost(url);
            PrefsStore prefsStore = new PrefsStore(this);
            List params = null;
            params = new ArrayList();

            params.add(new BasicNameValuePair("INIT", "ALIMI"));
            params.add(new BasicNameValuePair("GUBUN", "LIST_VIEW"));
            // Both values fall back to "0" when unset; SEQ is the value onCreate stored just
            // before starting the task.
            params.add(new BasicNameValuePair("USER_GUBUN", prefsStore.getString("USER_GUBUN", "0")));
            params.add(new BasicNameValuePair("SEQ", prefsStore.getString("SEQ", "0")));

            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The body is returned whatever the HTTP status is, so an error page is read the same
            // way as a normal reply.
            inputStream = httpResponse.getEntity().getContent();

        } catch (IOException e) {
            // After this, inputStream is still null and that is what the method returns.
            System.out.println("예외 발생");
        }

        return inputStream;
    }

    /**
     * The result is either the text of a parsed JSON object or an empty string. Any failure to
     * fetch or parse leaves jsonBuffer empty.
     */
    public String fetchListJson() {
        StringBuffer jsonBuffer = new StringBuffer();
        String result;
        String url;

        try {
            url = "https://portal.example/mobile/alimiWeb.aspx";
            // When postForStream returned null, building the InputStreamReader in readResponse
            // throws NullPointerException, which the last catch turns into an empty result.
            result = readResponse(url);
            // Parsing and then serialising again means only text that forms one JSON object
            // reaches the buffer; anything else leaves it empty.
            JSONObject jsonObject = new JSONObject(result);
            jsonBuffer.append(jsonObject.toString());
        } catch (JSONException e) {
            System.out.println("예외 발생");
        } catch (UnsupportedEncodingException e) {
            System.out.println("예외 발생");
        } catch (NullPointerException e) {
            System.out.println("예외 발생");
        }

        return jsonBuffer.toString();

    }

    /**
     * Lines are joined with no separator, so line breaks vanish; JSON survives this because it
     * needs no whitespace between tokens. An IOException partway through returns what was read so
     * far.
     */
    public String readResponse(String url)
            throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(postForStream(url), "utf-8"));
        StringBuffer buffer = new StringBuffer();
        try {
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                buffer.append(strLine);
            }

        } catch (IOException e) {
            System.out.println("예외 발생");
        }
        return buffer.toString();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Wires the buttons, records SEQ and the user type, then starts the list load last, once the
     * layout exists for onPostExecute to find the list view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityListView);

        adminMenuButton = (TextView) findViewById(ViewIds.adminMenuButton);
        // The admin menu and admin link buttons do the same thing: close this screen and open
        // CwsAdminWebView.
        adminMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(getApplicationContext(), CwsAdminWebView.class);
                startActivity(intent);
            }
        });
        whListButton = (TextView) findViewById(ViewIds.whListButton);
        whListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes the ListActivity as well as this screen before opening WhListActivity, so
                // neither is left behind it.
                listActivity.finish();
                finish();
                Intent intent = new Intent(getApplicationContext(), WhListActivity.class);
                startActivity(intent);
            }
        });
        adminLinkButton = (TextView) findViewById(ViewIds.adminLinkButton);
        adminLinkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(getApplicationContext(), CwsAdminWebView.class);
                startActivity(intent);
            }
        });
        closeButton = (ImageButton) findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent(); /*데이터 수신*/
        // seq is null when the intent has no Seq extra, and that value is passed to PrefsStore
        // unchanged.
        seq = intent.getStringExtra("Seq");

        PrefsStore prefsStore = new PrefsStore(this);
        // Must happen before the task starts, because postForStream reads SEQ back from PrefsStore
        // when it builds the request.
        prefsStore.putString("SEQ", seq);
        // The "EMPTY" default never equals "EP", so with no stored user type the layouts stay as
        // the layout file sets them.
        userGubun = prefsStore.getString("USER_GUBUN", "EMPTY");

        TextView orgText = (TextView) findViewById(ViewIds.orgNameText);
        orgText.setText(prefsStore.getString("USER_ORG_NAME", "기관명"));
        // Only the EP user type swaps the two layouts; every other value changes nothing here.
        if (userGubun.equals("EP")) {
            epLayout = (LinearLayout) findViewById(ViewIds.epLayout);
            otherLayout = (LinearLayout) findViewById(ViewIds.otherLayout);
            epLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
        }

        LoadListTask loadListTask = new LoadListTask();
        loadListTask.execute();
    }

    /**
     * Sets the action bar title and icon each time the menu is built, then inflates the options
     * menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("공사정보 관리");
        actionBar.setIcon(this.getResources().getDrawable(DrawableIds.actionBarDrawable));
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(LayoutIds.optionsMenu, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Intent i;
        int id = item.getItemId();
        // each menu item restarts the app's launch activity with its own "globalRestart" value
        if (id == ViewIds.menuRestart1) {
            finish();
            // The branches differ only in the globalRestart value; CLEAR_TOP with NEW_TASK
            // restarts the launch activity, which receives that value as an extra.
            i = this.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("globalRestart", "1");
            startActivity(i);
            result = true;
        }
        else if (id == ViewIds.menuRestart2) {
            finish();
            i = this.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("globalRestart", "2");
            startActivity(i);
            result = true;
        }
        else if (id == ViewIds.menuRestart3) {
            finish();
            i = this.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("globalRestart", "3");
            startActivity(i);
            result = true;
        }
        else if (id == ViewIds.menuRestart4) {
            finish();
            i = this.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("globalRestart", "4");
            startActivity(i);
            result = true;
        }
        else if (id == ViewIds.menuRestart5) {
            finish();
            i = this.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("globalRestart", "5");
            startActivity(i);
            result = true;
        } else {
            // Any other item id is passed to the superclass, and its answer is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Keeps the rows as NamedItem objects in the order addItem is called; each row shows code as
     * its title and name as its subtitle.
     */
    private class ListAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<NamedItem> items = new ArrayList<NamedItem>();

        public ListAdapter(Context context) {
            this.context = context;
        }

        public void addItem(String code, String name) {
            NamedItem item = new NamedItem();
            item.code = code;
            item.name = name;
            this.items.add(item);
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * A row's id is simply its position, so ids are not stable if rows are inserted or
         * removed.
         */
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View view, ViewGroup parent) {
            ListItemHolder viewHolder;
            View convertView = view;
            // Inflates a new row and caches its two text views in a holder only when no recycled
            // view is offered; a recycled view gets its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ListItemHolder();
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A null parent means the item layout's own root layout_ attributes are not
                // applied.
                convertView = inflater.inflate(LayoutIds.listViewItem, null);

                viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.itemTitle);
                viewHolder.subtitleView = (TextView) convertView.findViewById(ViewIds.itemSubtitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListItemHolder) convertView.getTag();
            }
            NamedItem item = this.items.get(position);
            viewHolder.titleView.setText(item.code);
            viewHolder.subtitleView.setText(item.name);

            return convertView;
        }

    }

    private class ListItemHolder {
        public TextView titleView;
        public TextView subtitleView;
    }


    /**
     * Fetches on a background thread and fills the list on the UI thread, with a progress dialog
     * showing in between.
     */
    private class LoadListTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            // Runs off the UI thread, which the network call inside fetchListJson needs; it
            // returns an empty string on failure.
            return fetchListJson();
        }

        @Override
        protected void onPostExecute(String result) {
            listView = (ListView) findViewById(ViewIds.listView);
            adapter = new ListAdapter(getApplicationContext());
            listView.setAdapter(adapter);

            try {
                JSONObject jsonObject = new JSONObject(result);
                // The value is read as text and parsed again as an array, so it works whether the
                // server sends an array or a string holding array text.
                JSONArray jArray = new JSONArray(jsonObject.getString("list"));
                JSONObject row;
                for (int i = 0; i < jArray.length(); i++) {
                    row = jArray.getJSONObject(i);
                    // For example, a reply of {"list":[{"GUBUN1":"A","GUBUN2":"B"}]} adds one row
                    // with title A and subtitle B.
                    adapter.addItem(row.getString("GUBUN1"), row.getString("GUBUN2"));
                }
            } catch (JSONException e) {
                // An empty result or a missing key lands here; rows already added before the
                // failure stay in the adapter.
                System.out.println("예외 발생");
            }
            // Runs after the try and catch in every case, so the dialog is closed whether the
            // parse succeeds or fails.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground runs, so it is always set by the time
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ListViewActivity.this);
            progressDialog.setMessage("처리중 입니다...");
            progressDialog.show();
        }
    }
}
