package br.com.tellevia.framework.mobile;

/** Conclui a linha "tag" + separador + valor. */
public final class TagAppender {

    public static String append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
