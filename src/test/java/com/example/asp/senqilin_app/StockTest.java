/*
 * Drives the stock screens through Robolectric for a logged-in shop, once through the scanner and
 * once by typing the code, and checks the text each screen shows. Each test opens a select screen,
 * takes the Intent that screen started through waitForStarted, and opens or builds the next screen
 * from it. Scanner answers are handed back by hand with receiveResult. scan, complete and
 * waitForResult are the shared steps; the booked results depend on which codes each store already
 * holds.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Stock in and out, by scanning and by typing the barcode. */
public class StockTest extends ServerTestBase {
    /** SHOP has 01-03 in stock, SIGNED has 15; 10-12 were never booked. */
    static final String C01 = "6901000000001", C02 = "6901000000002", C03 = "6901000000003", C15 = "6901000000015",
            FREE10 = "6901000000010", FREE11 = "6901000000011", FREE12 = "6901000000012";

    /** Answers the scanner the screen started as the camera would: the code as the extra "result". */
    static void scan(Activity screen, String code) throws Exception {
        shadowOf(screen).receiveResult(waitForStarted(screen), Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /**
     * Polls until tvResult equals the whole text exactly, so a list that is still missing a line
     * keeps the wait going.
     */
    static void waitForResult(final Activity screen, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.tvResult)).getText().toString().equals(text);
            }
        });
    }

    /** Types the code on RukuActivity / ChukuActivity and taps btnComplete. */
    static void complete(Activity screen, String code) {
        // Clearing old toasts makes getTextOfLatestToast after the tap report only what this tap
        // produced.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etCode)).setText(code);
        screen.findViewById(R.id.btnComplete).performClick();
    }

    @Test
    public void scanInBooksEachScannedCode() throws Exception {
        logIn(SHOP);
        RukuSelectActivity select = open(RukuSelectActivity.class, new Intent());
        select.findViewById(R.id.btnsaoma).performClick();
        Intent scanner = waitForStarted(select);
        // The camera screen is built from the scanner Intent, and its result code and Intent are
        // then passed back to the select screen by hand.
        CaptureActivity camera = open(CaptureActivity.class, scanner);
        ((EditText) camera.findViewById(R.id.etScanCode)).setText(FREE10);
        camera.findViewById(R.id.btnScanOk).performClick();
        shadowOf(select).receiveResult(scanner, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Built through a controller rather than open, so the same screen can be recreated below.
        ActivityController<CaptureResultActivity> screen =
                Robolectric.buildActivity(CaptureResultActivity.class, waitForStarted(select)).setup();
        waitForResult(screen.get(), FREE10 + "入库成功(共入库1条)");
        // Recreated (turned), the screen keeps its list and books nothing again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        CaptureResultActivity result = screen.recreate().get();
        // An unchanged count of shown dialogs is how the test sees that recreating the screen
        // started no new request.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        waitForResult(result, FREE10 + "入库成功(共入库1条)");
        // btn_submit starts the scanner again, and each booked code is added on its own line above
        // the running total, which here is 2.
        result.findViewById(R.id.btn_submit).performClick();
        scan(result, FREE11);
        waitForResult(result, FREE10 + "\n" + FREE11 + "\n入库成功(共入库2条)");
    }

    @Test
    public void typeInBooksTheCodeOrShowsWhyNot() throws Exception {
        logIn(SHOP);
        RukuSelectActivity select = open(RukuSelectActivity.class, new Intent());
        select.findViewById(R.id.btnshoudong).performClick();
        RukuActivity ruku = open(RukuActivity.class, waitForStarted(select));
        // An empty code is refused on the device with an immediate toast, so no wait is needed.
        complete(ruku, "");
        assertEquals("请输入条码", ShadowToast.getTextOfLatestToast());
        // C15 is in the other store's stock, so SHOP cannot book it in. That answer comes from the
        // server, hence waitForToast.
        complete(ruku, C15);
        assertEquals("该条码已入库：" + C15, waitForToast());
        complete(ruku, FREE12);
        waitForResult(ruku, FREE12 + "入库成功(共入库1条)");
    }

    @Test
    public void scanOutBooksEachScannedCodeOut() throws Exception {
        logIn(SHOP);
        ChukuSelectActivity select = open(ChukuSelectActivity.class, new Intent());
        select.findViewById(R.id.btnsaoma).performClick();
        // The code is scanned on the select screen itself, which then starts
        // CaptureChukuRActivity.
        scan(select, C01);
        CaptureChukuRActivity result = open(CaptureChukuRActivity.class, waitForStarted(select));
        waitForResult(result, C01 + "出库成功(共出库1条)");
        result.findViewById(R.id.btn_submit).performClick();
        scan(result, C02);
        waitForResult(result, C01 + "\n" + C02 + "\n出库成功(共出库2条)");
    }

    @Test
    public void typeOutBooksTheCodeOut() throws Exception {
        logIn(SHOP);
        ChukuSelectActivity select = open(ChukuSelectActivity.class, new Intent());
        select.findViewById(R.id.btnshoudong).performClick();
        ChukuActivity chuku = open(ChukuActivity.class, waitForStarted(select));
        complete(chuku, C03);
        waitForResult(chuku, C03 + "出库成功(共出库1条)");

        // From here requests fail, and the screen must show the network toast and close its latest
        // dialog.
        answerWithErrorPages();
        complete(chuku, C02);
        assertEquals("请求失败，请检查网络", waitForToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
