/*
 * Shares one Random across callers; nextInt throws IllegalArgumentException when n is zero or
 * negative.
 */
package com.ixdetro.wpplugin.utils;

import java.util.Random;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    /**
     * 取[0, n)之间的随机数
     */
    public static int randomInt(int n) {
        return RANDOM.nextInt(n);
    }
}
