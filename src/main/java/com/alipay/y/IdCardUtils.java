/*
 * Validates a resident ID number in three stages: shape, birth date, then check digit, each
 * rejecting before the next runs; it keeps no state beyond two constant tables.
 */
package com.alipay.y;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The 18-digit resident ID number check.
 */
public class IdCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    /**
     * Whether the number has 17 digits, a real yyyyMMdd birth date at 6, and the ISO 7064
     * MOD 11-2 check digit last (X for 10).
     */
    public static boolean isValid(String idCard) {
        // The pattern guarantees digits in the first 17 places, so the loop's charAt minus '0'
        // always yields 0 to 9; null, shorter or longer input fails here.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // A new formatter per call, since SimpleDateFormat instances keep parse state and must not
        // be shared across threads; strict parsing rejects a thirteenth month or February 30
        // instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder 0 to 10 indexes the table: a remainder of 2 expects X, a remainder of 0
        // expects 1; toUpperCase lets a lowercase x pass.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
    }
}
