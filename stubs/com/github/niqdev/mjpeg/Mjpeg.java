/*
 * Replacement for the MJPEG view library, which no registry here serves: opens an MJPEG stream
 * over HTTP. The system property stubs.host, when set, replaces the host it connects to.
 */
package com.github.niqdev.mjpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.schedulers.Schedulers;

public class Mjpeg {

    private String mUser = "";
    private String mPassword = "";

    public static Mjpeg newInstance() {
        return new Mjpeg();
    }

    public Mjpeg credential(String user, String password) {
        mUser = user;
        mPassword = password;
        return this;
    }

    /**
     * GETs the address on a background thread and delivers its frame stream, or the error, on the
     * main thread. The timeout applies to connecting and to each read.
     */
    public Observable<MjpegInputStream> open(String url, int timeoutSeconds) {
        Handler main = new Handler(Looper.getMainLooper());
        return Observable.fromCallable(() -> connect(url, timeoutSeconds * 1000))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post));
    }

    private MjpegInputStream connect(String address, int timeout) throws IOException {
        URL url = new URL(address);
        String host = System.getProperty("stubs.host");
        if (host != null) {
            url = new URL(url.getProtocol(), host, url.getPort(), url.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        if (!mUser.isEmpty() || !mPassword.isEmpty()) {
            byte[] token = (mUser + ":" + mPassword).getBytes(StandardCharsets.UTF_8);
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(token, Base64.NO_WRAP));
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " from " + address);
        }
        return new MjpegInputStream(connection.getInputStream());
    }
}
