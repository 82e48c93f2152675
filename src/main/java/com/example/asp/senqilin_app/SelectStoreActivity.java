/*
 * Shows current stock for the month in progress, filtered by the "type" and "pattern" extras.
 * onCreate checks for a session token, opens a progress dialog and posts the current month, the
 * filters, page "1" and the token as JSON to the SelectStore endpoint. The asynchronous handler
 * writes the total and the month label, then appends one four-cell table row per storeList entry
 * through bindList. The success, error-result, JSON-error and failure paths each dismiss the
 * dialog. In the bottom tab bar, selected() clears every tab before the tapped one is highlighted
 * and its screen opened.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时库存量查询
 *
 */
public class SelectStoreActivity extends  TitleActivity implements View.OnClickListener {
    /**
     * Bottom tab views, filled by bindView; they are null until it runs.
     */
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private TextView tvCount, tvDate;
    private ProgressDialog pd;
    /**
     * type and pattern come from the intent and are sent as uSpec and uPattern.
     */
    private String type,pattern,token;
    /**
     * Rows are appended to this table by bindList.
     */
    private TableLayout tbList;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("即时库存查询");
    setContentView(R.layout.activity_select_store);
    type=getIntent().getStringExtra("type");
    pattern=getIntent().getStringExtra("pattern");
    Data data = (Data) this.getApplication();
    token=data.getToken();
    // Without a token, the stored token is removed and the login screen is opened. This activity
    // is then finished, so no query is sent.
    if(token==null){
        SharedPreferences sp = getSharedPreferences("senqilin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("token");
        editor.commit();
        Intent intentStock = new Intent();
        intentStock.setClass(SelectStoreActivity.this, LoginActivity.class);
        startActivity(intentStock);
        finish();
        return;
    }
    tbList=(TableLayout)findViewById(R.id.tbList);
    tvDate=(TextView)findViewById(R.id.tvDate);
    tvCount=(TextView)findViewById(R.id.tvAllcount);
    bindView();
    tabStock.setSelected(true);
    pd=new ProgressDialog(this);
    pd=ProgressDialog.show(this, "正在查询...","请等待...", true, false);
    pd.setCancelable(true);
    pd.show();
    // The month is taken at call time, and only page "1" is requested.
    asyncHttpClientPost(getCurDate(),type,pattern,"1");
    bindView();
    tabStock.setSelected(true);
}
    /**
     * Formats the current time in the device's default time zone as a four-digit year, a hyphen
     * and a two-digit month, so the fifth month shows as 05. The request and the month label both
     * use this value.
     */
    public String getCurDate(){
        Date date=new Date();
        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM");
        String myDate=dateFormat.format(date);
        return myDate;
    }

    /**
     * 动态加载表格
     */

    private void bindList(String sPec,String pattern,String barcount,String monSales,String date)
    {
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.setMargins(2, 2, 2, 2);
        lp.height=130;
        lp.weight = 1;
        TableRow tr= new  TableRow(this);
        //产品名称
        TextView tvPec=new TextView(this);
        tvPec.setText(sPec);
        tvPec.setHeight(130);
        tvPec.setSingleLine(false);
        tvPec.setWidth(250);
        tvPec.setBackgroundColor(Color.parseColor("#ffffff"));
        tvPec.setGravity(Gravity.CENTER);
        tr.addView(tvPec,lp);

        //批号
        TextView tvpattern=new TextView(this);
        tvpattern.setText(pattern);
        tvpattern.setHeight(130);
        tvpattern.setWidth(200);
        tvpattern.setSingleLine(false);
        tvpattern.setBackgroundColor(Color.parseColor("#ffffff"));
        tvpattern.setGravity(Gravity.CENTER);
        tr.addView(tvpattern,lp);
//库存数量
        TextView tvCount=new TextView(this);
        tvCount.setText(barcount+"条");
        tvCount.setHeight(130);
        tvCount.setWidth(100);
        tvCount.setSingleLine(false);
        tvCount.setBackgroundColor(Color.parseColor("#ffffff"));
        tvCount.setGravity(Gravity.CENTER);
        tr.addView(tvCount,lp);
//销售数量
        TextView tvmonSales=new TextView(this);
        tvmonSales.setText(monSales+"条");
        tvmonSales.setHeight(130);
        tvmonSales.setWidth(100);
        tvmonSales.setSingleLine(false);
        tvmonSales.setBackgroundColor(Color.parseColor("#ffffff"));
        tvmonSales.setGravity(Gravity.CENTER);
        tr.addView(tvmonSales,lp);
        // Each call adds a row under the existing ones; this method never clears the table.
        tbList.addView(tr);
    }

    /**
     * 查询与表
     */
    public void asyncHttpClientPost(String uDate,String uSpec,String uPattern,String uPage){
        // app_url is joined directly to the path, so it needs its trailing slash.
        String baseUrl=getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/SelectStore";
        // Http请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uDate", uDate);
            jsonObject.put("uSpec", uSpec);
            jsonObject.put("uPattern", uPattern);
            jsonObject.put("uPage", uPage);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 编码转换
        ByteArrayEntity entity = null;
        try {
            // UTF-8 encoding keeps Chinese filter text intact; every Java platform supports it, so
            // the catch is not expected to run.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // 请求回调事件
        client.post(this, url, entity, "application/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            Log.d("result", response.toString());
                            // Missing keys make getString throw JSONException, which leads to the
                            // generic error toast.
                            String message = response.getString("message");
                            String result = response.getString("result");
                            // Any result other than "OK" shows the server's message and builds no
                            // rows.
                            if (result.equals("OK")) {
                                String value = response.getString("value");
                                // getString returns "value" as text whether the server sent a
                                // string or an object, and it is parsed again here.
                                JSONObject jsonValue = new JSONObject(value);
                                String allcount = jsonValue.getString("allcount");
                                String allsales = jsonValue.getString("allsales");
                                String storeList = jsonValue.getString("storeList");
                                String storeCKList = jsonValue.getString("storeCKList");
                                // Here tvCount is the activity's total label, shown as 共N条.
                                tvCount.setText("共" + allcount+"条");
                                // The month label is computed again when the response arrives, not
                                // when the request was sent.
                                tvDate.setText( getCurDate());
                                JSONArray arrStore=new JSONArray(storeList);
                                // If an entry is missing a key, the rows added before it stay and
                                // the error toast is shown.
                                for (int i=0;i<arrStore.length();i++){
                                    JSONObject jsonStore = arrStore.getJSONObject(i);
                                    String  sPec=jsonStore.getString("sPec");
                                    String pattern=jsonStore.getString("pattern");
                                    String barcount=jsonStore.getString("barcount");
                                    String monSales=jsonStore.getString("monSales");
                                    String stockRatio=jsonStore.getString("stockRatio");
                                    String date=jsonStore.getString("date");
                                    String short_date =jsonStore.getString("short_date");
                                    // short_date is passed in as bindList's date argument.
                                    bindList(sPec,pattern,barcount,monSales,short_date);
                                }
                                pd.cancel();
                             } else {
                               // Shows the server's reason in a toast, using the application
                               // context.
                               Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                                pd.cancel();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplication(), "出现错误", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            pd.cancel();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Runs on network errors and on non-success responses that have a JSON
                        // body.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(getApplication(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                    // A body that is not JSON, such as an error page, is reported the same way.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A body that is not JSON goes to the JSON overload with null, so both
                        // failure kinds share one toast and close the dialog.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                 });
    }

    /**
     * Looks up the five tab views and sends their clicks to onClick; the tab fields are null
     * before this runs.
     */
    private void bindView() {
        tabStock = (TextView) this.findViewById(R.id.txt_stockt);
        tabRebate = (TextView) this.findViewById(R.id.txt_rebate);
        tabMine = (TextView) this.findViewById(R.id.txt_mine);
        tabLipei = (TextView) this.findViewById(R.id.txt_lipei);
        tabCustomer = (TextView) this.findViewById(R.id.txt_customers);
        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
    }

    /**
     * Clears the highlight on all five tabs, so that after onClick only the tapped tab is
     * highlighted.
     */
    public void selected() {
        tabStock.setSelected(false);
        tabRebate.setSelected(false);
        tabMine.setSelected(false);
        tabLipei.setSelected(false);
        tabCustomer.setSelected(false);
    }

    /**
     * Shows a titled dialog with a single button; with a null listener, the button just closes it.
     */
    private void showMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认");
        builder.setMessage(msg);
        builder.setPositiveButton("是", null);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Each case clears the tabs, highlights the tapped one and opens its screen without
        // finishing this one, so Back returns here.
        switch (v.getId()) {
            case R.id.txt_stockt:
                selected();
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(SelectStoreActivity.this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                selected();
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(SelectStoreActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                selected();
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(SelectStoreActivity.this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                selected();
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(SelectStoreActivity.this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                selected();
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(SelectStoreActivity.this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            default:
                break;
        }
    }
}
