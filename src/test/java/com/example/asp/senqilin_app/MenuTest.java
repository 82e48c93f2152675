/*
 * Robolectric tests of the app's navigation against the stub server that ServerTestBase starts.
 * Each test logs in over HTTP, opens a screen with open(), taps a view and reads the intent that
 * screen started through waitForStarted(), so a started screen only runs if the test then opens it
 * itself. TABS and TAB_SCREENS are parallel arrays: index i pairs a tab id with the screen that
 * tab starts, and both tests rely on that order.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.time.YearMonth;

/** The menu's four entries and the tab bar. */
public class MenuTest extends ServerTestBase {
    /**
     * Five tab ids in the same order as TAB_SCREENS, so a tab added here needs its screen at the
     * same index below.
     */
    static final int[] TABS = {R.id.txt_stockt, R.id.txt_rebate, R.id.txt_mine, R.id.txt_lipei, R.id.txt_customers};
    static final Class<?>[] TAB_SCREENS = {MenuActivity.class, RewardActivity.class, ContactsActivity.class,
            ClaimListActivity.class, MyStoreActivity.class};

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        // The token is kept so it can be compared with the extra that the kucun entry passes on.
        String token = logIn(SHOP);
        MenuActivity menu = open(MenuActivity.class, new Intent());
        int[] entries = {R.id.ruku, R.id.chuku, R.id.kucun, R.id.lishi};
        Class<?>[] screens = {RukuSelectActivity.class, ChukuSelectActivity.class, StoreActivity.class, HistoryActivity.class};
        // waitForStarted takes each click's started intent off the queue before the next click, so
        // every check sees the intent of its own entry.
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            Intent started = waitForStarted(menu);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = open(screens[i].asSubclass(Activity.class), started);
            // Every screen reached from the menu must mark txt_stockt as the current tab.
            assertTrue(screen.findViewById(R.id.txt_stockt).isSelected());
        }
        // The loop has drained the started intents, so the one read next comes from this second
        // kucun tap.
        menu.findViewById(R.id.kucun).performClick();
        assertEquals(token, waitForStarted(menu).getStringExtra("token"));
    }

    /** Every screen with the tab bar, with the extras its caller gives, and the tab it marks. */
    @Test
    public void tabsOpenTheirScreensAndTheCurrentOneIsMarked() throws Exception {
        logIn(SIGNED);   // signed, so SignedRewardActivity has its month's row
        // YearMonth.toString gives the month as yyyy-MM. The three rebate screens below get that
        // string as both sDate and eDate.
        String month = YearMonth.now().toString();
        // BasicInfoActivity is opened with each profile extra listed below set to the string
        // "null".
        Intent info = new Intent();
        for (String key : new String[]{"lssren", "lssname", "lsstel", "cityId", "lssdz", "lss_content_sales",
                "lss_content_content", "lss_img_one", "lss_img_two"})
            info.putExtra(key, "null");
        // Each row holds the screen class, the intent it is opened with and the one tab it must
        // mark as current.
        Object[][] screens = {
                {MenuActivity.class, new Intent(), R.id.txt_stockt},
                {RukuSelectActivity.class, new Intent(), R.id.txt_stockt},
                {RukuActivity.class, new Intent(), R.id.txt_stockt},
                {CaptureResultActivity.class, new Intent().putExtra("result", "0"), R.id.txt_stockt},
                {ChukuSelectActivity.class, new Intent(), R.id.txt_stockt},
                {ChukuActivity.class, new Intent(), R.id.txt_stockt},
                {CaptureChukuRActivity.class, new Intent().putExtra("result", "0"), R.id.txt_stockt},
                {StoreActivity.class, new Intent(), R.id.txt_stockt},
                {SelectStoreActivity.class, new Intent().putExtra("type", "").putExtra("pattern", ""), R.id.txt_stockt},
                {HistoryActivity.class, new Intent(), R.id.txt_stockt},
                {SelectHistoryActivity.class, new Intent().putExtra("sDate", "2024-1-1").putExtra("eDate", "2024-1-2"), R.id.txt_stockt},
                {RewardActivity.class, new Intent(), R.id.txt_rebate},
                {SaleRewardActivity.class, new Intent().putExtra("sDate", month).putExtra("eDate", month), R.id.txt_rebate},
                {SignedRewardActivity.class, new Intent().putExtra("sDate", month).putExtra("eDate", month), R.id.txt_rebate},
                {SignedStandActivity.class, new Intent().putExtra("sDate", month).putExtra("eDate", month), R.id.txt_rebate},
                {ToSignedActivity.class, new Intent(), R.id.txt_rebate},
                {ContactsActivity.class, new Intent(), R.id.txt_mine},
                {CustomerDetailActivity.class, new Intent().putExtra("uid", "3001"), R.id.txt_mine},
                {ClaimListActivity.class, new Intent(), R.id.txt_lipei},
                {ClaimDetailActivity.class, new Intent().putExtra("name", "刘洋").putExtra("tel", "13900000009"), R.id.txt_lipei},
                {MyStoreActivity.class, new Intent(), R.id.txt_customers},
                {BasicInfoActivity.class, info, R.id.txt_customers},
                {NoticeActivity.class, new Intent(), R.id.txt_customers},
                {FeedbackActivity.class, new Intent(), R.id.txt_customers},
                {AboutActivity.class, new Intent(), R.id.txt_customers}};
        for (Object[] s : screens) {
            Class<? extends Activity> type = ((Class<?>) s[0]).asSubclass(Activity.class);
            Activity screen = open(type, (Intent) s[1]);
            // Exactly one tab must be selected, the row's own. The expected value is true only
            // when the tab equals the row's id.
            for (int tab : TABS)
                assertEquals(type.getSimpleName() + " tab " + tab, tab == (Integer) s[2], screen.findViewById(tab).isSelected());
            // Taps every tab of the same screen in turn, including the one already marked. Each
            // tap must start TAB_SCREENS[i], and the tapped tab must be selected afterwards.
            for (int i = 0; i < TABS.length; i++) {
                screen.findViewById(TABS[i]).performClick();
                assertEquals(type.getSimpleName(), TAB_SCREENS[i].getName(), waitForStarted(screen).getComponent().getClassName());
                assertTrue(type.getSimpleName(), screen.findViewById(TABS[i]).isSelected());
            }
        }
    }
}
