/*
 * Holds the image DAO taken from the ImageDatabase instance for the given application.
 */
package com.ellalio.faceScannerLib.database;

import android.app.Application;

import dao.ImageDao;

/**
 * Gives the scanner screen its access to the image database.
 */
public class DatabaseHelper {

    private final ImageDao imageDao;

    public DatabaseHelper(Application application) {
        imageDao = ImageDatabase.getInstance(application).getImageDao();
    }
}
