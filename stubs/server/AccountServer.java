/*
 * Stand-in for the app's account server (the real one cannot be reached here): a small HTTP server
 * on loopback that answers the form-encoded POSTs of network.ApiClient ("method" + params) for the
 * passport.* methods and feedback.submit. Users and sent codes live in memory; each sent code is
 * printed to stdout ("[AccountServer] code for <mobile>: <code>") so a person can read it.
 * Start by hand: java -cp target/classes server.AccountServer 8080
 * and store http://127.0.0.1:8080/ in the app's "api_base_url" preference.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import utils.Md5Utils;

public final class AccountServer {
    private static final class User {
        final int id;
        String passwordMd5;

        User(int id, String passwordMd5) {
            this.id = id;
            this.passwordMd5 = passwordMd5;
        }
    }

    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback port (tests). */
    public static AccountServer start() throws IOException {
        return new AccountServer(0);
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[AccountServer] listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last code sent to this mobile, as printed in the log. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized String answer(Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "");
        switch (form.getOrDefault("method", "")) {
            case "passport.regcode": {
                if (!mobile.matches("1\\d{10}")) return msg("手机号格式错误");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("[AccountServer] code for " + mobile + ": " + code);
                return msg("OK");
            }
            case "passport.checkcode":
                return msg(codeMatches(mobile, form.get("key")) ? "OK" : "验证码错误");
            case "passport.registerByMobile": {
                if (users.containsKey(mobile)) return msg("该手机号已注册");
                if (!codeMatches(mobile, form.get("code"))) return msg("验证码错误");
                String password = form.getOrDefault("password", "");
                if (password.isEmpty()) return msg("密码不能为空");
                codes.remove(mobile);
                users.put(mobile, new User(nextId++, Md5Utils.md5(password)));
                return msg("OK");
            }
            case "passport.loginMobile": {
                User user = users.get(mobile);
                if (user == null) return msg("用户不存在");
                if (!user.passwordMd5.equalsIgnoreCase(form.getOrDefault("password", ""))) return msg("密码错误");
                return "{\"code\":0,\"msg\":\"OK\",\"data\":{\"id\":" + user.id + ",\"mobile\":\"" + mobile + "\",\"vip\":0,\"viptime\":\"\"}}";
            }
            case "passport.setPassByFind": {
                User user = users.get(mobile);
                if (user == null) return msg("用户不存在");
                if (!codeMatches(mobile, form.get("code"))) return msg("验证码错误");
                String passwordMd5 = form.getOrDefault("password", "");
                if (passwordMd5.isEmpty()) return msg("密码不能为空");
                codes.remove(mobile);
                user.passwordMd5 = passwordMd5.toLowerCase();
                return msg("OK");
            }
            case "passport.unregister":
                return msg(users.values().removeIf(u -> String.valueOf(u.id).equals(form.get("id"))) ? "OK" : "用户不存在");
            case "feedback.submit":
                return msg(form.getOrDefault("content", "").trim().isEmpty() ? "内容不能为空" : "OK");
            default:
                return msg("未知方法");
        }
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private static String msg(String text) {
        return "{\"code\":" + ("OK".equals(text) ? 0 : 1) + ",\"msg\":\"" + text + "\"}";
    }
}
