/*
 * Receives the outcome of uploading a new post's images. On completion it dismisses the loading
 * snackbar, then either offers the payment dialog when the order has a positive total or closes
 * the form with RESULT_OK. In both cases it shows the server's message. It keeps the order id,
 * post id and message from the post response so the payment listeners can read them.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.widget.Toast;

import com.mivanix.tickets.Custom.PaymentDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.network.ImageUploader;

class Act_Send_Tikets$PostCallback$SubmitCallback implements ImageUploader.UploadCallback {
        final Act_Send_Tikets$PostCallback postCallback;
        final int orderId;
        final int postId;
        final String message;

        Act_Send_Tikets$PostCallback$SubmitCallback(Act_Send_Tikets$PostCallback postCallback, int orderId, int postId, String message) {
            this.postCallback = postCallback;
            this.orderId = orderId;
            this.postId = postId;
            this.message = message;
        }

        @Override
        public void onUploadComplete(int statusCode) {
            postCallback.tickets.loadingSnackbar.dismiss();

            // totalPrice is filled from the response's "total" by the post callback. For example,
            // "25" gives 25.0 and opens the dialog, while 0 closes the form directly.
            if (postCallback.tickets.totalPrice > 0) {
                Act_Send_Tikets$PostCallback$SubmitCallback$WebPaymentCallback paymentCallback = new Act_Send_Tikets$PostCallback$SubmitCallback$WebPaymentCallback(
                                        this
                );
                // The price goes to the dialog as String.valueOf of the double, so 25 is shown as
                // "25.0".
                PaymentDialog paymentDialog = new PaymentDialog(postCallback.tickets, paymentCallback, String.valueOf(postCallback.tickets.totalPrice));
                paymentDialog.setOnCancelListener(
                        new Act_Send_Tikets$PostCallback$SubmitCallback$PaymentCancelListener(this)
                );
                paymentDialog.show();

            } else {
                postCallback.tickets.setResult(Activity.RESULT_OK);
                postCallback.tickets.finish();
            }

            // Runs on both branches, after the dialog has been shown or the form has been asked to
            // finish.
            Toast.makeText(postCallback.tickets.appContext, postCallback.tickets.translator.translate(message), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUploadError(Exception ex) {
            // The snackbar is dismissed and the error is shown to the user; the activity stays open.
            postCallback.tickets.loadingSnackbar.dismiss();
            ex.printStackTrace();
            Toast.makeText(postCallback.tickets.appContext,
                    postCallback.tickets.translator.translate(postCallback.tickets.getResources().getString(R.string.internet_error)) + "\n"
                            + postCallback.tickets.translator.translate(postCallback.tickets.getResources().getString(R.string.ErrorConnection)),
                    Toast.LENGTH_SHORT).show();
        }
    }
