/*
 * Shows a paged, searchable list of construction projects fetched from a server and opens the
 * picked one in InputGongsaDetail. onCreate checks the network and login state, then initViews
 * builds the list with a header, a read-more footer and a GongsaAdapter, and calls loadList.
 * loadList runs the request on a worker thread and parses a JSON array whose element 0 holds the
 * last, totalCnt and isEmpty fields and whose later elements are rows. All UI changes are posted
 * back through handler. The items list is shared by the activity and the adapter, while page,
 * searchName and stage are read by the worker thread to build each request. onResume reloads from
 * page 1 on every resume after the first.
 */
package com.ib.tocycle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.DetailRecord;
import res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutIds;
import app.res.LayoutResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 공사 목록 보기 클래스
public class InputGongsa extends AppCompatActivity{
    /**
     * Assigned on the worker thread in loadList and read again inside the footer runnable that
     * thread posts.
     */
    private JSONArray response;
    /**
     * Holds the metadata object at index 0 first, then is reused for each row object during the
     * parse loop.
     */
    private JSONObject currentItem;
    /**
     * Created in initViews on the main thread, so runnables posted to it run on the UI thread; it
     * is also passed to ServerCheck.requestServer.
     */
    private Handler handler;
    private ListView listView;
    /**
     * Wraps the same list instance as items, so changes to items appear only after
     * notifyDataSetChanged.
     */
    private GongsaAdapter adapter;
    /**
     * The only row store. It is emptied by a search or by onResume and filled by the last runnable
     * that loadList posts, and all three run on the UI thread.
     */
    private ArrayList<DetailRecord> items;
    /**
     * Added to the list only when the server's last flag is "0". It is removed when the flag is
     * "1" and before a new search.
     */
    private LinearLayout footerView;
    private ProgressBar progressBar;

    /**
     * Pages start at 1; the read-more button increments and a search or a later resume resets it.
     */
    private int page = 1;
    /**
     * Stays false until the first parse that yields rows; after that, the runnable posted at that
     * point also refreshes the adapter.
     */
    private boolean initialized = false;
    /**
     * Sent through ToCycleSearchResult.encodeParam as gongsaName, so the first load and an empty
     * search box both request an unfiltered list.
     */
    private String searchName =""; // 공사 검색용
    /**
     * Sent with every request and compared against each record's getStage in getView.
     */
    private int stage = 0;
    /**
     * Lets onResume tell the first resume after onCreate apart from later ones.
     */
    private boolean resumed = false;

    /**
     * Opens a detail screen only while ServerCheck reports no request in progress. Otherwise it
     * shows a busy toast.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // A single Intent field that is reassigned on each qualifying click.
        Intent intent;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            if(ServerCheck.isAvailable()) {
                // 헤더를 제외한 항목만 처리
                if (position > 0) {
                    // Position 0 is the header view, so list position n maps to items index n-1. A
                    // row whose getGongsaNum is "0" opens nothing.
                    if (!items.get(position-1).getGongsaNum().equals("0")) {
                    intent = new Intent(InputGongsa.this, InputGongsaDetail.class);
                        // getGongsaNum, getStage and getStep are sent as gongsaNum, stage and step.
                        intent.putExtra("gongsaNum", items.get(position - 1).getGongsaNum());
                        intent.putExtra("stage", items.get(position - 1).getStage());
                        intent.putExtra("step", items.get(position - 1).getStep());
                    startActivity(intent);
                }
            }
            }
            else{
                // Shown when another server request is still running, so the tap is dropped rather
                // than queued.
                Toast.makeText(InputGongsa.this,"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.",Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Shared by the read-more button in the footer and the search button, and identified by view
     * id.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == IdResources.btn_read_more) {
                // The next page is appended to the existing rows, because items is not cleared on
                // this path. The page advances only when loadList below can start the request.
                if(ServerCheck.isAvailable()) {
                    // For example, page 1 becomes 2, and loadList then requests the second page
                    // with the same searchName.
                    page += 1;
                }
            }
            else if(view.getId() == IdResources.search_button) {
                // Search text is taken as typed, and an empty box clears the filter.
                EditText edText = (EditText) findViewById(IdResources.search);
                searchName = edText.getText().toString();
                // A new search restarts paging, and the list is emptied so the new results are not
                // appended to the old ones.
                page = 1;
                // Passing the list to its own removeAll empties it.
                items.removeAll(items);
                adapter.notifyDataSetChanged();
                // The footer comes back only if the new result reports more pages.
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                // Hides the soft keyboard that the search field opened.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
            }
            else {
                // Clicks from any other view start no request.
                return;
            }
            // If the server is busy on the read-more path, page has not been advanced, and
            // loadList shows the busy toast instead.
            loadList();
        }
    };

    /**
     * Synchronized on the activity. Each call that finds ServerCheck available shows the progress
     * bar and starts its own worker thread.
     */
    private synchronized void loadList() {
        if(ServerCheck.isAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread(){
                @Override
                public void run(){
                    // Rows are built off the UI thread and handed to items only in the last posted
                    // runnable, so the worker does not touch the adapter's list.
                    final ArrayList<DetailRecord> rows = new ArrayList<DetailRecord>();
                    // The request takes the company number, user id, page, encoded search name and
                    // stage, for example comNum=X&memNum=Y&page=2&gongsaName=...&stage=0. Only the
                    // search name is encoded.
                    String data = "comNum=" + AppUtil.companyNum+"&memNum="+AppUtil.userId+"&page="+page+"&gongsaName="+ToCycleSearchResult.encodeParam(searchName)+"&stage="+stage;
                    // When requestServer returns false the thread ends here, and none of the
                    // runnables below are posted.
                    if(!ServerCheck.requestServer("https://www.server.example/mobile/InputGongsa.asp",data,InputGongsa.this,handler)) {
                        return ;
                    }
                    // The parsed result of the request just made, fetched from ServerCheck.
                    response = ServerCheck.getResponseArray();
                    try {
                        if (response == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(InputGongsa.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Element 0 is metadata, not a row.
                            currentItem = response.getJSONObject(0);
                            // 마지막 결과 안내 및 추가 목록 읽기 버튼 처리
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A last value of "0" means more pages exist, so the
                                        // footer is added once. A value of "1" removes it, and any
                                        // other value leaves it as it is.
                                        if (response.getJSONObject(0).getString("last").equals("0")) {
                                            if (listView.getFooterViewsCount() < 1) {
                                                listView.addFooterView(footerView);
                                            }
                                        } else if(response.getJSONObject(0).getString("last").equals("1") && listView.getFooterViewsCount() > 0) {
                                                listView.removeFooterView(footerView);
                                        }
                                        // For example, a totalCnt of "37" is shown as "(37건)".
                                        showTotalCount(response.getJSONObject(0).getString("totalCnt"));
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // An isEmpty value of "1" yields one placeholder row with gongsaNum
                            // "0". getView draws it with the no-data layout, and the click
                            // listener opens nothing for it.
                            if (currentItem.getString("isEmpty").equals("1")) {
                                rows.add(new DetailRecord(0, "데이터가 없습니다.", 0, "0", 0, 0, 0, 0));
                            } else {
                                // Starts at 1 to skip the metadata, so an array of length 11 gives
                                // 10 rows.
                                for (int i = 1; i < response.length(); i = i + 1) {
                                    currentItem = response.getJSONObject(i);
                                    // Constructor order is no, gongsaName, status, gongsaNum,
                                    // stage, step, sato, sungto; getView reads them back through
                                    // getStatus, getGongsaName, getStage, getStep, getSato and getSungto.
                                    rows.add(new DetailRecord(currentItem.getInt("no"), currentItem.getString("gongsaName"), currentItem.getInt("status"), currentItem.getString("gongsaNum"), currentItem.getInt("stage"),currentItem.getInt("step"),currentItem.getInt("sato"), currentItem.getInt("sungto")));
                                }
                                // Posted before the final runnable, so this refresh runs before
                                // the rows are added. The final runnable's refresh is the one that
                                // shows them.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (initialized) {
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            initialized = true;
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // A bad field stops the loop, but the rows parsed before it are still
                        // added by the runnable below, while the refresh runnable above is
                        // skipped.
                        e.printStackTrace();
                    }
                    // Posted after the try block, so the rows are added (on the UI thread), the adapter
                    // refreshed and the progress bar hidden even when the response is null or a
                    // JSONException cut the parsing short.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Appends the rows, so read-more pages accumulate under the earlier
                            // ones.
                            items.addAll(rows);
                            adapter.notifyDataSetChanged();
                            // Hidden here on every path that got past the request call.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }.start();
        }
        else{
            // Busy toast shown instead of starting a second request.
            Toast.makeText(InputGongsa.this,"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs only from onCreate, and only when the network is connected and the user is logged in.
     * Otherwise items and adapter stay null, which is why onResume checks items.
     */
    private void initViews(){
        items = new ArrayList<DetailRecord>();
        TextView title = (TextView) findViewById(IdResources.title);
        title.setText("토석정보 입력");
        // A no-argument Handler binds to the calling thread's looper, which is the main thread
        // here.
        handler = new Handler();

        listView=(ListView)findViewById(IdResources.listview);
        listView.setOnItemClickListener(itemClickListener);
        // 리스트 헤더 추가
        View headerLayout = View.inflate(this, LayoutIds.header_gongsa_list, null);
        // The header is added before setAdapter, so list positions are one ahead of items indices,
        // as the click listener assumes.
        listView.addHeaderView(headerLayout);
        // get InflaterLayout
        footerView = (LinearLayout) View.inflate(this, LayoutIds.footer_read_more, null);
        progressBar = (ProgressBar) findViewById(IdResources.progress);
        // loadList runs before the adapter exists, but its UI updates are posted to the main
        // thread and can only run after initViews returns, so adapter is assigned by then. The rows
        // are added there to the same items list the adapter is given.
        loadList();
        // Receives the activity's own items list rather than a copy.
        adapter = new GongsaAdapter(InputGongsa.this
                ,items);
        listView.setAdapter(adapter);
        // The read-more button is found inside the footer view, because the footer is not part of
        // the activity layout.
        Button moreButton = (Button)footerView.findViewById(IdResources.btn_read_more);
        moreButton.setOnClickListener(buttonClickListener);
        // The search button shares the same listener, which tells the two apart by id.
        Button search = (Button) findViewById(IdResources.search_button);
        search.setOnClickListener(buttonClickListener);
    }

    // 전체 목록 건수 출력
    private void showTotalCount(String message)
    {
        // Called only from a runnable posted to the UI thread, so it can set the view text
        // directly.
        TextView msgView = (TextView)findViewById(IdResources.total_count);
        msgView.setText("(" + message + "건)");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById in initViews or showTotalCount.
        setContentView(LayoutIds.activity_input_gongsa);

        // When offline, the dialog's button returns to ToCycleMain with CLEAR_TOP, and no list is
        // built.
        if(!AppUtil.isNetworkConnected(this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(InputGongsa.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
        else if (AppUtil.loggedIn) {
            // Builds the views and starts the first page load.
            initViews();
        }
        else {
            // When not logged in, the dialog sends the user to Login and finishes this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("안내")
                    .setMessage("로그인 후 이용가능한 메뉴입니다.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(InputGongsa.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
            builder.show();
        }
    }
    /**
     * An inner class, so getView reads the activity's stage field. It inflates a new row view on
     * every call.
     */
    class GongsaAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private ArrayList<DetailRecord> items;
        /**
         * Set by the switch in getView only for record stages 1 to 4, so other values keep the
         * label from an earlier row.
         */
        private String stageName;

        // adapter 생성자
        public GongsaAdapter(Context context,ArrayList<DetailRecord> items){
            // Keeps a reference to the caller's list, so rows added to the activity's items show
            // up here after notify.
            this.items = items ;
            inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // 아이템 개수 반환
        @Override
        public int getCount(){
            // Counts the placeholder row too, so an empty result still shows one row.
            return items.size();
        }

        //포지션 번의 DetailRecord  클래스 객체 반환
        @Override
        public Object getItem(int position){
            return items.get(position);
        }
        //포지션을 ID로 반환
        @Override
        public long getItemId(int position){
            // The id is just the position, because rows carry no stable id.
            return position;
        }
        //position 번의 DB레코드를 이용해 화면에 뿌려줄 View 객체 반환
        @Override
        public View getView (int position,View convertView,ViewGroup parent){

            //공사  상태 표시
            View rowView;
            // 데이터 유무에 따라
            if(items.get(position).getGongsaNum().equals("0") || items.get(position).getGongsaNum() == null || items.get(position).getGongsaNum() == "") {
                // The placeholder row from an isEmpty response has gongsaNum "0" and gets the
                // no-data layout.
                rowView = (View) inflater.inflate(LayoutIds.fragment_nodata, parent, false);
            }
            else {
                // A real project row fills the number, name, amount and stage/status columns
                // below.
                rowView = (View) inflater.inflate(LayoutIds.fragment_gongsa_list, parent, false);
                // A status above 0 shows getNo in the first column; above 1 the status reads as
                // published.
                if(items.get(position).getStatus() > 0){
                    ((TextView) rowView.findViewById(IdResources.list_gongsa_number)).setText("" + items.get(position).getNo());
                }
                else{
                    ((TextView) rowView.findViewById(IdResources.list_gongsa_number)).setText("");
                }
                ((TextView) rowView.findViewById(IdResources.list_gongsa_name)).setText(items.get(position).getGongsaName());

                // Shows one or both soil amounts. For example, sato 120 and sungto 0 gives only
                // "사토" with (120). When both are 0 or below, the amount view keeps its layout
                // text.
                if(items.get(position).getSato() > 0 && items.get(position).getSungto() > 0 ) {
                    ((TextView) rowView.findViewById(IdResources.list_ts_amount)).setText("사토\r\n(" + items.get(position).getSato() + ")\r\n순성토\r\n(" + items.get(position).getSungto() + ")");
                }
                else if(items.get(position).getSato() >  0 && items.get(position).getSungto() <= 0){
                    ((TextView) rowView.findViewById(IdResources.list_ts_amount)).setText("사토\r\n(" + items.get(position).getSato() + ")");
                }
                else if(items.get(position).getSato() <= 0 && items.get(position).getSungto() > 0){
                    ((TextView) rowView.findViewById(IdResources.list_ts_amount)).setText("순성토\r\n(" + items.get(position).getSungto() + ")");
                }

                // With stage 0 the label comes from the record's own stage. For example, stage 3
                // with status 2 reads as "시공단계" plus "공시".
                if (stage == 0) {
                    int recordStage = items.get(position).getStage();
                    switch (recordStage) {
                        case 1:
                            stageName = "기본설계";
                            break;
                        case 2:
                            stageName = "실시설계";
                            break;
                        case 3:
                            stageName = "시공단계";
                            break;
                        case 4:
                            stageName = "준공";
                            break;
                    }
                    if (items.get(position).getStatus() > 1) {
                        ((TextView) rowView.findViewById(IdResources.list_stage_status)).setText(stageName + "\r\n" + "공시");
                    } else {
                        ((TextView) rowView.findViewById(IdResources.list_stage_status)).setText(stageName + "\r\n" + "작성중");
                    }
                } else
                    if (items.get(position).getStage() > stage) {
                        // 공시 종료
                        ((TextView) rowView.findViewById(IdResources.list_stage_status)).setText("공시종료");
                    } else {
                        // Status above 1 is the published state; at stage 4 it reads as completion,
                        // otherwise as change number getStep.
                        if (items.get(position).getStatus() > 1) {
                            // At stage 4 a published record reads as "준공" instead of a change
                            // number.
                            if(stage == 4) {
                                ((TextView) rowView.findViewById(IdResources.list_stage_status)).setText("준공");
                            }
                            else {
                                ((TextView) rowView.findViewById(IdResources.list_stage_status)).setText("변경" + items.get(position).getStep() + "차");
                            }
                        } else {
                            ((TextView) rowView.findViewById(IdResources.list_stage_status)).setText("작성중");
                        }
                    }
                }
                // Each call returns the freshly inflated view.
                return rowView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Sets the action bar title and icon before inflating the restart menu.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("토석정보공유시스템");
        actionBar.setIcon(getResources().getDrawable(DrawableIds.action_bar_icon));

        // The menu supplies the five restart items handled below.
        getMenuInflater().inflate(LayoutResources.restartMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each restart item finishes this screen and relaunches the app's launch activity with
        // globalRestart set to "1" through "5". The branches differ only in that value.
        int id = item.getItemId();
        Intent intent;
        if (id == IdResources.menu_restart1){
            finish();
            // The launch intent comes from the package manager for this app's own package.
            intent =getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // CLEAR_TOP with NEW_TASK brings the launch activity to the front and clears whatever
            // is above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("globalRestart","1");
            startActivity(intent);
        } else if(id == IdResources.menu_restart2){
            finish();
            intent =getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("globalRestart","2");
            startActivity(intent);
        } else if(id== IdResources.menu_restart3){
            finish();
            intent =getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("globalRestart","3");
            startActivity(intent);
        } else if (id == IdResources.menu_restart4) {
            finish();
            intent =getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("globalRestart","4");
            startActivity(intent);
        } else if (id == IdResources.menu_restart5) {
            finish();
            intent =getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("globalRestart","5");
            startActivity(intent);
        }
        else {

            // Items that are not restart items go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks a restart item as consumed.
        return true;
    }
    @Override
    public void onResume(){
        super.onResume();
        AppUtil.logVerbose("OnResume");
        // The first resume follows onCreate, which already loaded the list, so only later resumes
        // clear and reload, from the first page.
        if(resumed && items != null) {
            // Clearing first keeps repeated resumes from piling up duplicate pages. page is reset,
            // so the reload starts from the first page with the current searchName.
            items.clear();
            page = 1;
            adapter.notifyDataSetChanged();
            loadList();
        }
        else
            resumed = true;
    }
    }
