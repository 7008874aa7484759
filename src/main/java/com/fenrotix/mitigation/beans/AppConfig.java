package com.fenrotix.mitigation.beans;

/**
 * One application setting from the server's AppConfig data; level "0" marks a setting kept for the user.
 */
public class AppConfig {

    private String key;
    private String value;
    private String level;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
