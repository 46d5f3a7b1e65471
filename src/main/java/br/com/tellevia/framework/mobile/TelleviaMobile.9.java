package br.com.tellevia.framework.mobile;
import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;


/**
 * This is the entry point for the NFC-e and printing calls. Each public method returns an int
 * status or throws, depending on the TRATAEXCECAO setting in mpConstFramework.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private Map<String, String> mpConstFramework;
    private Context context;


    /**
     * This flag is checked at the start of each NFC-e method, and construtorNFCe() runs first
     * while it is false.
     */
    private boolean iniciadoNFCe = false;

    private NFCe nf;

    public int iImprimirTexto_DUAL( String pszTexto) {
        log(1, LogMessageBuilder.build("iImprimirTexto_DUAL(", pszTexto, ")"));
        int utilsIImprimirTexto;
        String qrCode = null;
        String cmdFooter = null;

        try {
            // nf is created here directly when absent, without construtorNFCe() and without
            // changing iniciadoNFCe.
            if(nf == null){
                nf = new NFCe(context);
            }
            // The auxiliary XML is generated even on this print path, before anything is sent.
            nf.GerarXmlAuxiliar();

            // separa o texto anterior, o conteudo da tag <qrcode> e o texto posterior
            if (pszTexto.contains("<qrcode>") && pszTexto.contains("</qrcode>")) {
                // Only the first <qrcode> and the first </qrcode> are used. Text before the
                // opening tag is sent as the body, text after the closing tag is sent as the
                // footer, and any later tags in the footer go out as plain text.
                int indice = pszTexto.indexOf("<qrcode>");
                int indiceFinal = pszTexto.indexOf("</qrcode>");
                qrCode = pszTexto;
                String stringTemporaria = pszTexto;
                stringTemporaria = stringTemporaria.substring(0, indice);
                // 9 is the length of "</qrcode>". For "A<qrcode>X</qrcode>B", indiceFinal is 10,
                // so the footer is "B".
                cmdFooter = pszTexto.substring(indiceFinal + 9);
                // 8 is the length of "<qrcode>". In the same example indice is 1, so the payload
                // is substring(9, 10), which is "X".
                qrCode = qrCode.substring(indice + 8, indiceFinal);
                pszTexto = stringTemporaria;
            }

            int retorno;
            // The configured printer name is compared exactly against these model strings.
            String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);

            // DR2100 e DRM380 imprimem o QR Code como imagem
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380")) {
                Formatacao telleviaFMT = new Tellevia_2100(context);

                if (pszTexto != null) {
                    // <ce> and </ce> are swapped for the centering on and off sequences of the
                    // printer's Formatacao. The QR payload itself is never passed through this
                    // replacement.
                    enviarComando((pszTexto.replace("<ce>", telleviaFMT.centLiga).replace("</ce>", telleviaFMT.centDesliga)));
                }
                if (qrCode != null) {
                    // Any failure while printing the QR image is turned into a TelleviaException
                    // with code 0. That exception then takes the TRATAEXCECAO path in the outer
                    // catch.
                    try {
                        this.fnImprimirQrcodeBMP(qrCode);
                    } catch (Exception e) {
                        throw new TelleviaException(0, "Erro encontrado: Erro ao realizar impressao de QRCODE");
                    }
                }

                if (cmdFooter != null) {
                    enviarComando((cmdFooter.replace("<ce>", telleviaFMT.centLiga).replace("</ce>", telleviaFMT.centDesliga)));
                }
            } else {

                Formatacao telleviaOL = new Tellevia(context);

                if (pszTexto != null) {
                    enviarComando((pszTexto.replace("<ce>", telleviaOL.centLiga).replace("</ce>", telleviaOL.centDesliga)));
                }
                if (qrCode != null) {
                    // The QR command is built with fixed arguments "M" and "3".
                    enviarComando((Utils.montaQrCode(qrCode, "M", "3")));
                }
                if (cmdFooter != null) {
                    enviarComando((cmdFooter.replace("<ce>", telleviaOL.centLiga).replace("</ce>", telleviaOL.centDesliga)));
                }
            }

            // Only the return of this final line feed decides the result. The results of the
            // earlier enviarComando calls are ignored, and 0 from this send maps to 1 (success).
            retorno=enviarComando("\n");
            utilsIImprimirTexto = (retorno == 0) ? 1 : 0;
        } catch (TelleviaException telleviaException) {
            // When TRATAEXCECAO is "FALSE", the error code is returned instead of the exception
            // being rethrown. Any other value logs the exception and rethrows it. Every public
            // method below follows the same rule.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("iImprimirTexto_DUAL("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("iImprimirTexto_DUAL("), ")"));
            throw telleviaException;
        }

        log(16, IntLogMessageBuilder.build("iImprimirTexto_DUAL(", utilsIImprimirTexto, ")"));
        return utilsIImprimirTexto;
    }



    /**
     * Unlike the other methods, this one always rethrows TelleviaException, whatever TRATAEXCECAO is
     * set to.
     */
    public void GerarXML() {

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    public int RegAlterarValor_NFCe(String pszChave, String pszValor) {
        log(1, TwoParamLogMessageBuilder.build("RegAlterarValor_NFCe(", pszChave, ", ", pszValor, ")"));
        int utilsRegAlterarValor = 0;

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S")) {
                // Series keys are checked only when SerieContingencia is "S", and only on an
                // exact, case-sensitive key match. A -1 from fnVerificarSeries skips the write and
                // is returned as is.
                if (pszChave.equals("IDE\\ctgSerie")) {
                    utilsRegAlterarValor = nf.fnVerificarSeries("ctgSerie", pszValor);
                }
                if (pszChave.equals("IDE\\Serie")) {
                    utilsRegAlterarValor = nf.fnVerificarSeries("Serie", pszValor);
                }
            }

            if ((utilsRegAlterarValor != -1)) {
                nf.GerarXmlAuxiliar();
                // This overwrites the earlier check result, so a passing series check returns
                // whatever RegAlterarValor returns.
                utilsRegAlterarValor = Utils.RegAlterarValor(pszChave, pszValor, 1, context);
            }

            log(16, "RegAlterarValor_NFCe(" + utilsRegAlterarValor + ", Tag: " + pszChave + " | Valor: " + pszValor + ")");

        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsRegAlterarValor;
    }

    public int RegAlterarValor_NFCe(String pszChave, String pszValor, boolean pbPersistencia) {
        int utilsRegAlterarValor;
        log(1, ParamLogMessageBuilder.build("RegAlterarValor_NFCe(", pszChave, ", ", pszValor, ", ").append(pbPersistencia).append(")").toString());

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
                // Unlike the two-argument overload, GerarXmlAuxiliar runs here only on first
                // initialization, and no series check is made.
                nf.GerarXmlAuxiliar();
            }
            utilsRegAlterarValor = Utils.RegAlterarValor(pszChave, pszValor, 1, pbPersistencia, context);

            log(16, "RegAlterarValor_NFCe(" + utilsRegAlterarValor + ", Tag: " + pszChave + " | Valor: " + pszValor + " | Persistencia: "+pbPersistencia+")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsRegAlterarValor;
    }


    public int RegPersistirXML_NFCe() {

        log(1, "RegPersistirXML_NFCe()");

        try {
            // This exit entry is written before the call, so it logs 0 whatever RegPersistirXML
            // returns.
            log(16, "RegPersistirXML_NFCe(0)");
            return Utils.RegPersistirXML(context);
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegPersistirXML_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegPersistirXML_NFCe("), ")"));
            throw telleviaException;
        }
    }

    public int regRetornarValor_NFCe(String pszChave, char[] pszRetorno) {
        int utilsRetornarValor;
        log(1, LogMessageBuilder.build("regRetornarValor_NFCe(", pszChave, ", )"));

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // pszRetorno is filled in place by retornarValorTag and is then logged as a string.
            utilsRetornarValor = Utils.retornarValorTag(pszChave, pszRetorno, 1, context);

            log(16, "regRetornarValor_NFCe(" + utilsRetornarValor + ", Tag: " + pszChave + " | Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("regRetornarValor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("regRetornarValor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsRetornarValor;
    }

    public int aCFAbrir_NFCe( String pszCnpjCecf, String pszIeCecf, String pszImCecf, String pszCodUF, String pszRazaoSocial, String pszEnderecoCecf, String pszPathINI, String pszPathSchemas, String pszPathWorkFolder){
        int utilsAbrirCFe;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFAbrir_NFCe(", pszCnpjCecf, ", ", pszIeCecf, ", "), pszImCecf, ", ", pszCodUF, ", "), pszRazaoSocial, ", ", pszEnderecoCecf, ", "), pszPathINI, ", ", pszPathSchemas, ", "), pszPathWorkFolder, ")"));
        // The shared static tax memory and the ten-slot retWS array are cleared before the sale is
        // opened. This happens even when opening later fails.
        Utils.pszValorImpostoMemoria = "";
        Utils.retWS = new String[10];


        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // The array is positional, and its order must match what fnAbrirNFCePersistencia
            // reads.
            utilsAbrirCFe = nf.fnAbrirNFCePersistencia(new String[]{pszCnpjCecf, pszIeCecf, pszImCecf, pszCodUF, pszRazaoSocial, pszEnderecoCecf, pszPathINI, pszPathSchemas, pszPathWorkFolder});

            log(16, "aCFAbrir_NFCe(" + utilsAbrirCFe + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrir_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrir_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsAbrirCFe;
    }

    public int aCFAbrirNumSerie_NFCe(  String pszNrCFe, String pszSerieCFe, String pszCnpjCecf, String pszIeCecf,
                                String pszImCecf, String pszCodUF, String pszRazaoSocial,
                                String pszEnderecoCecf, String pszPathINI,
                                String pszPathSchemas, String pszPathWorkFolder)
    {
        int utilsAbrirCFeNumSerie;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFAbrirNumSerie_NFCe(", pszNrCFe, ", ", pszSerieCFe, ", "), pszCnpjCecf, ", ", pszIeCecf, ", "), pszImCecf, ", ", pszCodUF, ", "), pszRazaoSocial, ", ", pszEnderecoCecf, ", "), pszPathINI, ", ", pszPathSchemas, ", "), pszPathWorkFolder, ")"));

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // aCFAbrirNumSerie_NFCe does not clear Utils.pszValorImpostoMemoria or Utils.retWS,
            // unlike aCFAbrir_NFCe.
            utilsAbrirCFeNumSerie = nf.fnAbrirNumSeriePersistencia(new String[]{pszNrCFe, pszSerieCFe, pszCnpjCecf, pszIeCecf, pszImCecf, pszCodUF, pszRazaoSocial, pszEnderecoCecf, pszPathINI, pszPathSchemas, pszPathWorkFolder});

            log(16, "aCFAbrirNumSerie_NFCe(" + utilsAbrirCFeNumSerie + ", Nnf: " + pszNrCFe + " | Serie " + pszSerieCFe + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsAbrirCFeNumSerie;
    }

    public int aCFIdentificarConsumidor_NFCe(String pszCNPJCPF, String pszNmCliente, String pszEndereco, String pszNumero, String pszBairro, String pszCidade, String pszUF, String pszPais, String pszIEst, String pszEmail) {
        int utilsIdentificarConsumidor;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFIdentificarConsumidor_NFCe(", pszCNPJCPF, ", ", pszNmCliente, ", "), pszEndereco, ", ", pszBairro, ", "), pszCidade, ", ", pszUF, ", "), pszPais, ", ", pszIEst, ", "), pszEmail, ")"));


        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            utilsIdentificarConsumidor = nf.fnIdentificarConsumidorNFCePersistencia(new String[]{pszCNPJCPF, pszNmCliente, pszEndereco, pszNumero, pszBairro, pszCidade, pszUF, pszPais, pszIEst, pszEmail});

            log(16, "aCFIdentificarConsumidor_NFCe(" + utilsIdentificarConsumidor + ", Identificacao do consumidor: " + pszNmCliente + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFIdentificarConsumidor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(65536, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFIdentificarConsumidor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsIdentificarConsumidor;
    }

    public int aCFConfImposto_NFCe(String pInAliqICMS, String pbIPPTOndeSaoVendidos) {
        log(1, TwoParamLogMessageBuilder.build("aCFConfImposto_NFCe(", pInAliqICMS, ", ", pbIPPTOndeSaoVendidos, ")"));
        int aCFConfImposto_NFCeResult;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // Both arguments are passed to fnConfImposto unchanged, after the auxiliary XML has
            // been generated.
            aCFConfImposto_NFCeResult = nf.fnConfImposto(pInAliqICMS, pbIPPTOndeSaoVendidos);
        } catch (TelleviaException exception_aCFConfImposto_NFCe) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(exception_aCFConfImposto_NFCe, new StringBuilder("aCFConfImposto_NFCe("), ")"));
                return exception_aCFConfImposto_NFCe.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(exception_aCFConfImposto_NFCe, new StringBuilder("aCFConfImposto_NFCe("), ")"));
            throw exception_aCFConfImposto_NFCe;
        }

        log(16, IntLogMessageBuilder.build("aCFConfImposto_NFCe(", aCFConfImposto_NFCeResult, ")"));

        return aCFConfImposto_NFCeResult;
    }

    public int aCFConfRastro_NFCe(String pPrRastro) {
        log(1, LogMessageBuilder.build("aCFConfRastro_NFCe(", pPrRastro, ")"));
        int aCFConfRastro_NFCeResult;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            aCFConfRastro_NFCeResult = nf.fnConfRastro(pPrRastro);

        } catch (TelleviaException exception_aCFConfRastro_NFCe) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(exception_aCFConfRastro_NFCe, new StringBuilder("aCFConfRastro_NFCe("), ")"));
                return exception_aCFConfRastro_NFCe.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(exception_aCFConfRastro_NFCe, new StringBuilder("aCFConfRastro_NFCe("), ")"));
            throw exception_aCFConfRastro_NFCe;
        }

        log(16, IntLogMessageBuilder.build("aCFConfRastro_NFCe(", aCFConfRastro_NFCeResult, ")"));

        return aCFConfRastro_NFCeResult;
    }

    public int aCFConfICMS00_NFCe(String pszOrig, String pszCST, String pszpICMS, String pszGuardaValorpICMS) {
        int utilsConfigICMS00;
        log(1, ValueLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFConfICMS00_NFCe(", pszOrig, ", ", pszCST, ", "), pszpICMS, ", ", pszGuardaValorpICMS, ")"));
        String pszpFCP = "";
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            // VersaoNT is parsed as an integer. A non-numeric value throws NumberFormatException,
            // which is not a TelleviaException and so bypasses the TRATAEXCECAO handling.
            if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
                // From version 400 on, pFCP is taken from the stored configuration. Below 400 an
                // empty string is passed in its place.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
            }

            // pFCP goes last in the positional array that fnConfigIcms00 reads.
            utilsConfigICMS00 = nf.fnConfigIcms00(new String[]{pszOrig, pszCST, pszpICMS, pszGuardaValorpICMS, pszpFCP});
            // The stored pICMS value and the flag are set only after fnConfigIcms00 returns
            // without throwing.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS00_NFCe(" + utilsConfigICMS00 + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS00_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS00_NFCe("), ")"));
            throw telleviaException;
        }


        return utilsConfigICMS00;
    }

    public int aCFConfICMS10_NFCe( String pszOrig, String pszCST, String pszpICMS, String pszGuardaValorpICMS, String pszModBC, String pszPICMSST, String pszPMVASST, String pszModBCST, String pszPRedBCST) {
        int utilsConfigICMS10;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFConfICMS10_NFCe(", pszOrig, ", ", pszCST, ", "), pszpICMS, ", ", pszGuardaValorpICMS, ", "), pszModBC, ", ", pszPICMSST, ", "), pszPMVASST, ", ", pszModBCST, ", "), pszPRedBCST, ")"));
        String pszpFCP = "";
        String pszpFCPST = "";
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
                pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
            }

            // The two FCP values are appended after the nine caller arguments, in the order pFCP
            // then pFCPST.
            utilsConfigICMS10 = nf.fnConfigIcms10(new String[]{pszOrig, pszCST, pszpICMS, pszGuardaValorpICMS, pszModBC, pszPICMSST, pszPMVASST, pszModBCST, pszPRedBCST, pszpFCP, pszpFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS10_NFCe(" + utilsConfigICMS10 + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS10_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS10_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsConfigICMS10;
    }

    public int aCFConfICMS20_NFCe(String pszOrig, String pszCST, String pszpICMS, String pszPRedBC, String pszGuardaValorpICMS, String pszModBC, String pszPVICMSDESON) {
        int utilsConfigICMS20;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFConfICMS20_NFCe(", pszOrig, ", ", pszCST, ", "), pszpICMS, ", ", pszPRedBC, ", "), pszGuardaValorpICMS, ", ", pszModBC, ", "), pszPVICMSDESON, ")"));
        String pszpFCP = "";
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
            }

            // In this variant pszPRedBC comes before pszGuardaValorpICMS, both in the signature
            // and in the array.
            utilsConfigICMS20 = nf.fnConfigIcms20(new String[]{pszOrig, pszCST, pszpICMS, pszPRedBC, pszGuardaValorpICMS, pszModBC, pszPVICMSDESON, pszpFCP});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS20_NFCe(" + utilsConfigICMS20 + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS20_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS20_NFCe("), ")"));
            throw telleviaException;
        }
        return utilsConfigICMS20;
    }
}
