/*
 * Stub server: a small working stand-in, for runs and tests on this machine, for the maker's servers that
 * can't be had here. It replaces the token and passport service (nuidun host), the one-key service (oneKey
 * host), single sign-on (sso host), the captcha service (verity hosts), the app store, portal, update feed
 * and APK download, the login kit's passport server, the statistics endpoint, billing (answers unpaid) and
 * the push server (TCP, the app's OCP frames). State is kept in memory; each answer is computed from the
 * request and that state. HTTP serves every host on one port (stub.address, default 127.0.0.1; stub.http.port,
 * default 80) and tells services apart by path; push listens on stub.push.port (default 11011).
 * Tests call start() once and seed and read the state through the static methods below.
 */
package stubserver;

import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.socket.core.OCPParser;
import com.gardatra.mobilewoniu.utils.AES128Util;
import com.gardatra.mobilewoniu.utils.CCppAesHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

    /** A passport with its token and what the services hold for it. Tests may read and change the fields. */
    public static final class Passport {
        public final String name, password, aid, tokenId, tokenData;
        public String phone, aliase = "", state = "1", devNo;
        public boolean vip;
        public final Map<String, String[]> trusted = new LinkedHashMap<>(); // uuid -> {mobileName, createDate}
        public final Map<Integer, String> appStatus = new HashMap<>();        // one-key appId -> open/close
        public final Map<Integer, String> games = new LinkedHashMap<>();      // game id -> "1" checked, "0" not

        Passport(String name, String password, String phone, String aid) {
            this.name = name;
            this.password = password;
            this.phone = phone == null ? "" : phone;
            this.aid = aid;
            this.tokenId = "T" + aid;
            this.tokenData = hex(md5(name + aid + RANDOM.nextLong())).substring(0, 20);
            games.put(101, "1");
            games.put(102, "0");
        }
    }

    /** A login waiting for the phone's confirmation (push TYPE 9 web, 13 game, 14 client). */
    public static final class LoginEvent {
        public final int type;
        public final String eventId, aid, deviceNum, uuid, gameName, deviceName, appId, time, address;
        public String result = "waiting"; // waiting, confirmed, confirmed-always
        public boolean acknowledged;

        LoginEvent(int type, String aid, String gameName, String appId, String address) {
            this.type = type;
            this.aid = aid;
            this.gameName = gameName;
            this.appId = appId;
            this.address = address;
            this.eventId = "E" + (++counter);
            this.deviceNum = "D" + Math.abs(RANDOM.nextInt());
            this.uuid = "U" + Math.abs(RANDOM.nextLong());
            this.deviceName = "PC-" + counter;
            this.time = String.valueOf(System.currentTimeMillis());
        }
    }

    static final Random RANDOM = new Random();
    static final Object LOCK = new Object();
    static final Map<String, Passport> PASSPORTS = new LinkedHashMap<>();    // aid -> passport
    static final Map<String, String> SMS = new HashMap<>();                  // aid|phone -> code
    static final Map<String, String> LAST_SMS = new HashMap<>();             // phone -> code
    static final Map<String, Integer> SMS_LEFT = new HashMap<>();            // aid -> sends left
    static final Map<String, String> TICKETS = new HashMap<>();              // TGT -> aid
    static final Map<String, String> LOGINS = new LinkedHashMap<>();         // sid or game code -> passport name
    static final Set<String> WEB_SIDS = new HashSet<>();                     // sids issued by web pages, not yet used
    static final Set<String> GAME_CODES = new HashSet<>();                   // codes issued by games, not yet used
    static final Map<String, LoginEvent> EVENTS = new LinkedHashMap<>();
    static final Map<String, Socket> PUSH_CLIENTS = new HashMap<>();         // registered device number -> socket
    static final Map<String, String> PUSH_DEVICES = new HashMap<>();         // aid -> device number that registered it
    static final List<Map<String, String>> STATS = new ArrayList<>();
    static final Map<String, String[]> CAPTCHAS = new HashMap<>();           // uuid or token -> {answer, kind}
    static final Map<String, String> KIT_PRE_REGISTER = new HashMap<>();     // uuid -> phone known from the SMS uplink
    static final Map<String, String> KIT_SESSIONS = new HashMap<>();         // sessionId -> aid logged in
    static final Object[][] ONEKEY_APPS = {{1001, "Game One", "G1", 1001}, {1002, "Game Two", "G2", 1002},
            {1003, "Game Two North", "G2N", 1002}};
    static final List<Object[]> STORE = new ArrayList<>();                   // {appId, name, desc, tags, average score, comments, downloads}
    static final String[] GAME_NAMES = {"", "Game One", "Game Two"};
    static String version = "0.0.0";
    static boolean forceUpdate;
    /** When set, downloads answer a ranged request with the whole file (200), as some servers do. */
    public static volatile boolean ignoreRanges;
    static String captchaMode = "none", lastCaptcha; // mode: none, image, dotdot
    static int counter;
    private static final int HTTP_PORT = Integer.getInteger("stub.http.port", 80), PUSH_PORT = Integer.getInteger("stub.push.port", 11011);
    private static boolean started;

    static {
        String[][] seed = {{"Sky Quest", "rpg"}, {"Iron Tide", "war"}, {"Card Hall", "card"}, {"Rune Road", "rpg"},
                {"Pass Keeper", ""}, {"Chat Box", ""}, {"File Pal", ""}};
        for (int i = 0; i < seed.length; i++)
            STORE.add(new Object[]{20000001 + i * 1013, seed[i][0], seed[i][0] + " for phones", seed[i][1],
                    3 + i % 3, 10 * i, 0});
    }

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on " + address() + " http:" + HTTP_PORT + " push:" + PUSH_PORT);
    }

    /** Starts the HTTP and push servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (started)
            return;
        System.setProperty("java.awt.headless", "true");
        java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        HttpServer http = HttpServer.create(new InetSocketAddress(address(), HTTP_PORT), 50);
        http.createContext("/", StubServer::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        ServerSocket push = new ServerSocket(PUSH_PORT, 50, address());
        daemon(() -> {
            while (true) {
                try {
                    Socket s = push.accept();
                    daemon(() -> pushSession(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        started = true;
    }

    // ---------------------------------------------------------------- seeding and state for tests

    public static Passport addPassport(String name, String password, String phone, String aid) {
        synchronized (LOCK) {
            Passport p = new Passport(name, password, phone, aid);
            PASSPORTS.put(aid, p);
            return p;
        }
    }

    public static Passport passport(String aid) {
        synchronized (LOCK) {
            return PASSPORTS.get(aid);
        }
    }

    /** The code the stub 'sent' last to this phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return LAST_SMS.get(phone);
        }
    }

    /** Issues a web login's sid, as the SSO page does when it shows its QR code; it is accepted once. */
    public static String issueWebSid() {
        return issueLogin(WEB_SIDS, "S");
    }

    /** Issues a game login's code, as a game does when it shows its QR code (its address carries it as code=); accepted once. */
    public static String issueGameCode() {
        return issueLogin(GAME_CODES, "G");
    }

    private static String issueLogin(Set<String> pending, String kind) {
        synchronized (LOCK) {
            String code = kind + hex(md5(kind + (++counter) + RANDOM.nextLong())).substring(0, 16);
            pending.add(code);
            return code;
        }
    }

    /** What was logged in through a QR code: the sid (SSO) or the game code, to the passport name. */
    public static String login(String sidOrCode) {
        synchronized (LOCK) {
            return LOGINS.get(sidOrCode);
        }
    }

    /** The device number the app registered with for this aid on the push server, or null. */
    public static String pushRegistered(String aid) {
        synchronized (LOCK) {
            return PUSH_DEVICES.get(aid);
        }
    }

    public static List<Map<String, String>> statistics() {
        synchronized (LOCK) {
            return new ArrayList<>(STATS);
        }
    }

    /** Sets the version the update feed offers. */
    public static void setVersion(String v, boolean force) {
        synchronized (LOCK) {
            version = v;
            forceUpdate = force;
        }
    }

    /** none: no captcha is asked; image: a typed image code; dotdot: the graphic puzzle. */
    public static void setCaptchaMode(String mode) {
        synchronized (LOCK) {
            captchaMode = mode;
        }
    }

    /** The answer of a captcha handed out under this uuid or token. */
    public static String captchaAnswer(String key) {
        synchronized (LOCK) {
            String[] c = CAPTCHAS.get(key);
            return c == null ? null : c[0];
        }
    }

    /** The answer of the image code handed out last (the app picks its uuid itself). */
    public static String lastCaptchaAnswer() {
        synchronized (LOCK) {
            return lastCaptcha;
        }
    }

    /** The phone number that the kit's SMS uplink ("SWA#uuid") brought for this uuid. */
    public static void smsUplink(String uuid, String phone) {
        synchronized (LOCK) {
            KIT_PRE_REGISTER.put(uuid, phone);
        }
    }

    /** The APK the feed offers for a version: generated bytes, the same for the same version. */
    public static byte[] apkBytes(String v) {
        byte[] out = new byte[96 * 1024 + Math.abs(v.hashCode() % 1000)];
        byte[] block = md5(v);
        for (int i = 0; i < out.length; i++) {
            if (i % 16 == 0 && i > 0)
                block = md5(hex(block));
            out[i] = block[i % 16];
        }
        // Only these two bytes match a ZIP (and so APK) header; the rest is chained MD5 output
        // with no archive structure, unlike a real APK, which is a complete ZIP archive.
        out[0] = 'P';
        out[1] = 'K';
        return out;
    }

    /**
     * Pushes a one-key login request (TYPE 9 web, 13 game, 14 client) to the device the passport is bound to,
     * or else to the client that registered the aid.
     * Returns the event, whose result the confirmation sets; its acknowledged flag is set when the app acks.
     */
    public static LoginEvent pushLogin(int type, String aid, String gameName, String appId, String address) {
        synchronized (LOCK) {
            LoginEvent e = new LoginEvent(type, aid, gameName, appId, address);
            EVENTS.put(e.eventId, e);
            Passport p = PASSPORTS.get(aid);
            JSONObject data = new JSONObject();
            put(data, "aid", aid, "passport", p == null ? "" : p.name, "time", e.time, "loginAddress", address,
                    "eventId", e.eventId, "deviceNum", e.deviceNum, "digest", hex(md5(e.eventId + aid)), "uuid", e.uuid,
                    "gameName", gameName == null ? "" : gameName, "deviceName", e.deviceName, "appId", appId == null ? "" : appId);
            JSONObject body = new JSONObject();
            put(body, "TYPE", String.valueOf(type), "MESSAGEID", "M" + e.eventId, "DATA", data);
            // to the device the passport is bound to, else to the one that registered the aid
            Socket s = PUSH_CLIENTS.get(p != null && p.devNo != null && PUSH_CLIENTS.containsKey(p.devNo) ? p.devNo : PUSH_DEVICES.get(aid));
            if (s != null)
                sendFrame(s, (byte) 8, (byte) -1, body.toString());
            return e;
        }
    }

    // ---------------------------------------------------------------- push

    private static void pushSession(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readInt();
                byte[] frame = new byte[4 + length];
                in.readFully(frame, 4, length);
                frame[0] = (byte) (length >>> 24);
                frame[1] = (byte) (length >>> 16);
                frame[2] = (byte) (length >>> 8);
                frame[3] = (byte) length;
                byte[] gc = OCPParser.getGroupAndCommand(frame);
                JSONObject header = new JSONObject(OCPParser.getHeader(frame));
                String text = OCPParser.getResponse(frame);
                JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                synchronized (LOCK) {
                    boolean ok = DataCache.MS_USER_NAME.equals(header.optString("H_APPID"))
                            && DataCache.MS_USER_PWD.equals(header.optString("H_PWD"));
                    if (gc[0] == 0x0F && gc[1] == 0x0F) {
                        sendFrame(s, (byte) 0x0F, (byte) 0x0F, "{}");
                    } else if (gc[0] == 8 && gc[1] == 1) {
                        if (ok) {
                            PUSH_CLIENTS.put(body.optString("CLIENTID"), s);
                            PUSH_DEVICES.put(body.optString("AID"), body.optString("CLIENTID"));
                        }
                        sendFrame(s, ok ? "0" : "1", (byte) 8, (byte) 1, "{}");
                    } else if (gc[0] == 8 && gc[1] == 4) {
                        PUSH_CLIENTS.remove(body.optString("CLIENTID"));
                        PUSH_DEVICES.values().removeIf(v -> v.equals(body.optString("CLIENTID")));
                    } else if (gc[0] == 8 && gc[1] == 2) {
                        LoginEvent e = EVENTS.get(body.optString("MESSAGEID").replaceFirst("^M", ""));
                        if (e != null)
                            e.acknowledged = true;
                    }
                }
            }
        } catch (Exception e) {
            synchronized (LOCK) {
                PUSH_CLIENTS.values().removeIf(v -> v == s);
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Drops every push connection, as a server restart would; the app is to connect again. */
    public static void dropPushConnections() {
        synchronized (LOCK) {
            for (Socket s : PUSH_CLIENTS.values())
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            PUSH_CLIENTS.clear();
            PUSH_DEVICES.clear();
        }
    }

    private static void sendFrame(Socket s, byte group, byte cmd, String body) {
        sendFrame(s, "0", group, cmd, body);
    }

    private static void sendFrame(Socket s, String ret, byte group, byte cmd, String body) {
        try {
            OutputStream out = s.getOutputStream();
            out.write(OCPParser.convertRequestToByte(group, cmd, "{\"H_RET\":\"" + ret + "\"}", body));
            out.flush();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] raw = readAll(x.getRequestBody());
            String text = new String(raw, StandardCharsets.UTF_8);
            String contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = form(x.getRequestURI().getRawQuery(), true);
            boolean kit = path.matches("/passport/(queryConfig|queryMobilePreRegisterInfo|oneKeyTo\\w+|generalLogin)\\.do")
                    || path.startsWith("/billing/") || path.equals("/actionimp.json");
            if (!contentType.contains("json"))
                q.putAll(form(text, !path.startsWith("/billing/"))); // the kit's billing posts its pairs without URL encoding
            if (kit) {
                reply(x, 200, kit(path, q));
                return;
            }
            if (path.endsWith(".apk")) {
                download(x, path);
                return;
            }
            if (path.endsWith(".png")) {
                image(x, path);
                return;
            }
            Object r;
            synchronized (LOCK) {
                if (path.startsWith("/sdk/mobile/"))
                    r = oneKey(x, path, text);
                else if (path.startsWith("/v1/tickets") || path.equals("/barCode2DLogin") || path.equals("/oneKeyLogin"))
                    r = sso(x, path, q);
                else if (path.endsWith(".do") || path.startsWith("/ws/"))
                    r = nuidun(x, path, q);
                else
                    r = other(x, path, q);
            }
            if (r instanceof byte[])
                reply(x, 200, "image/png", (byte[]) r);
            else if (r instanceof Object[])
                reply(x, (Integer) ((Object[]) r)[0], String.valueOf(((Object[]) r)[1]));
            else
                reply(x, 200, String.valueOf(r));
        } catch (Exception e) {
            e.printStackTrace();
            reply(x, 500, "{\"code\":-1,\"message\":\"" + e + "\"}");
        } finally {
            x.close();
        }
    }

    // The token and passport service: form fields dataInfo and securityInfo, signed with the access credentials.
    private static Object nuidun(HttpExchange x, String path, Map<String, String> q) throws Exception {
        if (path.equals("/mobile/servertime.do"))
            return base(1, msg("serverTime", System.currentTimeMillis()));
        JSONObject d = signedDataInfo(q);
        if (d == null)
            return base(10002, "签名错误");
        if (path.equals("/ws/apikaptcha"))
            return kaptcha(d);
        if (path.equals("/ws/checkkaptcha")) {
            String code = d.optString("code").trim();
            String[] c = CAPTCHAS.remove(d.optString("uuid"));
            if (c != null && c[1].equals("dotdot"))
                c = CAPTCHAS.remove(code.substring(code.lastIndexOf(',') + 1));
            if (c == null || !c[0].equalsIgnoreCase(code))
                return base(20120, "验证码错误");
            String passed = "P" + hex(md5(code + RANDOM.nextLong())).substring(0, 16);
            x.getResponseHeaders().set("cnextcheckUuid", "N" + passed.substring(1));
            x.getResponseHeaders().set("cnextcheckTime", String.valueOf(System.currentTimeMillis() + 600000));
            x.getResponseHeaders().set("cpassedUuid", passed);
            return base(1, "ok");
        }
        String otp = d.optString("tokenString", d.optString("dynamicPassword", d.optString("tokenStr")));
        Passport p = find(decode(d.optString("snailPassport", d.optString("account", d.optString("passport")))));
        if (d.has("aid"))
            p = PASSPORTS.get(d.optString("aid"));
        if (d.has("tokenId") && !d.has("aid"))
            p = byTokenId(d.optString("tokenId"));
        switch (path) {
            case "/mobile/applytoken.do":
                if (p == null || !hex(md5(p.password)).equalsIgnoreCase(d.optString("password")))
                    return base(13104, "通行证或密码错误");
                if ("9".equals(p.state))
                    return base(13106, "通行证已冻结");
                if ("2".equals(p.state))
                    return base(13105, "通行证已锁定");
                return base(1, msg("aid", p.aid, "tokenId", p.tokenId, "tokenData", p.tokenData,
                        "serverTime", System.currentTimeMillis(), "mobileNo", p.phone, "aliase", p.aliase));
            case "/mobile/sendtokenmobilecode.do": {
                String phone = p != null && d.optString("mobileNo").isEmpty() ? p.phone : d.optString("mobileNo");
                if (p == null || !phone.matches("1\\d{10}"))
                    return base(10001, "参数错误");
                int left = SMS_LEFT.getOrDefault(p.aid, 5);
                if (left <= 0)
                    return base(13150, "今日短信次数已用完");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                SMS.put(p.aid + "|" + phone, code);
                LAST_SMS.put(phone, code);
                SMS_LEFT.put(p.aid, left - 1);
                return base(1, "验证码已发送").put("data", new JSONObject().put("remainderCounts", left - 1));
            }
            case "/mobile/tokenmobileauth.do": {
                Object refused = bind(p, d);
                return refused != null ? base(13120, (String) refused) : base(1, msg("tokenId", p.tokenId, "tokenData", p.tokenData));
            }
            case "/mobile/tokentimesync.do":
                return p != null && otpOk(p, otp) ? base(1, "ok") : base(13120, "动态密码错误");
            case "/mobile/find/securetokens.do": {
                JSONArray a = new JSONArray();
                for (String aid : d.optString("aids").split(",")) {
                    Passport b = PASSPORTS.get(aid.trim());
                    if (b != null)
                        a.put(new JSONObject().put("aid", b.aid).put("devNo", b.devNo == null ? "" : b.devNo).put("isVip", b.vip));
                }
                return base(1, a.toString());
            }
            case "/mobile/passport/state.do":
                return p == null ? base(13104, "通行证不存在") : base(1, msg("aid", p.aid, "state", p.state));
            case "/passport/lock.do":
            case "/passport/unlock.do":
                if (p == null)
                    return base(13104, "通行证不存在");
                if (!otpOk(p, otp))
                    return base(13120, "动态密码错误");
                if ("9".equals(p.state))
                    return base(13106, "通行证已冻结");
                p.state = path.equals("/passport/lock.do") ? "2" : "1";
                return base(1, "ok");
            case "/passport/status/search.do": {
                JSONObject o = base(p == null ? 13104 : 1, p == null ? "通行证不存在" : "ok");
                JSONArray a = new JSONArray();
                if (p != null)
                    a.put(new JSONObject().put("account", p.name).put("mobile", p.phone));
                return o.put("accountInfo", a);
            }
            case "/passport/security/securetoken/unbinding.do":
                if (p == null)
                    return base(13104, "通行证不存在");
                if (!d.optString("devNo").equals(p.devNo))
                    return base(61010, "设备未确认");
                if (!otpOk(p, otp))
                    return base(13120, "动态密码错误");
                if (!smsOk(p, p.phone, d.optString("validateCode")))
                    return base(13121, "短信验证码错误");
                p.devNo = null;
                p.trusted.clear();
                return base(1, "解绑成功");
            case "/mobile/validateTokenPasswordAndLogin.do": {
                if (p == null)
                    return base(13104, "通行证不存在");
                if (!"1".equals(p.state))
                    return base(13105, "通行证已锁定");
                if (!otpOk(p, otp))
                    return base(13120, "动态密码错误");
                String data = decode(d.optString("data"));
                String code = form(data.substring(data.indexOf('?') + 1), true).get("code");
                if (!GAME_CODES.remove(code))
                    return base(13130, "二维码已失效");
                LOGINS.put(code, p.name);
                return base(1, "登录成功");
            }
            case "/mobile/gameopenstatus.do": {
                if (p == null || !otpOk(p, otp))
                    return base(13120, "动态密码错误");
                JSONArray a = new JSONArray();
                for (Map.Entry<Integer, String> g : p.games.entrySet())
                    a.put(new JSONObject().put("S_TYPE", "4").put("S_GAME_NAME", GAME_NAMES[g.getKey() - 100])
                            .put("S_STATE", g.getValue()).put("N_GAME_ID", g.getKey()).toString());
                return base(1, a.toString());
            }
            case "/mobile/changegameopenstatusnew.do": {
                int gameId = d.optInt("gameId", -1);
                if (p == null || !otpOk(p, otp))
                    return base(13120, "动态密码错误");
                if (!p.games.containsKey(gameId))
                    return base(10001, "游戏不存在");
                String code = d.optString("validateCode");
                if (!code.isEmpty() && !smsOk(p, p.phone, code))
                    return base(13121, "短信验证码错误");
                p.games.put(gameId, "1".equals(d.optString("openStatus")) ? "1" : "0");
                return base(1, "修改成功");
            }
            case "/fbi/passport/querySecurityDevice.do": {
                if (p == null)
                    return base(13104, "通行证不存在");
                if (p.trusted.isEmpty())
                    return base(10007, "当前设备不是可信设备");
                JSONArray a = new JSONArray();
                for (Map.Entry<String, String[]> t : p.trusted.entrySet())
                    a.put(new JSONObject().put("UUID", t.getKey()).put("MOBILENAME", t.getValue()[0]).put("CREATEDATE", t.getValue()[1]));
                return base(1, "ok").put("data", a.toString());
            }
            case "/fbi/passport/saveSecurityDevice.do": {
                String uuid = decode(d.optString("uuid"));
                if (p == null || uuid.isEmpty())
                    return base(10001, "参数错误");
                if (p.trusted.containsKey(uuid))
                    return base(13140, "设备已是可信设备");
                trust(p, uuid, decode(d.optString("mobileName")));
                return base(1, "ok");
            }
            case "/fbi/passport/delSecurityDevice.do":
                if (p == null || p.trusted.remove(decode(d.optString("uuid"))) == null)
                    return base(10008, "设备不存在");
                return base(1, "ok");
            case "/login/send/loginer/msg.do": {
                LoginEvent e = null;
                for (LoginEvent c : EVENTS.values())
                    if (c.uuid.equals(d.optString("uuid")))
                        e = c;
                if (e == null || e.type != 13)
                    return base(10001, "登录请求不存在");
                if (!otpOk(PASSPORTS.get(e.aid), otp))
                    return base(13120, "动态密码错误");
                e.result = "confirmed";
                return base(1, "登录成功");
            }
            default:
                return new Object[]{404, base(404, "no such service: " + path)};
        }
    }

    /** Checks the token, passcode and SMS code of a phone binding and binds this device; null when done. */
    private static String bind(Passport p, JSONObject d) {
        String phone = d.optString("mobileNo");
        if (p == null || !p.tokenId.equals(d.optString("tokenId")))
            return "通行证不存在";
        if (!otpOk(p, d.optString("tokenString")))
            return "动态密码错误";
        if (!smsOk(p, phone, d.optString("validateCode")))
            return "短信验证码错误";
        if (!p.phone.isEmpty() && !p.phone.equals(phone))
            return "手机号与密保手机不一致";
        p.phone = phone;
        p.aliase = phone;
        p.devNo = d.optString("devNo");
        p.trusted.clear();
        trust(p, p.devNo, d.optString("mobileName"));
        return null;
    }

    // The one-key service: JSON bodies, signed headers, replies {"code":"success"|error,"message","data"}.
    private static Object oneKey(HttpExchange x, String path, String body) throws Exception {
        if (!msSigned(x, path, body, ""))
            return ms("006009", "签名错误", null);
        JSONObject b = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        String[] s = path.substring("/sdk/mobile/device/".length()).split("/");
        if (path.equals("/sdk/mobile/device/apps")) {
            JSONArray a = new JSONArray();
            for (Object[] app : ONEKEY_APPS)
                a.put(new JSONObject().put("appId", app[0]).put("appName", app[1]).put("appShortName", app[2])
                        .put("appIcon", "http://" + host(x) + "/img/app/" + app[0] + ".png").put("status", 1)
                        .put("updateTime", "2020-01-01 00:00:00").put("parentAppId", app[3]));
            return ms("success", "", a);
        }
        if (path.startsWith("/sdk/mobile/device/apps/security/status/") && s.length >= 5) {
            Passport p = PASSPORTS.get(s[3]);
            int appId = Integer.parseInt(s[4]);
            if (p == null)
                return ms("006001", "用户不存在", null);
            if (s.length > 5 && !b.optString("deviceNo").equals(p.devNo))
                return ms("006002", "设备未绑定", null);
            if (s.length > 5 && s[5].equals("close") && !otpOk(p, b.optString("mobileToken")))
                return ms("006003", "动态密码错误", null);
            if (s.length > 5)
                p.appStatus.put(appId, s[5].equals("open") ? "open" : "close");
            return ms("success", "", new JSONObject().put("status", p.appStatus.getOrDefault(appId, "close")));
        }
        if (path.equals("/sdk/mobile/device/secureToken/binding")) {
            Passport p = PASSPORTS.get(b.optString("aid"));
            String refused = bind(p, b);
            return refused != null ? ms("006004", refused, null) : ms("success", "绑定成功", new JSONObject().put("loginMobile", p.phone));
        }
        if (s.length == 3 && s[0].equals("secureToken") && s[2].equals("deviceNo")) {
            Passport p = PASSPORTS.containsKey(s[1]) ? PASSPORTS.get(s[1]) : byTokenId(s[1]);
            if (p == null || !otpOk(p, b.optString("mobileToken")))
                return ms("006003", "动态密码错误", null);
            p.trusted.remove(p.devNo);
            p.devNo = b.optString("deviceNo");
            trust(p, p.devNo, b.optString("mobileName"));
            return ms("success", "", null);
        }
        if (s.length == 3 && s[1].equals("login")) {
            LoginEvent e = EVENTS.get(s[2]);
            Passport p = PASSPORTS.get(b.optString("userId"));
            if (e == null || e.type != 14 || !String.valueOf(e.appId).equals(s[0]) || p == null || !p.aid.equals(e.aid))
                return ms("006005", "登录请求不存在", null);
            if (!e.result.equals("waiting"))
                return ms("006010", "请求过于频繁", null);
            if (!otpOk(p, b.optString("tokenCode")))
                return ms("006003", "动态密码错误", null);
            e.result = b.has("deviceNo") ? "confirmed-always" : "confirmed";
            return ms("success", "登录成功", new JSONObject().put("eventId", e.eventId));
        }
        return new Object[]{404, ms("006404", "no such service: " + path, null)};
    }

    // Single sign-on: tickets, QR-code login with the AES-encrypted password, one-key web login.
    private static Object sso(HttpExchange x, String path, Map<String, String> q) throws Exception {
        if (path.equals("/v1/tickets")) {
            Passport p = find(q.get("username"));
            String error = p == null ? "AccountNotFoundException" : "9".equals(p.state) ? "AccountStateException"
                    : "2".equals(p.state) ? "AccountLockedException" : !otpOk(p, q.get("tokenString")) ? "FailedLoginException" : null;
            if (error != null)
                return new Object[]{401, new JSONObject().put("code", error).put("message", error)};
            String tgt = "TGT-" + (++counter) + "-" + hex(md5(p.aid + RANDOM.nextLong())).substring(0, 16);
            TICKETS.put(tgt, p.aid);
            return new Object[]{200, "<html><body><form action=\"http://" + host(x) + "/v1/tickets/" + tgt
                    + "\" method=\"POST\"><input type=\"text\" name=\"service\" value=\"\"></form></body></html>"};
        }
        if (path.equals("/barCode2DLogin")) {
            Passport p = PASSPORTS.get(TICKETS.get(q.get("tgt")));
            String sid = q.get("sid");
            if (p == null || sid == null || sid.isEmpty())
                return new Object[]{400, "登录票据无效"};
            byte[] secret = Base64.getMimeDecoder().decode(URLDecoder.decode(q.get("pwd"), "UTF-8"));
            String pwd = new String(AES128Util.decrypt(secret, p.aid.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            if (!pwd.equals(p.password))
                return new Object[]{400, "密码错误"};
            if (!WEB_SIDS.remove(sid))
                return new Object[]{400, "二维码已失效"};
            LOGINS.put(sid, p.name);
            return "success";
        }
        LoginEvent e = EVENTS.get(q.get("eventId"));
        boolean ok = e != null && e.type == 9 && e.deviceNum.equals(q.get("deviceNum")) && e.result.equals("waiting")
                && otpOk(PASSPORTS.get(e.aid), q.get("dynamicPassword"));
        if (ok)
            e.result = "confirmed";
        return String.valueOf(ok);
    }

    // Store, portal, update feed, captcha tiles, statistics and billing.
    private static Object other(HttpExchange x, String path, Map<String, String> q) throws Exception {
        String h = "http://" + host(x);
        if (path.matches("/cms/freestore/android/mobileApps/collection/\\d+/\\d+_\\d+\\.json")) {
            JSONArray header = new JSONArray().put("nAppId").put("cIcon").put("sAppName").put("cDownloadUrl").put("sAppDesc").put("cTags");
            JSONArray rows = new JSONArray();
            for (Object[] a : STORE)
                rows.put(new JSONArray().put(a[0]).put(h + "/img/icon/" + a[0] + ".png").put(a[1])
                        .put(h + "/store/apk/" + a[0] + ".apk").put(a[2]).put(a[3]));
            JSONObject list = new JSONObject().put("page", new JSONObject().put("iTotalRowCount", STORE.size()))
                    .put("header", header).put("data", rows);
            return new JSONObject().put("code", 0).put("list", list.toString());
        }
        if (path.matches("/appSpace/0/\\d+/\\d+/\\d+/detail\\.json")) {
            String id = path.split("/")[5];
            for (Object[] a : STORE)
                if (String.valueOf(a[0]).equals(id))
                    return new JSONObject().put("code", 0).put("item", new JSONObject().put("sAppName", a[1]).put("sAppDesc", a[2])
                            .put("cDownloadUrl", h + "/store/apk/" + id + ".apk").put("nScore", String.valueOf((Integer) a[4] * (Integer) a[5]))
                            .put("iCommentTimes", a[5]).put("iDownloadTimes", a[6]).put("iSize", apkBytes("store-" + id).length)
                            .put("cIcon", h + "/img/icon/" + id + ".png")
                            .put("cPicUrl", h + "/img/shot/" + id + "/1.png|" + h + "/img/shot/" + id + "/2.png").toString());
            return new Object[]{404, new JSONObject().put("code", 404).put("message", "no such app")};
        }
        if (path.matches("/security/version_android(_2)?\\.json"))
            return new JSONObject().put("data", new JSONObject().put("isforce", forceUpdate).put("appversion", version)
                    .put("apppath", h + "/security/apk/Security-" + version + ".apk").toString());
        if (path.equals("/api/channel/594")) {
            StringBuilder page = new StringBuilder("<html><body><h1>Channel 594</h1>");
            for (Object[] a : STORE)
                page.append("<p><a href=\"").append(h).append("/store/apk/").append(a[0]).append(".apk\">").append(a[1]).append("</a></p>");
            return page.append("</body></html>").toString();
        }
        if (path.equals("/cloud/captcha/v2/token")) {
            if (!msSigned(x, path, "", ""))
                return ms("-90001", "签名错误", null);
            String token = "CT" + (++counter);
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < 4; i++)
                answer.append(RANDOM.nextInt(4)).append(',');
            CAPTCHAS.put(token, new String[]{answer + token, "dotdot"});
            return ms("success", "", new JSONObject().put("columns", 4).put("rows", 4).put("token", token));
        }
        if (path.equals("/cloud/captcha/v2/get")) {
            String[] c = CAPTCHAS.get(q.get("token"));
            if (!msSigned(x, path, "", q.get("token") + q.get("width")))
                return ms("-90001", "签名错误", null);
            if (c == null)
                return new Object[]{404, ms("-90002", "token invalid", null)};
            int w = Math.max(40, Integer.parseInt(q.getOrDefault("width", "80"))), side = w / 4;
            String[] rows = c[0].split(",");
            BufferedImage img = new BufferedImage(side * 4, side * 4, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            for (int col = 0; col < 4; col++)
                for (int row = 0; row < 4; row++) {
                    boolean right = String.valueOf(row).equals(rows[col]);
                    g.setColor(right ? new Color(0x2E7D32) : new Color(0xB0BEC5));
                    g.fillRect(col * side, row * side, side, side);
                    g.setColor(Color.WHITE);
                    g.fillOval(col * side + side / 4, row * side + side / 4, side / 2, side / 2);
                }
            return png(img);
        }
        return new Object[]{404, base(404, "no such service: " + path)};
    }

    // The login kit's passport server (LoginDispatcher), its billing (a stand-in: it knows the login and answers unpaid), and statistics.
    private static String kit(String path, Map<String, String> q) throws Exception {
        synchronized (LOCK) {
            Passport live = PASSPORTS.get(KIT_SESSIONS.get(q.get("sessionId")));
            if (live != null && !live.aid.equals(q.get("aid")))
                live = null;
            switch (path) {
                case "/actionimp.json": {
                    long sum = 0;
                    for (String k : new String[]{"game_id", "server_id", "act_id"})
                        sum += q.getOrDefault(k, "").matches("-?\\d+") ? Long.parseLong(q.get(k)) : 0;
                    if (!hex(md5(sum + q.getOrDefault("acount", ""))).equalsIgnoreCase(q.get("v_key")))
                        return base(0, "v_key error").toString();
                    STATS.add(q);
                    return base(1, "ok").toString();
                }
                case "/billing/isLogin.do":
                case "/billing/queryBalance.do":
                case "/billing/buy.do":
                    return (live == null ? new JSONObject().put("code", 1).put("msg", "登录已失效")
                            : path.endsWith("isLogin.do") ? new JSONObject().put("code", 0).put("msg", "ok").put("uid", "U" + live.aid)
                            : path.endsWith("queryBalance.do") ? new JSONObject().put("code", 0).put("balance", 0)
                            : new JSONObject().put("code", 2).put("msg", "未支付")).toString();
                case "/passport/queryConfig.do":
                    return base(1, "ok").put("data", new JSONArray().put(new JSONObject().put("sendSms", true)
                            .put("sendState", 1).put("receiveState", 1).put("targetNumber", "10690000"))).toString();
                case "/passport/queryMobilePreRegisterInfo.do": {
                    String phone = KIT_PRE_REGISTER.getOrDefault(q.get("uuid"), "");
                    Passport p = phone.isEmpty() ? null : findByPhone(phone);
                    return new JSONObject().put("mobile", phone).put("aid", p == null ? "" : p.aid)
                            .put("mobileType", phone.isEmpty() ? "" : "1").toString();
                }
                case "/passport/oneKeyToRegister.do": {
                    String name = unbase64(q.get("userName"));
                    if (name.isEmpty() || find(name) != null || findByPhone(name) != null)
                        return base(13107, "账号已存在").toString();
                    String aid = String.valueOf(300000000 + (++counter));
                    Passport p = addPassport(name, q.getOrDefault("pwd", ""), name.matches("1\\d{10}") ? name : "", aid);
                    p.aliase = p.phone;
                    return base(1, "ok").put("aid", aid).toString();
                }
                case "/passport/oneKeyToLogin.do":
                case "/passport/generalLogin.do": {
                    boolean general = path.endsWith("generalLogin.do");
                    Passport p = general ? find(unbase64(q.get("account"))) : PASSPORTS.get(q.get("aid"));
                    if (!general && p != null && (p.phone.isEmpty() || !p.phone.equals(KIT_PRE_REGISTER.get(q.get("uuid")))))
                        p = null; // one-key login only for the device whose SMS brought the passport's number
                    if (p == null || (general && !hex(md5(p.password)).equalsIgnoreCase(q.get("pwd"))))
                        return base(13104, "账号或密码错误").toString();
                    if (!"1".equals(p.state))
                        return base("2".equals(p.state) ? 13105 : 13106, "账号不可用").toString();
                    String sessionId = "S" + hex(md5(p.aid + RANDOM.nextLong()));
                    KIT_SESSIONS.put(sessionId, p.aid);
                    return base(1, "ok").put("sessionId", sessionId).put("account", p.name).put("aid", p.aid).toString();
                }
                case "/passport/oneKeyToLogout.do": {
                    boolean ended = KIT_SESSIONS.values().removeIf(aid -> aid.equals(q.get("aid")));
                    return base(ended ? 1 : 0, "ok").toString();
                }
                default:
                    return base(404, "no such service: " + path).toString();
            }
        }
    }

    private static Object kaptcha(JSONObject d) throws Exception {
        String uuid = d.optString("uuid");
        if (captchaMode.equals("dotdot")) {
            CAPTCHAS.put(uuid, new String[]{null, "dotdot"});
            return base(20119, "need").put("ct", "dotdot");
        }
        if (!captchaMode.equals("image"))
            return base(20104, "no captcha needed");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CAPTCHAS.put(uuid, new String[]{code, "image"});
        lastCaptcha = code;
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLACK);
        int[][] segs = {{0, 0, 1, 0}, {1, 0, 1, 1}, {1, 1, 1, 2}, {0, 2, 1, 2}, {0, 1, 0, 2}, {0, 0, 0, 1}, {0, 1, 1, 1}};
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < 4; i++)
            for (int s = 0; s < 7; s++)
                if ((masks[code.charAt(i) - '0'] >> s & 1) != 0) {
                    int[] v = segs[s];
                    g.fillRect(10 + i * 22 + v[0] * 12, 6 + v[1] * 12, (v[2] - v[0]) * 12 + 3, (v[3] - v[1]) * 12 + 3);
                }
        return png(img);
    }

    // ---------------------------------------------------------------- files and images

    private static void download(HttpExchange x, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        String key = path.startsWith("/security/apk/Security-") ? name.substring("Security-".length()) : "store-" + name;
        synchronized (LOCK) {
            for (Object[] a : STORE)
                if (("store-" + a[0]).equals(key))
                    a[6] = (Integer) a[6] + 1;
        }
        byte[] data = apkBytes(key);
        String range = ignoreRanges ? null : x.getRequestHeaders().getFirst("Range");
        int from = 0;
        // Unlike standard HTTP range handling, only the start of a single bytes=start- or
        // bytes=start-end range is used and the file is always sent from there to its end, so an
        // end is ignored; a suffix range (bytes=-n), several ranges or another unit fail the match
        // and get a 206 with the whole file.
        if (range != null && range.matches("bytes=\\d+-\\d*"))
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from >= data.length) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            x.sendResponseHeaders(416, -1);
            return;
        }
        if (range != null)
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        x.sendResponseHeaders(range != null ? 206 : 200, data.length - from);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    private static void image(HttpExchange x, String path) throws IOException {
        int hash = path.hashCode();
        BufferedImage img = new BufferedImage(96, path.contains("/shot/") ? 160 : 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((hash & 0xFF) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.WHITE);
        g.fillRect(12, 12, img.getWidth() - 24, 8);
        reply(x, 200, "image/png", png(img));
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- checks

    /** dataInfo when securityInfo carries the app's access credentials and verifyStr = MD5(id+pwd+type+dataInfo+"json"+seed). */
    private static JSONObject signedDataInfo(Map<String, String> q) throws Exception {
        String dataInfo = q.get("dataInfo"), securityInfo = q.get("securityInfo");
        if (dataInfo == null || securityInfo == null)
            return null;
        JSONObject s = new JSONObject(securityInfo);
        String[] c = credentials();
        if (!c[0].equals(s.optString("accessId")) || !c[1].equals(s.optString("accessPasswd")) || !c[2].equals(s.optString("accessType")))
            return null;
        String expected = hex(md5(c[0] + c[1] + c[2] + dataInfo + "json" + c[3]));
        String udd = q.get("udd"); // the captcha calls add udd = MD5(gameId + verifyStr), uddv = MD5(udd + verifyStr + seed)
        if (udd != null && !hex(md5(udd + expected + c[3])).equalsIgnoreCase(q.get("uddv")))
            return null;
        return expected.equalsIgnoreCase(s.optString("verifyStr")) ? new JSONObject(dataInfo) : null;
    }

    /** The signed headers: accessVerify = MD5(body + path + header values sorted by name + query values sorted by name + seed). */
    private static boolean msSigned(HttpExchange x, String path, String body, String params) {
        String[] c = credentials();
        com.sun.net.httpserver.Headers h = x.getRequestHeaders();
        if (!c[0].equals(h.getFirst("accessId")) || !c[1].equals(h.getFirst("accessPasswd")) || !c[2].equals(h.getFirst("accessType")))
            return false;
        String verify = String.valueOf(h.getFirst("accessVerify"));
        String sign = hex(md5(body + path + c[0] + c[1] + c[2] + h.getFirst("second") + h.getFirst("signVersion") + params + c[3]));
        return verify.equalsIgnoreCase(sign);
    }

    /** The app's access credentials: id, password, type, seed. */
    private static String[] credentials() {
        CCppAesHelper c = CCppAesHelper.getInstance();
        return new String[]{c.getFieldVar(0), c.getFieldVar(1), c.getFieldVar(2), c.getFieldVar(3)};
    }

    /** The 8-digit passcode of this minute, or of the one before or after, by the app's own rule. */
    private static boolean otpOk(Passport p, String code) {
        if (p == null || code == null)
            return false;
        for (int drift = -1; drift <= 1; drift++)
            if (code.equals(CCppAesHelper.getInstance().getPasspodNum(p.tokenData, drift)))
                return true;
        return false;
    }

    private static boolean smsOk(Passport p, String phone, String code) {
        String sent = SMS.get(p.aid + "|" + phone);
        if (sent == null || !sent.equals(code))
            return false;
        SMS.remove(p.aid + "|" + phone);
        return true;
    }

    private static void trust(Passport p, String uuid, String mobileName) {
        p.trusted.put(uuid, new String[]{mobileName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
    }

    private static Passport find(String key) {
        if (key == null || key.isEmpty())
            return null;
        for (Passport p : PASSPORTS.values())
            if (p.name.equalsIgnoreCase(key) || (!p.aliase.isEmpty() && p.aliase.equalsIgnoreCase(key)))
                return p;
        return null;
    }

    private static Passport findByPhone(String phone) {
        for (Passport p : PASSPORTS.values())
            if (p.phone.equals(phone) || p.aliase.equals(phone))
                return p;
        return null;
    }

    private static Passport byTokenId(String tokenId) {
        for (Passport p : PASSPORTS.values())
            if (p.tokenId.equals(tokenId))
                return p;
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject base(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("msgcode", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object in text form, as the services put it into "message". */
    private static String msg(Object... pairs) {
        JSONObject o = new JSONObject();
        put(o, pairs);
        return o.toString();
    }

    private static void put(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2)
                if (pairs[i + 1] != null)
                    o.put((String) pairs[i], pairs[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ms(String code, String message, Object data) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static Map<String, String> form(String text, boolean urlEncoded) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
            return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(urlEncoded ? decode(k) : k, urlEncoded ? decode(v) : v);
        }
        return m;
    }

    /** EncryptUtils.encode of the login kit: URL-safe Base64 without padding. */
    private static String unbase64(String s) {
        try {
            return new String(Base64.getUrlDecoder().decode(s == null ? "" : s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String host(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Host");
        return h == null ? address().getHostAddress() : h;
    }

    private static InetAddress address() {
        try {
            return InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange x, int status, String body) throws IOException {
        boolean json = body.startsWith("{") || body.startsWith("[");
        reply(x, status, json ? "application/json;charset=UTF-8" : body.startsWith("<") ? "text/html;charset=UTF-8"
                : "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte v : b)
            sb.append(Character.forDigit((v >> 4) & 15, 16)).append(Character.forDigit(v & 15, 16)); // String.format made each APK take seconds
        return sb.toString();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-push");
        t.setDaemon(true);
        t.start();
    }
}
