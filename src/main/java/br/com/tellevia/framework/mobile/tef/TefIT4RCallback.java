/*
 * Callback the application implements to get TEF messages on the main thread: progress text, a
 * value, a collection option, the full transaction data with receipt copies, and a closing
 * message.
 */
package br.com.tellevia.framework.mobile.tef;

/**
 * Implementada pelo aplicativo: recebe, na thread principal, as mensagens do TEF.
 */
public interface TefIT4RCallback {
    void retornarMensagemProgresso(String mensagem);
    void retornarValor(String valor);
    void retornarOpcaoColeta(String opcao);
    void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data,
                                String nsu, String nsuRede, String numeroCartao, String rede, String tipoCartao,
                                String valor, String vencimento, String viaCliente, String viaEstabelecimento,
                                String viaSMS);
    void retornarFinalizacao(String mensagem);
}
