/*
 * Registers a user by POSTing phone, password and name as JSON to the user register servlet, then
 * reports the server's reply through onResult on the UI thread. startRequest builds the body,
 * nativeRequest enqueues a call obtained from the application, and nativeCallbackUIThread parses
 * the callback text. The class holds no state, so one instance can send several requests, each
 * answered separately.
 */
package com.torvivio.agricultural.request;

import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.stdlib.AbsOkHttpCallback;
import com.torvivio.agricultural.stdlib.YThread;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest {
    public void startRequest(String phone, String password, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body keys are userPhone, userPassword and userName, and a null argument is left
            // out of the body rather than sent as null.
            jsonObject.put("userPhone", phone);
            jsonObject.put("userPassword", password);
            jsonObject.put("userName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeRequest(jsonObject.toString());
    }

    private void nativeCallbackUIThread(final String resultStr) {
        YThread.StartUIThread(new Runnable() {
            @Override
            public void run() {

                // A reply that is not JSON reaches onResult as raw text with jsonObject null.
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    onResult(jsonObject, null);
                } catch (JSONException e) {
                    onResult(null, resultStr);
                }
            }
        });
    }

    private void nativeRequest(String jsonContext) {
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonContext);
        Request.Builder builder = new Request.Builder();
        builder.url("http://www.agri-portal.example:8192/Zhihuinongye/userRegisterServlet");
        builder.post(postBody);
        Request request = builder.build();

        final Call call = AgriculturalApplication.getApplication().createRequestCall(request);
        call.enqueue(new AbsOkHttpCallback() {
            @Override
            public void onUIResult(String result) {
                nativeCallbackUIThread(result);
            }
        });
    }

    protected void onResult(JSONObject jsonObject, String resultStr) {
    }
}
