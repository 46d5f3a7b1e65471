package br.com.tellevia.framework.mobile.gne.nfce;

/** Acrescenta abertura, valor e fechamento de uma tag ao XML em montagem. */
public final class TagWriter {

    public static StringBuffer writeTag(StringBuffer sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c);
    }

    public static StringBuffer write(StringBuffer sb, String a, String b, String c) {
        return writeTag(sb, a, b, c);
    }

    public static StringBuffer a(StringBuffer sb, String a, String b, String c) {
        return writeTag(sb, a, b, c);
    }
}
