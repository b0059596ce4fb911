/*
 * Sends one Volley request to the public host name of the SMS sign-up endpoint and checks that it
 * reaches the local test server, so MyApplication's request queue must route requests through
 * api.host.
 */
package com.peltalix.duoraorder_version1.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.WithServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest extends WithServer {
    /**
     * Written by whichever listener fires; it stays null until then, and the test polls on that.
     */
    private String answer;

    @Test
    public void requestsReachTheServerThroughApiHost() throws Exception {
        // The URL names the public API host; the assertions below pass only if the queue sends the
        // request to the test server instead.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop-order.example/sign/postsms",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        answer = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure path stores "error", which is not JSON, so the JSONObject
                        // parse below would fail the test.
                        answer = "error";
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone", "13800000001");
                return map;
            }
        };
        MyApplication.requestQueue.add(request);
        // Polls until a listener has run; the Volley response is delivered back on the main
        // looper.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer != null;
            }
        });

        assertEquals(200, new JSONObject(answer).getInt("code"));
        // A code recorded for this phone proves that the server itself handled the request, not
        // some other endpoint.
        assertNotNull(server.lastCode("13800000001"));
    }
}
