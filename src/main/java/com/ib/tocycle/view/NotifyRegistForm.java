/*
 * Shows a form that collects notification settings for a list of tsNums, validates them and sends
 * them to a server on a worker thread. The launching intent supplies gongsaNum, stage, step, the
 * tsNum list and, for an existing entry, a seq. onCreate checks the network and login before
 * setUpForm fills defaults and wires the listeners. Choices from context menus, date pickers and
 * the email and phone dialogs are kept in fields that RegistThread turns into a request body. When
 * seq is present the thread first loads the stored entry (mode 0), and RefreshFormRunnable copies
 * it into the fields on the UI thread before refreshViews redraws them.
 */
package com.ib.tocycle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.RegistInfo;
import app.res.DrawableResources;
import app.res.LayoutIds;
import app.res.LayoutResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyRegistForm extends Activity{
	
	/** 알림 정보**/
	JSONObject response;
	ProgressBar progressBar;
	/**
	 * Created in setUpForm on the UI thread, so runnables that RegistThread posts to it run on the
	 * UI thread.
	 */
	Handler handler;
	/**
	 * Set by RegistThread in mode 0, or to an error instance when the reply carries isError;
	 * RefreshFormRunnable reads it to fill the form.
	 */
	RegistInfo registerInfo;
	
	/**
	 * Month is zero-based, as Calendar uses it, while these serve as date-picker defaults;
	 * RegistThread overwrites the start and end month with one-based values just before building
	 * the request body.
	 */
	int startYear, startMonth, startDay;
	int endYear, endMonth, endDay;
	/**
	 * startDate is set to now in setUpForm for a new entry. endDate is set only by the date picker
	 * or by loaded data, so a new entry cannot pass validation until an end date is picked.
	 */
	Calendar startDate, endDate;
	
	String gongsaNum, stage, step;
	/**
	 * Codes are sent to the server as they are: tsKind, kindDetail and plan take Y or N, inoutDate
	 * 1 to 5, and distance 5, 10, 15, 20 or 30. phone is kept without dashes once typed in the
	 * dialog.
	 */
	String tsKind, kindDetail, inoutDate, plan, distance, email, phone; 
	int checkState; // 1이면 이메일, 2면 휴대폰, 3이면 둘다, 알림방법
	String memNum, seq; // 회원번호, 수정 대상 알림 번호
	/**
	 * Filled from the launching intent's tsNum extra and joined with commas when saving.
	 */
	ArrayList<String> tsNums;
	String tsNumJoined = "";
	/** 알림 정보**/
	
	/** Menu 종류 **/
	private int menuType;
	/**
	 * These values also serve as the dialog ids passed to showDialog and switched on in
	 * onCreateDialog.
	 */
	private final int modeStart = 0, modeEnd = 1;
	/**
	 * Records which picker is open, so the shared dateSetListener knows whether to update
	 * startDate or endDate.
	 */
	private int datePickerMode;
	/** Menu 종류 **/
	
	/** Dialog 종류 **/
	private TextView emailText;
	private TextView phoneText;
	/**
	 * Each builder is kept and shown again every time its box is checked, reusing the same input
	 * view, which is why checkListener detaches the view first.
	 */
	private AlertDialog.Builder emailDialog;
	private View emailView;
	private AlertDialog.Builder phoneDialog;
	private View phoneView;
	/** Dialog 종류 **/
	
	private final OnClickListener clickListener = new OnClickListener(){

		public void onClick(View src) {
			// A plain tap on any of the five selector rows opens that row's context menu;
			// onCreateContextMenu then records which one it was in menuType.
			if( src.getId() == DrawableResources.tsKindSelect || src.getId() == DrawableResources.kindDetailSelect 
					|| src.getId() == DrawableResources.inoutDateSelect || src.getId() == DrawableResources.planSelect 
					|| src.getId() == DrawableResources.distanceSelect)
				openContextMenu(findViewById(src.getId()));
			else if( src.getId() == DrawableResources.startDateSelect ){
				datePickerMode = modeStart;
				showDialog(datePickerMode);
			} else if( src.getId() == DrawableResources.endDateSelect ){
				datePickerMode = modeEnd;
				showDialog(datePickerMode);
				
			} else if( src.getId() == DrawableResources.emailCheckRow ){
				// Toggling the checkbox here fires checkListener, which updates checkState and
				// opens the email dialog when the box becomes checked.
				if(((CheckBox)findViewById(DrawableResources.emailCheck)).isChecked())
					((CheckBox)findViewById(DrawableResources.emailCheck)).setChecked(false);
				else
					((CheckBox)findViewById(DrawableResources.emailCheck)).setChecked(true);
			} else if( src.getId() == DrawableResources.registButton ){
				// Checks run in a fixed order and stop at the first problem with a toast, so one
				// tap shows at most one message. The defaults from setUpForm satisfy the first
				// five checks.
				if( tsKind == null || tsKind.equals("") )
					Toast.makeText(NotifyRegistForm.this, "토석종류 일치여부를 입력해주세요.", Toast.LENGTH_SHORT).show();
				else if( kindDetail == null || kindDetail.equals("") )
					Toast.makeText(NotifyRegistForm.this, "세부 토석종류를 입력해주세요.", Toast.LENGTH_SHORT).show();
				else if( inoutDate == null || inoutDate.equals("") )
					Toast.makeText(NotifyRegistForm.this, "반입/반출 기간을 입력해주세요.", Toast.LENGTH_SHORT).show();
				else if( plan == null || plan.equals("") )
					Toast.makeText(NotifyRegistForm.this, "반입/반출 계획을 입력해주세요.", Toast.LENGTH_SHORT).show();
				else if( distance == null || distance.equals("") )
					Toast.makeText(NotifyRegistForm.this, "검색반경을 입력해주세요.", Toast.LENGTH_SHORT).show();
				else if( startDate == null )
					Toast.makeText(NotifyRegistForm.this, "알림기간 시작일을 입력해주세요.", Toast.LENGTH_SHORT).show();
				else if( endDate == null )
					Toast.makeText(NotifyRegistForm.this, "알림기간 종료일을 입력해주세요.", Toast.LENGTH_SHORT).show();
				else if(startDate != null && endDate != null){
					// before is strict, so equal start and end dates are refused. This repeats the
					// check in dateSetListener because that one only warns and keeps the date.
					// Later, an email is required for states 1 and 3 and a phone for states 2 and
					// 3.
					if( !startDate.before(endDate))
						Toast.makeText(NotifyRegistForm.this, "시작일을 종료일 이전으로 설정해주세요.", Toast.LENGTH_SHORT).show();
					else {
						// Whole days with the remainder dropped. A 186-day span passes and 187
						// is refused; 186 days is the cap behind the six-month message.
						if( ((endDate.getTimeInMillis() - startDate.getTimeInMillis())/DateUtils.DAY_IN_MILLIS) > 186)
							Toast.makeText(NotifyRegistForm.this, "알림기간은 6개월을 초과할 수 없습니다. 다시 입력해주세요.", Toast.LENGTH_SHORT).show();
						else if( checkState <= 0 )
							Toast.makeText(NotifyRegistForm.this, "알림방법을 선택해 주세요.", Toast.LENGTH_SHORT).show();
						else if((checkState == 1 || checkState == 3) && (email == null || email.equals("")))
							Toast.makeText(NotifyRegistForm.this, "이메일을 입력해주세요", Toast.LENGTH_SHORT).show();
						else if( checkState > 1 && (phone == null || phone.equals("")) )
							Toast.makeText(NotifyRegistForm.this, "휴대전화를 입력해주세요", Toast.LENGTH_SHORT).show();
						else {
							// A non-empty seq from the intent means an existing entry, so mode 2
							// updates it; otherwise mode 1 creates one.
							if( seq != null && !seq.equals("")) // 수정모드
								startRegistration(2);
							else
								startRegistration(1);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Kept as a field so that refreshViews can attach it only after it has set the checked states.
	 */
	private final OnCheckedChangeListener checkListener = new OnCheckedChangeListener(){

		// The email box counts 1 and the phone box 2: checking adds, unchecking subtracts, so both
		// make 3.
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if( button.getId() == DrawableResources.emailCheck){
				if( button.isChecked() ){
					checkState++;
					// A View can have only one parent, and the dialog shown earlier still holds
					// emailView. Removing it first lets show build a new dialog around the same
					// view without an IllegalStateException.
					if( emailView.getParent() != null)
						((ViewGroup)emailView.getParent()).removeView(emailView);
					// Only the positive button stores the typed email. Closing the dialog any
					// other way leaves email unchanged while the box stays checked.
					emailDialog.show();
				} else
					checkState--;
			} else if( button.getId() == DrawableResources.phoneCheck){
				if( button.isChecked() ){
					checkState += 2;
					if( phoneView.getParent() != null)
						((ViewGroup)phoneView.getParent()).removeView(phoneView);
					phoneDialog.show();
				} else
					checkState -= 2;
			}
		}
	};
	
	/**
	 * Refuses to start while ServerCheck reports another request in progress. Mode 0 loads the
	 * saved entry, 1 registers and 2 updates; the progress bar shown here is hidden by
	 * RefreshFormRunnable.
	 */
	private synchronized void startRegistration( final int type ){
		if( ServerCheck.isAvailable() ){
			progressBar.setVisibility(View.VISIBLE);
			new RegistThread(NotifyRegistForm.this, type).start();
		} else
			Toast.makeText(NotifyRegistForm.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
	}
	
	private void setUpForm(){
		// Called from onCreate only after the network and login checks pass. The rest of the class
		// relies on the fields and views prepared here.
		Intent intent = getIntent();
		handler = new Handler();
		((TextView)findViewById(DrawableResources.titleText)).setText("맞춤 알림");
		progressBar = (ProgressBar) findViewById(DrawableResources.progress);
		gongsaNum = intent.getStringExtra("gongsaNum");
		stage = intent.getStringExtra("stage");
		step = intent.getStringExtra("step");
		seq = intent.getStringExtra("seq");
		tsNums = intent.getStringArrayListExtra("tsNum");
		// 디폴트 값 세팅
		tsKind = "Y"; kindDetail = "Y";
		inoutDate = "1"; plan = "Y";
		distance = "5";
		// Defaults for both date pickers are today, with a zero-based month.
		startYear = Calendar.getInstance().get(Calendar.YEAR);
		startMonth= Calendar.getInstance().get(Calendar.MONTH);
		startDay = endDay = Calendar.getInstance().get(Calendar.DATE);
		memNum = AppUtil.userId;
		endYear = startYear; endMonth = startMonth;
		endDay = startDay;
		// 디폴트 값 세팅
		emailText = (TextView)findViewById(DrawableResources.email);
		// Inflated once and reused every time the dialog is shown; refreshViews also writes loaded
		// values into these inputs.
		emailView = View.inflate(NotifyRegistForm.this, LayoutIds.emailInput, null);
		phoneText = (TextView)findViewById(DrawableResources.phoneText);
		phoneView = View.inflate(NotifyRegistForm.this, LayoutIds.phoneInput, null);
		emailDialog = new AlertDialog.Builder(NotifyRegistForm.this);
		emailDialog.setTitle("이메일")
		.setView(emailView)
		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Stored trimmed, and the same text is shown in the form row.
				email = ((EditText)emailView.findViewById(DrawableResources.email)).getText().toString().trim();
				emailText.setText(email);
			}
		});
		phoneDialog = new AlertDialog.Builder(NotifyRegistForm.this);
		phoneDialog.setTitle("휴대전화")
		.setView(phoneView)
		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// The display keeps the dashes but the stored value drops them. For example,
				// inputs 12, 345 and 6789 show as 12-345-6789, and phone becomes 123456789 for the
				// request.
				phone = ((EditText)phoneView.findViewById(DrawableResources.phoneFirst)).getText()
						+"-"
						+((EditText)phoneView.findViewById(DrawableResources.phoneMiddle)).getText()
						+"-"
						+((EditText)phoneView.findViewById(DrawableResources.phoneLast)).getText();
				phoneText.setText(phone);
				phone = phone.replace("-", "");
			}
		});
		// 클릭 이벤트 등록
		registerForContextMenu(findViewById(DrawableResources.tsKindSelect ));
		registerForContextMenu(findViewById(DrawableResources.kindDetailSelect ));
		registerForContextMenu(findViewById(DrawableResources.inoutDateSelect ));
		registerForContextMenu(findViewById(DrawableResources.planSelect ));
		registerForContextMenu(findViewById(DrawableResources.distanceSelect ));
		findViewById(DrawableResources.tsKindSelect ).setOnClickListener(clickListener);
		findViewById(DrawableResources.kindDetailSelect ).setOnClickListener(clickListener);
		findViewById(DrawableResources.inoutDateSelect ).setOnClickListener(clickListener);
		findViewById(DrawableResources.planSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.distanceSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.endDateSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.startDateSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.emailCheckRow).setOnClickListener(clickListener);
		findViewById(DrawableResources.registButton).setOnClickListener(clickListener);
		// 클릭 이벤트 등록
		if( seq != null && !seq.equals("")) // 수정모드
			startRegistration(0);
		else {
			((CheckBox)findViewById(DrawableResources.emailCheck)).setOnCheckedChangeListener(checkListener);
			((CheckBox)findViewById(DrawableResources.phoneCheck)).setOnCheckedChangeListener(checkListener);
			// For a new entry the start date defaults to now and is shown as year-month-day with a
			// one-based month. The checkbox listeners are attached right away because no loaded
			// state has to be applied first; for an existing entry both happen in refreshViews
			// after the load.
			startDate = Calendar.getInstance();
			((TextView)findViewById(DrawableResources.startDateText)).setText
			(startDate.get(Calendar.YEAR)+"-"+(startDate.get(Calendar.MONTH)+1)+"-"+startDate.get(Calendar.DATE));
		}
	}
	
	/**
	 * Turns the coded fields into labels after a load; a code with no match leaves that label
	 * unchanged. It needs startDate and endDate to be non-null, and RefreshFormRunnable sets both
	 * before calling it.
	 */
	final void refreshViews(){
		((TextView)findViewById(DrawableResources.tsKindText)).setText("일치");
		if( tsKind.equals("Y") )
			((TextView)findViewById(DrawableResources.tsKindText)).setText("일치");
		else if( tsKind.equals("N") )
			((TextView)findViewById(DrawableResources.tsKindText)).setText("구분없음");
		
		if( kindDetail.equals("Y") )
			((TextView)findViewById(DrawableResources.kindDetailText)).setText("일치");
		else if( kindDetail.equals("N") )
			((TextView)findViewById(DrawableResources.kindDetailText)).setText("구분없음");

		if( inoutDate.equals("1") )
			((TextView)findViewById(DrawableResources.inoutDateText)).setText("6개월");
		else if( inoutDate.equals("2") )
			((TextView)findViewById(DrawableResources.inoutDateText)).setText("3개월");
		else if( inoutDate.equals("3") )
			((TextView)findViewById(DrawableResources.inoutDateText)).setText("1개월");
		else if( inoutDate.equals("4") )
			((TextView)findViewById(DrawableResources.inoutDateText)).setText("1년");
		else if( inoutDate.equals("5") )
			((TextView)findViewById(DrawableResources.inoutDateText)).setText("구분없음");
		if( plan.equals("Y") )
			((TextView)findViewById(DrawableResources.planText)).setText("미정, 사토장, 토취장");
		else if( plan.equals("N") )
			((TextView)findViewById(DrawableResources.planText)).setText("구분없음");
		
		if( distance.equals("5"))
			((TextView)findViewById(DrawableResources.distanceText)).setText("5km");
		else if( distance.equals("10"))
			((TextView)findViewById(DrawableResources.distanceText)).setText("10km");
		else if( distance.equals("15"))
			((TextView)findViewById(DrawableResources.distanceText)).setText("15km");
		else if( distance.equals("20"))
			((TextView)findViewById(DrawableResources.distanceText)).setText("20km");
		else if( distance.equals("30"))
			((TextView)findViewById(DrawableResources.distanceText)).setText("30km");
		
		((TextView)findViewById(DrawableResources.startDateText)).setText
		(startDate.get(Calendar.YEAR)+"-"+(startDate.get(Calendar.MONTH)+1)+"-"+startDate.get(Calendar.DATE));
		((TextView)findViewById(DrawableResources.endDateText)).setText
		(endDate.get(Calendar.YEAR)+"-"+(endDate.get(Calendar.MONTH)+1)+"-"+endDate.get(Calendar.DATE));
		((TextView)findViewById(DrawableResources.email)).setText(email);
		((TextView)findViewById(DrawableResources.phoneText)).setText(phone);
		((EditText)emailView.findViewById(DrawableResources.email)).setText(email);
		// A loaded phone is split on dashes into the three inputs, so this part expects a value
		// with at least two dashes.
		if( !(phone == null || phone.equals("") ) ){
			((EditText)phoneView.findViewById(DrawableResources.phoneFirst)).setText(phone.split("-")[0]);
			((EditText)phoneView.findViewById(DrawableResources.phoneMiddle)).setText(phone.split("-")[1]);
			((EditText)phoneView.findViewById(DrawableResources.phoneLast)).setText(phone.split("-")[2]);
		}
		
		// The listener is attached only after the checkboxes are set from loaded data. Otherwise
		// setChecked would bump checkState a second time and pop the dialogs.
		if( checkState == 1 || checkState == 3 )
			((CheckBox)findViewById(DrawableResources.emailCheck)).setChecked(true);
		// States 2 and 3 both include the phone.
		if( checkState >= 2 )
			((CheckBox)findViewById(DrawableResources.phoneCheck)).setChecked(true);
		((CheckBox)findViewById(DrawableResources.emailCheck)).setOnCheckedChangeListener(checkListener);
		((CheckBox)findViewById(DrawableResources.phoneCheck)).setOnCheckedChangeListener(checkListener);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuType was set by onCreateContextMenu for the menu now open. Item ids equal the
		// positions added there, and an id not listed changes nothing.
		if( menuType == 0){ // 일치여부
			switch( item.getItemId()){
			case 0:
				tsKind = "Y";
				((TextView)findViewById(DrawableResources.tsKindText)).setText("일치");
				break;
			case 1:
				tsKind = "N";
				((TextView)findViewById(DrawableResources.tsKindText)).setText("구분없음");
				break;
			}
		} else if( menuType == 1){ // 일치 세부
			switch( item.getItemId()){
			case 0:
				kindDetail = "Y";
				((TextView)findViewById(DrawableResources.kindDetailText)).setText("일치");
				break;
			case 1:
				kindDetail = "N";
				((TextView)findViewById(DrawableResources.kindDetailText)).setText("구분없음");
				break;
			}
		} else if( menuType == 2){ // 반입/출 기간
			switch( item.getItemId()){
			case 0:
				inoutDate = "1";
				((TextView)findViewById(DrawableResources.inoutDateText)).setText("6개월");
				break;
			case 1:
				inoutDate = "2";
				((TextView)findViewById(DrawableResources.inoutDateText)).setText("3개월");
				break;
			case 2:
				inoutDate = "3";
				((TextView)findViewById(DrawableResources.inoutDateText)).setText("1개월");
				break;
			case 3:
				inoutDate = "4";
				((TextView)findViewById(DrawableResources.inoutDateText)).setText("1년");
				break;
			case 4:
				inoutDate = "5";
				((TextView)findViewById(DrawableResources.inoutDateText)).setText("구분없음");
				break;
			}
		} else if( menuType == 3){ // 반입/출 계획
			switch( item.getItemId()){
			case 0:
				plan = "Y";
				((TextView)findViewById(DrawableResources.planText)).setText("미정, 사토장, 토취장");
				break;
			case 1:
				plan = "N";
				((TextView)findViewById(DrawableResources.planText)).setText("구분없음");
				break;
			}
		} else if( menuType == 4){ // 검색반경
			switch( item.getItemId()){
			case 0:
				distance = "5";
				((TextView)findViewById(DrawableResources.distanceText)).setText("5km");
				break;
			case 1:
				distance = "10";
				((TextView)findViewById(DrawableResources.distanceText)).setText("10km");
				break;
			case 2:
				distance = "15";
				((TextView)findViewById(DrawableResources.distanceText)).setText("15km");
				break;
			case 3:
				distance = "20";
				((TextView)findViewById(DrawableResources.distanceText)).setText("20km");
				break;
			case 4:
				distance = "30";
				((TextView)findViewById(DrawableResources.distanceText)).setText("30km");
				break;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features can only be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.notifyRegistForm);
		// Without a network the form is never set up, and OK returns to the main screen. Without a
		// login, OK opens Login and finishes this activity.
		if( !AppUtil.isNetworkConnected(NotifyRegistForm.this)){
			new AlertDialog.Builder(NotifyRegistForm.this)
			.setTitle("안내")
			.setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(NotifyRegistForm.this, ToCycleMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}).show();
		}
		else {
			if( AppUtil.loggedIn )
				setUpForm();
			else // 로그인 필요
				new AlertDialog.Builder(NotifyRegistForm.this)
				.setTitle("안내")
				.setMessage("로그인 후 이용가능한 메뉴입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(NotifyRegistForm.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The same options menu inflated here is handled in onOptionsItemSelected.
		inflater.inflate(LayoutResources.optionMenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each entry opens its screen with CLEAR_TOP, so an instance already in the back stack is
		// brought forward and the activities above it are removed.
		Intent intent = null;
		if( item.getItemId() == DrawableResources.menuHome)
			intent = new Intent(NotifyRegistForm.this, ToCycleMain.class);
		else if( item.getItemId() == DrawableResources.menuLogin)
			intent = new Intent(NotifyRegistForm.this, Login.class);
		else if( item.getItemId() == DrawableResources.menuNotice)
			intent = new Intent(NotifyRegistForm.this, Notice.class);
		else if( item.getItemId() == DrawableResources.menuSetting)
			intent = new Intent(NotifyRegistForm.this, Setting.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View src, ContextMenuInfo menuInfo) {
		// 토석종류 일치여부
		if( src.getId() == DrawableResources.tsKindSelect){
			// Each branch records menuType for onContextItemSelected. Because item ids are
			// positions, they map straight to codes there; for example, id 3 in the period menu
			// gives inoutDate 4.
			menu.setHeaderTitle("토석종류 일치여부");
			menu.add(0, 0, 0, "일치");
			menu.add(0, 1, 0, "구분없음");
			menuType = 0;
		} // 세부토석 종류
		else if( src.getId() == DrawableResources.kindDetailSelect){
			menu.setHeaderTitle("세부 토석종류");
			menu.add(0, 0, 0, "일치");
			menu.add(0, 1, 0, "구분없음");
			menuType = 1;
		} // 반입/반출 기간
		else if( src.getId() == DrawableResources.inoutDateSelect){
			menu.setHeaderTitle("빈입/반출기간");
			menu.add(0, 0, 0, "6개월");
			menu.add(0, 1, 0, "3개월");
			menu.add(0, 2, 0, "1개월");
			menu.add(0, 3, 0, "1년");
			menu.add(0, 4, 0, "구분없음");
			menuType = 2;
		} // 반입/반출 계획
		else if( src.getId() == DrawableResources.planSelect){
			menu.setHeaderTitle("반입/반출 계획");
			menu.add(0, 0, 0, "미정, 사토장, 토취장");
			menu.add(0, 1, 0, "구분없음");
			menuType = 3;
		} // 검색반경
		else if( src.getId() == DrawableResources.distanceSelect){
			menu.setHeaderTitle("검색반경");
			menu.add(0, 0, 0, "5km");
			menu.add(0, 1, 0, "10km");
			menu.add(0, 2, 0, "15km");
			menu.add(0, 3, 0, "20km");
			menu.add(0, 4, 0, "30km");
			menuType = 4;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and reused by later showDialog calls, so each
		// picker's initial date comes from the fields as they were when it was first shown.
		switch(id){
		case 0:
			return new DatePickerDialog(NotifyRegistForm.this, dateSetListener, startYear, startMonth, startDay);
		case 1:
			return new DatePickerDialog(NotifyRegistForm.this, dateSetListener, endYear, endMonth, endDay);
		}
		return null;
	}
	
	private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// set changes only year, month and day, so each Calendar keeps the time of day from
			// when getInstance created it.
			if( datePickerMode == modeStart ){
				if( startDate == null ){
					startDate = Calendar.getInstance();
				}
				startDate.set(year, monthOfYear, dayOfMonth);
				((TextView)findViewById(DrawableResources.startDateText)).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);

			} else if( datePickerMode == modeEnd ){
				if(endDate == null ){
					endDate = Calendar.getInstance();
				}
				endDate.set(year, monthOfYear, dayOfMonth);
				((TextView)findViewById(DrawableResources.endDateText)).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}
			// This only warns; the chosen date is kept, and the register button runs the same
			// checks again before sending.
			if( startDate != null && endDate != null ){
				if( !startDate.before(endDate))
					Toast.makeText(NotifyRegistForm.this, "시작일을 종료일 이전으로 설정해주세요", Toast.LENGTH_SHORT).show();
				else {
					if( ((endDate.getTimeInMillis() - startDate.getTimeInMillis())/DateUtils.DAY_IN_MILLIS) > 186)
						Toast.makeText(NotifyRegistForm.this, "알림기간은 6개월을 초과할 수 없습니다. 다시 입력해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	class RegistThread extends Thread {
		/**
		 * The activity whose fields this thread reads and writes.
		 */
		final NotifyRegistForm owner;
		final int mode; // mode 0이면 조회, 1이면 등록, 2면 수정
		
		RegistThread( NotifyRegistForm owner, int mode ){
			this.owner = owner;
			this.mode = mode;
		}
		
		@Override
		public void run() {
			String body = null;
			if( mode == 0){ // 데이터 받아오기
				body = "type="+mode+"&seq="+owner.seq;
				// If requestServer returns false, the thread ends here without posting any
				// runnable.
				if( !ServerCheck.requestServer("https://www.soil-notify.example/mobile/notifyRegister.asp", 
						body, NotifyRegistForm.this, handler) )
					return;				
			} else if( mode == 1 || mode == 2){ // 등록
				// Appends a comma after each number and then drops the last character; for
				// example, 7 and 9 give 7,9, and then 7,9 without the trailing comma.
				owner.tsNumJoined = "";
				for( int i = 0; i < owner.tsNums.size(); i++){
					owner.tsNumJoined += owner.tsNums.get(i)+",";
				}
				owner.tsNumJoined = owner.tsNumJoined.substring(0, owner.tsNumJoined.length()-1);
				// Months are made one-based here. With %02d each date goes out as year followed by
				// two-digit month and day; for example, Calendar month 2 and day 5 become 0305
				// after the year.
				owner.startYear = owner.startDate.get(Calendar.YEAR);
				owner.startMonth = owner.startDate.get(Calendar.MONTH) + 1;
				owner.startDay = owner.startDate.get(Calendar.DATE);
				owner.endYear = owner.endDate.get(Calendar.YEAR);
				owner.endMonth = owner.endDate.get(Calendar.MONTH) + 1;
				owner.endDay = owner.endDate.get(Calendar.DATE);
				body = "type="+mode+"&gongsaNum="+owner.gongsaNum+"&stage="+owner.stage
						+"&step="+owner.step+"&tsKind="+owner.tsKind+"&memNum="+owner.memNum
						+"&kindDetail="+owner.kindDetail+"&inoutDate="+owner.inoutDate
						+"&plan="+owner.plan+"&distance="+owner.distance+"&sdate="
						+owner.startYear+String.format("%02d",owner.startMonth)+String.format("%02d",owner.startDay)
						+"&edate="+owner.endYear+String.format("%02d",owner.endMonth)+String.format("%02d",owner.endDay)
						+"&check="+owner.checkState+"&email="+owner.email
						+"&phone="+owner.phone+"&tsNum="+owner.tsNumJoined+"&seq="+owner.seq;
				if( !ServerCheck.requestServer("https://www.soil-notify.example/mobile/notifyRegister.asp", 
						body, NotifyRegistForm.this, handler) )
					return;
			}
			// This is read only after requestServer has returned true.
			response = ServerCheck.getResponseObject();
			try {
				if( response == null )
					handler.post(new ShowErrorRunnable(this));
				else {
					// A reply without an isError key counts as success: mode 0 parses the stored
					// entry, and modes 1 and 2 post the switch to NotifyMain. With isError, an
					// error RegistInfo keeps the form from being refreshed and a toast is posted.
					if( !response.has("isError")){
						if( mode == 0 ){
							registerInfo = new RegistInfo(response.getString("tsKind"), 
									response.getString("kindDetail"), response.getString("inoutDate"), 
									response.getString("plan"), response.getString("distance"), response.getString("sdate"),
									response.getString("edate"), response.getString("check"), response.getString("email"), 
									response.getString("phone"));
						} else if( mode == 1 || mode == 2){
							handler.post(new OpenNotifyMainRunnable(this));
						}
							
					} else {
						registerInfo = new RegistInfo(true);
						handler.post(new ShowErrorRunnable(this));
					}
				}
			} catch (JSONException e) {
				// A missing key in mode 0 lands here before registerInfo is set; the refresh below
				// is still posted, so the progress bar is hidden.
				System.out.println("JSONE IOException occured");
			}
			// Posted on every path that reaches here, after any navigation or error runnable, so
			// hiding the progress bar comes last on the UI thread.
			handler.post(new RefreshFormRunnable(this));
		}
		
		class RefreshFormRunnable implements Runnable{
			final RegistThread thread;
			
			RefreshFormRunnable( RegistThread thread ){
				this.thread = thread;
			}
			
			public void run() {
				// Only a load fills the form; registering and updating only hide the progress bar.
				if( thread.mode == 0 ){
					if( thread.owner.registerInfo != null && !thread.owner.registerInfo.isError()){
						owner.tsKind = registerInfo.getTsKind();
						owner.kindDetail = registerInfo.getKindDetail();
						owner.inoutDate = registerInfo.getInoutDate();
						owner.plan = registerInfo.getPlan();
						owner.distance = registerInfo.getDistance();
						
						// Dates arrive as year, month and day separated by dashes, and the month
						// is reduced by one for Calendar; for example, 03 becomes 2.
						owner.startYear = Integer.parseInt(registerInfo.getStartDate().split("-")[0]);
						owner.startMonth = Integer.parseInt(registerInfo.getStartDate().split("-")[1])-1;
						owner.startDay = Integer.parseInt(registerInfo.getStartDate().split("-")[2]);
						owner.startDate = Calendar.getInstance();
						owner.startDate.set(startYear, startMonth, startDay);
						
						owner.endYear = Integer.parseInt(registerInfo.getEndDate().split("-")[0]);
						owner.endMonth = Integer.parseInt(registerInfo.getEndDate().split("-")[1])-1;
						owner.endDay = Integer.parseInt(registerInfo.getEndDate().split("-")[2]);
						owner.endDate = Calendar.getInstance();
						owner.endDate.set(endYear, endMonth, endDay);
						
						// check carries the combined method value of 1, 2 or 3 described at
						// checkState.
						owner.checkState = Integer.parseInt(registerInfo.getCheck());
						owner.email = registerInfo.getEmail();
						owner.phone = registerInfo.getPhone();
						// refreshViews also attaches the checkbox listeners after setting the
						// loaded checked states.
						owner.refreshViews();
					}
					
				}
				owner.progressBar.setVisibility(View.GONE);
			}
		}
		
		class OpenNotifyMainRunnable implements Runnable {
			final RegistThread thread;
			
			OpenNotifyMainRunnable( RegistThread thread ){
				this.thread = thread;
			}
			
			public void run(){
				// Starts NotifyMain with CLEAR_TOP; this activity is not finished here.
				Intent intent = new Intent(thread.owner, NotifyMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				owner.startActivity(intent);
			}
		}
		
		class ShowErrorRunnable implements Runnable {
			final RegistThread thread;
			
			ShowErrorRunnable( RegistThread thread ){
				this.thread = thread;
			}
			
			public void run() {
				// The same toast is shown both for a null reply and for one that carries isError.
				Toast.makeText(thread.owner, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
