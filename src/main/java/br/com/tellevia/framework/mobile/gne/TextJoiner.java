/*
 * Concatenates three strings in order, so join("a","b","c") gives "abc".
 */
package br.com.tellevia.framework.mobile.gne;

/** Junta tres textos. */
public final class TextJoiner {

    public static String join(String a, String b, String c) {
        return a + b + c;
    }
}
