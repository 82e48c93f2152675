/*
 * Shows one customer's details and barcode list, fetched from the server using the uid passed in
 * the launching Intent. onCreate checks the session token held in Data, opens a progress dialog
 * and calls AsyncHttpClientPost. That method's callback fills the four TextViews, builds the data
 * list and attaches a new MyAdapter to the ListView. MyAdapter reads the shared data field
 * directly, so data must be set before the adapter is created. A bottom row of five tabs, wired in
 * bindView, opens the other screens.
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

public class CustomerDetailActivity extends TitleActivity implements View.OnClickListener {

    private ListView lvBcode;
    private TextView tvName,tvChepai,tvDianhua,tvShijian;
    private TextView tabStock, tabRebate, tabMine, tabLipei,tabCustomer;
    private ProgressDialog pd;
    /**
     * Rows for the barcode list. Each map holds String values under barcode, invstd and pattern.
     * The field is null until the first successful response, which is why the adapter is only
     * created after it is assigned.
     */
    private List<Map<String, Object>> data;
    /**
     * token comes from the Data application object; uid is the Intent extra naming which customer
     * to request.
     */
    private String token, uid;
    private MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_detail);
        Data appState = (Data)getApplication();
        token = appState.getToken();

        setTitle("客户详情");
        // With no in-memory token the user is treated as signed out: the stored token preference
        // is removed, LoginActivity is started and this screen finishes. The return stops onCreate
        // here, so no view lookup or request runs.
        if(token == null){
            SharedPreferences settings = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(CustomerDetailActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        tvName = (TextView) findViewById(R.id.tvName);
        tvChepai = (TextView) findViewById(R.id.tvChepai);
        tvDianhua = (TextView) findViewById(R.id.tvDianhua);
        tvShijian= (TextView) findViewById(R.id.tvShijian);
        lvBcode = (ListView) findViewById(R.id.lvBcode);
        pd = new ProgressDialog(this);
        // The dialog is cancelable, so the user can dismiss it with back while the request keeps
        // running; every callback path below cancels it as well.
        pd = ProgressDialog.show(this,"正在获取...","请等待...",true, false);
        pd.setCancelable(true);
        pd.show();
        // The request is asynchronous, so bindView below still runs before any callback arrives;
        // the callback only touches views found above.
        AsyncHttpClientPost();
        bindView();
        // tabMine is only assigned inside bindView, so this line must follow that call.
        tabMine.setSelected(true);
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
    }
    }

    /**
     * Posts the JSON body {token, uid} and, when result is OK, shows the returned customer. The
     * reply's value field is itself a JSON string holding the customer object, and that object's
     * sqlapp field is another JSON string holding the barcode array, so each is parsed a second
     * time.
     */
    public void AsyncHttpClientPost() {

        // The path is appended directly to the app_url string resource, so that resource is
        // expected to end with a slash.
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl+"api/Lss/LssUsersSig";
        JSONObject jsonObject = new JSONObject();
        //添加提交的数据
        try {
            jsonObject.put("token",token);
            jsonObject.put("uid", uid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //转换为字节数组流 并设置类型ContentType

        ByteArrayEntity entity = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so this catch is not reached in
            // practice and entity is set before the post.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The timeout is in milliseconds, so a request may wait up to 100 seconds before the
        // failure callback runs.
        client.setTimeout(100000);


        //封装以上参数，并提交服务器
        client.post(this,url,entity, "application/json",  new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result",response.toString());
                    // getString throws JSONException when result or message is absent, which lands
                    // in the catch below and shows the generic error toast.
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if(result.equals("OK")){
                        String value = response.getString("value");
                        JSONObject objUser = new JSONObject(value);
                        String uname = objUser.getString("uname");
                        String Shouji = objUser.getString("shouji");
                        String Chepai = objUser.getString("chepai");
                        String Shijian = objUser.getString("shijian");
                        String sqlapp = objUser.getString("sqlapp");
                        // Keeps only the text before the first T, so a timestamp shaped like
                        // aaaaTbbbb displays as aaaa. A value without a T is shown whole, and an
                        // empty value skips the search.
                        if(!Shijian.equals("")){
                            int i = Shijian.indexOf("T");
                            if(i >= 0){
                                Shijian = Shijian.substring(0,i);
                            }
                        }
                        tvName.setText(uname);
                        tvShijian.setText(Shijian);
                        tvChepai.setText(Chepai);
                        tvDianhua.setText(Shouji);

                        // A fresh list is built for each response; an empty sqlapp array gives an
                        // empty list and an empty ListView.
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        JSONArray arrBcode = new JSONArray(sqlapp);
                        for(int i=0;i<arrBcode.length();i++){
                            JSONObject objBcode = arrBcode.getJSONObject(i);
                            String barcode = objBcode.getString("barcode");
                            String invstd = objBcode.getString("invstd");
                            String pattern = objBcode.getString("pattern");
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("barcode", barcode);
                            map.put("invstd", invstd);
                            map.put("pattern", pattern);
                            list.add(map);
                        }
                        // data must be assigned before MyAdapter is created, since getCount reads
                        // data.size() as soon as the ListView asks for rows.
                        data = list;
                        adapter = new MyAdapter(CustomerDetailActivity.this);
                        lvBcode.setAdapter(adapter);
                        pd.cancel();
                    }else{
                        // Any result other than OK shows the server's message and leaves the
                        // detail views and list unfilled.
                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    // Also covers value or sqlapp strings that are not valid JSON, and rows
                    // missing barcode, invstd or pattern.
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
                // Passing a null errorResponse routes to the handler above, which only shows the
                // network toast and cancels the dialog.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Adapts the data field to ListView rows using the bcode_list layout. It keeps no copy of the
     * list and reads data on every call.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map; a caller needing the row reads
            // data.get(position).
            return position;
        }
        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }
        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //如果缓存convertView为空，则需要创建View
            ViewHolder holder;
            // A row scrolled off screen comes back as convertView. Only a brand-new row is
            // inflated and has its three TextViews looked up; a reused row takes them from the
            // ViewHolder in its tag.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.bcode_list, null);
                holder.tvTiaoma= (TextView)convertView.findViewById(R.id.tvTiaoma);
                holder.tvGuige = (TextView)convertView.findViewById(R.id.tvGuige);
                holder.tvHuawen= (TextView)convertView.findViewById(R.id.tvHuawen);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The map values were stored as Strings, so these casts hold. All three fields are
            // overwritten on every call, so a recycled row never keeps text from its previous
            // position.
            holder.tvTiaoma.setText((String)data.get(position).get("barcode"));
            holder.tvGuige.setText((String)data.get(position).get("invstd"));
            holder.tvHuawen.setText((String)data.get(position).get("pattern"));
            return convertView;
        }
    }
    /**
     * Holds the three TextViews of one row, filled from barcode, invstd and pattern in that order.
     */
    static class ViewHolder{
        public TextView tvTiaoma;
        public TextView tvGuige;
        public TextView tvHuawen;
    }
}
