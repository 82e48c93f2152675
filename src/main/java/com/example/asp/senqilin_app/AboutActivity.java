/*
 * Shows an about screen, but only to a logged-in user, and offers a bottom bar of five tabs that
 * each open another screen. onCreate reads the session token from the application object cast to
 * Data. Without a token it clears the stored token and hands over to LoginActivity. With one, it
 * binds the tabs and highlights the customers tab. onClick then routes each tab tap by view id.
 */
package com.example.asp.senqilin_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends TitleActivity implements View.OnClickListener {

    /** 底部Tab选项卡 */
    private TextView tabStock;
    private TextView tabRebate;
    private TextView tabMine;
    private TextView tabLipei;
    private TextView tabCustomer;

    /**
     * Read once in onCreate from the application object; null is the signal that nobody is logged
     * in.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Data data = (Data) getApplication();
        token = data.getToken();
        // No token means the user is not logged in. The stored token is removed and login is
        // started, and this activity is finished before the rest of onCreate runs.
        if (token == null) {
            SharedPreferences sp = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.remove("token");
            // commit writes the removal synchronously, so the preference file no longer holds a
            // token by the time LoginActivity starts.
            ed.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(AboutActivity.this, LoginActivity.class);
            startActivity(intentStock);
            // Finishing takes this screen off the back stack, so Back from the login screen cannot
            // return to it without a token.
            finish();
            return;
        }
        // The tab fields stay null until bindView runs, so it must come before the setSelected
        // call below.
        bindView();
        // Highlights the customers tab on entry; tapping that same tab still opens
        // MyStoreActivity, as handled in onClick.
        tabCustomer.setSelected(true);
        setTitle("关于示例品牌" );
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
        // Each case highlights the tapped tab and starts its target screen. This activity is not
        // finished, so Back returns here. A view id not listed does nothing.
        switch (id){
            case R.id.txt_stockt:
                tabStock.setSelected(true);
                Intent intentStock = new Intent();
                intentStock.setClass(AboutActivity.this, MenuActivity.class);
                startActivity(intentStock);
                break;
            case R.id.txt_rebate:
                tabRebate.setSelected(true);
                Intent intentReward = new Intent();
                intentReward.setClass(AboutActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.txt_mine:
                tabMine.setSelected(true);
                Intent intentMine = new Intent();
                intentMine.setClass(AboutActivity.this, ContactsActivity.class);
                startActivity(intentMine);
                break;
            case R.id.txt_lipei:
                tabLipei.setSelected(true);
                Intent intentClaim = new Intent();
                intentClaim.setClass(AboutActivity.this, ClaimListActivity.class);
                startActivity(intentClaim);
                break;
            case R.id.txt_customers:
                tabCustomer.setSelected(true);
                Intent intentCustom = new Intent();
                intentCustom.setClass(AboutActivity.this, MyStoreActivity.class);
                startActivity(intentCustom);
                break;
        }
    }
}
