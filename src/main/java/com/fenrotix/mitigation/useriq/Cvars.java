package com.fenrotix.mitigation.useriq;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The custom variables of an event; each is a two-element [name, value] list under the keys
 * "1" to "4".
 */
public class Cvars {

    @SerializedName("1")
    public List<String> _1;
    @SerializedName("2")
    public List<String> _2;
    @SerializedName("3")
    public List<String> _3;
    @SerializedName("4")
    public List<String> _4;
}
