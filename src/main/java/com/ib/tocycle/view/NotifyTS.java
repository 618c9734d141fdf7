/*
 * Shows a checkable list of order records fetched from the server for the gongsaNum, stage and
 * step passed in the starting Intent, and forwards the chosen records to NotifyRegistForm.
 * onCreate checks the network and AppUtil.loggedIn before initViews reads the extras, builds the
 * list and starts loadList. loadList fetches on a worker thread and hands the parsed rows to the
 * main thread through handler, which appends them to items, the list that NotifyAdapter draws. Row
 * taps and checkbox clicks both flip the isSelected flag on the same OrderRecord objects, and the
 * register button reads those flags back.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.res.LayoutIds;
import app.res.LayoutResources;
import res.MenuResources;

import java.util.ArrayList;

import app.session.AppUtil;
import app.session.ServerCheck;

import app.model.OrderRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the order records for one gongsaNum/stage/step. Tapping rows or checkboxes flips each
 * record's isSelected flag, and the register button passes the tsNum of every flagged record to
 * NotifyRegistForm.
 */
public class NotifyTS extends Activity {

    private ListView listView;
    private NotifyAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Shared with NotifyAdapter by reference; the list itself is filled only by the runnable that
     * loadList posts to handler, so it is changed only on the UI thread.
     */
    private ArrayList<OrderRecord> items;

    /**
     * Written by the worker thread in loadList while parsing and not read anywhere else in this
     * class.
     */
    private JSONArray tsArray;
    private JSONObject tsObject;
    /**
     * Created in initViews on the main thread, so runnables posted to it from the worker thread
     * run on the UI thread.
     */
    private Handler handler;

    private String gongsaName;
    private String gongsaNum;
    private String stage;
    private String step;
    /**
     * Not part of the query; it is only forwarded to NotifyRegistForm by the register button.
     */
    private String seq;

    /**
     * Starts the fetch only when ServerCheck.isAvailable() is true, and otherwise shows the busy
     * toast. The synchronized lock is held only while the thread is started; the request and
     * parsing run on the new thread, and every view change is posted back through handler.
     */
    private synchronized void loadList(){
        if(ServerCheck.isAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Built by plain concatenation, e.g. gongsaNum 12, stage 1 and step 2 give
                    // gongsaNum=12&stage=1&step=2.
                    String param = "gongsaNum="+gongsaNum+"&stage="+stage+"&step="+step;
                    // When requestServer returns false, the thread returns at once and posts
                    // nothing back.
                    if(!ServerCheck.requestServer("https://www.soilexchange.example/mobile/notifyTSList.asp", param, NotifyTS.this, handler)) return;
                    tsArray = ServerCheck.getResponseArray();
                    // Rows are collected in a local list rather than in items, so the adapter's
                    // list is not touched from this worker thread.
                    final ArrayList<OrderRecord> rows = new ArrayList<OrderRecord>(); // handed to items on the main thread
                    try {
                        // A null response shows the generic error toast; rows stays empty, but the
                        // final post below still runs and hides the progress bar.
                        if(tsArray == null){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NotifyTS.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else{
                            // An empty array makes getJSONObject(0) throw JSONException, which the
                            // catch below absorbs, leaving rows empty.
                            tsObject = tsArray.getJSONObject(0);
                            // The single OrderRecord(true) stands for "no result". The adapter
                            // draws any row whose isEmpty is true with the no-result layout.
                            if(tsObject.has("isEmpty")) rows.add(new OrderRecord(true)); // 조회 결과가 없음
                            else {
                                // 조회 결과가 있음
                                for(int i=0; i<tsArray.length(); i++) {
                                    // Each element must carry all seven string keys; a missing one
                                    // throws JSONException and stops the loop.
                                    tsObject = tsArray.getJSONObject(i);
                                    rows.add(new OrderRecord(tsObject.getString("tsNum"), tsObject.getString("tsClass"),
                                            tsObject.getString("tsKind"), tsObject.getString("kindDetail"), tsObject.getString("amount"),
                                            tsObject.getString("statusName"),tsObject.getString("status")));
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // Rows added before a parse failure are kept and are still posted below.
                        System.out.println("JSONE IOException occured");
                    }
                    // Placed after the try block, so it runs on every path that got a response:
                    // rows, possibly empty, are appended and the progress bar is hidden.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Appends without clearing, so items only grows here.
                            items.addAll(rows);
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            };
            thread.start();
        }
        else{
            Toast.makeText(this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Must run after setContentView because it looks up views. loadList starts before the adapter
     * exists; this works because the posted runnable waits for the main thread, which is busy in
     * onCreate until initViews returns, so adapter is set before notifyDataSetChanged is called.
     */
    private void initViews(){
        Intent intent = getIntent();

        items = new ArrayList<OrderRecord>();
        handler = new Handler();
        gongsaName = intent.getStringExtra("gongsaName");
        gongsaNum = intent.getStringExtra("gongsaNum");
        stage = intent.getStringExtra("stage");
        step = intent.getStringExtra("step");
        seq = intent.getStringExtra("seq");

        TextView textView = (TextView) findViewById(LayoutIds.textTitle);
        textView.setText("맞춤 알림");
        textView = (TextView) findViewById(LayoutIds.textGongsa);
        textView.setText(gongsaName);

        listView = (ListView) findViewById(LayoutIds.list);
        listView.setOnItemClickListener(itemClickListener);

        // The header takes list position 0, which is why the item click listener subtracts one
        // from position.
        View headerView = View.inflate(this, LayoutResources.notify_header, null);
        listView.addHeaderView(headerView);

        progressBar = (ProgressBar) findViewById(LayoutIds.progressBar);
        loadList();

        // The adapter holds this same items list, so rows appended later appear after
        // notifyDataSetChanged.
        adapter = new NotifyAdapter(this, items);
        listView.setAdapter(adapter);
        // 등록버튼
        findViewById(LayoutIds.buttonRegist).setOnClickListener(buttonClickListener);
    }
    // 버튼 클릭 리스너
    private final View.OnClickListener buttonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // While ServerCheck.isAvailable() is false, the register button only shows the busy
            // toast.
            if(ServerCheck.isAvailable()){
                // 등록버튼
                Intent intent = new Intent(NotifyTS.this, NotifyRegistForm.class);
                // Walks items in order, so tsNum values keep list order; with rows 1 and 3
                // flagged, the list holds row 1's tsNum, then row 3's.
                ArrayList<String> tsNumList = new ArrayList<String>();
                for(int i=0; i<items.size(); i++){
                    // isSelected doubles as the selection flag, so only flagged records are sent.
                    if(!items.get(i).isSelected()) continue;
                    tsNumList.add(items.get(i).getTsNum());
                }
                // With nothing flagged, the form is not opened and a toast asks for a selection
                // instead.
                if(tsNumList.size() > 0) {
                    // NotifyRegistForm receives the chosen tsNums under the key tsNum, together
                    // with the same gongsaNum, stage, step and seq this activity was started with.
                    intent.putStringArrayListExtra("tsNum", tsNumList);
                    intent.putExtra("gongsaNum", gongsaNum);
                    intent.putExtra("stage", stage);
                    intent.putExtra("step", step);
                    intent.putExtra("seq", seq);

                    startActivity(intent);
                }
                else Toast.makeText(NotifyTS.this, "토석을 선택해 주세요.", Toast.LENGTH_SHORT).show();
            }
            else Toast.makeText(NotifyTS.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    };
    // 터치한 리스트 아이템의 onClick 설정을 추가하기 위해 OnItemClickListener를 추가
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // While ServerCheck.isAvailable() is false, taps change nothing and show the busy
            // toast.
            if(ServerCheck.isAvailable()) {
                // 헤더를 제외한 항목의 토석 체크 on/off
                if (position > 0 && !items.get(position - 1).isEmpty() && !items.get(position - 1).getStatus().equals("C")) {
                    // position - 1 turns the list position back into an index in items. Position 0
                    // is the header. Empty rows, such as the no-result row, and rows without a
                    // checkbox (status "C") never toggle.
                    items.get(position - 1).setSelected(!items.get(position - 1).isSelected());
                    // view is the tapped row, so its CheckBox is set in place to match the new
                    // flag, without redrawing the list.
                    CheckBox checkBox = (CheckBox) view.findViewById(LayoutIds.check);
                    checkBox.setChecked(items.get(position - 1).isSelected());
                }
            }
            else Toast.makeText(NotifyTS.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.activity_notify_ts);

        // When offline, only the dialog is shown and initViews never runs; confirming opens
        // ToCycleMain with FLAG_ACTIVITY_CLEAR_TOP.
        if(!AppUtil.isNetworkConnected(this)){ // 인터넷 연결 점검
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다."+"네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(NotifyTS.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
        else{
            // Setting's logout sets AppUtil.loggedIn to false, so this branch is the
            // logged-out case. The views and the list are only set up when it is true.
            if(AppUtil.loggedIn) initViews();
            else{
                // 현재 로그아웃 상태이므로 사용 불가능 안내 다이얼로그 show
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("안내")
                        .setMessage("로그인 후 이용가능한 메뉴입니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(NotifyTS.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // finish() closes this screen once Login is started, since its
                                // views were never set up.
                                finish();
                            }
                        });
                builder.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Each recognised item id opens its screen with FLAG_ACTIVITY_CLEAR_TOP; the return value
        // then comes from the superclass.
        Intent intent = null;
        int itemId = item.getItemId();
        if(itemId == LayoutIds.menu_home) intent = new Intent(this, ToCycleMain.class);
        else if(itemId == LayoutIds.menu_login) intent = new Intent(this, Login.class);
        else if(itemId == LayoutIds.menu_notice) intent = new Intent(this, Notice.class);
        else if(itemId == LayoutIds.menu_setting) intent = new Intent(this, Setting.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent); // 인텐트만 생성하고 아무런 동작을 안했으므로 실행시킨다
        return super.onOptionsItemSelected(item);
    }
    // 현 프로젝트에서 사용된 custom adapter
    class NotifyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<OrderRecord> items;

        /**
         * Keeps the list reference it is given, so it sees whatever loadList appends later.
         */
        public NotifyAdapter(Context context, ArrayList<OrderRecord> list){
            this.items = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount(){
            return items.size();
        }
        public Object getItem(int position){
            return items.get(position);
        }
        /**
         * Row ids are simply indexes into items.
         */
        public long getItemId(int position){
            return position;
        }
        /**
         * position counts items only, because the ListView maps the header out before calling.
         * Position 0 is therefore the first OrderRecord.
         */
        public View getView(int position, View convertView, ViewGroup parent){
            View view = convertView;

            // An empty row always inflates a new no-result view and ignores convertView.
            if(items.get(position).isEmpty()){
                view = inflater.inflate(LayoutResources.notify_manager_noresult, parent, false);
            }
            else{
                if(view == null) view = inflater.inflate(LayoutResources.notify_manager_list, parent, false);

                TextView textView = (TextView) view.findViewById(LayoutIds.textNumber);
                // The display number is one-based: items index 0 shows "1".
                textView.setText((position+1)+"");
                textView = (TextView) view.findViewById(LayoutIds.textTSKind);
                // Shows tsClass followed by tsKind in parentheses; tsClass X with tsKind Y gives
                // X(Y).
                textView.setText(items.get(position).getTsClass() + "(" + items.get(position).getTsKind() + ")");
                textView = (TextView) view.findViewById(LayoutIds.textDetailAmount);
                // kindDetail goes on the first line and the amount in parentheses on the second.
                textView.setText(items.get(position).getKindDetail() +"\n("+items.get(position).getAmount()+")");
                textView = (TextView) view.findViewById(LayoutIds.textStep);
                textView.setText(items.get(position).getStatusName());

                if(!items.get(position).getStatus().equals("C")) {      // 상태가 "C"가 아닐경우
                    view.findViewById(LayoutIds.check).setVisibility(View.VISIBLE);    // 체크박스 visible
                    // The checked state is set again from isSelected on every bind, because
                    // convertView may be a recycled row that still shows another record's state.
                    if(items.get(position).isSelected()) ((CheckBox) view.findViewById(LayoutIds.check)).setChecked(true);
                    else ((CheckBox) view.findViewById(LayoutIds.check)).setChecked(false);
                    // The tag carries the items index to the click listener below; it is set only
                    // for rows whose checkbox is shown.
                    view.findViewById(LayoutIds.check).setTag(position);
                }
                else view.findViewById(LayoutIds.check).setVisibility(View.INVISIBLE);    //체크박스 invisible

                // 체크박스 선택 변경 리스너
                view.findViewById(LayoutIds.check).setOnClickListener(new View.OnClickListener() {
                    // A new listener is attached on every bind. itemIndex is read from the tag at
                    // click time, not captured from position.
                    int itemIndex;
                    @Override
                    public void onClick(View v) {
                            itemIndex = Integer.parseInt(v.getTag().toString());
                            // Only the flag is flipped here; the CheckBox has already toggled its
                            // own checked state on the click, so the two stay in step.
                            items.get(itemIndex).setSelected(!items.get(itemIndex).isSelected());
                    }
                });
            }

            return view;
        }
    }

}
