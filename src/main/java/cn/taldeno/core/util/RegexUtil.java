/*
 * Checks strings against whole-string regular expressions; each call compiles a fresh Pattern, and
 * matches() requires the entire input to fit, so no anchors are needed.
 */
package cn.taldeno.core.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegexUtil {

    public static boolean isCharacter(String input) {
        // The star also accepts an empty string, so "" returns true; the same holds for isNumber.
        return Pattern.compile("\\w*",Pattern.CASE_INSENSITIVE).matcher(input).matches();
    }

    public static boolean isCharacterWithLen(String input, int length) {
        return Pattern.compile("\\w{"+length+"}",Pattern.CASE_INSENSITIVE).matcher(input).matches();
    }

    public static boolean isChineseLength(String input, int lowerLimit,
                                          int upperLimit) {
        // Accepts only characters in the range U+4E00 to U+9FA5: with limits 2 and 4, two to four
        // such characters pass and five fail.
        return Pattern.compile(
                "[\\u4e00-\\u9fa5]{" + lowerLimit + "," + upperLimit + "}")
                .matcher(input).matches();
    }

    public static boolean isMobileNumber(String mobiles){
        // Null and empty input return false before any pattern is built.
        if(!TextUtils.isEmpty(mobiles)){
            // 仅校验11位数字
            int mobileNumLength = 11;
            return Pattern.compile("^\\d{"+mobileNumLength+"}$").matcher(mobiles).matches();
        }
        return false;
    }

    public static boolean isNumber(String input) {
        return Pattern.compile("\\d*",Pattern.CASE_INSENSITIVE).matcher(input).matches();
    }

    public static boolean isNumberWithLen(String input, int length) {
        return Pattern.compile("\\d{"+length+"}",Pattern.CASE_INSENSITIVE).matcher(input).matches();
    }

    public static boolean isNumCharCombinationWithLen(String input,int lowerLimit,int upperLimit){
        // Letters and digits only, so with limits 6 and 16 "abc123" passes while "abc_12" fails.
        return Pattern.compile("[A-Za-z0-9]{"+lowerLimit+","+upperLimit+"}",Pattern.CASE_INSENSITIVE).matcher(input).matches();
    }

}
