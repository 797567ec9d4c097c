/*
 * Stand-in for the SDK's account server, which can't be had here. It keeps everything in memory and
 * answers the three endpoints that the register screens call, under /sdk/:
 *   getcode.php      mobile (11 digits) -> a random 6-digit code, printed on the console in place of the SMS
 *   register.php     type "0": mobile + its code + password; type "1": username + password; a name is taken once
 *   getusername.php  a generated user name that no account has yet
 * Replies are JSON: {"code":1,...} on success, {"code":0,"msg":"..."} on a refusal.
 * Run alone: java stubs/server/accountserver/AccountServer.java [port]   (default 8080, on 127.0.0.1)
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class AccountServer {
    private final HttpServer server;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUid = 10000;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handle("/sdk/getcode.php", this::getCode);
        handle("/sdk/register.php", this::register);
        handle("/sdk/getusername.php", params -> json("code", 1, "msg", "", "username", newUserName()));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("account server stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to this mobile: what the user reads in the SMS. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    private synchronized String getCode(Map<String, String> params) {
        String mobile = params.get("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return refuse("手机号格式不对");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return json("code", 1, "msg", "验证码已发送");
    }

    private synchronized String register(Map<String, String> params) {
        String type = params.get("type");
        String mobile = "";
        String name = params.get("username");
        if ("0".equals(type)) {
            mobile = params.get("mobile");
            String code = params.get("code");
            if (code == null || !code.equals(codes.get(mobile))) {
                return refuse("验证码错误");
            }
            name = mobile;
        } else if (!"1".equals(type)) {
            return refuse("注册类型错误");
        }
        String password = params.get("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return refuse("用户名或密码不能为空");
        }
        if (accounts.containsKey(name)) {
            return refuse("用户名已存在");
        }
        accounts.put(name, password);
        codes.remove(mobile);
        long time = System.currentTimeMillis() / 1000;
        return json("code", 1, "msg", "注册成功", "app_username", name, "app_sign", md5(name + time),
                "app_logintime", time, "uid", String.valueOf(++lastUid), "mobile", mobile);
    }

    private synchronized String newUserName() {
        String name;
        do {
            name = "ttw" + String.format("%06d", random.nextInt(1000000));
        } while (accounts.containsKey(name));
        return name;
    }

    private void handle(String path, Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            byte[] reply = answer.apply(params(exchange)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    /** Query fields, and form fields of a POST. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String refuse(String msg) {
        return json("code", 0, "msg", msg);
    }

    /** A flat JSON object from name, value pairs; numbers stay numbers. */
    private static String json(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i]));
            json.append(':').append(pairs[i + 1] instanceof Number ? pairs[i + 1] : quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(Object value) {
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
