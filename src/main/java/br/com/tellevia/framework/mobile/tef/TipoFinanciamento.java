/*
 * Financing types with the codes obtemTipoFinanciamento returns: 1 for A_VISTA, 2 for
 * PARCELADO_EMISSOR, 3 for PARCELADO_ESTABELECIMENTO.
 */
package br.com.tellevia.framework.mobile.tef;

public enum TipoFinanciamento {
    A_VISTA(1),
    PARCELADO_EMISSOR(2),
    PARCELADO_ESTABELECIMENTO(3);

    private final int iTipoFinanciamento;

    TipoFinanciamento(final int i){
        iTipoFinanciamento = i;
    }

    public int obtemTipoFinanciamento(){
        return iTipoFinanciamento;
    }
}
