/*
 * Lets a signed-in user type feedback and send it to the server. onCreate checks the token held in
 * Data and redirects to login when it is absent. Otherwise the submit button and the five tabs
 * share one click handler. A submit with text opens a progress dialog and calls
 * asyncHttpClientPost. That method posts the token and text as JSON, shows the server's message
 * when the call ends, and cancels the dialog on every outcome.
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

public class FeedbackActivity extends TitleActivity implements View.OnClickListener {

    private TextView tabStock,tabRebate,tabMine,tabLipei,tabCustomer;
    private EditText fb_etFeed;
    private Button fb_btSubmit;
    private ProgressDialog pd;
    /**
     * Read once in onCreate and sent with each submission.
     */
    private String token ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle("意见反馈");
        fb_etFeed= (EditText) findViewById(R.id.fb_etFeed);
        fb_btSubmit = (Button) findViewById(R.id.fb_btSubmit);
        Data appState = (Data)getApplication();
        token = appState.getToken();
        // Clears the saved token, opens LoginActivity and returns before any listener is attached,
        // so the button and tabs stay inert while this screen finishes.
        if(token == null){
            SharedPreferences settings = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(FeedbackActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        fb_btSubmit.setOnClickListener(this);
        bindView();
        // tabCustomer is assigned in bindView, so this must come after that call.
        tabCustomer.setSelected(true);
    }
    private void bindView(){
        tabStock = (TextView)findViewById(R.id.txt_stockt);
        tabRebate = (TextView)findViewById(R.id.txt_rebate);
        tabMine = (TextView)findViewById(R.id.txt_mine);
        tabLipei = (TextView)findViewById(R.id.txt_lipei);
        tabCustomer = (TextView)findViewById(R.id.txt_customers);

        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(this,MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward=new Intent();
                intentReward.setClass(this,RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(this,ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(this,ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(this,MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            case R.id.fb_btSubmit:
                // Only an exactly empty field is rejected; text made only of spaces is sent as is.
                if(fb_etFeed.getText().toString().equals("")){
                    Toast.makeText(this.getApplication(), "请填写您的意见", Toast.LENGTH_LONG).show();}
                else{
                    pd = new ProgressDialog(this);
                    // A new dialog is made for each submission and kept in pd, which every
                    // response callback cancels.
                    pd = ProgressDialog.show(this,"正在提交...","请等待...",true, false);
                    pd.setCancelable(true);
                    pd.show();
                    asyncHttpClientPost();
                }
                break;
        }
    }
    /**
     * Builds {token, uFeed} from the field's text at call time and posts it to app_url plus
     * api/Lss/AddFeedback. The handler below reports the outcome. No timeout is set here, so the
     * client's default applies.
     */
    public void asyncHttpClientPost() {

        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl+"api/Lss/AddFeedback";
        JSONObject jsonObject = new JSONObject();
        //添加提交的数据
        try {
            jsonObject.put("token",token);
            String uFeed = fb_etFeed.getText().toString();
            jsonObject.put("uFeed",uFeed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //转换为字节数组流 并设置类型ContentType

        ByteArrayEntity entity = null;
        try {
            // UTF-8 is always available in Java, so entity is set before the post.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //封装以上参数，并提交服务器
        client.post(this,url,entity, "application/json",  new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result",response.toString());
                    String result = response.getString("result");
                    String message = response.getString("message");

                    // OK and any other result both toast the server's message and cancel the
                    // dialog; the text field is left filled in either case.
                    if(result.equals("OK")){
                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }else{
                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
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
                // The null errorResponse leads to the same network-failure toast and dialog
                // cancel.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
