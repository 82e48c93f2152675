/*
 * Shows the signed-in account's profile and a list of account actions. onCreate checks for a token
 * on the Data application object, sending the user to LoginActivity if there is none, then posts
 * that token to the UserFullGet endpoint; the reply fills the profile fields, the name, phone and
 * store-name views, and the head image. The fields are later forwarded to BasicInfoActivity. Other
 * rows open notice, feedback, password, about and update actions, or log out by clearing the token
 * in both stores and restarting the task at LoginActivity. getHttpBitmap is a standalone blocking
 * image download.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreActivity extends TitleActivity implements View.OnClickListener
{
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private LinearLayout layNotice,laybasicinfo,layfeed,laypass,layabout,laylogout,layupdate;
    private TextView tvStoreName;
    private TextView tvName;
    private TextView tvShouji;

    private ProgressDialog pd;

    /**
     * These profile fields are filled by the asyncHttpClientPost reply and forwarded on the
     * basic-info click; they are null until a fetch succeeds.
     */
    private String lssren;
    private String lssname;
    private String lsstel;
    private String cityId;
    private String lssdz;
    private String lss_content_sales;
    private String lss_content_content;
    private String lss_img_one;
    /**
     * Starts as "", so the extra sent before a successful fetch is empty rather than null.
     */
    private String lss_img_two="";

    /**
     * Receives lss_img_two through Glide once the profile arrives.
     */
    private ImageView bi_ivhead;

    private String token;

    private Bitmap btMendian;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_store);

        setTitle("我的店面");

        tvStoreName=(TextView)findViewById(R.id.tvStoreName);
        tvName=(TextView)findViewById(R.id.tvName);
        tvShouji=(TextView)findViewById(R.id.tvShouji);

        layNotice=(LinearLayout)findViewById(R.id.laynotice);
        laybasicinfo=(LinearLayout)findViewById(R.id.laybasicinfo);
        layfeed=(LinearLayout)findViewById(R.id.layfeed);
        laypass=(LinearLayout)findViewById(R.id.laypass);
        layabout=(LinearLayout)findViewById(R.id.layabout);
        laylogout=(LinearLayout)findViewById(R.id.laylogout);
        layupdate=(LinearLayout)findViewById(R.id.layupdate);
        bi_ivhead=(ImageView)findViewById(R.id.bi_ivHead);

        layNotice.setOnClickListener(this);
        laybasicinfo.setOnClickListener(this);
        layfeed.setOnClickListener(this);
        laypass.setOnClickListener(this);
        layabout.setOnClickListener(this);
        laylogout.setOnClickListener(this);
        layupdate.setOnClickListener(this);

        Data data = (Data) getApplication();
        token = data.getToken();
        // Same guard as MenuActivity: no in-memory token removes the saved one, opens login, and
        // returns before the fetch or bindView.
        if (token == null) {
            SharedPreferences sp = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("token");
            editor.commit(); // commit


            Intent intentStock = new Intent();
            intentStock.setClass(MyStoreActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }

        pd = new ProgressDialog(MyStoreActivity.this);
        // The dialog stays up until the fetch callback cancels it; Back can also dismiss it.
        pd = ProgressDialog.show(MyStoreActivity.this, "正在获取...", "请等待...", true, false);
        pd.setCancelable(true);
        pd.show();
        // The request is only queued here; its callbacks arrive after onCreate returns, by which
        // time bindView has run.
        asyncHttpClientPost();

        bindView();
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




    /**
     * Blocks while it connects and downloads, so it must run off the main thread, where Android
     * throws NetworkOnMainThreadException for network use. Any failure (a bad URL, a connection
     * error or undecodable data) yields null instead of an exception. Only the connect timeout is
     * set; reading has no limit set here.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap=null;
        try{
            myFileURL = new URL(url);
            //获得连接
            HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
            //设置超时时间为6000毫秒，conn.setConnectTiem(0);表示没有时间限制
            conn.setConnectTimeout(6000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //得到数据流
            InputStream is = conn.getInputStream();
            //解析得到图片
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at a quarter of each dimension, a sixteenth of the pixels: a 1200x800 image
            // comes back as 300x200.
            opts.inSampleSize=4;
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            //关闭数据流
            is.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return bitmap;

    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tab clicks here mark the tapped tab without calling a clear-all step first.
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(this, MenuActivity.class);
                startActivity(intentStock);
                break;

            case R.id.txt_rebate:

                tabRebate.setSelected(true);

                Intent intentReward = new Intent();
                intentReward.setClass(this, RewardActivity.class);
                startActivity(intentReward);
                break;

            case R.id.txt_mine:

                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(this, ContactsActivity.class);
                startActivity(intentMine);
                break;

            case R.id.txt_lipei:

                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;

            case R.id.txt_customers:


                // Opens a fresh MyStoreActivity, which shows its own dialog and fetches the
                // profile again.
                tabCustomer.setSelected(true);

                Intent intentCustom = new Intent();
                intentCustom.setClass(this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;


            // Forwards whatever the last fetch stored; if it has not finished or has failed, these
            // extras are null, apart from lss_img_two as "".
            case R.id.laybasicinfo:
                Intent intentInfo = new Intent();
                intentInfo.putExtra("token",token);
                intentInfo.putExtra("lssren",lssren);
                intentInfo.putExtra("lssname",lssname);
                intentInfo.putExtra("lsstel",lsstel);

                intentInfo.putExtra("cityId",cityId);
                intentInfo.putExtra("lssdz",lssdz);

                intentInfo.putExtra("lss_content_sales",lss_content_sales);
                intentInfo.putExtra("lss_content_content",lss_content_content);

               intentInfo.putExtra("lss_img_one",lss_img_one);
                intentInfo.putExtra("lss_img_two",lss_img_two);

                intentInfo.setClass(this, BasicInfoActivity.class);
                startActivity(intentInfo);
                break;

            case R.id.laynotice:
                Intent intentNotice = new Intent();
                intentNotice.setClass(this, NoticeActivity.class);
                startActivity(intentNotice);
                break;

            case R.id.layfeed:
                Intent intentFeed = new Intent();
                intentFeed.putExtra("token",token);
                intentFeed.setClass(this, FeedbackActivity.class);
                startActivity(intentFeed);
                break;

            // Same RegActivity as the login screen's password link, but with isLogin "ok" and the
            // token.
            case R.id.laypass:
                Intent intentPass = new Intent();
                intentPass.putExtra("token",token);
                intentPass.putExtra("type", "pass");
                intentPass.putExtra("isLogin", "ok");
                intentPass.setClass(this, RegActivity.class);
                startActivity(intentPass);
                break;

            case R.id.layabout:
                Intent intentAbout = new Intent();
                intentAbout.putExtra("token",token);
                intentAbout.setClass(this, AboutActivity.class);
                startActivity(intentAbout);
                break;

            case R.id.layupdate:
                // Hands the update check to UpdateManager, with this activity as its context.
                UpdateManager manager=new UpdateManager(this);
                // 检查软件更新
                manager.isUpdate();
                break;

            case R.id.laylogout:

                // Both token stores are cleared: preferences so LoginActivity will not refill the
                // fields, and Data so the guards in onCreate send any screen back to login. The
                // saved phone is kept.
                SharedPreferences sp = getSharedPreferences("senqilin", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("token");
                editor.commit(); // commit
                ((Data) getApplication()).setToken(null);

                // Login replaces every open screen, so Back leads to none of them.
                Intent intentLogout = new Intent();
                intentLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentLogout.setClass(this, LoginActivity.class);
                startActivity(intentLogout);
                break;
        }
    }


    /**
     * Posts {"token": token} and returns at once. On an OK reply, "value" holds JSON text that is
     * parsed a second time, and nine keys are read from it. Other results show the server's
     * message.
     */
    public void asyncHttpClientPost() {

        String baseUrl = this.getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();

        String url = baseUrl + "api/Lss/UserFullGet";



        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);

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
                    // result and message are both required; a missing one, or a bad value, lands
                    // in the catch with the generic toast.
                    String result = response.getString("result");

                    String message = response.getString("message");

                    if (result.equals("OK")) {

                        String value = response.getString("value");
                        // Throws JSONException if value is not valid JSON object text.
                        JSONObject jValue=new JSONObject(value);

                        // Every one of the nine keys must exist. They are assigned in order, so a
                        // missing one stops part way, e.g. no lssdz leaves lssren, lssname, lsstel
                        // and cityId updated, keeps the old values from lssdz on, and leaves the
                        // views unchanged.
                        lssren=jValue.getString("lssren");
                        lssname=jValue.getString("lssname");
                        lsstel=jValue.getString("lsstel");
                        cityId=jValue.getString("cityId");
                        lssdz=jValue.getString("lssdz");

                        lss_content_sales=jValue.getString("lss_content_sales");
                        lss_content_content=jValue.getString("lss_content_content");
                        lss_img_one=jValue.getString("lss_img_one");
                        lss_img_two=jValue.getString("lss_img_two");

                        tvName.setText(lssren);
                        tvShouji.setText(lsstel);
                        tvStoreName.setText(lssname);
                        // Glide loads the image asynchronously, bound to this activity.
                        Glide.with(MyStoreActivity.this).load(lss_img_two).into(bi_ivhead);

                        pd.cancel();

                    } else {
                        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplication(), "出现错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    pd.cancel();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Reached on network errors and non-2xx replies; the profile fields keep their
                // previous values.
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
