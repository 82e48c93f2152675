/*
 * Walks a store from its first rebate row into ToSignedActivity and checks that the form is
 * prefilled from the account. It waits for the level spinner to load, then checks each local
 * validation message in turn. A final valid submit must send the user back to RewardActivity.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** An unsigned store applies for a signing level from its rebate row. */
public class ToSignedActivityTest extends ServerTestBase {

    /**
     * Returns the toast shown right after the tap. That only suits checks the form makes locally;
     * a server reply is read later with waitForToast.
     */
    static String submit(ToSignedActivity form, String tel, String card) {
        ((EditText) form.findViewById(R.id.ettel)).setText(tel);
        ((EditText) form.findViewById(R.id.etcard)).setText(card);
        ShadowToast.reset();
        form.findViewById(R.id.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyForASigningLevel() throws Exception {
        logIn(SHOP);
        RewardActivity reward = open(RewardActivity.class, new Intent());
        RewardActivityTest.firstRow(reward, 1).findViewById(R.id.nosigned_button).performClick();
        ToSignedActivity form = open(ToSignedActivity.class, waitForStarted(reward));
        final Spinner levels = (Spinner) form.findViewById(R.id.spsigned);
        // The level list arrives from the server, so the spinner has no adapter until that reply
        // is handled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return levels.getAdapter() != null;
            }
        });
        assertEquals("张三", RewardActivityTest.text(form, R.id.etname));
        assertEquals(SHOP, RewardActivityTest.text(form, R.id.ettel));
        assertEquals(4, levels.getAdapter().getCount());   // the prompt and three levels
        assertEquals("二级签约", levels.getAdapter().getItem(2).toString());

        ((EditText) form.findViewById(R.id.etcardname)).setText("张三");
        // With the prompt still selected, the missing level is reported before the phone and card
        // are checked.
        assertEquals("请选择签约等级", submit(form, SHOP, "6228480000000000001"));
        levels.setSelection(2);
        // The phone number has the right length, so this checks its format rather than its length.
        assertEquals("手机号码格式错误", submit(form, "10800000001", "6228480000000000001"));
        assertEquals("银行卡号格式错误", submit(form, SHOP, "62284800000000"));
        // A 16-digit number is refused too, so length alone does not pass the card check.
        assertEquals("银行卡号格式错误", submit(form, SHOP, "1234567890123456"));

        submit(form, SHOP, "6228480000000000001");
        assertEquals("申请已提交，请等待审核", waitForToast());
        // After a successful submit the form starts RewardActivity.
        assertEquals(RewardActivity.class.getName(), waitForStarted(form).getComponent().getClassName());
    }
}
