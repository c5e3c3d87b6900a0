/*
 * Plain mutable pair of two strings with public fields and matching getters.
 */
package com.mivanix.tickets.model;

public class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
