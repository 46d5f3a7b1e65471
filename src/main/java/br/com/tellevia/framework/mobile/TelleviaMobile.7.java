package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.sweda.satserial.DLLSATSERIAL;

import com.google.zxing.WriterException;
import com.phi.gertec.sat.satger.SatGerLib;
import dimep.DimepSat;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private AComunicacao comm;
    private int dispatchEnvio = 20000;
    private PrinterManager mPrinterManager;

    //SAT
    private SatCallback satCallback = null;
    private boolean iniciadoSAT = false;
    private static boolean isSatNativo = false;
    public static SatNativo satNativo;
    //Gertec
    private SatGerLib objSatGetecEpson;
    private Map<String, String> mpConstFramework;
    private Context context;
    private Sat sat;


    private int iTimeout = 10000;



    /**
     * satNativo is static, so it is built once with the first instance's context and shared.
     * isSatNativo is also static and is set for every instance.
     */
    private void construtorSatNativo(){
        if(satNativo == null){
            satNativo = new SatNativo(context);
        }
        isSatNativo = true;
    }

    private int cancelarUltimaVenda_SAT(String chaveAcesso) {
        String retorno_cods = "";
        String nomeArquivoCanc = "";
        StringBuffer retorno_raw = new StringBuffer();
        int retorno = 1;
        String motivoErro = "";
        int codigo = 0;

        try {
            if (!iniciadoSAT){
                construtorSAT();
            }
            // With no access key and EstadoCFe between 1 and 4, only the stored state is reset to
            // "0" and 1 is returned; the SAT is not contacted and nothing prints.
            if (chaveAcesso.isEmpty()) {
                int cupomAtivo = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
                if (cupomAtivo > 0 && cupomAtivo < 5) {
                    Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1, context);
                    return retorno;
                }
            }

            sat.GerarXmlAuxiliar();
            sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);
            sat.fnVersaoDadosEnt_SAT_Tellevia();
            retorno_cods = sat.cancelarUltimaVenda(chaveAcesso);


            // A D_PIPE in the reply marks a SAT error; it becomes code -1 with each pipe shown as
            // "-".
            if (retorno_cods.contains(Utils.D_PIPE))
                throw new TelleviaException(-1, retorno_cods.replace(Utils.D_PIPE, "-"));

            if (satCallback != null)
                satCallback.XmlRetorno(retorno_cods);

            String strChaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
            String strCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            // With CopiaSeguranca "2" the file name drops "CFe" and gets an "AD" prefix. Example:
            // key "CFe123" gives "AD123.xml"; otherwise it gives "CFe123.xml".
            if (strCopiaSeguranca.equals("2")) {
                nomeArquivoCanc = "AD" + strChaveConsulta.replace("CFe", "") + ".xml";
            } else {
                nomeArquivoCanc = strChaveConsulta + ".xml";
            }
            sat.gerarArquivoFormatadoCanc_Sat(nomeArquivoCanc, retorno_raw);
            String impressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
            // ImpressaoCompleta "2" skips printing, so retorno stays 1 and the EnviarXML step
            // below can still replace it.
            if (impressaoCompleta.equals("2")) {
                retorno = 1;
            } else {
                String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
                String imprimir;
                if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") || impressora.equals("TECTOY") ||
                        impressora.equals("Q4") || impressora.equals("TECTOY_80")) {
                    imprimir = Utils.retirarAcentuacao(retorno_raw.toString());
                } else {
                    imprimir = retorno_raw.toString();
                }

                if(impressora.equals("DARUMADR2100") || impressora.equals("DRM380")){
                    // The empty BMP tag marks where the logo goes. The logo is printed first and
                    // the tag is removed so it is not sent as text.
                    if (imprimir.contains("<BMP></BMP>")) {
                        fnImprimirLogoBMP();
                        imprimir = imprimir.replace("<BMP></BMP>", "");
                    }
                    String qrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, this.context);
                    if (qrcodeBMP.equals("1")) {
                        int POS_QRCODE = imprimir.indexOf("QRCODEBMP");
                        String comandoImpressao1 = imprimir.substring(0, POS_QRCODE);
                        String comandoImpressao2 = imprimir.substring(POS_QRCODE + "QRCODEBMP".length());
                        String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, this.context);
                        codigo = enviarComando(comandoImpressao1);
                        try {
                            fnImprimirQrcodeBMP(urlQRCode);
                        } catch (WriterException e) {
                        }                    codigo = enviarComando(comandoImpressao2);
                    } else {
                        codigo = enviarComando(imprimir);
                    }
                } else {
                    enviarComando(imprimir);
                    codigo = enviarComando("\u001bm"); // fnAcionarGuilhotina
                }


                // Bluetooth links and these printers do not wait for printing to end. Elsewhere
                // the wait result -51 (no paper) becomes an error, and any other result keeps the
                // send code.
                if (comm.getPszTipoComunicacao().equals("BLUETOOTH") || impressora.equals("EPSON") ||
                        impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80")){
                    retorno = codigo;
                } else{
                    int retornoImpressao = comm.fnAguardarTerminoImpressao();
                    if (retornoImpressao == -51) {
                        motivoErro = "Erro na impressao do CFe. Impressora sem papel";
                        throw new TelleviaException(retornoImpressao, "Erro encontrado: " + motivoErro);
                    } else {
                        retorno = codigo;
                    }
                }
            }


            String enviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, this.context);
            // EnviarXML "2" always stores the reply as a .ctgSAT file and returns 2. "1" sends the
            // XML. Any other value leaves retorno as it is.
            if (!enviarXML.equals("1")) {
                if (enviarXML.equals("2")) {
                    Utils.gerarArquivoSAT(retorno_cods, nomeArquivoCanc.replace(".xml", ".ctgSAT"), context);
                    retorno = 2;
                }
            } else {
                codigo = tEnviarXML_SAT_Tellevia(nomeArquivoCanc);
                // On -14 or -16 the reply is stored as .ctgSAT. retorno is still 1 only when
                // printing was skipped, so only then does it become 2 or take the send code. After
                // printing, the print code is kept.
                if (codigo == -14 || codigo == -16) {
                    Utils.gerarArquivoSAT(retorno_cods, nomeArquivoCanc.replace(".xml", ".ctgSAT"), context);
                    if (retorno == 1) {
                        retorno = 2;
                    }
                } else {
                    if (retorno == 1) {
                        retorno = codigo;
                    }
                }
            }

        } catch (TelleviaException telleviaException) {
            // With TRATAEXCECAO "FALSE", errors come back as return codes instead of exceptions.
            // The same rule applies in the methods below.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return telleviaException.getCode();
            } else {
                throw telleviaException;
            }
        }
        return retorno;
    }


    private int reimpressao_SAT(String numCupom, String serie, String chaveAcesso){
        try {
            if (!iniciadoSAT){
                construtorSAT();
            }
            String arquivoAbrir = "";
            boolean somenteChave = false;
            String[] nomesUltXML = Utils.lerArquivosMesmaExt(".xml", new ArrayList<>(), context);
            StringBuffer retorno_raw = new StringBuffer();
            // Null names and names without "CFe" become "" so the contains and isEmpty checks
            // below need no null test.
            for (int i = 0; i < nomesUltXML.length; i++) {
                if (nomesUltXML[i] == null) {
                    nomesUltXML[i] = "";
                } else if (!nomesUltXML[i].contains("CFe")) {
                    nomesUltXML[i] = "";
                }
            }
            // A given access key is looked up first in every branch. If no file matches, -52 is
            // thrown before the parameter combination is checked.
            if (!chaveAcesso.trim().isEmpty()) {
                for (int i = 0; i < nomesUltXML.length; i++) {
                    if (nomesUltXML[i].contains(chaveAcesso)) {
                        arquivoAbrir = nomesUltXML[i];
                        break;
                    }
                }
                if (arquivoAbrir.trim().isEmpty()) {
                    throw new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + chaveAcesso);
                }
            }


            // The accepted combinations are: nothing (last issued CFe, from chaveConsulta); key
            // only; number, series and key together; number and series. Anything else, such as
            // number without series, gives -99.
            if (numCupom.trim().isEmpty() && (serie.trim().isEmpty() &&
                    chaveAcesso.trim().isEmpty())) {

                //reimprimir ultimo cupom emitido
                String strChaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

                for (int i = 0; i < nomesUltXML.length; i++) {
                    if (nomesUltXML[i].contains(strChaveConsulta)) {
                        arquivoAbrir = nomesUltXML[i];
                        break;
                    }
                }
                if (arquivoAbrir.trim().isEmpty()) {
                    throw new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + chaveAcesso);
                }

            } else if (numCupom.trim().isEmpty() && (serie.trim().isEmpty() &&
                    !chaveAcesso.trim().isEmpty())) {
                // arquivo ja localizado pela chave de acesso
                somenteChave = true;
            } else if (numCupom.trim().isEmpty() == false && (serie.trim().isEmpty() == false &&
                    chaveAcesso.trim().isEmpty() == false)) {
                //confere numero, serie e chave com o arquivo encontrado
                String serieCFe = arquivoAbrir.substring(25, 34);
                String numeroCFe = arquivoAbrir.substring(34, 40);
                if (numCupom.equals(numeroCFe) && serie.equals(serieCFe) && arquivoAbrir.contains(chaveAcesso)) {
                } else {
                    throw new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero e/ou Chave de Acesso");
                }
            } else if (numCupom.trim().isEmpty() == false && serie.trim().isEmpty() == false) {
                for (int i = 0; i < nomesUltXML.length; i++) {
                    if (!nomesUltXML[i].isEmpty()) {
                        String serieCFe = nomesUltXML[i].substring(25, 34);
                        String numeroCFe = nomesUltXML[i].substring(34, 40);
                        if (serieCFe.equals(serie) && numeroCFe.equals(numCupom)) {
                            arquivoAbrir = nomesUltXML[i];
                            break;
                        }
                    }
                }
                if (arquivoAbrir.isEmpty()) {
                    throw new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero");
                }
            } else {
                throw new TelleviaException(-99, "Parametros informados incorretamente");
            }

            //arquivoAbrir contem o nome do arquivo XML a ser lido e interpretado

            byte[] byteArray;
            try {
                byteArray = Utils.lerArquivoBytes(arquivoAbrir, context);
            } catch (TelleviaException e) {
                // When only the key was given, the error names the key rather than the file.
                if (somenteChave)
                    throw new TelleviaException(-52, "Erro ao carregar CFe " + chaveAcesso);
                throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: "+arquivoAbrir);
            }
            String identificacaoCFe = somenteChave ? chaveAcesso : arquivoAbrir;
            String xmlString = null;
            try {
                // ISO-8859-1 is a charset every Java platform must support, so this conversion
                // does not fail in practice.
                xmlString = new String(byteArray, "ISO-8859-1");
            } catch (UnsupportedEncodingException uee) {
                throw new TelleviaException(-1, "Erro ao converter array de bytes" + identificacaoCFe + " em string: "+uee.toString());
            }
            // The file's content, not its name, picks the layout. <CFe> is tested before
            // <CFeCanc>.
            if (xmlString.contains("<CFe>")) {
                //possivel CFe
                sat.gerarArquivoFormatado_Sat(arquivoAbrir, retorno_raw);
                Log.d("Layout Gerado","OK");
            }else if (xmlString.contains("<CFeCanc>")) {
                // possivel CFeCanc
                sat.gerarArquivoFormatadoCanc_Sat(arquivoAbrir, retorno_raw);
                Log.d("Layout Gerado","OK");
            }else{
                throw new TelleviaException(-1, "XML correspondente ao CFe "+identificacaoCFe+" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
            }



            String retorno_imp;
            String impressora =Utils.pesquisarValor("CONFIGURACAO\\Impressora",2, context);
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") || impressora.equals("TECTOY") ||
                    impressora.equals("Q4") || impressora.equals("TECTOY_80")) {
                retorno_imp = Utils.retirarAcentuacao(retorno_raw.toString());
            } else {
                retorno_imp = retorno_raw.toString();
            }

            String imprimir = retorno_imp;
            String qrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
            int codigo;
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380")) {
                if (qrcodeBMP.equals("1")) {
                    int POS_QRCODE = imprimir.indexOf("QRCODEBMP");
                    String comandoImpressao1 = imprimir.substring(0, POS_QRCODE);
                    String comandoImpressao2 = imprimir.substring(POS_QRCODE + "QRCODEBMP".length());
                    String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);
                    codigo = enviarComando(comandoImpressao1);
                    try {
                        fnImprimirQrcodeBMP(urlQRCode);
                    } catch (WriterException e) {
                    }
                    codigo = enviarComando(comandoImpressao2);
                } else {
                    codigo = enviarComando(imprimir);
                    codigo = enviarComando("\u001bm");
                }
            }else{
                codigo = enviarComando(imprimir);
                codigo = enviarComando("\u001bm"); // fnAcionarGuilhotina
            }
            // Only the last send decides the result. This method returns 1 on success and 0
            // otherwise, the reverse of enviarComando's 0 for success.
            if(codigo == 0)
                return 1;
            else
                return 0;
        } catch (TelleviaException telleviaException) {
            throw telleviaException;
        }
    }

    public void TEF() {
    }

    public void TEF_M10() {
    }

    public int getTimeout() {
        return iTimeout;
    }

    public void setTimeout(int iTimeout) {
        this.iTimeout = iTimeout;
    }

    /**
     * comm receives the same context, so comm must already exist when this is called.
     */
    public void setContext(Context context) {
        this.context = context;
        comm.setContext(context);
    }

    /**
     * The object stored here is passed to abrirComunicacao during cancellation. This method always
     * returns 1.
     */
    public int iniciarSatEPSON(SatGerLib objSatGetecEpson){
        this.objSatGetecEpson = objSatGetecEpson;
        return 1;
    }

    public int iniciarSatSWEDA(DLLSATSERIAL objLibSWEDA){
        return 1;
    }

    public int iniciarSatDimep(DimepSat objLibDimep){
        return 1;
    }

    public int iniciarComunicacao() {
        this.log(1, "iniciarComunicacao()");
        try {
            // The PrinterManager is created once and reused, but onPrinterStart runs on every
            // call, before comm.iniciar.
            if (mPrinterManager == null)
                mPrinterManager = new PrinterManager(context, this);
            mPrinterManager.onPrinterStart();
            comm.iniciar();
        } catch (TelleviaComunicacaoException telleviaComunicacaoException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "iniciarComunicacao(-1)");
                return -1;
            } else {
                this.log(16, "iniciarComunicacao(" + telleviaComunicacaoException.getMessage() + ")");
                throw telleviaComunicacaoException;
            }
        }
        this.log(16, "iniciarComunicacao(0)");
        return 0;
    }

    public int fecharComunicacao() {
        this.log(1, "fecharComunicacao()");
        try {
            comm.fechar();
        } catch (TelleviaComunicacaoException telleviaComunicacaoException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "fecharComunicacao(-1)");
                return -1;
            } else {
                this.log(16, "fecharComunicacao(" + telleviaComunicacaoException.getMessage() + ")");
                throw telleviaComunicacaoException;
            }
        }
        this.log(16, "fecharComunicacao(0)");
        return 0;
    }

    /**
     * Folds every character into one byte by XOR, masked to 0..255, and returns three chars: the
     * checksum, then 13 if the checksum is 0, 27, 28 or 29 (otherwise 0), then 0. Example: "AB"
     * gives 0x41 ^ 0x42 = 3, so {3, 0, 0}; an empty string gives {0, 13, 0}.
     */
    public String checkSum(String comando) {
        char[] input = comando.toCharArray();
        long xor = 0L;
        char[] saida = new char[3];
        for (int i = 0; i < comando.length(); i++) {
            xor = (input[i] ^ xor) & 0xFF;
        }
        saida[0] = (char) xor;
        saida[1] = (char) 0;
        saida[2] = (char) 0;
        if (xor == 27 || xor == 28 || xor == 29 || xor == 0) {
            saida[1] = (char) 13;
        }
        return new String(saida);
    }

    /**
     * Opens the link on demand and resets comm.produto to 0 before each write. preDispatch and
     * posDispatch bracket the write with dispatchEnvio. Returns 0 on success; a write that reports
     * failure raises TelleviaException.
     */
    public int enviarComando(String comando) {
        boolean resposta = true;
        this.log(1, LogCallFormatter.build("enviarComando(", comando, ")"));
        try {
            if (!comm.isConnected())
                comm.iniciar();
            comm.produto = 0;
            preDispatch(dispatchEnvio);
            resposta = comm.escreverDados(comando);
            posDispatch(dispatchEnvio);
            if(!resposta)
                throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
        } catch (TelleviaComunicacaoException telleviaComunicacaoException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "enviarComando(" + telleviaComunicacaoException.getCode() + ")");
                return telleviaComunicacaoException.getCode();
            } else {
                this.log(16, "enviarComando(" + telleviaComunicacaoException.getMessage() + ")");
                throw telleviaComunicacaoException;
            }
        }

        if (resposta) {
            this.log(16, "enviarComando(0)");
            return 0;
        } else {
            this.log(16, "enviarComando(-1)");
            return -1;
        }
    }
}
