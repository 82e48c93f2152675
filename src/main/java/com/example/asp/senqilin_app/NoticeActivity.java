/*
 * Shows a list of notices fetched from the server for the current session token, with a bottom tab
 * bar that opens the app's other sections. onCreate reads the token from the Application object;
 * without one it deletes the stored token and hands over to the login screen. Otherwise it shows a
 * progress dialog and posts the token with page 1 to the notice endpoint. The response handler
 * parses the returned array into the shared data list and only then attaches MyAdapter, which
 * reads that list for every row. Every branch of the response handling dismisses the dialog.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class NoticeActivity extends TitleActivity implements View.OnClickListener{
    private String token;
    private ProgressDialog pd;
    /**
     * One map per notice, keyed sdate, title, content, department and date; it is assigned before
     * the adapter is created, so getCount never runs against a null list.
     */
    private List<Map<String,Object>> data;
    private ListView lvNotice;
    /**
     * Declared but never assigned here; the list shown is the plain lvNotice.
     */
    private PullToRefreshListView pListView;
    private MyAdapter adapter;
    private TextView tabStock,tabRebate,tabMine,tabLipei,tabCustomer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
    this.setTitle("通知公告");

        // Looked up before the request is sent, because the response callback calls setAdapter on
        // it later on the main thread.
        lvNotice = (ListView) findViewById(R.id.lvNotice);
        // The Application object cast to Data, used only as the source of the token; this local
        // shadows the data field.
        Data data = (Data)this.getApplication();
        token = data.getToken();
        // With no token the stored copy is removed as well, so the login screen starts from a
        // cleared state; the return stops the request, bindView and the tab highlight from running
        // in an activity that is finishing.
        if(token==null){
            SharedPreferences sp = this.getSharedPreferences("senqilin",MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("token");
            // commit writes synchronously, so the key is gone before LoginActivity starts.
            editor.commit();
            Intent intentStock=new Intent();
            intentStock.setClass(this,LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        pd = new ProgressDialog(this);
        pd = ProgressDialog.show(this, "正在获取...", "请等待...", true, false);
        pd.setCancelable(true);
        pd.show();
        // The post only queues the request and returns at once, so bindView still runs before any
        // response arrives.
        asyncHttpClientPost();
        bindView();
        // This screen's own tab is highlighted, which needs bindView to have filled tabCustomer
        // first.
        tabCustomer.setSelected(true);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock=new Intent();
                intentStock.setClass(this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward=new Intent();
                intentReward.setClass(this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine=new Intent();
                intentMine.setClass(this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim=new Intent();
                intentClaim.setClass(this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom=new Intent();
                intentCustom.setClass(this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            default:
                break;
        }
    }

    /**
     * Sends {"token": token, "uPage": "1"} as a JSON body, so only the first page is requested and
     * the page number goes as a string; the base URL comes from the app_url resource.
     */
    public void asyncHttpClientPost(){
        String baseUrl = getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl+"api/Lss/GetNotice";

        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("token", token);
            jsonObject.put("uPage","1");
        }catch (JSONException e){
            e.printStackTrace();
        }

        ByteArrayEntity entity = null;
        // UTF-8 is required of every Java platform, so this catch is not reached in practice.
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
                    Log.d("result", response.toString());
                    // getString throws JSONException when result or message is absent, which lands
                    // in the catch below and shows the generic error toast.
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if(result.equals("OK")){

                        // value holds the array as JSON text rather than a nested array, so it is
                        // parsed a second time; for example "[{...},{...}]" yields a list of two
                        // maps.
                        String value = response.getString("value");

                        JSONArray arrStore = new JSONArray(value);
                        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
                        for(int i=0;i<arrStore.length();i++) {
                            // A missing field in any element throws, and the whole list is dropped
                            // because data is assigned only after the loop completes.
                            JSONObject jsonStore = arrStore.getJSONObject(i);
                            String Notice_Title = jsonStore.getString("Notice_Title");
                            String Notice_Content = jsonStore.getString("Notice_Content");
                            String Notice_Date = jsonStore.getString("Notice_Date");
                            String Notice_Department = jsonStore.getString("Notice_Department");
                            Map<String,Object> map = new HashMap<String, Object>();
                            // Notice_Date is stored under both sdate and date, so the two date
                            // views in a row show the same text.
                            map.put("sdate",Notice_Date);
                            map.put("title",Notice_Title);
                            map.put("content",Notice_Content);
                            map.put("department",Notice_Department);
                            map.put("date",Notice_Date);
                            list.add(map);
                        }

                        data = list;
                        // A new adapter is built on each successful response rather than notifying
                        // an existing one.
                        adapter = new MyAdapter(NoticeActivity.this);
                        lvNotice.setAdapter(adapter);
                        pd.cancel();
                    }
                    else{
                        // For any result other than "OK", the server's message is shown as the
                        // error text.
                        Toast.makeText(NoticeActivity.this.getApplication(),message,Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                }catch (JSONException e){
                    Toast.makeText(NoticeActivity.this.getApplication(),"出现错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    pd.cancel();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(NoticeActivity.this.getApplication(),"请求失败，请检查网络",Toast.LENGTH_LONG).show();pd.cancel();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The cast picks the JSON overload above, so the toast and dialog dismissal are
                // written once.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Inner class so it can read the activity's data field directly; the row count is data.size().
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater=null;

        private MyAdapter(Context context){
            mInflater=LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the row map; callers wanting the notice must
            // index data.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;

            // Rows are inflated only when the list has none to recycle; a recycled row brings its
            // ViewHolder in its tag, so findViewById runs once per row view.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.list_item, null);
                holder.sdate=(TextView)convertView.findViewById(R.id.tvSDate);
                holder.title=(TextView)convertView.findViewById(R.id.tvTitle);
                holder.content=(TextView)convertView.findViewById(R.id.tvContent);
                holder.department=(TextView)convertView.findViewById(R.id.tvDepartment);
                holder.date=(TextView)convertView.findViewById(R.id.tvDate);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            // All five views are rewritten on every call, since a recycled row still shows the
            // values of the notice it held before.
            holder.title.setText((String) data.get(position).get("title"));
            holder.sdate.setText((String)data.get(position).get("sdate"));
            holder.content.setText((String)data.get(position).get("content"));
            holder.department.setText((String)data.get(position).get("department"));
            holder.date.setText((String)data.get(position).get("date"));
            return convertView;
        }
    }

    /**
     * Caches the five TextViews of one list_item row.
     */
    static class ViewHolder{
        public TextView title;
        public TextView sdate;
        public TextView content;
        public TextView department;
        public TextView date;
    }
}
