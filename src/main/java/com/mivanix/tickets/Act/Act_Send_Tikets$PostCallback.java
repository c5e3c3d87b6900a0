/*
 * Handles the server's reply to a ticket submission. A reply whose "result" is "1" supplies an
 * order id, a post id, a message and an optional total. The total is stored on the activity, the
 * selected pictures are uploaded to that post, and the next steps go to the submit callback.
 * Malformed JSON, missing keys and network failures dismiss the loading snackbar and show a
 * translated error toast. The three string values are kept only to be forwarded into the market
 * order payload.
 */
package com.mivanix.tickets.Act;

import android.widget.Toast;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.network.ImageUploader;
import com.mivanix.tickets.network.PostFetcher;

import org.json.JSONException;
import org.json.JSONObject;

class Act_Send_Tikets$PostCallback implements PostFetcher.PostCallback {
    final Act_Send_Tikets tickets;
    final String firstValue;
    final String secondValue;
    final String thirdValue;

    Act_Send_Tikets$PostCallback(Act_Send_Tikets tikets, String s, String s2, String s3) {
        this.tickets = tikets;
        this.firstValue = s;
        this.secondValue = s2;
        this.thirdValue = s3;
    }

    @Override
    public void onSuccess(String response, int code, LoadingDialog loadingDialog) {

        loadingDialog.dismiss();
    }

    @Override
    public void onError(Exception e, int code, LoadingDialog loadingDialog) {
        loadingDialog.dismiss();

    }

    @Override
    public void onSuccess(String response, int code) {

        try {
            // A missing "result", "order_id", "post_id" or "msg" makes the getter throw
            // JSONException, which is handled by the catch below.
            JSONObject data = new JSONObject(response);
            // Any result other than "1" dismisses the loading snackbar and shows a server error.
            if (data.getString("result").equals("1")) {
                int orderId = data.getInt("order_id");
                int post_id = data.getInt("post_id");
                final String msg = data.getString("msg");
                try {
                    // trim lets padded values parse, for example " 12 " becomes 12.0. A missing or
                    // non-numeric total is ignored and leaves totalPrice unchanged.
                    tickets.totalPrice = Double.valueOf(data.getString("total").trim());
                } catch (Exception e) {
                }

                // Images are tied to the post id the server just returned.
                ImageUploader uploader = new ImageUploader(tickets.appContext, post_id, tickets.picItems);
                uploader.setCallback(new Act_Send_Tikets$PostCallback$SubmitCallback(this, orderId, post_id, msg));
                uploader.uploadAll();
            } else {
                tickets.loadingSnackbar.dismiss();
                Toast.makeText(
                        tickets.appContext,
                        tickets.translator.translate(tickets.getResources().getString(R.string.ErrorServer)),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } catch (JSONException e) {
            tickets.loadingSnackbar.dismiss();
            e.printStackTrace();

            Toast.makeText(
                    tickets.appContext,
                    tickets.translator.translate(tickets.getResources().getString(R.string.internet_error)) + "\n" + tickets.translator.translate(tickets.getResources().getString(R.string.ErrorServer)),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onError(Exception e, int i) {
        tickets.loadingSnackbar.dismiss();
        Toast.makeText(
                tickets.appContext,
                tickets.translator.translate(tickets.getResources().getString(R.string.internet_error)) + "\n" + tickets.translator.translate(tickets.getResources().getString(R.string.ErrorConnection)),
                Toast.LENGTH_SHORT
        ).show();
    }
}
