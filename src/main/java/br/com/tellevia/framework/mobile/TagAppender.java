package br.com.tellevia.framework.mobile;

/** Conclui a linha "tag" + separador + valor. */
public final class TagAppender {

    public static String append(StringBuilder sb, String a, String b) {
        return ClosingParenLogFormatter2.format(sb, a, b);
    }
}
