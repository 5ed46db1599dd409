/*
 * Application object that owns the single OkHttp client, a string-keyed map of values that screens
 * share, the user's channel list, the current advert list and the set of article ids already
 * cached. onCreate stores the instance for getApplication(), builds the client and starts the
 * advert request. Every request built through createRequestCall can be redirected to another
 * server through a system property. The lists are returned live, so callers read and change the
 * same objects the Application holds.
 */
package com.torvivio.agricultural;

import android.app.Application;

import com.torvivio.agricultural.model.Advertis;
import com.torvivio.agricultural.model.ButtonClick;
import com.torvivio.agricultural.model.ChannelItem;
import com.torvivio.agricultural.request.GetAdvertisingRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用入口：网络客户端、页面间共享的值、用户频道、广告和文章缓存
 */
public class AgriculturalApplication extends Application {
    //两条广告之间的文章数
    public static final int ADVERTINGSPCK = 3;
    //服务器地址设置（如 http://127.0.0.1:8192），设置后所有请求发往该地址，路径和内容不变
    public static final String SERVER_PROPERTY = "agri.server";
    //文章页底部五个按钮：联系、发布、合作、查询、推广
    public static ArrayList<ButtonClick> ButtonClickList = new ArrayList<>();

    /**
     * Null until onCreate runs; getApplication() returns this field as it is.
     */
    private static AgriculturalApplication gsApplication;

    private OkHttpClient mOkHttpClient;
    /**
     * Holds any object under a string key for handing data between screens; a second put with the
     * same key replaces the first value.
     */
    private HashMap<String, Object> mValues = new HashMap<>();
    /**
     * Returned as the live list; ChannelActivity indexes it by list position, so its order is the
     * order shown there.
     */
    private ArrayList<ChannelItem> mUserArray = new ArrayList<>();
    private ArrayList<Advertis> mAdvertisArray = new ArrayList<>();
    /**
     * Ids of articles already written to the cache folder; kept in memory only, so it starts empty
     * on each process start.
     */
    private HashSet<String> mURLFiles = new HashSet<>();

    static {
        // Five placeholder entries, one for each bottom button, each field set to "default" until
        // real values replace them.
        for (int i = 0; i < 5; i++) {
            ButtonClick buttonClick = new ButtonClick();
            buttonClick.name = "default";
            buttonClick.click = "default";
            buttonClick.image = "default";
            ButtonClickList.add(buttonClick);
        }
    }

    public static AgriculturalApplication getApplication() {
        return gsApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and the client are set before the advert request starts, so anything that
        // reaches them through getApplication() finds them ready.
        gsApplication = this;
        mOkHttpClient = new OkHttpClient();
        startAdvertisRequest();
    }

    /**
     * Only scheme, host and port are swapped; path, query, headers and body stay. With the
     * property set to a base at port 8192, a request for /list?page=2 on any host goes to that
     * base at /list?page=2.
     */
    public Call createRequestCall(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            // HttpUrl.get throws IllegalArgumentException if the property is not a valid http or
            // https address.
            HttpUrl base = HttpUrl.get(server);
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
        }
        return mOkHttpClient.newCall(request);
    }

    public Object getValue(String key) {
        return mValues.get(key);
    }

    public void putValue(String key, Object value) {
        mValues.put(key, value);
    }

    public void removeValue(String key) {
        mValues.remove(key);
    }

    public ArrayList<ChannelItem> getUserArray() {
        return mUserArray;
    }

    public ArrayList<Advertis> getAdvertisArray() {
        return mAdvertisArray;
    }

    //请求广告，类型 0/1/2 对应列表中的 -1/-2/-3 布局
    public void startAdvertisRequest() {
        new GetAdvertisingRequest() {
            @Override
            protected void onResult(JSONObject result, String message) {
                // A null result leaves the previous adverts in place.
                if (result == null) {
                    return;
                }
                try {
                    JSONArray array = result.getJSONArray("advertisingList");
                    // Cleared only after advertisingList is read, so an answer without that key
                    // keeps the old adverts; a JSONException part way through leaves the adverts
                    // added before it.
                    mAdvertisArray.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Advertis advertis = new Advertis();
                        advertis.setAdvTid(object.getString("advTid"));
                        advertis.setAdvTitle(object.getString("advTitle"));
                        advertis.setAdvContext(object.getString("advContext"));
                        advertis.setAdvType(object.getInt("advType"));
                        advertis.setAdvImageA(object.getString("advImageA"));
                        advertis.setAdvImageB(object.getString("advImageB"));
                        advertis.setAdvImageC(object.getString("advImageC"));
                        advertis.setAdvClickURL(object.getString("advClickURL"));
                        advertis.setAdvPriority(object.getInt("advPriority"));
                        advertis.setSecurity(object.getInt("security"));
                        // Maps advType 0, 1, 2 to list types -1, -2, -3, which stay apart from
                        // news rows of type 0.
                        advertis.setType(-(advertis.getAdvType() + 1));
                        mAdvertisArray.add(advertis);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.startRequest(new JSONObject());
    }

    //文章缓存目录，以 / 结尾
    public String getUrlAddress() {
        // A cached article's path is this folder plus its id, for example the folder followed by
        // 1002.
        return getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * True only for ids added through addURLFile since the process started.
     */
    public boolean hasURLFile(String id) {
        return mURLFiles.contains(id);
    }

    public void addURLFile(String id) {
        mURLFiles.add(id);
    }
}
