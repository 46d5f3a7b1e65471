package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/** Linha "tag" + separador + valor formatado (virgula vira ponto). */
public class TagValueFormatter {

    public static String format(double valor, Utils utils, String formato, CharSequence prefixo) {
        return prefixo + utils.fnFormatarValor(formato, valor);
    }
}
