/*
 * A menu screen reached after login: four tiles (ruku, chuku, kucun, lishi) open their own
 * activities, and five bottom tabs open the other sections. onCreate first reads the token held by
 * the Data application object; without one it removes the saved token, opens LoginActivity and
 * finishes before any view is bound. onActivityResult forwards a returned result string to one of
 * two screens chosen by request code.
 */
package com.example.asp.senqilin_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuActivity extends TitleActivity implements View.OnClickListener {

    /**
     * The bottom tab bar; MyStoreActivity binds the same view ids.
     */
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;

    private LinearLayout laRuku, laChuku, laKucun, laLishi;

    private FrameLayout ly_content;
    private static final int REQUEST_CODE = 200;
    /**
     * Copied from Data in onCreate and passed as an extra to StoreActivity and HistoryActivity.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        setTitle("进销存");

        Data data = (Data) getApplication();
        token = data.getToken();
        // With no token in memory the saved one is removed too, so LoginActivity will not refill
        // the fields; the return skips bindView, so no listener is attached to a screen that is
        // finishing.
        if (token == null) {
            SharedPreferences sp = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("token");
            editor.commit(); // commit


            Intent intentStock = new Intent();
            intentStock.setClass(MenuActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }


        bindView();
        // Marks the stock tab as current on this screen.
        tabStock.setSelected(true);


    }


    private void bindView() {
        tabStock = (TextView) findViewById(R.id.txt_stockt);
        tabRebate = (TextView) findViewById(R.id.txt_rebate);
        tabMine = (TextView) findViewById(R.id.txt_mine);
        tabLipei = (TextView) findViewById(R.id.txt_lipei);
        tabCustomer = (TextView) findViewById(R.id.txt_customers);

        laRuku = (LinearLayout) findViewById(R.id.ruku);
        laChuku = (LinearLayout) findViewById(R.id.chuku);
        laKucun = (LinearLayout) findViewById(R.id.kucun);
        laLishi = (LinearLayout) findViewById(R.id.lishi);

        tabStock.setOnClickListener(this);

        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);

        laRuku.setOnClickListener(this);
        laChuku.setOnClickListener(this);
        laKucun.setOnClickListener(this);
        laLishi.setOnClickListener(this);

    }

    /**
     * Clears all five tabs; each caller then selects one, leaving a single tab highlighted.
     */
    public void selected() {
        tabStock.setSelected(false);
        tabRebate.setSelected(false);
        tabMine.setSelected(false);
        tabLipei.setSelected(false);
        tabCustomer.setSelected(false);
    }

    private void showMsg(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("确认");
        alert.setMessage(msg);
        alert.setPositiveButton("是", null);
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {

            String result = data.getStringExtra("result");


            if (requestCode == 1) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.setClass(this, CaptureResultActivity.class);
                startActivity(intent);
            }
            if (requestCode == 2) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.setClass(this, CaptureChukuRActivity.class);
                startActivity(intent);
            }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Starts a new MenuActivity above this one instead of staying put, and does not clear
            // the other tabs first.
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(this, MenuActivity.class);
                startActivity(intentStock);
                break;

            // Each remaining tab clears all highlights, marks itself and opens its screen; the
            // highlight is still set if the user comes back here.
            case R.id.txt_rebate:

                selected();
                tabRebate.setSelected(true);

                Intent intentReward = new Intent();
                intentReward.setClass(this, RewardActivity.class);
                startActivity(intentReward);
                break;

            case R.id.txt_mine:
                selected();
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(this, ContactsActivity.class);
                startActivity(intentMine);
                break;

            case R.id.txt_lipei:

                selected();
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;

            case R.id.txt_customers:

                selected();
                tabCustomer.setSelected(true);

                Intent intentCustom = new Intent();
                intentCustom.setClass(this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;

            // ruku and chuku get no token extra, unlike kucun and lishi below.
            case R.id.ruku:
                Intent intentCapture = new Intent();
                intentCapture.setClass(this, RukuSelectActivity.class);
                startActivity(intentCapture);
                break;

            case R.id.chuku:
                Intent intentChuku = new Intent();
                intentChuku.setClass(this, ChukuSelectActivity.class);
                startActivity(intentChuku);
                break;

            case R.id.kucun:
                Intent intentKucun = new Intent();
                intentKucun.putExtra("token", token);
                intentKucun.setClass(this, StoreActivity.class);
                startActivity(intentKucun);
                break;

            case R.id.lishi:
                Intent intentlishi = new Intent();
                intentlishi.putExtra("token", token);
                intentlishi.setClass(this, HistoryActivity.class);
                startActivity(intentlishi);
                break;

        }
    }


}
