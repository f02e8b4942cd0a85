/*
 * Sends HTTP GET and POST requests and returns what the server sent back as text. The get method
 * and post with a list of pairs use Apache HttpClient and return only a body string. The post
 * method taking a map form-encodes its values and passes the result to post with a string, which
 * uses HttpURLConnection and wraps the status code, status message and body in the nested
 * HttpResponse. Each call creates its own client or connection, and no state is kept between
 * calls.
 */
package com.melrodor.sdk.utils;

import android.text.TextUtils;

import com.melrodor.sdk.util.ICC_Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * Holds the status code, status message and body text of one HttpURLConnection exchange,
     * filled through the setters below.
     */
    public static class HttpResponse {
        protected String data;
        protected int code;
        protected String message;

        public HttpResponse() {
        }

        public HttpResponse(HttpURLConnection con) throws IOException {
            // Any success code has its body on the input stream. An error without a body has no
            // error stream, and gives empty data.
            if (con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                setData(con.getInputStream());
            } else if (con.getErrorStream() != null) {
                setData(con.getErrorStream());
            } else {
                setData("");
            }
            // HttpURLConnection keeps the code it has already read, so asking again here does not
            // send the request a second time.
            setCode(con.getResponseCode());
            setMessage(con.getResponseMessage());
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Reads the whole stream into one string in chunks of up to 8192 chars, using the platform
         * default charset because the reader is given none; a 20000-char body arrives as 8192 +
         * 8192 + 3616, and the loop ends when read returns -1 at end of stream.
         */
        public void setData(InputStream is) throws IOException {
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(is)
            );
            int length;
            final int buffer_length = 8192;
            char[] buffer = new char[buffer_length];
            while ((length = br.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, length);
            }
            setData(sb.toString());
        }
    }


    /**
     * Gives the body only for status 200; any other status is logged and gives null, as does a
     * null or empty url, while network failures surface as exceptions.
     */
    public static String get(String url) throws Exception {
        String strResult = null;
        if (TextUtils.isEmpty(url)) {
            ICC_Logger.info("请求服务器数据（post）,url为null！");
            return null;
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        org.apache.http.HttpResponse httpResponse = httpClient.execute(httpGet);
        // A 404 or 500 lands in the else branch, so the caller sees null, not the error body.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            strResult = EntityUtils.toString(httpResponse.getEntity());
        } else {
            ICC_Logger.info("服务器返回异常！status code= " + httpResponse.getStatusLine().getStatusCode());

        }
        return strResult;
    }


    /**
     * Unlike get, a non-200 status still gives a string: an error JSON built by
     * Utils.getErrorJsonMessage from the status code and the body text.
     */
    public static String post(String url, List<NameValuePair> params) throws Exception {
        if (TextUtils.isEmpty(url)) {
            ICC_Logger.info("请求服务器数据（post）,url为null！");
            return null;
        }
        printParams(params);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        // With a null or empty list the request is sent with no entity at all.
        if (params != null && params.size() > 0) {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }
        org.apache.http.HttpResponse httpResponse = httpClient.execute(httpPost);
        String strResult;
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            strResult = EntityUtils.toString(httpResponse.getEntity());
        } else {
            // When the response has no entity, the text appended to the message is "null".
            strResult = Utils.getErrorJsonMessage(httpResponse.getStatusLine().getStatusCode(), "网络请求失败>>>>Message>>>>" + (httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity())));
        }
        return strResult;
    }

    private static void printParams(List<NameValuePair> params) {
        if (params == null) {
            return;
        }
        StringBuffer paramsStr = new StringBuffer();
        for (int i = 0; i < params.size(); ++i) {
            paramsStr.append(params.get(i).toString() + "&");
        }
    }

    /**
     * Only values are URL-encoded, as UTF-8, while keys go in unchanged, so {"a":"x y"} becomes
     * "a=x+y"; pairs are joined in the map's iteration order, and a null map or null value throws.
     */
    public static HttpResponse post(String urlStr, Map<String, String> params) throws Exception {
        ArrayList<String> items = new ArrayList<>();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String item = String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
            items.add(item);
        }
        String data = TextUtils.join("&", items);
        return post(urlStr, data);
    }

    /**
     * Returns null for a null or empty URL; otherwise it returns an HttpResponse even for status
     * 400 and above, carrying the error body or "".
     */
    public static HttpResponse post(String urlStr, String params) throws Exception {
        if (TextUtils.isEmpty(urlStr)) {
            ICC_Logger.info("请求服务器数据（post）,url为null！");
            return null;
        }
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("Charset", "UTF-8");
        con.setDoOutput(true);
        // The body is written as params.getBytes() in the platform default charset; with empty
        // params nothing is written.
        if (!TextUtils.isEmpty(params)) {
            con.getOutputStream().write(params.getBytes());
        }

        // Building the response reads the code and body, which completes the exchange, so
        // disconnect must come only after it.
        HttpResponse response = new HttpResponse(con);

        con.disconnect();
        return response;
    }
}
