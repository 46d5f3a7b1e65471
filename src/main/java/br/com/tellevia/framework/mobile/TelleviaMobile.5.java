package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.brirelor.tectoy.TecToy;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private Map<String, String> mpConstFramework;
    private Context context;
    private NFCe nf;
    private NFSe ns;
    private AComunicacao comm;
    private boolean iniciadoNFCe = false, iniciadoNFSe = false;
    private StringBuilder nomeImpressora_Nfce, empCK_Nfse, empPK_Nfse, empCO_Nfse;
    private boolean contingenciaOffline = false;

    private PrinterManager mPrinterManager;

    TecToy tectoy = null;

    private static boolean isSatNativo = false;

    private int fnVerificaImpressora() {
        char[] cBufferResposta = new char[5];
        int iRet = 0;
        String sCmd, impressora;

        if (isSatNativo() || Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1"))
            impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
        else
            impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);

        sCmd = Utils.fnStatusImpressora(impressora, context);

        try {
            String strTipoComunicacao = comm.getPszTipoComunicacao();
            if (strTipoComunicacao.equals("SOCKET") || strTipoComunicacao.equals("BLUETOOTH")) {
                iRet = comm.isConnected() ? 0 : -1;
            } else {
                iRet = enviarResponderComando(sCmd, cBufferResposta);
                if (iRet == -1) {
                    fecharComunicacao();
                    iRet = iniciarComunicacao();
                    if (iRet == 0)
                        iRet = enviarResponderComando(sCmd, cBufferResposta);
                }
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(0, "Nao foi possível comunicar com a impressora nao fiscal");
        }

        return iRet;
    }

    private int GerarArquivoFormatadoCanc_NFCe(String sChaveConsulta, String sCaminho, String strCodigoMotivo, boolean bBobina) {
        int iRet = 0;

        log(1, "GerarArquivoFormatadoCanc_NFCe(" + sChaveConsulta + ", " + ", " + strCodigoMotivo + ", " + bBobina + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            StringBuffer StringBuffer = new StringBuffer();
            nf.gerarArquivoFormatadoCancNFCe(sChaveConsulta, sCaminho, StringBuffer, strCodigoMotivo, bBobina);

            String strDANFe = StringBuffer.toString();
            boolean bTelleviaRDV3 = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context).equals("DARUMADR2100");

            if ((bTelleviaRDV3) || nomeImpressora_Nfce.toString().equals("DRM380") || nomeImpressora_Nfce.toString().equals("EPSON") ||
                nomeImpressora_Nfce.toString().equals("TECTOY") || nomeImpressora_Nfce.toString().equals("Q4") || nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
                strDANFe = Utils.retirarAcentuacao(strDANFe);
                if (strDANFe.contains("<BMP></BMP>")) {
                    fnImprimirLogoBMP();
                    strDANFe = strDANFe.replace("<BMP></BMP>", "");
                }
            }

            if (Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2")) {
                iRet = 0;
            } else {
                if(nomeImpressora_Nfce.toString().equals("M10")) {
                    if(mPrinterManager == null) {
                        mPrinterManager = new PrinterManager(context, this);
                        mPrinterManager.onPrinterStart();
                    }

                    strDANFe = Utils.retirarAcentuacao(strDANFe);
                    String[] sstrAux = strDANFe.replace("------------------------------------------------", "").split("\\<BMP></BMP>");
                    Log.i("PrintManager", "sstrAux != null");
                    if(sstrAux != null) {
                        String strAuxFinal = "";
                        for (String aux : sstrAux) {
                            if (!aux.isEmpty()) {
                                strAuxFinal = aux;
                            }
                        }
                        final String strParteDois = strAuxFinal;
                        ThreadPoolManager.getInstance().executeTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.i("PrintManager", "Dentro do loop");
                                    mPrinterManager.sendRAWData(strParteDois.getBytes());
                                    mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    iRet = 0;
                } else {
                    if (tectoy != null) {
                        tectoy.imprimir(strDANFe);
                    } else {
                        iRet = enviarComando(strDANFe);
                        if (nomeImpressora_Nfce.toString().equals("EPSON")) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            iRet = enviarComando("\u001bm\n");
                        }

                        if (nomeImpressora_Nfce.toString().equals("Q4")) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            iRet = enviarComando("\u001bm\n");
                        }
                    }

                    if (iRet == -1) {
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                    }
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "GerarArquivoFormatadoCanc_NFCe(" + e.toStringErrorCode() + ")");
                return e.getCode();
            } else {
                log(16, "GerarArquivoFormatadoCanc_NFCe(" + e.toStringStackTrace() + ")");
                throw (e);
            }
        }

        log(16, "GerarArquivoFormatadoCanc_NFCe(" + 1 + ")");
        return 1;
    }

    private int GerarArquivoFormatadoNF_NFCe(String sChaveConsulta, String sCaminho, int iIndImpressora, int iTipoPessoa, StringBuffer strArgumentoCampoLivre, String strImpostos, String bDadosCliente) {
        String strDANFe;
        boolean bSomenteLink;
        int iRet = -1;

        log(1, "GerarArquivoFormatadoNF_NFCe(" + sChaveConsulta + ", " + ", " + iIndImpressora + ", " + iTipoPessoa + ", " + ", " + strImpostos + ", " + bDadosCliente + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            nf.gerarArquivoFormatado_Nfce(sChaveConsulta, sCaminho, strArgumentoCampoLivre, strImpostos, bDadosCliente, iTipoPessoa);
            strDANFe = strArgumentoCampoLivre.toString();

            if (sCaminho.equals("OFFLINE"))
                contingenciaOffline = true;

            bSomenteLink = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2");
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "GerarArquivoFormatadoNF_NFCe(" + e.toStringErrorCode() + ")");
                return e.getCode();
            } else {
                log(16, "GerarArquivoFormatadoNF_NFCe(" + e.toStringStackTrace() + ")");
                throw (e);
            }
        }

        if (!bSomenteLink) {
            try {
                if (nomeImpressora_Nfce.toString().equals("NONUS") ||
                    nomeImpressora_Nfce.toString().equals("DRM380") ||
                    nomeImpressora_Nfce.toString().equals("TELLEVIA250") ||
                    nomeImpressora_Nfce.toString().equals("TELLEVIA350") ||
                    nomeImpressora_Nfce.toString().equals("EPSON") ||
                    nomeImpressora_Nfce.toString().equals("TECTOY") ||
                    nomeImpressora_Nfce.toString().equals("TECTOY_80") ||
                    nomeImpressora_Nfce.toString().equals("Q4") ||
                    nomeImpressora_Nfce.toString().equals("M10") ||
                    nomeImpressora_Nfce.toString().equals("DARUMADR2100")) {
                    strDANFe = Utils.retirarAcentuacao(strDANFe);
                }

                if (nomeImpressora_Nfce.toString().equals("NONUS")) {
                    int iPosThank = strDANFe.indexOf("***");
                    int iPosQRCode = strDANFe.indexOf("QTD.");
                    iRet = enviarComando(strDANFe.substring(0, iPosQRCode));
                    //Aguarda a impressão dos itens.
                    Thread.sleep(5000);
                    enviarComando(strDANFe.substring(iPosQRCode, iPosThank));
                    Thread.sleep(5000);
                    enviarBitMapNonus(Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context));

                    int iLinhaQRCode = strDANFe.indexOf("------------------------------------------------");

                    if(iLinhaQRCode > -1) {
                        enviarComando(strDANFe.substring(iPosThank, iLinhaQRCode).replace("*",""));
                        strDANFe = strDANFe.substring(iLinhaQRCode);

                        iPosThank = strDANFe.indexOf("***");
                        iPosQRCode = strDANFe.indexOf("QTD.");
                        enviarComando(strDANFe.substring(0, iPosQRCode).replace("------------------------------------------------", ""));
                        Thread.sleep(5000);
                        enviarComando(strDANFe.substring(iPosQRCode, iPosThank));
                        Thread.sleep(5000);
                        enviarBitMapNonus(Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context));

                        enviarComando(strDANFe.substring(iPosThank, strDANFe.length()).replace("***", ""));
                    }
                    else {
                        enviarComando(strDANFe.substring(iPosThank, strDANFe.length()).replace("***", ""));
                    }
                    enviarComando("\n\n\n\n");
                } else if(nomeImpressora_Nfce.toString().equals("M10")){
                    if(mPrinterManager == null) {
                        mPrinterManager = new PrinterManager(context, this);
                        mPrinterManager.onPrinterStart();
                    }

                    strDANFe = strDANFe.replace("------------------------------------------------", "");
                    final boolean bPrintOffLine = contingenciaOffline;
                    String[] sstrAux = strDANFe.split("\\<BMP></BMP>");
                    Log.i("PrintManager", "sstrAux != null");
                    if(sstrAux != null) {
                        String strParteUm = "", strParteDois = "", strParteTres = "";
                        String strParteQuatro = "", strParteCinco = "", strParteSeis = "";
                        Boolean bQuatro = false;
                        for (String aux : sstrAux) {
                            Log.i("PrintManager", "strDANFe.isEmpty() == false");
                            if (!aux.isEmpty()) {
                                try {
                                    aux = aux.replace("<BMP></BMP>", "");
                                    int iqrcode = aux.indexOf("QRCODEBMP");
                                    if(!bQuatro) {
                                        strParteUm = aux.substring(0, iqrcode);
                                        strParteDois = aux.substring(iqrcode + 9);
                                        strParteTres = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                        bQuatro = true;
                                    }
                                    else {
                                        strParteQuatro = aux.substring(0, iqrcode);
                                        strParteCinco = aux.substring(iqrcode + 9);
                                        strParteSeis = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                    }
                                } catch (Exception e) {
                                    Log.i("PrintManager", e.getMessage());
                                }
                            }
                        }
                        final String strParteUmFinal = strParteUm;
                        final String strParteDoisFinal = strParteDois;
                        final String strParteTresFinal = strParteTres;
                        final String strParteQuatroFinal = strParteQuatro;
                        final String strParteCincoFinal = strParteCinco;
                        final String strParteSeisFinal = strParteSeis;
                        ThreadPoolManager.getInstance().executeTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.i("PrintManager", "Dentro do loop");
                                    mPrinterManager.sendRAWData(strParteUmFinal.getBytes());
                                    mPrinterManager.printQRCode(strParteTresFinal, 0, 200);
                                    mPrinterManager.sendRAWData(strParteDoisFinal.getBytes());
                                    mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());

                                    if(bPrintOffLine){
                                        mPrinterManager.sendRAWData(strParteQuatroFinal.getBytes());
                                        mPrinterManager.printQRCode(strParteSeisFinal, 0, 200);
                                        mPrinterManager.sendRAWData(strParteCincoFinal.getBytes());
                                        mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (nomeImpressora_Nfce.toString().equals("DASCOM")) {
                    String[] strAuxiliar = nf.trataLayoutNonus(strDANFe);

                    iRet = enviarComando(strAuxiliar[0]);
                    enviarBitMapNonus("QRCODEDASCOM.bmp");

                    if(strAuxiliar[2] != null) {
                        enviarComando("\n");
                        Thread.sleep(2000);
                        enviarComando(strAuxiliar[2]);
                        enviarBitMapNonus("QRCODEDASCOM.bmp");
                        enviarComando("\n\n");
                    }
                    else {
                        enviarComando(strAuxiliar[1].replace("***", "").replace("\n", "").replace("\r", ""));
                        enviarComando("\n");
                    }
                } else if (nomeImpressora_Nfce.toString().equals("DARUMADR2100") || nomeImpressora_Nfce.toString().equals("DRM380") || nomeImpressora_Nfce.toString().equals("EPSON")
                                || nomeImpressora_Nfce.toString().equals("TECTOY")|| nomeImpressora_Nfce.toString().equals("Q4")|| nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
                    strDANFe = strDANFe.replace("------------------------------------------------", "");
                    String[] sstrAux = strDANFe.split("<BMP></BMP>");
                    if (sstrAux != null) {
                        for (String aux : sstrAux) {
                            if (!aux.isEmpty()) {
                                fnImprimirLogoBMP();
                                aux = aux.replace("<BMP></BMP>", "");

                                char[] cQrcodeBMP = new char[10];
                                regRetornarValor_NFCe("CONFIGURACAO\\QrcodeBMP", cQrcodeBMP);
                                if (new String(cQrcodeBMP).equals("1")) {
                                    int iqrcode = aux.indexOf("QRCODEBMP");
                                    String strParteUm = aux.substring(0, iqrcode);
                                    String strParteDois = aux.substring(iqrcode + 9);
                                    String strURL = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                    enviarComando(strParteUm);
                                    fnImprimirQrcodeBMP(strURL);
                                    iRet = enviarComando(strParteDois);
                                } else {
                                    if (tectoy != null) {
                                        tectoy.imprimir(aux);
                                        tectoy.acionarGuilhotina();
                                    }
                                    else {
                                        iRet = enviarComando(aux);
                                    }

                                    if (nomeImpressora_Nfce.toString().equals("EPSON")) {
                                        Thread.sleep(50);
                                        iRet = enviarComando("\u001bm\n");
                                    }

                                    if (nomeImpressora_Nfce.toString().equals("Q4")) {
                                        Thread.sleep(50);
                                        iRet = enviarComando("\u001bm\n");
                                    }
                                }
                            }
                        }
                    }
                } else
                    iRet = enviarComando(strDANFe.replace("------------------------------------------------", ""));

                if (iRet == -1)
                    throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                iRet = 1;
            } catch (Exception exc) {
                exc.getMessage();
                iRet = 0;
            }
        } else
            iRet = 1;

        log(16, "GerarArquivoFormatadoNF_NFCe(" + iRet + ")");
        return iRet;
    }

    private void construtorNFSe() {
        this.ns = new NFSe(this.context);
        iniciadoNFSe = true;
    }

    private String fnConsultaNFSe(String strConsulta, String strParametro) {
        try {
            String[] strRetorno = new String[1];
            wsEnviarCupomNFSe(strConsulta, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), strRetorno,
                    strParametro, true, false);
            ns.preencherInfoRetWS(strRetorno[0], 2, 0, context);
            return strRetorno[0].trim();
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao consultar NFSe");
        }
    }
}
