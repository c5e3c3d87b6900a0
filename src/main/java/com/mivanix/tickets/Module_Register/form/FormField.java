/*
 * Describes one configurable form input parsed from server JSON. Static helpers turn JSON arrays
 * into field lists, map a type name to an Android InputType, and check phone and email text. The
 * flags required, active, display_register and display_edit are kept as raw strings, unparsed.
 * Fields order themselves by their integer order through compareTo, so a parsed list can be sorted
 * into display order.
 */
package com.mivanix.tickets.Module_Register.form;

import android.text.InputType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormField implements Comparable<FormField> {
    private String title, name, defaultValue, required, active, displayRegister, displayEdit;
    private int order;
    private JSONArray values;
    private String type, validate;
    /**
     * Type names compared against trimmed input in getInputType; they are public and non-final, so
     * reassigning one changes that matching.
     */
    public static String typeGeneral = "general";
    public static String typeEmail = "email";
    public static String typePhone = "phone";
    public static String typeNumber = "number";
    public static String typePassword = "password";

    public FormField(String title, String name, String defaultValue, String required, String active, String displayRegister, String displayEdit, int order, JSONArray values, String type, String validate) {
        this.title = title;
        this.name = name;
        this.defaultValue = defaultValue;
        this.required = required;
        this.active = active;
        this.displayRegister = displayRegister;
        this.displayEdit = displayEdit;
        this.order = order;
        this.values = values;
        this.type = type;
        this.validate = validate;
    }

    public String getActive() {
        return active;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDisplayEdit() {
        return displayEdit;
    }

    public String getDisplayRegister() {
        return displayRegister;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getRequired() {
        return required;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null type or validate comes back as an empty string, which getInputType maps to TYPE_NULL
     * rather than failing.
     */
    public String getType() {
        if (this.type == null)
            return "";
        return type;
    }

    public String getValidate() {
        if (this.validate == null)
            return "";
        return validate;
    }

    public JSONArray getValues() {
        return values;
    }

    /**
     * All eleven keys must be present, with values as an array and order as an int. One missing or
     * mistyped key makes the whole field null instead of partly filled.
     */
    public static FormField fromJson(JSONObject jobject) {
        try {
            return new FormField(jobject.getString("title"), jobject.getString("name"), jobject.getString("default"), jobject.getString("required"), jobject.getString("active"), jobject.getString("display_register"), jobject.getString("display_edit"), jobject.getInt("order"), jobject.getJSONArray("values"), jobject.getString("type"), jobject.getString("validate"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entries that are not objects or that fail fromJson are skipped, so the result can be shorter
     * than the array; an empty array gives an empty list.
     */
    public static List<FormField> listFromJson(JSONArray jArraySub) {
        List<FormField> fields = new ArrayList<>();
        for (int i = 0; i < jArraySub.length(); i++) {
            try {
                FormField field = FormField.fromJson(jArraySub.getJSONObject(i));
                if (field != null)
                    fields.add(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

    /**
     * Input is trimmed before matching, so " email " yields text with the email-address variation.
     * Any unmatched name, including an empty one, returns TYPE_NULL, and a null name throws.
     */
    public static int getInputType(String typeName) {
        if (typeName.trim().equals(FormField.typeGeneral))
            return InputType.TYPE_CLASS_TEXT;
        else if (typeName.trim().equals(FormField.typeEmail))
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        else if (typeName.trim().equals(FormField.typePhone))
            return InputType.TYPE_CLASS_PHONE;
        else if (typeName.trim().equals(FormField.typeNumber))
            return InputType.TYPE_CLASS_NUMBER;
        else if (typeName.trim().equals(FormField.typePassword))
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

        return InputType.TYPE_NULL;
    }

    public static boolean isPhoneNumber(final String phoneNumber) {
        // Only the trimmed length counts: any 11-character text such as "12345678901" passes,
        // while 10 or 12 characters fail.
        return (phoneNumber.trim().length() == 11 ? true : false);
    }

    public static List<String> stringListFromJson(JSONArray jArraySub) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < jArraySub.length(); i++) {
            try {
                fields.add(jArraySub.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return fields;
    }

    @Override
    public int compareTo(FormField field) {
        if (this.getOrder() > field.getOrder()) {
            return 1;
        } else if (this.getOrder() < field.getOrder()) {
            return -1;
        } else {
            return 0;
        }
    }

    public static boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String normalizeEmailDomain(String inputEmail) {
        String email = inputEmail.toLowerCase().trim();
        if (email.contains("https://www.")) {
            email = email.replace("https://www.", "@");
        } else if (email.contains("https://")) {
            email = email.replace("https://", "@");
        } else if (email.contains("http://www.")) {
            email = email.replace("http://www.", "@");
        } else if (email.contains("http://")) {
            email = email.replace("http://", "@");
        }

        return email;
    }

}
