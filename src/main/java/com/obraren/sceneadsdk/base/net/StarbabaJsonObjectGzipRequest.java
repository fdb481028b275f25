/*
 * Sends a JSON request whose body is gzip-compressed and marked with a Content-Encoding header.
 * Response parsing and success-code checks come from the parent envelope request. The body object
 * is kept here because getBody serialises and compresses it again on each call.
 */
package com.obraren.sceneadsdk.base.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * gzip 压缩请求体的 JSON 请求，返回包与成功码规则同 NetRequest
 */
public class StarbabaJsonObjectGzipRequest extends NetRequest.EnvelopeRequest {

    private final JSONObject mBody;

    public StarbabaJsonObjectGzipRequest(int method, String url, JSONObject body, String headerStr,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                                         int successCode) {
        super(method, url, body, headerStr, listener, errorListener, successCode);
        mBody = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies the parent headers into a new map, so adding Content-Encoding leaves the parent's
        // map as it was.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("Content-Encoding", "gzip");
        return headers;
    }

    @Override
    public byte[] getBody() {
        if (mBody == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the gzip stream before toByteArray runs. Closing writes the
        // gzip trailer; reading the bytes any earlier would give a truncated stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(mBody.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A compression failure sends no body, the same as a null JSON body.
            return null;
        }
        return out.toByteArray();
    }
}
