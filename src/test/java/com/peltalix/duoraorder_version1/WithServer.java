package com.peltalix.duoraorder_version1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.ypy.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ShopServer;

/**
 * Base of the tests that run screens against the stand-in server: starts it on a free port, points
 * every request at it through api.host, and waits for answers by idling the main looper.
 */
public abstract class WithServer {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and server.port() reports the one chosen.
        server = ShopServer.start(0);
        // Set before every test and cleared after it, so app requests reach only this test's
        // server.
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
    }

    /**
     * Requests are cancelled before the host is cleared and the server stops, so no answer is
     * delivered late.
     */
    @After
    public void stopServer() {
        // Volley's threads outlive the test: an answer still on its way must not reach the next one.
        MyApplication.requestQueue.cancelAll(request -> true);
        System.clearProperty("api.host");
        server.stop();
        // EventBus's default bus is static: screens a test left open must not hear the next test.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(de.greenrobot.event.EventBus.getDefault(), "typesBySubscriber");
        // The key set is copied first, because unregister removes entries from this same map while
        // the loop walks it.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Sends a form to the server directly, as the app would, and returns its JSON answer. */
    protected JSONObject post(String path, String... keysAndValues) throws Exception {
        // Keys and values alternate. Only values are URL-encoded, as UTF-8. An odd count throws,
        // and none gives an empty body.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // Goes straight to the server's port, not through api.host, so it still works while a test
        // points api.host elsewhere.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // An HTTP error status makes getInputStream throw, so only a successful JSON object answer
        // returns.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Logs the phone in on the server and stores what the login screen stores for later screens. */
    protected String login(String phone) throws Exception {
        // The SMS code is requested first so the server has one for lastCode to read. Registering
        // the same phone again is how the tests make an earlier hash answer 401.
        post("/sign/postsms", "phone", phone);
        String hash = post("/sign/register", "phone", phone, "code", server.lastCode(phone))
                .getJSONObject("result").getString("hash");
        // These are the same preference keys the login screen writes.
        MyApplication.updataSharePrefsData("phone", phone);
        MyApplication.updataSharePrefsData("hash", hash);
        return hash;
    }

    /** The server's goods of these ids (id, count, id, count...), built as the goods lists build them. */
    protected List<GoodsBean> goods(String hash, Object... idsAndNums) throws Exception {
        // Joins the ids with commas: ("2", 6, "3", 1) gives "2,3".
        String ids = "";
        for (int i = 0; i < idsAndNums.length; i += 2) {
            ids += (i == 0 ? "" : ",") + idsAndNums[i];
        }
        JSONArray found = post("/goods/getbyids", "hash", hash, "ids", ids).getJSONArray("result");
        List<GoodsBean> goods = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) {
            GoodsBean g = new Gson().fromJson(found.getJSONObject(i).toString(), GoodsBean.class);
            g.setParent_id(found.getJSONObject(i).getString("cate_id"));
            g.setCcid(found.getJSONObject(i).getString("child_cate_id"));
            // Counts are paired by position, so the server must return every id in the order
            // asked. A count that is not an Integer throws.
            g.setNum((Integer) idsAndNums[2 * i + 1]);
            g.setPhone(MyApplication.getSharePrefsData("phone"));
            goods.add(g);
        }
        return goods;
    }

    /** Puts goods (id, count, id, count...) into the cart table as the goods lists do. */
    protected void toCart(String hash, Object... idsAndNums) throws Exception {
        for (GoodsBean g : goods(hash, idsAndNums)) {
            CacheDb.replace(RuntimeEnvironment.getApplication(), g);
        }
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds in all. The condition is checked after each idle, so one that already holds
        // returns after a single pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
