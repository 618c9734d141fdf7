/*
 * Lists search results page by page for the x/y position, plan, type and distance passed in the
 * intent, and opens a detail screen for a tapped row. onCreate checks the network first and, when
 * connected, initViews reads the extras, builds the list with a header row and a More footer, and
 * calls loadPage. loadPage fetches one page on a worker thread and posts the total count, the
 * footer state and the new rows to the Handler, where they join resultItems, the list the
 * ResultAdapter draws from. getRequestUrl, getRequestParams, isDetailVisible and readRow are
 * package-private methods that set the request, the detail flag and any extra work per row.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.ResultItem;
import app.res.IdResources;
import app.res.LayoutResources;
import res.MenuResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToCycleSearchResult extends Activity {

    /**
     * Pages are 1-based. The first request sends page=1, and each page that arrives raises it to
     * the next one.
     */
    private int pageNum = 1;
    /**
     * Shared with ResultAdapter by reference, so rows appended here appear after
     * notifyDataSetChanged; it is changed only on the main thread.
     */
    private ArrayList<ResultItem> resultItems;
    /**
     * Intent extras copied once in initViews and sent again with every page request.
     */
    private String searchX,searchY,inoutPlan,tsGubun,distance;
    /**
     * Last parsed response: element 0 holds the page metadata (totalCount, last, and isEmpty when
     * there are no hits), and result rows start at index 1.
     */
    private JSONArray resultArray;
    /**
     * Moves over the response, first to element 0 and then to each row in turn, which is why the
     * posted metadata Runnable reads element 0 again instead of using this field.
     */
    private JSONObject currentItem;
    private Handler handler;
    private ListView listView;
    private LinearLayout footerView;
    private ProgressBar progressBar;
    private ResultAdapter resultAdapter;

    /**
     * Opens the detail screen with the tapped row's keys and the isDetailVisible flag, but only
     * while no other request is in progress.
     */
    private final AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        Intent detailIntent;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the header view, so list position maps to resultItems index position - 1.
            // When index 0 holds the empty-result marker, clicks do nothing.
            if(position > 0 && !resultItems.get(0).isEmpty()) {
                if(ServerCheck.isAvailable()){
                    detailIntent = new Intent(ToCycleSearchResult.this, FitInfoResultDetail.class);
                    // Example: tapping list position 3 reads resultItems index 2, the third
                    // result.
                    detailIntent.putExtra("gongsaNum", resultItems.get(position - 1).getGongsaNum());
                    detailIntent.putExtra("stage", resultItems.get(position - 1).getStage());
                    detailIntent.putExtra("step", resultItems.get(position - 1).getStep());
                    detailIntent.putExtra("tsNum", resultItems.get(position - 1).getTsNum());
                    detailIntent.putExtra("visible", isDetailVisible());
                    startActivity(detailIntent);
                }else{
                    Toast.makeText(ToCycleSearchResult.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final View.OnClickListener moreClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener is attached only to the More button inside the footer.
            if(view.getId() == IdResources.moreButton) {
                // The page is raised only once a page has arrived (see loadPage), so a click while
                // busy or a failed fetch skips no page.
                loadPage();
            }
        }
    };

    /**
     * Called on the main thread from initViews and from the More button. pageNum is read on the
     * worker thread when the parameters are built and is raised only on the main thread in the
     * final post.
     */
    private synchronized void loadPage(){
        if (ServerCheck.isAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread(){
                public void run() {
                    String requestUrl = getRequestUrl();
                    // Example: after pages 1 and 2 have arrived, the next request ends with
                    // &page=3.
                    String params = getRequestParams() + "&page=" + pageNum;
                    // On failure the thread ends here and pageNum stays the same, so the next More
                    // click asks for the same page again.
                    if(!ServerCheck.requestServer(requestUrl,params,ToCycleSearchResult.this,handler)) return;

                    resultArray = ServerCheck.getResponseArray();
                    final ArrayList<ResultItem> rows = new ArrayList<>(); // handed to resultItems on the main thread
                    try{
                        // A null array means no usable response: only a toast is posted, rows
                        // stays empty, and pageNum is not raised below.
                        if (resultArray == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ToCycleSearchResult.this,"알수 없는 장애가 발생하였습니다.",Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            currentItem = resultArray.getJSONObject(0);
                            // Posted before the rows are parsed, so the count and the footer
                            // update even if a row below throws.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showTotalCount(resultArray.getJSONObject(0).getString("totalCount"));
                                        try {
                                            // "last" = "0" means more pages follow, so the footer
                                            // with the More button is added (not as a list item:
                                            // only its button reacts), and the count check keeps it
                                            // from being added twice. "1" removes it. Any other
                                            // value leaves the footer as it is.
                                            if (resultArray.getJSONObject(0).getString("last").equals("0")) {
                                                if (listView.getFooterViewsCount() < 1) {
                                                    listView.addFooterView(footerView, null, false);
                                                }
                                            } else if (resultArray.getJSONObject(0).getString("last").equals("1")) {
                                                if (listView.getFooterViewsCount() > 0) {
                                                    listView.removeFooterView(footerView);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // An isEmpty key in the metadata gives one marker item instead of
                            // rows; the adapter draws it with the empty layout and the click
                            // listener ignores taps while it is at index 0.
                            if(currentItem.has("isEmpty")) {
                                rows.add(new ResultItem(true));
                            }else{
                                // Starts at 1 to skip the metadata, so an array of length 4 gives
                                // 3 rows.
                                for(int i=1;i<resultArray.length();i++) {
                                    currentItem = resultArray.getJSONObject(i);
                                    rows.add(
                                            new ResultItem(
                                                    currentItem.getString("gongsaName"),
                                                    currentItem.getString("tsClass"),
                                                    currentItem.getString("tsKind"),
                                                    currentItem.getString("used"),
                                                    currentItem.getString("amount"),
                                                    currentItem.getString("date"),
                                                    currentItem.getString("gongsaNum"),
                                                    currentItem.getString("stage"),
                                                    currentItem.getString("step"),
                                                    currentItem.getString("tsNum")
                                            )
                                    );
                                    // Called after the row has been added, so a JSONException
                                    // thrown from here still keeps that row.
                                    readRow(currentItem);
                                }
                            }
                        }
                    }catch(JSONException e){
                        // A missing key stops parsing, but the rows built before it are still
                        // added below and pageNum is still raised because resultArray is not null.
                        // Example: a throw on the third row keeps rows one and two.
                        System.out.println("JSONE IOException occured");
                    }
                    // Posted for every fetch that got past requestServer, including the null case,
                    // and hides the progress bar in each of them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultItems.addAll(rows);
                            // Raised only when a response array arrived, so a fetch that got no
                            // array retries the same page next time.
                            if (resultArray != null) pageNum++;
                            resultAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }.start();
        }else{
            Toast.makeText(this,"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: resultItems exists before loadPage so the posted Runnable can append to it.
     * The adapter is set after loadPage, but still before any post runs, because posts to this
     * main-thread Handler wait until onCreate returns.
     */
    private void initViews(){
        Intent gotIntent = getIntent();
        resultItems = new ArrayList<>();

        searchX = gotIntent.getStringExtra("x");
        searchY = gotIntent.getStringExtra("y");
        inoutPlan = gotIntent.getStringExtra("inoutPlan");
        tsGubun = gotIntent.getStringExtra("tsGubun");
        distance = gotIntent.getStringExtra("distance");


        ((TextView)findViewById(IdResources.titleText)).setText("지역/위치정보검색");

        handler = new Handler();
        listView = (ListView) findViewById(IdResources.resultList);
        listView.setOnItemClickListener(itemClickListener);
        // Added before setAdapter, since older Android versions reject a header added after the
        // adapter is set.
        listView.addHeaderView(View.inflate(this, LayoutResources.searchResultHeader, null));
        // Inflated once and kept; loadPage adds or removes this same view according to the last
        // flag.
        footerView = (LinearLayout) View.inflate(this, LayoutResources.moreFooter, null);
        progressBar = (ProgressBar) findViewById(IdResources.loadingProgress);
        loadPage();
        ((Button) footerView.findViewById(IdResources.moreButton)).setOnClickListener(moreClickListener);
        resultAdapter = new ResultAdapter(this,resultItems);
        listView.setAdapter(resultAdapter);
    }

    /**
     * FitInfoResult, DuplicateGongsa and UpdateAlarmDetail list sites the same way from their own
     * request.
     */
    String getRequestUrl() {
        return "https://www.soilshare.example/mobile/tsResult.asp";
    }

    /**
     * Every value is URL-encoded, and a missing extra goes out as the text null, for example
     * distance=null.
     */
    String getRequestParams() {
        return "x=" + encodeParam(searchX) + "&y=" + encodeParam(searchY) + "&inoutPlan=" + encodeParam(inoutPlan) + "&tsGubun=" + encodeParam(tsGubun) + "&distance=" + encodeParam(distance);
    }

    /**
     * Sent to the detail screen as the visible extra; this screen always sends false.
     */
    boolean isDetailVisible() {
        return false;
    }

    /** Called on the worker thread for each result row, after it is added. */
    void readRow(JSONObject row) throws JSONException {
    }

    /**
     * UTF-8 form encoding, with spaces as + and reserved characters escaped, so "a&b" becomes
     * "a%26b"; a null value is encoded as "null".
     */
    static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Example: a totalCount of "12" is shown as (12건); the value is shown as received and is not
     * parsed.
     */
    private void showTotalCount(String totalCount){
        ((TextView)findViewById(IdResources.totalCountText)).setText("(" + totalCount + "건)");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.toCycleSearchResult);
        // Without a network the views are never set up; the dialog's button goes back to
        // ToCycleMain and clears the activities above it.
        if(!AppUtil.isNetworkConnected(this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ToCycleSearchResult.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            builder.show();
        }else{
            initViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.resultMenu, menu);
        return true;
    }

    /**
     * Each of the four known items opens its screen with FLAG_ACTIVITY_CLEAR_TOP, which closes any
     * activities above an existing instance of that screen. The superclass result is returned
     * after the screen starts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        int id = item.getItemId();
        if (id == IdResources.menuHome) {
            intent = new Intent(this, ToCycleMain.class);
        } else  if (id == IdResources.menuLogin) {
            intent = new Intent(this, Login.class);
        } else if (id == IdResources.menuNotice) {
            intent = new Intent(this, Notice.class);
        } else if (id == IdResources.menuSetting) {
            intent = new Intent(this, Setting.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the list it was given and uses positions as item ids; positions here count from the
     * first result, not from the header.
     */
    class ResultAdapter extends BaseAdapter {
        private ArrayList<ResultItem> items;
        private LayoutInflater inflater;

        public ResultAdapter(Context context, ArrayList<ResultItem> itemList) {
            items = itemList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int pos) {
            return items.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * The empty marker gets a newly inflated view every time. A normal row reuses convertView
         * when one is given and shows a 1-based row number, so pos 0 shows 1.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View result;

            if(items.get(pos).isEmpty()) {
                result = inflater.inflate(LayoutResources.emptyResultItem,parent,false);

            }else{
                if (convertView == null) {
                    convertView = inflater.inflate(LayoutResources.searchResultItem, parent, false);
                }
                ((TextView) convertView.findViewById(IdResources.rowNumberText)).setText("" + (pos + 1));
                ((TextView) convertView.findViewById(IdResources.gongsaNameText)).setText(items.get(pos).getGongsaName());
                ((TextView) convertView.findViewById(IdResources.tsInfoText)).setText(
                        items.get(pos).getTsClass() + "(" + items.get(pos).getTsKind() + ")" + "\r\n"
                                + items.get(pos).getUsed() + "\r\n"
                                + items.get(pos).getAmount()
                );
                ((TextView) convertView.findViewById(IdResources.dateText)).setText(items.get(pos).getDate());

                result= convertView;
            }
            return result;
        }
    }
}
