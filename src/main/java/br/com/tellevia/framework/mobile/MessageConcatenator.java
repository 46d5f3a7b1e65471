/*
 * Concatenates two strings; a null part becomes the text null.
 */
package br.com.tellevia.framework.mobile;

/** Junta dois textos. */
public final class MessageConcatenator {

    public static String concat(String a, String b) {
        return a + b;
    }
}
