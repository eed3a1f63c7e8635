package cn.synevik.nce2;

import android.os.Looper;
import android.widget.ListView;

import backend.ApiServer;
import cn.synevik.nce2.entity.UserInfo;
import cn.synevik.nce2.ui.activity.LoginActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in in-process, the app pointed at it, and a few steps of a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;
    private static int users, port;
    private static HttpServer down;

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            server = ApiServer.start(0);
            port = server.port();
            System.setProperty("nce2.api.base", "http://127.0.0.1:" + port);
        }
    }

    /** Stops the backend stand-in; a gateway error page then answers on its port, so the app's requests fail. */
    protected static void stopBackend() throws Exception {
        server.stop();
        down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        down.createContext("/", ex -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        down.start();
        // Ion drops its kept-alive connections to the stopped stand-in
        for (int i = 0; i < 100 && Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().getSocketMiddleware().getConnectionPoolCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /** A fresh stand-in for the next test, after one was stopped. */
    @Before
    public void restartBackend() {
        if (down != null) {
            down.stop(0);
            down = null;
            server = ApiServer.start(port);
        }
    }

    /** Runs the main looper until the condition holds (Ion answers come on it), at most about 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for the screen");
    }

    /** Runs the main looper for a while, for checks that something did not happen. */
    protected static void idleFor(int millis) throws Exception {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** POSTs form fields to the backend stand-in as the app would, and answers its JSON. */
    protected static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("nce2.api.base") + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** A new account, signed in and stored where the app keeps it (as LoginActivity does). */
    protected static UserInfo signIn() throws Exception {
        JsonObject answer = post("nce3user/login", "platform", "qq", "uid", "test-" + (++users) + "-" + System.nanoTime());
        UserInfo user = new Gson().fromJson(answer.get("msg"), UserInfo.class);
        LoginActivity.saveUser(user);
        return user;
    }

    /** The app started from the launcher, its first answers in. */
    protected static ActivityController<MainCourseActivity> startMain() throws Exception {
        ActivityController<MainCourseActivity> main = Robolectric.buildActivity(MainCourseActivity.class).setup();
        idleFor(300);
        return main;
    }

    /** Taps a row of the sliding menu (0 is its header, 1..8 the items). */
    protected static void tapMenu(MainCourseActivity main, int position) {
        ListView menu = (ListView) main.findViewById(R.id.menu);
        menu.performItemClick(menu.getChildAt(position), position, 0);
    }
}
