/*
 * Signs a user in against a remote notice server and, after the first successful login, registers
 * the device's push token with that server. onCreate either skips straight to WhMainActivity, or
 * wires the login button that starts LoginTask. A saved auto-login takes the skip only when the
 * stored user type matches the requested one. LoginTask runs loginUser off the UI thread:
 * requestLoginStream posts the form, readLoginResponse collects the body, and the returned user
 * numbers go into PrefsStore. On success, PushAlertTask may send a SETTING request built from
 * those stored numbers and the deviceId field. The PrefsStore keys USER_GUBUN, AUTO_LOGIN,
 * PUSH_ALERT and PHONE_NUMBER carry state between these steps and across launches.
 */
package net.fendelor.Android.CwsAlimi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.fendelor.Android.CwsAlimi.fcm.MyInstanceIDListenerService;

import org.apache.http.HttpEntity;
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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import res.MenuIds;
import app.resources.PrefsStore;

public class LoginActivity extends AppCompatActivity {
    /**
     * Push token sent as DEVICE_ID; it stays empty until LoginTask sets it from instanceIdService,
     * which happens before PushAlertTask starts, so requestSettingsStream reads the new value.
     */
    private String deviceId = "";
    MyInstanceIDListenerService instanceIdService = new MyInstanceIDListenerService();
    /**
     * User type from the userFlag intent extra; MainActivity sends BALJU or EP. onCreate stores it
     * as USER_GUBUN, which is what the login request then sends.
     */
    String userFlag;
    ImageButton loginButton;

    // HTTP와 HTTPS 연결을 처리하는 HttpClient 생성
    private static HttpClient createHttpClient() {
        // A new client is built on every call, so the login and setting requests share no
        // connections; both speak HTTP/1.1 with UTF-8 as the content charset.
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered, each with the library's
        // default socket factory.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        //https 프로토콜에 대한 설정이 아래와 같다
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    /**
     * Posts the LOGIN form and returns the response body as an open stream, or null when building
     * or sending the request throws IOException. It reads the id and password fields itself and is
     * reached from LoginTask.doInBackground through loginUser and readLoginResponse.
     */
    public InputStream requestLoginStream(String addr) {
        InputStream inputStream = null;

        try {
            HttpClient client = createHttpClient();
            HttpEntityEnclosingRequestBase httpPost = new HttpPost(addr);

            PrefsStore pStore = new PrefsStore(this);

            EditText editId = (EditText) findViewById(ViewIds.edit_id);
            EditText editPwd = (EditText) findViewById(ViewIds.edit_pwd);

            List<org.apache.http.NameValuePair> postParameter = new ArrayList<org.apache.http.NameValuePair>();
            postParameter.add(new BasicNameValuePair("INIT", "ALIMI"));
            postParameter.add(new BasicNameValuePair("GUBUN", "LOGIN"));
            // onCreate writes USER_GUBUN before the login button is wired, so this normally sends
            // the current userFlag rather than the fallback.
            postParameter.add(new BasicNameValuePair("USER_GUBUN", pStore.getString("USER_GUBUN", "0")));
            postParameter.add(new BasicNameValuePair("USER_ID", editId.getText().toString()));
            // The password is sent only as its 64-character lowercase SHA-256 hex string.
            postParameter.add(new BasicNameValuePair("USER_PASSWD", sha256Hex(editPwd.getText().toString())));

            // Fields are URL-encoded as UTF-8, the same charset the response readers decode with.
            httpPost.setEntity(new UrlEncodedFormEntity(postParameter, "UTF-8"));
            HttpResponse res = client.execute(httpPost);
            HttpEntity entity = res.getEntity();
            inputStream = entity.getContent();
        } catch (IOException ie) {
            System.out.println("예외 발생");
        }

        return inputStream;
    }

    /**
     * Posts the SETTING form that registers this device for push alerts. Every value comes from
     * earlier steps: USER_NUM and USER_MAG_NUM from loginUser, PHONE_NUMBER from onCreate and
     * deviceId from LoginTask. Returns null on IOException, like requestLoginStream.
     */
    public InputStream requestSettingsStream(String addr) {
        InputStream inputStream = null;

        try {
            HttpClient client = createHttpClient();
            HttpEntityEnclosingRequestBase httpPost = new HttpPost(addr);

            PrefsStore pStore = new PrefsStore(this);

            List<org.apache.http.NameValuePair> postParameter = new ArrayList<org.apache.http.NameValuePair>();
            postParameter.add(new BasicNameValuePair("INIT", "ALIMI"));
            postParameter.add(new BasicNameValuePair("GUBUN", "SETTING"));
            postParameter.add(new BasicNameValuePair("USER_GUBUN", pStore.getString("USER_GUBUN", "ORG")));
            // Missing numbers go out as 0 and a missing phone number as an empty string; the type
            // fallback here is ORG, unlike the login form.
            postParameter.add(new BasicNameValuePair("USER_NUM", String.valueOf(pStore.getInt("USER_NUM", 0))));
            postParameter.add(new BasicNameValuePair("USER_MAG_NUM", String.valueOf(pStore.getInt("USER_MAG_NUM", 0))));
            postParameter.add(new BasicNameValuePair("DEVICE_ID", deviceId));
            postParameter.add(new BasicNameValuePair("PHONE_NUMBER", pStore.getString("PHONE_NUMBER", "")));
            postParameter.add(new BasicNameValuePair("DEVICE_FLAG", "1"));

            httpPost.setEntity(new UrlEncodedFormEntity(postParameter, "UTF-8"));
            HttpResponse res = client.execute(httpPost);
            HttpEntity entity = res.getEntity();
            inputStream = entity.getContent();
        } catch (IOException ie) {
            System.out.println("예외 발생");
        }

        return inputStream;
    }

    /**
     * Reduces the login exchange to one of three results. Error means the reply has an isEmpty
     * key, Success means the user data was stored, and an empty string means a caught failure,
     * which LoginTask reports as a connection problem. A null stream from a failed request makes
     * the InputStreamReader constructor in readLoginResponse throw NullPointerException, which is
     * caught here.
     */
    public String loginUser() {
        StringBuffer answer = new StringBuffer();
        String response;
        try {
            response = readLoginResponse("https://notice-server.example/mobile/alimiWeb.aspx");
            JSONObject json = new JSONObject(response);
            // Only the presence of isEmpty matters, not its value.
            if (json.has("isEmpty")) {
                answer.append("Error");
            } else {
                PrefsStore prefs = new PrefsStore(this);

                // The values are stored one at a time. A reply lacking USER_MAG_NUM or
                // USER_ORG_NAME still leaves USER_NUM written, while the JSONException makes the
                // result empty.
                prefs.putInt("USER_NUM", json.getInt("USER_NUM"));
                prefs.putInt("USER_MAG_NUM", json.getInt("USER_MAG_NUM"));
                prefs.putString("USER_ORG_NAME", json.getString("USER_ORG_NAME"));

                answer.append("Success");
            }

        } catch (JSONException | UnsupportedEncodingException | NullPointerException e) {
            System.out.println("예외 발생");
        }

        return answer.toString();
    }

    /**
     * Maps the SETTING reply's Result field: positive gives Success, negative gives Error, and
     * zero, a missing field or any caught failure gives an empty string. PushAlertTask records
     * registration only for Success.
     */
    public String requestPushAlert() {
        StringBuffer answer = new StringBuffer();
        String response;

        try {
            response = readSettingsResponse("https://notice-server.example/mobile/alimiWeb.aspx");
            JSONObject json = new JSONObject(response);
            if (json.getInt("Result") > 0) {
                answer.append("Success");
            } else if (json.getInt("Result") < 0) {
                answer.append("Error");
            }
        } catch (JSONException | UnsupportedEncodingException | NullPointerException e) {
            System.out.println("예외 발생");
        }

        return answer.toString();
    }

    /**
     * Returns the SHA-256 of msg as lowercase hex, two characters per byte and 64 in all, or null
     * if no SHA-256 provider exists. getBytes uses the platform default charset, so the digest of
     * non-ASCII text depends on that charset.
     */
    public String sha256Hex(String msg) {
        MessageDigest md;
        String sha256Hex = null;

        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(msg.getBytes());
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();

            // 각 바이트를 두 자리 16진수 문자열로 변환
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the leading 1 keeps zero
                // padding: byte 0x0a gives 266, then 10a, then 0a; byte -1 masks to 255, gives
                // 511, then 1ff, then ff.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            sha256Hex = sb.toString();
        } catch (NoSuchAlgorithmException ne) {
            System.out.println("예외 발생");
        }

        return sha256Hex;
    }

    /**
     * Joins the response lines with their line breaks removed, which leaves a single JSON object
     * parseable. An IOException mid-read returns whatever was read so far, which JSONObject may
     * then reject.
     */
    public String readLoginResponse(String addr) throws UnsupportedEncodingException {
        InputStream in = requestLoginStream(addr);
        BufferedReader bufreader = new BufferedReader(new InputStreamReader(in, "utf-8"));
        StringBuffer response = new StringBuffer();
        String line;

        try {
            while ((line = bufreader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            System.out.println("예외 발생");
        }

        return response.toString();
    }

    /**
     * Same reading as readLoginResponse, fed by requestSettingsStream instead.
     */
    public String readSettingsResponse(String addr) throws UnsupportedEncodingException {
        InputStream in = requestSettingsStream(addr);
        BufferedReader bufreader = new BufferedReader(new InputStreamReader(in, "utf-8"));
        StringBuffer response = new StringBuffer();
        String line;

        try {
            while ((line = bufreader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            System.out.println("예외 발생");
        }

        return response.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);

        Intent intent = getIntent();
        userFlag = intent.getStringExtra("userFlag");

        PrefsStore pStore = new PrefsStore(this);

        // No stored type falls through to the form. The same type with AUTO_LOGIN OK jumps to
        // WhMainActivity. A different type clears AUTO_LOGIN and resets PUSH_ALERT to EMPTY, so
        // the next successful login registers the push token again.
        if (!pStore.getString("USER_GUBUN", "EMPTY").equals("EMPTY")) {
            if (pStore.getString("USER_GUBUN", "EMPTY").equals(userFlag)) {
                if (pStore.getString("AUTO_LOGIN", "NOT").equals("OK")) {
                    // finish only schedules the close, so the rest of onCreate still runs,
                    // including the type write and the button setup; BALJU and EP both open the
                    // same WhMainActivity.
                    finish();
                    if (pStore.getString("USER_GUBUN", "EMPTY").equals("BALJU")) {
                        Intent loginDone = new Intent(getApplicationContext(), WhMainActivity.class);
                        startActivity(loginDone);
                    } else if (pStore.getString("USER_GUBUN", "EMPTY").equals("EP")) {
                        Intent loginDone = new Intent(getApplicationContext(), WhMainActivity.class);
                        startActivity(loginDone);
                    }
                }
            } else {
                pStore.putString("AUTO_LOGIN", "NOT");
                pStore.putString("PUSH_ALERT", "EMPTY");
            }
        }
        // Written after the comparison above, so that check sees the type saved by the previous
        // session.
        pStore.putString("USER_GUBUN", userFlag);

        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            String auth_phone = telManager.getLine1Number();
            // Keeps the last 10 characters and prefixes 0, e.g. +821012345678 gives 1012345678 and
            // then 01012345678. A null number, one shorter than 10 characters, or a missing phone
            // permission throws; the exception is caught and PHONE_NUMBER keeps its earlier value.
            auth_phone = "0" + auth_phone.substring((auth_phone.length() - 10), auth_phone.length()); //010XXXXXXXX 형태로..
            pStore.putString("PHONE_NUMBER", auth_phone);
        } catch (NullPointerException | IndexOutOfBoundsException | SecurityException e) {
            System.out.println("예외 발생");
        }

        TextView loginFlag = (TextView) findViewById(ViewIds.text_login_flag);
        // Only the label depends on the type; any other flag leaves the layout's own text.
        if (userFlag.equals("EP")) {
            loginFlag.setText("■ 건설업체 로그인");
        } else if (userFlag.equals("BALJU")) {
            loginFlag.setText("■ 발주자 로그인");
        }

        loginButton = (ImageButton) findViewById(ViewIds.btn_login);
        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editId = (EditText) findViewById(ViewIds.edit_id);
                        EditText editPwd = (EditText) findViewById(ViewIds.edit_pwd);

                        // The empty id is checked before the empty password, so only one toast
                        // appears and focus goes to the first empty field. The third branch holds
                        // whenever the first two fail, so a filled form always starts LoginTask.
                        if (editId.getText().toString().getBytes().length <= 0) {
                            Toast.makeText(getApplicationContext(), "아이디를 입력하시기 바랍니다.", Toast.LENGTH_LONG).show();
                            editId.requestFocus();
                        } else if (editPwd.getText().toString().getBytes().length <= 0) {
                            Toast.makeText(getApplicationContext(), "비밀번호를 입력하시기 바랍니다.", Toast.LENGTH_LONG).show();
                            editPwd.requestFocus();
                        } else if (editId.getText().toString().getBytes().length > 0 && editPwd.getText().toString().getBytes().length > 0) {
                            new LoginTask().execute();
                        }
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("공사정보 관리");
        actionBar.setIcon(getResources().getDrawable(DrawableIds.ic_action_bar));

        getMenuInflater().inflate(MenuIds.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        String globalRestart = "";
        int id = item.getItemId();

        // Each of the five items finishes this activity and relaunches the app's launch activity
        // with CLEAR_TOP and NEW_TASK, passing globalRestart 1 to 5 to name the chosen item. Any
        // other item goes to the default handling.
        if (id == ViewIds.action_alimi) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "1";
        } else if (id == ViewIds.action_whinfo) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "2";
        } else if (id == ViewIds.action_safeinfo) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "3";
        } else if (id == ViewIds.action_mbrserver) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "4";
        } else if (id == ViewIds.action_stgserver) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "5";
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Only the five matched branches reach this point, so i is always assigned here.
        i.putExtra("globalRestart", globalRestart);
        startActivity(i);
        return true;
    }

    /**
     * Shows a progress dialog while loginUser runs on a background thread, then acts on its result
     * on the UI thread.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("처리중 입니다...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            // The String parameters are ignored; execute is called with none.
            return loginUser();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Toast toast;
            // An empty result skips both Error and Success and falls to the last branch, which
            // asks the user to check the connection.
            if (result.equals("Error")) {
                toast = Toast.makeText(getApplicationContext(), "아이디와 비밀번호 정보가 일치하지 않습니다.\n확인하여 주시기 바랍니다.\n아직 사용자 등록을 하지 않은 경우\n건설공사정보시스템에서 사용자등록 후\n이용할 수 있습니다.", Toast.LENGTH_LONG);
            } else if (result.contains("Success")) {
                PrefsStore prefs = new PrefsStore(getApplicationContext());
                // Registration is attempted only while PUSH_ALERT is still EMPTY and a token
                // exists. A failed PushAlertTask leaves PUSH_ALERT EMPTY, so the next login tries
                // again.
                if (prefs.getString("PUSH_ALERT", "EMPTY").equals("EMPTY")) {
                    // deviceId must be set before PushAlertTask starts, because
                    // requestSettingsStream reads this field.
                    deviceId = instanceIdService.getToken();
                    if (!deviceId.equals("")) {
                        new PushAlertTask().execute();
                    }
                }

                CheckBox auto_login = (CheckBox) findViewById(ViewIds.check_auto_login);
                // An unchecked box leaves AUTO_LOGIN as it is, so an OK saved earlier stays in
                // effect.
                if (auto_login.isChecked()) prefs.putString("AUTO_LOGIN", "OK");
                // PushAlertTask may still finish after this close; its onPostExecute writes
                // through the application context.
                finish();

                if (prefs.getString("USER_GUBUN", "EMPTY").equals("BALJU")) {
                    Intent loginDone = new Intent(getApplicationContext(), WhMainActivity.class);
                    startActivity(loginDone);
                } else if (prefs.getString("USER_GUBUN", "EMPTY").equals("EP")) {
                    Intent loginDone = new Intent(getApplicationContext(), WhMainActivity.class);
                    startActivity(loginDone);
                }
                // Returns early because no toast is built on success.
                return;
            } else {
                toast = Toast.makeText(getApplicationContext(), "인터넷 연결을 확인하시기 바랍니다.", Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Sends the push registration in the background; only a Success result writes PUSH_ALERT OK,
     * while Error or empty leaves it unchanged.
     */
    private class PushAlertTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {
            return requestPushAlert();
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("Error") && result.contains("Success")) {
                PrefsStore prefs = new PrefsStore(getApplicationContext());
                prefs.putString("PUSH_ALERT", "OK");
            }
        }
    }
}
