/*
 * Runs a single HTTP GET (HttpURLConnection's default method) on a background thread and reports
 * the body or the failure through a ResponseListener. The Handler is created with the object, so
 * callbacks are posted to the Looper of the thread that built the task. When showProgress is true,
 * a LoadingDialog is shown at construction and passed to the three-argument callbacks, which
 * leaves dismissing it to the listener. Call setListener before execute, or the no-op default
 * listener gets the result.
 */
package com.mivanix.tickets.Module_Register.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.network.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpTask implements Runnable{
    String url;
    Context context;
    LoadingDialog progressDialog;
    ExecutorService executor;
    /**
     * Codes handed to the callbacks; public, so callers can change them before execute.
     */
    public int failCode=-1,successCode=0;
    /**
     * Created on the constructing thread; new Handler() needs a Looper there, so the task must be
     * built on a thread that has one.
     */
    Handler handler = new Handler();
    Boolean showProgress = false;
    public ResponseListener listener = new ResponseListener() {
        @Override
        public void onSuccess(String response,int code) {
            //do nothing on base method
        }

        @Override
        public void onFailure(Exception e,int code) {
            //do nothing on base method
        }

        @Override
        public void onSuccess(String response, int code, LoadingDialog progressDialog) {
            //do nothing on base method
        }

        @Override
        public void onFailure(Exception error, int code, LoadingDialog progressDialog) {

        }


    };
    public interface ResponseListener {
        void onSuccess(String entity,int code);

        void onFailure(Exception e,int code);

        void onSuccess(String entity,int code,LoadingDialog progressDialog);

        void onFailure(Exception e,int code,LoadingDialog progressDialog);

    }

    /**
     * With showProgress true, context must be an Activity because of the cast for LoadingDialog.
     */
    public HttpTask(Context context, String url, Boolean showProgress){
        this.context=context;
        this.url=url;
        this.showProgress=showProgress;
        if(showProgress)
        {
            progressDialog = new LoadingDialog((Activity) context);
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void execute(){
        // A new one-thread pool per call. Calling shutdown after submit lets the queued run finish
        // and the thread end, and that pool accepts no later tasks.
        executor= Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }
    @Override
    public void run() {
        // Only the part before ? is logged, so the in= payload of change-password URLs stays out
        // of the log.
        Log.i("hami","myUrl: "+urlWithoutQuery(url));
        int data;
        Boolean error = false;
        final StringBuffer buf = new StringBuffer();
        // Being offline only marks an error; the connection is still tried, and a success is
        // posted only if error stays false.
        if (!NetworkUtil.isOnline(context))
            error = true;

        try {
            URL finalUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) finalUrl
                    .openConnection();
            // Only status 200 reads the body; any other status posts onFailure with a null
            // exception.
            if (conn.getResponseCode() == 200) {

                BufferedReader myreader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                // Reads one char at a time, decoded with the platform default charset, into the
                // buffer that the posted success Runnable reads later.
                while ((data = myreader.read()) != -1) {
                    char c = (char) data;
                    buf.append(c);
                }

            }
            else {
                error = true;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                if(showProgress)
                    listener.onFailure(null,failCode,progressDialog);
                else
                    listener.onFailure(null, failCode);

                    }
                });
            }
            conn.disconnect();

        } catch (final Exception w) {
            error = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("hami", "Async Catch Error: " + w);
                    if (showProgress)
                        listener.onFailure(w, failCode, progressDialog);
                    else
                        listener.onFailure(w, failCode);

                }
            });
        }
        // The success post runs only when no step set error, so a run posts at most one success.
        if(!error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
            if (showProgress)
                listener.onSuccess(buf.toString(), successCode,progressDialog);
            else
                listener.onSuccess(buf.toString(), successCode);

                }
            });
        }

    }

    public void setListener(ResponseListener listener){
        this.listener=listener;
    }

    /**
     * For "x/api?in=abc" this returns "x/api"; a URL without ? is returned whole, and null stays
     * null.
     */
    private static String urlWithoutQuery(String u) {
        if (u == null)
            return null;
        int q = u.indexOf('?');
        return q >= 0 ? u.substring(0, q) : u;
    }
}
