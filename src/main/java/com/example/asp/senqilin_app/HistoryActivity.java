/*
 * Collects a start and end date for a stock history query and hands them to SelectHistoryActivity;
 * no request is made here. onCreate fills both date fields with today's date and checks the token
 * held in Data. It then wires the date fields, the submit button and the five tabs to one click
 * handler. Tapping a date field opens a DatePickerDialog whose listener writes the chosen date
 * back into that field and into the shared calendar.
 */
package com.example.asp.senqilin_app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryActivity extends TitleActivity implements View.OnClickListener{
    private TextView hs_tvsdate,hs_tvedate;
    private Button hs_btsubmit;
    /**
     * Today's date formatted as yyyy-MM-dd, used as the starting text of both date fields.
     */
    private String date;
    /**
     * One Calendar is shared by both pickers. Each dialog opens at its current fields and each
     * pick overwrites them, so after choosing a start date the end picker opens on that same date.
     */
    private Calendar calendar;
    private String token;
    private TextView tabStock,tabRebate,tabMine,tabLipei,tabCustomer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle("历史库存查询");
        hs_tvsdate = (TextView) findViewById(R.id.hs_tvsdate);
        hs_tvedate = (TextView) findViewById(R.id.hs_tvedate);
        hs_btsubmit = (Button) findViewById(R.id.hs_btsubmit);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        date = formatter.format(curDate);
        calendar = Calendar.getInstance();
        Data appState = (Data)getApplication();
        token = appState.getToken();
        // Without a token the saved token is cleared, LoginActivity starts and this screen
        // finishes. Returning here keeps every listener unset.
        if(token == null){
            SharedPreferences settings = getSharedPreferences("senqilin", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock = new Intent();
            intentStock.setClass(HistoryActivity.this, LoginActivity.class);
            startActivity(intentStock);
            finish();
            return;
        }
        hs_tvedate.setText(date);
        hs_tvsdate.setText(date);
        hs_tvsdate.setOnClickListener(this);
        hs_tvedate.setOnClickListener(this);
        hs_btsubmit.setOnClickListener(this);
        bindView();
        // tabStock is only assigned inside bindView, so this call must come after it.
        tabStock.setSelected(true);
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
     * Created along with the activity but only run after a tap, by which time onCreate has set
     * calendar and hs_tvsdate.
     */
    DatePickerDialog.OnDateSetListener startDateSet = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth){
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // monthOfYear counts from 0, hence the +1. The parts are not zero-padded, so month
            // index 2 and day 7 end in -3-7, while the starting text from the formatter uses two
            // digits, as in -03-07.
            String d = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            hs_tvsdate.setText(d);
        }
    };

    DatePickerDialog.OnDateSetListener endDateSet = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth){
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String d = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            hs_tvedate.setText(d);
        }
    };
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
            case R.id.hs_tvsdate:
                // The picker opens at the shared calendar's fields: today at first, otherwise the
                // last date picked in either dialog.
                DatePickerDialog startDatePickerDialog = new DatePickerDialog(this, startDateSet,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                startDatePickerDialog.show();
                break;
            case R.id.hs_tvedate:
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(this, endDateSet,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                endDatePickerDialog.show();
                break;
            case R.id.hs_btsubmit:
                // The dates are passed as the displayed text, so both padded and unpadded forms
                // can reach SelectHistoryActivity. A start date later than the end date is not
                // checked here.
                String sDate = hs_tvsdate.getText().toString();
                String eDate = hs_tvedate.getText().toString();
                Intent intent = new Intent();
                intent.setClass(this,SelectHistoryActivity.class);
                intent.putExtra("token",token);
                intent.putExtra("sDate",sDate);
                intent.putExtra("eDate",eDate);
                startActivity(intent);
                break;
        }
    }
}
