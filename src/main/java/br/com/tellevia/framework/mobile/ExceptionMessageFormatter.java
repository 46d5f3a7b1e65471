package br.com.tellevia.framework.mobile;

/** Conclui a mensagem em montagem com a mensagem da excecao. */
public final class ExceptionMessageFormatter {

    public static String format(Exception e, StringBuilder sb) {
        return sb.append(e.getMessage()).toString();
    }

    public static String formatar(Exception e, StringBuilder sb) {
        return format(e, sb);
    }
}
