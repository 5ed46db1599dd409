/*
 * Sends a caller-built JSON object unchanged as the body of a POST to the extern login servlet and
 * discards the reply. One eagerly created shared instance is reached through getInstance.
 */
package com.torvivio.agricultural.request;

import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.stdlib.AbsOkHttpCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UserExternLoginRequest {
    private UserExternLoginRequest() {
    }

    private static UserExternLoginRequest gsInstance = new UserExternLoginRequest();

    public static UserExternLoginRequest getInstance() {
        return gsInstance;
    }

    public void startRequest(JSONObject object) {
        // object must be non-null, and its toString output is the entire body, so the caller
        // chooses every key.
        nativeRequest(object.toString());
    }

    private void nativeRequest(String jsonContext) {
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonContext);
        Request.Builder builder = new Request.Builder();
        builder.url("http://www.agri-portal.example:8192/Zhihuinongye/userExternLoginServlet");
        builder.post(postBody);
        Request request = builder.build();

        final Call call = AgriculturalApplication.getApplication().createRequestCall(request);
        call.enqueue(new AbsOkHttpCallback() {
            // Left empty, so the server's answer, whether success or error text, is never read or
            // passed on.
            @Override
            public void onUIResult(String result) {
            }
        });
    }
}
