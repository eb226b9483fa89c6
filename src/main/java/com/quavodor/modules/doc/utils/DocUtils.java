/*
 * Upper-cases the first character of a string and leaves the rest unchanged. Null or empty input
 * gives an empty string.
 */
package com.quavodor.modules.doc.utils;

public class DocUtils {
    public static String makeFirstCharCapital(String inputString) {
        String result = "";
        if(inputString==null)
            return "";
        if (inputString.length() == 1) {
            result = "" + Character.toUpperCase(inputString.charAt(0));
        } else if (inputString.length() > 1) {
            result = Character.toUpperCase(inputString.charAt(0)) + inputString.substring(1);
        }
        return result;
    }
}
