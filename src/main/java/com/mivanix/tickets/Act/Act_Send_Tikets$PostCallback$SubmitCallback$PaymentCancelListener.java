/*
 * Handles cancelling the payment dialog after a ticket has been posted and its images uploaded. It
 * closes the ticket form with RESULT_OK, so the category screen that opened it also closes. It
 * then shows a translated payment-cancelled toast. The form activity is reached through the submit
 * callback's post callback.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mivanix.tickets.R;

class Act_Send_Tikets$PostCallback$SubmitCallback$PaymentCancelListener implements DialogInterface.OnCancelListener {
            final Act_Send_Tikets$PostCallback$SubmitCallback submitCallback;

            Act_Send_Tikets$PostCallback$SubmitCallback$PaymentCancelListener(Act_Send_Tikets$PostCallback$SubmitCallback submitCallback) {
                this.submitCallback = submitCallback;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // RESULT_OK is used even without payment because the post already exists on the
                // server at this point.
                submitCallback.postCallback.tickets.setResult(Activity.RESULT_OK);
                submitCallback.postCallback.tickets.finish();

                Toast.makeText(
                        submitCallback.postCallback.tickets,
                        submitCallback.postCallback.tickets.translator.translate(submitCallback.postCallback.tickets.getResources().getString(R.string.alert_tickets_str_cancle_pay)),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
