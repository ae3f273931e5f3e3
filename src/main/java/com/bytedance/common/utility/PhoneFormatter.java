package com.bytedance.common.utility;

/**
 * Formats a device number as plain digits: separators and a leading "+86" are removed, so
 * "+86 131-2345-6789" becomes "13123456789".
 */
public class PhoneFormatter {

    public static String format(String number) {
        if (StringUtils.isEmpty(number)) {
            return "";
        }
        String digits = number.replaceAll("[^+0-9]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        }
        return digits;
    }
}
