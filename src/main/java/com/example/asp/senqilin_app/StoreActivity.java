/*
 * Implements the instant stock query screen, which is reached only with a login token and
 * otherwise sends the user back to login. onCreate reads the token from the Data application
 * object, binds the views and marks the stock tab as selected. Taps go through one onClick switch:
 * the five tab views each open another activity, and the query button passes the token and the two
 * text inputs to SelectStoreActivity. A month picker can write a yyyy-MM value into the date
 * label.
 */
package com.example.asp.senqilin_app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

public class StoreActivity extends TitleActivity implements View.OnClickListener
{

    //日历
    private Calendar calendar;
    //当前token
    private String token;
    //按钮
    private TextView tabMine;
    private TextView tabLipei;
    private TextView tabRebate;
    private TextView tabStock;
    private TextView tabCustomer;
    private TextView topBar;
    //输入控件
    private EditText etType;
    private EditText etPattern;
    private Button btnSelect;
    private TextView tvDate;

    /**
     * These three check boxes are declared but bindView does not look them up, so they stay null.
     */
    private CheckBox chkDate;
    private CheckBox chkPattern;
    private CheckBox chkType;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        setTitle("即时库存查询");

        bindView();
        //获取token
        Data d=(Data)this.getApplication();
        token=d.getToken();
        //如果没有token则跳回登录界面
        if(token==null)
        {
            // Clears any saved token from the "senqilin" preferences, using commit so the removal
            // is written before LoginActivity starts.
            SharedPreferences sp= this.getSharedPreferences("senqilin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= sp.edit();
            editor.remove("token");
            editor.commit();
            Intent intentStock=new Intent();
            intentStock.setClass(this,LoginActivity.class);
            startActivity(intentStock);
            // finish plus return stop all further setup, so the calendar is never assigned and no
            // tab is marked on this path.
            finish();
            return;
        }
        tabStock.setSelected(true);


        calendar = Calendar.getInstance();
        //绑定界面
        bindView();
        //页签选中库存页面
        tabStock.setSelected(true);
    }

    /**
     * 绑定所有控件
     */
    private void bindView() {
        tabStock = (TextView) findViewById(R.id.txt_stockt);
        tabRebate = (TextView) findViewById(R.id.txt_rebate);
        tabMine = (TextView) findViewById(R.id.txt_mine);
        tabLipei = (TextView) findViewById(R.id.txt_lipei);
        tabCustomer = (TextView) findViewById(R.id.txt_customers);
        tvDate=(TextView)findViewById(R.id.tvDate);
        btnSelect=(Button)findViewById(R.id.btnSelect);
        etType=(EditText) findViewById(R.id.etType);
        etPattern=(EditText) findViewById(R.id.etPattern);

        tabStock.setOnClickListener(this);
        tabRebate.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLipei.setOnClickListener(this);
        tabCustomer.setOnClickListener(this);

        btnSelect.setOnClickListener(this);

    }

    /**
     * 取消所有标签
     */
    public void selected() {
        // Callers clear every tab with this method and then select one tab, so at most one tab
        // shows as selected.
        tabStock.setSelected(false);
        tabRebate.setSelected(false);
        tabMine.setSelected(false);
        tabLipei.setSelected(false);
        tabCustomer.setSelected(false);
    }



    /**
     * The positive button has a null listener, so tapping it only dismisses the dialog.
     */
    private void showMsg(String msg)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(StoreActivity.this);
        builder.setTitle("确认");
        builder.setMessage(msg);
        builder.setPositiveButton("是", null);
        builder.show();
    }

    @Override
    public void onClick(View v)
    {
        // Each tab case starts a new activity without finishing this one, so the Back button
        // returns here.
        switch (v.getId()) {
            //点击进入菜单界面
            case R.id.txt_stockt:
            {
                selected();
                tabStock.setSelected(true);
                // The tab bound to R.id.txt_stockt opens MenuActivity, not this stock screen.
                Intent intentStock=new Intent();
                intentStock.setClass(this,MenuActivity.class);
                this.startActivity(intentStock);
                break;
            }
            //点击进入返利信息查询界面
            case R.id.txt_rebate:
            {
                selected();
                tabRebate.setSelected(true);
                Intent intentReward=new Intent();
                intentReward.setClass(this,RewardActivity.class);
                this.startActivity(intentReward);
                break;
            }
            //点击查询个人信息 （客户信息）
            case R.id.txt_mine:
            {
                selected();
                tabMine.setSelected(true);
                Intent intentMine=new Intent();
                intentMine.setClass(this,ContactsActivity.class);
                this.startActivity(intentMine);
                break;
            }
            //点击进入理赔界面
            case R.id.txt_lipei:
            {
                selected();
                tabLipei.setSelected(true);
                Intent intentClaim=new Intent();
                intentClaim.setClass(this,ClaimListActivity.class);
                this.startActivity(intentClaim);
                break;
            }
            //点击进入我的库存界面
            case R.id.txt_customers:
            {
                selected();
                tabCustomer.setSelected(true);
                Intent intentCustom=new Intent();
                // The txt_customers tab opens MyStoreActivity.
                intentCustom.setClass(this,MyStoreActivity.class);
                this.startActivity(intentCustom);
                break;
            }
            //库存查询界面的查询按钮
            case R.id.btnSelect:
            {
                //获取输入框内容，传给SelectStoreActivity
                //storeact->（根据输入框的内容显示）->selectStore
                String type=etType.getText().toString();

                // Empty fields are sent as empty strings rather than null, because
                // getText().toString() always returns a string.
                String pattern=etPattern.getText().toString();
                //startActivity传参
                Intent intent=new Intent();
                // The token is whatever onCreate read; without one this screen was finished there.
                intent.putExtra("token",token);
                intent.putExtra("type",type);
                intent.putExtra("pattern",pattern);

                intent.setClass(this,SelectStoreActivity.class);
                startActivity(intent);
                break;
            }
        }


    }
    //选择月份
    private void selectMonthTime() {
        // This local calendar starts at the current date and supplies the dialog's initial year,
        // month and day.
        final Calendar calendar = Calendar.getInstance(); //取得系统日期对象。
        MonPickerDialog dialog=new MonPickerDialog(StoreActivity.this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Only YEAR and MONTH are updated, so the day of month is kept from the
                        // current date.
                        calendar.set(Calendar.YEAR, year);
                        // Calendar months are zero-based, so a picked month index of 4 is May and
                        // appears as "05" in a standard yyyy-MM pattern.
                        calendar.set(Calendar.MONTH, month);

                        String strdate = DateUtil.clanderTodatetime(calendar, "yyyy-MM");
                        //将显示日期框中的值修改为yyyy-MM格式
                        tvDate.setText(strdate);

                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // The label is updated only from onDateSet, so cancelling the dialog leaves tvDate
        // unchanged.
        dialog.show();
    }
}
