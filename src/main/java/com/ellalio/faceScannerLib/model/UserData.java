/*
 * Gson model for one page of a user list: a message, paging counters and the user rows. Only
 * `message` and `rows` can be read outside the class.
 */
package com.ellalio.faceScannerLib.model;

import java.util.List;

import com.google.gson.annotations.Expose;

public class UserData {

    @Expose
    private String message;
    public String getMessage() {
        return message;
    }

    @Expose
    private Long currentPage;

    @Expose
    private Long limit;

    @Expose
    private Long totalRecords;

    @Expose
    private List<UserRow> rows;

    /**
     * Null when the JSON has no "rows" key.
     */
    public List<UserRow> getRows() {
        return rows;
    }
}
