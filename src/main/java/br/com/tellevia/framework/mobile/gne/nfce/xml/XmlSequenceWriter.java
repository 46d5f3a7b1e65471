/*
 * Appends four strings in order to the given StringBuffer and returns that same buffer for
 * chaining.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

/** Acrescenta quatro partes ao XML em montagem. */
public final class XmlSequenceWriter {

    public static StringBuffer writeSequence(StringBuffer sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    /**
     * Short alias that does exactly what writeSequence does.
     */
    public static StringBuffer a(StringBuffer sb, String a, String b, String c, String d) {
        return writeSequence(sb, a, b, c, d);
    }
}
