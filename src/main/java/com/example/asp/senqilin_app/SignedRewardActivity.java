/*
 * Loads one month's signed rebate figures when it opens and shows them above the shared tab bar.
 * onCreate reads the token from the application object and the date range from the intent, opens a
 * progress dialog and calls asyncHttpClientPost. Its handler combines contractCount from the
 * response value with the first entry of SingnedRewardList to fill five text views, including a
 * completion percentage, and toasts on a refusal or a JSON error. onClick maps each tab to its
 * screen.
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
 * 签约返利明细：RewardActivity 一行的月份（sDate、eDate）的签约销量、月最低售卖数、完成比例、签约返利和付款状态。
 */
public class SignedRewardActivity extends TitleActivity implements View.OnClickListener {

    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private TextView tvDate, tvallBarCount2, tvcontractCount, tvpercent, tvallSignedReward, tvpaySigned;
    private String token, sDate, eDate;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("签约返利");
        setContentView(R.layout.activity_signed_reward);

        // The cast requires the application object to be Data; its token goes into the request.
        token = ((Data) getApplication()).getToken();
        sDate = getIntent().getStringExtra("sDate");
        eDate = getIntent().getStringExtra("eDate");

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvallBarCount2 = (TextView) findViewById(R.id.tvallBarCount2);
        tvcontractCount = (TextView) findViewById(R.id.tvcontractCount);
        tvpercent = (TextView) findViewById(R.id.tvpercent);
        tvallSignedReward = (TextView) findViewById(R.id.tvallSignedReward);
        tvpaySigned = (TextView) findViewById(R.id.tvpaySigned);
        tvDate.setText(sDate);

        bindView();
        tabRebate.setSelected(true);
        // Set before the request so each callback can cancel it; back may dismiss it while the
        // request runs.
        pd = ProgressDialog.show(SignedRewardActivity.this, "正在获取...", "请等待...", true, true);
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
                        // getString yields JSON text whether value is a nested object or an
                        // encoded string, so both parse here.
                        JSONObject jValue = new JSONObject(response.getString("value"));
                        // The monthly minimum comes from value itself, not from the list entry,
                        // and is used both for display and as the percentage divisor.
                        String contractCount = jValue.getString("contractCount");
                        // Only the first list entry is read; an empty list throws JSONException
                        // and shows the generic error toast.
                        JSONObject objSigned = new JSONArray(jValue.getString("SingnedRewardList")).getJSONObject(0);
                        String allBarCount = objSigned.getString("allBarCount");
                        // 与 RewardActivity 相同：完成比例取整
                        int percent = (int) (Double.parseDouble(allBarCount) / Double.parseDouble(contractCount) * 100);
                        tvallBarCount2.setText("销量：" + allBarCount + "条");
                        tvcontractCount.setText("月最低售卖" + contractCount + "条");
                        tvpercent.setText(percent + "%");
                        // ".00" is appended to the text as given, so 300 shows as ¥300.00.
                        tvallSignedReward.setText("¥" + objSigned.getString("allSignedReward") + ".00");
                        // Only "1" reads as paid; anything else shows unpaid.
                        tvpaySigned.setText(objSigned.getString("pay_status").equals("1") ? "已付款" : "未付款");
                    } else {
                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplication(), "出现错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Reached after success, refusal or a JSONException alike, closing the dialog in
                // each of those cases.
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
        // One shared intent; the default case returns early, so only the five tab ids select a
        // view and start a screen.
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
        v.setSelected(true);
        startActivity(intent);
    }
}
