/*
 * Drives a SAT fiscal device through an ErrorMessageBuilder channel: abreComunicacao builds the
 * channel, and the sale, cancellation and status methods send commands through it and parse the
 * pipe-separated replies. Settings are read with Utils.pesquisarValor and written back with
 * Utils.RegAlterarValor, so the access key stored by a sale is the one a later cancelaUltimaVenda
 * reads. The channel field is assigned only in abreComunicacao, so that call must come before any
 * send. Accepted sales and cancellations decode the returned XML, pass it to enviarDadosEmissao
 * and write one or two files chosen by CopiaSeguranca. Rejected codes become exceptions.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import android.util.Base64;

import satlink.LogMessageBuilder;
import satlink.UsbSatChannelBuilder;
import satlink.ErrorMessageBuilder;

/**
 * SAT implementation whose state is the channel plus the last reply code and message from a sale
 * or cancellation.
 */
public class Urano extends Interface_Sat
{
    private Context context;
    /**
     * Channel wrapper used by every send method; it stays null until abreComunicacao builds it.
     */
    private ErrorMessageBuilder URANO = null;
    /**
     * abreComunicacao builds a channel only while this is false.
     */
    private boolean status = false;
    /**
     * Message and code of the most recent sale or cancellation reply, set before the code is
     * checked, so rejections are reported too; status queries leave them unchanged.
     */
    private String msgAvisoErro;
    private String codAvisoErro;

    public Urano(Context context) {
        this.context = context;
    }

    /**
     * Returns true whenever it does not throw, including when status is true and nothing is built.
     * Settings are read through this.context, while the USB channel gets the appContext argument.
     */
    @Override
    public boolean abreComunicacao(Context appContext)
    {
        String _metodo = "abreComunicacao";
        log(1, _metodo + "()");

        boolean retorno = false;

        try
        {
            if (!this.status)
            {
                // If the lookup returns null, equals throws and the catch below reports it as -7.
                String Concentrador = Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, this.context);
                if (Concentrador.equals("0")) //SE FOR IGUAL A ZERO É PORQUE É USB SAT, SENÃO É CONCENTRADOR SAT
                {
                    // Any Concentrador value other than "0" takes the LogMessageBuilder branch.
                    URANO = new ErrorMessageBuilder(new UsbSatChannelBuilder(appContext));
                    log(1, _metodo + "(CANAL GERADO, USB SAT)");
                }
                else
                {
                    URANO = new ErrorMessageBuilder(new LogMessageBuilder());
                    log(1, _metodo + "(CANAL GERADO, CONCENTRADOR USB SAT)");
                }
            }
        }
        catch(Exception e)
        {
            // Any exception while reading the setting or building the channel is reported as
            // TelleviaException -7.
            log(16, _metodo + "(-7)");
            throw new br.com.tellevia.framework.mobile.exception.TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        retorno = true;
        log(16, _metodo + "(1)");
        return retorno;
    }

    /**
     * A nonzero tipo converts the input from NFC-e to SAT layout first; 0 sends it unchanged. On
     * code 6000 it returns the decoded CF-e XML with &amp; unescaped.
     */
    @Override
    public String enviaDados(String xml, int tipo)
    {
        try
        {
            // verificarWs runs before the conversion and before any device call.
            verificarWs(this.context);

            if(tipo != 0)
            {
                xml = ParseNFCe_2_SAT.parseNFCe2Sat(xml, this.context);
            }

            fnAuditar("XML de envio para o SAT [ " + xml + " ]");

            String _string = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);

            String retornoFuncao = null;

            try
            {
                // A session number is taken from numeroSessao for each send.
                retornoFuncao = URANO.sendSale(this.numeroSessao(this.context), _string, xml);
            }
            catch (Exception e)
            {
                // Any exception from the channel is rewrapped as -7 with the underlying message
                // appended.
                throw new br.com.tellevia.framework.mobile.exception.TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT: " + e.getMessage());
            }

            // EnvioWS.xml is deleted once a reply arrives, before the code is checked, so it is
            // removed on rejection as well.
            br.com.tellevia.framework.mobile.gne.Utils.apagarArquivo("EnvioWS.xml", this.context);

            // The reply is pipe-separated: field 0 is the session, 1 the return code, 3 the
            // message, 6 the Base64-encoded CF-e XML and 8 the access key.
            int numerodeSessao = Integer.parseInt(retornoFuncao.split("\\|")[0]);

            // Example reply "12|6000|x|OK|..." gives session 12, code 6000 and message "OK". A
            // non-numeric field throws NumberFormatException, which the TelleviaException catch
            // below does not intercept.
            int codigoRetornado = Integer.parseInt(retornoFuncao.split("\\|")[1]);
            String mensagemRetornado = retornoFuncao.split("\\|")[3];

            this.codAvisoErro = String.valueOf(codigoRetornado);
            this.msgAvisoErro = mensagemRetornado;

            log(16, "Retorno do SAT [ " + numerodeSessao + " | " + codigoRetornado + " | " + mensagemRetornado + " ] ");

            // Only 6000 counts as a sale accepted. Any other code is thrown as TelleviaException
            // carrying that code.
            if (codigoRetornado == 6000)
            {
                String xmlRetorno = new String(Base64.decode(retornoFuncao.split("\\|")[6], Base64.DEFAULT));

                // enviarDadosEmissao receives the decoded XML before &amp; is unescaped. The file
                // and return value get the unescaped text.
                this.enviarDadosEmissao(xml, xmlRetorno, this.context);

                if(xmlRetorno.contains("&amp;")) {
                    xmlRetorno = xmlRetorno.replace("&amp;", "&");
                }

                String chave = retornoFuncao.split("\\|")[8];

                // Storing the key in chaveConsulta is what lets cancelaUltimaVenda refer to this
                // sale.
                br.com.tellevia.framework.mobile.gne.Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, this.context);

                String nomeArquivo = chave + ".xml";

                // "0" writes both the key-named file and the AD copy, "1" only the key-named file,
                // "2" only the AD copy; any other value writes nothing but still returns the XML.
                String copiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);

                if (copiaSeguranca.equals("0"))
                {
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);
                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");

                    // Example: key "CFe123" gives "CFe123.xml" above and "AD123.xml" here; replace
                    // strips every "CFe" in the name, not only a prefix.
                    nomeArquivo = "AD" + nomeArquivo.replace("CFe", "");
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);

                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");
                }
                else if (copiaSeguranca.equals("1"))
                {
                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);
                }
                else if (copiaSeguranca.equals("2"))
                {
                    nomeArquivo = "AD" + nomeArquivo.replace("CFe", "");
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);

                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");
                }

                return xmlRetorno;
            }
            else
            {
                // The device code itself becomes the exception code, so callers see 6000-range
                // codes rather than -7.
                throw new br.com.tellevia.framework.mobile.exception.TelleviaException(codigoRetornado, "Erro retornado pelo SAT: " + mensagemRetornado);
            }
        }
        catch(br.com.tellevia.framework.mobile.exception.TelleviaException e)
        {
            // Only TelleviaException passes through this handler; other runtime exceptions
            // propagate unchanged.
            throw e;
        }
    }

    /**
     * Cancels the sale whose key is held in chaveConsulta, sending xml as the cancellation data.
     * Unlike enviaDados it does no conversion, logs rather than audits the XML and does not delete
     * EnvioWS.xml.
     */
    @Override
    public String cancelaUltimaVenda(String xml)
    {
        try
        {
            verificarWs(this.context);

            log(16, "XML de envio para o SAT [ " + xml + " ] ");

            String _string = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);

            // This key comes from the last accepted sale or cancellation that stored it.
            String chave = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.context);

            String retornoFuncao = null;

            try
            {
                retornoFuncao = URANO.cancelLastSale(this.numeroSessao(this.context), _string, chave, xml);
            }
            catch (Exception e)
            {
                throw new br.com.tellevia.framework.mobile.exception.TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT: " + e.getMessage());
            }

            int numerodeSessao = Integer.parseInt(retornoFuncao.split("\\|")[0]);

            int codigoRetornado = Integer.parseInt(retornoFuncao.split("\\|")[1]);
            String mensagemRetornado = retornoFuncao.split("\\|")[3];

            this.codAvisoErro = String.valueOf(codigoRetornado);
            this.msgAvisoErro = mensagemRetornado;

            log(16, "Retorno do SAT [ " + numerodeSessao + " | " + codigoRetornado + " | " + mensagemRetornado + " ] " );

            // 7000 is the only code treated as an accepted cancellation.
            if (codigoRetornado == 7000)
            {
                // The cancellation XML is used as decoded, with no &amp; unescaping.
                String xmlRetorno = new String(Base64.decode(retornoFuncao.split("\\|")[6], Base64.DEFAULT));

                this.enviarDadosEmissao(xml, xmlRetorno, this.context);

                // The cancellation key overwrites chaveConsulta, so a second call would reference
                // the cancellation rather than the original sale.
                chave = retornoFuncao.split("\\|")[8];

                br.com.tellevia.framework.mobile.gne.Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, this.context);

                String nomeArquivo = chave + ".xml";

                String copiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);

                if (copiaSeguranca.equals("0"))
                {
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);
                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");

                    // Example: key "CFe456" gives "CFe456.xml" and then "ADC456.xml"; the ADC
                    // prefix keeps cancellation copies apart from the AD sale copies.
                    nomeArquivo = "ADC" + nomeArquivo.replace("CFe", "");
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);

                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");
                }
                else if (copiaSeguranca.equals("1"))
                {
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);

                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");
                }
                else if (copiaSeguranca.equals("2"))
                {
                    nomeArquivo = "ADC" + nomeArquivo.replace("CFe", "");
                    Utils.gerarArquivoSAT(xmlRetorno, nomeArquivo, this.context);

                    log(16, "Arquivo gerado [ " + nomeArquivo + " ]");
                }

                return xmlRetorno;
            }
            else
            {
                throw new br.com.tellevia.framework.mobile.exception.TelleviaException(codigoRetornado, "Erro retornado pelo SAT: " + mensagemRetornado);
            }
        }
        catch(br.com.tellevia.framework.mobile.exception.TelleviaException e)
        {
            throw e;
        }
    }

    /**
     * Sends a raw command through send rather than a typed call and returns the status code, which
     * is only ever 10000 on return.
     */
    @Override
    public int ConsultarStatusOperacional()
    {
        log(1, "ConsultarStatusOperacional()");

        int codigoRetorno = 0;

        int numeroSessao = numeroSessao(this.context);
        String _string = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);

        // The command is "7", the session number and the activation code joined with pipes, e.g.
        // "7|15|<code>".
        String comando = "7" + "|" + numeroSessao + "|" + _string;
        String retorno = URANO.send(comando);

        log(16, "Retorno do SAT [ " + retorno + " ]");

        // Example reply "15|10000|..." gives 10000; field 1 is parsed the same way as in the sale
        // reply.
        codigoRetorno = Integer.parseInt(retorno.split("\\|")[1]);

        // 10000 is the only accepted status. Anything else throws TelleviaSatException.
        if (codigoRetorno == 10000)
        {
            String versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);

            // Reply field 19 is copied into VersaoDadosEnt only when the stored value is the
            // "xx.xx" placeholder or empty by fnTaVazio; any other stored value is kept.
            if (versaoDadosEnt.trim().equals("xx.xx"))
            {
                br.com.tellevia.framework.mobile.gne.Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retorno.split("\\|")[19], 2, this.context);
            }
            else
            {
                if (Utils.fnTaVazio(versaoDadosEnt))
                {
                    br.com.tellevia.framework.mobile.gne.Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retorno.split("\\|")[19], 2, this.context);
                }
            }
            log(16, "ConsultarStatusOperacional(" + codigoRetorno + ")");

            return codigoRetorno;
        }
        else
        {
            throw new br.com.tellevia.framework.mobile.exception.TelleviaSatException(codigoRetorno, "Falha na consulta do status operacional");
        }
    }

    @Override
    public String getCodAvisoErro()
    {
        return codAvisoErro;
    }

    @Override
    public String getMsgAvisoErro()
    {
        return msgAvisoErro;
    }

    /**
     * Runs the same query, check and VersaoDadosEnt update as ConsultarStatusOperacional, but
     * returns the whole raw reply so callers can read fields beyond the code.
     */
    @Override
    public String ConsultarStatusOperacionalStr() {
        log(1, "ConsultarStatusOperacional()");

        int codigoRetorno = 0;

        int numeroSessao = numeroSessao(this.context);
        String _string = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);

        String comando = "7" + "|" + numeroSessao + "|" + _string;
        // A reply with fewer than twenty fields makes the index-19 reads below throw
        // ArrayIndexOutOfBoundsException.
        String retorno = URANO.send(comando);

        log(16, "Retorno do SAT [ " + retorno + " ]");

        codigoRetorno = Integer.parseInt(retorno.split("\\|")[1]);

        if (codigoRetorno == 10000) {

            String versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);

            if (versaoDadosEnt.trim().equals("xx.xx"))
                br.com.tellevia.framework.mobile.gne.Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retorno.split("\\|")[19], 2, this.context);
            else
            {
                if (Utils.fnTaVazio(versaoDadosEnt)) {
                    br.com.tellevia.framework.mobile.gne.Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retorno.split("\\|")[19], 2, this.context);
                }
            }

            log(16, "ConsultarStatusOperacional(" + codigoRetorno + ")");
            return retorno;
        } else {
            throw new br.com.tellevia.framework.mobile.exception.TelleviaSatException(codigoRetorno, "Falha na consulta do status operacional");
        }
    }
}
