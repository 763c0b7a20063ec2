/*
 * Gives random integers from the current thread's ThreadLocalRandom.
 */
package org.evtara.util;

import java.util.concurrent.ThreadLocalRandom;

public class NumberUtils {

    /**
     * A random positive Integer.
     */
    public static Integer getRandomInteger() {
        // The upper bound is exclusive, so results run from 1 to Integer.MAX_VALUE - 1.
        return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    }
}
