package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;
import android.util.Log;

import protocol.CharBufferChecker;
import protocol.ErrorMessageBuilder;
import protocol.LogMessageBuilder;
import protocol.MessageFactory;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import android.util.Base64;

/**
 * Drives SAT commands over the USB link opened by abreComunicacao; each command parses the
 * pipe-separated reply and keeps the last code and message for getCodAvisoErro and
 * getMsgAvisoErro.
 */
class SatCr extends Interface_Sat {	
    private static LogMessageBuilder communication = null;
    private Context context;
    /**
     * Static, like the link itself, so only one open link per process, shared by every instance;
     * cleared by removerInstanciaComunicacao when the USB side disconnects.
     */
    private static boolean comunicacaoAberta = false;

    private String msgAvisoErro;
    private String codAvisoErro;
    private MessageFactory factory;

    public SatCr(Context context) {
        this.factory = ErrorMessageBuilder.getInstance();
        this.context = context;
    }

    /**
     * Called from SatCrComunicacao.disconnect so the next abreComunicacao builds a new link
     * instead of returning false.
     */
    public static void removerInstanciaComunicacao() {
        comunicacaoAberta = false;
    }

    @Override
    public String ConsultarStatusOperacionalStr() {
        //funcao: retornar status do SAT
        this.log(1,  "ConsultarStatusOperacional()");
        String bufferLeitura = null;

        int cod;
        bufferLeitura = ((CharBufferChecker) this.communication).consultarStatus(numeroSessao(context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));

        //Grava log de comando executado
        String msg = "Retorno do SAT [ " + bufferLeitura + " ]";
        this.log(16, msg);

        // The reply is split on "|", escaped because split takes a regex; field 1 is the result
        // code, 10000 is success and any other code throws TelleviaSatException.
        cod  =  Integer.parseInt(bufferLeitura.split("\\|")[1]);
        final int success_code = 10000;

        if (cod == success_code){
            //preenche a versão dos dados de Entrada

            String tmp = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);

            // The version is taken from the reply only while the stored value is empty or the
            // placeholder "xx.xx"; once filled, later queries never overwrite it.
            if((tmp.trim().equals("xx.xx")) || (Utils.fnTaVazio(tmp))){
                // 19 é a posição da versão na resposta da consulta do status operacional do SAT
                Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", bufferLeitura.split("\\|")[19], 2, context);
            }

            msg = "ConsultarStatusOperacional(" +cod + ")";
            this.log(16, msg);

        } else {
            throw new TelleviaSatException(cod, "Falha na consulta do status operacional");
        }

        return bufferLeitura;
    }

    /**
     * Same query as ConsultarStatusOperacionalStr, but returns only the result code instead of the
     * whole reply.
     */
    @Override
    public int ConsultarStatusOperacional() {
        //funcao: retornar status do SAT
        this.log(1,  "ConsultarStatusOperacional()");
        String bufferLeitura = null;

        int cod;
        bufferLeitura = ((CharBufferChecker) this.communication).consultarStatus(numeroSessao(context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));

        //Grava log de comando executado
        String msg = "Retorno do SAT [ " + bufferLeitura + " ]";
        this.log(16, msg);

        cod  =  Integer.parseInt(bufferLeitura.split("\\|")[1]);
        final int success_code = 10000;

        if (cod == success_code){
            //preenche a versão dos dados de Entrada

            String tmp = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);

            if((tmp.trim().equals("xx.xx")) || (Utils.fnTaVazio(tmp))){
                // 19 é a posição da versão na resposta da consulta do status operacional do SAT
                Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", bufferLeitura.split("\\|")[19], 2, context);
            }

            msg = "ConsultarStatusOperacional(" +cod + ")";
            this.log(16, msg);

        } else {
            throw new TelleviaSatException(cod, "Falha na consulta do status operacional");
        }

        return cod;
    }

    @Override
    public boolean abreComunicacao(Context context) {
        try {
        	// If construction throws, such as the SecurityException while USB permission is
        	// pending, the flag stays false so a later call can retry.
        	if (!comunicacaoAberta) {
	            //gera a comunicação USB e a associa aos comandos do SAT
	            SatCrComunicacao comunicacao = new SatCrComunicacao(context);
	            CharBufferChecker comandos = new CharBufferChecker();
	            comandos.comunicacao = comunicacao;
	            this.communication = comandos;
	            comunicacaoAberta = true;
	            return true;
        	} else {
        		// Also returned when a link is already open; the existing link is kept.
        		return false;
        	}
        } catch (Exception erro) {
            erro.printStackTrace();
            return false;
        }
    }

    @Override
    public String enviaDados(String requisicao, int status) {
        String bufferEnvio, bufferLeitura = null, cupomXml = "", chave, nomeArquivoCupom, copiaSeguranca;

        try {
            // Verifica o webservice
            verificarWs(context);

            // A nonzero status means the request is in NFC-e layout and is converted to the SAT
            // layout first; 0 sends it unchanged.
            if(status != 0){
                requisicao = ParseNFCe_2_SAT.parseNFCe2Sat(requisicao, context);
            }

            bufferEnvio = requisicao;

            //Grava log de comando executado
            String msg = "XML de envio para o SAT [ " + bufferEnvio + " ]";
            this.fnAuditar(msg);

            String pesquisar = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);

            bufferLeitura = ((CharBufferChecker) this.communication).enviarDados(numeroSessao(context), pesquisar, bufferEnvio);

            // Deleted right after the send, before the result code is checked, so this also
            // happens on failures.
            Utils.apagarArquivo("EnvioWS.xml", context);

            // Reply fields used: 0 SEFAZ code, 1 SAT code, 3 message, 6 Base64-encoded CF-e XML, 8
            // access key.
            int cod_sefaz = Integer.parseInt(bufferLeitura.split("\\|")[0]);
            int cod = Integer.parseInt(bufferLeitura.split("\\|")[1]);
            String mensagemSat = bufferLeitura.split("\\|")[3];

            final int success_code = 6000;

            // Preenche CodAvisoErro e MsgAvisoErro
            this.codAvisoErro = String.valueOf(cod);
            this.msgAvisoErro = mensagemSat;

            //Grava log de comando executado
            msg = "Retorno do SAT [ " + cod_sefaz + " | " + cod + " | " + mensagemSat + " ] ";
            this.log(16, msg);

            if (cod == success_code){
                byte[] retornoEnvio = Base64.decode(bufferLeitura.split("\\|")[6], Base64.DEFAULT);

                cupomXml = new String(retornoEnvio);

                // Receives the XML before the "&amp;" replacement below, while the saved files and
                // the return value get the replaced text.
                this.enviarDadosEmissao(requisicao, cupomXml, context);

                //Substitui caracter &amp; para &
                if (cupomXml.contains("&amp;")){
                    cupomXml = cupomXml.replace("&amp;", "&");
                }

                //extrai a chave do cupom do retorno do SAT
                chave = bufferLeitura.split("\\|")[8];
                // Stored so cancelaUltimaVenda can send it as the key of the sale to cancel.
                Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);

                //monta o nome do arquivo do cupom
                nomeArquivoCupom = chave + ".xml";

                // "0" writes the key file and the AD copy, "1" only the key file, "2" only the AD
                // copy; any other value writes nothing but still returns the XML.
                copiaSeguranca  = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);

                //grava os arquivos de acordo com o parametro de cópia de segurança
                if (copiaSeguranca.equals("0")){
                    //grava arquivo de cupom e a sua cópia com prefixo AD
                    Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                    this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");

                    // For example, key "CFe123" gives "CFe123.xml" and the copy "AD123.xml".
                    nomeArquivoCupom = "AD" + nomeArquivoCupom.replace("CFe", "");

                    Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                    this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");
                }
                else if (copiaSeguranca.equals("1"))
                {
                    this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");
                    Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                }
                else if (copiaSeguranca.equals("2"))
                {
                    nomeArquivoCupom = "AD" + nomeArquivoCupom.replace("CFe", "");

                    Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                    this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");
                }

                return cupomXml;
            } else {
                msg = "Erro retornado pelo SAT: " + this.msgAvisoErro;
                throw new TelleviaException(cod, msg);
            }
        } catch (TelleviaException exception) {
            throw exception;
        } catch (Exception exception) {
            Log.e("SatCr", "Erro ao tentar ler retorno do SAT: " + exception.getMessage());
            throw exception;
        }
    }

    @Override
    public String cancelaUltimaVenda(String cancelamento) {
        //funcao: cancelar o ultimo cupom emitido
        String bufferEnvio, bufferLeitura = null;
        String cupomXml, chave, chave_consulta, nomeArquivoCupom, copiaSeguranca, codigoDeAtivacao;

        // Verifica o webservice
        verificarWs(context);

        bufferEnvio = cancelamento;

        //Grava log de comando executado
        String msg = "XML de envio para o SAT [ " + bufferEnvio + " ] ";
        this.log(16, msg);

            try {
                //recupera dados da configuração
            	codigoDeAtivacao  = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
                // The key saved by the last successful enviaDados or cancelaUltimaVenda.
                chave_consulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

                //envia o cancelamento ao SAT; em caso de falha o erro é registrado e relançado
                try {
                	bufferLeitura = ((CharBufferChecker) this.communication).cancelarCupom(numeroSessao(context), codigoDeAtivacao, chave_consulta, bufferEnvio);
                } catch (Exception exception) {
                    Log.e("SatCr", "Erro ao tentar ler retorno do SAT: " + exception.getMessage());
                    throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT: " + exception.getMessage());
                }

                int cod_sefaz = Integer.parseInt(bufferLeitura.split("\\|")[0]);
                int cod = Integer.parseInt(bufferLeitura.split("\\|")[1]);
                String mensagemSat = bufferLeitura.split("\\|")[3];

                // Preenche CodAvisoErro e MsgAvisoErro
                this.codAvisoErro = String.valueOf(cod);
                this.msgAvisoErro = mensagemSat;

                //Grava log de comando executado
                msg = "Retorno do SAT [ " + cod_sefaz + " | " + cod + " | " + mensagemSat + " ] ";
                this.log(16, msg);

                // 7000 is the cancellation success code; the field positions match those in
                // enviaDados.
                int success_code = 7000;
                if (cod == success_code)
                {
                    byte[] retornoEnvio = Base64.decode(bufferLeitura.split("\\|")[6], Base64.DEFAULT);

                    cupomXml = new String(retornoEnvio);

                    // Unlike enviaDados, the XML here keeps "&amp;" in the files and in the return
                    // value.
                    this.enviarDadosEmissao(bufferEnvio, cupomXml, context);

                    //extrai a chave do cupom do retorno do SAT
                    chave = bufferLeitura.split("\\|")[8];

                    // Replaced with the key from the cancellation reply, so a second call sends
                    // that key rather than the original sale's.
                    Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);

                    //monta o nome do arquivo do cupom
                    nomeArquivoCupom = chave + ".xml";

                    copiaSeguranca  = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);

                    //grava os arquivos de acordo com o parametro de cópia de segurança
                    if (copiaSeguranca.equals("0")){
                        //grava arquivo de cupom
                        Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                        this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");

                        // For example, "CFe123.xml" gives "ADC123.xml"; the ADC prefix keeps
                        // cancellation copies apart from the AD sale copies.
                        nomeArquivoCupom = "ADC" + nomeArquivoCupom.replace("CFe", "");

                        //grava a cópia do cupom com prefixo ADC
                        Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                        this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");

                        return cupomXml;
                    }
                    else if (copiaSeguranca.equals("1"))
                    {
                        Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                        this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");
                    }
                    else if (copiaSeguranca.equals("2"))
                    {
                        nomeArquivoCupom = "ADC" + nomeArquivoCupom.replace("CFe", "");

                        Utils.gerarArquivoSAT(cupomXml, nomeArquivoCupom, context);
                        this.log(16, "Arquivo gerado [ " + nomeArquivoCupom + " ]");
                    }
                } else {
                    msg = "Erro retornado pelo SAT: " + this.msgAvisoErro;
                    throw new TelleviaException(cod, msg);
                }
                // Reached for "1", "2" and unknown values of CopiaSeguranca; "0" returns above.
                return cupomXml;
            } catch (TelleviaException exception) {
                throw exception;
            }
    }

    @Override
    public String getCodAvisoErro() {
        return this.codAvisoErro;
    }

    @Override
    public String getMsgAvisoErro() {
        return this.msgAvisoErro;
    }
}
