package com.jalmelor.lockscreen.theme.word;

/**
 * Spells clock digits in English words: "7" -> "seven", "45" -> "forty five", "05" -> "oh five".
 */
public class TextUtil {

    private static final String[] ONES = {"zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty"};

    public static String normalize(String digits) {
        int n = Integer.parseInt(digits.trim());
        String words = n < 20 ? ONES[n] : TENS[n / 10] + (n % 10 == 0 ? "" : " " + ONES[n % 10]);
        return digits.startsWith("0") && n > 0 ? "oh " + words : words;
    }
}
