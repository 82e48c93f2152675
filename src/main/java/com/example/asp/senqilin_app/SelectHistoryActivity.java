/*
 * Shows stock history for the date range the caller passes in the "sDate" and "eDate" extras.
 * onCreate checks for a session token, shows a progress dialog and posts both dates, page "1" and
 * the token as JSON to the HistoryStore endpoint. The asynchronous handler writes the total to the
 * count label and appends one table row per storeList entry through bindList, which works out each
 * row's balance and turnover ratio from its counts. The success, error-result, JSON-error and
 * failure paths each dismiss the dialog, and the bottom tab bar wired by bindView opens the other
 * main screens.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史库存查询
 *
 */
public class SelectHistoryActivity extends  TitleActivity implements View.OnClickListener {
    /**
     * Bottom tab views; they stay null until bindView runs, which is why onCreate marks tabStock
     * only after calling it.
     */
    private TextView tabStock,tabRebate,tabMine,tabLipei,tabCustomer;
    /**
     * sDate and eDate are kept exactly as the intent delivered them; they are shown in tvDate and
     * sent unchanged as request fields.
     */
    private String token, sDate, eDate;
    private TableLayout tbList;
    /**
     * Opened in onCreate and cancelled by whichever response callback runs.
     */
    private ProgressDialog pd;
    private TextView tvCount,tvDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_history);
        setTitle("历史库存查询");
        // The application object is cast to Data to read the token shared by the whole app.
        Data data = (Data)this.getApplication();
        token=data.getToken();
        // Without a token, the stored token is removed and the login screen is opened. This
        // activity is then finished, so no query is sent.
        if(token==null){
            SharedPreferences sp = getSharedPreferences("senqilin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(SelectHistoryActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        // If an extra is absent, getStringExtra returns null, so the label shows the word null in
        // its place and the request carries no value for it.
        sDate=getIntent().getStringExtra("sDate");
        eDate=getIntent().getStringExtra("eDate");
        tvCount=(TextView)findViewById(R.id.tvAllcount);
        tvDate=(TextView)findViewById(R.id.tvDate);
        tbList=(TableLayout)findViewById(R.id.tbList);
        tvDate.setText(sDate+"到"+eDate);
        pd=new ProgressDialog(this);
        // The dialog is indeterminate and starts non-cancelable; setCancelable(true) then lets the
        // back key close it while the request is still running.
        pd=ProgressDialog.show(this, "正在查询...","请等待...", true, false);
        pd.setCancelable(true);
        pd.show();
        // This only starts the request; the table is filled later, when the response handler runs.
        asyncHttpClientPost();
        bindView();
        // This screen belongs to the stock section, so the stock tab is shown as selected.
        tabStock.setSelected(true);
    }

    /**
     * Looks up the five tab views and sends all their clicks to onClick; every other use of the
     * tab fields depends on this having run.
     */
    private void bindView() {
        tabStock = (TextView)this.findViewById(R.id.txt_stockt);
        tabRebate = (TextView)this.findViewById(R.id.txt_rebate);
        tabMine = (TextView)this.findViewById(R.id.txt_mine);
        tabLipei = (TextView)this.findViewById(R.id.txt_lipei);
        tabCustomer = (TextView)this.findViewById(R.id.txt_customers);
        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case highlights the tapped tab and opens its screen; this activity is not finished,
        // so Back returns to it.
        switch(v.getId()){
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(SelectHistoryActivity.this,MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(SelectHistoryActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine= new Intent();
                intentMine.setClass(SelectHistoryActivity.this,ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim= new Intent();
                intentClaim.setClass(SelectHistoryActivity.this,ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom= new Intent();
                intentCustom.setClass(SelectHistoryActivity.this,MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            default:
                break;
        }
    }

    /**
     * Appends one row of six cells in this order: spec, batch, booked-in count, sold count,
     * balance and turnover ratio.
     */
    private void bindList(String month,String sPec,
                          String pattern, String barcount, String monSales) {
        // Every cell in the row shares these parameters: 2-pixel margins, weight 1 and a 160-pixel
        // height, which match the heights the cells set themselves.
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.setMargins(2, 2, 2, 2);
        lp.weight = 1;
        lp.height = 160;
        TableRow tr = new TableRow(this);
        //规格
        TextView tvPec = new TextView(this);
        tvPec.setText(sPec);
        tvPec.setWidth(120);
        tvPec.setTextSize(12);
        tvPec.setHeight(160);
        tvPec.setSingleLine(false);
        tvPec.setBackgroundColor(Color.parseColor("#ffffff"));
        tvPec.setGravity(Gravity.CENTER);
        tr.addView(tvPec, lp);

        //批号
        TextView tvpattern = new TextView(this);
        tvpattern.setText(pattern);
        tvpattern.setWidth(120);
        tvpattern.setHeight(160);
        tvpattern.setTextSize(12);
        tvpattern.setSingleLine(false);
        tvpattern.setBackgroundColor(Color.parseColor("#ffffff"));
        tvpattern.setGravity(Gravity.CENTER);
        tr.addView(tvpattern, lp);
        // 入库数量
        TextView tvRuku = new TextView(this);
        // Both counts are shown as received, followed by the unit 条.
        tvRuku.setText(barcount+"条");
        tvRuku.setWidth(40);
        tvRuku.setHeight(160);
        tvRuku.setSingleLine(false);
        tvRuku.setBackgroundColor(Color.parseColor("#ffffff"));
        tvRuku.setGravity(Gravity.CENTER);
        tr.addView(tvRuku, lp);
        // 销售数量
        TextView tvChuku = new TextView(this);
        tvChuku.setText(monSales+"条");
        tvChuku.setWidth(40);
        tvChuku.setHeight(160);
        tvChuku.setSingleLine(false);
        tvChuku.setBackgroundColor(Color.parseColor("#ffffff"));
        tvChuku.setGravity(Gravity.CENTER);
        tr.addView(tvChuku, lp);

        // 结余数量
        Integer balance=Integer.parseInt(barcount)-Integer.parseInt(monSales);
        TextView tvBalance = new TextView(this);
        tvBalance.setText(balance.toString()+"条");
        tvBalance.setWidth(40);
        tvBalance.setHeight(160);
        tvBalance.setSingleLine(false);
        tvBalance.setBackgroundColor(Color.parseColor("#ffffff"));
        tvBalance.setGravity(Gravity.CENTER);
        tr.addView(tvBalance, lp);

//月周转率
        // Nothing booked in for the period gives 0, as the server's own stockRatio does.
        Float stockRatio=Float.parseFloat(barcount)==0?0:Float.parseFloat(monSales)/Float.parseFloat(barcount);
        // The "0.00" pattern always shows two decimals: 30 sold out of 120 gives 0.25 and shows as
        // "0.25", while the zero case shows "0.00".
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        TextView tvstockRatio = new TextView(this);
        tvstockRatio.setText(decimalFormat.format(stockRatio));
        tvstockRatio.setWidth(40);
        tvstockRatio.setHeight(160);
        tvstockRatio.setSingleLine(false);
        tvstockRatio.setBackgroundColor(Color.parseColor("#ffffff"));
        tvstockRatio.setGravity(Gravity.CENTER);
        tr.addView(tvstockRatio, lp);


        // Each call appends below the rows already in the table; nothing here clears earlier rows.
        tbList.addView(tr);
    }
    /**
     * 查询与表
     */
    public void asyncHttpClientPost(){
        // The base is joined to the path with no separator, so app_url has to end with a slash.
        String baseUrl=getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/HistoryStore";
        // Http请求参数
        JSONObject jsonObject = new JSONObject();
        // The body carries the date range, the token and a fixed page "1", so only the first page
        // of results is ever requested.
        try {
            jsonObject.put("sDate", sDate);
            jsonObject.put("eDate", eDate);
            jsonObject.put("uPage", "1");
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 编码转换
        ByteArrayEntity entity = null;
        try {
            // The JSON is encoded as UTF-8 so that Chinese text reaches the server intact; every
            // Java platform supports UTF-8, so the catch below is not expected to run.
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
                            // getString throws JSONException when a key is missing, which ends in
                            // the generic error toast below.
                            String message = response.getString("message");
                            String result = response.getString("result");
                            // Any result other than "OK" shows the server's own message instead of
                            // a table.
                            if (result.equals("OK")) {
                                String value = response.getString("value");
                                // "value" holds a nested object. getString turns it into text
                                // whether the server sent a string or an object, and it is then
                                // parsed again here.
                                JSONObject jsonValue = new JSONObject(value);
                                String allcount = jsonValue.getString("allcount");
                                String allsales = jsonValue.getString("allsales");
                                String storeList = jsonValue.getString("storeList");
                                String storeCKList = jsonValue.getString("storeCKList");
                                tvCount.setText("共" + allcount+"条");
                                JSONArray arrStore=new JSONArray(storeList);
                                // Rows are added one by one, so if a later entry is missing a key,
                                // the rows added before it stay in the table.
                                for (int i=0;i<arrStore.length();i++){
                                    JSONObject jsonStore = arrStore.getJSONObject(i);
                                    String month = jsonStore.getString("short_date");
                                    String sPec=jsonStore.getString("sPec");
                                    String pattern=jsonStore.getString("pattern");
                                    String barcount=jsonStore.getString("barcount");
                                    String monSales=jsonStore.getString("monSales");
                                    String stockRatio=jsonStore.getString("stockRatio");
                                    String date=jsonStore.getString("date");
                                    // Only the spec, batch and the two counts reach the row;
                                    // bindList works out the balance and ratio from those counts
                                    // itself.
                                    bindList(month,sPec,pattern,barcount,monSales);
                                }
                                pd.cancel();
                            } else {
                                // The application context lets the toast show even if the user has
                                // already left this activity.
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
                        // Hands the error to the JSON overload with a null body, so both failure
                        // kinds show the same toast and close the dialog.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }
}
