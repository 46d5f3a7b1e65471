package br.com.brirelor.tectoy;

import java.util.HashMap;

public interface TectoyBalancaCallback {
    /** Chaves "peso" e "estabilizado". */
    void retornaPeso(HashMap<String, String> peso);
}
