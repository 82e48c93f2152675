/*
 * Drives the login, registration and password-reset screens by typing into their fields, tapping
 * their views and reading toasts and started intents, using SHOP, PENDING, SIGNED and PASS from
 * ServerTestBase. The static helpers chain the way a user moves through the screens: login fills
 * and submits LoginActivity, regFrom opens RegActivity from one of two login-screen links, getCode
 * and submitCode pass the phone check, and the registration form or newPassword finishes the flow.
 * Replies that come from the server are read through waitForToast, waitFor and waitForStarted,
 * while refusals made on the device are read at once from ShadowToast.
 */
package com.example.asp.senqilin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Log in, register a store account, reset a forgotten password. */
public class AccountTest extends ServerTestBase {

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** The class of the next screen this one starts. */
    static String next(Activity screen) throws Exception {
        // Takes the Intent that waitForStarted gives for this screen and returns its class name,
        // so callers compare it with X.class.getName().
        return waitForStarted(screen).getComponent().getClassName();
    }

    /** Opens the login screen, types the phone and password and taps 登录. */
    static LoginActivity login(String phone, String pass) {
        // Cleared first so ShadowToast.getTextOfLatestToast sees only toasts from this attempt,
        // not from an earlier login.
        ShadowToast.reset();
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.phone, phone);
        type(login, R.id.password, pass);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /** Taps a word of the login screen and opens the RegActivity it starts. */
    static RegActivity regFrom(int word) throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(word).performClick();
        Intent intent = waitForStarted(login);
        // Both the register link and the forgotten-password link must lead to RegActivity; the
        // flows split only at the screen that 下一步 starts later.
        assertEquals(RegActivity.class.getName(), intent.getComponent().getClassName());
        return open(RegActivity.class, intent);
    }

    /** Types the phone on RegActivity, taps 获取验证码 and returns the code the server sent it. */
    static String getCode(final RegActivity reg, String phone) throws Exception {
        type(reg, R.id.etPhone, phone);
        reg.findViewById(R.id.btnGetCode).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // RegActivity keeps the code from the server in its private field getcode, so the
                // test polls that field by reflection until the reply has filled it.
                return ReflectionHelpers.getField(reg, "getcode") != null;
            }
        });
        return ReflectionHelpers.getField(reg, "getcode");
    }

    /** Types the code on RegActivity and taps 下一步; returns the screen it starts, if any. */
    static Intent submitCode(RegActivity reg, String code) {
        type(reg, R.id.etCode, code);
        reg.findViewById(R.id.btnSubmit).performClick();
        // Null when the code is refused and no screen is started, which the register test relies
        // on.
        return shadowOf(reg).getNextStartedActivity();
    }

    /** Types a new password twice on ChangePassActivity, submits it and returns the next screen's class. */
    static String newPassword(Intent intent, String pass) throws Exception {
        ChangePassActivity change = open(ChangePassActivity.class, intent);
        type(change, R.id.etPass, pass);
        type(change, R.id.etPassAgain, pass);
        change.findViewById(R.id.btnSubmit).performClick();
        return next(change);
    }

    @Test
    public void loginOpensTheMenuAndIsRememberedForNextTime() throws Exception {
        // Logging in as SHOP must start MenuActivity; the fresh login screen opened afterwards
        // shows what was remembered.
        assertEquals(MenuActivity.class.getName(), next(login(SHOP, PASS)));
        LoginActivity again = open(LoginActivity.class, new Intent());
        // Mode 0 is MODE_PRIVATE; the file name must match the one the login screen writes.
        SharedPreferences sp = again.getSharedPreferences("senqilin", 0);
        assertEquals(((Data) again.getApplication()).getToken(), sp.getString("token", null));
        assertEquals(SHOP, text(again, R.id.phone));
        // The password is not remembered: there is no pass entry and the password field of the
        // fresh screen is empty.
        assertFalse(sp.contains("pass"));
        assertEquals("", text(again, R.id.password));
    }

    @Test
    public void loginRefusedShowsWhy() throws Exception {
        // An empty phone is refused on the device, so its toast is there without waiting; the next
        // two refusals need the server's reply.
        login("", PASS);
        assertEquals("请输入您的手机号和密码", ShadowToast.getTextOfLatestToast());
        login(SHOP, "000000");
        assertEquals("密码错误", waitForToast());
        login(PENDING, PASS);
        assertEquals("审核中", waitForToast());
    }

    @Test
    public void registerEntryCreatesAnAccountPendingAudit() throws Exception {
        RegActivity reg = regFrom(R.id.txtReg);
        String code = getCode(reg, "13900001111");
        // Appending a digit makes a wrong code, such as "123456" becoming "1234560"; no screen
        // starts and a toast says why.
        assertNull(submitCode(reg, code + "0"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ToRegActivity form = open(ToRegActivity.class, submitCode(reg, code));
        type(form, R.id.etLssname, "新开轮胎店");
        type(form, R.id.etLssren, "赵六");
        type(form, R.id.etPass, "abc123");
        type(form, R.id.etPassAgain, "abc123");
        form.findViewById(R.id.btnReg).performClick();
        // A successful registration returns to the login screen, but the new account still awaits
        // audit, so logging in with it gives 审核中.
        assertEquals(LoginActivity.class.getName(), next(form));
        login("13900001111", "abc123");
        assertEquals("审核中", waitForToast());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        RegActivity reg = regFrom(R.id.txtForgetPass);
        // SIGNED gets a code, passes it, and sets 654321 on the screen that 下一步 opens; after that
        // the old PASS is refused and 654321 opens the menu.
        assertEquals(LoginActivity.class.getName(), newPassword(submitCode(reg, getCode(reg, SIGNED)), "654321"));
        login(SIGNED, PASS);
        assertEquals("密码错误", waitForToast());
        assertEquals(MenuActivity.class.getName(), next(login(SIGNED, "654321")));
    }
}
