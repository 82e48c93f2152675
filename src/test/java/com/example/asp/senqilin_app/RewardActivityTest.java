/*
 * Tests of RewardActivity's monthly rebate list against the stub. firstRow() polls until the list
 * has a given number of rows, and pickMonth() drives the month-only picker dialog. Tests then
 * follow one row button into SaleRewardActivity, SignedRewardActivity or SignedStandActivity. SHOP
 * logs in as an unsigned store and SIGNED as a signed one, which decides which part of a row is
 * visible.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.concurrent.Callable;

/** The rebate list, its month pickers and the three screens its rows open. */
public class RewardActivityTest extends ServerTestBase {

    /** Waits until the rebate list holds {@code rows} rows and returns the first one. */
    static View firstRow(RewardActivity reward, final int rows) throws Exception {
        // Waiting on an exact count, not just on an adapter, lets a caller get past an earlier
        // list. After a new query, the old single row does not satisfy a wait for three.
        final ListView lv = (ListView) reward.findViewById(R.id.lvReward);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
            }
        });
        // getView with no convertView builds the first row on its own, without any layout pass.
        return lv.getAdapter().getView(0, null, lv);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps a month field and picks that month in the MonPickerDialog, whose day field is hidden. */
    static void pickMonth(RewardActivity reward, int field, YearMonth month) {
        reward.findViewById(field).performClick();
        // The tapped field must open a MonPickerDialog at once; it is taken as the latest dialog.
        MonPickerDialog dialog = (MonPickerDialog) ShadowDialog.getLatestDialog();
        // The picker's day and month spinners are framework views, so their ids are looked up by
        // name in the system "android" resources.
        Resources sys = Resources.getSystem();
        assertEquals(View.GONE, dialog.getDatePicker().findViewById(sys.getIdentifier("day", "id", "android")).getVisibility());
        assertEquals(View.VISIBLE, dialog.getDatePicker().findViewById(sys.getIdentifier("month", "id", "android")).getVisibility());
        // DatePicker months count from 0, so a month value of 3 is passed as 2. The day is fixed
        // at 1 because only year and month are picked.
        dialog.getDatePicker().updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog delivers the click through the looper
    }

    @Test
    public void rebatesOfThisMonthThenOfAPickedRange() throws Exception {
        logIn(SHOP);
        RewardActivity reward = open(RewardActivity.class, new Intent());
        YearMonth now = YearMonth.now();
        // A fresh screen lists the current month alone, as a single row.
        View row = firstRow(reward, 1);
        assertEquals(now.toString(), text(row, R.id.tvrk_short_date));
        assertEquals("¥5.00", text(reward, R.id.tvallReward));   // one tyre sold this month
        // an unsigned store's row offers the signing standard and the application
        assertEquals(View.GONE, row.findViewById(R.id.laysignedreward).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.laynosigned).getVisibility());

        // With neither month picked, the query is refused with a toast that is read at once, with
        // no server answer involved.
        reward.findViewById(R.id.btnSelect).performClick();
        assertEquals("请选择查询时间", ShadowToast.getTextOfLatestToast());
        // Picks the start month, two months back. The query must still be refused while the end
        // month is unset.
        pickMonth(reward, R.id.tvSDate, now.minusMonths(2));
        assertEquals(now.minusMonths(2).toString(), text(reward, R.id.tvSDate));
        // The reset keeps the next check from passing on the earlier toast.
        ShadowToast.reset();
        reward.findViewById(R.id.btnSelect).performClick();
        assertEquals("请选择查询时间", ShadowToast.getTextOfLatestToast());

        pickMonth(reward, R.id.tvEDate, now);
        assertEquals(now.toString(), text(reward, R.id.tvEDate));
        reward.findViewById(R.id.btnSelect).performClick();
        // Expects three rows, one for each month from two months back up to now.
        firstRow(reward, 3);
        ListView lv = (ListView) reward.findViewById(R.id.lvReward);
        for (int i = 0; i < 3; i++)
            assertEquals(now.minusMonths(2 - i).toString(), text(lv.getAdapter().getView(i, null, lv), R.id.tvrk_short_date));
        // The total covers all three rows of the picked range.
        assertEquals("¥15.00", text(reward, R.id.tvallReward));
    }

    @Test
    public void signedStoreRowShowsItsShareOfTheMinimum() throws Exception {
        logIn(SIGNED);
        View row = firstRow(open(RewardActivity.class, new Intent()), 1);
        assertEquals(View.GONE, row.findViewById(R.id.laynosigned).getVisibility());
        // Two tyres against a monthly minimum of 20 gives 2 / 20 = 10%. This shows both as text
        // and as the progress bar value 10.
        assertEquals("2条", text(row, R.id.tvallBarCount2));
        assertEquals("月最低售卖20条", text(row, R.id.tvcontractCount));
        assertEquals("10%", text(row, R.id.tvpercent));
        assertEquals(10, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void saleRebateOfTheRowsMonth() throws Exception {
        logIn(SHOP);
        RewardActivity reward = open(RewardActivity.class, new Intent());
        firstRow(reward, 1).findViewById(R.id.reward_button).performClick();
        Intent intent = waitForStarted(reward);
        // The button passes the row's month on as sDate, in yyyy-MM form.
        assertEquals(YearMonth.now().toString(), intent.getStringExtra("sDate"));
        final SaleRewardActivity sale = open(SaleRewardActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The total is set only after the sale answer arrives, so a non-empty total marks
                // the screen as filled in.
                return text(sale, R.id.tvallSalesReward).length() > 0;
            }
        });
        assertEquals("销量：1条", text(sale, R.id.tvallBarCount));
        assertEquals("¥5.00", text(sale, R.id.tvallSalesReward));
        assertEquals("未付款", text(sale, R.id.tvpaySale));
        // The sale screen keeps the rebate tab marked.
        assertTrue(sale.findViewById(R.id.txt_rebate).isSelected());
    }

    @Test
    public void signedRebateOfTheRowsMonth() throws Exception {
        logIn(SIGNED);
        RewardActivity reward = open(RewardActivity.class, new Intent());
        firstRow(reward, 1).findViewById(R.id.signed_button).performClick();
        final SignedRewardActivity signed = open(SignedRewardActivity.class, waitForStarted(reward));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(signed, R.id.tvallSignedReward).length() > 0;
            }
        });
        // Same figures as the signed row: 2 sold against a minimum of 20 is 10%.
        assertEquals("销量：2条", text(signed, R.id.tvallBarCount2));
        assertEquals("月最低售卖20条", text(signed, R.id.tvcontractCount));
        assertEquals("10%", text(signed, R.id.tvpercent));
        assertEquals("¥12.00", text(signed, R.id.tvallSignedReward));   // 2 tyres x 6 at level 2
        assertEquals("未付款", text(signed, R.id.tvpaySigned));
    }

    @Test
    public void signingStandardListsTheLevels() throws Exception {
        logIn(SHOP);
        RewardActivity reward = open(RewardActivity.class, new Intent());
        // On an unsigned store's row, tvlingshou is the view that opens SignedStandActivity.
        firstRow(reward, 1).findViewById(R.id.tvlingshou).performClick();
        SignedStandActivity stand = open(SignedStandActivity.class, waitForStarted(reward));
        final ListView lv = (ListView) stand.findViewById(R.id.lvSigned);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        });
        assertEquals(3, lv.getAdapter().getCount());
        // The adapter's items are the level names themselves; the first and third of the three are
        // checked.
        assertEquals("一级签约", lv.getAdapter().getItem(0));
        assertEquals("三级签约", lv.getAdapter().getItem(2));
    }
}
