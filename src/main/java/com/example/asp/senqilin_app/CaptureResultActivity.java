/*
 * Books a scanned code into stock and lists every code booked so far. onCreate checks the session
 * token, binds the bottom tabs and, on a fresh start only, posts the "result" extra of the
 * launching intent. The scan button opens the barcode scanner with request code 1, and
 * onActivityResult posts each code it returns the same way. Successful codes are appended to a
 * comma-joined history kept on the Data application object, so the list outlives this screen. The
 * pd field holds the progress dialog that each post shows and that each response branch cancels.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码入库
 */
public class CaptureResultActivity extends TitleActivity implements View.OnClickListener {
    private Button btn_submit;
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private String result = "";
    private String token;
    /**
     * Holds the dialog of the latest post; the response handlers read this field when they run, so
     * they cancel whichever dialog it holds at that moment.
     */
    private ProgressDialog pd;
    /**
     * Looked up again in every successful response rather than in onCreate.
     */
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_result);
        setTitle("入库");
        btn_submit = (Button) findViewById(R.id.btn_submit);
        //获取全局变量token
        Data data = (Data) getApplication();
        token = data.getToken();
        // A null token clears the copy stored under "token" in "senqilin" and opens login.
        // This screen is then finished, so no request is sent.
        if (token == null) {
            //token过期
            SharedPreferences settings = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        // Must run before the next line, because bindView is what assigns tabStock.
        bindView();
        tabStock.setSelected(true);
        btn_submit.setOnClickListener(this);
        // Recreated (after a rotation, say), the code was already booked; tvResult keeps the list.
        if (savedInstanceState != null) {
            return;
        }
        //弹出正在操作的提示
        pd = new ProgressDialog(this);
        pd = ProgressDialog.show(this, "正在操作...", "请等待...", true, false);
        pd.setCancelable(true);//是否可取消
        pd.show();
        //调入库接口
        Intent intent = getIntent();
        String code = intent.getStringExtra("result");
        asyncHttpClientPost(code);
    }

    /**
     * Sends the token and the code as a UTF-8 JSON body with fields "token" and "uCode" through a
     * new AsyncHttpClient. The reply must carry string fields "result" and "message", and a code
     * counts as booked only when result equals "OK".
     */
    public void asyncHttpClientPost(final String code) {
        // app_url is joined to the path with no separator, so it must end in "/".
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/InStore";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("uCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // UTF-8 is always supported by the Java platform, so in practice the entity is never left
        // null here.
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(
                    jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result", response.toString());
                    // getString throws JSONException when a key is missing or null; the catch
                    // below reports that as a generic error.
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if (result.equals("OK")) {//入库成功，显示在界面上
                        Data dataCode = (Data) getApplication();
                        //获取全局变量code
                        String codeStr = dataCode.getCode();
                        if (codeStr != null) {
                            // Codes are appended without a duplicate check. Booking "A1" and then
                            // "A1" again stores "A1,A1", which is listed twice and counted as 2.
                            codeStr = codeStr + "," + code;
                        } else {
                            codeStr = code;
                        }
                        //code重新赋值
                        dataCode.setCode(codeStr);
                        String text = "";
                        int count = 0;
                        //code是否包含","（逗号），包含表示已经扫了超过一个的条码了
                        if (codeStr.indexOf(",") >= 0) {
                            //先以逗号分割一次，把扫入的编号分别赋值到字符串数组中
                            String[] codearr = codeStr.split(",");
                            // The check matters when the history holds only commas. For example,
                            // "," splits into an empty array, leaving text "" and count 0.
                            if (codearr.length > 0) {//若codearr中有字符串
                                //遍历，并将遍历结果赋值到text中（换行显示）
                                for (int i = 0; i < codearr.length; i++) {
                                    // For the history "A1,B2", text becomes "A1\nB2\n" and count
                                    // 2. A lone "A1" takes the else branch with no newline, so the
                                    // success message follows on the same line.
                                    text = text + codearr[i] + "\n";
                                    count++;
                                }
                            }
                        } else { //只有一条记录的时候
                            text = codeStr;
                            count++;
                        }
                        tvResult = (TextView)findViewById(R.id.tvResult);
                        tvResult.setText(text+"入库成功(共入库"+count+"条)");
                        pd.cancel();
                    } else {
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
                pd.cancel();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    //返回扫码结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, for example after backing out of the scanner, posts nothing and shows no
        // dialog. resultCode is not checked.
        if (data != null) {
            String code = data.getStringExtra("result");
            if (requestCode == 1) {
                //弹出正在操作的提示
                pd = new ProgressDialog(this);
                pd = ProgressDialog.show(this, "正在操作...", "请等待...", true, false);
                pd.setCancelable(true);//是否可取消
                pd.show();
                asyncHttpClientPost(code);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tabs and the scan button share this activity as their listener, and onClick tells them
     * apart by view id.
     */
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
        // Each tab starts a new activity without finishing this one, so this screen stays on the
        // back stack.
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
            case R.id.btn_submit:
                //扫码，打开扫码页面
                Intent intentCapture = new Intent();
                intentCapture.setClass(this, CaptureActivity.class);
                // Request code 1 is the value onActivityResult checks before posting.
                startActivityForResult(intentCapture, 1);
                break;
            default:
                break;
        }
    }
}
