/*
 * Orders strings by their non-digit prefix, then by the value of their trailing digits, so "PA2"
 * sorts before "PA10". A null sorts before any non-null, and a prefix with no number comes before
 * the same prefix with one.
 */
package com.cyralix.pinoutview.utils;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringNumberComparator implements Comparator<String> {
    /**
     * The lazy prefix lets group 2 take the whole trailing digit run: "ADC12" gives prefix "ADC"
     * and number 12.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(.*?)(\\d+)$");

    @Override
    public int compare(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }

        ParsedString parsed1 = parseString(str1);
        ParsedString parsed2 = parseString(str2);

        // 先比较前缀部分
        int prefixComparison = parsed1.prefix.compareTo(parsed2.prefix);
        if (prefixComparison != 0) {
            return prefixComparison;
        }

        // 如果前缀相同，比较数字部分
        if (parsed1.hasNumber && parsed2.hasNumber) {
            // Compares numerically, so "PA01" and "PA1" compare as equal.
            return Integer.compare(parsed1.number, parsed2.number);
        }

        // 如果一个有数字一个没有，没有数字的排在前面
        if (parsed1.hasNumber && !parsed2.hasNumber) {
            // "PA1" sorts after "PA" because only "PA1" has a number.
            return 1;
        }
        if (!parsed1.hasNumber && parsed2.hasNumber) {
            return -1;
        }

        // 都没有数字，按字符串比较
        return str1.compareTo(str2);
    }

    private ParsedString parseString(String str) {
        Matcher matcher = NUMBER_PATTERN.matcher(str);
        if (matcher.matches()) {
            String prefix = matcher.group(1);
            // A digit run beyond the int range, such as eleven digits, throws
            // NumberFormatException.
            int number = Integer.parseInt(matcher.group(2));
            return new ParsedString(prefix, number, true);
        } else {
            return new ParsedString(str, 0, false);
        }
    }

    private static class ParsedString {
        final String prefix;
        final int number;
        final boolean hasNumber;

        ParsedString(String prefix, int number, boolean hasNumber) {
            this.prefix = prefix;
            this.number = number;
            this.hasNumber = hasNumber;
        }
    }
}
