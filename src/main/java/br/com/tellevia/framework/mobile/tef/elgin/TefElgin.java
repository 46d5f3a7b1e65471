package br.com.tellevia.framework.mobile.tef.elgin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.tellevia.framework.mobile.tef.ITefIT4R;
import br.com.tellevia.framework.mobile.tef.TefIT4RCallback;
import br.com.tellevia.framework.mobile.tef.TipoAmbiente;
import br.com.tellevia.framework.mobile.tef.TipoFinanciamento;
import br.com.tellevia.framework.mobile.tef.providers.destaxa.DestaxaProvider;
import br.com.tellevia.framework.mobile.tef.providers.destaxa.RetornoTefDestaxa;
import br.com.tellevia.framework.mobile.tef.providers.destaxa.TefDefinesDestaxa;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class TefElgin implements ITefIT4R
{
    private final String TAG_LOG = "IT4R-TEF(ELGIN)";// TAG para log do sistema ANDROID.

    /**
     * Static, so every TefElgin shares one provider. Constructing another instance replaces it,
     * and the static cancelarAoConfirmar acts on whichever provider was built last.
     */
    private static DestaxaProvider tefProvider;
    private TefIT4RCallback callback;
    private Context ctx;

    private TipoAmbiente tipoAmbiente;
    private String strCnpjLoja;
    private String strNomeApp;
    private String strVersaoApp;
    private String strTextoPinPad;
    private String strMacPinPad;
    private String strEnderecoSrv;
    private int iPort;

    private String ObterDadosTransacao()
    {
        try
        {
            // Null until a transaction finishes with a handler attached. The fallback carries only
            // the provider's last message, so the caller still gets JSON.
            RetornoTefDestaxa oTef = tefProvider.getDadosTransacao();
            if(oTef == null)
            {
                oTef = new RetornoTefDestaxa(tefProvider.getMensagem());
            }

            return oTef.toJson();
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
            throw e;
        }
    }

    /**
     * Construtor
     * @param _callback Callback
     * @param ctx Context
     * @param _tipoAmbiente Tipo Ambiente que é homogolação ou produÇÃo
     * @param _strCnpjLoja CNPJ Loja
     * @param _strNomeApp Nome App
     * @param _strVersaoApp Versão App
     * @param _strTextoPinPad Texto PinPad
     * @param _strMacPinPad Mac PinPad
     */
    public TefElgin(TefIT4RCallback _callback, Context ctx, TipoAmbiente _tipoAmbiente, String _strCnpjLoja, String _strNomeApp, String _strVersaoApp, String _strTextoPinPad, String _strMacPinPad)
    {
        // Any failure here, including a Context that is not an Activity, is only logged. The
        // object still exists, but its provider may be unconfigured, and later calls then fail
        // inside their own catch blocks.
        try
        {
            // Instancia Contexto
            this.ctx = ctx;

            this.callback = _callback;
            this.tipoAmbiente = _tipoAmbiente;
            this.strCnpjLoja = _strCnpjLoja;
            this.strNomeApp = _strNomeApp;
            this.strVersaoApp = _strVersaoApp;
            this.strTextoPinPad = _strTextoPinPad;
            this.strMacPinPad = _strMacPinPad;

            // An empty MAC reaches the provider as null rather than as an empty string. A null
            // argument stays null.
            if("".equals(this.strMacPinPad))
            {
                this.strMacPinPad = null;
            }

            this.iPort = TefDefinesDestaxa.PORT;

            // Inicia serviço Destaxa (TEF)
            tefProvider = new DestaxaProvider(ctx);

            // Define como a atividade irá se comunicar com o provedor
            tefProvider.setHandler(handler);

            // Determina o tipo de ambiente (Homologação ou Produção)
            if (this.tipoAmbiente == TipoAmbiente.HOMOLOGACAO)
            {
                // Only HOMOLOGACAO and PRODUCAO assign a server. Any other value leaves
                // strEnderecoSrv null, and configurar receives that null.
                this.strEnderecoSrv = "app-partner.destaxa.cloud";
            }
            else if (this.tipoAmbiente == TipoAmbiente.PRODUCAO)
            {
                this.strEnderecoSrv = "app-prod.destaxa.cloud";
            }

            // Configura o Servidor do SaaS Destaxa 
            tefProvider.configurar(this.strEnderecoSrv, this.iPort, this.strVersaoApp, this.strNomeApp, this.strTextoPinPad, this.strMacPinPad);

            // Ativa a Loja (CNPJ)
            tefProvider.ativar(this.strCnpjLoja);
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Transação de Crédito
     * @param _strValor Valor
     * @param _iFinanciamento Financiamento
     * @param _strParcelas Parcelar
     */
    @Override
    public void transacaoCredito(String _strValor, TipoFinanciamento _iFinanciamento, String _strParcelas)
    {
        try
        {
            // Define como a atividade irá se comunicar com o provedor
            tefProvider.setHandler(handler);
            // Configura o Servidor do SaaS Destaxa 
            tefProvider.configurar(this.strEnderecoSrv, this.iPort, this.strVersaoApp, this.strNomeApp, this.strTextoPinPad, this.strMacPinPad);

            // Expects a dot decimal: "10.50" gives 10.5, while "10,50" throws
            // NumberFormatException, which is logged, and no transaction starts. Installments
            // parse the same way, so "3" gives 3.
            double dValor = Double.parseDouble(_strValor);
            int iParcelas = Integer.parseInt(_strParcelas);
            boolean bFinanciado = _iFinanciamento.obtemTipoFinanciamento() == 2;

            tefProvider.realizarTransacao(dValor, "credito", iParcelas, bFinanciado);
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Transação de Débito
     * @param _strValor Valor
     */
    @Override
    public void transacaoDebito(String _strValor)
    {
        try
        {
            // Define como a atividade irá se comunicar com o provedor
            tefProvider.setHandler(handler);
            // Configura o Servidor do SaaS Destaxa 
            tefProvider.configurar(this.strEnderecoSrv, this.iPort, this.strVersaoApp, this.strNomeApp, this.strTextoPinPad, this.strMacPinPad);

            double dValor = Double.parseDouble(_strValor);
            // Debit always goes as one installment, not financed.
            tefProvider.realizarTransacao(dValor, "debito", 1, false);
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Cancelar Operação
     */
    @Override
    public void cancelarOperacao()
    {
        try
        {
            tefProvider.cancelarOperacao();

        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Cancelar Transação
     * @param _strValor Valor
     * @param _strDocumento Documento
     * @param _strIdentificacao Identificacao
     */
    @Override
    public void cancelarTransacao(String _strIdentificacao, String _strDocumento, String _strValor)
    {
        try
        {
            prepararProvedor();
            tefProvider.cancelarTransacao(Double.parseDouble(_strValor), _strDocumento, _strIdentificacao);
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Relatório Diário
     */
    @Override
    public void relatorioDiario()
    {
        try
        {
            prepararProvedor();
            tefProvider.imprimirRelatorio();
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Último Impresso
     */
    @Override
    public void ultimoComprovante()
    {
        try
        {
            prepararProvedor();
            tefProvider.reimprimirComprovante();
        }
        catch (Exception e)
        {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * O provedor libera o SDK ao fim de cada operação: define o handler e configura de novo, como as transações
     */
    private void prepararProvedor()
    {
        // Define como a atividade irá se comunicar com o provedor
        tefProvider.setHandler(handler);
        // Configura o Servidor do SaaS Destaxa
        tefProvider.configurar(this.strEnderecoSrv, this.iPort, this.strVersaoApp, this.strNomeApp, this.strTextoPinPad, this.strMacPinPad);
    }

    /**
     * Função chamada a partir de Handler para comunicação com o provedor
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            try
            {
                String strMsg = "";

                // Avalia mensagem enviada
                switch(msg.what)
                {
                    case 1: // mensagem de progresso
                        strMsg = tefProvider.getMensagem();
                        callback.retornarMensagemProgresso(strMsg);
                        break;
                    case 3: // informar valor
                        strMsg = tefProvider.getMensagem();
                        callback.retornarValor(strMsg);
                        break;
                    case 2: // opção de coleta
                        strMsg = tefProvider.getOpcaoColeta();
                        callback.retornarOpcaoColeta(strMsg);
                        break;
                    // For one transaction this arrives before case 5, because the provider posts
                    // the data and then the finalization message.
                    case 4: // dados da transação
                        strMsg = ObterDadosTransacao();
                        // The callback is skipped only when the result serializes to exactly "{}".
                        if(!strMsg.equals("{}"))
                        {
                            // Captura json
                            Gson gSon = new Gson();
                            JsonObject oJD = gSon.fromJson(strMsg, JsonObject.class);

                            // Retorna informações
                            callback.retornarDadosTransacao(
                                    oJD.get("administradora").getAsString(),
                                    oJD.get("autorizacao").getAsString(),
                                    oJD.get("cnpjRede").getAsString(),
                                    oJD.get("data").getAsString(),
                                    oJD.get("nsu").getAsString(),
                                    oJD.get("nsuRede").getAsString(),
                                    oJD.get("numeroCartao").getAsString(),
                                    oJD.get("rede").getAsString(),
                                    oJD.get("tipoCartao").getAsString(),
                                    oJD.get("valor").getAsString(),
                                    oJD.get("vencimento").getAsString(),
                                    oJD.get("viaCliente").getAsString(),
                                    oJD.get("viaEstabelecimento").getAsString(),
                                    oJD.get("viaSMS").getAsString());
                        }
                        break;
                    case 5: // finalização
                        strMsg = tefProvider.getMensagem();
                        callback.retornarFinalizacao(strMsg);
                        break;
                    default:
                        strMsg = "";
                        // AssertionError is an Error, so the catch below does not intercept it and
                        // it propagates out of the main-looper dispatch.
                        throw new AssertionError(msg.what);
                }
            }
            catch (Exception er)
            {
                er.printStackTrace();
                throw new AssertionError(er);
            }

            int iSdk = Build.VERSION.SDK_INT;
        }
    };

    /**
     * Cancela a operação em andamento a partir de um diálogo
     */
    private static void cancelarAoConfirmar(DialogInterface dialog, int which)
    {
        try
        {
            tefProvider.cancelarOperacao();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new AssertionError(e);
        }
    }
}
