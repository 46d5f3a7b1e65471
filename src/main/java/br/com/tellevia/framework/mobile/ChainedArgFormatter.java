package br.com.tellevia.framework.mobile;

/** Acrescenta quatro partes ao texto em montagem e o devolve para continuar. */
public final class ChainedArgFormatter {

    public static StringBuilder chain(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder format(StringBuilder sb, String a, String b, String c, String d) {
        return chain(sb, a, b, c, d);
    }
}
