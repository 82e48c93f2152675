/*
 * Shows the signed-in user's claim records ("三包") as a list of name, phone and status rows.
 * onCreate reads the token from the Data application object and, if it is missing, sends the user
 * to LoginActivity instead. Otherwise it posts the token to the LssGubaoList endpoint. The
 * response callback fills the data field and attaches a new MyAdapter, which reads data directly.
 * Tapping a row opens ClaimDetailActivity with the token and that row's phone and name, and the
 * five bottom tabs each start their own screen.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimListActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Rows shown by MyAdapter, each a map with "name", "tel" and "status" strings; null until the
     * first OK response, and replaced whole rather than edited.
     */
    private List<Map<String, Object>> data;
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private ListView lvClaim;
    /**
     * Read once in onCreate and reused for the request body and for every detail screen this
     * activity opens.
     */
    private String token;
    private MyAdapter adapter;
    /**
     * Shown in onCreate and cancelled in each response branch, so it closes on success, on a
     * server error, on bad JSON and on a network failure.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("三包");
        setContentView(R.layout.activity_claim_list);
        lvClaim = (ListView)findViewById(R.id.lvClaim);
        Data data  = (Data)getApplication();
        token = data.getToken();
        // With no token, the stored token is removed and the login screen is started. This
        // activity is then finished, so no request is sent.
        if (token==null){
            SharedPreferences.Editor sharedata = getSharedPreferences("senqilin", Context.MODE_PRIVATE).edit();
            sharedata.remove("token");
            sharedata.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(ClaimListActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        pd = new ProgressDialog(ClaimListActivity.this);
        // ProgressDialog.show already displays the dialog; setCancelable(true) then lets the back
        // key close it before the reply arrives.
        pd = ProgressDialog.show(ClaimListActivity.this, "正在获取...", "请等待...", true, false);
        pd.setCancelable(true);
        pd.show();
        // The post is asynchronous, so the list stays empty until a callback arrives later and
        // sets the adapter.
        asyncHttpClientPost();
        // bindView must come before the next line, because tabLipei is null until bindView finds
        // it.
        bindView();
        tabLipei.setSelected(true);
    }

    /**
     * Looks up the five bottom tabs and routes all their clicks to this activity's onClick.
     */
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
    /**
     * Each tab marks itself selected and starts its screen without finishing this one, so it stays
     * on the back stack; the claim tab starts a fresh ClaimListActivity, which sends the request
     * again.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(ClaimListActivity.this, MenuActivity.class);
                startActivity(intentStock);
                break;

            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(ClaimListActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(ClaimListActivity.this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(ClaimListActivity.this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(ClaimListActivity.this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            default:
                break;
        }
    }
    /**
     * Posts {"token": token} as a UTF-8 JSON body to the app_url resource followed by
     * "api/Lss/LssGubaoList", and fills the list from the reply.
     */
    public void asyncHttpClientPost(){
        String url = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String post_url = url+"api/Lss/LssGubaoList";
        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        client.post(ClaimListActivity.this, post_url, entity, "application/json", new JsonHttpResponseHandler() {
            // The reply must carry "result" and "message", and on "OK" also "value", a string that
            // holds the JSON array and is parsed in a second step; a missing key throws
            // JSONException and ends in the catch that shows "出现错误".
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result", response.toString());
                    String result = response.getString("result");
                    String message = response.getString("message");
                    // Any result other than "OK" shows the server's message as a toast and leaves
                    // the list as it was.
                    if(result.equals("OK"))
                    {
                        String value = response.getString("value");
                        JSONArray arrStore = new JSONArray(value);
                        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
                        for(int i = 0; i < arrStore.length(); i++)
                        {
                            JSONObject jsonStore = arrStore.getJSONObject(i);
                            String username = jsonStore.getString("userName");
                            String shouji = jsonStore.getString("shouji");
                            String status = jsonStore.getString("status");
                            // Codes "0" and "-1" share one label, and "2", "3", "4" and "6" each
                            // get their own; any other code, for example "1" or "5", is shown as
                            // the raw string.
                            if (status.equals("0")||status.equals("-1"))
                            {
                                status = "审核中";
                            }else if (status.equals("2"))
                            {
                                status = "审核失败";
                            }else if (status.equals("3"))
                            {
                                status = "审核成功";
                            }else if (status.equals("4"))
                            {
                                status = "验证成功";
                            }
                            else if (status.equals("6"))
                            {
                                status = "已签收";
                            }
                            Map<String,Object> map = new HashMap<String, Object>();
                            map.put("name",username);
                            map.put("tel", shouji);
                            map.put("status", status);
                            list.add(map);
                        }
                        // data is assigned before the adapter is created because getCount reads
                        // it; a new adapter is built each time instead of notifying an old one.
                        ClaimListActivity.this.data = list;
                        adapter = new MyAdapter(ClaimListActivity.this);
                        lvClaim.setAdapter(adapter);
                        pd.cancel();
                    }else
                    {
                        Toast.makeText(ClaimListActivity.this.getApplication(),message, Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ClaimListActivity.this.getApplication(), "出现错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    pd.cancel();
                }
            }
            // Shows one fixed network-error toast whatever the status code, and closes the
            // progress dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(ClaimListActivity.this.getApplication(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
                pd.cancel();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
    /**
     * Keeps a row's views on the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView name;
        public TextView tel;
        public TextView status;
        public LinearLayout laylist;

    }
    /**
     * Holds no list of its own and reads the outer data field, so it must only be built once data
     * is non-null, as onSuccess does.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.claim_list, null);
                holder.name = (TextView) convertView.findViewById(R.id.cl_tvname);
                holder.tel = (TextView) convertView.findViewById(R.id.cl_tvtel);
                holder.status = (TextView) convertView.findViewById(R.id.cl_tvstatus);
                holder.laylist = (LinearLayout) convertView.findViewById(R.id.laylist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // tel and name are copied into finals so the click listener keeps this row's values
            // after the view is recycled for another position.
            final String tel = (String) data.get(position).get("tel");
            final String name = (String)data.get(position).get("name");
            holder.name.setText((String) data.get(position).get("name"));
            holder.tel.setText("电话："+tel);
            holder.status.setText((String) data.get(position).get("status"));
            // The listener is replaced on every bind; if it were only set when the view is
            // inflated, a recycled row would keep opening the contact it showed before.
            holder.laylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the token, the raw phone number without the "电话："
                    // prefix, and the name.
                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    intent.putExtra("tel", tel);
                    intent.putExtra("name", name);
                    intent.setClass(ClaimListActivity.this, ClaimDetailActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
