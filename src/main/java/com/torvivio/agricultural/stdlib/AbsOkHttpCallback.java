/*
 * OkHttp callback that turns both outcomes into one text result: the response body on an answer,
 * or the error message on a failure.
 */
package com.torvivio.agricultural.stdlib;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp 回调：应答交出内容文本，失败交出错误信息
 */
public abstract class AbsOkHttpCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        // String.valueOf turns a null message into the text "null", so onUIResult never gets null
        // from here.
        onUIResult(String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is passed whatever the HTTP status, so an error page reaches onUIResult like a
        // normal answer.
        onUIResult(response.body().string());
    }

    public abstract void onUIResult(String result);
}
