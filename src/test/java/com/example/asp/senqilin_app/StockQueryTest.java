/*
 * Tests of the stock query and stock history screens. queryStock() and queryHistory() walk from
 * MenuActivity through the form screen to the result screen, and answered() waits until the total
 * is shown. rows() flattens the result table into one string per row, so whole rows can be
 * compared. One test books stock in and out, through RukuActivity and through direct posts, and
 * expects both the query and today's history to reflect it. The last test covers an expired token
 * and a missing one.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The stock query and the stock history, and how a booking changes them. */
public class StockQueryTest extends ServerTestBase {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the table screen has its answer (the total is set with the rows). */
    static <T extends Activity> T answered(final T screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.tvAllcount).length() > 0;
            }
        });
        return screen;
    }

    /** The table's rows under its header, each as its cells joined by spaces. */
    static List<String> rows(Activity screen) {
        TableLayout table = (TableLayout) screen.findViewById(R.id.tbList);
        List<String> rows = new ArrayList<String>();
        // Starts at 1 to skip the header row. Each child is cast to TableRow and each cell to
        // TextView, so any other kind of child throws ClassCastException.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                cells.append(j == 0 ? "" : " ").append(((TextView) row.getChildAt(j)).getText());
            rows.add(cells.toString());
        }
        return rows;
    }

    /** Menu kucun -> StoreActivity, fills spec and pattern, btnSelect -> SelectStoreActivity. */
    static SelectStoreActivity queryStock(String spec, String pattern) throws Exception {
        MenuActivity menu = open(MenuActivity.class, new Intent());
        menu.findViewById(R.id.kucun).performClick();
        // StoreActivity is opened with the intent the menu started, so the extras the menu passes
        // reach it.
        StoreActivity store = open(StoreActivity.class, waitForStarted(menu));
        ((EditText) store.findViewById(R.id.etType)).setText(spec);
        ((EditText) store.findViewById(R.id.etPattern)).setText(pattern);
        store.findViewById(R.id.btnSelect).performClick();
        // The result screen is opened with the intent StoreActivity built from the two fields, and
        // is returned only once its total is shown.
        return answered(open(SelectStoreActivity.class, waitForStarted(store)));
    }

    /** Menu lishi -> HistoryActivity; picks the given days (null keeps today) and submits. */
    static SelectHistoryActivity queryHistory(LocalDate from, LocalDate to) throws Exception {
        MenuActivity menu = open(MenuActivity.class, new Intent());
        menu.findViewById(R.id.lishi).performClick();
        HistoryActivity history = open(HistoryActivity.class, waitForStarted(menu));
        // Both date fields start at today, which is the value a null argument keeps.
        assertEquals(LocalDate.now().toString(), text(history, R.id.hs_tvsdate));
        assertEquals(LocalDate.now().toString(), text(history, R.id.hs_tvedate));
        if (from != null) pickDay(history, R.id.hs_tvsdate, from);
        if (to != null) pickDay(history, R.id.hs_tvedate, to);
        history.findViewById(R.id.hs_btsubmit).performClick();
        return answered(open(SelectHistoryActivity.class, waitForStarted(history)));
    }

    static void pickDay(HistoryActivity history, int field, LocalDate day) {
        history.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, hence the minus 1.
        dialog.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through the looper
    }

    /**
     * Gives year, month and day without leading zeros, the form in which tvDate shows the picked
     * range.
     */
    static String unpadded(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    @Test
    public void currentStockNarrowedBySpecOrPattern() throws Exception {
        logIn(SHOP);
        SelectStoreActivity bySpec = queryStock("205/55R16", "");
        // The stock query is labelled with the current month in yyyy-MM form.
        assertEquals(YearMonth.now().toString(), text(bySpec, R.id.tvDate));
        // The total is the sum of the rows' first counts: 2 + 4 = 6.
        assertEquals("共6条", text(bySpec, R.id.tvAllcount));
        assertEquals(Arrays.asList("205/55R16 HP02 2条 0条", "205/55R16 SP01 4条 0条"), rows(bySpec));
        assertTrue(bySpec.findViewById(R.id.txt_stockt).isSelected());

        // A pattern alone, with the spec left empty, narrows the result to the one HP02 row.
        SelectStoreActivity byPattern = queryStock("", "HP02");
        assertEquals("共2条", text(byPattern, R.id.tvAllcount));
        assertEquals(Arrays.asList("205/55R16 HP02 2条 0条"), rows(byPattern));
    }

    /** Balance = booked in - booked out; turnover = out / in, two decimals. */
    @Test
    public void historyOfPickedDaysWithBalanceAndTurnover() throws Exception {
        logIn(SHOP);
        // from is the first day of the month two months back. to is the day before this month's
        // first, the last day of last month. Together they span the two whole previous months.
        LocalDate from = LocalDate.now().withDayOfMonth(1).minusMonths(2), to = LocalDate.now().withDayOfMonth(1).minusDays(1);
        SelectHistoryActivity history = queryHistory(from, to);
        assertEquals(unpadded(from) + "到" + unpadded(to), text(history, R.id.tvDate));
        // The total sums the booked-in column: 2 + 2 + 4 = 8.
        assertEquals("共8条", text(history, R.id.tvAllcount));
        // Each row reads spec, pattern, in, out, balance and turnover. For 195/65R15 SP01 that
        // gives 2 - 2 = 0 left and 2 / 2 = 1.00. For the other two nothing went out, so turnover
        // is 0 / 2 and 0 / 4, both 0.00.
        assertEquals(Arrays.asList("195/65R15 SP01 2条 2条 0条 1.00", "205/55R16 HP02 2条 0条 2条 0.00",
                "205/55R16 SP01 4条 0条 4条 0.00"), rows(history));
    }

    @Test
    public void stockBookedInAndSoldShowsInTheQueryAndTheHistory() throws Exception {
        String token = logIn(SHOP);
        SelectStoreActivity before = queryStock("215/60R16", "");
        // The spec starts with an empty result, so every later count comes from the bookings
        // below.
        assertEquals("共0条", text(before, R.id.tvAllcount));
        assertEquals(0, rows(before).size());

        // One tyre is booked in through the screen by entering its code and completing. tvResult
        // reports success only after the server's answer.
        final RukuActivity ruku = open(RukuActivity.class, new Intent());
        ((EditText) ruku.findViewById(R.id.etCode)).setText("6901000000019");
        ruku.findViewById(R.id.btnComplete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(ruku, R.id.tvResult).contains("入库成功");
            }
        });
        // A second code is booked in and then out over HTTP with the same token.
        assertEquals("OK", post("InStore", new JSONObject().put("token", token).put("uCode", "6901000000020")).getString("result"));
        assertEquals("OK", post("OutStore", new JSONObject().put("token", token).put("uCode", "6901000000020")).getString("result"));

        SelectStoreActivity after = queryStock("215/60R16", "");
        assertEquals("共1条", text(after, R.id.tvAllcount));
        assertEquals(Arrays.asList("215/60R16 SP01 1条 1条"), rows(after));

        List<String> today = rows(queryHistory(null, null));
        // Today's row for the spec: 2 in (one through the screen, one by post), 1 out, balance 2 -
        // 1 = 1, turnover 1 / 2 = 0.50. contains is used so that other rows of today do not fail
        // the check.
        assertTrue(today.toString(), today.contains("215/60R16 SP01 2条 1条 1条 0.50"));
        assertTrue(today.toString(), today.contains("195/65R15 SP01 1条 1条 0条 1.00"));
    }

    @Test
    public void refusedCallShowsTheServersMessage() throws Exception {
        ((Data) RuntimeEnvironment.getApplication()).setToken("expired");
        SelectStoreActivity stock = open(SelectStoreActivity.class, new Intent().putExtra("type", "").putExtra("pattern", ""));
        assertEquals("登录已过期，请重新登录", waitForToast());
        assertEquals(0, rows(stock).size());

        // no token at all: the saved one is dropped and the login screen opens in the query screen's place
        ((Data) RuntimeEnvironment.getApplication()).setToken(null);
        // commit writes synchronously, so the old token is saved before StoreActivity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("senqilin", Context.MODE_PRIVATE).edit().putString("token", "old").commit();
        StoreActivity store = open(StoreActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), waitForStarted(store).getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("senqilin", Context.MODE_PRIVATE).contains("token"));
        assertTrue(store.isFinishing());
    }
}
