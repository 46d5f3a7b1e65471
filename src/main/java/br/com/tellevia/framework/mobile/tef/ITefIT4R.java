/*
 * Lists the TEF operations: credit and debit transactions, cancelling an operation or a past
 * transaction, the daily report and the last receipt.
 */
package br.com.tellevia.framework.mobile.tef;

public interface ITefIT4R {
    void transacaoCredito(final String valor, final TipoFinanciamento tipoFinanciamento, final String parcelas);
    void transacaoDebito(final String valor);
    void cancelarOperacao();
    void cancelarTransacao(final String identificacao, final String data, final String valor);
    void relatorioDiario();
    void ultimoComprovante();
}
