/*
 * Loads the signed-in user's details and a list of signing levels from the server into a form, and
 * posts the edited form back as an application for a level. onCreate checks the application's
 * token, wires the five tab labels and the submit button, shows a progress dialog and calls
 * asyncHttpClient. That request's response fills the name, phone, card-name and card fields and
 * loads the spinner with SpinnerOption entries. A click on submit shows the dialog again and calls
 * asyncHttpClientPost, which checks the fields in order and posts them as JSON with the token.
 * Both requests share the token and pd fields, and the validation branches and response handlers
 * cancel pd when they finish.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToSignedActivity extends AppCompatActivity  implements View.OnClickListener {

    private EditText etname,ettel,etcardname,etcard,etsales;
    private Button btn_submit;
    private TextView tabStock;
    private TextView tabRebate;
    private TextView tabMine;
    private TextView tabLipei;
    private TextView tabCustomer;
    /**
     * Read from the application in onCreate and placed in the JSON body of both requests.
     */
    private String token;
    /**
     * Replaced each time a request starts; the later cancel calls close whichever dialog the field
     * holds at that moment.
     */
    private ProgressDialog pd;
    /**
     * Once loaded, its first entry is the placeholder whose value is "0".
     */
    private Spinner spSigned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_signed);

        Data data = (Data)getApplication();
        token = data.getToken();
        // With no token held by the application, the saved token is removed and login is started.
        // This activity is then finished before the steps below.
        if (token == null)
        {
            SharedPreferences sharedPreferences = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(ToSignedActivity.this,LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }

        //找到各个控件
        etname = (EditText) findViewById(R.id.etname);
        ettel = (EditText) findViewById(R.id.ettel);
        etcardname = (EditText) findViewById(R.id.etcardname);
        etcard = (EditText) findViewById(R.id.etcard);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        spSigned = (Spinner)   findViewById(R.id.spsigned);

        btn_submit.setOnClickListener(this);

        bindView();
        // Shows the rebate tab label as selected while this form is open.
        tabRebate.setSelected(true);

        pd = new ProgressDialog(this);
        // show() builds and displays a fresh dialog that replaces the one constructed above; it is
        // created non-cancelable, and setCancelable(true) then lets the back key dismiss it.
        pd = ProgressDialog.show(this, "正在查询...", "请等待...", true, false);
        pd.setCancelable(true);
        pd.show();

        // The request runs asynchronously, so onCreate returns with the dialog still up until one
        // of the handlers cancels it.
        asyncHttpClient();
    }

    //绑定监听器，对各个tab页面跳转
    private  void bindView()
    {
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

    public void asyncHttpClient(){
//         创建对象
        String baseUrl = getResources().getString(R.string.app_url);

        AsyncHttpClient client = new AsyncHttpClient();
        // The string resource is joined to the path with no separator, so it must end with a slash
        // for a valid URL to form.
        String url = baseUrl + "api/Lss/UserFullGet";
        //==============封装json================构造json对象
        JSONObject jsonObject = new JSONObject();
        //将键值对放入
        try {
            jsonObject.put("token",token);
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
        //==============返回json数据================
        client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
            // Runs when the response body parses as a JSON object, whatever the server put in its
            // result field.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.d("result",response.toString());

                    // getString throws JSONException when a key is missing, which jumps to the
                    // catch below with a generic error toast; message is read before result is
                    // tested, so it must be present even on success.
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if (result.equals("OK"))
                    {
                        // value holds a JSON object encoded as a string, so it is parsed a second
                        // time here; listSigned below is likewise a string parsed into an array.
                        String value = response.getString("value");

                        JSONObject jValue = new JSONObject(value);
                        String lssren = jValue.getString("lssren");
                        String lsstel = jValue.getString("lsstel");
                        // 仅校验字段存在，缺失时进入异常处理
                        jValue.getString("lss_content_sales");
                        jValue.getString("lss_content_content");

                        String cardName = jValue.getString("uName2");
                        String card = jValue.getString("uCard2");

                        String listSigned = jValue.getString("listSigned");

                        ArrayList<SpinnerOption> signedArr = new ArrayList<SpinnerOption>();

                        // Added first so the spinner starts on it; its value "0" is what
                        // asyncHttpClientPost treats as no level chosen.
                        SpinnerOption option = new SpinnerOption("0","--请选择签约等级--");
                        signedArr.add(option);

                        JSONArray arrSigned = new JSONArray(listSigned);
                        // Each array entry becomes one option, for example
                        // {"Id":"3","SignLevel":"A"} gives an option with value 3 labelled A.
                        for (int i=0;i<arrSigned.length();i++)
                        {
                            JSONObject objSigned = arrSigned.getJSONObject(i);
                            String Id = objSigned.getString("Id");
                            String SignedLevel = objSigned.getString("SignLevel");

                            SpinnerOption sp = new SpinnerOption(Id,SignedLevel);
                            signedArr.add(sp);

                        }

                        // ArrayAdapter labels each row with toString(), which SpinnerOption
                        // overrides to return its text.
                        ArrayAdapter <SpinnerOption>adapter = new ArrayAdapter<ToSignedActivity.SpinnerOption>(ToSignedActivity.this,android.R.layout.simple_spinner_item,signedArr);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        spSigned.setAdapter(adapter);

                        // Reached only after every key above parsed, so a single missing key
                        // leaves all four fields blank.
                        etname.setText(lssren);
                        ettel.setText(lsstel);
                        etcardname.setText(cardName);
                        etcard.setText(card);



                        pd.cancel();
                    }//end if
                    else
                    {
                        // For any result other than OK, the server's own message is what the user
                        // sees.
                        Toast.makeText(getApplication(),message,Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                }//end try
                catch (JSONException e)
                {
                    Toast.makeText(getApplication(),"出现错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    pd.cancel();
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Called for transport errors and for error statuses whose body parses as JSON;
                // errorResponse may be null.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getApplication(),"请求失败，请检查网络",Toast.LENGTH_LONG).show();

                pd.cancel();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        }); //end response
    }

    @Override
    public void onClick(View v) {
        // Each tab opens another screen without finishing this one, so the back key returns to the
        // form.
        switch (v.getId()) {
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(ToSignedActivity.this,MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(ToSignedActivity.this,RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(ToSignedActivity.this,ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(ToSignedActivity.this,ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(ToSignedActivity.this,MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            // The dialog is shown before validation; asyncHttpClientPost cancels it on each failed
            // check or when the response arrives.
            case R.id.btn_submit:
                pd = new ProgressDialog(this);
                pd = ProgressDialog.show(this, "正在提交...", "请等待...", true, false);
                pd.setCancelable(true);
                pd.show();
                asyncHttpClientPost();
                break;
            default:
                break;
        }
    }

    /**
     * 验证手机格式
     */
    private boolean isMobile(String str) {
        // Eleven digits starting with 1 whose second digit is 1 to 9: "13800000000" matches, while
        // "10800000000" and "1380000000" do not.
        Pattern p = Pattern.compile("^[1][1-9][0-9]{9}$"); // 验证手机号
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Reads the four text fields and the chosen level, stops at the first failed check with a
     * toast, and otherwise posts the form.
     */
    public void asyncHttpClientPost(){
//         创建对象
        String baseUrl = getResources().getString(R.string.app_url);

        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/ToApplySigned";
        String uName = etname.getText().toString();
        String uTel = ettel.getText().toString();
        String cName = etcardname.getText().toString();
        String uCard = etcard.getText().toString();
        // 签约等级列表未加载时视为未选择
        SpinnerOption selected = (SpinnerOption)spSigned.getSelectedItem();
        // With no adapter yet, getSelectedItem returns null and the fallback "0" is used, so the
        // level check below fails.
        String sign = selected == null ? "0" : selected.getValue();

        // Checks run top to bottom and only the first failure is reported; no request is sent
        // unless all pass.
        if (uName.equals(""))
        {
            Toast.makeText(getApplication(),"姓名不能为空",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else if (sign=="0")
        {
            Toast.makeText(getApplication(),"请选择签约等级",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else if (uTel.equals(""))
        {
            Toast.makeText(getApplication(),"联系方式不能为空",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else if (!isMobile(uTel))
        {
            Toast.makeText(getApplication(),"手机号码格式错误",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else if (cName.equals(""))
        {
            Toast.makeText(getApplication(),"银行卡姓名不能为空",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else if (uCard.equals(""))
        {
            Toast.makeText(getApplication(),"银行卡号不能为空",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else if (uCard.length() != 19 && uCard.length() != 16)
        {
            Toast.makeText(getApplication(),"银行卡号格式错误",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else if (uCard.indexOf("62284") < 0 && uCard.indexOf("95599") < 0)
        {
            Toast.makeText(getApplication(),"银行卡号格式错误",Toast.LENGTH_LONG).show();
            pd.cancel();
        }
        else
        {
            //==============封装json================构造json对象
            JSONObject jsonObject = new JSONObject();
            //将键值对放入
            try {
                jsonObject.put("token",token);
                jsonObject.put("uName",uName);
                jsonObject.put("uTel",uTel);
                // Sends the chosen option's value, which is the Id taken from the signing-level
                // list.
                jsonObject.put("uSales",sign);
                jsonObject.put("cName",cName);
                jsonObject.put("uCard",uCard);
                // Always sent as an empty string; no field on this form supplies it.
                jsonObject.put("uMessage","");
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
            //==============返回json数据================
            client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {

                        Log.d("response",response.toString());

                        String message = response.getString("message");
                        String result = response.getString("result");

                        // On OK the server message is shown and the reward screen opens; this form
                        // stays beneath it on the back stack.
                        if (result.equals("OK"))
                        {
                            pd.cancel();
                            Toast.makeText(getApplication(),message,Toast.LENGTH_LONG).show();
                            Intent intentReward = new Intent();
                            intentReward.setClass(ToSignedActivity.this,RewardActivity.class);
                            startActivity(intentReward);

                        }
                        else
                        {
                            // The form keeps its entries so the user can correct them and submit
                            // again.
                            pd.cancel();
                            Toast.makeText(getApplication(),message,Toast.LENGTH_LONG).show();
                        }

                    }
                    catch (JSONException e)
                    {
                        pd.cancel();
                        Toast.makeText(getApplication(),"出现错误",Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }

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
            }); //end response
        }
    }



    /**
     * Pairs the Id sent to the server with the label shown in the spinner; as a non-static inner
     * class, each instance holds a reference to the enclosing activity.
     */
    public class SpinnerOption
    {
        private String value = "";
        private String text = "";

        public SpinnerOption()
        {
            this.value = "";
            this.text = "";
        }

        public SpinnerOption(String value , String text)
        {
            this.value = value;
            this.text = text;
        }

        /**
         * ArrayAdapter calls this to label each spinner row, so the text, not the value, is what
         * the user sees.
         */
        @Override
        public String toString() {
            return text;
        }

        public String getValue()
        {
            return this.value;
        }

        public String getText()
        {
            return this.text;
        }
    }
}
