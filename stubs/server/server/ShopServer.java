/*
 * Stand-in for the shop's backend, which can't be had: a small working HTTP server on a plain JDK
 * ServerSocket (the JDK's com.sun.net.httpserver refuses request paths starting with "//", and the
 * app asks for "//category/list"). POST forms in (as Volley sends them), JSON out ("code" 200 on
 * success, "error_text" otherwise). All state is in memory, seeded at start from seed.json beside
 * this file (read from the project root). SMS codes are printed to stdout, as there is no SMS
 * gateway. The wholesalers' side (accept, ship) is a plain Java call and a path, for tests and runs.
 * Alone: server.ShopServer <port>; in tests: ShopServer.start(0), port(), lastCode(phone), stop().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopServer {

    static final String SEED = "stubs/server/server/seed.json";

    private final ServerSocket socket;
    private final Thread acceptor = new Thread(this::acceptAll, "ShopServer");
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    // the one picture served for every image path: a plain grey 60x60 PNG
    private final byte[] png = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAYAAAA6/NlyAAAAVUlEQVR42u3PMQEAAAgDoPXvuCzawAJyEIC0nU8iLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsLCwsfFnf33BPGS145QAAAABJRU5ErkJggg==");
    // seed data
    private final JsonObject seed;
    private final List<JsonObject> categories = new ArrayList<>();
    private final Map<String, String> parentOf = new HashMap<>(); // child category id -> top id
    private final Map<String, JsonObject> goods = new LinkedHashMap<>();
    private final List<JsonObject> wholesalers = new ArrayList<>();
    // state
    private final Map<String, String> codes = new HashMap<>(); // phone -> SMS code
    private final Map<String, User> users = new HashMap<>(); // phone -> user
    private final Map<String, User> hashes = new HashMap<>(); // hash -> user
    private final List<Order> orders = new ArrayList<>();
    private final List<Voucher> vouchers = new ArrayList<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final List<String[]> feedbacks = new ArrayList<>();
    private int nextId = 1;
    private long seq = 0; // counts order changes, for the "order" badge

    static class User {
        String id, phone, hash, inviteCode, logo = "", name = "", location = "", latitude = "", longitude = "",
                province = "", city = "", inviter = "";
        long ordersSeen;
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    static class Order {
        String id, code, cate, goods, price, note, time, wholesaler, paid = "";
        String state = "1", appraisal = "0";
        User user;
        long changed;
        List<Map<String, Object>> changes = new ArrayList<>();
    }

    static class Voucher {
        String id, amount, restriction, expire, desc, state = "0";
        User user;
        boolean seen;
    }

    static class Rating {
        String wholesaler, score, text, phone, time;
    }

    ShopServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            categories.add(c.getAsJsonObject());
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("children")) {
                parentOf.put(str(ch, "id"), str(c, "id"));
            }
        }
        for (JsonElement g : seed.getAsJsonArray("goods")) {
            goods.put(str(g, "id"), g.getAsJsonObject());
        }
        for (JsonElement w : seed.getAsJsonArray("wholesalers")) {
            wholesalers.add(w.getAsJsonObject());
        }
        socket = new ServerSocket(port);
    }

    /** Starts a server on the port (0 = a free one). */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.acceptor.setDaemon(true);
        server.acceptor.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Id of the last order made, or null. */
    public synchronized String lastOrderId() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).id;
    }

    /** A wholesaler serving the order's category takes it: "1" -> "2". Null on success, else why not. */
    public synchronized String accept(String orderId) {
        Order o = order(orderId);
        if (o == null || !o.state.equals("1")) {
            return "订单不存在或已被接单";
        }
        JsonObject w = wholesalers.get(0);
        for (JsonObject each : wholesalers) {
            if (serves(each, o.cate)) {
                w = each;
                break;
            }
        }
        o.wholesaler = str(w, "id");
        change(o, "2", "批发商已接单，正在配货");
        return null;
    }

    /** The wholesaler ships the order: "2" -> "3". Null on success, else why not. */
    public synchronized String ship(String orderId) {
        Order o = order(orderId);
        if (o == null || !o.state.equals("2")) {
            return "订单不存在或未接单";
        }
        change(o, "3", "批发商已发货，请注意查收");
        return null;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ShopServer listening on port " + server.port());
        server.acceptor.join();
    }

    // ------------------------------------------------------------------ HTTP

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads one request (request line, headers, body by Content-Length) and answers it. */
    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            // Only a body sized by Content-Length is read. HTTP/1.1 requires a server to accept
            // the chunked transfer coding, but a request sent that way gets an empty body here,
            // and so an empty form. A body shorter than its Content-Length leaves the rest of the
            // array as zero bytes once the stream ends.
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) != -1; n += r) {
            }
            String path = line.length > 1 ? line[1].split("\\?")[0] : "/";
            int status = 200;
            String type = "application/json; charset=UTF-8";
            byte[] answer;
            if (path.startsWith("/img/")) {
                type = "image/png";
                answer = png;
            } else {
                Object json;
                try {
                    synchronized (this) {
                        String host = headers.containsKey("host") ? headers.get("host") : "127.0.0.1:" + port();
                        json = answer(path, form(new String(body, StandardCharsets.UTF_8)), "http://" + host);
                    }
                } catch (RuntimeException e) {
                    json = error(400, "请求参数有误");
                }
                if (json == null) {
                    status = 404;
                    json = error(404, "没有这个接口");
                }
                answer = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
            // Each connection is closed after one answer, where an HTTP/1.1 connection otherwise
            // stays open for further requests. Any status other than 200 (only 404 is set here)
            // gets the reason phrase "Not Found". Failures raised by answer(), such as 400 or 401,
            // go out as HTTP 200, with the failure carried only in the JSON "code".
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(answer);
            out.flush();
        } catch (IOException e) {
            System.out.println("ShopServer: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private Object answer(String path, Map<String, String> p, String base) {
        switch (path) {
            case "/sign/postsms":
                return postSms(p.get("phone"));
            case "/sign/register":
                return register(p);
            case "/app/order_config":
                return orderConfig();
            case "/wholesaler/accept":
                return moved(accept(p.get("order_id")));
            case "/wholesaler/ship":
                return moved(ship(p.get("order_id")));
        }
        User u = hashes.get(p.get("hash"));
        if (u == null) {
            return error(401, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/setting/signup":
                return signup(u, p);
            case "/user/ajax_logout":
                hashes.remove(u.hash);
                return ok(null);
            case "/notification/storepush":
                return dots(u);
            case "/notification":
                return messages(u);
            case "/feedback/ajax_send":
                feedbacks.add(new String[]{u.id, p.get("feedback"), now()});
                return ok(null);
            case "/events":
                return events(base);
            case "/category":
            case "//category/list":
                return categoryTree(base);
            case "/category/child":
                return children(p.get("cid"), base);
            case "/goods/available":
                return goodsPage(p, base);
            case "/goods/getbyids":
                return goodsByIds(p.get("ids"), base);
            case "/goods/getbybarcode":
                return goodsByBarcode(p.get("barcode"), base);
            case "/search/store":
                return search(p, base);
            case "/search/recommend_brand":
                return brands();
            case "/shelf":
                return shelf(u, base);
            case "/order/ajax_send":
                return sendOrders(u, p);
            case "/order/store":
                return orderList(u, p);
            case "/package":
                return myVouchers(u);
            case "/appraisal":
                return appraisals(p.get("wholesaler_id"));
        }
        if (!path.matches("/order/.*|/pay|/paid|/paid/offline|/package/order|/appraisal/ajax_send")) {
            return null;
        }
        Order o = order(p.get("order_id"));
        if (o == null || o.user != u) {
            return error(400, "订单不存在");
        }
        switch (path) {
            case "/order/id":
                return ok(orderDetail(o));
            case "/order/state":
                return ok(o.changes);
            case "/order/ajax_cancle":
                // the order page offers cancelling until the goods are shipped
                if (!o.state.equals("1") && !o.state.equals("2")) {
                    return error(400, "订单已发货，不能取消");
                }
                change(o, "0", "订单已取消");
                return ok(null);
            case "/order/ajax_received":
                if (o.state.equals("3")) {
                    change(o, "4", "已确认收货，订单完成");
                } else if (!o.state.equals("4")) {
                    return error(400, "订单还未发货");
                }
                return ok(null);
            case "/package/order":
                return ok(usableVouchers(o));
            case "/pay":
                return pay(o, p);
            case "/paid":
            case "/paid/offline":
                return paid(o, p, path.equals("/paid") ? "1" : "2");
            case "/appraisal/ajax_send":
                return appraise(o, p);
        }
        return null;
    }

    // ------------------------------------------------------------------ sign in

    private Object postSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return error(400, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("ShopServer SMS code for " + phone + ": " + code);
        return ok(null);
    }

    private Object register(Map<String, String> p) {
        String phone = p.get("phone");
        String code = p.get("code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return error(400, "验证码错误");
        }
        codes.remove(phone);
        User u = users.get(phone);
        boolean before = u != null;
        if (!before) {
            u = new User();
            u.id = id();
            u.phone = phone;
            u.inviteCode = "";
            for (int i = 0; i < 6; i++) {
                u.inviteCode += "ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(random.nextInt(31));
            }
            users.put(phone, u);
            for (JsonElement m : seed.getAsJsonArray("messages")) {
                message(u, str(m, "title"), str(m, "text"));
            }
            voucher(u, seed.getAsJsonObject("voucher"));
        } else {
            hashes.remove(u.hash);
        }
        u.hash = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        hashes.put(u.hash, u);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", u.id);
        user.put("phone", u.phone);
        user.put("hash", u.hash);
        user.put("name", u.name);
        user.put("logo", u.logo);
        user.put("location", u.location);
        user.put("longitude", u.longitude);
        user.put("latitude", u.latitude);
        user.put("store", u.name);
        user.put("store_id", u.location.isEmpty() ? "" : u.id);
        user.put("city", u.city);
        user.put("province", u.province);
        user.put("invite_code", u.inviteCode);
        Map<String, Object> answer = ok(user);
        answer.put("error_text", before ? "signin" : "signup");
        return answer;
    }

    private Object signup(User u, Map<String, String> p) {
        if (empty(p.get("name")) || empty(p.get("location"))) {
            return error(400, "请填写店铺名称和地址");
        }
        u.name = p.get("name");
        u.location = p.get("location");
        u.latitude = value(p, "latitude");
        u.longitude = value(p, "longitude");
        u.province = value(p, "province");
        u.city = value(p, "city");
        u.logo = value(p, "logo");
        u.inviter = value(p, "invite_code");
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("id", u.id);
        shop.put("name", u.name);
        shop.put("province", u.province);
        shop.put("location", u.location);
        shop.put("latitude", u.latitude);
        shop.put("longitude", u.longitude);
        shop.put("invite_code", u.inviteCode);
        return ok(shop);
    }

    // ------------------------------------------------------------------ messages and badges

    private Object dots(User u) {
        int message = 0;
        int voucher = 0;
        int order = 0;
        for (Map<String, Object> m : u.messages) {
            message += m.get("read") == null ? 1 : 0;
        }
        for (Voucher v : vouchers) {
            voucher += v.user == u && !v.seen ? 1 : 0;
        }
        for (Order o : orders) {
            order += o.user == u && o.changed > u.ordersSeen ? 1 : 0;
        }
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("me", message + voucher);
        counts.put("order", order);
        counts.put("message", message);
        counts.put("voucher", voucher);
        return ok(counts);
    }

    private Object messages(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : u.messages) {
            Map<String, Object> item = new LinkedHashMap<>(m);
            item.remove("read");
            list.add(0, item);
            m.put("read", "1");
        }
        return ok(list);
    }

    private void message(User u, String title, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("text", text);
        m.put("time", now());
        u.messages.add(m);
    }

    // ------------------------------------------------------------------ catalogue

    private Object events(String base) {
        List<Object> list = new ArrayList<>();
        for (JsonElement b : seed.getAsJsonArray("banners")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("picture", base + "/img/banner/" + str(b, "id") + ".png");
            item.put("url", str(b, "url"));
            list.add(item);
        }
        return ok(list);
    }

    private Map<String, Object> category(JsonObject c, String base) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", str(c, "id"));
        item.put("name", str(c, "name"));
        item.put("logo", base + "/img/category/" + str(c, "id") + ".png");
        return item;
    }

    /** Top-level categories with their children; /category answers alike, as the app caches both under one key. */
    private Object categoryTree(String base) {
        List<Object> list = new ArrayList<>();
        for (JsonObject c : categories) {
            Map<String, Object> item = category(c, base);
            item.put("children", ((Map<?, ?>) children(str(c, "id"), base)).get("result"));
            list.add(item);
        }
        return ok(list);
    }

    private Object children(String cid, String base) {
        List<Object> list = new ArrayList<>();
        for (JsonObject c : categories) {
            if (str(c, "id").equals(cid)) {
                for (JsonElement ch : c.getAsJsonArray("children")) {
                    list.add(category(ch.getAsJsonObject(), base));
                }
            }
        }
        return ok(list);
    }

    /** A goods item as the app reads it; logo and pictures are images on this server. */
    private Map<String, Object> item(JsonObject g, String base) {
        String id = str(g, "id");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("name", str(g, "name"));
        item.put("price", str(g, "price"));
        item.put("max_price", str(g, "max_price"));
        item.put("specify", str(g, "specify"));
        item.put("unit", str(g, "unit"));
        item.put("boxin", str(g, "boxin"));
        item.put("barcode", str(g, "barcode"));
        item.put("code", str(g, "code"));
        item.put("logo", base + "/img/goods/" + id + ".png");
        item.put("pictures", Arrays.asList(base + "/img/goods/" + id + "_1.png", base + "/img/goods/" + id + "_2.png"));
        item.put("cate_id", parentOf.get(str(g, "ccid")));
        item.put("child_cate_id", str(g, "ccid"));
        item.put("batch", str(g, "batch"));
        return item;
    }

    /** One page of the goods; page and limit default to all. */
    private Object page(List<JsonObject> found, Map<String, String> p, String base) {
        int limit = empty(p.get("limit")) ? Math.max(found.size(), 1) : Integer.parseInt(p.get("limit"));
        int from = empty(p.get("page")) ? 0 : (Integer.parseInt(p.get("page")) - 1) * limit;
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(from, 0); i < found.size() && i < from + limit; i++) {
            list.add(item(found.get(i), base));
        }
        return ok(list);
    }

    private Object goodsPage(Map<String, String> p, String base) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            if (str(g, "ccid").equals(p.get("ccid"))) {
                found.add(g);
            }
        }
        return page(found, p, base);
    }

    private Object goodsByIds(String ids, String base) {
        List<Object> list = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (goods.containsKey(id.trim())) {
                list.add(item(goods.get(id.trim()), base));
            }
        }
        return ok(list);
    }

    private Object goodsByBarcode(String barcode, String base) {
        if (empty(barcode)) {
            return error(400, "条码为空");
        }
        List<Object> list = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            if (str(g, "barcode").equals(barcode.trim())) {
                list.add(item(g, base));
            }
        }
        return ok(list);
    }

    private Object search(Map<String, String> p, String base) {
        String q = value(p, "q").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            if (!q.isEmpty() && (str(g, "name").contains(q) || str(g, "brand").contains(q) || str(g, "barcode").equals(q))) {
                found.add(g);
            }
        }
        return page(found, p, base);
    }

    /** The brands of each top-level category's goods. */
    private Object brands() {
        List<Object> list = new ArrayList<>();
        for (JsonObject c : categories) {
            Set<String> items = new LinkedHashSet<>();
            for (JsonObject g : goods.values()) {
                if (str(c, "id").equals(parentOf.get(str(g, "ccid")))) {
                    items.add(str(g, "brand"));
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("category", str(c, "name"));
            item.put("items", items);
            list.add(item);
        }
        return ok(list);
    }

    /** The goods this shop ordered before (cancelled orders left out), by top-level category. */
    private Object shelf(User u, String base) {
        Set<String> ids = new LinkedHashSet<>();
        for (Order o : orders) {
            if (o.user == u && !o.state.equals("0") && !o.state.equals("5")) {
                for (JsonElement g : JsonParser.parseString(o.goods).getAsJsonArray()) {
                    ids.add(str(g, "id"));
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (JsonObject c : categories) {
            List<Object> items = new ArrayList<>();
            for (String id : ids) {
                if (goods.containsKey(id) && str(c, "id").equals(parentOf.get(str(goods.get(id), "ccid")))) {
                    items.add(item(goods.get(id), base));
                }
            }
            if (!items.isEmpty()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", str(c, "id"));
                item.put("name", str(c, "name"));
                item.put("goods", items);
                list.add(item);
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ orders

    /** One group per top-level category: cid is the category id (1..N), cate its one category. */
    private Object orderConfig() {
        List<Object> list = new ArrayList<>();
        for (JsonObject c : categories) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("cid", Integer.parseInt(str(c, "id")));
            item.put("name", str(c, "name"));
            item.put("gt", c.get("gt").getAsInt());
            item.put("cate", Arrays.asList(Integer.parseInt(str(c, "id"))));
            list.add(item);
        }
        return ok(list);
    }

    /** Each key of "orders" (a category id) becomes one order of its goods. */
    private Object sendOrders(User u, Map<String, String> p) {
        if (u.location.isEmpty()) {
            return error(601, "请先完善店铺信息");
        }
        JsonObject groups;
        try {
            groups = JsonParser.parseString(value(p, "orders")).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(602, "订单数据有误");
        }
        List<String> made = new ArrayList<>();
        for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
            JsonArray items = group.getValue().getAsJsonArray();
            if (items.size() == 0) {
                continue;
            }
            BigDecimal price = BigDecimal.ZERO;
            for (JsonElement g : items) {
                JsonObject known = goods.get(str(g, "id"));
                String each = known != null ? str(known, "price") : str(g, "price");
                price = price.add(new BigDecimal(each).multiply(new BigDecimal(g.getAsJsonObject().get("num").getAsInt())));
            }
            Order o = new Order();
            o.id = id();
            o.code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(o.id));
            o.user = u;
            o.cate = group.getKey();
            o.goods = items.toString();
            o.price = price.setScale(2, RoundingMode.HALF_UP).toPlainString();
            o.note = value(p, "note");
            o.time = now();
            orders.add(o);
            int pushed = 0;
            for (JsonObject w : wholesalers) {
                pushed += serves(w, o.cate) ? 1 : 0;
            }
            change(o, "1", "订单已提交，等待批发商接单").put("push_num", String.valueOf(pushed));
            made.add(o.id);
        }
        return made.isEmpty() ? error(602, "订单中没有商品") : ok(made);
    }

    /** The user's orders filtered by "state" and "appraisal" lists, newest first, paged when asked. */
    private Object orderList(User u, Map<String, String> p) {
        List<String> states = empty(p.get("state")) ? null : Arrays.asList(p.get("state").split(","));
        List<String> appraisals = empty(p.get("appraisal")) ? null : Arrays.asList(p.get("appraisal").split(","));
        List<Order> found = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u && (states == null || states.contains(o.state)) && (appraisals == null || appraisals.contains(o.appraisal))) {
                found.add(0, o);
            }
        }
        int limit = empty(p.get("limit")) ? Math.max(found.size(), 1) : Integer.parseInt(p.get("limit"));
        int from = empty(p.get("page")) ? 0 : (Integer.parseInt(p.get("page")) - 1) * limit;
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(from, 0); i < found.size() && i < from + limit; i++) {
            Order o = found.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", o.id);
            item.put("code", o.code);
            item.put("state", o.state);
            item.put("price", o.price);
            item.put("begin_time", o.time);
            item.put("appraisal", o.appraisal);
            item.put("wholesaler_id", o.wholesaler != null ? o.wholesaler : "");
            item.put("wholesaler", wholesaler(o));
            item.put("goods", o.goods);
            list.add(item);
        }
        u.ordersSeen = seq;
        return ok(list);
    }

    private Map<String, Object> orderDetail(Order o) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", o.id);
        item.put("code", o.code);
        item.put("price", o.price);
        item.put("state", o.state);
        item.put("appraisal", o.appraisal);
        item.put("create_time", o.time);
        item.put("note", o.note);
        item.put("wholesaler", wholesaler(o));
        return item;
    }

    /** The order's wholesaler (wholesaler_id, name, phone), or null before one takes it. */
    private Map<String, Object> wholesaler(Order o) {
        for (JsonObject w : wholesalers) {
            if (str(w, "id").equals(o.wholesaler)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("wholesaler_id", str(w, "id"));
                item.put("name", str(w, "name"));
                item.put("phone", str(w, "phone"));
                return item;
            }
        }
        return null;
    }

    /** Moves the order to a state and records the change for /order/state. */
    private Map<String, Object> change(Order o, String state, String detail) {
        o.state = state;
        o.changed = ++seq;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("state", state);
        item.put("detail", detail);
        item.put("create_time", now());
        Map<String, Object> w = wholesaler(o);
        if (w != null) {
            item.put("wholesaler", w);
        }
        o.changes.add(item);
        return item;
    }

    private Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static boolean serves(JsonObject wholesaler, String cate) {
        for (JsonElement c : wholesaler.getAsJsonArray("cates")) {
            if (c.getAsString().equals(cate)) {
                return true;
            }
        }
        return false;
    }

    private Object moved(String why) {
        return why == null ? ok(null) : error(400, why);
    }

    // ------------------------------------------------------------------ vouchers and payment

    private void voucher(User u, JsonObject kind) {
        Voucher v = new Voucher();
        v.id = id();
        v.user = u;
        v.amount = str(kind, "amount");
        v.restriction = str(kind, "restriction");
        v.desc = str(kind, "desc");
        v.expire = String.valueOf(System.currentTimeMillis() / 1000 + kind.get("days").getAsLong() * 24 * 3600);
        vouchers.add(v);
    }

    private Map<String, Object> voucherItem(Voucher v) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", v.id);
        item.put("amount", v.amount);
        item.put("restriction", v.restriction);
        item.put("expire_time", v.expire);
        item.put("state", v.state);
        item.put("desc", v.desc);
        return item;
    }

    private Object myVouchers(User u) {
        List<Object> list = new ArrayList<>();
        for (Voucher v : vouchers) {
            if (v.user == u) {
                list.add(0, voucherItem(v));
                v.seen = true;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("package", list);
        return ok(result);
    }

    private boolean usable(Voucher v, Order o) {
        return v.user == o.user && v.state.equals("0") && Long.parseLong(v.expire) > System.currentTimeMillis() / 1000
                && new BigDecimal(v.restriction).compareTo(new BigDecimal(o.price)) <= 0;
    }

    /** Vouchers usable for the order, the largest first. */
    private List<Object> usableVouchers(Order o) {
        List<Voucher> found = new ArrayList<>();
        for (Voucher v : vouchers) {
            if (usable(v, o)) {
                int i = 0;
                while (i < found.size() && new BigDecimal(found.get(i).amount).compareTo(new BigDecimal(v.amount)) >= 0) {
                    i++;
                }
                found.add(i, v);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Voucher v : found) {
            list.add(voucherItem(v));
        }
        return list;
    }

    /** The chosen voucher ("0" or empty for none), or null when it can't be used for the order. */
    private Voucher chosen(Order o, String packageId, Voucher none) {
        if (empty(packageId) || packageId.equals("0")) {
            return none;
        }
        for (Voucher v : vouchers) {
            if (v.id.equals(packageId) && usable(v, o)) {
                return v;
            }
        }
        return null;
    }

    /** A charge for the payment service: the order's price less the voucher, in fen. */
    private Object pay(Order o, Map<String, String> p) {
        if (!o.paid.isEmpty() || !(o.state.equals("3") || o.state.equals("4"))) {
            return error(400, "订单当前不能支付");
        }
        Voucher none = new Voucher();
        none.amount = "0";
        Voucher v = chosen(o, p.get("package_id"), none);
        if (v == null) {
            return error(400, "代金券不可用");
        }
        BigDecimal amount = new BigDecimal(o.price).subtract(new BigDecimal(v.amount)).max(new BigDecimal("0.01"));
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("id", "ch_" + Long.toHexString(random.nextLong()));
        charge.put("object", "charge");
        charge.put("created", Long.parseLong(now()));
        charge.put("livemode", false);
        charge.put("paid", false);
        charge.put("channel", value(p, "channel"));
        charge.put("order_no", o.code);
        charge.put("amount", amount.movePointRight(2).intValue());
        charge.put("currency", "cny");
        charge.put("subject", "订单" + o.code);
        charge.put("body", "哆啦订货订单货款");
        return ok(charge);
    }

    /** Marks the received order paid, spends the voucher, and gives the reward when it applies. */
    private Object paid(Order o, Map<String, String> p, String method) {
        if (!o.paid.isEmpty()) {
            return error(400, "订单已支付");
        }
        if (!o.state.equals("4")) {
            return error(400, "请先确认收货");
        }
        Voucher v = chosen(o, p.get("package_id"), new Voucher());
        if (v == null) {
            return error(400, "代金券不可用");
        }
        v.state = "1";
        o.paid = method;
        String desc = "";
        JsonObject reward = seed.getAsJsonObject("reward");
        if (new BigDecimal(o.price).compareTo(new BigDecimal(str(reward, "gt"))) >= 0) {
            voucher(o.user, reward);
            desc = str(reward, "text");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("package_desc", desc);
        return ok(result);
    }

    // ------------------------------------------------------------------ appraisals

    private Object appraise(Order o, Map<String, String> p) {
        if (!o.state.equals("4") || !o.appraisal.equals("0")) {
            return error(400, "订单未完成或已评价");
        }
        Rating r = new Rating();
        r.wholesaler = o.wholesaler;
        r.score = String.valueOf(Double.parseDouble(value(p, "score").isEmpty() ? "5" : p.get("score")));
        r.text = value(p, "appraisal");
        r.phone = o.user.phone;
        r.time = now();
        ratings.add(r);
        o.appraisal = "1";
        return ok(null);
    }

    /** The wholesaler's ratings, newest first; the app works out the average. */
    private Object appraisals(String wholesalerId) {
        List<Object> list = new ArrayList<>();
        for (Rating r : ratings) {
            if (r.wholesaler != null && r.wholesaler.equals(wholesalerId)) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("phone", r.phone);
                user.put("create_time", r.time);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("appraisal", r.text);
                item.put("score", r.score);
                item.put("user", user);
                list.add(0, item);
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        if (result != null) {
            answer.put("result", result);
        }
        return answer;
    }

    private static Map<String, Object> error(int code, String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("error_text", text);
        return answer;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String value(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
