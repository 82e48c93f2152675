/*
 * Loads one month's sales rebate summary when it opens and shows it above the shared tab bar.
 * onCreate reads the token from the application object and the date range from the intent, opens a
 * progress dialog and calls asyncHttpClientPost. Its handler fills the three text views from the
 * first entry of RewardStatList, toasts on a refusal or a JSON error, and closes the dialog.
 * onClick maps each tab to its screen.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售返利明细：RewardActivity 一行的月份（sDate、eDate）的销量、销售返利和付款状态。
 */
public class SaleRewardActivity extends TitleActivity implements View.OnClickListener {

    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private TextView tvDate, tvallBarCount, tvallSalesReward, tvpaySale;
    private String token, sDate, eDate;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("销售返利");
        setContentView(R.layout.activity_sale_reward);

        // The application object must be the app's Data class for this cast to succeed; the token
        // it holds is sent with the request.
        token = ((Data) getApplication()).getToken();
        sDate = getIntent().getStringExtra("sDate");
        eDate = getIntent().getStringExtra("eDate");

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvallBarCount = (TextView) findViewById(R.id.tvallBarCount);
        tvallSalesReward = (TextView) findViewById(R.id.tvallSalesReward);
        tvpaySale = (TextView) findViewById(R.id.tvpaySale);
        // The start date string is shown exactly as passed in, without reformatting.
        tvDate.setText(sDate);

        bindView();
        tabRebate.setSelected(true);
        // Created before the request starts so every callback finds pd set; back can dismiss it
        // without stopping the request.
        pd = ProgressDialog.show(SaleRewardActivity.this, "正在获取...", "请等待...", true, true);
        asyncHttpClientPost();
    }

    private void bindView() {
        tabStock = (TextView) findViewById(R.id.txt_stockt);
        tabRebate = (TextView) findViewById(R.id.txt_rebate);
        tabMine = (TextView) findViewById(R.id.txt_mine);
        tabLipei = (TextView) findViewById(R.id.txt_lipei);
        tabCustomer = (TextView) findViewById(R.id.txt_customers);
        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
    }

    public void asyncHttpClientPost() {
        String url = getResources().getString(R.string.app_url) + "api/Lss/RewardStatList";
        JSONObject jsonParams = new JSONObject();
        ByteArrayEntity entity = null;
        try {
            jsonParams.put("token", token);
            jsonParams.put("sDate", sDate);
            jsonParams.put("eDate", eDate);
            entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new AsyncHttpClient().post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result", response.toString());
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if (result.equals("OK")) {
                        // getString turns an object value into its JSON text, so this parses
                        // whether value arrives as a nested object or as a JSON-encoded string.
                        JSONObject jValue = new JSONObject(response.getString("value"));
                        // Only the first entry is read; an empty list makes getJSONObject(0) throw
                        // JSONException, giving the generic error toast.
                        JSONObject objSale = new JSONArray(jValue.getString("RewardStatList")).getJSONObject(0);
                        tvallBarCount.setText("销量：" + objSale.getString("allBarCount") + "条");
                        // ".00" is appended to the text as given: 120 shows as ¥120.00; the value
                        // is not parsed as a number.
                        tvallSalesReward.setText("¥" + objSale.getString("allSalesReward") + ".00");
                        // Only the string "1" means paid; any other status shows unpaid.
                        tvpaySale.setText(objSale.getString("pay_status").equals("1") ? "已付款" : "未付款");
                    } else {
                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplication(), "出现错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                pd.cancel();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getApplication(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
                pd.cancel();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One intent serves every tab; the default case returns before any tab is selected or
        // started, so other views are ignored.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.txt_stockt:
                intent.setClass(this, MenuActivity.class);
                break;
            case R.id.txt_rebate:
                intent.setClass(this, RewardActivity.class);
                break;
            case R.id.txt_mine:
                intent.setClass(this, ContactsActivity.class);
                break;
            case R.id.txt_lipei:
                intent.setClass(this, ClaimListActivity.class);
                break;
            case R.id.txt_customers:
                intent.setClass(this, MyStoreActivity.class);
                break;
            default:
                return;
        }
        // The tapped view itself is marked, so the selection follows whichever tab was hit.
        v.setSelected(true);
        startActivity(intent);
    }
}
