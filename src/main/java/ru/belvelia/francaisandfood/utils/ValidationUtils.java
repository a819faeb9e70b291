/*
 * Checks that the whole string matches Android's EMAIL_ADDRESS pattern.
 */
package ru.belvelia.francaisandfood.utils;

import android.util.Patterns;

public class ValidationUtils {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
