// Stand-in for the app's own server, the map web service (geocoder) and the map tile and config
// servers, which can't be had here: a small working HTTP server on the JDK's com.sun.net.httpserver. Its data comes from seed.json beside
// this file, its state lives in memory, and every answer is computed from the request. Run it alone
// with: mvn -q compile exec:java -Dexec.mainClass=appserver.AppServer -Dexec.args=8080
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.qq.taf.jce.JceInputStream;
import com.tencent.map.lib.util.HashUtil;
import com.tencent.tencentmap.mapsdk.maps.render.ConfigItem;
import com.tencent.tencentmap.mapsdk.maps.render.ConfigResponse;
import com.tencent.tencentmap.mapsdk.maps.render.VersionInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppServer {
    private static final int PAGE_SIZE = 10;
    private static final Path SEED_DIR = Paths.get("stubs", "appserver");
    /** A tile's "z/x/y", with ".png" and more that may follow. */
    private static final Pattern TILE = Pattern.compile("(\\d{1,2})/(\\d{1,9})/(\\d{1,9})(\\.png.*)?");

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Path uploads;
    private final String privateKey;
    /** The seed's client version, kept as the server's own state. */
    public final JsonObject version;
    private final JsonArray ads;
    private final JsonArray gazetteer;
    private final String joinPrice;
    private final Map<String, JsonObject> usersByPhone = new LinkedHashMap<>();
    public final List<JsonObject> places = new ArrayList<>();
    private final Map<String, Set<String>> phoneAsks = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    public final List<String> uploaded = new ArrayList<>();
    private final Map<String, JsonObject> configs = new HashMap<>();
    /** How many config requests came. */
    public volatile int configRequests;

    public AppServer(int port) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(SEED_DIR.resolve("seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        version = seed.getAsJsonObject("version");
        ads = seed.getAsJsonArray("ads");
        gazetteer = seed.getAsJsonArray("gazetteer");
        joinPrice = seed.get("join_price").getAsString();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            addUser(user.getAsJsonObject());
        }
        for (JsonElement config : seed.getAsJsonArray("configs")) {
            configs.put(config.getAsJsonObject().get("name").getAsString(), config.getAsJsonObject());
        }
        for (JsonElement place : seed.getAsJsonArray("places")) {
            places.add(place.getAsJsonObject());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        uploads = Files.createTempDirectory("appserver-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server on " + server.getUrl() + " (start the app with -Dapp.server=" + server.getUrl() + ")");
    }

    private void addUser(JsonObject user) {
        user.addProperty("user_id", String.valueOf(usersByPhone.size() + 1));
        user.addProperty("auth_key", UUID.randomUUID().toString().replace("-", ""));
        usersByPhone.put(user.get("phone").getAsString(), user);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                serveFile(exchange, path);
                return;
            }
            if (path.startsWith("/oversea") || path.startsWith("/mapdata/")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                byte[] tile = tile(path.startsWith("/oversea") ? query.get("z") + "/" + query.get("x") + "/" + query.get("y")
                        : path.substring("/mapdata/".length()).replace('_', '/'));
                sendBytes(exchange, tile == null ? 404 : 200, tile);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/confsvr")) {
                sendBytes(exchange, 200, config(body));
                return;
            }
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            send(exchange, 200, route(path.substring(1), params, files));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, fail("服务器错误: " + e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Splits a multipart body into text fields and file parts, by part name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            if (headers.contains("filename=\"")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = Paths.get(path).getFileName().toString();
        Path file = (path.startsWith("/files/") ? SEED_DIR.resolve("files") : uploads).resolve(name);
        if (!Files.isRegularFile(file)) {
            sendBytes(exchange, 404, null);
            return;
        }
        sendBytes(exchange, 200, Files.readAllBytes(file));
    }

    /**
     * A 256x256 PNG drawn for the tile "z/x/y" (a ".png" and more may follow): a colour from x, y and
     * z with z/x/y written on it, or null for a tile outside that zoom level's grid.
     */
    private static byte[] tile(String zxy) throws IOException {
        Matcher m = TILE.matcher(zxy);
        if (!m.matches()) {
            return null;
        }
        int z = Integer.parseInt(m.group(1)), x = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3));
        if (z > 30 || x >= 1 << z || y >= 1 << z) {
            return null;
        }
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Tiles here are flat HSB colours labelled with z/x/y, drawn per request, unlike a real
        // map tile server, which returns map imagery. For example, tile 3/2/5 gets hue (2*47 +
        // 5*89 + 3*13) % 360 = 578 % 360 = 218 degrees.
        g.setColor(Color.getHSBColor((x * 47 + y * 89 + z * 13) % 360 / 360f, 0.3f, 1f));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 255, 255);
        g.drawString(z + "/" + x + "/" + y, 8, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the bytes, or no body when they are null. */
    private static void sendBytes(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    /**
     * The map config server: a VersionInfo asks for a config newer than its version; the answer is a
     * ConfigResponse with the seed's config file when it is newer (and its MD5, or the one the seed
     * gives), else the current version and no data.
     */
    private byte[] config(byte[] body) throws IOException {
        configRequests++;
        VersionInfo asked = new VersionInfo();
        asked.readFrom(new JceInputStream(body));
        JsonObject config = configs.get(asked.name);
        ConfigItem item = new ConfigItem();
        item.name = asked.name;
        if (config == null) {
            item.ret = 1;
        } else {
            item.version = config.get("version").getAsInt();
            if (item.version > asked.version) {
                item.updated = 1;
                item.confData = Files.readAllBytes(SEED_DIR.resolve("config").resolve(config.get("file").getAsString()));
                item.md5 = config.has("md5") ? config.get("md5").getAsString() : HashUtil.md5(item.confData);
            }
        }
        ConfigResponse answer = new ConfigResponse();
        answer.confInfos = new ArrayList<>();
        answer.confInfos.add(item);
        return answer.toByteArray();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("err_msg", "");
        json.add("result", result);
        return json;
    }

    private static JsonObject fail(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", 0);
        json.addProperty("err_msg", message);
        return json;
    }

    private static JsonObject message(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        return result;
    }

    private String absolute(String path) {
        return path.startsWith("http") ? path : getUrl() + path;
    }

    // ---- the API ----

    private JsonObject route(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        switch (path) {
            case "api/public/get_ad":
                JsonArray banners = new JsonArray();
                for (JsonElement ad : ads) {
                    JsonObject banner = new JsonObject();
                    banner.addProperty("image", absolute(ad.getAsString()));
                    banners.add(banner);
                }
                return ok(banners);
            case "public/get_client_version":
                JsonObject current = version.deepCopy();
                current.addProperty("url", absolute(version.get("url").getAsString()));
                return ok(current);
            case "passport/send_code":
                return sendCode(p.get("phone"));
            case "passport/check_code":
                return checkCode(p.get("phone"), p.get("code"));
            case "passport/register":
                return register(p);
            case "passport/login":
                JsonObject user = usersByPhone.get(p.get("phone"));
                if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                    return fail("手机号或密码错误");
                }
                return ok(credentials(user));
            case "ws/geocoder/v1":
                return geocode(p);
            case "api/nearby/index":
                return nearby(p);
            default:
                break;
        }
        JsonObject user = userOf(p);
        if (user == null) {
            return fail("请先登录");
        }
        switch (path) {
            case "user_account/get_info":
                JsonObject info = new JsonObject();
                info.addProperty("username", user.get("username").getAsString());
                info.addProperty("phone", user.get("phone").getAsString());
                info.addProperty("avatar", absolute(user.get("avatar").getAsString()));
                return ok(info);
            case "api/public/feedback":
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return fail("反馈内容不能为空");
                }
                feedback.add(user.get("user_id").getAsString() + ": " + content);
                return ok(message("感谢您的反馈"));
            case "api/nearby/join":
                return join(user, p);
            case "api/nearby/api_detail_status":
                JsonObject place = findPlace(p.get("data"));
                if (place == null) {
                    return fail("商家不存在");
                }
                Set<String> askers = phoneAsks.getOrDefault(keyOf(place), new HashSet<>());
                JsonObject status = new JsonObject();
                status.addProperty("join_status", askers.contains(user.get("user_id").getAsString()) ? 1 : 0);
                status.addProperty("need_total", askers.size());
                return ok(status);
            case "api/nearby/upload":
                byte[] image = files.get("image");
                if (image == null) {
                    return fail("请选择图片");
                }
                String name = UUID.randomUUID() + ".jpg";
                Files.write(uploads.resolve(name), image);
                uploaded.add(name);
                JsonObject uploaded = new JsonObject();
                uploaded.addProperty("post_url", getUrl() + "/uploads/" + name);
                return ok(uploaded);
            case "pay/index":
                JsonObject order = orders.get(p.get("order_no"));
                if (order == null) {
                    return fail("订单不存在");
                }
                JsonObject pay = new JsonObject();
                pay.addProperty("pid", "2088000000000000");
                pay.addProperty("email", "pay@app.example");
                pay.addProperty("self_private_key", privateKey);
                pay.addProperty("notify_url", getUrl() + "/pay/notify");
                pay.addProperty("body", order.get("body").getAsString());
                pay.addProperty("price", order.get("price").getAsString());
                pay.addProperty("order_no", p.get("order_no"));
                return ok(pay);
            default:
                return fail("接口不存在: " + path);
        }
    }

    private JsonObject userOf(Map<String, String> p) {
        for (JsonObject user : usersByPhone.values()) {
            if (user.get("user_id").getAsString().equals(p.get("user_id"))
                    && user.get("auth_key").getAsString().equals(p.get("auth_key"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject credentials(JsonObject user) {
        JsonObject result = new JsonObject();
        result.addProperty("user_id", user.get("user_id").getAsString());
        result.addProperty("auth_key", user.get("auth_key").getAsString());
        return result;
    }

    private JsonObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // Stands in for the SMS gateway.
        System.out.println("[sms] " + phone + " code " + code);
        return ok(message("验证码已发送"));
    }

    /** The code last sent to a phone (what the SMS gateway would have delivered). */
    public String codeSentTo(String phone) {
        return codes.get(phone);
    }

    private JsonObject checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        String token = UUID.randomUUID().toString();
        tokens.put(phone, token);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        return ok(result);
    }

    private JsonObject register(Map<String, String> p) {
        String phone = p.get("phone");
        if (p.get("token") == null || !p.get("token").equals(tokens.get(phone))) {
            return fail("验证已失效,请重新获取验证码");
        }
        if (!p.get("password").equals(p.get("confirm_password"))) {
            return fail("两次输入的密码不一致");
        }
        if (usersByPhone.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        tokens.remove(phone);
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", p.get("password"));
        user.addProperty("username", p.get("name"));
        user.addProperty("avatar", "/files/avatar.png");
        addUser(user);
        return ok(credentials(user));
    }

    // ---- places ----

    private static String keyOf(JsonObject place) {
        return place.get("lat").getAsString() + "," + place.get("lng").getAsString() + "," + place.get("title").getAsString();
    }

    private JsonObject findPlace(String data) {
        if (data == null) {
            return null;
        }
        JsonObject bean = JsonParser.parseString(data).getAsJsonObject();
        if (!bean.has("lat") || !bean.has("lng") || !bean.has("title")) {
            return null;
        }
        String key = keyOf(bean);
        for (JsonObject place : places) {
            if (keyOf(place).equals(key)) {
                return place;
            }
        }
        return null;
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject nearby(Map<String, String> p) {
        String type = p.getOrDefault("type", "list");
        String word = p.getOrDefault("word", "");
        double lat = parse(p.get("lat"));
        double lng = parse(p.get("lng"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            boolean match;
            if ("good".equals(type)) {
                match = place.has("good") && place.get("good").getAsBoolean();
            } else if ("search".equals(type)) {
                match = !word.isEmpty() && (place.get("title").getAsString().contains(word)
                        || place.has("keywords") && place.get("keywords").getAsString().contains(word));
            } else {
                match = "list".equals(type);
            }
            if (match) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"title", "address", "lat", "lng", "tel"}) {
                    item.addProperty(field, place.has(field) ? place.get(field).getAsString() : "");
                }
                item.addProperty("data_from", place.get("data_from").getAsInt());
                double d = Double.isNaN(lat) || Double.isNaN(lng) ? 0
                        : metres(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
                item.addProperty("distance", String.valueOf(Math.round(d)));
                found.add(item);
            }
        }
        found.sort(Comparator.comparingLong(item -> Long.parseLong(item.get("distance").getAsString())));
        int page = (int) Math.max(0, parse(p.getOrDefault("page", "0")));
        JsonArray list = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            list.add(found.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    private JsonObject join(JsonObject user, Map<String, String> p) {
        int type = (int) parse(p.getOrDefault("type", "0"));
        JsonObject result;
        JsonObject pay = new JsonObject();
        pay.addProperty("is_need", false);
        if (type == 1 || type == 2) {
            String tradeNo = String.valueOf(System.currentTimeMillis()) + random.nextInt(1000);
            JsonObject order = new JsonObject();
            order.addProperty("price", joinPrice);
            order.addProperty("body", (type == 1 ? "商家入驻: " : "商家认领: ") + p.get("title"));
            orders.put(tradeNo, order);
            JsonObject params = new JsonObject();
            params.addProperty("price", joinPrice);
            params.addProperty("trade_no", tradeNo);
            pay.addProperty("is_need", true);
            pay.add("params", params);
            result = message("提交成功,请完成支付");
        } else if (type == 3) {
            JsonObject place = new JsonObject();
            for (String field : new String[]{"title", "tel", "address", "keywords", "content", "aptitude"}) {
                place.addProperty(field, p.getOrDefault(field, ""));
            }
            JsonArray pics = new JsonArray();
            for (int i = 0; p.containsKey("pics[" + i + "]"); i++) {
                pics.add(p.get("pics[" + i + "]"));
            }
            place.add("pics", pics);
            place.addProperty("lat", String.valueOf(parse(p.get("lat"))));
            place.addProperty("lng", String.valueOf(parse(p.get("lng"))));
            place.addProperty("data_from", 0);
            places.add(place);
            result = message("推荐成功,感谢您的推荐");
        } else if (type == 4) {
            JsonObject place = findPlace(p.get("data"));
            if (place == null) {
                return fail("商家不存在");
            }
            boolean added = phoneAsks.computeIfAbsent(keyOf(place), k -> new HashSet<>()).add(user.get("user_id").getAsString());
            result = message(added ? "已向商家索要电话,商家会尽快回复" : "您已经索要过该商家的电话");
        } else {
            return fail("提交类型错误");
        }
        result.add("pay", pay);
        return ok(result);
    }

    // ---- the map web service (geocoder) ----

    private JsonObject geocode(Map<String, String> p) {
        // The geocoder in this stub never checks a key parameter, unlike the Tencent WebService
        // geocoder, which requires one. It also answers only from the seed's gazetteer rather than
        // from real address data.
        JsonObject json = new JsonObject();
        JsonObject result = new JsonObject();
        if (p.containsKey("location")) {
            String[] parts = p.get("location").split(",");
            double lat = parse(parts[0]);
            double lng = parts.length > 1 ? parse(parts[1]) : Double.NaN;
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                json.addProperty("status", 310);
                json.addProperty("message", "请求参数信息有误");
                return json;
            }
            // Reverse lookup here returns the gazetteer entry nearest by great-circle distance,
            // whatever that distance is, and gives its name as the address.
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement element : gazetteer) {
                JsonObject entry = element.getAsJsonObject();
                double d = metres(lat, lng, entry.get("lat").getAsDouble(), entry.get("lng").getAsDouble());
                if (d < best) {
                    best = d;
                    nearest = entry;
                }
            }
            result.addProperty("address", nearest.get("name").getAsString());
            result.add("ad_info", components(nearest));
        } else {
            // Forward lookup here is a plain substring match: the first gazetteer entry whose name
            // contains the address, or is contained in it, wins. No match, or an empty address,
            // still gives status 0 with an empty result.
            String address = p.getOrDefault("address", "");
            for (JsonElement element : gazetteer) {
                JsonObject entry = element.getAsJsonObject();
                String name = entry.get("name").getAsString();
                if (!address.isEmpty() && (address.contains(name) || name.contains(address))) {
                    JsonObject location = new JsonObject();
                    location.add("lat", entry.get("lat"));
                    location.add("lng", entry.get("lng"));
                    result.add("location", location);
                    result.add("address_components", components(entry));
                    break;
                }
            }
        }
        json.addProperty("status", 0);
        json.addProperty("message", "query ok");
        json.add("result", result);
        return json;
    }

    private static JsonObject components(JsonObject entry) {
        JsonObject parts = new JsonObject();
        for (String field : new String[]{"province", "city", "district"}) {
            parts.add(field, entry.get(field));
        }
        return parts;
    }
}
