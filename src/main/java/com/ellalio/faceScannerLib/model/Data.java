/*
 * Gson model of the payload nested in `AttendenceModel`, holding a type string and a sent date
 * kept as raw text.
 */
package com.ellalio.faceScannerLib.model;

import com.google.gson.annotations.Expose;

public class Data {

    @Expose
    private String type;
    @Expose
    private String sentDate;

    public String getType() {
        return type;
    }

    public String getSentDate() {
        return sentDate;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null'.
        return "Data{" +
                "type='" + type + '\'' +
                ", sentDate='" + sentDate + '\'' +
                '}';
    }
}
