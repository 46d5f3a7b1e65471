/*
 * Builds a new StringBuilder holding a followed by b. appendWith just calls append, so both return
 * the same content.
 */
package br.com.tellevia.framework.mobile.gne;

/** Inicia um StringBuilder com dois textos. */
public final class StringBuilderAppender {

    public static StringBuilder append(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder appendWith(String a, String b) {
        return append(a, b);
    }
}
