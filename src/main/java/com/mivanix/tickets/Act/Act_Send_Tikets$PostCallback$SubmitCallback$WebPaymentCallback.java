/*
 * Receives the user's choice from the payment dialog and moves on to the matching payment screen.
 * Either choice first closes the ticket form with RESULT_OK, so the category screen also closes. A
 * payment app leads to Act_Webview, loaded with a payment URL built from the order id, the app
 * name and the customer. A store SKU leads to Act_PayMarket, which gets an order JSON and the SKU.
 * Order and post ids come from the enclosing submit callback.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.tickets.Custom.PaymentDialog;
import com.mivanix.tickets.model.OrderPayload;
import com.mivanix.tickets.network.ApiRequests;

class Act_Send_Tikets$PostCallback$SubmitCallback$WebPaymentCallback implements PaymentDialog.PaymentListener {
            final Act_Send_Tikets$PostCallback$SubmitCallback submitCallback;

            Act_Send_Tikets$PostCallback$SubmitCallback$WebPaymentCallback(Act_Send_Tikets$PostCallback$SubmitCallback submitCallback) {
                this.submitCallback = submitCallback;
            }

            @Override
            public void onPaymentSelected(String app) {
                submitCallback.postCallback.tickets.setResult(Activity.RESULT_OK);
                submitCallback.postCallback.tickets.finish();
                // finish only schedules the close, so the still-live activity can launch the next
                // screen.
                submitCallback.postCallback.tickets.startActivity(
                        new Intent(submitCallback.postCallback.tickets.appContext, Act_Webview.class)
                                .putExtra(Act_Webview.EXT_URL, ApiRequests.paymentUrl(
                                        ApiRequests.paymentQuery(String.valueOf(submitCallback.orderId), app, submitCallback.postCallback.tickets.userInfo.getCustomer())
                                ))
                );
            }

            @Override
            public void onSkuSelected(String sku) {
                submitCallback.postCallback.tickets.setResult(Activity.RESULT_OK);
                submitCallback.postCallback.tickets.finish();
                // The order JSON carries the order id, the user level, the post id, the three
                // values held by the post callback and a final empty string.
                submitCallback.postCallback.tickets.startActivity(
                        new Intent(submitCallback.postCallback.tickets, Act_PayMarket.class)
                                .putExtra(
                                        "ext_in",
                                        OrderPayload.buildOrderJson(
                                            submitCallback.orderId,
                                            submitCallback.postCallback.tickets.userLevel,
                                            submitCallback.postId,
                                            submitCallback.postCallback.firstValue,
                                            submitCallback.postCallback.secondValue,
                                            submitCallback.postCallback.thirdValue,
                                            ""

                                        )
                                )
                                .putExtra("ext_sku", sku)
                );
            }
        }
