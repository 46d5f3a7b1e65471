package br.com.tellevia.framework.mobile;

/** Conclui a mensagem em montagem com a mensagem da excecao e um fecho. */
public final class ErrorMessageFormatter {

    public static String format(Exception e, StringBuilder sb, String fim) {
        return sb.append(e.getMessage()).append(fim).toString();
    }
}
