package com.bralevo.lib.http;

import android.os.Handler;
import android.os.Looper;

import com.bralevo.App;
import com.bralevo.R;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/** Form POSTs to the server (setting server_url), off the main thread. */
public class HttpRequest {
    private static final HttpRequest single = new HttpRequest();

    public static HttpRequest getSingle() {
        return single;
    }

    /**
     * Posts params to the server's path and hands the JSON answer to listener on the main thread;
     * a failed connection gives errcode -1. resultClass names what the caller expects back.
     */
    public void post(final String path, final Map<String, String> params, Class<?> resultClass, final HttpCallBackListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = request(path, params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBack(result);
                    }
                });
            }
        }).start();
    }

    private HttpResult request(String path, Map<String, String> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(App.getContext().getString(R.string.server_url) + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Values go as they are: callers encode what needs it (CallBackActivity sends "#" as %23).
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.append(body.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return new Gson().fromJson(answer, HttpResult.class);
        } catch (Exception e) {
            HttpResult result = new HttpResult();
            result.errcode = -1;
            result.errmsg = "网络连接失败：" + e.getMessage();
            return result;
        }
    }
}
