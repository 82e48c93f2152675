/*
 * Verifies a phone number by SMS code, either for registration or for a password change, chosen by
 * the "type" extra ("reg" or "pass"). Tapping the code button checks the number's format, starts a
 * 60-second countdown that blocks the button, and posts the number to the endpoint for that type.
 * On an "OK" reply the server's message is kept in getcode. Submit checks both fields and the
 * number, compares the entered code with getcode, then opens ToRegActivity with the number or
 * ChangePassActivity with the token, login flag and number.
 */
package com.example.asp.senqilin_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends TitleActivity implements View.OnClickListener{
    private EditText etPhone,etCode;
    private Button btnGetCode,btnSubmit;
    private TimeCount time;
    /**
     * Stays null until an "OK" reply arrives, so before that every entered code is rejected
     * because equals(null) is false.
     */
    private String getcode;
    /**
     * Read from the starting intent; token and isLogin are only forwarded to the password screen.
     */
    private String type,token,isLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        this.setTitle("手机验证");
        // 60,000 ms counted down in 1,000 ms steps, so the button label shows the remaining whole
        // seconds.
        time = new TimeCount(60000, 1000);
        btnGetCode =(Button)findViewById(R.id.btnGetCode);
        btnSubmit =(Button)findViewById(R.id.btnSubmit);

        etPhone = (EditText)findViewById(R.id.etPhone);
        etCode = (EditText)findViewById(R.id.etCode);

        btnGetCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        type = getIntent().getStringExtra("type");
        token = getIntent().getStringExtra("token");
        isLogin = getIntent().getStringExtra("isLogin");
    }

    @Override
    public void onClick(View v) {
        String lsstel =etPhone.getText().toString();
        switch (v.getId()) {
            case R.id.btnGetCode:
                if (TextUtils.isEmpty(lsstel.trim())) {
                    Toast.makeText(getApplication(),"请输入您的手机号",Toast.LENGTH_LONG).show();
                }
                else if(!isMobile(lsstel.trim())){
                    Toast.makeText(getApplication(),"请输入正确的手机号",Toast.LENGTH_LONG).show();
                }else{
                    // The countdown starts before the request and runs whatever the reply; with a
                    // type other than "reg" or "pass" the timer runs but nothing is sent.
                    time.start(); //发送获取验证码的请求
                    if(type.equals("reg")){
                        asyncHttpClientPost(lsstel,"api/Lss/UserPhoneReg");
                    }else if(type.equals("pass")){
                        asyncHttpClientPost(lsstel,"api/Lss/UserPhoneSms");
                    }
                }

                break;
            case R.id.btnSubmit:
                String code =etCode.getText().toString();
                String tel =etPhone.getText().toString();
                // Trimming applies only to these checks; the untrimmed text is what gets compared
                // and passed on.
                if (TextUtils.isEmpty(code.trim())||TextUtils.isEmpty(tel.trim())) {
                    Toast.makeText(getApplication(),"请输入您的手机号和验证码",Toast.LENGTH_LONG).show();
                }
                else if(!isMobile(tel.trim())){
                    Toast.makeText(getApplication(),"请输入正确的手机号",Toast.LENGTH_LONG).show();
                }else {
                    // Only the most recent successful reply counts, since each one overwrites
                    // getcode.
                    if(code.equals(getcode)){
                        if(type.equals("reg")){
                            Intent intent=new Intent();
                            intent.putExtra("lsstel",tel);
                            intent.setClass(this,ToRegActivity.class);
                            startActivity(intent);
                        }else if(type.equals("pass")){
                            Intent intentPass=new Intent();
                            intentPass.putExtra("token",token);
                            intentPass.putExtra("isLogin",isLogin);
                            intentPass.putExtra("tel",tel);
                            intentPass.setClass(this,ChangePassActivity.class);
                            startActivity(intentPass);
                        }
                    }else{
                        Toast.makeText(getApplication(),"验证码错误",Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);   //参数依次为总时长,和计时的时间间隔
        }
        /**
         * Restores the label, colour and clickability that onTick changed.
         */
        public void onFinish() {
            btnGetCode.setText("获取验证码");
            btnGetCode.setBackgroundColor(Color.parseColor("#0850a3"));
            btnGetCode.setClickable(true);
        }
        /**
         * Integer division truncates, e.g. 59,800 ms left shows 59.
         */
        public void onTick(long millisUntilFinished) {
            btnGetCode.setClickable(false);
            btnGetCode.setBackgroundColor(Color.parseColor("#a8aaaa"));
            btnGetCode.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Accepts exactly eleven digits starting with 1 whose second digit is 1 to 9: "12345678901"
     * matches, "10000000000" fails on the second digit and a ten-digit number fails on length.
     */
    private boolean isMobile(String str) {
        Pattern p=Pattern.compile("^[1][1-9][0-9]{9}$");
        Matcher m=p.matcher(str);
        return m.matches();
    }

    /**
     * Posts {"lsstel": number} as a JSON body to the base URL plus apiurl; the reply is handled
     * asynchronously and only sets getcode or shows a toast.
     */
    public void asyncHttpClientPost(String lsstel,String apiurl){
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl+apiurl;

        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("lsstel", lsstel);
        }catch (JSONException e){
            e.printStackTrace();
        }

        ByteArrayEntity entity = null;
        try{
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    // the message carries the verification code, so only the result is logged
                    Log.d("result", response.optString("result"));
                    String result = response.getString("result");
                    // On "OK" the message field is the code itself; otherwise it is error text
                    // shown to the user.
                    String code = response.getString("message");
                    if(result.equals("OK")){
                        getcode = code;
                    }
                    else{
                        Toast.makeText(RegActivity.this.getApplication(),code,Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    Toast.makeText(RegActivity.this.getApplication(),"出现错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(RegActivity.this.getApplication(),"请求失败，请检查网络",Toast.LENGTH_LONG).show();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The cast routes a non-JSON body to the JSON overload above, so the toast is
                // written once.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
