package com.example.asp.senqilin_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server for a test class and gives the few steps every screen test takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static final int PORT = 18090;
    static final String SHOP = "13800000001", PENDING = "13800000002", SIGNED = "13800000003", PASS = "123456";
    static StubServer server;
    /** app_url names one port, so test runs of two builds on one machine take turns through this lock. */
    private static FileLock portLock;
    private static HttpServer errorPages;

    @BeforeClass
    public static void startServer() throws Exception {
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "senqilin-" + PORT + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        server = new StubServer(PORT, 1);
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        portLock.channel().close();
    }

    /** Until the test ends, a server in the stub's place answers every request with a plain-text error page. */
    static void answerWithErrorPages() throws Exception {
        server.stop();
        errorPages = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        errorPages.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] page = "Internal Server Error".getBytes("UTF-8");
                ex.sendResponseHeaders(500, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            }
        });
        errorPages.start();
    }

    @After
    public void restoreStub() {
        if (errorPages != null) {
            errorPages.stop(0);
            errorPages = null;
            server.start();
        }
    }

    /** Runs the main looper until the condition holds (loopj answers on it), at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits for the next toast and returns its text. */
    static String waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity starts another screen and returns that intent. */
    static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Posts a JSON body to the stub server, as the app does, for a test's own setup. */
    static JSONObject post(String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api/Lss/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Logs the store in as LoginActivity does and keeps the token in Data; returns the token. */
    static String logIn(String phone) throws Exception {
        JSONObject reply = post("UserLogin", new JSONObject().put("lsstel", phone).put("lss_pwd_str", PASS));
        String token = reply.getString("token");
        ((Data) RuntimeEnvironment.getApplication()).setToken(token);
        return token;
    }

    /** Starts a screen with the given intent, the way its caller starts it. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
