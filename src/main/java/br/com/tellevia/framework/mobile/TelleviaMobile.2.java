package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.util.Base64;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.webservice.ElginNFCeServiceWs;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;
import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.TecToy;
import codec.HexEncoder;
import java.util.Map;

import org.json.JSONObject;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener
{

    private NFCe nf;
    private StringBuilder nomeImpressora_Nfce;
    private AComunicacao comm;
    private Map<String, String> mpConstFramework;
    private boolean iniciadoNFCe = false;
    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;
    private Context context;
    TecToy tectoy = null;

    //==============================================================================================
    private void definirValorDispositivo(String param)
    //==============================================================================================
    {
        // Splitting "@DISPOSITIVO(NAME=K2)" gives ["", "", "NAME=K2"]. The identifier and the
        // opening parenthesis each leave an empty piece, so real parameters start at index 2 and
        // are reported to the user as i-1, numbered from 1.
        String[] partes = param.split("@DISPOSITIVO|\\(|\\)|;");
        if(partes.length >= 3)
        {
            for(int i = 2; i < partes.length; ++i)
            {
                if(partes[i].trim().equals(""))
                {
                    throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + (i-1) + " do identificado @DISPOSITIVO.");
                }
                int posIgual = partes[i].indexOf('=');
                // A result of 0 means an empty key, and -1 means there is no '='. Both are
                // rejected.
                if(posIgual <= 0)
                {
                    throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + (i-1) + " do identificado @DISPOSITIVO.");
                }
                String lado = partes[i].substring(0, posIgual);
                String direito = partes[i].substring(posIgual + 1);

                if(lado.equalsIgnoreCase("NAME")){
                    // The match is case-sensitive. Any value other than exactly "K2" selects T2S,
                    // and a later NAME entry replaces an earlier one.
                    switch (direito){
                        case "K2":
                            tectoy = new TecToy(Dispositivo.K2, context);
                            break;
                        default:
                            tectoy = new TecToy(Dispositivo.T2S, context);
                            break;
                    }
                }
            }
        }
        else
        {
            throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador @DISPOSITIVO. Pelo menos um deve ser configurado.");
        }
    }


    private void definirValorComunicacao(String lado, String direito)
    {
        comm.setParameter(lado,direito);
    }


    private void fnVersaoNT_NFCe_Tellevia()
    {
        // Running on a separate thread and joining makes the caller wait anyway. An exception
        // thrown inside the runnable ends only that thread and never reaches this method.
        Thread th = new Thread(thVersaoNT);

        th.start();
        try{
            th.join();
        }catch(InterruptedException e){
            // An interrupt is only printed, and the caller carries on as if the check had
            // finished.
            e.printStackTrace();
        }
    }

    private void construtorNFCe()
    {
        nf = new NFCe(context);
        // The flag is set before the version check runs, so a failing check is not retried on
        // later calls.
        iniciadoNFCe = true;
        fnVersaoNT_NFCe_Tellevia();

    }

    public static void teste(){};

     private int fnGerarXML(int a)
    //==============================================================================================
    {
        String nomeMetodo = "fnGerarXML" + "(";

        log(1, nomeMetodo + a + ")");

        String XML_NFe = "";
        try{
            if(!iniciadoNFCe)
                construtorNFCe();

            StringBuffer pszRetorno = new StringBuffer();
            int retorno = -1;
            // Reset on every call, so the flag reflects only this emission.
            this.contingenciaOnline = false;
            String[] pszRetornoNota = new String[1];

            XML_NFe = nf.fnGerarXMLEnvio(a);
            log(16, "XML gerado [ " + XML_NFe + " ]");

            // With SAT enabled the document goes only to SAT and the web service path is skipped.
            // -51 is turned into an out-of-paper exception, and every other code is returned as
            // is.
            if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context).equals("1"))
            {
                log(16, "HabilitarSAT [ 1 ]");
                retorno = envioSATDadosXMLAuxiliar(XML_NFe, 1, false);

                if(retorno == -51)
                    throw new TelleviaException(retorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                else
                    return retorno;
            }

            String[] respostaWebService = envioWSDadosXMLAuxiliar(XML_NFe, this.nf.fnRetornarDescarteSubstituicao(), pszRetornoNota, true, true);

            if(Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, this.context).trim().equals("1"))
            {
                log(16, "HistoricoXML [ 1 ]");
                if((respostaWebService != null) && (!Utils.fnRetornarValorTagXML(respostaWebService[0].trim(), "DocXMLBase64").trim().isEmpty()))
                {

                    String DocXMLBase64 = Utils.fnRetornarValorTagXML(respostaWebService[0].trim(), "DocXMLBase64");
                    // The field content is decoded as hex, and the bytes are read with the
                    // platform default charset.
                    byte[] decodedBytes = HexEncoder.decode(DocXMLBase64);

                    String res = new String(decodedBytes);

                    String nomeArquivo = Utils.fnRetornarValorTagXML(respostaWebService[0].trim(), "DocChaAcesso");
                    log(16, "Resposta do webservice OK, gravando arquivo [ " + nomeArquivo + ".xml" + " ]");

                    Utils.fnGravarLocalArquivo(res, nomeArquivo, ".xml", "", 1, this.context);
                }
            }

            if(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, this.context).equals("1"))
            {
                log(16, "Numeracao automatica [ 1 ]");
                // The number is advanced after the web service call, whatever its outcome.
                int nProxNfe = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, this.context)) + 1;
                Utils.RegAlterarValor("IDE\\nNF", String.valueOf(nProxNfe), 1, this.context);
                log(16, "Numero da proxima nota [ " + nProxNfe + " ]");
            }

            // The formatted document is printed only when neither contingency mode is active.
            // Otherwise retorno stays -1.
            if(!this.contingenciaOffline && !this.contingenciaOnline)
            {
                retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", respostaWebService[0], 48, 1, pszRetorno, this.nomeImpressora_Nfce.toString(), "");
            }

            // Both 1 (printed) and -1 (printing skipped) are replaced by the code for the status
            // that the web service left in retWS[9].
            if(retorno == 1 || retorno == -1){
                retorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
            }

            log(16, nomeMetodo + retorno + ")");
            return retorno;

        }catch(TelleviaException e){
            // With TRATAEXCECAO "FALSE" the error code is returned, and any other value rethrows
            // the exception.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16, nomeMetodo + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16, nomeMetodo + e.getCode() + ")");
                throw e;
            }
        }
    }

    private int wsEnviarCupomNFCeElgin(String[] pszXMLEnvio, String pszChaveEmpresa, String pszIdPDV, String pszVersaoClient, String pszVersaoDLL, String pszVersaoGNE, int nQtdDocs, String[] pszXMLRet, int nTpEmis, boolean esperarRetorno, boolean ctg)
    {
        String nomeMetodo    = "wsEnviarCupomNFCe(";

        int retorno   = -1;
        int retornoCodigoStatus         = 9;

        String[] URLs = new String[4];

        URLs[0] = "";
        URLs[1] = "";
        URLs[2] = "https://servidor-nfce.example/api/v1";
        URLs[3] = "https://servidor-nfce.example/api/v1";

        // Verifica se o usuario esta autorizado no webservice
        String pszCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, this.context);

        String pszImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, this.context);

        String pszSAT = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, this.context);

        String pszAvisoEmail = Utils.pesquisarValor("AVISOSERV\\email", 1, this.context);
        String pszAvisoDias  = Utils.pesquisarValor("AVISOSERV\\dias", 1, this.context);

        ITServiceWs ITService = ITServiceWs.getInstancia();
        ElginNFCeServiceWs ElginNFCeService = ElginNFCeServiceWs.getInstancia();

        try{

            // Authorization is checked before any parameter validation. A -8 result stops the
            // send.
            retorno = ITService.verificarWs(pszCNPJ, pszSAT, pszImpressora, this.context);
            if(retorno == -8)
            {
                throw new TelleviaException(retorno, "Usuário não Autorizado");
            }
        }catch(TelleviaException error){
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, nomeMetodo + retorno + ")");
                return retorno;
            }else{
                log(16, nomeMetodo + retorno + ")");
                throw error;
            }
        }

        try{
            log(1, "Iniciando conexao ao webservice Elgin");
            if (pszChaveEmpresa == null || pszChaveEmpresa.trim().equals(""))
                throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");
            if (pszIdPDV == null || pszIdPDV.trim().equals(""))
                throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");
            if (pszVersaoGNE == null || pszVersaoGNE.trim().equals(""))
                throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");
            if (nQtdDocs <= 0)
                throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");
            if(this.getContext() == null)
            {
                retorno = -14;
                // Replacing the first document with a Consulta marker keeps the catch block below
                // from forwarding it as a contingency emission.
                pszXMLEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(retorno, "Erro encontrado: Nao existe Context setado para conexao com webservice");
            }

            this.nf.gerarXmlInfo(this.getContext(), 6, 10, 14, 1, this.context);

            //Consumir o webservice
            String pszResposta = "";
            String pszLinkWS = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);
            if (pszLinkWS.equals(""))
                pszLinkWS = URLs[nTpEmis];
            log(1, "Endpoint de envio [ " + pszLinkWS + " ]");

            String pszEmpPK = "";
            String pszEmpCK = "";
            boolean fechouConn = false;

            String tipoComunicacao = comm.getPszTipoComunicacao();

            // The Bluetooth link is closed while HTTP is in use and reopened after the send. A
            // failed reopen is ignored, and the method still reports its result.
            if (tipoComunicacao != null && (tipoComunicacao.equals("BLUETOOTH") && comm.isConnected()))
            {
                comm.fechar();
                fechouConn = true;
            }

            pszEmpPK = Utils.pesquisarValor("CONFIGURACAO\\EmpPK", 1, this.context);
            pszEmpCK = Utils.pesquisarValor("CONFIGURACAO\\EmpCK", 1, this.context);


            // Without NO_WRAP the encoder breaks lines every 76 characters. Only the first two
            // lines are joined here, so the encoded "PK:CK" pair must span at least two lines.
            String finalPK_CK = Base64.encodeToString((pszEmpPK + ":" + pszEmpCK).getBytes(), Base64.NO_CLOSE);
            String[] pszPK_CK_parts = finalPK_CK.split("\n");
            String pszPK_CK = pszPK_CK_parts[0] + pszPK_CK_parts[1];

            String pszBearerToken = ElginNFCeService.generateToken(pszLinkWS + "/auth2_token/token", pszPK_CK);

            // The array must hold at least nQtdDocs entries. Only the response to the last
            // document is kept and checked.
            for(int i = 0; i < nQtdDocs; i++){
                pszXMLEnvio[i] = Utils.retirarAcentuacao(pszXMLEnvio[i]);

                // Text after the first carriage return is dropped before sending.
                int posR = pszXMLEnvio[i].indexOf("\r");
                if(posR == -1)
                    pszXMLEnvio[i] = pszXMLEnvio[i];
                else
                    pszXMLEnvio[i] = pszXMLEnvio[i].substring(0, posR);

                log(16, "Enviando XML ao webservice");
                pszResposta = ElginNFCeService.sendDocument(pszLinkWS, pszBearerToken, pszXMLEnvio[i]);
            }

            if (fechouConn)
            {
                try
                {
                    comm.iniciar();
                }catch(TelleviaException ex){
                    //Nao foi possivel reabrir a porta
                }
            }

            JSONObject jsonResp = null;
            String xmlResp = "";
            boolean enviadoContingencia = false;

            jsonResp = new JSONObject(pszResposta);
            // Some responses name the document field "xml" and others "response_xml".
            try {
                xmlResp = jsonResp.getString("xml");
            } catch (Exception ex) {
                xmlResp = jsonResp.getString("response_xml");
            }

            // A missing or non-boolean flag leaves the emission treated as not in contingency.
            try {
                enviadoContingencia = jsonResp.getBoolean("issued_in_contingency");
            } catch (Exception ex){

            }

            log(16, "Envio realizado com sucesso");

            if (pszResposta == "") {
                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
            }

            if (xmlResp == null) {
                log(16, "Erro ao obter resposta do webservice");
                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + xmlResp + " ]");
            }

            log(16, "Retorno do webservice [ " + pszResposta + " ]");

            // Status 109 marks a contingency emission and 100 a normal authorization. fnGerarXML
            // maps retWS[9] into its return code.
            if(enviadoContingencia){
                retornoCodigoStatus = 109;
                Utils.retWS[9] = Integer.toString(retornoCodigoStatus);

                Utils.retWS[5] = "Sucesso";
                retorno = fnIniciarContingencia(retornoCodigoStatus, "");
            }else{
                retornoCodigoStatus = 100;
                Utils.retWS[9] = Integer.toString(retornoCodigoStatus);
                Utils.retWS[5] = "Sucesso";
            }

            String xmlRetorno = "";

            try {
                xmlRetorno = new String(HexEncoder.decode(jsonResp.getString("xml")));
            }catch (Exception ex) {
                try {
                    xmlRetorno = new String(HexEncoder.decode(jsonResp.getString("response_xml")));
                    }catch (Exception ex2) {
                    throw new TelleviaException(-1, "NFCe não autorizada. " + xmlResp);
                }
            }

            String codigoStatus;
            String motivo;

            // Inutilizacao replies carry their status at the top level. Other replies use
            // sefaz_status_code or fall back to the informacao_evento object.
            if(pszXMLEnvio[0].contains("<Inutilizacao>")) {
                codigoStatus = jsonResp.getString("codigo_status");
                motivo = jsonResp.getString("motivo");
            } else {
                try {
                    codigoStatus = jsonResp.getString("sefaz_status_code");
                    motivo = jsonResp.getString("status");
                } catch (Exception exp) {
                    codigoStatus = jsonResp.getJSONObject("informacao_evento").getString("codigo_status");
                    motivo = jsonResp.getJSONObject("informacao_evento").getString("motivo");
                }
            }

            // The version argument formats as "06.10.14".
            retorno = ITService.enviarDadosEmissao(pszXMLEnvio[0], xmlRetorno, pszChaveEmpresa, pszImpressora, pszSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), pszAvisoEmail, pszAvisoDias, this.context);
            if (retorno == -8)
            {
                throw new TelleviaException(retorno, "Usuário não Autorizado");
            }

            if (codigoStatus.equals("105")){
                pszXMLEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigoStatus + ", " + motivo);
            }
            else if (codigoStatus.equals("501")) {
                pszXMLEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigoStatus + ", " + motivo);
            }
            else
            {
                String nTpEmisCTG = Utils.pesquisarValor("IDE\\tpEmis", 1, this.context);
                // A successful send while tpEmis is 9 switches emission back to normal mode 1.
                if(nTpEmisCTG.equals("9")) {
                    this.contingenciaOffline = false;
                    Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, this.context);
                }
            }

            pszXMLRet[0] = xmlRetorno;

            log(16, "Gravando resposta do webservice");
            Utils.apagarArquivo("RetornoWS.xml", this.context);
            Utils.gerarArquivo(pszXMLRet[0].trim(), "RetornoWS.xml", this.context);
            log(16, "Finalizando conexao com webservice");

            this.contingenciaOffline = false;
            retorno = 1;

            log(16, nomeMetodo + retorno + ")");

            return retorno;

        }catch(Exception ex){
            // Only documents other than Consulta and EnvioEvento are forwarded as contingency
            // emissions. The early failures at 241, 376 and 380 overwrite element 0 with a
            // Consulta marker to skip this step.
            if((pszXMLEnvio[0].contains("<Consulta>") || pszXMLEnvio[0].contains("</Consulta>") || pszXMLEnvio[0].contains("<EnvioEvento>") || pszXMLEnvio[0].contains("</EnvioEvento>")) != true) {
                String XMLContingencia = pszXMLEnvio[0];
                ITService.enviarDadosEmissaoCtg(XMLContingencia, pszChaveEmpresa, pszImpressora, pszSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), pszAvisoEmail, pszAvisoDias, this.context);
                retorno = fnVerificarExceptionWS(ex, ctg);
            }
            // TRATAEXCECAO set to "FALSE" returns the code. Any other value rethrows with the
            // original exception text.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, nomeMetodo + retorno + ")");
                return retorno;
            }else
            {
                log(16, nomeMetodo + retorno + ")");
                throw new TelleviaException(retorno, "Erro de comunicacao com o webservice: " + ex.toString());
            }
        }
    }

    Runnable thVersaoNT = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                char pszVersao[] = new char[500];
                eCompararDataHora_NFCe(pszVersao);
            }
            catch(TelleviaException re){
                throw re;
            }
        }
    };

}
