/*
 * Uploads a ticket's image attachments with one post request per item and reports through a
 * callback. uploadAll hands each item to uploadAttachment. That method either posts the item at
 * once or first loads its bitmap with Picasso from the address held in its title. Each successful
 * post raises a shared counter, and when that counter reaches the list size taken at construction,
 * onUploadComplete receives that request's status. The callback is used without a null check, so
 * setCallback must be called before uploadAll.
 */
package com.mivanix.tickets.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.model.ImageItem;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageUploader {
    List<ImageItem> attachments=new ArrayList<>();
    Context context;
    /**
     * Counts successful posts across all requests of this instance and is never reset.
     */
    int completedCount=0 ;
    /**
     * Taken once in the constructor, so it reflects the list size at that moment.
     */
    int totalCount;
    UploadCallback callback ;
    int ticketId;
    /**
     * onUploadComplete receives the status of the final successful post, or 2 when the list is
     * empty.
     */
    public interface UploadCallback {
        void onUploadComplete(int result);
        void onUploadError(Exception error);
    }
    public ImageUploader(Context context, int ticketId, List<ImageItem> attachments) {
        this.context =context;
        this.attachments = attachments;
        this.ticketId = ticketId;
        this.totalCount =attachments.size();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }
    /**
     * Starts one upload per attachment in list order and returns before any completion is
     * reported.
     */
    public void uploadAll() {
        for (ImageItem attachment:attachments){
           uploadAttachment(attachment);
        }
        // Nothing to upload, so completion is reported right away
        if (attachments.size()==0){
            callback.onUploadComplete(2);
        }
    }

    private void uploadAttachment(ImageItem attachment) {

        // An image given only by its address is loaded first so its bitmap can be uploaded
        if (attachment.getImage() == null && !attachment.title.equals("")) {
            Picasso.with(context)
                    .load(attachment.getTitle())

                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The bitmap is stored on the item before the upload params are built
                            // from that same item.
                            attachment.image=bitmap;
                            PostFetcher request= new PostFetcher(context,ApiRequests.imageUrl(),ApiRequests.imageUploadParams(context,String.valueOf(ticketId),attachment),false) ;
                            request.listener = new PostFetcher.PostCallback() {
                                // Only the two-argument callbacks below carry logic; the dialog
                                // overloads do nothing here.
                                @Override
                                public void onSuccess(String result, int status, LoadingDialog dialog) {

                                }

                                @Override
                                public void onError(Exception error, int status, LoadingDialog dialog) {

                                }

                                @Override
                                public void onSuccess(String result, int status) {
                                    Log.i("Place","doImage<>Id_Tickets:"+ ticketId);
                                    Log.i("Place","doImage<>"+result);
                                    // With three attachments, the first two successes only count,
                                    // and the third triggers completion with its own status.
                                    completedCount++;
                                    if (totalCount ==completedCount) {
                                        callback.onUploadComplete(status);
                                    }
                                }

                                @Override
                                public void onError(Exception error, int status) {
                                    // A failed post reports its own error and never raises the
                                    // counter, so completion is not reported for that batch.
                                    callback.onUploadError(error);
                                }
                            };
                            request.start();



                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                            // A failed image load reports an error without any post being made for
                            // this item.
                            callback.onUploadError(new Exception("Image could not be loaded: " + attachment.getTitle()));
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    });
        } else {
            // Reached when the item already holds a bitmap, or when it has none and an empty
            // title.
            PostFetcher request= new PostFetcher(context,ApiRequests.imageUrl(),ApiRequests.imageUploadParams(context,String.valueOf(ticketId),attachment),false) ;
            request.listener = new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String result, int status, LoadingDialog dialog) {

                }

                @Override
                public void onError(Exception error, int status, LoadingDialog dialog) {

                }

                @Override
                public void onSuccess(String result, int status) {
                    // Counted the same way as in the loaded-bitmap path, sharing one counter
                    // across both branches.
                    completedCount++;
                    Log.i("Place","doImage<>Id_Tickets:"+ ticketId);
                    Log.i("Place","doImage<>"+result);
                    if (totalCount ==completedCount) {
                        callback.onUploadComplete(status);
                    }
                }

                @Override
                public void onError(Exception error, int status) {
                    callback.onUploadError(error);
                }
            };
            request.start();

        }
    }




}
