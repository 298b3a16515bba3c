/*
 * Gson model for the top-level user-list response, wrapping a `UserData` page together with a
 * status code.
 */
package com.ellalio.faceScannerLib.model;

import com.google.gson.annotations.Expose;

public class UserListModel {
    @Expose
    private String message;
    @Expose
    private UserData data;
    @Expose
    private Long statusCode;
    @Expose
    private Boolean error;

    /**
     * Null when the response carries no "data" object.
     */
    public UserData getData() {
        return data;
    }

    public Long getStatusCode() {
        return statusCode;
    }
}
