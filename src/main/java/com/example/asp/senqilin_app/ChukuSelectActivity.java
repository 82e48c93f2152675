/*
 * Lets the user choose how to book stock out. The scan button opens the barcode scanner with
 * request code 1, and onActivityResult forwards the returned "result" extra to
 * CaptureChukuRActivity. The manual button opens ChukuActivity for typed entry. The layout is the
 * stock-in choice screen, with the scan button's text replaced. The token is read only to send the
 * user to login when it is null.
 */
package com.example.asp.senqilin_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

/**
 * 出库方式选择界面
 */
public class ChukuSelectActivity extends TitleActivity implements View.OnClickListener {
    private Button btnsaoma, btnshoudong;
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruku_select);
        btnsaoma = (Button) findViewById(R.id.btnsaoma);
        // setText overrides whatever text the layout gives this button.
        btnsaoma.setText("扫码出库"); //复用入库选择布局，按钮文字改为出库
        btnshoudong = (Button) findViewById(R.id.btnshoudong);
        btnshoudong.setOnClickListener(this);
        btnsaoma.setOnClickListener(this);
        //获取全局变量token
        Data data = (Data) getApplication();
        token = data.getToken();
        setTitle("出库");

        // A null token clears the copy stored under "token" in "senqilin" and opens login. This
        // activity is then finished; the token is used only for this check.
        if (token == null) {
            //token过期
            SharedPreferences settings = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            // Returning here skips bindView, so a screen that is closing never wires its tabs.
            return;
        }
        // Must precede tabStock.setSelected, because tabStock is assigned inside bindView.
        bindView();
        tabStock.setSelected(true);
    }

    private void bindView() {
        tabStock = (TextView) findViewById(R.id.txt_stockt);
        tabRebate = (TextView) findViewById(R.id.txt_rebate);
        tabMine = (TextView) findViewById(R.id.txt_mine);
        tabLipei = (TextView) findViewById(R.id.txt_lipei);
        tabCustomer = (TextView) findViewById(R.id.txt_customers);
        //底部导航事件
        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);
    }

    //返回扫码结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, for example after backing out of the scanner, starts nothing. resultCode
        // is not checked, so any returned intent with request code 1 is forwarded.
        if (data != null) {
            String result = data.getStringExtra("result");
            if (requestCode == 1) {
                Intent intent = new Intent();
                // The scanned text passes on under the same "result" key, and a null value is
                // forwarded as null.
                intent.putExtra("result", result);
                intent.setClass(this, CaptureChukuRActivity.class);
                // The booking itself is left to the started screen; this activity sends no
                // request.
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
            case R.id.btnsaoma:
                //扫码，打开扫码页面
                Intent intentCapture = new Intent();
                intentCapture.setClass(this, CaptureActivity.class);
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(intentCapture, 1);
                break;
            case R.id.btnshoudong:
                //手动，打开手动输入条码页面
                Intent intentShoudong = new Intent();
                intentShoudong.setClass(this, ChukuActivity.class);
                // Started without any extras; the manual screen reads its own token from Data.
                startActivity(intentShoudong);
                break;
            default:
                break;
        }
    }
}
