/*
 * Edits one soil-and-rock record of a construction job, either inbound (tsClass "1") or outbound
 * (any other tsClass), and saves it to the server. onCreate checks the network and login;
 * initViews then reads the intent extras, wires every control to one click listener and calls
 * sendRequest(0). RequestThread fills tsInfo off the main thread, and PostRequestRunnable then
 * calls refreshDisplay, which copies tsInfo into the request fields and the views. The user
 * changes the plan, site type and planning route through context menus, four dates through date
 * pickers and the name through a reusable dialog, while applyTypeLayout shows only the rows the
 * chosen plan needs. Save checks the fields, sets complete and calls sendRequest(1), whose thread
 * reads the same fields to build the request.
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
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import model.DefaultProvider;
import app.res.DrawableResources;
import app.res.LayoutResources;
import res.MenuResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.Calendar;

import org.json.JSONObject;

public class InputGongsaTS extends Activity{
	/**
	 * Shows the entered name on the form. Its id also names the EditText inside
	 * gongsaNameDialogView, but each lookup searches only its own view tree.
	 */
	private TextView gongsaNameView;
	/**
	 * Inflated once in initViews and given to the builder each time the name dialog opens, so
	 * typed text stays between openings.
	 */
	private View gongsaNameDialogView;
	
	/**
	 * Built once in initViews; each show() makes a new dialog around the same
	 * gongsaNameDialogView.
	 */
	private AlertDialog.Builder gongsaNameDialog;
	private AlertDialog.Builder menuNoticeDialog;
	private AlertDialog.Builder saveConfirmDialog;
	//통신
	ProgressBar progressBar;
	/**
	 * Written by RequestThread with the reply of the latest request; null means no reply object
	 * came back and NetworkErrorToast was posted.
	 */
	JSONObject response;
	/**
	 * Null until the first load succeeds; the reset button, clearFields and the inbound plan menu
	 * all read it.
	 */
	DefaultProvider tsInfo;  //	서버에서 받아온 토석정보 모델
	
	/*Menu mode 
	 * 0 : 반입반출계획
	 * 1 : 사토장구분
	 * 2 : 계획수립경로
	 */
	private int menuMode;
	/**
	 * Holds one of the pick constants below. It is both the dialog id passed to showDialog and the
	 * value that tells dateSetListener which date a picked day belongs to, so it must be set
	 * before showDialog.
	 */
	private int pickerTarget;
	//임시적치 기간, 반입반출기간 입력
	
	private int tempStartYear;
	/**
	 * Picker seeds with a 0-based month, as Calendar and DatePickerDialog use; initViews starts
	 * them at today.
	 */
	private int tempStartMonth;
	private int tempStartDay;
	/**
	 * Null until a temp start date is picked or loaded from tsInfo; save treats null as not
	 * entered.
	 */
	private Calendar tempStartCal;
	private int tempEndYear;
	private int tempEndMonth;
	private int tempEndDay;
	private Calendar tempEndCal;
	
	/**
	 * Set only by loadFromTsInfo; the inout pickers start from these values.
	 */
	private int inoutStartYear;
	private int inoutStartMonth;
	private int inoutStartDay;
	/**
	 * Replaced by loadFromTsInfo on every load and reset, and changed in place by the picker; save
	 * requires both inout calendars.
	 */
	private Calendar inoutStartCal;
	private int inoutEndYear;
	private int inoutEndMonth;
	private int inoutEndDay;
	private Calendar inoutEndCal;
	
	/**
	 * Captured once in initViews, time of day included; save compares it with inoutEndCal to
	 * choose between the completion prompt and complete=0.
	 */
	private Calendar todayCal;

	
	//intent data
	String gongsaNum;
	/**
	 * With gongsaNum, these three identify the record in both the load and the save request.
	 */
	String stage;
	String step;
	String tsNum;
	/**
	 * "1" selects the inbound labels and rules; any other value is handled as outbound. Read from
	 * the intent before any other use.
	 */
	String tsClass;
	
	//request data
	private String tsKind;
	/**
	 * tsKind, this and amount are only displayed; the save request does not send them.
	 */
	private String kindDetail;
	private String amount;
	/**
	 * Plan code "0" to "4"; refreshDisplay parses it as an int, and the plan menu sets it to the
	 * chosen item id.
	 */
	String inoutPlan;
	/**
	 * "1" or "2"; "2" adds the temp storage dates to the outbound form.
	 */
	String satojang;
	/**
	 * The four date strings are yyyyMMdd as sent to the server; the views show an unpadded
	 * year-month-day instead.
	 */
	String tempStartDate;
	String tempEndDate;
	/**
	 * "1" to "4", one more than the id of the planning menu item.
	 */
	String planning;
	/**
	 * Holds the other site, other section or private operator name, depending on the plan; trimmed
	 * when entered through the dialog.
	 */
	String gongsaName;
	String inoutStartDate;
	String inoutEndDate;
	
	/**
	 * 1 when the user confirmed a record whose end date has passed, else 0. It is set just before
	 * sendRequest(1) because RequestThread reads it while building the body.
	 */
	int complete;
	
	/**
	 * Created on the main thread in initViews, so the runnables RequestThread posts to it touch
	 * views on that thread.
	 */
	Handler handler;
	
	//분기 요청값
	private final int pickTempStart = 0;
	/**
	 * With pickTempStart above, these values double as dialog ids matching the cases of
	 * onCreateDialog, so renumbering one means changing both places.
	 */
	private final int pickTempEnd = 1;
	private final int pickInoutStart = 2;
	private final int pickInoutEnd = 3;
	
	/**
	 * Dispatches every tap on the form by view id: menu rows open their context menu, date rows
	 * open a picker, the name row opens the name dialog, and reset and save act on the whole form.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == DrawableResources.inoutPlanSelect || v.getId() == DrawableResources.satojangSelect) {
				// registerForContextMenu alone opens the menu on a long press, so a plain tap
				// opens it here.
				openContextMenu(findViewById(v.getId()));
			}
			else if(v.getId() == DrawableResources.tempStartSelect) {
				pickerTarget = pickTempStart;
				// pickerTarget is set first because onCreateDialog and dateSetListener both read
				// it.
				showDialog(pickerTarget);
			}
			else if(v.getId() == DrawableResources.tempEndSelect) {
				pickerTarget = pickTempEnd;
				showDialog(pickerTarget);
			}
			else if(v.getId() == DrawableResources.planningSelect) {
				openContextMenu(findViewById(v.getId()));
			}
			else if(v.getId() == DrawableResources.gongsaNameSelect) {
				// The shared dialog view may still be attached to the dialog shown last time. A
				// view can have only one parent, so it is detached before a new dialog takes it.
				if(gongsaNameDialogView.getParent()!=null) {
					((ViewGroup)gongsaNameDialogView.getParent()).removeView(gongsaNameDialogView);
				}
				gongsaNameDialog.show();
			}
			else if(v.getId() == DrawableResources.inoutStartSelect) {
				pickerTarget = pickInoutStart;
				showDialog(pickerTarget);
			}
			else if(v.getId() == DrawableResources.inoutEndSelect) {
				pickerTarget = pickInoutEnd;
				showDialog(pickerTarget);
			}
			else if(v.getId() == DrawableResources.resetButton) {
				// Clears the visible texts, then reloads every value from tsInfo. Unsaved edits
				// are discarded, and only fields with stored values reappear. Before tsInfo has
				// been loaded there is nothing to reset to, so the tap does nothing.
				if(tsInfo == null) {
					return;
				}
				// clearFields reads tsInfo as well, which is why the null check above comes first.
				clearFields();
				refreshDisplay();
			}
			else if(v.getId() == DrawableResources.saveButton) {
				//입력사항 체크 후 값 설정
				if(inoutStartCal==null) {
					// Save checks run in this order, and each failure shows one toast and returns:
					// both inout dates given, start not after end, a span of at most 365 days, the
					// fields the plan needs, and then the completion prompt.
					Toast.makeText(InputGongsaTS.this, tsClass.equals("1")?"반입 시작일을 입력해주세요.":"반출 시작일을 입력해주세요.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(inoutEndCal==null) {
					Toast.makeText(InputGongsaTS.this, tsClass.equals("1")?"반입 종료일을 입력해주세요.":"반출 종료일을 입력해주세요.", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				//반입반출 시작과 종료일자 체크
				if(inoutStartCal.after(inoutEndCal)) {
					Toast.makeText(InputGongsaTS.this, tsClass.equals("1")?"반입 시작일을 종료일 이전으로 설정해주세요.":"반출 시작일을 종료일 이전으로 설정해주세요.", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				//시작일과 종료일의 기간 체크 <=365    long값은 밀리세컨드이므로 1일을 밀리세컨드로 나누어 차이나는 날수를 구한다
				long diffTime = (inoutEndCal.getTimeInMillis()-inoutStartCal.getTimeInMillis()) / (24*60*60*1000);
				// Integer division truncates to whole days; for two calendars at the same time of
				// day, 365 days apart passes and 366 fails.
				if(diffTime > 365) {
					Toast.makeText(InputGongsaTS.this, tsClass.equals("1")?"반입기간은 1년을 초과할 수 없습니다.":"반출기간은 1년을 초과할 수 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				//계획항목 체크
				if(inoutPlan.equals("1")) { //토취장 반입 또는 사토장 적치 계획
					if(tsClass.equals("2")) { 	
						//현재단계가 토사반출이면  사토장구분 선택해야함
						if(satojang == null || satojang.trim().equals("")) {
							Toast.makeText(InputGongsaTS.this, "사토장 구분을 입력해 주세요.", Toast.LENGTH_SHORT).show();
							return;
						}
						//사토장구분이 임시적치인 경우 임시적치 날짜를 체크해야한다.
						else if(satojang.equals("2")) {
							//임시적치 시작일 종료일 입력체크
							if(tempStartCal==null) {
								Toast.makeText(InputGongsaTS.this, "임시적치 시작일을 입력해주세요.", Toast.LENGTH_SHORT).show();
								return;
							}
							if(tempEndCal==null) {
								Toast.makeText(InputGongsaTS.this, "임시적치 종료일을 입력해주세요.", Toast.LENGTH_SHORT).show();
								return;
							}
							//임시적치 기간의 시작<=종료 체크
							if(tempStartCal.after(tempEndCal)) {
								Toast.makeText(InputGongsaTS.this, "임시적치 시작일을 종료일 이전으로 설정해주세요",Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					
				}
				else if(inoutPlan.equals("2")) {	//타현장 계획이면 공사명을 입력해야한다.
					//계획수립경로도 입력해야한다.
					if(planning == null || planning.trim().equals("")) {
						Toast.makeText(InputGongsaTS.this, "계획수립경로를 입력해주세요.", Toast.LENGTH_SHORT).show();
						return;
					}
					else if(gongsaName == null || gongsaName.trim().equals("")){
						Toast.makeText(InputGongsaTS.this, "타현장명을 입력해주세요.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else if(inoutPlan.equals("3")) { //타공구 계획이면 타공구명을 입력
					if(gongsaName == null || gongsaName.trim().equals("")) {
						Toast.makeText(InputGongsaTS.this, "타공구명을 입력해주세요.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else if(inoutPlan.equals("4")) { //민간사업자계획의 경로
					if(gongsaName == null || gongsaName.trim().equals("")) {
						Toast.makeText(InputGongsaTS.this, "민간사업자명을 입력해주세요.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				//금일과 종료일 비교
				if(todayCal.after(inoutEndCal)) {
					//종료일이 지난 경우 반입/반출 완료 확인 팝업 표시
					final String inoutWord = (tsClass.equals("1"))?"반입":"반출";
					// A new builder each time, so the title and message match the current tsClass;
					// cancel sends nothing and leaves the dates open for editing.
					saveConfirmDialog = new AlertDialog.Builder(InputGongsaTS.this);
					saveConfirmDialog.setTitle(inoutWord)
						.setMessage("입력하신내용이 "+inoutWord+"완료일 경우 저장버튼을 클릭하시고, "+inoutWord+"완료가 아닌 경우에는 취소버튼을 클릭하여 "+inoutWord+"날짜를 수정하시기 바랍니다")
						.setPositiveButton("저장", new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Set before sendRequest because the thread reads complete when it
								// builds the request body.
								complete=1;
								sendRequest(1);								
							}
						}).setNegativeButton("취소", null);
					saveConfirmDialog.show();
				}
				else {
					//종료일 이전이면 미완료로 저장
					complete=0;
					sendRequest(1);
				}
			}
		}
	};
	
	/**
	 * Stores a picked day in the field named by pickerTarget, then checks the pair it belongs to
	 * once both halves exist. The checks only warn: the date stays stored, and save repeats them
	 * before sending.
	 */
	private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if(pickerTarget==pickTempStart) {
				if(tempStartCal==null) {
					// The calendar is created lazily; set changes only year, month and day, so the
					// time of day stays that of this creation.
					tempStartCal = Calendar.getInstance();
				}
				tempStartCal.set(year, monthOfYear,dayOfMonth);
				((TextView)findViewById(DrawableResources.tempStartText)).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				// monthOfYear is 0-based: picking month index 2 and day 5 shows "<year>-3-5" and
				// stores "<year>0305".
				tempStartDate = year+String.format("%02d", (monthOfYear+1))+String.format("%02d", dayOfMonth);
			}
			else if(pickerTarget==pickTempEnd) {
				if(tempEndCal==null) {
					tempEndCal = Calendar.getInstance();
				}
				tempEndCal.set(year, monthOfYear,dayOfMonth);
				((TextView)findViewById(DrawableResources.tempEndText)).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				tempEndDate = year+String.format("%02d", (monthOfYear+1))+String.format("%02d", dayOfMonth);
			}
			else if(pickerTarget==pickInoutStart) {
				if(inoutStartCal==null) {
					inoutStartCal = Calendar.getInstance();
				}
				inoutStartCal.set(year, monthOfYear,dayOfMonth);
				((TextView)findViewById(DrawableResources.inoutStartText)).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				inoutStartDate = year+String.format("%02d", (monthOfYear+1))+String.format("%02d", dayOfMonth);
			}
			else if(pickerTarget==pickInoutEnd) {
				if(inoutEndCal==null) {
					inoutEndCal = Calendar.getInstance();
				}
				inoutEndCal.set(year, monthOfYear,dayOfMonth);
				((TextView)findViewById(DrawableResources.inoutEndText)).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				inoutEndDate = year+String.format("%02d", (monthOfYear+1))+String.format("%02d", dayOfMonth);
			}
			//날짜 선택후 체크
			if(pickerTarget==pickTempStart || pickerTarget==pickTempEnd) {
				//임시적치 시작<=종료 체크
				if(tempStartCal==null || tempEndCal==null) {
					// A half-entered pair is not an error yet.
					return;
				}
				if(tempStartCal.after(tempEndCal)) {
					Toast.makeText(InputGongsaTS.this, "임시적치 시작일을 종료일 이전으로 설정해주세요", Toast.LENGTH_SHORT).show();	
				}
				return;
				
			}
			else {
				//반입기간 결정
				if(inoutStartCal==null || inoutEndCal==null) {
					return;
				}
				// Both branches run the same checks and differ only in the toast wording.
				if(tsClass.equals("1")) {
					if(inoutStartCal.after(inoutEndCal)) {
						Toast.makeText(InputGongsaTS.this, "반입 시작일을 종료일 이전으로 설정해주세요", Toast.LENGTH_SHORT).show();	
						return;
					}
					long diffTime = (inoutEndCal.getTimeInMillis()-inoutStartCal.getTimeInMillis()) / (24*60*60*1000);
					if(diffTime>365) {
						Toast.makeText(InputGongsaTS.this, "반입기간은 1년을 초과할 수 없습니다.", Toast.LENGTH_SHORT).show();	
						return;
					}
				}
				else {
					if(inoutStartCal.after(inoutEndCal)) {
						Toast.makeText(InputGongsaTS.this, "반출 시작일을 종료일 이전으로 설정해주세요", Toast.LENGTH_SHORT).show();	
						return;
					}
					long diffTime = (inoutEndCal.getTimeInMillis()-inoutStartCal.getTimeInMillis()) / (24*60*60*1000);
					if(diffTime>365) {
						Toast.makeText(InputGongsaTS.this, "반출기간은 1년을 초과할 수 없습니다.", Toast.LENGTH_SHORT).show();	
						return;
					}
				}
			}
		}
	};
	
	//서버와의 통신 수행

	/**
	 * 통신 스레드 실행하기.
	 * 0 : form 설정을 위한 Query
	 * 1 : 저장 버튼클릭
	 * @param type
	 */
	private synchronized void sendRequest(int type) {
		if(ServerCheck.isAvailable()) { //다른 스레드에서 통신하고 있는지 체크
			// Shown here and hidden by PostRequestRunnable, which RequestThread posts at the end
			// of its run.
			progressBar.setVisibility(ProgressBar.VISIBLE);
			new RequestThread(this, type).start();
		}
		else {
			Toast.makeText(this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	//Views 값 설정
	private void initViews() {
		// Runs only after the network and login checks in onCreate pass, and after setContentView.
		// The intent must carry tsClass, because it is compared at once.
		Intent intent = getIntent();
		// Created here on the main thread so RequestThread can post UI work back to it.
		handler = new Handler();
		((TextView)findViewById(DrawableResources.titleText)).setText("토석정보 입력");
		progressBar = (ProgressBar)findViewById(DrawableResources.progressBar);
		
		
		//값 설정
		gongsaNum = intent.getStringExtra("gongsaNum");
		stage = intent.getStringExtra("stage");
		step = intent.getStringExtra("step");
		tsNum = intent.getStringExtra("tsNum");
		tsClass = intent.getStringExtra("tsClass");
		if(tsClass.equals("1")) {
			((TextView)findViewById(DrawableResources.inoutPlanTitle)).setText("반입 계획");
			((TextView)findViewById(DrawableResources.inoutStartTitle)).setText("반입 시작일");
			((TextView)findViewById(DrawableResources.inoutEndTitle)).setText("반입 종료일");
		}
		else {
			((TextView)findViewById(DrawableResources.inoutPlanTitle)).setText("반출 계획");
			((TextView)findViewById(DrawableResources.inoutStartTitle)).setText("반출 시작일");
			((TextView)findViewById(DrawableResources.inoutEndTitle)).setText("반출 종료일");
		}
		//날짜 설정 (DatePickerDialog의 월은 0부터 시작)
		todayCal = Calendar.getInstance();
		// Temp pickers default to today; inout pickers get their start values from loadFromTsInfo
		// instead.
		tempStartYear = todayCal.get(Calendar.YEAR); tempStartMonth = todayCal.get(Calendar.MONTH); tempStartDay = todayCal.get(Calendar.DAY_OF_MONTH);
		tempEndYear = todayCal.get(Calendar.YEAR); tempEndMonth = todayCal.get(Calendar.MONTH); tempEndDay = todayCal.get(Calendar.DAY_OF_MONTH);
		
		//공사명 입력 다이얼로그
		gongsaNameView = (TextView)findViewById(DrawableResources.gongsaNameText);
		// Inflated with no parent; the click listener detaches it before each new dialog.
		gongsaNameDialogView = View.inflate(this, LayoutResources.gongsaNameDialog, null);
		gongsaNameDialog = new AlertDialog.Builder(this);
		gongsaNameDialog.setTitle("공사명")
						.setView(gongsaNameDialogView)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The name is taken only when OK is pressed, trimmed, and copied
								// onto the form.
								gongsaName = ((EditText)gongsaNameDialogView.findViewById(DrawableResources.gongsaNameText)).getText().toString().trim();
								gongsaNameView.setText(gongsaName);								
							}
						});
		
		//등록
		registerForContextMenu(findViewById(DrawableResources.inoutPlanSelect));
		registerForContextMenu(findViewById(DrawableResources.satojangSelect));
		registerForContextMenu(findViewById(DrawableResources.planningSelect));
		findViewById(DrawableResources.inoutPlanSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.satojangSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.tempStartSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.tempEndSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.planningSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.gongsaNameSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.inoutStartSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.inoutEndSelect).setOnClickListener(clickListener);
		findViewById(DrawableResources.saveButton).setOnClickListener(clickListener);
		findViewById(DrawableResources.resetButton).setOnClickListener(clickListener);
		
		//Form 값 불러오기
		sendRequest(0);
	}
	
	/**
	 * Copies every value of tsInfo into the request fields, replacing any edits. Inout dates must
	 * be yyyyMMdd: characters 0-3 are the year, 4-5 the month, made 0-based by the minus one, and
	 * the rest the day, so "<year>0305" gives month index 2 and day 5. Text that does not parse
	 * this way throws NumberFormatException or StringIndexOutOfBoundsException.
	 */
	private void loadFromTsInfo() {
		tsKind = tsInfo.getTsKind();
		kindDetail = tsInfo.getKindDetail();
		amount = tsInfo.getAmount();
		inoutPlan = tsInfo.getInoutPlan();
		satojang = tsInfo.getSatojang();
		tempStartDate = tsInfo.getTempSDate();
		tempEndDate = tsInfo.getTempEDate();
		planning = tsInfo.getPlanning();
		gongsaName = tsInfo.getGongsaName();
		inoutStartYear = Integer.parseInt(tsInfo.getInoutSDate().substring(0, 4));
		inoutStartMonth = Integer.parseInt(tsInfo.getInoutSDate().substring(4, 6))-1;
		inoutStartDay = Integer.parseInt(tsInfo.getInoutSDate().substring(6));
		// A new calendar each time, so a load or reset drops the date picked into the old one.
		inoutStartCal = Calendar.getInstance();
		inoutStartCal.set(inoutStartYear, inoutStartMonth, inoutStartDay);
		inoutStartDate = tsInfo.getInoutSDate();
		inoutEndYear = Integer.parseInt(tsInfo.getInoutEDate().substring(0, 4));
		inoutEndMonth = Integer.parseInt(tsInfo.getInoutEDate().substring(4, 6))-1;
		inoutEndDay = Integer.parseInt(tsInfo.getInoutEDate().substring(6));
		inoutEndCal = Calendar.getInstance();
		inoutEndCal.set(inoutEndYear, inoutEndMonth, inoutEndDay);
		inoutEndDate = tsInfo.getInoutEDate();
	}
	
	/**
	 * Blanks the shown values before refreshDisplay fills them again, since refreshDisplay writes
	 * several rows only when they have stored values. The dialog's EditText gets the stored name
	 * rather than blank. The string and calendar fields are left alone here.
	 */
	private void clearFields() {
		((TextView)findViewById(DrawableResources.inoutPlanText)).setText("");
		((TextView)findViewById(DrawableResources.satojangText)).setText("");
		((TextView)findViewById(DrawableResources.tempStartText)).setText("");
		((TextView)findViewById(DrawableResources.tempEndText)).setText("");
		((TextView)findViewById(DrawableResources.planningText)).setText("");
		gongsaNameView.setText("");
		((EditText)gongsaNameDialogView.findViewById(DrawableResources.gongsaNameText)).setText(tsInfo.getGongsaName());
		((TextView)findViewById(DrawableResources.inoutStartText)).setText("");
		((TextView)findViewById(DrawableResources.inoutEndText)).setText("");
	}
	
	//기본정보 설정
	final void refreshDisplay() {
		// Called on the main thread by PostRequestRunnable after a load and by the reset button.
		// loadFromTsInfo must run first because every step below reads the fields it sets.
		// inoutPlan picks the layout for codes 0 to 4; any other code leaves row visibility as it
		// was.
		loadFromTsInfo();
		//현재단계 각 항목별 설정
		switch (Integer.parseInt(inoutPlan)) {
			case 0:	//계획 미정
				applyTypeLayout(0);
				break;			
			case 1:	//토취장 반입 또는 사토장 적치
				applyTypeLayout(1);
				break;
			case 2:	//타현장
				applyTypeLayout(2);
				break;
			case 3:	//타공구
				applyTypeLayout(3);
				break;
			case 4:	//민간사업자
				applyTypeLayout(4);
				break;
		}
		//기본 토석 정보 설정
		if(tsClass.equals("1")) {
			((TextView)findViewById(DrawableResources.basicInfoTitle)).setText("순성토 기본 정보");
		}
		else {
			((TextView)findViewById(DrawableResources.basicInfoTitle)).setText("사토 기본 정보");
		}
		((TextView)findViewById(DrawableResources.tsKindText)).setText(tsKind+"("+kindDetail+")");
		((TextView)findViewById(DrawableResources.amountText)).setText(amount);
		
		// The same plan code gets inbound or outbound wording.
		if(tsClass.equals("1")) {
			//반입계획 표시
			switch (Integer.parseInt(inoutPlan)) {
				case 0:	//미정
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("미정");
					break;				
				case 1:	//토취장 반입
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("토취장 반입");
					break;
				case 2: //타현장
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("타현장 반입");
					break;
				case 3: //타공구
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("동일사업 타 공구 반입");
					break;
				case 4: //민간사업자
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("민간사업자 반입");
					break;	
			}
		}
		else {
			//반출계획 표시
			switch (Integer.parseInt(inoutPlan)) {
				case 0:	//미정
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("미정");
					break;				
				case 1:	//사토장으로 반출
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("사토장(임시적치장)에 적치");
					break;
				case 2: //타현장
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("타현장 반출");
					break;
				case 3: //타공구
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("동일사업 타 공구 반출");
					break;
				case 4: //민간사업자
					((TextView)findViewById(DrawableResources.inoutPlanText)).setText("민간사업자 반출");
					break;	
				
			}
		}
		//사토장 분류설정
		if(satojang!=null && !satojang.equals("")) {
			if(satojang.equals("1")) {
				((TextView)findViewById(DrawableResources.satojangText)).setText("사토장으로 반출");
			}
			else if(satojang.equals("2")) {
				((TextView)findViewById(DrawableResources.satojangText)).setText("폐도로,임시 적치부지 등에 임시 적치");
			}
		}
		//임시적치 시작날짜 설정
		if(tempStartDate!=null && !tempStartDate.equals("")) {
			// tempStartDate was just copied from this getter, so the check above and this parse
			// read the same text; with no stored date the picker keeps its today default.
			tempStartYear = Integer.parseInt(tsInfo.getTempSDate().substring(0, 4));
			tempStartMonth = Integer.parseInt(tsInfo.getTempSDate().substring(4, 6))-1;
			tempStartDay = Integer.parseInt(tsInfo.getTempSDate().substring(6));
			tempStartCal = Calendar.getInstance();
			tempStartCal.set(tempStartYear, tempStartMonth, tempStartDay);
			((TextView)findViewById(DrawableResources.tempStartText)).setText(tempStartYear+"-"+(tempStartMonth+1)+"-"+tempStartDay);
		}
		//임시적치 종료일 설정
		if(tempEndDate!=null && !tempEndDate.equals("")) {
			tempEndYear = Integer.parseInt(tsInfo.getTempEDate().substring(0, 4));
			tempEndMonth = Integer.parseInt(tsInfo.getTempEDate().substring(4, 6))-1;
			tempEndDay = Integer.parseInt(tsInfo.getTempEDate().substring(6));
			tempEndCal = Calendar.getInstance();
			tempEndCal.set(tempEndYear, tempEndMonth, tempEndDay);
			((TextView)findViewById(DrawableResources.tempEndText)).setText(tempEndYear+"-"+(tempEndMonth+1)+"-"+tempEndDay);
		}
		//과업계획수립경로
		if(planning!=null && !planning.equals("")) {
			if(planning.equals("1")) {
				((TextView)findViewById(DrawableResources.planningText)).setText("토석정보공유시스템을 활용한 계획 수립");
			}
			else if(planning.equals("2")) {
				((TextView)findViewById(DrawableResources.planningText)).setText("지방자치단체 정보를 활용한 계획수립");
			}
			else if(planning.equals("3")) {
				((TextView)findViewById(DrawableResources.planningText)).setText("인근 현장을 대상으로 방문,현장조사를 이용한 계획수립");
			}
			else if(planning.equals("4")) {
				((TextView)findViewById(DrawableResources.planningText)).setText("기타");
			}
		}
		
		//다이얼로그 공사명 설정(현재 액티비티와 다이얼로그 모두)
		if(gongsaName!=null && !gongsaName.equals("")) {
			// The stored name goes to both the form text and the dialog's EditText, so the dialog
			// opens pre-filled.
			gongsaNameView.setText(gongsaName);
			((EditText)gongsaNameDialogView.findViewById(DrawableResources.gongsaNameText)).setText(gongsaName);
		}
		//반입시작일 설정
		if(inoutStartDate!=null && !inoutStartDate.equals("")) {	
			((TextView)findViewById(DrawableResources.inoutStartText)).setText(inoutStartYear+"-"+(inoutStartMonth+1)+"-"+inoutStartDay);
			
		}
		//반입종료일 설정
		if(inoutEndDate!=null && !inoutEndDate.equals("")) {
			((TextView)findViewById(DrawableResources.inoutEndText)).setText(inoutEndYear+"-"+(inoutEndMonth+1)+"-"+inoutEndDay);
		}
		
	}
	
	/**
	 * Sets all ten rows (five select rows and their labels) for a plan code, so for codes 0 to 4
	 * the result does not depend on the previous layout; other codes change nothing. Code 1 shows
	 * the site type row for outbound records only, plus the temp date rows when satojang is "2".
	 * Codes 2 to 4 show the name row and retitle it, and only code 2 adds the planning row.
	 */
	private void applyTypeLayout(int type) {
		switch (type) {
			case 0:			
				findViewById(DrawableResources.satojangSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.planningSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.gongsaNameSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.satojangLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.planningLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.gongsaNameLabel).setVisibility(View.GONE);
				break;
			case 1:
				//사토장 구분선택
				findViewById(DrawableResources.satojangSelect).setVisibility(View.VISIBLE);
				//적치기간 설정
				if(!tsClass.equals("1")) { 
					// satojang comes from tsInfo or from the site type menu, and is still null
					// when neither has set it.
					if("2".equals(satojang)) {
						findViewById(DrawableResources.tempStartSelect).setVisibility(View.VISIBLE);
						findViewById(DrawableResources.tempEndSelect).setVisibility(View.VISIBLE);
						findViewById(DrawableResources.tempStartLabel).setVisibility(View.VISIBLE);
						findViewById(DrawableResources.tempEndLabel).setVisibility(View.VISIBLE);
					}
					else {	//적치기간을 안보이도록 함
						findViewById(DrawableResources.tempStartSelect).setVisibility(View.GONE);
						findViewById(DrawableResources.tempEndSelect).setVisibility(View.GONE);
						findViewById(DrawableResources.tempStartLabel).setVisibility(View.GONE);
						findViewById(DrawableResources.tempEndLabel).setVisibility(View.GONE);
					}			
					findViewById(DrawableResources.planningSelect).setVisibility(View.GONE);
					findViewById(DrawableResources.gongsaNameSelect).setVisibility(View.GONE);
					findViewById(DrawableResources.satojangLabel).setVisibility(View.VISIBLE);
					findViewById(DrawableResources.planningLabel).setVisibility(View.GONE);
					findViewById(DrawableResources.gongsaNameLabel).setVisibility(View.GONE);
				}
				else {	//반입인 경우 모든 항목을 숨긴다
					// Inbound plan 1 hides the site type row that was made visible just above.
					findViewById(DrawableResources.satojangSelect).setVisibility(View.GONE);
					findViewById(DrawableResources.tempStartSelect).setVisibility(View.GONE);
					findViewById(DrawableResources.tempEndSelect).setVisibility(View.GONE);
					findViewById(DrawableResources.planningSelect).setVisibility(View.GONE);
					findViewById(DrawableResources.gongsaNameSelect).setVisibility(View.GONE);
					findViewById(DrawableResources.satojangLabel).setVisibility(View.GONE);
					findViewById(DrawableResources.tempStartLabel).setVisibility(View.GONE);
					findViewById(DrawableResources.tempEndLabel).setVisibility(View.GONE);
					findViewById(DrawableResources.planningLabel).setVisibility(View.GONE);
					findViewById(DrawableResources.gongsaNameLabel).setVisibility(View.GONE);
				}
				break;
			case 2: 				
				findViewById(DrawableResources.satojangSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.planningSelect).setVisibility(View.VISIBLE);
				findViewById(DrawableResources.gongsaNameSelect).setVisibility(View.VISIBLE);
				findViewById(DrawableResources.satojangLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.planningLabel).setVisibility(View.VISIBLE);
				findViewById(DrawableResources.gongsaNameLabel).setVisibility(View.VISIBLE);
				
				((TextView)findViewById(DrawableResources.gongsaNameTitle)).setText("타현장명");
				break;
			case 3: 
				
				findViewById(DrawableResources.satojangSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.planningSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.gongsaNameSelect).setVisibility(View.VISIBLE);
				findViewById(DrawableResources.satojangLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.planningLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.gongsaNameLabel).setVisibility(View.VISIBLE);
				
				((TextView)findViewById(DrawableResources.gongsaNameTitle)).setText("타공구명");
				break;
			case 4: 
				
				findViewById(DrawableResources.satojangSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.planningSelect).setVisibility(View.GONE);
				findViewById(DrawableResources.gongsaNameSelect).setVisibility(View.VISIBLE);
				findViewById(DrawableResources.satojangLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempStartLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.tempEndLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.planningLabel).setVisibility(View.GONE);
				findViewById(DrawableResources.gongsaNameLabel).setVisibility(View.VISIBLE);
				
				((TextView)findViewById(DrawableResources.gongsaNameTitle)).setText("민간사업자명");
				break;
		}		
	}
	
	//기본 정보 설정
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Network, then login, is checked before initViews. When either fails, only the notice is
		// shown and the form stays unwired, with handler and tsClass still null.
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutResources.inputGongsaTs);
		
		//check network connected
		if(!AppUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setTitle("안내")
				.setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(InputGongsaTS.this, ToCycleMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
		}
		else if(!AppUtil.loggedIn){
			new AlertDialog.Builder(this).setTitle("안내").setMessage("로그인 후 이용가능한 메뉴입니다.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(InputGongsaTS.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();	
				}
			}).show();
		}
		else {
			initViews();
		}
	}
	
	/**
	 * Builds the menu for the row that was opened and records it in menuMode.
	 * onContextItemSelected reads menuMode to tell the menus apart, since their item ids overlap.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if(v.getId()==DrawableResources.inoutPlanSelect) {
			String privateItemLabel = null;
			if(tsClass.equals("1")) { //반입계획선택
				menu.setHeaderTitle("반입 계획");
				menu.add(Menu.NONE, 0, 0, "미정");
				menu.add(Menu.NONE, 1, 0, "토취장 반입");
				menu.add(Menu.NONE, 2, 0, "타현장 반입");
				menu.add(Menu.NONE, 3, 0, "동일사업 타 공구 반입");
				privateItemLabel = "민간사업자 반입";
			}
			else {	//반출계획선택
				menu.add(Menu.NONE, 0, 0, "미정");
				menu.add(Menu.NONE, 1, 0, "사토장(임시적치장)에 적치");
				menu.add(Menu.NONE, 2, 0, "타현장 반출");
				menu.add(Menu.NONE, 3, 0, "동일사업 타 공구 반출");
				privateItemLabel = "민간사업자 반출";
			}
			// Item 4 is shared by both branches; only its label differs.
			menu.add(Menu.NONE, 4, 0, privateItemLabel);
			this.menuMode = 0;
		}
		else if(v.getId() == DrawableResources.satojangSelect) {
			menu.setHeaderTitle("사토장 구분");
			menu.add(Menu.NONE, 0, 0, "사토장으로 반출");
			menu.add(Menu.NONE, 1, 0, "폐도로,임시 적치부지 등에 임시 적치");
			this.menuMode = 1;
		}
		else if(v.getId() == DrawableResources.planningSelect) {
			menu.setHeaderTitle("계획수립경로");
			menu.add(Menu.NONE, 0, 0, "토석정보공유시스템을 활용한 계획 수립");
			menu.add(Menu.NONE, 1, 0, "지방자치단체 정보를 활용한 계획수립");
			menu.add(Menu.NONE, 2, 0, "인근 현장을 대상으로 방문,현장조사를 이용한 계획수립");
			menu.add(Menu.NONE, 3, 0, "기타");
			this.menuMode = 2;
		}
	}
	
	/**
	 * Applies the picked item to the menu recorded in menuMode. Plan items store their id as the
	 * code; site type and planning items store id plus one.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(menuMode==0) {			
			// For inbound items, item 1 is refused unless the stored plan is already "1". The
			// check reads tsInfo, not the edited inoutPlan; before tsInfo is loaded it is refused.
			if(tsClass.equals("1")) {	//순성토 메뉴선택
				//저장된 반입계획이 토취장 반입이 아니면 토취장 반입으로 설정할 수 없다.
				if(tsInfo == null || !tsInfo.getInoutPlan().equals("1")) {
					// Returning false here leaves inoutPlan and the layout unchanged.
					if(item.getItemId() == 1) {
						menuNoticeDialog = new AlertDialog.Builder(this);
						menuNoticeDialog.setTitle("안내").setMessage("모바일환경에서 토취장 반입으로 반입계획을 설정할 수 없습니다.")
						.setPositiveButton("확인", null);
						menuNoticeDialog.show();
						return false;
					}
				}
				switch (item.getItemId()) {
					case 0:	
						inoutPlan = "0";
						applyTypeLayout(0);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("미정");
						break;
					case 1://토취장 반입
						inoutPlan = "1";
						applyTypeLayout(1);						
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("토취장 반입");
						break;
					case 2://타현장 반입
						inoutPlan = "2";
						applyTypeLayout(2);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("타현장 반입");
						break;
					case 3://타공구 반입
						inoutPlan = "3";
						applyTypeLayout(3);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("동일사업 타 공구 반입");
						break;
					case 4://민간사업자 반입
						inoutPlan = "4";
						applyTypeLayout(4);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("민간사업자 반입");
						break;
				}
			}
			else {	//사토 메뉴 선택
				switch (item.getItemId()) {
					case 0:	
						inoutPlan = "0";
						applyTypeLayout(0);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("미정");
						break;
					case 1://사토장 적치
						inoutPlan = "1";
						applyTypeLayout(1);						
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("사토장(임시적치장)에 적치");
						break;
					case 2://타현장 반출
						inoutPlan = "2";
						applyTypeLayout(2);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("타현장 반출");
						break;
					case 3://타공구 반출
						inoutPlan = "3";
						applyTypeLayout(3);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("동일사업 타 공구 반출");
						break;
					case 4://민간사업자 반출
						inoutPlan = "4";
						applyTypeLayout(4);
						((TextView)findViewById(DrawableResources.inoutPlanText)).setText("민간사업자 반출");
						break;
				}
			}
		}
		else if(menuMode==1) { //사토장분류
			// Site type re-applies layout 1 so the temp rows follow the new value. Choosing "1"
			// hides them but keeps any picked temp dates, which save still sends.
			switch (item.getItemId()) {
				case 0:		
					satojang = "1";
					applyTypeLayout(1);
					((TextView)findViewById(DrawableResources.satojangText)).setText("사토장으로 반출");
					break;
				case 1:
					satojang = "2";
					applyTypeLayout(1);
					((TextView)findViewById(DrawableResources.satojangText)).setText("폐도로,임시 적치부지 등에 임시 적치");
					break;
			}
		}
		else if(menuMode==2) {
			switch (item.getItemId()) {
				case 0:		
					planning = "1";
					((TextView)findViewById(DrawableResources.planningText)).setText("토석정보공유시스템을 활용한 계획 수립");
					break;
				case 1:
					planning = "2";
					((TextView)findViewById(DrawableResources.planningText)).setText("지방자치단체 정보를 활용한 계획수립");
					break;
				case 2:
					planning = "3";
					((TextView)findViewById(DrawableResources.planningText)).setText("인근 현장을 대상으로 방문,현장조사를 이용한 계획수립");
					break;
				case 3:
					planning = "4";
					((TextView)findViewById(DrawableResources.planningText)).setText("기타");
					break;
				default:
					break;
			}
		}
		return super.onContextItemSelected(item);
	}	
	
	/**
	 * Activity.showDialog calls this only the first time an id is used and then reuses that
	 * dialog, so these fields seed each picker once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return new DatePickerDialog(this, dateSetListener, tempStartYear, tempStartMonth,tempStartDay);
		case 1:
			return new DatePickerDialog(this, dateSetListener, tempEndYear, tempEndMonth,tempEndDay);
		case 2:
			return new DatePickerDialog(this, dateSetListener, inoutStartYear, inoutStartMonth,inoutStartDay);
		case 3:
			return new DatePickerDialog(this, dateSetListener, inoutEndYear, inoutEndMonth,inoutEndDay);
		default:
			return null;
		}	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuResources.commonMenu, menu);
		return true;
	}

	/**
	 * Each common menu item opens its screen with CLEAR_TOP, which closes the activities above an
	 * existing instance of it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		if(item.getItemId()==DrawableResources.menuHome) {
			intent = new Intent(this, ToCycleMain.class);
		}
		else if(item.getItemId()==DrawableResources.menuLogin) {
			intent = new Intent(this, Login.class);
		}
		else if(item.getItemId()==DrawableResources.menuNotice) {
			intent = new Intent(this, Notice.class);
		}
		else if(item.getItemId()==DrawableResources.menuSetting) {
			intent = new Intent(this, Setting.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}	
}
