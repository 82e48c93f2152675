/*
 * Collects a store name, a contact person and a password typed twice, checks them on the device,
 * then posts them as one JSON body together with the phone number passed in from the previous
 * screen. onCreate reads that number once into lsstel, onClick validates the form and shows a
 * progress dialog, and asyncHttpClientPost sends the request. Every callback cancels that dialog,
 * so pd must be set before the post starts. Only a result of "OK" moves on to LoginActivity; any
 * reply that has both result and message shows the server's message.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Registration form: the phone verified by RegActivity (extra lsstel) gets a store account, which waits for audit.
 */
public class ToRegActivity extends TitleActivity implements View.OnClickListener {
    private EditText etLssname, etLssren, etPass, etPassAgain;
    private Button btnReg;
    private String lsstel;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_reg);
        setTitle("注册");
        etLssname = (EditText) findViewById(R.id.etLssname);
        etLssren = (EditText) findViewById(R.id.etLssren);
        etPass = (EditText) findViewById(R.id.etPass);
        etPassAgain = (EditText) findViewById(R.id.etPassAgain);
        btnReg = (Button) findViewById(R.id.btnReg);
        btnReg.setOnClickListener(this);
        // Read once here and sent unchanged with the post; when the extra is missing it stays
        // null, and JSONObject.put with a null value drops the key from the body.
        lsstel = getIntent().getStringExtra("lsstel");
    }

    @Override
    public void onClick(View v) {
        // Only btnReg is handled; clicks from any other view fall to default and do nothing,
        // including the title bar's forward button, which TitleActivity routes here.
        switch (v.getId()) {
            case R.id.btnReg:
                String lssname = etLssname.getText().toString();
                String lssren = etLssren.getText().toString();
                String pass = etPass.getText().toString();
                // The blank check uses trimmed copies, so "  " counts as empty, but the untrimmed
                // strings are what get posted.
                if (lssname.trim().equals("") || lssren.trim().equals("") || pass.trim().equals("")) {
                    Toast.makeText(getApplication(), "请填写完整的注册信息", Toast.LENGTH_LONG).show();
                } else if (!pass.equals(etPassAgain.getText().toString())) {
                    Toast.makeText(getApplication(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    // Shown non-cancelable, then made cancelable so the back key can dismiss it
                    // while the request runs.
                    pd = ProgressDialog.show(this, "正在注册...", "请等待...", true, false);
                    pd.setCancelable(true);
                    asyncHttpClientPost(lssname, lssren, pass);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts {lsstel, lss_pwd_str, lssname, lssren} as UTF-8 JSON to app_url + "api/Lss/UserReg".
     */
    public void asyncHttpClientPost(String lssname, String lssren, String pass) {
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/UserReg";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lsstel", lsstel);
            jsonObject.put("lss_pwd_str", pass);
            jsonObject.put("lssname", lssname);
            jsonObject.put("lssren", lssren);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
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
                    String result = response.getString("result");
                    String message = response.getString("message");
                    // The server's message is shown whatever the outcome; the result alone decides
                    // whether the app moves on.
                    Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                    if (result.equals("OK")) {
                        Intent intent = new Intent();
                        intent.setClass(ToRegActivity.this, LoginActivity.class);
                        // This screen is not finished, so it stays below the login screen.
                        startActivity(intent);
                    }
                    pd.cancel();
                } catch (JSONException e) {
                    // Reached when result or message is missing from the reply.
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
}
