package br.com.tellevia.framework.mobile.gne.nfce;

/** Copia um trecho da data/hora seguido do separador. */
public final class NfceDateFormatter {

    public static StringBuilder insertPart(String src, int inicio, int fim, StringBuilder sb, String sep) {
        return sb.append(src, inicio, fim).append(sep);
    }
}
