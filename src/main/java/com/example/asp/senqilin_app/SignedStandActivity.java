/*
 * Fetches the user's full record with just the token and lists the SignLevel of each entry in
 * listSigned, one row per entry in server order. onCreate sets up the list and tab bar, opens a
 * progress dialog and starts the request. The response handler fills the ListView on success,
 * toasts the server message on refusal or a generic error when parsing fails, and closes the
 * dialog. onClick opens the screen for the tapped tab.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签约标准：列出 UserFullGet 返回的 listSigned 中各签约等级。
 */
public class SignedStandActivity extends TitleActivity implements View.OnClickListener {

    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private ListView lvSigned;
    private String token;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("签约标准");
        setContentView(R.layout.activity_signed_stand);

        // The cast assumes the application object is Data; its token is the only request field.
        token = ((Data) getApplication()).getToken();
        lvSigned = (ListView) findViewById(R.id.lvSigned);

        bindView();
        tabRebate.setSelected(true);
        // Must be shown before the request starts, as every callback cancels pd; back dismisses it
        // without aborting the request.
        pd = ProgressDialog.show(SignedStandActivity.this, "正在获取...", "请等待...", true, true);
        asyncHttpClientPost();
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

    public void asyncHttpClientPost() {
        String url = getResources().getString(R.string.app_url) + "api/Lss/UserFullGet";
        JSONObject jsonParams = new JSONObject();
        ByteArrayEntity entity = null;
        try {
            jsonParams.put("token", token);
            entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new AsyncHttpClient().post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result", response.toString());
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if (result.equals("OK")) {
                        // Parses value whether it arrives as a nested object or a JSON-encoded
                        // string, since getString returns an object's JSON text.
                        JSONObject jValue = new JSONObject(response.getString("value"));
                        JSONArray arrSigned = new JSONArray(jValue.getString("listSigned"));
                        List<String> levels = new ArrayList<String>();
                        // Order follows the array; an empty listSigned gives an empty list rather
                        // than an error, while an entry without SignLevel throws and no rows are
                        // set.
                        for (int i = 0; i < arrSigned.length(); i++) {
                            levels.add(arrSigned.getJSONObject(i).getString("SignLevel"));
                        }
                        // Each string becomes one plain text row; a new adapter replaces any
                        // earlier one.
                        lvSigned.setAdapter(new ArrayAdapter<String>(SignedStandActivity.this,
                                android.R.layout.simple_list_item_1, levels));
                    } else {
                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplication(), "出现错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Closes the dialog after success, refusal or a JSONException alike.
                pd.cancel();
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
    public void onClick(View v) {
        // One intent for all tabs; an unknown view id returns before anything is selected or
        // started.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.txt_stockt:
                intent.setClass(this, MenuActivity.class);
                break;
            case R.id.txt_rebate:
                intent.setClass(this, RewardActivity.class);
                break;
            case R.id.txt_mine:
                intent.setClass(this, ContactsActivity.class);
                break;
            case R.id.txt_lipei:
                intent.setClass(this, ClaimListActivity.class);
                break;
            case R.id.txt_customers:
                intent.setClass(this, MyStoreActivity.class);
                break;
            default:
                return;
        }
        // Marks the tapped tab itself, then opens its screen without finishing this one.
        v.setSelected(true);
        startActivity(intent);
    }
}
