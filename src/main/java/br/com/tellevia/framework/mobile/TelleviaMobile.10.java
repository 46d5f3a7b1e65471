package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

@SuppressWarnings({"JniMissingFunction", "DanglingJavadoc", "Duplicates"})
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    private NFCe nf;
    // Every catch block reads TRATAEXCECAO from this map, so the key has to be present before any
    // call here can fail.
    private Map<String, String> mpConstFramework;
    // Starts false, so the first configuration call on an instance runs construtorNFCe.
    private boolean iniciadoNFCe = false;
    // Passed to every Utils.pesquisarValor lookup of the configuration.
    private Context context;

    /* NFCe */
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS30_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN,
                                  String pszOrigem, String pszAliquotaICMS, String pszCstIcms, String pszModalidadeBc,
                                  String pPercentualReducao, String pszAliquotaSt)
    {
        String MethodName = "aCFConfICMS30_NFCe(";

        log(1,
            "aCFConfICMS30_NFCe(" + pszCodigoMercadoria + ", " + pszRegimeTributario + ", " + pCredSN + ", " + pszOrigem
                + ", " + pszAliquotaICMS + ", " + pszCstIcms  + ", " + pszModalidadeBc
               + ", " + pPercentualReducao + ", " + pszAliquotaSt + ")");

        try {
            String pFCPST = "";

            // nf is used right below, so it has to be built before the first call to it in this
            // method.
            if(!iniciadoNFCe)
                construtorNFCe();

            // Runs before the configuration lookups and before the fnConfig call, in the same
            // order in every method here.
            nf.GerarXmlAuxiliar();

            // A VersaoNT that is not a plain integer makes parseInt throw NumberFormatException.
            // That is not a TelleviaException, so it skips the TRATAEXCECAO handling below and
            // always reaches the caller. With "400" or higher, pFCPST is read from configuration;
            // with "310" it stays "".
            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
            }

            // The array is positional, and pFCPST is always the last element, even when empty. So
            // the length stays ten whatever VersaoNT is.
            int intRetorno = nf.fnConfigIcms30(new String[]{pszCodigoMercadoria,
                    pszRegimeTributario,pCredSN, pszOrigem, pszAliquotaICMS, pszCstIcms, pszModalidadeBc,
                    pPercentualReducao, pszAliquotaSt,pFCPST});

            // Set only when fnConfigIcms30 returns without throwing, whatever intRetorno is. It is
            // a static in Utils, so it is shared with every instance, and nothing here clears it.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {
            // Only the exact, case-sensitive string "FALSE" turns the exception into a return
            // code; any other value rethrows it. If the map has no TRATAEXCECAO key, get returns
            // null and this line throws NullPointerException instead.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                // On this path only the message is logged. The rethrow path logs the exception's
                // toString, which also carries its class name.
                log(16, "aCFConfICMS30_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS30_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS40_NFCe(String pszCodigoMercadoria,  String pszRegimeTributario, String pszOrigem, String pszCstIcms) {
        // Reads no version-dependent values, so exactly four elements are always passed and
        // nothing is stored in Utils besides the flag.
        final String MethodName = "aCFConfICMS40_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pszOrigem + ", "
                + pszCstIcms + ")";

        log(1,"aCFConfICMS40_NFCe(" + variaveis);
        try {
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcms40(new String[]{pszCodigoMercadoria, pszRegimeTributario, pszOrigem, pszCstIcms});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS40_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                // This error line adds "Erro: " before the exception, while the other methods log
                // it without a prefix.
                log(16, "aCFConfICMS40_NFCe(Erro: " + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMS51_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pszGuardaValorpICMS,String pszAliquotaICMS, String pszRedicaoICMS, String pszDiferimento) {

        // The exit log line of this method wraps the result in " [ " and " ]", while its entry and
        // error lines use parentheses.
        final String MethodName = "aCFConfICMS51_NFCe [ ";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS + ", "
                + pszAliquotaICMS + ", "
                + pszRedicaoICMS + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMS51_NFCe(" + variaveis);

        try {
            String pFCP = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                // The key path names ICMS51; only pFCP is read here, with no pFCPST as in ICMS70
                // and ICMS90.
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
            }

            int intRetorno = nf.fnConfigIcms51(new String[]{pszCodigoMercadoria, pszRegimeTributario, pCredSN, pszOrigem, pszGuardaValorpICMS, pszAliquotaICMS, pszRedicaoICMS, pszDiferimento,pFCP});

            // Stored in a static of Utils only when fnConfigIcms51 did not throw; after a failed
            // call the previous value remains.
            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + " ]");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS51_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS51_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS60_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pszOrigem,String pszCstIcms) {

        final String MethodName = "aCFConfICMS60_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pszOrigem + ", "
                + pszCstIcms + ")";

        log(1,"aCFConfICMS60_NFCe(" + variaveis);

        try {

            // Below version 400 all seven values stay "", yet all eleven elements are always
            // passed.
            String pST = "";
            String vICMSSubstituto = "";
            String pFCPSTRet = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";

            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
                vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
                pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
            }

            // fnConfigIcms60 reads its values by position, and here pFCPSTRet goes before pST, not
            // in the order they were read above. Keep this order when adding fields.
            int intRetorno = nf.fnConfigIcms60(new String[]{pszCodigoMercadoria, pszRegimeTributario, pszOrigem, pszCstIcms,pFCPSTRet,pST,vICMSSubstituto,pRedBCEfet,vBCEfet,pICMSEfet,vICMSEfet});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS60_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS60_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS70_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pszGuardaValorpICMS, String pszAliquotaICMS, String pszRedicaoICMS, String pszModalidadeBC, String pszAliquotaSt, String pszValorST, String pszAliquotaSTFinal, String pszDiferimento) {

        final String MethodName = "aCFConfICMS70_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS + ", "
                + pszAliquotaICMS + ", "
                + pszRedicaoICMS + ", "
                + pszModalidadeBC + ", "
                + pszAliquotaSt + ", "
                + pszValorST + ", "
                + pszAliquotaSTFinal + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMS70_NFCe(" + variaveis);

        try {
            // pFCP and pFCPST go after pszDiferimento, in that order, giving fourteen elements.
            // Empty strings are passed below version 400.
            String pFCP = "";
            String pFCPST = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
            }

            int intRetorno = nf.fnConfigIcms70(new String[]{pszCodigoMercadoria, pszRegimeTributario, pCredSN, pszOrigem, pszGuardaValorpICMS, pszAliquotaICMS, pszRedicaoICMS, pszModalidadeBC, pszAliquotaSt, pszValorST, pszAliquotaSTFinal, pszDiferimento, pFCP, pFCPST});

            // Kept in Utils only after fnConfigIcms70 returns without throwing.
            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS70_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS70_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS90_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pszGuardaValorpICMS, String pszAliquotaICMS, String pszRedicaoICMS, String pszModalidadeBC, String pszAliquotaSt, String pszValorST, String pszAliquotaSTFinal, String pszDiferimento) {

        final String MethodName = "aCFConfICMS90_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS  +", "
                + pszAliquotaICMS + ", "
                + pszRedicaoICMS + ", "
                + pszModalidadeBC + ", "
                + pszAliquotaSt + ", "
                + pszValorST + ", "
                + pszAliquotaSTFinal + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMS90_NFCe(" + variaveis);

        try {
            // Same layout as ICMS70: pFCP then pFCPST go last, read under the ICMS90 key path from
            // version 400 on.
            String pFCP = "";
            String pFCPST = "";

            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
            }

            int intRetorno = nf.fnConfigIcms90(new String[]{pszCodigoMercadoria, pszRegimeTributario, pCredSN, pszOrigem, pszGuardaValorpICMS, pszAliquotaICMS,
                    pszRedicaoICMS, pszModalidadeBC, pszAliquotaSt, pszValorST, pszAliquotaSTFinal, pszDiferimento, pFCP, pFCPST});

            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS90_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS90_NFCe(" + e + ")");
                throw e;
            }
        }
    }

    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMSPart_NFCe(String pszCodigoMercadoria,  String pszRegimeTributario,  String pCredSN, String pszOrigem, String pszGuardaValorpICMS,  String pvAliquotaICMS,  String pvRedicaoICMS, String pvModalidadeBC, String pvAliquotaSt,  String pvValorST,  String pvAliquotaSTFinal,String pszDiferimento) {

        final String MethodName = "aCFConfICMSPart_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS + ", "
                + pvAliquotaICMS + ", "
                + pvRedicaoICMS + ", "
                + pvModalidadeBC + ", "
                + pvAliquotaSt + ", "
                + pvValorST + ", "
                + pvAliquotaSTFinal + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMSPart_NFCe(" + variaveis);

        try {

            // No version-dependent lookups. The twelve arguments are passed as given, and
            // pszGuardaValorpICMS is still stored in Utils afterwards.
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsPart(new String[]{ pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem, pszGuardaValorpICMS, pvAliquotaICMS, pvRedicaoICMS, pvModalidadeBC, pvAliquotaSt, pvValorST, pvAliquotaSTFinal, pszDiferimento});

            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSPart_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSPart_NFCe(" + e + ")");
                throw e;
            }
        }
    }

    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSST_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pvAliquotaICMS, String pvAliquotaST) {

        final String MethodName = "aCFConfICMSST_NFCe(";
        log(1,"aCFConfICMSST_NFCe(" + pszCodigoMercadoria + ", "+
                pszRegimeTributario + ", "+
                pCredSN + ", "+
                pszOrigem + ", "+
                pvAliquotaICMS + ", "+
                pvAliquotaST +")");

        try {
            // Passes exactly the six arguments in call order, with no values read from
            // configuration.
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsST(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem,pvAliquotaICMS,pvAliquotaST});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSST_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSST_NFCe(" + e + ")");
                throw e;
            }

        }
    }

    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN101_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem) {

        final String MethodName = "aCFConfICMSSN101_NFCe(";
        log(1,"aCFConfICMSSN101_NFCe(" + pszCodigoMercadoria +", "+
                pszRegimeTributario +", "+
                pCredSN + ", "+
                pszOrigem + ")");

        try {

            // Passes the four arguments unchanged, with no version-dependent lookups.
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsSN101(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN101_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN102_NFCe(String pszCodigoMercadoria,String CSOSN) {

        // Only the product code and CSOSN are passed; this method takes no regime, origin or
        // credit values.
        final String MethodName = "aCFConfICMSSN102_NFCe(";

        log(1,"aCFConfICMSSN102_NFCe(" + pszCodigoMercadoria +", "+
                CSOSN + ")");

        try {
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsSN102(new String[]{pszCodigoMercadoria,CSOSN});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN102_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN201_NFCe(String pszCodigoMercadoria, String pszRegimeTributario,String pCredSN, String pszOrigem,String ModalidadeBC,String pPercentualReducao,
                                      String BCST, String vAliquotaST) {

        final String MethodName = "aCFConfICMSSN201_NFCe(";
        log(1,"aCFConfICMSSN201_NFCe("+ pszCodigoMercadoria + ", "+
                pszRegimeTributario + ", "+
                pCredSN + ", "+
                pszOrigem + ", "+
                ModalidadeBC + ", "+
                pPercentualReducao + ", "+
                BCST + ", "+
                vAliquotaST +")");

        try {
            String pFCPST = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            // Looked up under the ICMSSN201 key path, which is separate from the one SN202 uses.
            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
            }

            // pFCPST is appended as the ninth element after vAliquotaST, and it is "" below
            // version 400.
            int intRetorno = nf.fnConfigIcmsSN201(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem,ModalidadeBC,pPercentualReducao,BCST,vAliquotaST,pFCPST});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {


            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN201_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN202_NFCe(String pszCodigoMercadoria,  String pszRegimeTributario,  String pCredSN, String pszOrigem, String ModalidadeBC, String BCST, String vAliquotaST) {

        final String MethodName = "aCFConfICMSSN202_NFCe(";
        log(1,"aCFConfICMSSN202_NFCe("+ pszCodigoMercadoria + ", "+
                pszRegimeTributario + ", "+
                pCredSN + ", "+
                pszOrigem + ", "+
                ModalidadeBC + ", "+
                BCST + ", "+
                vAliquotaST +")");

        try {
            String pFCPST = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            // Looked up under the ICMSSN202 key path. SN202 has no percentage-reduction argument,
            // so pFCPST is the eighth element.
            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context);
            }

            int intRetorno = nf.fnConfigIcmsSN202(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem,ModalidadeBC,BCST,vAliquotaST,pFCPST});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN202_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN202_NFCe(" + e + ")");
                throw e;
            }
        }
    }
}
