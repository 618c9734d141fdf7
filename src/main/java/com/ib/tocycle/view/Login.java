/*
 * Collects an id and password, checks that both are non-empty, and runs each of them, plus the
 * literal "flag", through StringCodec.encode and then encrypt. It posts the three values to the
 * login endpoint from a background thread once ServerCheck.isAvailable allows a request to start.
 * The worker inspects the parsed JSON reply and hands every UI step back to the main thread
 * through handler. The input fields and userInfo are shared by the click handler, the worker and
 * the posted runnables. The "tocycle" preferences hold the auto-login choice; initViews reads them
 * and the success path rewrites them.
 */
package com.ib.tocycle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import codec.StringCodec;
import res.R;
import app.session.AppUtil;
import app.session.ServerCheck;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A successful login fills the AppUtil user fields and sets AppUtil.loggedIn,
 * which MapView checks before it shows its map.
 */
public class Login extends Activity {
	/**
	 * Created in initViews on the main thread, so runnables the worker posts here run on the UI
	 * thread, where the Toasts, view changes and startActivity calls must happen.
	 */
	private Handler handler;
	private ProgressBar progressBar;
	//app data
	private SharedPreferences prefs;
	/**
	 * A fresh editor is taken on each click, and its changes are written only by the commit in the
	 * success path.
	 */
	private SharedPreferences.Editor prefsEditor;
	//input data
	private String loginId;
	/**
	 * After a valid click, these hold the encoded and encrypted values rather than the typed text,
	 * and the worker thread reads them to build the query.
	 */
	private String password;
	private String flag;
	//server response data
	private JSONObject userInfo;
	
	
	private final View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			prefsEditor = prefs.edit();
			
			// Clicks from any view other than the confirm button do nothing.
			if(v.getId() == R.id.login_confirm) {
				loginId = ((EditText) findViewById(R.id.login_id)).getText().toString();
				password = ((EditText) findViewById(R.id.login_pwd)).getText().toString();
				
				//아이디와 비밀번호 검증
				if(loginId == null || loginId.equals("")) {
					// The id is checked first, so a blank id and a blank password together show
					// only the id message.
					Toast.makeText(Login.this, "아이디를 입력하세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(password == null || password.equals("")) {
					Toast.makeText(Login.this, "비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//로그인 쿼리값 설정
				loginId = StringCodec.encrypt(StringCodec.encode(loginId));
				// Encoding then encrypting overwrites the fields in place, so both the request and
				// the saved auto-login id use the transformed values.
				password = StringCodec.encrypt(StringCodec.encode(password));
				flag = StringCodec.encrypt(StringCodec.encode("flag"));
				
				//로그인 시도
				attemptLogin();
			}
		}
	};
	
	/**
	 * The lock on this Login instance covers only the availability check and the thread start; the
	 * network call runs outside it on the new thread.
	 */
	private synchronized void attemptLogin() {
		//다른 요청 진행 여부 확인
		if(ServerCheck.isAvailable()) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		else {
			Toast.makeText(Login.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//별도의 스레드에서 돌림
		new Thread() {
			
			@Override
			public void run() {
				//요청 파라미터 구성
				String paramStr = "id=" + loginId + "&pwd=" + password + "&flag=" + flag;
				
				//요청 실패 시 종료
				if(!ServerCheck.requestServer("https://www.app-server.example/mobile/login.asp", paramStr, Login.this, handler)) {
					// When requestServer reports failure, the worker stops here and skips all of
					// the response handling below.
					return;
				}
				
				//정상응답받은 경우
				userInfo = ServerCheck.getResponseObject();
				
				//잘못된 응답
				if(userInfo == null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A null response object is treated as an unknown failure.
							Toast.makeText(Login.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
						}
					});
				//아이디 패스워드 확인
				else if(userInfo.has("isEmpty")) {
					// The server marks a wrong id or password by including an "isEmpty" key,
					// whatever its value.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Login.this, "아이디 패스워드를 확인해 주세요.", Toast.LENGTH_SHORT).show();
						}
					});
				}
				//로그인 성공
				else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// getString throws JSONException when memNum or comNum is absent; the
							// catch then skips every later step, so loggedIn is not set and
							// nothing is saved.
							try {
								//유저 정보 세팅
								AppUtil.userId = userInfo.getString("memNum");
								AppUtil.companyNum = userInfo.getString("comNum");
								AppUtil.loggedIn = true;
								
								//자동로그인 세팅
								prefsEditor.putBoolean("autoLogin", ((CheckBox) findViewById(R.id.login_autologin)).isChecked());
								//자동로그인 체크했을경우 아이디 패스워드 저장
								if(((CheckBox) findViewById(R.id.login_autologin)).isChecked()) {
									// The stored id is the encrypted loginId, while the stored pwd
									// comes from the server reply rather than from the typed
									// password.
									prefsEditor.putString("id", loginId);
									prefsEditor.putString("pwd", userInfo.getString("pwd"));
								}
								//자동로그인 체크 안했을 경우
								else {
									prefsEditor.remove("id");
									prefsEditor.remove("pwd");
								}
								// commit writes synchronously, before the activity switch below.
								prefsEditor.commit();
								
								//토스트 표시
								Toast.makeText(Login.this, "로그인 되었습니다.", Toast.LENGTH_SHORT).show();
								
								//메인화면으로 이동
								Intent intent = new Intent(Login.this, ToCycleMain.class);
								// If ToCycleMain is already in the back stack, the activities
								// above it, including this Login, are cleared.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				// This runnable is posted last, so it runs after any message or success runnable
				// posted above and hides the bar for every outcome that reaches this point.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(ProgressBar.GONE);
					}
				});
			}
			
		}.start();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here needs the login layout; the
	 * checkbox starts from the saved autoLogin flag, which defaults to false.
	 */
	private void initViews() {
		//앱데이터 세팅
		prefs = getSharedPreferences("tocycle", MODE_PRIVATE);
		//자동로그인 체크여부 세팅
		((CheckBox) findViewById(R.id.login_autologin)).setChecked(prefs.getBoolean("autoLogin", false));
		
		//상단 타이틀 세팅
		((TextView) findViewById(R.id.top_title)).setText("로그인");
		
		//프로그래스 바 세팅
		handler = new Handler();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		//로그인 이벤트리스너 세팅
		((Button) findViewById(R.id.login_confirm)).setOnClickListener(loginClickListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		// initViews runs only when a network is connected; otherwise prefs, handler and the button
		// listener are never set up, and the dialog button goes to ToCycleMain.
		if(!AppUtil.isNetworkConnected(Login.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("안내").setMessage("네트워크에 연결되어 있지 않습니다." + "네트워크 연결후 다시 시도해 주세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Login.this, ToCycleMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			builder.show();
		}
		else {
			initViews();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_two, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		int itemId = item.getItemId();
		if(itemId == R.id.menu2_home) {
			intent = new Intent(this, ToCycleMain.class);
		}
		else if(itemId == R.id.menu2_login) {
			// Returning false for the login item keeps the user on this screen without starting
			// anything.
			return false;
		}
		else if(itemId == R.id.menu2_notice) {
			intent = new Intent(this, Notice.class);
		}
		else if(itemId == R.id.menu2_configuration) {
			intent = new Intent(this, Setting.class);
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
}
