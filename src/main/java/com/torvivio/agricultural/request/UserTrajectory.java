/*
 * Records a user's name, channel and article as a fire-and-forget JSON POST. The single eagerly
 * created instance from getInstance keeps no state between calls, and the empty callback means the
 * response is never read.
 */
package com.torvivio.agricultural.request;

import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.stdlib.AbsOkHttpCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTrajectory {
    private UserTrajectory() {
    }

    private static UserTrajectory gsInstance = new UserTrajectory();

    public static UserTrajectory getInstance() {
        return gsInstance;
    }

    public void startRequest(String userName, String userChannel, String userArticle) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body keys are userName, userChannel and userArticle; any null argument is left
            // out, and if all three are null the body is {}.
            jsonObject.put("userName", userName);
            jsonObject.put("userChannel", userChannel);
            jsonObject.put("userArticle", userArticle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeRequest(jsonObject.toString());
    }

    private void nativeRequest(String jsonContext) {
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonContext);
        Request.Builder builder = new Request.Builder();
        builder.url("http://www.agri-portal.example:8192/Zhihuinongye/userLoginServlet");
        builder.post(postBody);
        Request request = builder.build();

        final Call call = AgriculturalApplication.getApplication().createRequestCall(request);
        call.enqueue(new AbsOkHttpCallback() {
            // Nothing is done with the result, so a failed request goes unnoticed by the caller.
            @Override
            public void onUIResult(String result) {
            }
        });
    }
}
