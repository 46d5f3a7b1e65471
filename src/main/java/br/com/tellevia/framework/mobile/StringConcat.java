/*
 * Concatenates three strings in order; a null part is written as null.
 */
package br.com.tellevia.framework.mobile;

/** Junta tres textos. */
public class StringConcat {

    public static String join(String a, String b, String c) {
        return a + b + c;
    }
}
