/*
 * Screen where the user ticks rows from a server-supplied list, enters a distance and picks three
 * spinner options, then opens FitInfoResult with all of it as extras. onCreate proceeds to
 * initView only when the device is online and AppUtil.loggedIn is set. initView reads gongsaNum,
 * stage and step from the intent, fills the spinners, starts loadFitInfo and binds the ListView.
 * loadFitInfo parses the response on a worker thread and posts the rows to the main thread, where
 * they join fitRows, the list shared with FitInfoAdapter. Selection lives on each Callback in
 * fitRows: item clicks flip it and the search click reads it, and item clicks, loading and search
 * each first check ServerCheck.isAvailable.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import model.Callback;
import res.ArrayResources;
import app.res.DrawableResources;
import app.res.LayoutIds;
import app.res.LayoutResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for input fitInfo search condition
 *
 */
public class FitInfoSearchDetail extends Activity {

    private ListView listView;
    private FitInfoAdapter adapter;

    private ProgressBar progressBar;

    /**
     * The same ArrayList instance is handed to FitInfoAdapter, so rows appear only by changing
     * this list and calling notifyDataSetChanged; a row whose tsNum is "0" is the placeholder for
     * an empty result.
     */
    private ArrayList<Callback> fitRows;

    /**
     * Request keys taken from the launching intent; they are sent to the server in loadFitInfo and
     * passed on unchanged to FitInfoResult.
     */
    private String gongsaNum;
    private String stage;
    private String step;

    /**
     * Both are assigned on the loader thread while parsing; currentRow first holds element 0 to
     * test for the "isEmpty" marker.
     */
    private JSONArray responseArray;
    private JSONObject currentRow;

    /**
     * Created in initView on the main thread, so runnables posted to it from the loader thread run
     * on the main thread, where views may be touched.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.fitInfoSearchDetail);

        // The list and the request are set up only when the device is online and
        // AppUtil.loggedIn is true. Otherwise a dialog sends the user to Login and finishes
        // this screen.
        if (AppUtil.isNetworkConnected(this)) {
            if (AppUtil.loggedIn) {
                initView();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("안내")
                        .setMessage("로그인 후 이용가능한 메뉴입니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(FitInfoSearchDetail.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialog.show();
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(FitInfoSearchDetail.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            alertDialog.show();
        }
    }

    private void initView() {
        Intent intent = getIntent();
        fitRows = new ArrayList<>();
        handler = new Handler();

        // Looked up before loadFitInfo runs, since that method shows the bar at once.
        progressBar = (ProgressBar) findViewById(DrawableResources.progressBar);

        gongsaNum = intent.getStringExtra("gongsaNum");
        stage = intent.getStringExtra("stage");
        step = intent.getStringExtra("step");

        initSpinners();
        // The loader starts before adapter is assigned below; this works because its final
        // runnable is posted to the main thread, which cannot run it until onCreate has returned
        // and adapter is set.
        loadFitInfo();

        ((TextView) findViewById(DrawableResources.titleText)).setText("맞춤정보 검색");
        ((TextView) findViewById(DrawableResources.gongsaNameText)).setText(intent.getStringExtra("gongsaName"));

        listView = (ListView) findViewById(DrawableResources.fitListView);
        listView.setOnItemClickListener(itemClickListener);
        // The header takes list position 0, so every click position is one ahead of the fitRows
        // index; it is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(View.inflate(this, LayoutIds.fitInfoListHeader, null));
        adapter = new FitInfoAdapter(this, fitRows);
        listView.setAdapter(adapter);

        ((Button) findViewById(DrawableResources.searchButton)).setOnClickListener(searchClickListener);
    }

    /**
     * Toggles the row's checkbox and selection state when a list item is clicked
     * (positions are shifted by one because of the list header)
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Reused on every click rather than kept per row; it holds only the last clicked row's
        // checkbox.
        CheckBox checkBox;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (ServerCheck.isAvailable()) {

                // A null result means the clicked view has no checkbox, and the click then changes
                // nothing.
                checkBox = (CheckBox) view.findViewById(DrawableResources.checkBox);

                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        // Example: tapping the first data row gives position 1, which flips
                        // fitRows index 0; view and model are updated together so getView redraws
                        // the same state after scrolling.
                        fitRows.get(position - 1).setSelected(false);
                    } else {
                        checkBox.setChecked(true);
                        fitRows.get(position - 1).setSelected(true);
                    }
                }
            } else {
                Toast.makeText(FitInfoSearchDetail.this,
                        "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void loadFitInfo() {
        if (ServerCheck.isAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    String url = "https://www.service.example/mobile/fitinfotsinfo.asp";
                    // Parameters are joined as a form-style query from the values read in
                    // initView.
                    String param = "gongsaNum=" + gongsaNum
                            + "&stage=" + stage
                            + "&step=" + step;
                    // When the request fails the thread stops here, before any rows or the
                    // progress-bar reset are posted.
                    if (!ServerCheck.requestServer(url, param, FitInfoSearchDetail.this, handler)) {
                        return;
                    }

                    responseArray = ServerCheck.getResponseArray();
                    final ArrayList<Callback> rows = new ArrayList<>(); // handed to fitRows on the main thread

                    try {
                        if (responseArray == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FitInfoSearchDetail.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            currentRow = responseArray.getJSONObject(0);
                            // A first element carrying "isEmpty" yields a single placeholder row
                            // with tsNum "0", which getView draws with the empty-list layout
                            // instead of a data row.
                            if (currentRow.has("isEmpty")) {
                                fitRows.retainAll(fitRows);
                                rows.add(new Callback("0", "0", "0", "0", "0"));
                            } else {
                                // Each element must have all five string keys; a missing key
                                // throws JSONException, caught below, and rows parsed before that
                                // element are still posted.
                                for (int i = 0; i < responseArray.length(); i++) {
                                    currentRow = responseArray.getJSONObject(i);
                                    rows.add(new Callback(currentRow.getString("tsNum"),
                                            currentRow.getString("tsClass"),
                                            currentRow.getString("tsKind"),
                                            currentRow.getString("inoutClass"),
                                            currentRow.getString("amount")));
                                }
                            }
                        }
                    } catch (JSONException je) {
                        System.out.println("JSONE IOException occured");
                    }
                    // Reached after a null response, an empty marker, full parsing or a JSON error
                    // alike, so the bar is hidden in each case and fitRows is changed only on the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fitRows.addAll(rows);
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            };
            thread.start();
        } else {
            Toast.makeText(this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    }

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When ServerCheck is busy this click does nothing and shows no message.
            if (ServerCheck.isAvailable()) {
                String tsNums = "";
                // Selected tsNum values are joined with a trailing comma that the substring below
                // drops, e.g. selected "12" and "15" give "12," then "12,15," and finally "12,15".
                for (int i = 0; i < fitRows.size(); i++) {
                    if (fitRows.get(i).isSelected()) {
                        tsNums += fitRows.get(i).getTsNum() + ",";
                    }
                }

                // An empty string here means no row is selected.
                if (tsNums.length() <= 0) {
                    Toast.makeText(FitInfoSearchDetail.this, "토석을 선택하세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                tsNums = tsNums.substring(0, tsNums.length() - 1);

                String distance = ((EditText) findViewById(DrawableResources.distanceInput)).getText().toString();

                // Only blank input is rejected; the untrimmed text is what gets sent.
                if (distance.trim().length() <= 0) {
                    Toast.makeText(FitInfoSearchDetail.this, "거리를 입력하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Zero-based positions into each spinner's array resource are passed, not the
                // displayed labels.
                int scheduleSelected = ((Spinner) findViewById(DrawableResources.scheduleSpinner)).getSelectedItemPosition();
                int kindSelected = ((Spinner) findViewById(DrawableResources.kindSpinner)).getSelectedItemPosition();
                int planSelected = ((Spinner) findViewById(DrawableResources.planSpinner)).getSelectedItemPosition();

                Intent intent = new Intent(FitInfoSearchDetail.this, FitInfoResult.class);
                intent.putExtra("gongsaNum", gongsaNum);
                intent.putExtra("stage", stage);
                intent.putExtra("step", step);
                intent.putExtra("tsNum", tsNums);
                intent.putExtra("schedule", scheduleSelected);
                intent.putExtra("kind", kindSelected);
                intent.putExtra("plan", planSelected);
                intent.putExtra("distance", distance);
                startActivity(intent);
            }
        }
    };

    /**
     * Adapter for rendering the list view
     *
     */
    class FitInfoAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Same list object as fitRows, so notifyDataSetChanged on this adapter sees rows added
         * there.
         */
        private ArrayList<Callback> items;

        public FitInfoAdapter(Context context, ArrayList<Callback> items) {
            super();

            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Item ids are just positions, so they change whenever rows shift.
            return position;
        }

        /**
         * Builds one row: the checkbox mirrors isSelected, the index shows position + 1 (the first
         * row shows 1), and the two texts read tsClass(tsKind) and inoutClass(amount).
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder row is inflated fresh from its own layout every time instead of
            // reusing convertView.
            if (items.get(position).getTsNum().equals("0")) {
                convertView = inflater.inflate(LayoutIds.emptyListItem, parent, false);
                return convertView;
            }

            // Data rows recycle convertView when one is offered, so every field below is reset
            // from the model.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.fitInfoListItem, parent, false);
            }

            // Set in both branches because a recycled view keeps the previous row's check state.
            if (items.get(position).isSelected()) {
                ((CheckBox) convertView.findViewById(DrawableResources.checkBox)).setChecked(true);
            } else {
                ((CheckBox) convertView.findViewById(DrawableResources.checkBox)).setChecked(false);
            }

            ((TextView) convertView.findViewById(DrawableResources.indexText)).setText((position + 1) + "");

            ((TextView) convertView.findViewById(DrawableResources.fitInfoText)).setText(
                    items.get(position).getTsClass() + "("
                            + items.get(position).getTsKind() + ")");

            ((TextView) convertView.findViewById(DrawableResources.amountText)).setText(
                    items.get(position).getInoutClass() + "("
                            + items.get(position).getAmount() + ")");

            return convertView;
        }
    }

    /**
     * Each spinner gets an adapter built from its array resource; the search click later reads
     * only their selected positions.
     */
    private void initSpinners() {
        Spinner schedule = (Spinner) findViewById(DrawableResources.scheduleSpinner);
        ArrayAdapter<CharSequence> scheduleAdapter = ArrayAdapter.createFromResource(this, ArrayResources.scheduleArray,
                android.R.layout.simple_spinner_item);
        scheduleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schedule.setAdapter(scheduleAdapter);

        Spinner kind = (Spinner) findViewById(DrawableResources.kindSpinner);
        ArrayAdapter<CharSequence> kindAdapter = ArrayAdapter.createFromResource(this, ArrayResources.kindArray,
                android.R.layout.simple_spinner_item);
        kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kind.setAdapter(kindAdapter);

        Spinner plan = (Spinner) findViewById(DrawableResources.planSpinner);
        ArrayAdapter<CharSequence> planAdapter = ArrayAdapter.createFromResource(this, ArrayResources.planArray,
                android.R.layout.simple_spinner_item);
        planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plan.setAdapter(planAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared menu resource; returning true makes the menu shown.
        getMenuInflater().inflate(LayoutResources.commonMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each recognised menu id starts its activity with FLAG_ACTIVITY_CLEAR_TOP, so an instance
        // already in the task is brought forward and the activities above it are closed.
        int id = item.getItemId();

        Intent intent = null;
        if (id == DrawableResources.menuHome) {
            intent = new Intent(this, ToCycleMain.class);
        } else if (id == DrawableResources.menuLogin) {
            intent = new Intent(this, Login.class);
        } else if (id == DrawableResources.menuNotice) {
            intent = new Intent(this, Notice.class);
        } else if (id == DrawableResources.menuSetting) {
            intent = new Intent(this, Setting.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }
}
