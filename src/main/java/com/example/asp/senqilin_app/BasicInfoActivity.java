/*
 * Shows a store profile for a logged-in user, from text and image URLs handed in as intent extras,
 * and offers the same five-tab bottom bar as the other screens. onCreate first checks the token on
 * the application object, then reads each extra and fills the text views. The three image views
 * are loaded asynchronously with Glide. getHttpBitmap is a standalone blocking download helper
 * that keeps no state. onClick routes the tab taps.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BasicInfoActivity extends TitleActivity implements View.OnClickListener {
    /** 底部Tab选项卡 */
    private TextView tabStock;
    private TextView tabRebate;
    private TextView tabMine;
    private TextView tabLipei;
    private TextView tabCustomer;

    /** 用户信息 */
    private TextView bi_tvStoreName;
    private TextView bi_tvName;
    private TextView bi_tvShouji;
    private TextView bi_tvCity;
    private TextView bi_tvAddress;

    private TextView bi_tvSales;
    private TextView bi_tvDescription;

    private Bitmap btMendian;
    private Bitmap btZhizhao;

    private ImageView bi_ivmendian;
    private ImageView bi_ivzhizhao;

    private ImageView bi_ivhead;

    private String token;
    private String cityId;
    private String lssren;
    private String lssname;
    private String lsstel;
    private String lssdz;
    private String lss_content_sales;
    private String lss_content_content;
    /**
     * Image URLs are handed straight to Glide and are not normalised like the text extras.
     */
    private String lss_img_one;
    private String lss_img_two;

    private ProgressDialog pd;
    private long mExitTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        Data data = (Data) getApplication();
        setTitle("个人信息");
        token = data.getToken();
        // No token means the user is not logged in. Login is started and this activity
        // is finished before the extras below are read.
        if (token == null) {
            SharedPreferences sp = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.remove("token");
            ed.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(BasicInfoActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        // Every text extra read here must be present, because equals is called on the returned
        // value. A value that is the literal text "null" is shown as an empty field instead.
        lssren = getIntent().getStringExtra("lssren");
        if (lssren.equals("null")) {
            lssren = "";
        }
        lssname = getIntent().getStringExtra("lssname");
        if (lssname.equals("null")) {
            lssname = "";
        }
        lsstel = getIntent().getStringExtra("lsstel");
        if (lsstel.equals("null")) {
            lsstel = "";
        }
        cityId = getIntent().getStringExtra("cityId");
        if (cityId.equals("null")) {
            cityId = "";
        }
        lssdz = getIntent().getStringExtra("lssdz");
        if (lssdz.equals("null")) {
            lssdz = "";
        }
        lss_content_sales = getIntent().getStringExtra("lss_content_sales");
        if (lss_content_sales.equals("null")) {
            lss_content_sales = "";
        }
        lss_content_content = getIntent().getStringExtra("lss_content_content");
        if (lss_content_content.equals("null")) {
            lss_content_content = "";
        }
        // These two are not checked against "null"; Glide receives whatever string arrives,
        // including null.
        lss_img_one = getIntent().getStringExtra("lss_img_one");
        lss_img_two = getIntent().getStringExtra("lss_img_two");


        bi_tvStoreName = (TextView) findViewById(R.id.bi_tvStoreName);
        bi_tvName = (TextView) findViewById(R.id.bi_tvName);
        bi_tvShouji = (TextView) findViewById(R.id.bi_tvShouji);
        bi_tvCity = (TextView) findViewById(R.id.bi_tvCity);
        bi_tvAddress = (TextView) findViewById(R.id.bi_tvAddress);
        bi_ivmendian = (ImageView) findViewById(R.id.bi_ivmendian);
        bi_ivzhizhao = (ImageView) findViewById(R.id.bi_ivzhizhao);
        bi_ivhead = (ImageView) findViewById(R.id.bi_ivHead);
        bi_tvSales = (TextView) findViewById(R.id.bi_tvSales);
        bi_tvDescription = (TextView) findViewById(R.id.bi_tvDescription);
        // The views only exist after setContentView, so this block has to follow it; the store
        // name goes to bi_tvStoreName and the person field lssren to bi_tvName.
        bi_tvStoreName.setText(lssname);
        bi_tvName.setText(lssren);
        bi_tvShouji.setText(lsstel);
        bi_tvCity.setText(cityId);
        bi_tvAddress.setText(lssdz);
        bi_tvSales.setText(lss_content_sales);
        bi_tvDescription.setText(lss_content_content);

        // lss_img_two fills both bi_ivmendian and bi_ivhead, while lss_img_one fills bi_ivzhizhao.
        // Glide.with(this) ties each load to this activity's lifecycle, so a pending load is
        // dropped when the screen is destroyed.
        Glide.with(this).load(lss_img_two).into(bi_ivmendian);
        Glide.with(this).load(lss_img_two).into(bi_ivhead);
        Glide.with(this).load(lss_img_one).into(bi_ivzhizhao);

        // The tab fields are null until bindView runs, so it must come before the customers tab is
        // highlighted.
        bindView();
        tabCustomer.setSelected(true);
    }

    /**
     * Downloads an image and decodes it on the calling thread. It must not be called from the main
     * thread, where Android rejects network I/O. Any exception is printed and yields null. A null
     * result also comes from BitmapFactory when the bytes are not a decodable image.
     */
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // Only opening the connection is limited to 6000 ms; no read timeout is set.
            conn.setConnectTimeout(6000);//设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            InputStream is = conn.getInputStream();//获得图片的数据流
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel in each direction. For example, a
            // 2000x1600 image decodes to 500x400, which is one sixteenth of the memory.
            opts.inSampleSize = 4;
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void bindView(){
        tabStock = (TextView)findViewById(R.id.txt_stockt);
        tabRebate = (TextView)findViewById(R.id.txt_rebate);
        tabMine =(TextView)findViewById(R.id.txt_mine);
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
        int id = v.getId();
        // Each case highlights the tapped tab and starts its target screen without finishing this
        // one. A view id not listed does nothing.
        switch(id){

            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(BasicInfoActivity.this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(BasicInfoActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(BasicInfoActivity.this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(BasicInfoActivity.this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(BasicInfoActivity.this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
        }
    }
}
