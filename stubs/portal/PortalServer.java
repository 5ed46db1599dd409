/*
 * A stand-in for the portal's servlets (/Zhihuinongye/...) and its article API (/apiv/...),
 * which can't be had here. It serves them on one port of this machine from portal-data.json.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {
    private static final int PAGE_SIZE = 10;
    private static final String DEFAULT_FACE = "/uploads/face.png";
    private static final String JSON_TYPE = "application/json;charset=utf-8";

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(8);
    private final JSONObject mData;
    private final byte[] mPicture;
    private final List<String> mRequests = new ArrayList<>();
    private final Map<String, JSONObject> mUsers = new HashMap<>();  // 手机号 -> 账号
    private final Map<String, Integer> mClicks = new HashMap<>();    // 文章 id -> 点击数

    private PortalServer(HttpServer server) throws IOException {
        mServer = server;
        try {
            mData = new JSONObject(new String(resource("portal-data.json"), StandardCharsets.UTF_8));
            JSONArray users = mData.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                mUsers.put(users.getJSONObject(i).getString("userPhone"), users.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad portal-data.json", e);
        }
        mPicture = resource("picture.png");
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
    }

    public static PortalServer start(int port) throws IOException {
        PortalServer portal = new PortalServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        portal.mServer.start();
        return portal;
    }

    public String getBaseAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) {
        try {
            PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8192);
            System.out.println("portal stand-in at " + portal.getBaseAddress());
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal/" + name)) {
            if (in == null) {
                throw new IOException("/portal/" + name + " is not on the class path");
            }
            return in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (mRequests) {
                mRequests.add(path + " " + body);
            }
            System.out.println(path + " " + body.replace('\n', ' '));
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : getBaseAddress();
            if (path.startsWith("/uploads/")) {
                send(exchange, 200, "image/png", mPicture);
                return;
            }
            JSONObject answer = answer(path, parse(body), base);
            if (answer == null) {
                send(exchange, 404, "text/plain;charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, JSON_TYPE, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    // 坏的 JSON 当作 {}
    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private JSONObject answer(String path, JSONObject req, String base) throws JSONException {
        switch (path) {
            case "/Zhihuinongye/getChannelListServlet":
                return new JSONObject().put("channelList", mData.getJSONArray("channels"));
            case "/apiv/list.php":
                return list(req, base);
            case "/apiv/view.php":
                return view(req.optString("aid"), base);
            case "/Zhihuinongye/userRegisterServlet":
                return register(req);
            case "/Zhihuinongye/userLoginServlet":
                return login(req, base);
            case "/Zhihuinongye/getAdvertisingServlet":
                return adverts(base);
            case "/Zhihuinongye/newsClicksServlet":
                for (JSONObject a : articles()) {
                    if (a.getString("title").equals(req.optString("articleName"))) {
                        click(a.getString("id"));
                    }
                }
                return new JSONObject().put("code", "1");
            case "/Zhihuinongye/userExternLoginServlet":
                return new JSONObject().put("code", "1");
            default:
                return null;
        }
    }

    private List<JSONObject> articles() throws JSONException {
        JSONArray all = mData.getJSONArray("articles");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    // 关键字搜索、轮播图（flag）或按栏目分页；栏目 "0"（首页）含所有文章
    private JSONObject list(JSONObject req, String base) throws JSONException {
        String tid = req.optString("tid");
        String keyword = req.optString("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : articles()) {
            boolean inTid = tid.equals("0") || tid.equals(a.getString("tid"));
            if (req.has("keyword")) {
                if (a.getString("title").contains(keyword) || a.getString("description").contains(keyword)) {
                    found.add(a);
                }
            } else if (req.has("flag")) {
                if (inTid && req.optString("flag").equals(a.optString("flag"))) {
                    found.add(a);
                }
            } else if (inTid) {
                found.add(a);
            }
        }
        if (!req.has("keyword") && !req.has("flag")) {
            int from = Math.min(found.size(), (Math.max(1, req.optInt("page", 1)) - 1) * PAGE_SIZE);
            found = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        }
        JSONArray data = new JSONArray();
        for (JSONObject a : found) {
            data.put(new JSONObject().put("id", a.getString("id")).put("pubdate", a.getString("pubdate"))
                    .put("litpic", base + a.getString("litpic")).put("description", a.getString("description"))
                    .put("title", a.getString("title")));
        }
        return new JSONObject().put("data", data);
    }

    private int click(String aid) {
        synchronized (mClicks) {
            return mClicks.merge(aid, 1, Integer::sum);
        }
    }

    private JSONObject view(String aid, String base) throws JSONException {
        for (JSONObject a : articles()) {
            if (a.getString("id").equals(aid)) {
                return new JSONObject().put("data", new JSONObject().put("writer", a.getString("writer"))
                        .put("title", a.getString("title")).put("pubdate", a.getString("pubdate"))
                        .put("content", page(a, base)).put("click", String.valueOf(click(aid))));
            }
        }
        return new JSONObject().put("msg", "not found");
    }

    // 文章的整页 HTML：正文段落 + 一张图 + 同栏目的相关阅读
    private String page(JSONObject a, String base) throws JSONException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/><title>")
                .append(a.getString("title")).append("</title></head><body><div class=\"article\"><div class=\"content\">");
        JSONArray body = a.getJSONArray("body");
        for (int i = 0; i < body.length(); i++) {
            html.append("<p>").append(body.getString(i)).append("</p>");
        }
        html.append("<p><img src=\"").append(base).append(a.getString("litpic")).append("\"/></p></div><h2>相关阅读</h2><ul>");
        int related = 0;
        for (JSONObject other : articles()) {
            if (related < 3 && other.getString("tid").equals(a.getString("tid"))
                    && !other.getString("id").equals(a.getString("id"))) {
                html.append("<li>").append(other.getString("title")).append("</li>");
                related++;
            }
        }
        return html.append("</ul></div></body></html>").toString();
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String phone = req.optString("userPhone");
        synchronized (mUsers) {
            if (phone.isEmpty()) {
                return new JSONObject().put("code", "0").put("msg", "手机号不能为空");
            }
            if (mUsers.containsKey(phone)) {
                return new JSONObject().put("code", "0").put("msg", "该手机号已注册");
            }
            mUsers.put(phone, new JSONObject().put("userPhone", phone).put("userPassword", req.optString("userPassword"))
                    .put("userName", req.optString("userName")).put("face", DEFAULT_FACE));
        }
        return new JSONObject().put("code", "1").put("msg", "注册成功");
    }

    // 轨迹记录（没有 userPhone）也发到这里：一律按登录失败回答
    private JSONObject login(JSONObject req, String base) throws JSONException {
        JSONObject user;
        synchronized (mUsers) {
            user = mUsers.get(req.optString("userPhone"));
        }
        if (user == null || !req.has("userPassword") || !user.getString("userPassword").equals(req.optString("userPassword"))) {
            return new JSONObject().put("code", "0").put("msg", "账号或密码错误");
        }
        return new JSONObject().put("code", "1").put("msg", "登录成功").put("obj", user.getString("userName"))
                .put("face", base + user.getString("face"));
    }

    private JSONObject adverts(String base) throws JSONException {
        JSONArray all = mData.getJSONArray("adverts");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject adv = new JSONObject(all.getJSONObject(i).toString());
            for (String key : new String[] {"advImageA", "advImageB", "advImageC"}) {
                if (!adv.optString(key).isEmpty()) {
                    adv.put(key, base + adv.getString(key));
                }
            }
            list.put(adv);
        }
        return new JSONObject().put("advertisingList", list);
    }
}
