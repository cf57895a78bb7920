/*
 * Stand-in for the callback server, which in real use rings both phones. It serves
 * POST /apisc/callback on this machine and answers {"errcode":..,"errmsg":..} from what it is sent:
 * 0 for its one account and an all-digit number, 10007 for a number it cannot call back, another
 * code for an unknown account or a wrong password. Not part of the app. Run it with
 *   java stubs/server/CallbackServer.java PORT ACCOUNT PASSWORD
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CallbackServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String account = args[1];
        String password = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apisc/callback", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            byte[] answer = answer(form, account, password).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("callback server on 127.0.0.1:" + port);
    }

    static String answer(Map<String, String> form, String account, String password) {
        String callnum = form.getOrDefault("callnum", "");
        if (!account.equals(form.get("username"))) {
            return json(10001, "账号不存在");
        }
        if (!password.equals(form.get("password"))) {
            return json(10002, "密码错误");
        }
        if (!callnum.matches("\\d+")) {
            return json(10007, "该号码无法回拨");
        }
        System.out.println("calling back " + account + " and " + callnum);
        return json(0, "回拨成功");
    }

    static String json(int errcode, String errmsg) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"}";
    }
}
