/*
 * Checks that a logged-in store's claim list shows its first claim as 审核中, that tapping that row
 * opens ClaimDetailActivity with the claim's name and phone under the title 三包详情, and that a
 * failed load ends in the network toast with no dialog left showing.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The claims tab lists the store's claims with their status; a row opens its detail. */
public class ClaimTest extends ServerTestBase {

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void claimRowOpensItsDetail() throws Exception {
        logIn(SHOP);
        ClaimListActivity claims = open(ClaimListActivity.class, new Intent());
        final ListView lvClaim = (ListView) claims.findViewById(R.id.lvClaim);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Rows can be built only once the adapter is set, so the test waits for it before
                // reading row 0.
                return lvClaim.getAdapter() != null;
            }
        });
        // A null convertView makes getView inflate a fresh row, which can be read without a layout
        // pass.
        View row = lvClaim.getAdapter().getView(0, null, lvClaim);
        assertEquals("审核中", text(row, R.id.cl_tvstatus));
        // The tap goes to the laylist view inside the row rather than to the ListView item.
        row.findViewById(R.id.laylist).performClick();
        ClaimDetailActivity detail = open(ClaimDetailActivity.class, waitForStarted(claims));
        View screen = detail.getWindow().getDecorView();
        assertEquals("三包详情", text(screen, R.id.text_title));
        assertEquals("张伟", text(screen, R.id.tvName));
        assertEquals("13900000001", text(screen, R.id.tvTel));

        answerWithErrorPages();
        open(ClaimListActivity.class, new Intent());
        assertEquals("请求失败，请检查网络", waitForToast());
        // The most recently shown dialog must be closed again once the failure arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
