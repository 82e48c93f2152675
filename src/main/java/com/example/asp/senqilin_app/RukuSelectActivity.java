/*
 * Runs the stock-in entry screen, which offers two ways in: scanning a code with the ZXing capture
 * screen or typing it by hand. A scan is started with request code 1, and the returned "result"
 * extra is passed on to CaptureResultActivity. Manual entry opens RukuActivity. The bottom tab bar
 * opens the other main screens. Without a session token, the saved token is cleared and login is
 * shown before any view is bound.
 */
package com.example.asp.senqilin_app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

public class RukuSelectActivity extends TitleActivity implements View.OnClickListener {
    private TextView tabStock;
    private TextView tabRebate;
    private TextView tabMine;
    private TextView tabLipei;
    private TextView tabCustomer;
    private Button btnsaoma;
    private Button btnshoudong;
    /**
     * Read only to decide whether to send the user to login; nothing else here uses it.
     */
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruku_select);

        btnsaoma =(Button)findViewById(R.id.btnsaoma);
        btnshoudong =(Button)findViewById(R.id.btnshoudong);
        setTitle("入库");

        Data data=(Data)getApplication();
        token =data.getToken();
        // Without a token, the saved token is cleared and login is opened. This activity is
        // then finished before the setup below.
        if(token ==null) {
            SharedPreferences sp = getSharedPreferences(
                    "senqilin",
                    Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("token");
            editor.commit();

            Intent intentStock = new Intent();
            intentStock.setClass(RukuSelectActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        // Only reached when a token exists, so the tabs and buttons get listeners only for a
        // logged-in user.
        bindView();
        tabStock.setSelected(true);

        btnshoudong.setOnClickListener(this);
        btnsaoma.setOnClickListener(this);

    }

    private void bindView() {
        tabStock =(TextView)findViewById(R.id.txt_stockt);
        tabRebate =(TextView)findViewById(R.id.txt_rebate);
        tabMine =(TextView)findViewById(R.id.txt_mine);
        tabLipei =(TextView)findViewById(R.id.txt_lipei);
        tabCustomer =(TextView)findViewById(R.id.txt_customers);

        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
    }
    /**
     * A cancelled scan usually returns no Intent and is skipped. resultCode is not checked, so any
     * Intent returned for request 1 is forwarded, even if its "result" extra is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data!=null) {
            String result = data.getStringExtra("result");
            // Request code 1 matches the startActivityForResult call made by the scan button.
            if (requestCode == 1) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.setClass(this, CaptureResultActivity.class);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_stockt:
                // The tab is marked selected before its screen opens; this activity is not
                // finished, so Back returns here.
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(RukuSelectActivity.this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(RukuSelectActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(RukuSelectActivity.this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(RukuSelectActivity.this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(RukuSelectActivity.this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            // Started for a result so that the scanned text comes back through onActivityResult.
            case R.id.btnsaoma:
                Intent intentCapture = new Intent();
                intentCapture.setClass(RukuSelectActivity.this,CaptureActivity.class);
                startActivityForResult(intentCapture,1);
                break;
            // Opens the manual entry screen, which checks the token again by itself.
            case R.id.btnshoudong:
                Intent intentShoudong = new Intent();
                intentShoudong.setClass(RukuSelectActivity.this,RukuActivity.class);
                startActivity(intentShoudong);
                break;
            default:
                break;
        }
    }
}
