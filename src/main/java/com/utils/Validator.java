/*
 * Checks typed email and mobile text against fixed formats.
 */
package com.utils;

import android.util.Patterns;

public class Validator {

    public static boolean emailValidate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A mobile number is ten digits.
     */
    public static boolean phoneValidate(String phone) {
        // The whole string must match: 9876543210 passes, 12345 fails.
        return phone.matches("\\d{10}");
    }
}
