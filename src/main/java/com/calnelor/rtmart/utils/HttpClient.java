/*
 * Each call opens a new default client and closes it together with the response; the two-argument
 * form sends no extra headers.
 */
package com.calnelor.rtmart.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 以 JSON 报文发送 POST 请求，返回响应内容；连接失败或对方返回错误状态时抛出异常
 */
public class HttpClient {

    public static String sendPost(String url, String json) throws IOException {
        return sendPost(url, json, Collections.emptyMap());
    }

    public static String sendPost(String url, String json, Map<String, String> headers) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        headers.forEach(httpPost::setHeader);
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(httpPost)) {
            // The body is read before the status check so the error message can quote it; a
            // response without an entity reads as an empty string.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            int status = response.getStatusLine().getStatusCode();
            // Redirect and error statuses alike throw, for example 302 or 500; only statuses below
            // 300 return the body.
            if (status >= 300) {
                throw new IOException("HTTP " + status + " from " + url + ": " + body);
            }
            return body;
        }
    }
}
