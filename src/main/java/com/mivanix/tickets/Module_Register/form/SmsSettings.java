/*
 * Reads SMS verification settings and login field details from one stored settings JSON string.
 * The constructor parses the valreria_sms object once. The login helpers reparse the raw string on
 * each call and look up the first register_form entry named user_login. Enabled and one-time are
 * reported as 0 whenever the F-sms-verification feature is off, whatever the JSON says.
 */
package com.mivanix.tickets.Module_Register.form;

import android.content.Context;

import com.mivanix.tickets.R;
import com.mivanix.tickets.features.FeatureChecker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsSettings {

    private int enabled, oneTime;
    private String fieldName, rawJson;

    public SmsSettings(String rawJson) {
        this.rawJson = rawJson;
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            jsonObject = jsonObject.getJSONObject("valreria_sms");
            enabled = jsonObject.getInt("enable");
            fieldName = jsonObject.getString("field");
            oneTime = jsonObject.getInt("one-time");
        } catch (JSONException e) {
            enabled = 0;
            fieldName = "";
            oneTime = 0;
            e.printStackTrace();
        }
    }

    public int getEnabled() {
        if (FeatureChecker.isEnabled("F-sms-verification"))
            return enabled;
        else
            return 0;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Uses the field's validate text, not its type, as the type name. Without a user_login field,
     * or on bad JSON, it falls back to plain text input.
     */
    public int getLoginFieldType() {
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            List<FormField> formFields = FormField.listFromJson(jsonObject.getJSONArray("register_form"));
            for (FormField field : formFields) {
                if (field.getName().trim().equals("user_login".trim())) {
                    return FormField.getInputType(field.getValidate());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return FormField.getInputType(FormField.typeGeneral);
    }

    public int getOneTime() {
        if (FeatureChecker.isEnabled("F-sms-verification"))
            return oneTime;
        else
            return 0;
    }

    /**
     * Falls back to the customer_title_login string resource when no user_login field is found or
     * parsing fails.
     */
    public String getLoginTitle(Context context) {
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            List<FormField> formFields = FormField.listFromJson(jsonObject.getJSONArray("register_form"));
            for (FormField field : formFields) {
                if (field.getName().trim().equals("user_login".trim())) {
                    return field.getTitle();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return context.getResources().getString(R.string.customer_title_login);
    }
}
