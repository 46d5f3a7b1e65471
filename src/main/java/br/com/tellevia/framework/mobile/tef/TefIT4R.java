/*
 * Builds the TEF implementation through the static iniciar and forwards each ITefIT4R call to it.
 * iniciar stores a TefElgin in the static field tef and returns it. If construction throws,
 * iniciar logs the message and returns null, and tef keeps whatever an earlier call stored there.
 * Every instance method delegates to that one shared field, so iniciar must succeed before any of
 * them is called.
 */
package br.com.tellevia.framework.mobile.tef;

import android.content.Context;
import android.util.Log;

import br.com.tellevia.framework.mobile.tef.elgin.TefElgin;

public class TefIT4R implements ITefIT4R {

    private static ITefIT4R tef;

    public static ITefIT4R iniciar(final TefIT4RCallback callback,
                                   final Context contexto,
                                   final TipoAmbiente tipoAmbiente,
                                   final String identificacao,
                                   final String razaoSocial,
                                   final String cnpj,
                                   final String numeroEstabelecimento,
                                   final String numeroTerminal){
        try {
            // TefElgin takes cnpj before identificacao and razaoSocial after
            // numeroEstabelecimento, so the arguments are passed in a different order from this
            // method's parameters.
            tef = new TefElgin(callback, contexto, tipoAmbiente, cnpj, identificacao, numeroEstabelecimento, razaoSocial, numeroTerminal);
        } catch (Exception e){
            Log.e("IT4R-TEF(ELGIN)", e.getMessage());
            return null;
        }
        return tef;
    }

    @Override
    public void transacaoCredito(final String valor, final TipoFinanciamento tipoFinanciamento, final String parcelas) {
        tef.transacaoCredito(valor, tipoFinanciamento, parcelas);
    }

    @Override
    public void transacaoDebito(final String valor) {
        tef.transacaoDebito(valor);
    }

    @Override
    public void cancelarOperacao() {
        tef.cancelarOperacao();
    }

    @Override
    public void cancelarTransacao(final String identificacao, final String data, final String valor) {
        tef.cancelarTransacao(identificacao, data, valor);
    }

    @Override
    public void relatorioDiario() {
        tef.relatorioDiario();
    }

    @Override
    public void ultimoComprovante() {
        tef.ultimoComprovante();
    }
}
