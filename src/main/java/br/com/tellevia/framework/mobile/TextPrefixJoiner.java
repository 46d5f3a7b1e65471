/*
 * Concatenates two or three strings in order with no separator; the overload is chosen by argument
 * count.
 */
package br.com.tellevia.framework.mobile;

/** Junta dois ou tres textos. */
public final class TextPrefixJoiner {

    public static String join(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }
}
