package com.dalvetro.quizzshare4eng.utility;

public class CommonUtil {
    /**
     * Pads a clock field to two digits, so "5" becomes "05" and "12" stays "12".
     */
    public static String formatTimeNumber(String number) {
        // Only one-character input is padded. Longer input such as "123" comes back unchanged.
        return number.length() < 2 ? "0" + number : number;
    }
}
