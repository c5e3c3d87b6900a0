/*
 * Runs one GET or POST on a single background thread and reports to a ResponseListener on the
 * handler's thread, handing the tag back each time. start always builds the loading dialog, shows
 * it only when showProgress is set, then submits run. run sends exactly "GET" through
 * HttpURLConnection and every other method through an Apache form POST. setShowProgress and
 * setParams must be called before start, because start and postRequest read those fields. Each
 * request path dismisses the dialog itself, from the worker thread.
 */
package com.mivanix.tickets.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.tickets.Custom.LoadingDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RequestTask implements Runnable {


    Context context;
    ExecutorService executor;
    private ArrayList<NameValuePair> params;
    private String url;
    private String method;
    private boolean showProgress = false;
    Handler handler = new Handler();
    /**
     * Nothing in this class assigns tag, so listeners always receive null for it.
     */
    private Object tag;
    LoadingDialog progressDialog;
    /**
     * responseCode holds the GET status for the success runnable to read later; POST never sets
     * it, so it stays 0 there.
     */
    private int responseCode = 0;
    /**
     * listener is public and has no setter, so callers assign the field directly; this no-op
     * default covers the case where they don't.
     */
    public ResponseListener listener= new ResponseListener() {
        public void onSuccess(final Object tag, final String response,final int code) {

        }

        public void onError(final Object tag, final Exception exception,final int code) {

        }

    };

    public RequestTask(Context context,String url, String method) {
        this.method=method;
        this.url=url;
        this.context=context;
    }


    @Override
    public void run() {
        // The comparison is case-sensitive, so "get" is sent as a POST.
        if(method.equals("GET")){
            getRequest();
        }else{
            postRequest();
        }

    }
    /**
     * The real HTTP status is checked here and non-2xx responses go to onError, because the Apache
     * client does not throw on HTTP error codes.
     */
    private void postRequest(){
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            // params is read here, so setParams must have been called before start.
            httppost.setEntity(new UrlEncodedFormEntity(params));
            httppost.addHeader("Cache-Control", "no-cache");
            HttpResponse response = httpclient.execute(httppost);
            final int statusCode = response.getStatusLine().getStatusCode();
            // EntityUtils uses UTF-8 only when the response declares no charset. The whole body is
            // read on the worker thread before anything is posted.
            String result = EntityUtils.toString(response.getEntity(),"UTF-8");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // For example, 201 goes to onSuccess. 404 goes to onError with a null
                    // exception and code 404, and its body is dropped.
                    if (statusCode >= 200 && statusCode < 300) {
                        listener.onSuccess(tag, result,statusCode);
                    } else {
                        listener.onError(tag, null,statusCode);
                    }
                }
            });
        } catch (ClientProtocolException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Both transport failures report code 1000, which keeps them apart from real
                    // HTTP statuses.
                    listener.onError(tag, e,1000);
                }
            });
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(tag, e,1000);
                }
            });
        }
        // This runs after the callback has only been queued, so the dialog may close before or
        // after the listener runs.
        if(showProgress){
            progressDialog.dismiss();
        }
    }

    private void getRequest(){

        if (NetworkUtil.isOnline(context) == false)
        {
            // dismiss is called whether or not the dialog was shown, and the dialog exists because
            // start always creates it.
            progressDialog.dismiss();
            handler.post(new Runnable() {
                @Override
                    public void run() {
                        listener.onError(tag, null,1000);
                       Log.i("Place","Check onError no access net");
                }
            });

            // Returning here skips the dismiss at the end, which the offline branch has already
            // done.
            return;

        }
        Boolean error = false;
        final StringBuffer buffer = new StringBuffer();
        final Exception exception;
        try
        {
            URL myUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            // getResponseCode sends the request, and only exactly 200 counts as success. For
            // example, 204 goes to onError with code 204.
            responseCode = connection.getResponseCode();
            if (responseCode == 200)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                int read;
                // Reading char by char keeps the line breaks, and the stream is decoded with the
                // platform default charset.
                while ((read = reader.read()) != -1)
                {
                    buffer.append((char)read);
                }
                Log.i("Place", "Result=" + buffer.toString());
            }
            else
            {
                error = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(tag, null,responseCode);
                    }
                });
            }

            connection.disconnect();
        }
        catch (final Exception e) {
            exception=e;
            error = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("Place","Async Catch Error: " + String.valueOf(e)) ;
                    // Every thrown exception, from a malformed url to a read failure, is reported
                    // with code 404 instead of a real status.
                    listener.onError(tag, exception,404);
                }
            });

        }

        // error makes sure that each GET posts either a success or its earlier error, never both.
        if (!error)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onSuccess(tag, buffer.toString(),responseCode);
                }
            });
        }
        progressDialog.dismiss();
    }


    public void setShowProgress(Boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    public void start() {

        // The dialog is created even when it is not shown, so that getRequest can dismiss it
        // unconditionally; context must be an Activity.
        progressDialog = new LoadingDialog((Activity) context);
        progressDialog.setMessage("چند لحظه صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        if (showProgress ) {
            progressDialog.show();
        }
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();

    }
    public interface ResponseListener{
         void onSuccess(Object tag,String response,int code) ;
         void onError(Object tag,Exception exception,int code) ;
    }

}
