package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

/** Le o valor de uma tag do XML de configuracao para o buffer e o devolve como texto, sem os espacos e os '\0' de sobra. */
public class TagReader {

    public static String readString(String caminho, char[] buffer, int tipoCFe, Context context, char[] valor) {
        Utils.retornarValorTag(caminho, buffer, tipoCFe, context);
        return String.valueOf(buffer).trim();
    }
}
