/*
 * Production and homologation environments, with the codes 1 and 2 that obtemTipoAmbiente returns.
 */
package br.com.tellevia.framework.mobile.tef;

public enum  TipoAmbiente {
    PRODUCAO(1),
    HOMOLOGACAO(2);

    private final int iTipoAmbiente;

    TipoAmbiente(final int i){
        iTipoAmbiente = i;
    }

    public int obtemTipoAmbiente(){
        return iTipoAmbiente;
    }
}
