/*
 * Books scanned codes as taken out of stock ("出库") on the server and lists every code booked so
 * far. The first code arrives as the "result" extra and is posted from onCreate. The submit button
 * opens the ZXing CaptureActivity, and each scanned code comes back through onActivityResult to
 * the same post method. The field pd must hold a dialog before each post, because every callback
 * cancels it. Successful codes are kept as one comma-joined string on the Data application object
 * (getCodeChuku/setCodeChuku). That string is rebuilt into the on-screen list after each success.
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

public class CaptureChukuRActivity extends TitleActivity implements View.OnClickListener {
    private Button btn_submit;
    private TextView tvResult;
    /**
     * Replaced before each request and cancelled in every success and failure callback, so a post
     * made while it is null would fail when the callback runs.
     */
    private ProgressDialog pd;
    private String result = "";

    private String token;

    /** 底部Tab选项卡 */
    private TextView tabStock;
    private TextView tabRebate;
    private TextView tabMine;
    private TextView tabLipei;
    private TextView tabCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_result);
        setTitle("出库");
        // The button is looked up before the login check, but its listener is only set once the
        // user is known to be logged in.
        btn_submit = (Button) findViewById(R.id.btn_submit);

        Data data = (Data) getApplication();
        token = data.getToken();
        if (token == null) {
            SharedPreferences sp = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.remove("token");
            ed.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(CaptureChukuRActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }

        bindView();
        // This screen belongs to the stock flow, so the stock tab is highlighted.
        tabStock.setSelected(true);
        btn_submit.setOnClickListener(this);
        // Recreated (after a rotation, say), the code was already booked; tvResult keeps the list.
        if (savedInstanceState != null) {
            return;
        }
        // The dialog must exist before the request is sent, because all response handlers call
        // pd.cancel().
        pd = new ProgressDialog(this);
        pd = ProgressDialog.show(this, "正在操作...", "请等待...", true, false);
        pd.setCancelable(true);
        pd.show();
        // The code scanned by the screen that opened this one; it is posted without any check for
        // null.
        String code = getIntent().getStringExtra("result");
        asyncHttpClientPost(code);
    }

    /**
     * Sends {"token", "uCode"} as a UTF-8 JSON body to the OutStore endpoint. AsyncHttpClient runs
     * the request in the background. The handler, created here on the main thread, delivers its
     * callbacks back on the main thread, which is why they can touch views and toasts directly.
     */
    public void asyncHttpClientPost(final String code) {
        // The path is appended directly, so the app_url resource must end with a slash.
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/OutStore";
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put only throws for a null name or a non-finite number, so these string
        // values do not reach the catch.
        try {
            jsonObject.put("token", token);
            jsonObject.put("uCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            // Java guarantees UTF-8 support, so the encoding exception cannot occur and entity is
            // never left null.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result", response.toString());
                    String result = response.getString("result");
                    String message = response.getString("message");
                    // Both "result" and "message" must be present; a missing key raises
                    // JSONException and produces the generic error toast. Only the exact string
                    // "OK" counts as success.
                    if (result.equals("OK")) {
                        Data dataCode = (Data) getApplication();
                        // The first success finds null and stores the bare code; later ones append
                        // with a comma. A code containing a comma would therefore be split into
                        // several entries when counted.
                        String codeStr = dataCode.getCodeChuku();
                        if (codeStr != null) {
                            codeStr = codeStr + "," + code;
                        } else {
                            codeStr = code;
                        }
                        dataCode.setCodeChuku(codeStr);
                        String text = "";
                        int count = 0;
                        // Worked example: a stored list of "A1,B2" plus code "C3" becomes
                        // "A1,B2,C3". That splits into 3 entries, giving text "A1\nB2\nC3\n" and
                        // count 3. A single code "A1" has no comma, so count is 1 and the text has
                        // no trailing newline.
                        if (codeStr.indexOf(",") >= 0) {
                            String[] codearr = codeStr.split(",");
                            if (codearr.length > 0) {
                                for (int i = 0; i < codearr.length; i++) {
                                    text = text + codearr[i] + "\n";
                                    count++;
                                }
                            }
                        } else {
                            count++;
                            text = codeStr;
                        }
                        // tvResult is looked up only on success and rewritten in full each time,
                        // showing all codes booked so far.
                        tvResult = (TextView) findViewById(R.id.tvResult);
                        tvResult.setText(text + "出库成功(共出库" + count + "条)");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the scanner started by the submit button. The result code is not
        // checked: any returned intent triggers a post, and a null intent posts nothing.
        if (data != null) {
            String codechuku = data.getStringExtra("result");
            switch (requestCode) {
                case 1:
                    pd = new ProgressDialog(this);
                    pd = ProgressDialog.show(this, "正在操作...", "请等待...", true, false);
                    pd.setCancelable(true);
                    pd.show();
                    // Each scan books one more code, which the success handler appends to the
                    // stored list.
                    asyncHttpClientPost(codechuku);
                    break;

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(CaptureChukuRActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(CaptureChukuRActivity.this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(CaptureChukuRActivity.this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(CaptureChukuRActivity.this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            case R.id.btn_submit:
                // Opens the ZXing scanner for a result; its code comes back to onActivityResult
                // under request code 1.
                Intent intentCapture = new Intent();
                intentCapture.setClass(this, CaptureActivity.class);
                startActivityForResult(intentCapture, 1);
                break;
        }
    }
}
