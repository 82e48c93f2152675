/*
 * Books a manually typed code out of stock. The complete button reads etCode, rejects an empty
 * entry, shows the progress dialog and posts the token and the code to the OutStore endpoint.
 * Successful codes are appended to a comma-joined history kept on the Data application object
 * through getCodeChuku and setCodeChuku. That history is separate from the one used for stock-in,
 * and tvResult lists it with a running count. The pd field is replaced on each post and cancelled
 * by whichever response branch runs.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动出库
 */
public class ChukuActivity extends TitleActivity implements View.OnClickListener {
    private EditText etCode;
    private Button btnComplete;
    private String token;
    private ProgressDialog pd;
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain etCode, btnComplete, tvResult and the five tab views, or the
        // lookups below return null.
        setContentView(R.layout.activity_ruku);
        etCode = (EditText) findViewById(R.id.etCode);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);
        setTitle("手动出库");
        // Runs before the token check, so the tabs are bound even when the screen is about to
        // close.
        bindView();
        tabStock.setSelected(true);
        //获取全局变量token
        Data data = (Data) getApplication();
        token = data.getToken();
        // A null token clears the copy stored under "token" in "senqilin" and opens login. This
        // activity is then finished.
        if (token == null) {
            //token过期
            SharedPreferences settings = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(this, LoginActivity.class);
            startActivity(intentStock);
            // finish() is the last statement of onCreate, so nothing else runs on this path.
            finish();
        }
    }

    private void bindView() {
        tabStock = (TextView) findViewById(R.id.txt_stockt);
        tabRebate = (TextView) findViewById(R.id.txt_rebate);
        tabMine = (TextView) findViewById(R.id.txt_mine);
        tabLipei = (TextView) findViewById(R.id.txt_lipei);
        tabCustomer = (TextView) findViewById(R.id.txt_customers);
        //底部导航事件
        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            case R.id.btnComplete:
                // The text is not trimmed. Only an exactly empty entry is rejected, so "  " is
                // sent as it is.
                final String code = etCode.getText().toString();
                if (code.equals("")) { //条码不能为空
                    Toast.makeText(getApplication(), "请输入条码", Toast.LENGTH_LONG).show();
                } else {
                    //弹出正在操作的提示
                    pd = new ProgressDialog(this);
                    // The dialog starts out non-cancelable; the next line makes it cancelable with
                    // the back key, but cancelling it does not abort the request.
                    pd = ProgressDialog.show(this, "正在操作...", "请等待...", true, false);
                    pd.setCancelable(true);//是否可取消
                    pd.show();
                    asyncHttpClientPost(code);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 出库
     *
     * @param code
     */
    public void asyncHttpClientPost(final String code) {
        // app_url is joined to "api/Lss/OutStore" with no separator, so it must end in "/".
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/OutStore";

        JSONObject jsonObject = new JSONObject();//将需要发送的json数据封装进jsonObject
        try {
            jsonObject.put("token", token);
            jsonObject.put("uCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            // UTF-8 is always available on the Java platform, so entity is set in practice.
            entity = new ByteArrayEntity(
                    jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {//回调获取服务器返回的json数据
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result", response.toString());
                    // A missing or null "result" or "message" key throws JSONException, which the
                    // catch below turns into a generic error toast.
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if (result.equals("OK")) {//成功，显示在界面上
                        Data dataCode = (Data) getApplication();
                        //获取全局变量codeChuku
                        String codeStr = dataCode.getCodeChuku();
                        if (codeStr != null) {
                            // There is no duplicate check. Sending "A1" twice stores "A1,A1",
                            // which is shown twice and counted as 2.
                            codeStr = codeStr + "," + code;
                        } else {
                            codeStr = code;
                        }
                        //codeChuku重新赋值
                        dataCode.setCodeChuku(codeStr);
                        String text = "";
                        int count = 0;
                        //codeChuku是否包含","（逗号），包含表示已经出库了超过一个的条码了
                        if (codeStr.indexOf(",") >= 0) {
                            //先以逗号分割一次，把编号分别赋值到字符串数组中
                            String[] codearr = codeStr.split(",");
                            // A history made only of commas, such as ",", splits into an empty
                            // array, which leaves text "" and count 0.
                            if (codearr.length > 0) {//若codearr中有字符串
                                //遍历，并将遍历结果赋值到text中（换行显示）
                                for (int i = 0; i < codearr.length; i++) {
                                    // "A1,B2" becomes "A1\nB2\n" with count 2. A single "A1" takes
                                    // the else branch without a newline, so the message follows on
                                    // the same line.
                                    text = text + codearr[i] + "\n";
                                    count++;
                                }
                            }
                        } else { //只有一条记录的时候
                            text = codeStr;
                            count++;
                        }
                        tvResult = (TextView) findViewById(R.id.tvResult);
                        tvResult.setText(text + "出库成功(共出库" + count + "条)");
                        pd.cancel();
                    } else {//失败显示提示信息
                        // The server's message is shown unchanged, and the history is not updated.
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
                // Reached on a network error or on a non-2xx reply whose body parses as JSON.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getApplication(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
                pd.cancel();//进度框消失
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The null error body selects the JSON overload, so both failure paths show the
                // same network toast and cancel pd.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
