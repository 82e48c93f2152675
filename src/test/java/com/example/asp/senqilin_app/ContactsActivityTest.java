/*
 * Exercises ContactsActivity only through its widgets (the letter bar, the filter field, row taps
 * and the title bar's 群发短信 and 全选 buttons), comparing what the list draws with ALL. Each test
 * starts from the SHOP list opened in openShopList. rows() builds every adapter row afresh to read
 * its header and name, while checkBox and tap work on the ListView's laid-out children, so both
 * idle the main looper first. touch dispatches a made-up MotionEvent and idles so that the
 * handler's effects are visible to the next assertion.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The customer list (pinyin order, letter bar, filter), a customer's detail, group SMS. */
public class ContactsActivityTest extends ServerTestBase {
    /**
     * Expected rows in order. A "[X]" prefix means the row shows its letter header, which
     * SortAdapter does only for the first row of each letter, so 赵敏, which follows 张伟 under Z, has
     * none.
     */
    private static final List<String> ALL = Arrays.asList(
            "[A]安琪", "[C]陈杰", "[L]李娜", "[T]Tom", "[W]王芳", "[Z]张伟", "赵敏", "[#]8号车队");
    private ContactsActivity contacts;
    private ListView list;

    @Before
    public void openShopList() throws Exception {
        openList(SHOP);
    }

    /** Logs the store in, opens its customer list and waits for the rows. */
    private void openList(String phone) throws Exception {
        logIn(phone);
        contacts = open(ContactsActivity.class, new Intent());
        list = (ListView) contacts.findViewById(R.id.country_lvcountry);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
    }

    @Test
    public void listIsSortedByPinyinAndJumpsAndFilters() throws Exception {
        // Pinyin initials A to Z, a name that is no Chinese nor letter under "#" last, a header per group.
        assertEquals(ALL, rows());

        SideBar bar = (SideBar) contacts.findViewById(R.id.sidrbar);
        TextView dialog = (TextView) contacts.findViewById(R.id.dialog);
        // The bar is treated as 27 equal slots; (11 + 0.5) × height / 27 is the middle of slot 11,
        // the L slot, and the list jumps to position 2, 李娜, the first L row.
        touch(bar, MotionEvent.ACTION_DOWN, 0, (11 + 0.5f) * bar.getHeight() / 27);    // "L"
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("L", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // No customer is filed under Q, so getPositionForSection gives -1 and the list stays at
        // position 2.
        touch(bar, MotionEvent.ACTION_MOVE, 0, (16 + 0.5f) * bar.getHeight() / 27);    // "Q": no customer
        assertEquals(2, list.getFirstVisiblePosition());
        touch(bar, MotionEvent.ACTION_UP, 0, (16 + 0.5f) * bar.getHeight() / 27);
        // Lifting the finger hides the letter bubble again.
        assertEquals(View.INVISIBLE, dialog.getVisibility());

        // The filter keeps names containing the text, or whose pinyin starts with it.
        ClearEditText filter = (ClearEditText) contacts.findViewById(R.id.filter_edit);
        filter.setText("王");
        assertEquals(Arrays.asList("[W]王芳"), rows());
        filter.setText("zh");
        assertEquals(Arrays.asList("[Z]张伟", "赵敏"), rows());
        // A press and release 5 pixels from the right edge, centred vertically, hits the field's
        // clear control; the filter empties and the full list returns.
        touch(filter, MotionEvent.ACTION_DOWN, filter.getWidth() - 5, filter.getHeight() / 2f);
        touch(filter, MotionEvent.ACTION_UP, filter.getWidth() - 5, filter.getHeight() / 2f);
        assertEquals("", filter.getText().toString());
        assertEquals(ALL, rows());
    }

    @Test
    public void filterAndLetterBarWaitForTheListAndANamelessCustomerIsListed() throws Exception {
        // With failing answers the list gets no data; typing a filter and touching the bar must
        // still not throw, which is all these lines check.
        answerWithErrorPages();
        ContactsActivity failed = open(ContactsActivity.class, new Intent());
        assertEquals("请求失败，请检查网络", waitForToast());
        ((ClearEditText) failed.findViewById(R.id.filter_edit)).setText("王");
        touch(failed.findViewById(R.id.sidrbar), MotionEvent.ACTION_DOWN, 0, 1);
        // Normal answers are back before the list is reopened as SIGNED.
        restoreStub();

        openList(SIGNED);
        // A customer without a name is still listed, under # with an empty title.
        assertEquals(Arrays.asList("[L]刘洋", "[#]"), rows());
    }

    @Test
    public void tappingACustomerShowsTheDetail() throws Exception {
        tap(2);    // 李娜
        Intent intent = waitForStarted(contacts);
        // Position 2 is 李娜, and her uid reaches the detail screen as the uid extra.
        assertEquals("1002", intent.getStringExtra("uid"));

        CustomerDetailActivity detail = open(CustomerDetailActivity.class, intent);
        final ListView tyres = (ListView) detail.findViewById(R.id.lvBcode);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tyres.getAdapter() != null;
            }
        });
        assertEquals("李娜", text(detail.findViewById(R.id.tvName)));
        assertEquals("浙A23456", text(detail.findViewById(R.id.tvChepai)));
        assertEquals("13900000002", text(detail.findViewById(R.id.tvDianhua)));
        // LocalDate.toString gives yyyy-MM-dd, so the shown date must be today's in that form.
        assertEquals(LocalDate.now().toString(), text(detail.findViewById(R.id.tvShijian)));
        assertEquals(1, tyres.getAdapter().getCount());
        View tyre = tyres.getAdapter().getView(0, null, tyres);
        // Barcode, size and tread pattern of the single tyre row, joined with spaces.
        assertEquals("6901000000009 195/65R15 SP01", text(tyre.findViewById(R.id.tvTiaoma)) + " "
                + text(tyre.findViewById(R.id.tvGuige)) + " " + text(tyre.findViewById(R.id.tvHuawen)));
    }

    @Test
    public void groupSmsGoesToTheCheckedCustomers() throws Exception {
        TextView forward = (TextView) contacts.findViewById(R.id.button_forward);
        TextView backward = (TextView) contacts.findViewById(R.id.button_backward);
        assertEquals("群发短信", text(forward));
        forward.performClick();
        assertEquals("发送", text(forward));
        assertEquals("全选", text(backward));
        // Check mode turns the row check boxes visible.
        assertEquals(View.VISIBLE, checkBox(0).getVisibility());

        forward.performClick();
        // Sending with nothing checked is refused on the device, so the toast is read without
        // waiting.
        assertEquals("请至少选择一个发送人", ShadowToast.getTextOfLatestToast());

        tap(0);    // 安琪
        tap(1);    // 陈杰
        // In check mode a tap toggles the row's box instead of opening the customer; the address
        // holds each checked number followed by ";", in row order.
        forward.performClick();
        Intent sms = waitForStarted(contacts);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("13900000006;13900000004;", sms.getStringExtra("address"));

        backward.performClick();    // 全选
        assertEquals("取消", text(backward));
        idle();
        // Only the laid-out children are inspected, each through checkBox after an idle.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(true, checkBox(i).isChecked());
        }

        backward.performClick();    // 取消
        assertEquals("群发短信", text(forward));
        // 取消 leaves check mode: the back button becomes INVISIBLE, as showBackwardView sets it,
        // and the boxes become GONE.
        assertEquals(View.INVISIBLE, backward.getVisibility());
        assertEquals(ALL, rows());
        assertEquals(View.GONE, checkBox(0).getVisibility());

        // After 取消 a tap opens the customer again.
        tap(2);    // 李娜
        Intent detail = waitForStarted(contacts);
        assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("uid"));

        // After 全选 and a filter, 发送 goes to the rows shown checked.
        forward.performClick();
        backward.performClick();    // 全选
        ClearEditText filter = (ClearEditText) contacts.findViewById(R.id.filter_edit);
        filter.setText("chen");
        // After 全选, filtering by chen leaves one row; it shows checked, and the SMS goes to that
        // number only, not to every customer checked before the filter.
        assertEquals(Arrays.asList("[C]陈杰"), rows());
        assertEquals(true, checkBox(0).isChecked());
        forward.performClick();
        assertEquals("13900000004;", waitForStarted(contacts).getStringExtra("address"));
    }

    /** Each row as the list draws it: "[letter]" before the name when the row shows its header. */
    private List<String> rows() {
        // Idle first so pending filter results and notifyDataSetChanged have reached the adapter.
        idle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView inflate a new row, so no recycled row's state leaks
            // into the reading.
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = (TextView) row.findViewById(R.id.catalog);
            String header = letter.getVisibility() == View.VISIBLE ? "[" + text(letter) + "]" : "";
            rows.add(header + text(row.findViewById(R.id.title)));
        }
        return rows;
    }

    /** The check box of the shown row at that index (after a layout pass). */
    private CheckBox checkBox(int index) {
        idle();
        // The index counts the shown children, not adapter positions.
        return (CheckBox) list.getChildAt(index).findViewById(R.id.item_cb);
    }

    private void tap(int position) {
        idle();
        // ListView children cover only the visible rows, so the child index is the position minus
        // the first visible one: position 2 with row 0 on top is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private void touch(View view, int action, float x, float y) {
        // The event goes straight to this view; the idle afterwards runs whatever its handler
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void idle() {
        // Runs every task queued on Robolectric's main looper, such as layout passes and posted
        // list updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
