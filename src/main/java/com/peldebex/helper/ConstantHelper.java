/*
 * Holds only static final values and no logic; other classes read them by name.
 */
package com.peldebex.helper;

/**
 * App-wide constants: Facebook read permissions, the S3 bucket and shared extra keys.
 */
public class ConstantHelper {

    public static final String[] FB_PERMISSIONS = {"public_profile", "email", "user_friends", "user_birthday",
            "user_hometown", "user_location", "user_education_history"};

    public static final String AMAZON_BUCKET_NAME = "travel-app-images";

    public static final String ID = "id";
}
