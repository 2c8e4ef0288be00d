/*
 * Static string helpers: spreadsheet-style column letters, random lowercase-and-digit strings, and
 * a digits-only check.
 */
package com.obvaren.emicall.utils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    /**
     * Turns a zero-based index into letters, using bijective base 26. For 27, x starts at 28,
     * becomes 27 and gives 'B', then x is 1, becomes 0 and gives 'A'; reversed, that is "AB".
     * Likewise 0 gives "A" and 26 gives "AA".
     */
    public static String toColumnName(int iCol) {
        StringBuilder sb = new StringBuilder();
        for (int x = iCol + 1; x > 0; x /= 26) {
            x--;
            sb.append((char) (x % 26 + 'A'));
        }
        return sb.reverse().toString();
    }
    private static final String characters = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Draws each character uniformly from 36 lowercase letters and digits. A new java.util.Random
     * is created on every call.
     */
    public static String randomAlphanumeric(int length) {
        Random random = new Random();
        StringBuffer retLenBuffer = new StringBuffer();
        for (int j = 0; j < length; j++) {
            retLenBuffer.append(characters.charAt(random.nextInt(characters.length())));
        }
        return retLenBuffer.toString(); 
    }
    public static boolean isNumeric(String str){
        // matches() must cover the whole string, so only ASCII digits pass. Signs, decimal points
        // and spaces fail.
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false; 
        } 
        return true; 
     }
}
