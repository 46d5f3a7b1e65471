/*
 * Adapts a SatGerLib SAT device to the Interface_Sat contract. It sends sale and cancellation XML
 * to the device, parses the pipe-delimited replies and writes the returned CF-e XML to files
 * chosen by the CopiaSeguranca setting. Each device call reads the activation code from
 * configuration through Utils and passes numeroSessao(context) as the session number. The status
 * code and message of the latest sale or cancellation reply are kept for the two getters. A sale
 * stores its consulta key under chaveConsulta, and cancelaUltimaVenda reads that key back.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.phi.gertec.sat.satger.SatGerLib;

import android.util.Base64;

public class EPSON extends Interface_Sat {

    private boolean status = false;
    /**
     * Inside this class the name EPSON refers to this field, not to the class, so calls like
     * EPSON.EnviarDadosVenda go to the library instance given to the constructor.
     */
    private SatGerLib EPSON = null;
    /**
     * Holds the message of the latest sale or cancellation reply, whether that reply succeeded or
     * failed, and stays null until one arrives.
     */
    private String msgAvisoErro;
    private String codAvisoErro;
    /**
     * Every device call and configuration lookup uses this context; abreComunicacao's own
     * parameter shadows it inside that method.
     */
    private Context context;


    public EPSON(Context c, SatGerLib epson) {
        context = c;
        EPSON = epson;
    }

    @Override
    public boolean abreComunicacao(Context context) {
        // Makes no library call; the method logs and returns true.
        log(1, "abreComunicacao()");

            try {
                log(1, "abreComunicacao(CANAL GERADO, USB SAT)");
            } catch (Exception e) {
                log(16, "abreComunicacao(-7)");
                throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
            }
        log(16, "abreComunicacao(1)");
        return true;
    }

    @Override
    public String enviaDados(String dados, int parseFlag) {
        try {
            verificarWs(context);
            // A nonzero flag converts the input from NFC-e layout to SAT layout before sending;
            // zero sends it unchanged.
            if (parseFlag != 0) {
                dados = ParseNFCe_2_SAT.parseNFCe2Sat(dados, context);
            }

            fnAuditar("XML de envio para o SAT [ " + dados + " ]");
            String codigoDeAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            // The raw reply goes into the static Utils.pszRetornoSAT, so code reading that field
            // afterwards sees this sale's reply.
            Utils.pszRetornoSAT = EPSON.EnviarDadosVenda(numeroSessao(context), codigoDeAtivacao, dados);
            Utils.apagarArquivo("EnvioWS.xml", context);

            // The reply is pipe-delimited. Field 0 is codRetorno, 1 is the status code, 3 is the
            // message, 6 is the Base64-encoded CF-e XML and 8 is the consulta key.
            int codRetorno = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[0]);
            // A reply with fewer than nine fields, or a non-numeric code, throws a runtime
            // exception here, which the outer catch wraps in RuntimeException.
            int cod = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[1]);
            String msgRet = Utils.pszRetornoSAT.split("\\|")[3];
            // Set before the 6000 check, so the getters also report a rejected sale.
            codAvisoErro = String.valueOf(cod);
            msgAvisoErro = msgRet;
            log(16, "Retorno do SAT [ " + codRetorno + " | " + cod + " | " + msgRet + " ] ");
            // Only 6000 counts as a successful sale. Any other code is thrown as a
            // TelleviaException.
            if (cod != 6000) throw new TelleviaException(cod, "Erro retornado pelo SAT: " + msgRet);
                byte[] convert = Base64.decode(Utils.pszRetornoSAT.split("\\|")[6], Base64.DEFAULT);
                // The bytes are decoded with the platform default charset.
                String retorno = new String(convert);
                // Receives the decoded XML before "&amp;" is turned into "&". The files written
                // below get the unescaped text.
                enviarDadosEmissao(dados, retorno, context);
                if (retorno.contains("&amp;"))
                    retorno = retorno.replace("&amp;", "&");


            // The key is saved to configuration before any file is written, so a failed write
            // still leaves the new key in place.
            String compararChaveConsulta = Utils.pszRetornoSAT.split("\\|")[8];
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", compararChaveConsulta, 2, context);
            String nome = compararChaveConsulta + ".xml";
            String chSeg = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            // "0" writes both the main file and the AD copy, "1" writes only the main file and "2"
            // writes only the AD copy. Any other value writes nothing and still returns the XML.
            if (chSeg.equals("0")) {
                try {
                    Utils.gerarArquivoSAT(retorno, nome, context);
                    log(16, "Arquivo gerado [ " + nome + " ]");
                    // For a key "CFe123" the main file is "CFe123.xml" and the copy is
                    // "AD123.xml".
                    String nomeAD = "AD" + nome.replace("CFe", "");
                    Utils.gerarArquivoSAT(retorno, nomeAD, context);
                    log(16, "Arquivo gerado [ " + nomeAD + " ]");
                    return retorno;
                } catch (Exception e) {
                    throw e;
                }
            } else if (chSeg.equals("1")) {
                try {
                    log(16, "Arquivo gerado [ " + nome + " ]");
                    Utils.gerarArquivoSAT(retorno, nome, context);
                    return retorno;
                } catch (Exception e) {
                    throw e;
                }
            } else if (chSeg.equals("2")) {
                try {
                    String nomeAD = "AD" + nome.replace("CFe", "");
                    Utils.gerarArquivoSAT(retorno, nomeAD, context);
                    log(16, "Arquivo gerado [ " + nomeAD + " ]");
                    return retorno;
                } catch (Exception e) {
                    throw e;
                }

            }

            return retorno;

        } catch (TelleviaException e1) {
            throw e1;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String cancelaUltimaVenda(String dados) {
            // This method has no outer try. Parse or index errors on the reply reach the caller as
            // raw runtime exceptions.
            String retorno = null;
            verificarWs(context);
            log(16, "XML de envio para o SAT [ " + dados + " ] ");
            String codigoDeAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            // This is the key stored by the last successful enviaDados, or by an earlier
            // cancellation.
            String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
            // Falhas na chamada ao SAT sao repassadas ao chamador
            try {
                retorno = EPSON.CancelarUltimaVenda(numeroSessao(context), codigoDeAtivacao, chaveConsulta, dados);
            } catch (TelleviaException e1) {
                throw e1;
            } catch (Exception e) {
                // Any failure other than TelleviaException becomes code -7, with the cause's
                // message appended.
                throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT: " + e.getMessage());
            }

            int codRetorno = Integer.parseInt(retorno.split("\\|")[0]);
            int cod = Integer.parseInt(retorno.split("\\|")[1]);
            String msgRet = retorno.split("\\|")[3];
            codAvisoErro = String.valueOf(cod);
            msgAvisoErro = msgRet;
            log(16, "Retorno do SAT [ " + codRetorno + " | " + cod + " | " + msgRet + " ] ");

            // For a cancellation the success code is 7000, not 6000.
            if (cod != 7000) throw new TelleviaException(cod, "Erro retornado pelo SAT: " + msgRet);
            // The raw reply is kept because retorno is overwritten with the decoded XML, and field
            // 8 is still needed.
            String retornoCopia = retorno;
            byte[] convert = Base64.decode(retorno.split("\\|")[6], Base64.DEFAULT);
            // Unlike a sale, the decoded cancellation XML keeps its "&amp;" sequences.
            retorno = new String(convert);
            enviarDadosEmissao(dados, retorno, context);
            // The cancellation reply's own key replaces the stored sale key.
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", retornoCopia.split("\\|")[8], 2, context);
            String nome = retornoCopia.split("\\|")[8] + ".xml";
            String chSeg = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);

            if (chSeg.equals("0")) {
                try {
                    Utils.gerarArquivoSAT(retorno, nome, context);
                    log(16, "Arquivo gerado [ " + nome + " ]");
                    // For a key "CFe123" the copy is named "ADC123.xml", which separates it from
                    // the sale's "AD123.xml".
                    String nomeADC = "ADC" + nome.replace("CFe", "");
                    Utils.gerarArquivoSAT(retorno, nomeADC, context);
                    log(16, "Arquivo gerado [ " + nomeADC + " ]");
                } catch (Exception e) {
                    throw e;
                }
            } else if (chSeg.equals("1")) {
                try {
                    Utils.gerarArquivoSAT(retorno, nome, context);
                    log(16, "Arquivo gerado [ " + nome + " ]");
                } catch (Exception e) {
                    throw e;
                }

            } else if (chSeg.equals("2")) {
                try {
                    String nomeADC = "ADC" + nome.replace("CFe", "");
                    Utils.gerarArquivoSAT(retorno, nomeADC, context);
                    log(16, "Arquivo gerado [ " + nomeADC + " ]");
                } catch (Exception e) {
                    throw e;
                }


            }
            // The decoded XML is returned for every CopiaSeguranca value, including unknown ones.
            return retorno;

    }

    @Override
    public int ConsultarStatusOperacional() {
        try {
            log(1, "ConsultarStatusOperacional()");
            String pszRetorno = EPSON.ConsultarStatusOperacional(numeroSessao(context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));
            log(16, "Retorno do SAT [ " + pszRetorno + " ]");
            // Field 1 is the status code; any other code throws TelleviaSatException.
            int cod = Integer.parseInt(pszRetorno.split("\\|")[1]);
            // Only 10000 is accepted. Other codes raise TelleviaSatException.
            if (cod == 10000) {
                String versao = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
                // VersaoDadosEnt is filled from field 19 of the reply only when it still holds the
                // "xx.xx" placeholder or is empty.
                if (versao.trim().equals("xx.xx") || Utils.fnTaVazio(versao)) {
                    Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", pszRetorno.split("\\|")[19], 2, context);
                }
                log(16, "ConsultarStatusOperacional(" + cod + ")");
                return cod;
            }
            throw new TelleviaSatException(cod, "Falha na consulta do status operacional");
        } catch (TelleviaException e) {
            throw e;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getCodAvisoErro() {
        return codAvisoErro;
    }

    @Override
    public String getMsgAvisoErro() {
        return msgAvisoErro;
    }

    @Override
    public String ConsultarStatusOperacionalStr() {
        try {
            log(1, "ConsultarStatusOperacional()");
            String pszRetorno = EPSON.ConsultarStatusOperacional(numeroSessao(context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));
            log(16, "Retorno do SAT [ " + pszRetorno + " ]");
            int cod = Integer.parseInt(pszRetorno.split("\\|")[1]);
            if (cod == 10000) {
                String versao = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
                if (versao.trim().equals("xx.xx") || Utils.fnTaVazio(versao)) {
                    Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", pszRetorno.split("\\|")[19], 2, context);
                }
                log(16, "ConsultarStatusOperacional(" + cod + ")");
                return pszRetorno;
            }
            throw new TelleviaSatException(cod, "Falha na consulta do status operacional");
        } catch (TelleviaException e) {
            throw e;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Both callbacks ignore what they receive.
     */
    SatGerLib.OnDataReceived dataReceivedListener = new SatGerLib.OnDataReceived() {

        @Override
        public void onReceivedDataUpdate(String returnString) {

        }

        @Override
        public void onError(Exception ex) {

        }
    };
}
