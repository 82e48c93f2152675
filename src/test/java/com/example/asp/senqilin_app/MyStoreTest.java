/*
 * Tests of MyStoreActivity and the screens its entries open. myStore() reaches the store through
 * the menu's txt_customers tab and waits for the account answer. entry() taps an entry, checks
 * which screen it starts and opens that screen with the same intent. Text and image checks poll
 * through waitFor because the server's answers are handled on the main looper.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** My store and the screens its entries open. */
public class MyStoreTest extends ServerTestBase {

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up from the window's decor view, so one text helper serves both whole screens
     * and single list rows.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Menu's tab txt_customers -> MyStoreActivity, once its UserFullGet answer is shown. */
    static MyStoreActivity myStore() throws Exception {
        MenuActivity menu = open(MenuActivity.class, new Intent());
        menu.findViewById(R.id.txt_customers).performClick();
        final MyStoreActivity my = open(MyStoreActivity.class, waitForStarted(menu));
        // tvName stays empty until the account answer arrives, so a non-empty name marks the
        // screen as filled in.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(my, R.id.tvName).length() > 0;
            }
        });
        return my;
    }

    /** Taps an entry of my store and opens the screen it starts. */
    static <T extends Activity> T entry(MyStoreActivity my, int id, Class<T> screen) throws Exception {
        // The class check runs before the screen is opened, so a wrong entry fails here rather
        // than inside an unrelated screen. Opening with the started intent carries its extras
        // over.
        my.findViewById(id).performClick();
        Intent started = waitForStarted(my);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /**
     * Passes once the image view has a drawable, and fails after waitFor's 10 s limit.
     */
    static void waitForImage(final ImageView image) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
    }

    @Test
    public void myStoreShowsTheAccount() throws Exception {
        logIn(SHOP);
        MyStoreActivity my = myStore();
        // These values come from the stub's record for the SHOP account.
        assertEquals("张三", text(my, R.id.tvName));
        assertEquals(SHOP, text(my, R.id.tvShouji));
        assertEquals("示例轮胎店", text(my, R.id.tvStoreName));
        assertEquals("我的店面", text(my, R.id.text_title));
        assertTrue(my.findViewById(R.id.txt_customers).isSelected());
        // The head picture is only checked to appear, not compared.
        waitForImage((ImageView) my.findViewById(R.id.bi_ivHead));
    }

    /** The signed store has no address and no description: the "null" the server sends shows empty. */
    @Test
    public void basicInfoShowsTheProfileWithNullAsEmpty() throws Exception {
        logIn(SIGNED);
        BasicInfoActivity info = entry(myStore(), R.id.laybasicinfo, BasicInfoActivity.class);
        assertEquals("信达轮胎店", text(info, R.id.bi_tvStoreName));
        assertEquals("王五", text(info, R.id.bi_tvName));
        assertEquals(SIGNED, text(info, R.id.bi_tvShouji));
        assertEquals("宁波市", text(info, R.id.bi_tvCity));
        assertEquals("", text(info, R.id.bi_tvAddress));
        assertEquals("轮胎批发零售", text(info, R.id.bi_tvSales));
        assertEquals("", text(info, R.id.bi_tvDescription));
        waitForImage((ImageView) info.findViewById(R.id.bi_ivmendian));
        waitForImage((ImageView) info.findViewById(R.id.bi_ivzhizhao));
    }

    @Test
    public void noticesNewestFirst() throws Exception {
        logIn(SHOP);
        NoticeActivity notice = entry(myStore(), R.id.laynotice, NoticeActivity.class);
        final ListView list = (ListView) notice.findViewById(R.id.lvNotice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(10, list.getAdapter().getCount());   // the first page
        // getView with no convertView builds a fresh row, so the first notice's title, date and
        // department can be read without the list being laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("春季轮胎促销活动通知（第12期）", text(first, R.id.tvTitle));
        assertEquals("2024-12-10", text(first, R.id.tvDate));
        assertEquals("销售部", text(first, R.id.tvDepartment));
        // The tenth row, the last one on the first page, is checked as well.
        assertEquals("系统维护公告（第3期）", text(list.getAdapter().getView(9, null, list), R.id.tvTitle));
    }

    @Test
    public void feedbackNeedsTextThenIsThanked() throws Exception {
        logIn(SHOP);
        FeedbackActivity feed = entry(myStore(), R.id.layfeed, FeedbackActivity.class);
        feed.findViewById(R.id.fb_btSubmit).performClick();
        // The empty-text toast is read at once without waitFor, so it needs no server answer.
        assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
        // The toast must be cleared here. waitForToast returns as soon as any latest toast exists,
        // so without the reset it would return this earlier one.
        ShadowToast.reset();
        ((EditText) feed.findViewById(R.id.fb_etFeed)).setText("希望增加按花纹统计的报表");
        feed.findViewById(R.id.fb_btSubmit).performClick();
        // This toast follows the server's answer, so the test waits for it.
        assertEquals("感谢您的反馈！", waitForToast());
    }

    @Test
    public void aboutOpensUnderTheMineTab() throws Exception {
        logIn(SHOP);
        AboutActivity about = entry(myStore(), R.id.layabout, AboutActivity.class);
        assertEquals("关于示例品牌", text(about, R.id.text_title));
        // About must mark txt_customers, the same tab as my store.
        assertTrue(about.findViewById(R.id.txt_customers).isSelected());
    }
}
