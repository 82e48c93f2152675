/*
 * Lets the user type a new password twice and, once both fields match and are not blank, sends it
 * with the token and phone number taken from the starting intent. onClick checks the two fields,
 * opens a progress dialog and hands the password to asyncHttpClientPost. The response handler
 * shows the server's message, opens the next screen on success and closes that dialog. The dialog
 * field pd is shared between onClick and the handler, so it must be set before the request is
 * sent.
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
 * Sets a new password for the phone verified by RegActivity (extras token, isLogin, tel). isLogin
 * "no" (reset from the login screen) goes back to login, "ok" (changed while logged in) to
 * MyStoreActivity.
 */
public class ChangePassActivity extends TitleActivity implements View.OnClickListener {
    private EditText etPass, etPassAgain;
    private Button btnSubmit;
    private String token, isLogin, tel;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        setTitle("修改密码");
        etPass = (EditText) findViewById(R.id.etPass);
        etPassAgain = (EditText) findViewById(R.id.etPassAgain);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Any of these extras may be null when the starting intent lacks them; tel is sent as
        // lsstel, and isLogin only picks the screen opened after success.
        token = getIntent().getStringExtra("token");
        isLogin = getIntent().getStringExtra("isLogin");
        tel = getIntent().getStringExtra("tel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                String pass = etPass.getText().toString();
                // Only blankness is checked, on a trimmed copy; the untrimmed text is compared and
                // sent, so " ab " is accepted with its spaces.
                if (pass.trim().equals("")) {
                    Toast.makeText(getApplication(), "请输入新密码", Toast.LENGTH_LONG).show();
                } else if (!pass.equals(etPassAgain.getText().toString())) {
                    Toast.makeText(getApplication(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    pd = ProgressDialog.show(this, "正在提交...", "请等待...", true, false);
                    // Back may now dismiss the dialog, but nothing here stops the request, so its
                    // callbacks still run and cancel the dismissed dialog.
                    pd.setCancelable(true);
                    asyncHttpClientPost(pass);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts {token, lsstel, lss_pwd_str} as UTF-8 JSON to app_url + "api/Lss/UserPwdEdit". A null
     * token (reset before login) leaves its key out.
     */
    public void asyncHttpClientPost(String pass) {
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/UserPwdEdit";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("lsstel", tel);
            jsonObject.put("lss_pwd_str", pass);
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
                    // A missing result or message key throws JSONException, which lands in the
                    // catch below with the generic error toast.
                    String result = response.getString("result");
                    String message = response.getString("message");
                    // The message is shown whatever the result, so the server's reason for a
                    // refusal reaches the user too.
                    Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                    if (result.equals("OK")) {
                        Intent intent = new Intent();
                        // Null-safe: any isLogin other than the exact lowercase "ok", null
                        // included, leads to LoginActivity.
                        if ("ok".equals(isLogin)) {
                            intent.setClass(ChangePassActivity.this, MyStoreActivity.class);
                        } else {
                            intent.setClass(ChangePassActivity.this, LoginActivity.class);
                        }
                        startActivity(intent);
                    }
                    // Cancelled on success and refusal alike; the catch below does the same, so
                    // the dialog closes on every path through onSuccess.
                    pd.cancel();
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
}
