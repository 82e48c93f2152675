/*
 * Tests of MyStoreActivity's account entries: the password change through RegActivity, logout and
 * the update check. They use the login and code helpers of AccountTest alongside ServerTestBase's
 * HTTP login. The update test swaps the shared stub server for another instance and leaves it
 * running, so the class-level stopServer stops that replacement.
 */
package com.example.asp.senqilin_app;

import static com.example.asp.senqilin_app.AccountTest.getCode;
import static com.example.asp.senqilin_app.AccountTest.login;
import static com.example.asp.senqilin_app.AccountTest.newPassword;
import static com.example.asp.senqilin_app.AccountTest.next;
import static com.example.asp.senqilin_app.AccountTest.submitCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** From MyStoreActivity: change the password, check for an update, log out. */
public class MyStoreAccountTest extends ServerTestBase {

    /**
     * Logs in over HTTP, without going through LoginActivity, and opens the store screen directly.
     */
    static MyStoreActivity myStore(String phone) throws Exception {
        logIn(phone);
        return open(MyStoreActivity.class, new Intent());
    }

    @Test
    public void laypassChangesThePassword() throws Exception {
        MyStoreActivity store = myStore(SHOP);
        store.findViewById(R.id.laypass).performClick();
        RegActivity reg = open(RegActivity.class, waitForStarted(store));
        // newPassword is expected to name MyStoreActivity as the screen reached once the new
        // password is saved.
        assertEquals(MyStoreActivity.class.getName(), newPassword(submitCode(reg, getCode(reg, SHOP)), "654321"));
        // After the change, the old password must be refused with a toast, and only the new one
        // leads on to MenuActivity.
        login(SHOP, PASS);
        assertEquals("密码错误", waitForToast());
        assertEquals(MenuActivity.class.getName(), next(login(SHOP, "654321")));
    }

    @Test
    public void laylogoutRemovesTheTokenAndOpensLogin() throws Exception {
        // Logs in through the login screen helpers rather than logIn, because the check below
        // needs the token to be in the senqilin preferences before logout.
        next(login(SIGNED, PASS));
        MyStoreActivity store = open(MyStoreActivity.class, new Intent());
        SharedPreferences sp = store.getSharedPreferences("senqilin", 0);
        assertTrue(sp.contains("token"));
        store.findViewById(R.id.laylogout).performClick();
        assertEquals(LoginActivity.class.getName(), next(store));
        assertFalse(sp.contains("token"));
    }

    @Test
    public void layupdateSaysUpToDateOrOffersTheNewerVersion() throws Exception {
        MyStoreActivity store = myStore(SIGNED);
        store.findViewById(R.id.layupdate).performClick();
        assertEquals("已是最新版本", waitForToast());

        // The next update check must offer a newer version. The stub is therefore restarted on the
        // same port with a different second constructor argument, and the static field is
        // reassigned so that stopServer stops this instance.
        server.stop();
        server = new StubServer(PORT, 2);
        server.start();
        store.findViewById(R.id.layupdate).performClick();
        // The update answer is handled on the main looper, so the dialog exists only after waitFor
        // has idled it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("1.1"));
        // Accepting the dialog must start a view intent for the apk, served from the stub's port.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = waitForStarted(store);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + PORT + "/apk/senqilin-2.apk", download.getDataString());
    }
}
