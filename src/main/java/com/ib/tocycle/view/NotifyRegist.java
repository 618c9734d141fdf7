/*
 * Shows the signed-in user's works for which alerts can be set, loaded page by page from a server,
 * and lets the user open the alert setup screen (NotifyTS) for one of them. onCreate checks the
 * network and the login state before initViews builds the list and calls loadPage. loadPage runs
 * each request on a worker thread: element 0 of the response array is a metadata object, later
 * elements are rows. Results reach the main thread through the Handler, which appends them to the
 * items list that GongsaAdapter draws. Tapping a row that already has an alert asks for
 * confirmation, then loadPage(1) deletes the old setting before opening NotifyTS, and
 * ServerCheck.isAvailable gates every request.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DrawableResources;
import app.res.LayoutIds;
import app.res.LayoutResources;

import java.util.ArrayList;

import app.session.AppUtil;
import app.session.ServerCheck;

import app.model.UserRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyRegist extends Activity {
    
    private ListView listView;
    /**
     * Written by the worker thread and read by the Runnables it posts; each Runnable reads these
     * fields when it runs on the main thread, not when it was posted.
     */
    private JSONObject jsonItem;
    private GongsaAdapter adapter;
    /**
     * Page number sent with each list request; it starts at 1 and only the more button raises it.
     */
    private int page = 1;
    /**
     * Rows shown so far, with the header excluded, so list position p maps to items index p - 1.
     * GongsaAdapter holds this same list object, so rows appended here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<UserRecord> items;
    /**
     * Created in initViews on the main thread, so every post from the worker runs on the main
     * thread in the order it was posted.
     */
    private Handler handler;
    private JSONArray jsonArray;
    /**
     * Inflated once and attached to the list only while the server reports more pages ("last"
     * equal to "0").
     */
    private LinearLayout footerView;
    /**
     * Items index of the row the user confirmed to re-register; loadPage(1) reads it for both the
     * delete request and the NotifyTS extras.
     */
    private int selectedPosition;

    private AlertDialog.Builder dialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        //requestWindowFeature처리 => 타이틀 바(title bar) 제거 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // The content view is set before either branch, so the dialogs appear over the empty
        // screen and findViewById works in initViews.
        setContentView( LayoutIds.notifyRegist );
        AlertDialog.Builder builder;     //팝업창생성
        
            //인터넷 연결 여부 체크 및 분기
            if(!AppUtil.isNetworkConnected(this))
            {
            // No network: OK opens the main screen with CLEAR_TOP. This screen itself is not
            // finished here, unlike the login branch below.
            builder = new AlertDialog.Builder(this);
                    builder.setTitle("안내").setMessage("네트워크에 연결되어 있지 않습니다." +
                        "네트워크 연결후 다시 시도해 주세요.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(NotifyRegist.this, ToCycleMain.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        }
                })
                .show();
        
            }
        //loggedIn일때 initViews() 실행
        else
        {
            // The list is only built and loaded for a logged-in user; otherwise no request is made
            // and the fields set in initViews stay null.
            if(AppUtil.loggedIn)
            {
                initViews();
            }
            //loggedIn가 아닐때 안내 후 Login화면으로 전환
            else
            {
                builder = new AlertDialog.Builder(this);
                builder.setTitle("안내").setMessage("로그인 후 이용가능한 메뉴입니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(NotifyRegist.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // finish is called as well, so Back from the login screen does not
                                // return to this empty screen.
                                finish();
                            }
                        })
                        .show();
            }
        }

    }
    
    /**
     * Returning true makes the shared common menu visible on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(LayoutResources.commonMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        
        // Each of the four menu ids maps to one screen, which is started with CLEAR_TOP so an
        // existing instance further down the task is reused.
        if( item.getItemId() == DrawableResources.menuHome ) {
            intent = new Intent( this, ToCycleMain.class );
        } else if( item.getItemId() == DrawableResources.menuLogin ) {
            intent = new Intent( this, Login.class );
        } else if( item.getItemId() == DrawableResources.menuNotice ) {
            intent = new Intent( this, Notice.class );
        } else if( item.getItemId() == DrawableResources.menuSetting ) {
            intent = new Intent( this, Setting.class );
        }
        
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run on the main thread: the Handler made here binds to that thread's looper.
     */
    private void initViews() {
        items = new ArrayList<UserRecord>();
        
        ((TextView)findViewById(DrawableResources.titleText)).setText("맞춤 알림");
        handler = new Handler();
        listView = (ListView)findViewById(DrawableResources.listView);
        listView.setOnItemClickListener(onItemClickListener);
        // The header takes list position 0, which is why the click listener rejects position 0 and
        // subtracts 1 from every other position.
        listView.addHeaderView(View.inflate(this, LayoutIds.listHeader, null));
        footerView = (LinearLayout)View.inflate(this, LayoutIds.listFooter, null);
        progressBar = (ProgressBar)findViewById(DrawableResources.progressBar);

        // loadPage runs before the adapter is set, but its final post cannot run until this
        // main-thread call returns, so adapter is assigned by then.
        loadPage(0);
        adapter = new GongsaAdapter(this, items);
        listView.setAdapter(adapter);
        footerView.findViewById(DrawableResources.moreButton).setOnClickListener(onMoreClickListener);

    }
    
    /**
     * Flow for a tap: ignore the header and marker rows, allow only status "공시", then either
     * confirm a re-registration or open NotifyTS directly.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        Intent intent;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The tap is refused with a toast while ServerCheck reports another request as
            // unavailable.
            if (!ServerCheck.isAvailable())
                Toast.makeText(NotifyRegist.this,
                        "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT)
                        .show();
            else {
                if (position <= 0)
                    return;
                // Rows created with UserRecord(true) stand for the server's "isEmpty" marker and
                // report isEmpty, and getView draws them with the empty-row layout. Taps on them
                // do nothing.
                if (items.get(position - 1).isEmpty())
                    return;

                // Only rows whose status is exactly "공시" can be registered; any other status shows
                // a toast saying works still being written cannot be registered.
                if (!items.get(position - 1).getStatus().equals("공시")) {
                    Toast.makeText(NotifyRegist.this, "작성중인 공사는 등록 할 수 없습니다.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // A non-null, non-empty seq means an alert already exists for this work, so the
                // user must first confirm that the previous setting will be deleted.
                if (items.get(position - 1).getSeq() != null
                        && !items.get(position - 1).getSeq().equals("")) {
                    dialogBuilder = new AlertDialog.Builder(NotifyRegist.this);
                    dialogBuilder
                            .setTitle("안내")
                            .setMessage(
                                    "선택하신 공사는 이미 알림기능으로 설정되어있는 공사입니다.\n\n" +
                                            "설정을 계속하시면 이전 설정 내용은 삭제됩니다.\n\n"
                                                    + "계속하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The item index is stored in the field, because the worker in
                                    // loadPage cannot see this local position.
                                    selectedPosition = position - 1;
                                    loadPage(1);

                                }
                            }).setNegativeButton("취소", null);
                    dialogBuilder.show();
                } else {
                    // No existing alert: open the setup screen directly with the row's name,
                    // number, stage and step, the same four extras that mode 1 sends.
                    intent = new Intent(NotifyRegist.this, NotifyTS.class);

                    intent.putExtra("gongsaName", items.get(position - 1)
                            .getGongsaName());
                    intent.putExtra("gongsaNum", items.get(position - 1)
                            .getGongsaNum());
                    intent.putExtra("stage", items.get(position - 1).getStage());
                    intent.putExtra("step", items.get(position - 1).getStep());
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * Looked up in initViews; shown when a request starts and hidden by the final post in
     * loadPage.
     */
    private ProgressBar progressBar;
    
    private final View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == DrawableResources.moreButton) {
                // page is increased before loadPage reads it into the query, so the first tap on
                // more requests page 2. A tap refused while another request runs keeps the page.
                if (ServerCheck.isAvailable()) page++;
                loadPage(0);
            }
        }
    };
    /**
     * Mode 0 loads the current page of the list; mode 1 sends the selected row's seq and then
     * opens NotifyTS. The synchronized lock only covers the availability check and the thread
     * start, not the request itself.
     */
    private synchronized void loadPage(final int mode) {
        if (!ServerCheck.isAvailable())
            Toast.makeText(this,
                    "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        else
        {
            // Made visible before the worker starts; only the last post of a run that reaches the
            // end hides it again.
            progressBar.setVisibility(View.VISIBLE);

            //mode 0: 목록 조회, mode 1: 기존 알림 설정 삭제 후 설정 화면으로 이동
                new Thread(){
                    @Override
                    public void run(){
                        // Rows are collected in this local list and appended to items only on the
                        // main thread, so the worker never changes the list the adapter is
                        // reading.
                        final ArrayList<UserRecord> rows = new ArrayList<UserRecord>(); // handed to items on the main thread
                        if (mode == 0) {
                            // A failed request ends the worker at once: nothing is parsed, nothing
                            // is appended and no further post is made.
                            if (!ServerCheck.requestServer("https://www.service.example/mobile/notifyGongsaList.asp",
                                    "memNum=" + AppUtil.userId + "&page=" + page,
                                    NotifyRegist.this, handler))
                                return;
                        
                        } else if (mode == 1) {
                            // Sends type=3 with the selected row's seq, the request that the
                            // confirmation dialog describes as deleting the previous setting.
                            if (!ServerCheck.requestServer(
                                    "https://www.service.example/mobile/notifyRegister.asp", "type=3&seq="
                                            + items.get(selectedPosition).getSeq(),
                                    NotifyRegist.this, handler))
                                return;
                        }
                        // Only mode 0 parses a response; mode 1 goes straight to opening NotifyTS.
                        if (mode == 0) {
                            jsonArray = ServerCheck.getResponseArray();
                            try {
                                if (jsonArray == null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(NotifyRegist.this,
                                                    "알수 없는 장애가 발생하였습니다.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Element 0 is metadata, not a row: it carries "last" and the
                                    // total count, or an "isEmpty" key when the user has no works.
                                    jsonItem = jsonArray.getJSONObject(0);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // "last" equal to "0" means more pages remain, so
                                                // the footer with the more button is attached once;
                                                // "1" removes it. Any other value leaves the footer
                                                // as it is.
                                                if (jsonArray.getJSONObject(0).getString("last").equals("0")) {
                                                    if (listView.getFooterViewsCount() < 1)
                                                        listView.addFooterView(footerView);
                                                } else if (jsonArray.getJSONObject(0).getString("last").equals("1")) {
                                                    if (listView.getFooterViewsCount() > 0)
                                                        listView.removeFooterView(footerView);
                                                }
                                                setTotalCount(jsonArray.getJSONObject(0).getString("totalCnt"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Runs after the previous post and sets the total again from
                                    // "totalCount". A key that is missing throws JSONException,
                                    // which is only printed, so the text from whichever key exists
                                    // is kept.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                setTotalCount(jsonArray.getJSONObject(0).getString("totalCount"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // For a response like [{"isEmpty":...}] the list gets one
                                    // marker row, which getView draws with the empty-row layout.
                                    if(jsonItem.has("isEmpty")) {
                                        rows.add(new UserRecord(true));
                                    } else {
                                        // Starts at 1 to skip the metadata; an array of length 11
                                        // gives 10 rows, and each object must have all six keys or
                                        // getString throws.
                                        for (int i = 1; i < jsonArray.length(); i++) {
                                            jsonItem = jsonArray.getJSONObject(i);
                                            rows.add(new UserRecord(jsonItem.getString("gongsaNum"),
                                                    jsonItem.getString("stage"),jsonItem.getString("step"),
                                                    jsonItem.getString("gongsaName"), jsonItem.getString("status"),
                                                    jsonItem.getString("seq")));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Reached when the response cannot be read as an array of objects,
                                // for example an empty array or a missing key; the response is
                                // then read again as a single object.
                                jsonItem = ServerCheck.getResponseObject();
                                if (jsonItem == null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(NotifyRegist.this,
                                                    "알수 없는 장애가 발생하였습니다.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // An "isError" key shows a toast saying the deletion did not
                                    // complete normally; an object without it shows nothing.
                                    if (jsonItem.has("isError"))
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(NotifyRegist.this,
                                                        "삭제가 정상적으로 완료되지 않았습니다.",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                }
                            }
                        } else if (mode == 1) {
                            // Uses the row saved in selectedPosition, so the extras match the row
                            // whose old setting was just sent for deletion.
                            Intent intent = new Intent(NotifyRegist.this, NotifyTS.class);

                            intent.putExtra("gongsaName", items.get(selectedPosition)
                                    .getGongsaName());
                            intent.putExtra("gongsaNum", items.get(selectedPosition)
                                    .getGongsaNum());
                            intent.putExtra("stage", items.get(selectedPosition)
                                    .getStage());
                            intent.putExtra("step", items.get(selectedPosition)
                                    .getStep());
                            startActivity(intent);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rows are appended, not replaced, so page 2 follows page 1. In
                                // mode 1 rows is empty and this post only refreshes the list and
                                // hides the progress bar.
                                items.addAll(rows);
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
        }.start();
        }
    }
    /**
     * Formats the total for the count label, for example "12" becomes "(12건)".
     */
    private void setTotalCount(String count) {
        ((TextView)findViewById(DrawableResources.totalCountText)).setText("(" + count + "건)");
    }

    /**
     * Adapter over the activity's items list. Positions here do not count the list header, so
     * adapter position 0 is the first row.
     */
    class GongsaAdapter extends BaseAdapter {
        private ArrayList<UserRecord> items;
        private LayoutInflater inflater;
        private String stageName;

        /**
         * Keeps the caller's list object itself, so changes made by the activity are visible
         * without passing the list again.
         */
        public GongsaAdapter(Context context, ArrayList<UserRecord> items) {
            this.items = items;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The position doubles as the id; the click listener relies on positions, not ids.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Marker rows always inflate a fresh empty-row layout and ignore convertView, because
            // a recycled view would be a normal row layout.
            if(items.get(position).isEmpty()){
                convertView = inflater.inflate(LayoutIds.emptyRow, parent, false);
            } else {
                // A normal row reuses a recycled view when one is given and inflates the row
                // layout only when none is.
                if(convertView == null) {
                    convertView = inflater.inflate(LayoutIds.gongsaRow, parent, false);
                }
                // getStage must hold an integer, otherwise parseInt throws. Only the values 1
                // to 4 set a label. Any other value leaves stageName as the previous row set
                // it, or null if no row has set it yet.
                switch (Integer.parseInt(items.get(position).getStage())) {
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
                default:
                    break;
                }
                ((TextView)convertView.findViewById(DrawableResources.rowNumberText)).setText((position + 1) + "");
                ((TextView)convertView.findViewById(DrawableResources.gongsaNameText)).setText(items.get(position).getGongsaName());
                ((TextView)convertView.findViewById(DrawableResources.stageStatusText)).setText(stageName + "\n" + items.get(position).getStatus());
            }
            
            return convertView;
        }
    };
}
