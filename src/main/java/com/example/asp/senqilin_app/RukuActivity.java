/*
 * Runs the manual stock-in screen, where the user types a code and submits it to the server
 * together with the session token. Submitting shows a progress dialog and posts a JSON body to the
 * stock-in endpoint; every response path cancels that dialog. On an "OK" result, the code is
 * appended to a comma-separated list kept on the application object, and all codes so far are
 * listed with a running count. The bottom tab bar opens the other main screens, and this screen
 * stays underneath them.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Context;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RukuActivity extends TitleActivity implements View.OnClickListener {

    // 控件参数
    private EditText etCode;
    private TextView tvResult;
    private Button btnComplete;
    /**
     * Read from the application object in onCreate and sent in every stock-in request body.
     */
    private String token;
    /**
     * Replaced on each submit; the success, error and failure callbacks each cancel it.
     */
    private ProgressDialog pd;


    private TextView tabStock;
    private TextView tabRebate;
    private TextView tabMine;
    private TextView tabLipei;
    private TextView tabCustomer;

    /**
     * The views and the tab bar are bound before the token check, so they exist even when login is
     * opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruku);

        etCode = (EditText)findViewById(R.id.etCode);
        btnComplete =(Button)findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);
        setTitle("手动入库");

        bindView();
        tabStock.setSelected(true);

        // The application object is cast to Data, which supplies the token here and keeps the
        // submitted codes between requests.
        Data data=(Data)getApplication();
        token =data.getToken();
        // Without a token, the saved token is cleared and login is opened. This screen is
        // finished, so it does not stay underneath.
        if(token ==null) {
            SharedPreferences sp = getSharedPreferences("senqilin", Context
                    .MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("token");
            editor.commit();

            Intent intentStock = new Intent();
            intentStock.setClass(RukuActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
        }
    }
    private void bindView() {
        tabStock =(TextView)findViewById(R.id.txt_stockt);
        tabRebate =(TextView)findViewById(R.id.txt_rebate);
        tabMine =(TextView)findViewById(R.id.txt_mine);
        tabLipei =(TextView)findViewById(R.id.txt_lipei);
        tabCustomer =(TextView)findViewById(R.id.txt_customers);

        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
    }
    /**
     * A single listener serves the five tabs and the submit button, dispatched on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_stockt:
                // The tab is marked selected before its screen opens; this activity is not
                // finished, so Back returns here.
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(RukuActivity.this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(RukuActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(RukuActivity.this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(RukuActivity.this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(RukuActivity.this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            case R.id.btnComplete:
                String code = etCode.getText().toString();
                // Only exactly empty text is rejected, so input made only of spaces is still sent.
                if (code.equals("")) {
                    Toast.makeText(getApplication(), "请输入条码", Toast.LENGTH_LONG).show();

                    break;
                }
                pd = new ProgressDialog(RukuActivity.this);
                pd = ProgressDialog.show(RukuActivity.this, "正在操作...", "请等待...", true, false);
                pd.setCancelable(true);
                pd.show();

                // The request is asynchronous; the dialog stays up until one of the response
                // callbacks cancels it.
                asyncHttpClientPost(code);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a body of the form {"token": token, "uCode": code} and posts it to the app_url string
     * resource plus "api/Lss/InStore".
     */
    public void asyncHttpClientPost(final String code){
        String baseUrl=getResources().getString(R.string.app_url);

        AsyncHttpClient client = new AsyncHttpClient();


        String url=baseUrl+"api/Lss/InStore";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("uCode", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            entity = new ByteArrayEntity(jsonObject.toString()
                    .getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        client.post(RukuActivity.this, url, entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.d("result", response.toString());
                    // If "result" or "message" is missing, getString throws, and the catch below
                    // shows a generic error toast.
                    String result = response.getString("result");
                    String message = response.getString("message");
                    // Only the exact string "OK" counts as success; any other result shows the
                    // server's message instead.
                    if(result.equals("OK")){
                        String text="";
                        Data dataCode =(Data)getApplication();
                        String codeStr=dataCode.getCode();
                        // Codes build up on the application object across submissions, so the list
                        // outlives this screen.
                        if(codeStr!=null){
                            codeStr+=","+code;
                        }else{
                            codeStr=code;
                        }
                        dataCode.setCode(codeStr);
                        int count=0;
                        // Example: the stored value is null and "A1" is sent, giving "A1", no
                        // comma, count 1 and text "A1". Then "B2" is sent, giving "A1,B2", which
                        // splits into 2 parts, so the text is "A1\nB2\n" and the count is 2.
                        if(codeStr.indexOf(",")>=0){
                            String[]  codearr = codeStr.split(",");
                            if(codearr.length>0){
                                for(int i=0;i<codearr.length;i++){
                                    text+=codearr[i]+"\n";
                                    count++;
                                }
                            }
                        }else{
                            count++;
                            text=codeStr;
                        }

                        // The view is looked up on each success instead of being bound in
                        // onCreate.
                        tvResult = (TextView) findViewById(R.id.tvResult);

                        tvResult.setText(text+"入库成功(共入库"+count+"条)");
                        pd.cancel();
                    }else{
                        Toast.makeText(getApplication(), message,
                                Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplication(), "出现错误",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    pd.cancel();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Reached on a network error or a non-success status with a JSON body; the user
                // sees a network-check toast.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getApplication(), "请求失败，请检查网络",
                        Toast.LENGTH_LONG).show();
                pd.cancel();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

}
