/*
 * Appends four strings in order to the given StringBuffer and returns that same buffer, so calls
 * can be chained. write and a only delegate to appendSequence.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

/** Acrescenta quatro partes ao XML em montagem. */
public final class TagSequenceWriter {

    public static StringBuffer appendSequence(StringBuffer sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuffer write(StringBuffer sb, String a, String b, String c, String d) {
        return appendSequence(sb, a, b, c, d);
    }

    public static StringBuffer a(StringBuffer sb, String a, String b, String c, String d) {
        return appendSequence(sb, a, b, c, d);
    }
}
