/*
 * Gathers device and app facts into a URL-encoded form body and posts it once to the address
 * JsonRequester.getDeviceInfoUrl returns. sendDeviceInfo reads the facts on the caller's thread,
 * where the Context is used, and hands only the finished string and address to a new thread, so
 * the network call does not block the caller. No result is reported back to anyone.
 */
package com.prilatec.sdk.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.prilatec.sdk.JsonRequester;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Collects the device facts the ad server uses (model, OS version, language, app package, screen
 * size) and sends them to the serving host as a form post.
 */
public class DeviceInfoCollector {
    private final Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    /**
     * Builds the form body on the calling thread and posts it once on a background thread. Any
     * failure is ignored; nothing is retried.
     */
    public void sendDeviceInfo() {
        final String body = collect();
        final String target = JsonRequester.getDeviceInfoUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(target, body);
            }
        }, "DeviceInfoCollector").start();
    }

    String collect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each text value passes through encode, so an & or = inside a model name cannot split a
        // field, while the numbers need no encoding. Example: a model "A B" is sent as model=A+B.
        return "model=" + encode(Build.MODEL)
                + "&os=" + encode(Build.VERSION.RELEASE)
                + "&sdk=" + Build.VERSION.SDK_INT
                + "&lang=" + encode(Locale.getDefault().getLanguage())
                + "&package=" + encode(context.getPackageName())
                + "&width=" + metrics.widthPixels
                + "&height=" + metrics.heightPixels;
    }

    private static String encode(String value) {
        try {
            // A null field becomes an empty value rather than the text null. UTF-8 is always
            // supported, so the catch only satisfies the checked exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void post(String target, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the response code makes the connection finish sending the request and wait
            // for the reply. The code itself is not used.
            connection.getResponseCode();
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
