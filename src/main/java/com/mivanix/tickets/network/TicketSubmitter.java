/*
 * Submits a support ticket for a username, making sure stored login data exists before the ticket
 * is posted. submit either runs a verification dialog, when the saved register settings enable it,
 * or asks the server to register or find the user without a password. A successful login stores
 * the customer JSON, user name and password in preferences and calls postTicket with the customer
 * id. postTicket sends the ticket fields, uploads the attachments for the returned post id, and
 * then reports to the SubmitListener. The ticket fields and randomCode are kept in instance fields
 * because the later network callbacks read them.
 */
package com.mivanix.tickets.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.VerifyDialog;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.R;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.ImageItem;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketSubmitter {
    /**
     * Created by loginUser or registerAndLogin before any request is sent, and handed to the
     * listener so it can close the dialog when the flow ends.
     */
    LoadingDialog progressDialog;
    Activity activity;
    SubmitListener listener;
    PrefManager preferences;
    String username;
    String subject;
    String category;
    String message;
    Translator translator;
    String department;
    String priority ;
    JSONObject extraData ;
    int ticketType;
    /**
     * Starts empty, and submit replaces it with the caller's list, which ImageUploader receives
     * after the ticket is created.
     */
    List<ImageItem> attachments =new ArrayList<>() ;
    int ticketId;
    /**
     * Empty until a registered user's verification response supplies "rand"; registerAndLogin then
     * sends it as the password and stores it in preferences.
     */
    String randomCode="";
    SmsSettings registerSettings;
    /**
     * Set from the verification response's "is_register" and passed unchanged to onSubmitted; it
     * stays false on the paths that skip verification.
     */
    public Boolean isRegistered=false;
    /**
     * The translator's language comes from "pref_language" (1 when unset), and the register form
     * settings are parsed from the JSON stored under "pref_register_frm".
     */
    public TicketSubmitter(Activity activity, SubmitListener listener) {
        this.activity = activity;
        this.listener = listener;
        preferences=new PrefManager(activity);
        translator=new Translator(activity,preferences.getInt("pref_language",1));
        registerSettings=new SmsSettings(preferences.getString("pref_register_frm",""));
    }
    /**
     * Stores every ticket field before branching, because postTicket runs later inside network
     * callbacks and reads the fields rather than taking them as arguments.
     */
    public void submit(AdOptions options, int ticketType, String username, String department, String priority , JSONObject extraData , int ticketId, List<ImageItem> attachments, String subject, String category,String message) {
        this.attachments=attachments;
        this.ticketId=ticketId;
        this.department=department;
        this.priority=priority;
        this.extraData=extraData;

        this.ticketType=ticketType;
        this.username=username;
        this.subject=subject;
        this.category=category;
        this.message=message;
        // When the register form is enabled, the user must pass the verification dialog first;
        // otherwise the passwordless registration request is sent directly.
        if (registerSettings.getEnabled()==1){
            checkRegistration();
        }
        else{
            loginUser();
        }
    }
    /**
     * Posts only the username (as email parameters) and, on a status of 1, turns the returned user
     * into a stored login before chaining into postTicket.
     */
    private void loginUser(){
        String url= ApiRequests.registerWithoutPasswordUrl();
        PostFetcher.PostCallback callback=new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String result, int type, LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onError(Exception error, int status, LoadingDialog dialog) {
                dialog.dismiss();
                error.printStackTrace();
            }

            // The parsed body must hold a "result" object whose integer "status" picks the
            // outcome: 1 logs in and posts, -1 shows the server's own message translated, and
            // anything else shows the generic server error.
            @Override
            public void onSuccess(String result, int type) {
                try {
                    JSONObject obj=new JSONObject(result);
                    // The response carries the user's password, so its body is not logged
                    Log.i("Plase" ,"result received");
                    obj=obj.getJSONObject("result");
                    JSONObject customer=new JSONObject();
                    switch (obj.getInt("status")){
                        case 1:
                            JSONObject customer_obj=obj.getJSONObject("user");

                            // The stored login keeps the name under "user_login", and the same
                            // user object is saved as both "customer" and "meta".
                            customer_obj.put("user_login",customer_obj.getString("username"));
                            customer_obj.put("pass",customer_obj.getString("pass"));
                            customer.put("customer",customer_obj);
                            customer.put("meta",customer_obj);

                            // The password and user name are also saved as separate preferences,
                            // next to the full customer JSON.
                            preferences.putString("pref_info_login",customer.toString());

                            preferences.putString("pref_passlogin", customer_obj.getString("pass"));
                            preferences.putString("pref_userlogin", customer_obj.getString("username"));
                            // The id arrives as a string; if it is missing or not a number, the
                            // exception is only printed and the ticket is posted for id 1. For
                            // example, "42" posts for 42, while "abc" posts for 1.
                            int id=1;
                            try {
                                id=Integer.parseInt(customer_obj.getString("id"));

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            postTicket(id);
                            break;
                        case -1:
                            listener.onMessage(translator.translate(obj.getString("msg")),progressDialog);
                            break;
                        default:
                            listener.onMessage(translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);

                            break;
                    }
                } catch (Exception e) {
                    Log.i("Place","error<>"+e.getMessage());
                    listener.onMessage(translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(Exception error, int status) {
                // Transport failures use ErrorConnection instead of ErrorServer, so the user can
                // tell a network problem from a bad server reply.
                listener.onMessage(translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorConnection)),progressDialog);

                error.printStackTrace();
            }


        };
        // The dialog is created and shown before the request starts, so a callback that fires
        // quickly still has a dialog to pass to the listener.
        progressDialog=new LoadingDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.plase));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        PostFetcher request = new PostFetcher(activity,url, ApiRequests.emailParams(username), false);
        request.listener = callback;
        request.start();

    }

    /**
     * The id is the customer id from whichever login path ran: the parsed id from loginUser or the
     * CustomerInfo id from registerAndLogin.
     */
    private void postTicket(int id) {
        String url=ApiRequests.sendAdUrl();
        PostFetcher.PostCallback callback=new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String result, int status, LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onError(Exception error, int status, LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String result, int type) {
                try {
                    JSONObject obj=new JSONObject(result);
                    // Success is judged by the string form of "result" being "1"; any other value,
                    // or a missing "post_id", ends in the server error message.
                    if (obj.getString("result").equals("1")) {
                        int postId=obj.getInt("post_id");
                         // The ticket is reported as submitted once its images are uploaded
                         ImageUploader imageUploader=new ImageUploader(activity,postId,attachments);
                         imageUploader.setCallback(new ImageUploader.UploadCallback() {
                             @Override
                             public void onUploadComplete(int status) {
                                 // The raw ticket response goes to onSubmitted together with the
                                 // new post id and the isRegistered flag from verification.
                                 listener.onSubmitted(result, progressDialog,subject,message,category,postId,isRegistered);
                             }

                             @Override
                             public void onUploadError(Exception error) {
                                 // A failed upload is reported like a server error, even though
                                 // the ticket itself was already created with this post id.
                                 error.printStackTrace();
                                 listener.onMessage(translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);
                             }
                         });
                         imageUploader.uploadAll();
                    } else {
                        listener.onMessage(translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onMessage(translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);

                }

            }

            @Override
            public void onError(Exception error, int status) {
                listener.onMessage(translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorConnection)),progressDialog);
            }
        };


        // The customer id and ticket type are sent as strings, and ticketId and extraData are
        // passed as given to newAdParams.
        PostFetcher request = new PostFetcher(activity,url, ApiRequests.newAdParams(String.valueOf(id),String.valueOf(ticketType),department,priority,extraData,ticketId,subject,category,message), false);
        request.listener = callback;
        request.start();

    }

    /**
     * onSubmitted ends a successful flow and onMessage carries a translated error; both receive
     * the dialog so the caller can close it.
     */
    public interface SubmitListener {
        void onSubmitted(String result, LoadingDialog dialog,String subject,String message,String category,int postId ,Boolean isRegistered);
        void onMessage(String result, LoadingDialog dialog);
    }
    // Asks for verification, then logs in registered users with the returned code or registers new ones
    private void checkRegistration() {
        // The dialog gets the username so it can run the verification itself, and it calls back
        // only with the server's result JSON.
        VerifyDialog verifyDialog =new  VerifyDialog(activity, new VerifyDialog.OnCodeVerifiedListener() {
            @Override
            public void onCodeAccepted(String result) {
                try {
                    JSONObject objectResult = new JSONObject(result);
                    objectResult = objectResult.getJSONObject("result");
                    isRegistered = objectResult.getBoolean("is_register");
                    if (isRegistered) {
                        // The register settings are read again from preferences at this point, so
                        // the one-time check uses the values saved now rather than the copy taken
                        // in the constructor.
                        SmsSettings registerSettings = new SmsSettings(preferences.getString("pref_register_frm", ""));
                        if (registerSettings.getOneTime() == 1) {
                            // The integer "rand" from the verification result becomes the password
                            // for the login request that follows.
                            randomCode = String.valueOf(objectResult.getInt("rand"));
                            registerAndLogin();
                        } else {
                            // Without one-time codes the code is no password, so the user logs in first.
                            Toast.makeText(activity, translator.translate(activity.getResources().getString(R.string.frg_pfile_alert_deslogin)), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A user the server does not know goes through the same passwordless
                        // registration as when verification is disabled.
                        loginUser();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                }
            }
        }, username);
        verifyDialog.show();
    }
    /**
     * Logs in a verified user with randomCode as the password; the "F-register" feature picks
     * which endpoint and response format are used.
     */
    private void registerAndLogin() {
        Boolean isRereshLogin = true;
        String url="";
        PostFetcher.PostCallback callback = null;
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.plase));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Both branches store the login in the same three preferences and then post the ticket
        // with the id read back through CustomerInfo.
        if (FeatureChecker.isEnabled("F-register")) {
            // In this flow the response is handled in the callbacks that also receive the
            // request's dialog, and the two-argument onSuccess is left empty.
            callback = new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String response, int status, LoadingDialog dialog) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // On this endpoint an "error" of 1 means success, -2 an invalid user and
                        // -3 an invalid password; any other value shows the server error.
                        if (obj.getInt("error") == 1) {
                            JSONObject temp=obj.getJSONObject("customer");

                            temp.put("username",username);
                            // The returned customer is overwritten with the entered username and
                            // the one-time code, so the stored login matches the credentials just
                            // used.
                            temp.put("pass",randomCode);

                            obj.remove("customer");
                            obj.put("customer",temp);

                            // The id, username and email are also copied to the top level of the
                            // stored object.
                            obj.put("id" ,temp.getString("id"));
                            obj.put("username" ,temp.getString("username"));
                            obj.put("email" ,temp.getString("email"));

                            preferences.putString("pref_info_login", obj.toString());
                            preferences.putString("pref_passlogin", randomCode);
                            preferences.putString("pref_userlogin", username);
                            CustomerInfo customerInfo=null;
                            try {
                                 // The customer is rebuilt from the JSON just written to
                                 // preferences, and its getCustomerId supplies the id for
                                 // postTicket.
                                 customerInfo = new CustomerInfo(new JSONObject(preferences.getString("pref_info_login", "")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            postTicket(customerInfo.getCustomerId());
                        } else if (obj.getInt("error") == -2) {
                            // Each failure closes this class's progress dialog as well as the
                            // dialog given to the callback, because both may be showing.
                            progressDialog.dismiss();
                            Toast.makeText(activity, activity.getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();
                        } else if (obj.getInt("error") == -3) {
                            progressDialog.dismiss();
                            Toast.makeText(activity, activity.getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(activity, activity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, activity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception error, int status, LoadingDialog dialog) {
                    dialog.dismiss();
                    progressDialog.dismiss();
                    Toast.makeText(activity, activity.getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String result, int status) {

                }

                @Override
                public void onError(Exception error, int status) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                }
            };

            // The register module has its own ApiRequests class, written out in full here because
            // it has the same simple name as this package's class.
            url = com.mivanix.tickets.Module_Register.request.ApiRequests.getLoginFormUrl();
            PostFetcher volleyRequest = new PostFetcher(activity, url,
                    com.mivanix.tickets.Module_Register.request.ApiRequests.buildLoginParams(username, randomCode),
                    isRereshLogin);
            volleyRequest.listener = callback;
            volleyRequest.start();
        }
        else {
            callback = new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String response, int status, LoadingDialog dialog) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result=new JSONObject();
                        // Here an "error" of 1 is success and 0 is a rejected login; any other
                        // value, or a parse failure, shows the internet-plus-server message.
                        if (obj.getInt("error") == 1) {
                            JSONObject user=obj.getJSONObject("user");
                            // The password is stored under ApiRequests.loginPassKey and the name
                            // under "user_login", and the user is saved as both "customer" and
                            // "meta", the same shape that loginUser stores.
                            user.put(ApiRequests.loginPassKey, randomCode);
                            user.put("user_login", user.getString("username"));

                            result.put("customer", user);
                            result.put("meta", user);

                            preferences.putString("pref_info_login", result.toString());
                            preferences.putString("pref_passlogin", randomCode);
                            preferences.putString("pref_userlogin", username);
                            CustomerInfo customerInfo=null;
                            try {
                                customerInfo = new CustomerInfo(new JSONObject(preferences.getString("pref_info_login", "")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postTicket(customerInfo.getCustomerId());
                        } else if (obj.getInt("error") == 0) {
                            progressDialog.dismiss();
                            Toast.makeText(activity,translator.translate(activity.getResources().getString(R.string.act_login_str_ResultApi_0)), Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(activity, translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(activity,translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception error, int status, LoadingDialog dialog) {
                    dialog.dismiss();
                    progressDialog.dismiss();
                    Toast.makeText(activity,translator.translate(activity.getResources().getString(R.string.internet_error))+"\n"+translator.translate(activity.getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }



                @Override
                public void onError(Exception error, int status) {
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String result, int status) {

                }
            };
            // This branch logs in through this package's loginUrl and loginParams, using the same
            // username and one-time code.
            url = ApiRequests.loginUrl();
            PostFetcher volleyRequest=new PostFetcher(activity, url,
                    ApiRequests.loginParams(username, randomCode),
                    isRereshLogin);
            volleyRequest.listener = callback;
            volleyRequest.start();
        }
    }
}
