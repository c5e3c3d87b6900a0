/*
 * Fetches a URL with a GET on a single background thread and reports to a ResultCallback on the
 * handler's thread, optionally with a loading dialog that the constructor shows at once. Being
 * offline only marks the request as failed, and the fetch still runs. showProgress picks the
 * dialog or plain overload of each callback, and the listener receives the dialog, since this
 * class never dismisses it. The public errorCode and successCode are reported in place of the HTTP
 * status.
 */
package com.mivanix.tickets.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.tickets.Custom.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlFetcher implements Runnable {

    Context context;
    ExecutorService executor;
    String url;
    /**
     * The Handler binds to the constructing thread's looper, so callbacks run on that thread.
     */
    Handler handler = new Handler();
    LoadingDialog progressDialog;
    public int errorCode = -1;
    public int successCode = 0;
    /**
     * A null showProgress would throw when it is unboxed in the constructor.
     */
    Boolean showProgress = false;

    /**
     * This no-op default lets run call the listener when no other listener was assigned.
     */
    public ResultCallback listener= new ResultCallback() {
        public void onSuccess(final String response,final int code) {

        }
        public void onSuccess(final String response,final int code,final LoadingDialog dialog) {

        }

        public void onError(final Exception exception,final int code) {

        }
        public void onError(final Exception exception,final int code,final LoadingDialog dialog) {

        }

    };

    public UrlFetcher(Context context, String url,Boolean showProgress) {
        this.context= context;
        this.url = url;
        this.showProgress=showProgress;
        // context must be an Activity for the dialog, which appears before start is called.
        if(showProgress){
            progressDialog = new LoadingDialog((Activity) context);
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }

    public void start(){
        // A fresh single-thread pool per call, shut down once its task finishes, so calling start
        // twice runs the request twice.
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    @Override
    public void run() {
        // The full request URL is written to the log.
        Log.i("NetTask","myUrl: "+url);
        Boolean error = false;
        // when offline the request is still made, but success is never reported
        if (NetworkUtil.isOnline(context) == false) {
            error = true;
        }
        final StringBuffer buffer = new StringBuffer();
        final Exception exception;
        try {
            URL myUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            int Response = connection.getResponseCode();
            // getResponseCode sends the request, and only exactly 200 is read as a body.
            if (Response == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                int read;
                while ((read = reader.read()) != -1) {
                    // Reading char by char keeps line breaks and uses the platform default
                    // charset.
                    buffer.append((char) read);
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(showProgress){
                            // A non-200 status is reported as errorCode with a null exception, and
                            // the real status is dropped.
                            listener.onError( null, errorCode,progressDialog);
                        }else{
                            listener.onError( null, errorCode);
                        }

                    }
                });
                // Setting error after queuing the callback still comes before the success check,
                // so this path never also reports success.
                error=true;
            }

            connection.disconnect();
        } catch (final Exception e) {
            exception=e;
            error=true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("NetTask","Async Catch Error: " + e);
                    if(showProgress){
                        listener.onError( exception, errorCode,progressDialog);
                    }else{
                        listener.onError( exception, errorCode);
                    }

                }
            });
        }
        // When offline and the fetch returns 200, no callback of either kind is posted.
        if(!error){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if(showProgress){
                        listener.onSuccess(buffer.toString(), successCode,progressDialog);
                    }else{
                        listener.onSuccess(buffer.toString(), successCode);
                    }


                }
            });
        }
    }

    /**
     * Only one overload of each pair is called per request, the one chosen by the constructor's
     * showProgress.
     */
    public interface ResultCallback{
         void onSuccess(String response,int code) ;
         void onSuccess(String response,int code,LoadingDialog progressDialog) ;
         void onError(Exception exception,int code) ;
         void onError(Exception exception,int code,LoadingDialog progressDialog) ;
    }

}
