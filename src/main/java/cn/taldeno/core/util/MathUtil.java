/*
 * Rounds doubles to a given number of decimal places and formats them as grouped strings via
 * DecimalFormat patterns; all three methods are static and share no state.
 */
package cn.taldeno.core.util;

import java.text.DecimalFormat;

public class MathUtil {

    /**
     * 截位
     *
     * @param val
     * @param truncate 截位
     * @return
     */
    public static double convertDouble(double val, int truncate) {
        double factor = Math.pow(10, truncate);
        // Scales, rounds to a whole number, then scales back: convertDouble(3.14159, 2) uses
        // factor 100, rounds 314.159 to 314, and returns 3.14.
        return Math.round(factor * val) / factor;
    }

    /**
     * 保留两位小数，格式#,##0.00
     * @param value
     * @return
     */
    public static String d2StrWith2Dec(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        return decimalFormat.format(value);
    }

    /**
     * 保留小数，格式#,##0.00,#,##0.0
     * @param value
     * @param decimalNum
     * @return
     */
    public static String d2StrWith2Dec(double value,int decimalNum) {
        String pattern = "#,##0";
        if(decimalNum > 0){
            // Builds one zero per decimal place, adding the point before the first: decimalNum 3
            // yields "#,##0.000", and zero or negative keeps "#,##0" with no decimals.
            for (int i = 1; i <= decimalNum; i++) {
                if(i == 1){
                    pattern += ".";
                }
                pattern += "0";
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(value);
    }

}
