/*
 * Signs a user in: the screen takes a phone number and password, posts them as JSON to the
 * UserLogin endpoint, and on an accepted reply stores the returned token in the "senqilin"
 * preferences and on the Data application object before opening MenuActivity. onCreate refills the
 * fields from those preferences only when a saved token exists. onClick either checks the input
 * and calls loginByAsyncHttpClientPost or opens RegActivity in one of two modes. The dialog pd is
 * shown in onClick and cancelled on every outcome of the request.
 */
package com.example.asp.senqilin_app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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

public class LoginActivity extends Activity implements android.view.View.OnClickListener
{
    private EditText txtphone;
    private EditText txtpass;

    private Button  btsubmit;
    private TextView txtForgetPass;
    private TextView txtReg;
    /**
     * Shown by onClick and cancelled by the response callbacks; it stays null until the first
     * submit.
     */
    private ProgressDialog pd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtphone=(EditText)findViewById(R.id.phone);

        txtpass=(EditText)findViewById(R.id.password);

        btsubmit=(Button)findViewById(R.id.submit);
        txtForgetPass=(TextView)findViewById(R.id.txtForgetPass);

        btsubmit.setOnClickListener(this);
        txtForgetPass.setOnClickListener(this);
        txtReg=(TextView)findViewById(R.id.txtReg);
        txtReg.setOnClickListener(this);



        // A non-empty saved token marks an earlier successful login, and only then are phone and
        // password restored; since a successful login removes "pass", the password field normally
        // comes back empty, e.g. phone saved and pass absent gives a filled phone and an empty
        // password.
        SharedPreferences sp = this.getSharedPreferences("senqilin", MODE_PRIVATE);
        String token= sp.getString("token", "");
        if(!token.equals("")){
            String phone = sp.getString("phone", "");
            String pass = sp.getString("pass", "");
            txtphone.setText(phone);
            txtpass.setText(pass);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                String phone=txtphone.getText().toString();
                String pass=txtpass.getText().toString();
                pd=new ProgressDialog(LoginActivity.this);
                // Cancelable, so Back can dismiss the dialog, though the request keeps running.
                pd = ProgressDialog.show(LoginActivity.this,"正在登录...","请等待...",true,false);
                pd.setCancelable(true);
                pd.show();

                // Whitespace-only input counts as empty, e.g. "  " trims to "" and stops here;
                // otherwise the field text is sent untrimmed.
                if(TextUtils.isEmpty(phone.trim()) || TextUtils.isEmpty(pass.trim()))
                {
                    pd.cancel();
                    Toast.makeText(getApplication(),"请输入您的手机号和密码",Toast.LENGTH_LONG).show();
                }
                else
                {
                    loginByAsyncHttpClientPost(phone,pass);
                }
                break;
            case R.id.txtForgetPass:

                // The same RegActivity is opened for both links; the type extra ("pass" or "reg")
                // differs, and isLogin is "no" here where MyStoreActivity sends "ok" with a token.
                Intent intentPass = new Intent();
                intentPass.putExtra("type", "pass");
                intentPass.putExtra("isLogin", "no");
                intentPass.setClass(this, RegActivity.class);
                startActivity(intentPass);
                break;
            case R.id.txtReg:
                Intent intentReg = new Intent();
                intentReg.putExtra("type", "reg");
                intentReg.putExtra("isLogin", "no");
                intentReg.setClass(this, RegActivity.class);
                startActivity(intentReg);
                break;
        }
    }


    private void showMsg(String msg) {
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("确认");
        alert.setMessage(msg);
        alert.setPositiveButton("是", null);
        alert.show();
    }


    /**
     * Queues the request and returns at once; the outcome arrives in the handler callbacks. The
     * body, {"lsstel": ..., "lss_pwd_str": ...}, is built from the two text fields as they read at
     * this moment.
     */
    public void loginByAsyncHttpClientPost(final String userName, final String userPass) {


        String baseUrl=this.getResources().getString(R.string.app_url);
        AsyncHttpClient client=new AsyncHttpClient();

        String url = baseUrl+ "api/Lss/UserLogin";


        String phonetext=txtphone.getText().toString();
        String passtext=txtpass.getText().toString();


        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("lsstel",phonetext);
            jsonObject.put("lss_pwd_str",passtext);
        }
        catch (JSONException e)
        {
            e.printStackTrace();

        }

        ByteArrayEntity entity = null;

        try {
            // UTF-8 is a charset every Java platform must support, so entity is in practice never
            // left null here.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 100000 ms, i.e. 100 seconds, before the request gives up and onFailure runs.
        client.setTimeout(100000);
       client.post(LoginActivity.this,url,entity,"application/json",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // getString throws on an absent key, so a reply lacking result or message goes
                    // to the catch even when result is OK; value and token are required only on
                    // the OK path.
                    String result=response.getString("result");

                    String message=response.getString("message");

                    if(result.equals("OK"))
                    {
                        String value=response.getString("value");
                        if(value.equals("审核成功"))
                        {
                            final String token=response.getString("token");

                            // An empty token or the text "null" is rejected, e.g. token "null"
                            // shows the error toast and nothing is saved.
                            if(!(token.equals("") || token.equals("null")))
                            {

                                // Saves the phone text captured when the request was built; this
                                // token is what onCreate checks on the next launch.
                                SharedPreferences sp = getSharedPreferences("senqilin", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("token", token);
                                editor.putString("phone", phonetext);
                                editor.remove("pass"); // the password is not kept in plain text; drop one kept before
                                editor.commit(); // commit


                                // The cast throws ClassCastException unless the app's Application
                                // is a Data; MenuActivity and MyStoreActivity read the token from
                                // it, not from preferences.
                                Data data= (Data)getApplication();
                                data.setToken(token);

                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, MenuActivity.class);
                                startActivity(intent);
                            }
                            else
                            {
                                Toast.makeText(getApplication(),"登录出现错误",Toast.LENGTH_LONG).show();

                            }

                        }
                        else
                        {
                            Toast.makeText(getApplication(),value,Toast.LENGTH_LONG).show();
                        }
                        // Runs after every inner branch of the OK path, including after
                        // MenuActivity is started.
                        pd.cancel();
                    }
                    else
                    {
                        Toast.makeText(getApplication(),message,Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }

                }
                catch (JSONException e)
                {
                    Toast.makeText(getApplication(),"出现错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    pd.cancel();
                }

            }

            // Reached on network errors, the timeout, and non-2xx replies; errorResponse may be
            // null.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getApplication(),"请求失败，请检查网络",Toast.LENGTH_LONG).show();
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
