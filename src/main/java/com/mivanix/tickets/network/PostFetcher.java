/*
 * Sends a form-encoded POST on a background thread and reports the result through PostCallback on
 * the thread that built the object. The constructor may show a loading dialog at once. start runs
 * run once on a new single-thread executor, and run reads the whole body before posting exactly
 * one outcome through handler. showProgress chooses between the dialog and plain overloads, and
 * the dialog is handed to the listener instead of being dismissed here. listener, errorCode and
 * cancelled are public fields callers may set directly.
 */
package com.mivanix.tickets.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.mivanix.tickets.Custom.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostFetcher implements Runnable {

    ExecutorService executor;
    String url;
    /**
     * The Handler binds to the looper of the constructing thread, so construction must happen on a
     * thread with a looper; every callback runs there.
     */
    Handler handler = new Handler();
    LoadingDialog progressDialog;
    /**
     * errorCode is passed unchanged as the code for both success and error, and run never assigns
     * it.
     */
    public int errorCode = -1;
    public boolean cancelled = false;
    public Boolean showProgress = false;
    ArrayList<NameValuePair> params = new ArrayList<>();
    /**
     * This no-op default lets run call the listener even when setListener was never used.
     */
    public PostCallback listener = new PostCallback() {
        public void onSuccess(final String response, final int code) {

        }

        public void onSuccess(final String response, final int code, final LoadingDialog dialog) {

        }

        public void onError(final Exception exception, final int code) {

        }

        public void onError(final Exception exception, final int code, final LoadingDialog dialog) {

        }

    };

    public PostFetcher(Context context, final String url, final ArrayList<NameValuePair> params, Boolean showProgress) {
        this.url = url;
        this.params = params;
        this.showProgress = showProgress;
        // showProgress is a Boolean, so a null value throws here when it is unboxed. The dialog
        // shows before start is called, and context must be an Activity for the cast.
        if (showProgress) {
            progressDialog = new LoadingDialog((Activity) context);
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }

    public void start() {
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    @Override
    public void run() {
        Boolean error = false;
        final StringBuffer buffer = new StringBuffer();
        final Exception exception;
        String line;
        try {
            AbstractHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Cache-Control", "no-cache");
            // The parameters are sent as UTF-8 form fields, and the Cache-Control header asks
            // proxies not to serve a stored reply.
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            // The reader decodes the response with the platform default charset.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            // readLine drops the line breaks, so a body of several lines arrives joined as one.
            line = reader.readLine();
            while (line != null) {
                buffer.append(line);
                line = reader.readLine();
            }
        } catch (final Exception e) {
            exception = e;
            error = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showProgress) {
                        listener.onError(exception, errorCode, progressDialog);
                    } else {
                        listener.onError(exception, errorCode);
                    }

                }
            });
        }
        // cancelled is checked only after the request has finished, so it does not stop the
        // network call. It swaps the success callback for an onError with a null exception, and
        // resetting the flag lets the object be used again. If the request had also failed, two
        // error callbacks are posted.
        if (this.cancelled) {
            this.cancelled = false;
            // Posted through handler, and always through the dialog overload whatever showProgress
            // is.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(null, errorCode, progressDialog);
                }
            });

        } else if (!error) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // success is reported with the same code field as errors
                    if (showProgress) {
                        listener.onSuccess(buffer.toString(), errorCode, progressDialog);
                    } else {
                        listener.onSuccess(buffer.toString(), errorCode);
                    }


                }
            });
        }
    }

    /**
     * Replaces the default no-op listener; the posted runnables read the field only when they run.
     */
    public void setListener(PostCallback listener) {
        this.listener = listener;
    }

    /**
     * Each request calls just one overload of a pair, the one picked by the showProgress passed to
     * the constructor.
     */
    public interface PostCallback {
        void onSuccess(String response, int code);

        void onSuccess(String response, int code, LoadingDialog progressDialog);

        void onError(Exception exception, int code);

        void onError(Exception exception, int code, LoadingDialog progressDialog);
    }

}
