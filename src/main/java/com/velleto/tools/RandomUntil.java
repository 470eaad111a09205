/*
 * Builds random strings from digit and lowercase-letter alphabets; one shared Random picks each
 * character independently.
 */
package com.velleto.tools;

import java.util.Random;

/**
 * 随机账号与密码
 */
public class RandomUntil {

    private static final String NUMBERS = "0123456789";
    private static final String SMALL_LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    /**
     * 小写字母开头，其余为数字或小写字母
     */
    public static String getNumSmallLetter(int length) {
        // The first letter is always added, so a length of 0 or less still gives one letter; a
        // length of 8 gives one letter plus 7 characters from the 36 digits and letters.
        return pick(SMALL_LETTERS, 1) + pick(NUMBERS + SMALL_LETTERS, length - 1);
    }

    public static String getRandomNumber(int length) {
        return pick(NUMBERS, length);
    }

    /**
     * For a length of 0 or less the loop never runs and the result is empty.
     */
    private static String pick(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
