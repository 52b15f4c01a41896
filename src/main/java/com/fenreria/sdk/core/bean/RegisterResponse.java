/*
 * Gson-mapped registration reply that exposes the easy_log_key field through a getter.
 */
package com.fenreria.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {

    @SerializedName("easy_log_key")
    private String easyLogKey;

    public String getEasyLogKey() {
        return easyLogKey;
    }
}
