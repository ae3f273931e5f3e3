/*
 * Reads the device's line-1 number and keeps it only if normalizeNumber turns it into an 11-digit
 * number starting with 1, optionally prefixed by +86. Kept numbers go through PhoneFormatter,
 * while missing or rejected ones become an empty string. PhoneCandidate and the comparator model
 * candidate numbers with aliases, ordered by number.
 */
package com.bytedance.common.utility.phone;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.PhoneFormatter;
import com.bytedance.common.utility.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtil {
    private static final Pattern nonPhoneChars = Pattern.compile("[^+0-9]");
    /**
     * Shared comparator that orders PhoneCandidate objects by number, with nulls last.
     */
    private static Comparator<PhoneCandidate> comparator;

    static {
        comparator = new PhoneCandidateComparator();
    }

    public PhoneNumberUtil() {
    }

    public static String extractPhoneNumber(final TelephonyManager manager) {
        String number = manager.getLine1Number();
        if(TextUtils.isEmpty(number)) {
            number = "";
        }
        else {
            ArrayList<Pair<Pattern, String>> patterns = new ArrayList<>();
            // Group 2 keeps only the 11 digits: "+86 138 0000 0000" strips to "+8613800000000" and
            // becomes "13800000000", while "12345" matches nothing and yields null.
            patterns.add(Pair.create(Pattern.compile("^(\\+86)?(1\\d{10})$"), "$2"));
            if(TextUtils.isEmpty(PhoneNumberUtil.normalizeNumber(number, patterns))) {
                number = "";
            }
            else {
                // The raw number, not the normalized one, is what gets formatted.
                number = PhoneFormatter.format(number);
            }
        }

        return number;
    }

    // Strips everything but '+' and digits, then applies the first matching pattern's replacement.
    private static String normalizeNumber(String number, List<Pair<Pattern, String>> rules) {
        String result;
        // An empty number or an empty rule list returns null without trying any pattern.
        if(rules != null && rules.size() != 0 && !StringUtils.isEmpty(number)) {
            result = PhoneNumberUtil.nonPhoneChars.matcher(number).replaceAll("");
            Iterator<Pair<Pattern, String>> iterator = rules.iterator();
            while(true) {
                if(iterator.hasNext()) {
                    Pair<Pattern, String> rule = iterator.next();
                    Matcher matcher = rule.first.matcher(result);
                    if(matcher.matches()) {
                        result = matcher.replaceAll(rule.second);
                        break;
                    }

                    continue;
                }

                // Reached only when no rule matched, so a non-empty input can still return null.
                result = null;
                break;
            }

            return result;
        }

        return null;
    }

    public static class PhoneCandidate {
        public String number;
        public List<String> aliases;

        public PhoneCandidate() {
            super();
            this.aliases = new ArrayList<>();
        }
    }

}
