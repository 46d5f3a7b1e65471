/*
 * Wraps the Destaxa SDK and forwards its callbacks to an Android Handler. The owner calls
 * setHandler and then configurar before any SDK operation; configurar builds the SDK objects only
 * when none exist, and onEnd and onAbort drop them, so each new operation has to configure again.
 * Each listener callback stores its result in the mensagem, coleta or dadosTransacao field and
 * then posts a Message whose what field is a TefDefinesDestaxa code. The handler's owner reads the
 * stored value back through the getters. Operations called while the SDK is unconfigured fail on
 * the null reference, and the exception is logged and rethrown.
 */
package br.com.tellevia.framework.mobile.tef.providers.destaxa;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.com.destaxa.destaxasdk.DestaxaSDK;
import br.com.destaxa.destaxasdk.DestaxaSDKDynamicField;
import br.com.destaxa.destaxasdk.DestaxaSDKTransactionListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DestaxaProvider implements DestaxaSDKTransactionListener
{
    private static final String TAG_LOG = "IT4R-TEF(DESTAXA)";

    /**
     * Target for every posted Message. While it is null, callbacks post nothing, and most of them
     * also store nothing.
     */
    private Handler handler;
    /**
     * Both SDK fields are set together in configurar and cleared together in fimDestaxa, so
     * hasConfigured can test them as a pair.
     */
    private DestaxaSDK destaxaSDK;
    private DestaxaSDKDynamicField destaxaSDKDynamicField;
    private Context ctx;
    /**
     * Last progress, collection or finalization text. Several callbacks overwrite it, and
     * getMensagem returns whichever was written last.
     */
    private String mensagem;
    private String coleta;
    /**
     * Result of the last completed transaction. Only onTransactionDone sets it, and only while a
     * handler is set.
     */
    private RetornoTefDestaxa dadosTransacao;

    public DestaxaProvider(Context ctx)
    {
        try
        {
            // Recebe contexto
            this.ctx = ctx;
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    /**
     * Returns true only when both the SDK and the dynamic-field object exist. It is false after
     * construction and again after onEnd or onAbort.
     */
    private Boolean hasConfigured()
    {
        return (this.destaxaSDK != null && this.destaxaSDKDynamicField != null);
    }

    private void fimDestaxa()
    {
        this.destaxaSDK = null;
        this.destaxaSDKDynamicField = null;
    }

    /**
     * Copies the SDK's string map into a result object. HashMap.get returns null for a missing
     * key, so absent keys leave their fields null. The same mapping serves completed transactions
     * and dynamic-field requests.
     */
    private RetornoTefDestaxa hashMap2DadosTransacao(HashMap<String, String> map)
    {
        try
        {
            RetornoTefDestaxa retornoTefDestaxa = new RetornoTefDestaxa();
            retornoTefDestaxa.setAutorizacao(map.get("transacao_autorizacao"));
            retornoTefDestaxa.setNumeroCartao(map.get("transacao_cartao_numero"));
            retornoTefDestaxa.setMensagem(map.get("mensagem"));
            retornoTefDestaxa.setParcelas(map.get("transacao_parcela"));
            retornoTefDestaxa.setNsu(map.get("transacao_nsu"));
            retornoTefDestaxa.setNsuRede(map.get("transacao_nsu_rede"));
            retornoTefDestaxa.setRede(map.get("transacao_rede"));
            retornoTefDestaxa.setCnpjRede(map.get("transacao_rede_cnpj"));
            retornoTefDestaxa.setViaCliente(map.get("via_cliente"));
            retornoTefDestaxa.setViaEstabelecimento(map.get("via_estabelecimento"));
            retornoTefDestaxa.setViaSMS(map.get("via_cliente_sms"));
            retornoTefDestaxa.setData(map.get("transacao_data"));
            retornoTefDestaxa.setPagamento(map.get("transacao_pagamento"));
            retornoTefDestaxa.setAdministradora(map.get("transacao_administradora"));
            retornoTefDestaxa.setTipoCartao(map.get("transacao_tipo_cartao"));
            retornoTefDestaxa.setVencimento(map.get("transacao_vencimento"));
            retornoTefDestaxa.setValor(map.get("transacao_valor"));

            retornoTefDestaxa.setRelatorioTransacoes(map.get("relatorio_transacoes"));

            retornoTefDestaxa.setMarcara(map.get("automacao_coleta_mascara"));
            retornoTefDestaxa.setMensagemResultado(map.get("automacao_coleta_mensagem"));
            retornoTefDestaxa.setTipoColeta(map.get("automacao_coleta_tipo"));

            return retornoTefDestaxa;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void setMensagem(String _mensagem)
    {
        this.mensagem = _mensagem;
    }

    /**
     * Picks a fixed text from which fields are present, not from their contents. A transaction
     * with both mensagem and autorizacao non-null is reported as approved, even if autorizacao is
     * empty. If either is null but a report is present, the consultation text is used. In any
     * other case the generic success text is returned.
     */
    private String definirMensagemOperacao(RetornoTefDestaxa retornoTefDestaxa)
    {
        String strMensagem;

        String mensagem = retornoTefDestaxa.getMensagem();
        String autorizacao = retornoTefDestaxa.getAutorizacao();
        String relatorioTransacoes = retornoTefDestaxa.getRelatorioTransacoes();

        // Transação
        if (mensagem != null && autorizacao != null)
        {
            strMensagem = "TRANSAÇÃO APROVADA";
        }
        else if(relatorioTransacoes != null)// Consulta
        {
            strMensagem = "CONSULTA REALIZADA COM SUCESSO";
        }
        else
        {
            strMensagem = "OPERAÇÃO REALIZADA COM SUCESSO";
        }

        return strMensagem;
    }

    private void setColeta(String _coleta)
    {
        this.coleta = _coleta;
    }

    /**
     * A fresh Message carries the type code in what and the text in obj. When no handler is set,
     * the message is silently dropped.
     */
    private void enviarInformacaoHandler(Integer _tipo, String _conteudo)
    {
        try
        {
            // Adiciona a mensagem
            Message message = new Message();
            message.what = _tipo;
            message.obj = _conteudo;

            // Envia a mensagem para a threadPrincipal caso exista um processador (event)
            if (this.handler != null)
            {
                handler.sendMessage(message);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void setDadosTransacao(RetornoTefDestaxa _dadosTransacao)
    {
        this.dadosTransacao = _dadosTransacao;
    }

    /**
     * The text is stored before posting, because the receiver reads it through getMensagem rather
     * than from the Message.
     */
    private void enviarMensagemHandler(String _mensagem)
    {
        try
        {
            this.setMensagem(_mensagem);
            this.enviarInformacaoHandler(TefDefinesDestaxa.MENSAGEM, _mensagem);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Sends the JSON of the requested fields as a value request, and keeps it in mensagem for
     * getMensagem.
     */
    private void enviarColetaHandler(String _mensagem)
    {
        this.setMensagem(_mensagem);
        this.enviarInformacaoHandler(TefDefinesDestaxa.INFORMAR_VALOR, _mensagem);
    }

    /**
     * Stores the SDK's option text for getOpcaoColeta. If the key is absent, null is stored and
     * posted.
     */
    private void enviarOpcaoColetaHandler(HashMap<String, String> map)
    {
        try
        {
            String strOpcao = map.get("automacao_coleta_opcao");
            this.setColeta(strOpcao);
            this.enviarInformacaoHandler(TefDefinesDestaxa.OPCAO_COLETA, strOpcao);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Keeps the object for getDadosTransacao. The Message carries only its toString text.
     */
    private void enviarDadosTransacaoHandler(RetornoTefDestaxa dadosTransacao)
    {
        try
        {
            this.setDadosTransacao(dadosTransacao);
            this.enviarInformacaoHandler(TefDefinesDestaxa.DADOS_TRANSACAO, dadosTransacao.toString());
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Used for completed transactions, aborts and dynamic-field errors. All three post the same
     * FINALIZAR code with their own text.
     */
    private void enviarFinalizacaoHandler(String _mensagem)
    {
        try
        {
            this.setMensagem(_mensagem);
            this.enviarInformacaoHandler(TefDefinesDestaxa.FINALIZAR, _mensagem);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public String getMensagem()
    {
        return this.mensagem;
    }

    public RetornoTefDestaxa getDadosTransacao()
    {
        return this.dadosTransacao;
    }

    public String getOpcaoColeta()
    {
        return this.coleta;
    }

    /**
     * Does nothing while already configured, so calling it again before each operation is
     * harmless, but new parameters are ignored until the SDK has been cleared. The context passed
     * to the constructor must be an Activity, or the cast throws ClassCastException.
     */
    public void configurar(String _strEnderecoSrv, int _iPort, String _strVersaoApp, String _strNomeApp, String _strTextoPinPad, String _strMacPinPad)
    {
        try
        {
            if(!this.hasConfigured())
            {
                // Inicia o SDK
                DestaxaSDK.loadSDK(this.ctx);
                // Inicia o provedor de transações
                this.destaxaSDK = new DestaxaSDK(this, (Activity) this.ctx);
                // Utilização de campos dinâmicos
                this.destaxaSDKDynamicField = new DestaxaSDKDynamicField();
                // Define servidor, porta, aplicativo e pinpad
                this.destaxaSDK.configurar(_strEnderecoSrv, _iPort, _strVersaoApp, _strNomeApp, _strTextoPinPad, _strMacPinPad);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    /**
     * Needs configurar to have run first, or destaxaSDK is null and the call throws.
     */
    public void ativar(String _strCnpjLoja)
    {
        try
        {
            this.destaxaSDK.ativarTerminal(_strCnpjLoja);
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    /**
     * Returns null when the SDK call fails, for example because it is not configured.
     */
    public String versao()
    {
        try
        {
            return this.destaxaSDK.getVersion();
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }

        return null;
    }

    /**
     * Returns fifteen SDK values, each followed by a pipe, so the result ends with one. For
     * example, if every value were x, the result would be fifteen copies of x| joined together.
     * Any failure returns null.
     */
    public String dadosTef()
    {
        try
        {
            StringBuilder sbDadosTef = new StringBuilder();
            sbDadosTef.append(this.destaxaSDK.obterInformacao("estabelecimento")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("loja")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("terminal")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("razaosocial")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("logradouro")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("número")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("complemento")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("cep")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("bairro")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("cidade")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("uf")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("pais")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("fone")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("e-mail")).append("|");
            sbDadosTef.append(this.destaxaSDK.obterInformacao("site")).append("|");

            return sbDadosTef.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }

        return null;
    }

    public void cancelarOperacao()
    {

        try
        {
            this.destaxaSDK.cancelarProcessamento();
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    public void cancelarTransacao(double _dValor, String _strDocumento, String _strIdentificacao)
    {
        try
        {
            this.destaxaSDK.cancelarTransacao(_dValor, _strDocumento, _strIdentificacao);
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    public void realizarTransacao(double _dValor, String _dTipoTransacao, int _iParcelas, boolean _bFinanciado)
    {
        try
        {
            this.destaxaSDK.pagar(_dValor, _dTipoTransacao, _iParcelas, _bFinanciado);
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    public void imprimirRelatorio()
    {
        try
        {
            // Requests the report for the current day, formatted as two-digit day, month and year
            // separated by slashes, using the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            this.destaxaSDK.obterRelatorio(sdf.format(new Date()));
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    public void reimprimirComprovante()
    {
        try
        {
            this.destaxaSDK.obterComprovante();
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    public void onConfig()
    {

    }

    public void onBegin()
    {

    }

    /**
     * Progress text is stored and posted only when a handler is set.
     */
    public void onProgress(String descricaoOriginal)
    {

        if(this.handler != null)
        {
            this.enviarMensagemHandler(descricaoOriginal);
        }
    }

    public void onProgress(String descricaoOriginal, String nomeInterno)
    {

    }

    public void onBeforeDone()
    {

    }

    /**
     * The data message is posted before the finalization message, so the receiver sees the
     * transaction data first. Without a handler, neither is posted and dadosTransacao keeps its
     * previous value.
     */
    public void onTransactionDone(HashMap<String, String> resultadoTransacao)
    {
        // Recebe objeto preenchido de transação
        RetornoTefDestaxa retornoTefDestaxa = this.hashMap2DadosTransacao(resultadoTransacao);

        // Enviar dados para a interface
        if(this.handler != null)
        {
            // Informa os dados da transação
            this.enviarDadosTransacaoHandler(retornoTefDestaxa);
            // Informa a mensagem de finalização da transação
            this.enviarFinalizacaoHandler(this.definirMensagemOperacao(retornoTefDestaxa));
        }
    }

    /**
     * Dropping the SDK objects forces the next configurar to load a new SDK.
     */
    public void onEnd()
    {
        fimDestaxa();
    }

    public void onAbort(int i)
    {
        fimDestaxa();

        // With Locale.ROOT, the abort code is always written in ASCII digits; for example, an
        // abort code of 3 gives the text ending in [3].
        String mensagemCancelamento = String.format(Locale.ROOT, "TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [%d]", i);

        if(this.handler != null)
        {
            this.enviarFinalizacaoHandler(mensagemCancelamento);
        }
    }

    /**
     * A map that has the option key is sent as a collection option. Any other map is mapped to a
     * result object and sent as JSON. If that mapping fails, the exception message goes out as a
     * progress message instead. The method returns true in every case, including when no handler
     * is set.
     */
    public boolean onRequestDynamicField(HashMap<String, String> stringStringHashMap)
    {
        // Enviar dados para a interface
        if(this.handler != null)
        {
            if (stringStringHashMap.containsKey("automacao_coleta_opcao"))
            {
                this.enviarOpcaoColetaHandler(stringStringHashMap);
            }
            else
            {
                try
                {
                    // Recebe objeto preenchido de transação
                    RetornoTefDestaxa retornoTefDestaxa = this.hashMap2DadosTransacao(stringStringHashMap);

                    // Enviar dados para a interface
                    this.enviarColetaHandler(retornoTefDestaxa.toJson());
                }
                catch (Exception e)
                {
                    enviarMensagemHandler(e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * A dynamic-field error ends the flow as a finalization carrying the SDK's text.
     */
    public void onDynamicFieldError(String s)
    {
        // Enviar dados para a interface
        if(this.handler != null)
        {
            this.enviarFinalizacaoHandler(s);
        }

    }

    public void onShowPinpad(boolean b)
    {

    }

    public void onDisplayPinpadMessage(List<String> list)
    {

    }

    public void onSetKeyboard()
    {

    }
}
