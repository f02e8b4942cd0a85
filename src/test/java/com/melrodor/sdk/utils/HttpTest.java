/*
 * Runs the HTTP helpers against a local HttpServer whose handler records the request body and
 * answers with the reply and status fields that each test sets. HttpUtils' get and two post forms
 * are checked for form encoding and error status, TaskUtils.doInBackground is called directly to
 * show how each reply shape is turned into sdk_result JSON, and ICC_HTTPNet is checked for caching
 * sdk_bridge_context and for its retry. The interface URL is a private static field, switched by
 * reflection, and tearDown clears the cached context so it is not sent by a later test.
 */
package com.melrodor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calbevo.ptyj.Host;
import com.melrodor.sdk.ICC_SDK;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpUtils, TaskUtils' reshaping of replies, ICC_HTTPNet's retry and context caching. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String url;
    /**
     * Read by the handler at the time of each request, so a test can change the reply or status
     * between calls.
     */
    private String reply;
    private int status = 200;
    private String lastBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no response body, so an empty reply is sent
            // with none.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        ICC_HTTPParamsUtils.removeCacheParam("sdk_bridge_context");
        if (ICC_SDK.getInstance() != null) {
            ICC_SDK.getInstance().destroy();
        }
    }

    @Test
    public void getAndBothPostsReachTheServer() throws Exception {
        reply = "hello";
        assertEquals("hello", HttpUtils.get(url + "page"));
        // A list post form-encodes its pairs in order, turning the space into "+".
        assertEquals("hello", HttpUtils.post(url, List.of(new BasicNameValuePair("name", "a b"), new BasicNameValuePair("x", "1"))));
        assertEquals("name=a+b&x=1", lastBody);
        Map<String, String> form = new HashMap<>();
        form.put("k", "v w");
        // The map form returns an HttpResponse carrying both the body and the status code.
        HttpUtils.HttpResponse response = HttpUtils.post(url, form);
        assertEquals("k=v+w", lastBody);
        assertEquals("hello", response.data);
        assertEquals(200, response.code);

        status = 500;
        // On status 500, get returns null, the list post returns JSON whose sdk_result is 500, and
        // the map post still reports the code.
        assertNull(HttpUtils.get(url));
        assertEquals(500, new JSONObject(HttpUtils.post(url, List.of(new BasicNameValuePair("x", "1")))).getInt("sdk_result"));
        assertEquals(500, HttpUtils.post(url, form).code);
        reply = "";
        assertEquals("", HttpUtils.post(url, form).data);
        // A 201 status still yields its body.
        status = 201;
        reply = "made";
        assertEquals("made", HttpUtils.post(url, form).data);
    }

    private JSONObject reshaped(String body) {
        reply = body;
        // doInBackground runs on the calling thread here, so the reshaped JSON is returned at
        // once; the third argument is null.
        return new TaskUtils(url, new HashMap<>(), null).doInBackground();
    }

    @Test
    public void taskUtilsReshapesEveryKindOfReply() {
        // With code 0 and object data, the data's fields move to the top, message becomes
        // sdk_message and code becomes sdk_result.
        assertEquals("{\"x\":1,\"sdk_message\":\"m\",\"sdk_result\":0}", reshaped("{\"code\":0,\"data\":{\"message\":\"m\",\"x\":1}}").toString());
        // Array or string data is kept under sdk_data with the message "SUCCESS", an empty array
        // is left out, and a nonzero code such as 3 passes through.
        assertEquals("{\"sdk_data\":[1,2],\"sdk_message\":\"SUCCESS\",\"sdk_result\":3}", reshaped("{\"code\":3,\"data\":[1,2]}").toString());
        assertEquals("{\"sdk_message\":\"SUCCESS\",\"sdk_result\":0}", reshaped("{\"code\":0,\"data\":[]}").toString());
        assertEquals("{\"sdk_data\":\"s\",\"sdk_message\":\"SUCCESS\",\"sdk_result\":0}", reshaped("{\"code\":0,\"data\":\"s\"}").toString());
        // A reply that already holds sdk_result is returned unchanged.
        assertEquals("{\"sdk_result\":5}", reshaped("{\"sdk_result\":5}").toString());
        // A non-numeric code, or a body that is not JSON, gives -2092.
        assertEquals(-2092, reshaped("{\"code\":\"x\",\"data\":{}}").optInt("sdk_result"));
        assertEquals(-2092, reshaped("<html>").optInt("sdk_result"));
        // With the server stopped the request cannot connect, which gives -2090.
        server.stop(0);
        assertEquals(-2090, reshaped("").optInt("sdk_result"));
    }

    @Test
    public void httpNetCachesTheBridgeContextAndRetriesWithTheNextRemoteUrl() throws Exception {
        Host.prepare();
        Host.open(new Intent());
        // The interface URL is a private static field, so reflection points it at the local server
        // and later at an address that fails.
        Field interfaceUrl = ICC_HTTPParamsUtils.class.getDeclaredField("url");
        interfaceUrl.setAccessible(true);
        JSONObject[] result = new JSONObject[1];
        class Net extends ICC_HTTPNet {
            @Override protected void onSuccess(JSONObject json) { result[0] = json; }
            @Override protected void onError(JSONObject json) { result[0] = json; }
        }

        interfaceUrl.set(null, url);
        reply = "{\"code\":0,\"data\":{\"sdk_bridge_context\":\"ctx-7\",\"v\":1}}";
        // The context returned in data is left out of the result handed to onSuccess and kept in
        // the cache instead.
        new Net().setParam("module", "M").call(true);
        assertTrue(Host.idleUntil(() -> result[0] != null, 10_000));
        assertFalse(result[0].has("sdk_bridge_context"));
        result[0] = null;
        new Net().setParam("module", "M").call(true);
        assertTrue(Host.idleUntil(() -> result[0] != null, 10_000));
        // The next request's body carries the cached sdk_bridge_context value.
        assertTrue(lastBody.contains("sdk_bridge_context=ctx-7"));

        interfaceUrl.set(null, "http://127.0.0.1:1/");
        result[0] = null;
        long start = System.currentTimeMillis();
        // With the first address failing, the Exit call still ends with 0 after at least 3 s, and
        // the stored interface URL has moved to the next remote URL.
        new Net().setParam("module", "BRIDGE.SDK_VIVO.Exit").setParam("acct_game_user_id", "").call(true);
        assertTrue(Host.idleUntil(() -> result[0] != null, 20_000));
        assertEquals(0, result[0].getInt("sdk_result"));
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals("http://127.0.0.1:18563/", ICC_HTTPParamsUtils.getInterfaceUrl());
    }
}
