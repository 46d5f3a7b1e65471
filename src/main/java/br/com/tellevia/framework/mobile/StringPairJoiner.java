/*
 * Joins two strings in order, with no separator between them.
 */
package br.com.tellevia.framework.mobile;

/** Junta dois textos. */
public final class StringPairJoiner {

    public static String join(String a, String b) {
        return a + b;
    }
}
