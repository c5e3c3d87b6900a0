package com.mivanix.tickets.model;

import com.mivanix.tickets.Module_Register.form.FormField;

/**
 * A user as parsed from the server; only the id is kept.
 */
public class User {
    public int id;

    /**
     * The customer number is the user id itself.
     */
    public int getCustomer() {
        return id;
    }

    /**
     * An e-mail address, or a mobile number of exactly 11 characters.
     */
    public static boolean isValidEmailOrPhone(String value) {
        return FormField.isValidEmail(value) || FormField.isPhoneNumber(value);
    }
}
