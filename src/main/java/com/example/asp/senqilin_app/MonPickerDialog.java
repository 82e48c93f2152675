/*
 * A DatePickerDialog that hides the platform's day field so only year and month can be picked.
 */
package com.example.asp.senqilin_app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 只选择年月的日期对话框：theme 3（AlertDialog.THEME_HOLO_LIGHT）为滚轮样式，日的滚轮隐藏。
 */
public class MonPickerDialog extends DatePickerDialog {

    public MonPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int day) {
        super(context, theme, listener, year, month, day);
        // The day field is found by the framework's id name "day"; if a picker has no such view
        // the lookup gives null and the day stays visible.
        View daySpinner = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (daySpinner != null) {
            daySpinner.setVisibility(View.GONE);
        }
    }
}
