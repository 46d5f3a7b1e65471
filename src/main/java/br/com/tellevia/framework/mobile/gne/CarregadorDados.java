/*
 * Static entry point that passes its arguments unchanged to TagReader.readString and returns that
 * method's trimmed text.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

/** O mesmo que {@link TagReader#readString}. */
public final class CarregadorDados extends TagReader {

    public static String fnCarregaDados(String caminho, char[] buffer, int tipoCFe, Context context, char[] valor) {
        return readString(caminho, buffer, tipoCFe, context, valor);
    }
}
