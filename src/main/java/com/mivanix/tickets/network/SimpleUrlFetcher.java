/*
 * Fetches a URL with a GET on a single background thread and passes the body or the failure to a
 * BasicCallback on the handler's thread, without any dialog. run checks connectivity first and
 * returns early when offline. Otherwise only a 200 response is read and reported through onSuccess
 * with successCode. Every failure path reports errorCode, so callers can tell them apart only by
 * the exception argument. That argument is null when offline or on a non-200 response.
 */
package com.mivanix.tickets.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleUrlFetcher implements Runnable {

    Context context;
    ExecutorService executor;
    String url;
    /**
     * The Handler is bound to the constructing thread's looper, which is where every callback
     * runs.
     */
    Handler handler = new Handler();
    /**
     * These fixed values, -1 and 0 unless a caller changes them, are reported instead of the HTTP
     * status.
     */
    public int errorCode = -1;
    public int successCode = 0;

    /**
     * This no-op default keeps run from failing when setListener was never called.
     */
    public BasicCallback listener= new BasicCallback() {
        public void onSuccess(final String response,final int code) {

        }

        public void onError(final Exception exception,final int code) {

        }

    };

    public SimpleUrlFetcher(Context context, String url) {
        this.context= context;
        this.url = url;

    }

    public void start(){
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    @Override
    public void run() {
        if (NetworkUtil.isOnline(context) == false) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError( null, errorCode);
                    Log.i("NetTask","Check onError no access net");
                }
            });

            // The early return means no connection is opened while offline.
            return;
        }
        Boolean error = false;
        final StringBuffer buffer = new StringBuffer();
        final Exception exception;
        try {
            URL myUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            // getResponseCode sends the request, and only exactly 200 is treated as success.
            int Response = connection.getResponseCode();
            if (Response == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                int read;
                // The body is read char by char, keeping line breaks, and decoded with the
                // platform default charset.
                while ((read = reader.read()) != -1) {
                    buffer.append((char) read);
                }
            } else {
                error=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError( null, errorCode);
                    }
                });
            }

            connection.disconnect();
        } catch (final Exception e) {
            exception=e;
            error=true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("NetTask","Async Catch Error: " + e.toString());
                    listener.onError( exception, errorCode);

                }
            });
        }
        // error makes sure that each request posts either a success or one error, never both.
        if(!error){
            handler.post(new Runnable() {
                @Override
                public void run() {

                        listener.onSuccess(buffer.toString(), successCode);


                }
            });
        }
    }

    public void setListener(BasicCallback listener) {
        this.listener = listener;
    }

    public interface BasicCallback {
         void onSuccess(String response,int code) ;
         void onError(Exception exception,int code) ;
    }

}
