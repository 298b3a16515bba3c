/*
 * Gson model of one user in the list, with identifiers, names, contact and job details, a
 * face-data string and a face flag. Getters exist only for the id, user, names, face data and
 * flag.
 */
package com.ellalio.faceScannerLib.model;

import com.google.gson.annotations.Expose;

public class UserRow {
    @Expose
    private String _id;
    @Expose
    private String faceInfo;
    @Expose
    private String user;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    /**
     * Typed `Object`, so Gson stores whatever JSON type arrives: a string as `String`, a number as
     * `Double`, or an object as a map.
     */
    @Expose
    private Object email;
    @Expose
    private String employeeId;
    /**
     * Primitive, so a response without "isFace" leaves it false rather than null.
     */
    @Expose
    private boolean isFace;
    @Expose
    private String profileImage;
    @Expose
    private String jobTitle;
    @Expose
    private String department;

    public String getFaceInfo() {
        return faceInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean isFace() {
        return isFace;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUser() {
        return user;
    }

    public String get_id() {
        return _id;
    }
}
