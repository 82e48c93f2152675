/*
 * Shows a claim's name and phone, passed in as intent extras, above a bottom tab bar whose claim
 * tab is marked selected. Tapping any tab marks it selected and starts that tab's screen without
 * finishing this one.
 */
package com.example.asp.senqilin_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 三包详情: the name and phone of the claim tapped in ClaimListActivity (extras name, tel).
 */
public class ClaimDetailActivity extends TitleActivity implements View.OnClickListener {
    private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
    private TextView tvName, tvTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_detail);
        setTitle("三包详情");
        tvName = (TextView) findViewById(R.id.tvName);
        tvTel = (TextView) findViewById(R.id.tvTel);
        // A missing extra gives null, which setText shows as empty text.
        tvName.setText(getIntent().getStringExtra("name"));
        tvTel.setText(getIntent().getStringExtra("tel"));
        // bindView must run before the next line, since it is what assigns tabLipei.
        bindView();
        tabLipei.setSelected(true);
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
     * Each of the five tab ids maps to one screen; the claim tab opens ClaimListActivity again,
     * and any other id does nothing.
     */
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
            default:
                break;
        }
    }
}
