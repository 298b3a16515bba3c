/*
 * Gson model of an attendance response carrying a nested `Data` payload, an error text, an error
 * flag and a status code. Every field is marked `@Expose`, so all four are filled even by a Gson
 * that excludes unexposed fields.
 */
package com.ellalio.faceScannerLib.model;

import com.google.gson.annotations.Expose;

public class AttendenceModel {
    @Expose
    private Data data;
    @Expose
    private String err;
    @Expose
    private Boolean error;
    @Expose
    private Long statusCode;

    public Data getData() {
        return data;
    }

    public String getErr() {
        return err;
    }

    public Long getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // `err` is left out of the text, so two responses that differ only in their error message
        // print the same.
        return "AttendenceModel{" +
                "data=" + data +
                ", error=" + error +
                ", statusCode=" + statusCode +
                '}';
    }
}
