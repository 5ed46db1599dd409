/*
 * Builds a JSON body in one of three ways and POSTs it to the article list endpoint, then returns
 * the reply through onResult on the UI thread. One entry point sends a page and tid, one sends
 * every pair from a caller's map, and one sends a tid with a fixed flag. All three serialize their
 * object and funnel into nativeRequest, so every reply takes the same parsing path in
 * nativeCallbackUIThread.
 */
package com.torvivio.agricultural.request;

import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.stdlib.AbsOkHttpCallback;
import com.torvivio.agricultural.stdlib.IHttpAddress;
import com.torvivio.agricultural.stdlib.YThread;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetArticleListRequest implements IHttpAddress {

    public void startRequest(String page, String tid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null page or tid is simply absent
            // from the body rather than sent as null.
            jsonObject.put("page", page);
            jsonObject.put("tid", tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeRequest(jsonObject.toString());
    }

    public void startResult(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        // Each entry is put separately, so an entry that put rejects is logged and skipped while
        // the rest are still sent; an empty map sends {}.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        nativeRequest(jsonObject.toString());
    }

    public void startImageRequest(String tid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The flag value "i" is fixed here, and unlike startRequest no page is sent.
            jsonObject.put("flag", "i");
            jsonObject.put("tid", tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeRequest(jsonObject.toString());
    }

    private void nativeCallbackUIThread(final String resultStr) {
        YThread.StartUIThread(new Runnable() {
            @Override
            public void run() {

                // A parse failure sends the raw text as resultStr with jsonObject null.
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
        builder.url("http://www.agri-portal.example/apiv/list.php");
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
