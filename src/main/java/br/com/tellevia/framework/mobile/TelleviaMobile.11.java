package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

/**
 * Entry point for NFC-e operations. Each public method logs its arguments at level 1, builds the
 * NFC-e state on first use, delegates to NFCe and logs either the returned code or the error at
 * level 16.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    private NFCe nf;
    private Map<String, String> mpConstFramework;
    /**
     * Checked at the start of every public method to decide whether construtorNFCe must run.
     */
    private boolean iniciadoNFCe = false;
    private Context context;

    /**
     * Configures ICMS for CSOSN 500. The seven NT 400 fields are not parameters; they are read
     * from configuration when VersaoNT is at least 400.
     */
    public int aCFConfICMSSN500_NFCe (String csosn, String orig,
                                         String bc, String aliquota) {
        log(1, "aCFConfICMSSN500_NFCe(" + csosn + ", " + orig + ", " + bc + ", " + aliquota + ")");
        String pST = "";
        String vICMSSubstituto = "";
        String pFCPSTRet = "";
        String pRedBCEfet = "";
        String vBCEfet = "";
        String pICMSEfet = "";
        String vICMSEfet = "";
        try {
            // Construction is lazy: the first call to any method here runs construtorNFCe while
            // iniciadoNFCe is false. nf is used on the next line, so it must be set by then.
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            // Every public method calls this right after construction and before reading
            // configuration or calling into nf; keep that order when adding methods.
            nf.GerarXmlAuxiliar();

            String str = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            // Integer.parseInt throws NumberFormatException when VersaoNT is empty or not numeric.
            // That is not a TelleviaException, so it escapes the catch below whatever TRATAEXCECAO
            // holds.
            int versaoNT = Integer.parseInt(str);
            // Below version 400 the seven fields stay empty strings and are still sent in their
            // array positions.
            if (versaoNT >= 400) {
                pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context);
                vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context);
                pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context);
            }

            // The array is matched by position and does not follow the read order above: pFCPSTRet
            // goes fifth, ahead of pST and vICMSSubstituto, so reordering either list changes
            // which value lands in which slot.
            int returnFnConfigIcmsSn500 = this.nf.fnConfigIcmsSN500(new String[]{csosn, orig, bc, aliquota, pFCPSTRet, pST, vICMSSubstituto, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet});
            // Set whenever fnConfigIcmsSN500 returns, even if it returns an error code; only a
            // thrown TelleviaException leaves it unchanged.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMSSN500_NFCe(" + returnFnConfigIcmsSn500 + ")");

            return returnFnConfigIcmsSn500;
        } catch (TelleviaException e) {
            // TRATAEXCECAO must be present in mpConstFramework. Only the exact, case-sensitive
            // value "FALSE" turns the exception into a returned code; any other value logs the
            // message and rethrows. Since no throws clause is declared, TelleviaException is
            // unchecked.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfICMSSN500_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfICMSSN500_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Configures ICMS for CSOSN 900. Only pFCPST comes from configuration, and only from VersaoNT
     * 400 on; pszGuardaValorpICMS is also kept in Utils.
     */
    public int aCFConfICMSSN900_NFCe (String csosn, String orig, String bc, String aliquota,
                                         String pszGuardaValorpICMS, String reducao, String modBC,
                                         String bcst, String mVAST, String modBCST,
                                         String pictms, String alqcrd) {
        log(1, "aCFConfICMSSN900_NFCe(" + csosn + ", " + orig + ", " + bc + ", " + aliquota + ", "
                + pszGuardaValorpICMS + ", " + reducao + ", " + modBC + ", " + bcst + ", " + mVAST + ", "
                + modBCST + ", " + pictms + ", " + alqcrd + ")");
        String pFCPST = "";
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String str = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versaoNT = Integer.parseInt(str);
            // Below 400, pFCPST is sent as an empty string in the last of the thirteen slots.
            if (versaoNT >= 400) {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context);
            }

            int returnFnConfigIcmsSn900 = this.nf.fnConfigIcmsSN900(new String[]{csosn, orig, bc, aliquota, pszGuardaValorpICMS, reducao, modBC, bcst, mVAST, modBCST, pictms, alqcrd, pFCPST});
            // Assigned only after fnConfigIcmsSN900 returns, so a thrown exception leaves the
            // previously stored value in Utils.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMSSN900_NFCe(" + returnFnConfigIcmsSn900 + ")");

            return returnFnConfigIcmsSn900;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfICMSSN900_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfICMSSN900_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisAliq_NFCe(String cstpis, String aliqpis) {
        log(1, "aCFConfPisAliq_NFCe(" + cstpis + ", " + aliqpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisAliq= this.nf.fnConfigPisAliq(new String[]{cstpis, aliqpis});
            // As with ICMS, the PIS flag is set whatever code the call returns; all four PIS
            // methods set the same flag.
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisAliq_NFCe(" + returnFnConfigPisAliq + ")");

            return returnFnConfigPisAliq;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisAliq_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisAliq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisQtde_NFCe(String cstpis, String vlraliqPIS) {
        log(1, "aCFConfPisQtde_NFCe(" + cstpis + ", " + vlraliqPIS + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisQtde = this.nf.fnConfigPisQtde(new String[]{cstpis, vlraliqPIS});
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisQtde_NFCe(" + returnFnConfigPisQtde + ")");

            return returnFnConfigPisQtde;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisQtde_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisQtde_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisNT_NFCe(String cstpis) {
        log(1, "aCFConfPisNT_NFCe(" + cstpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisNT = this.nf.fnConfigPisNT(new String[]{cstpis});
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisNT_NFCe(" + returnFnConfigPisNT + ")");

            return returnFnConfigPisNT;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisNT_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisNT_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisOutr_NFCe(String cstpis, String vlrbasecalculo, String aliqPis) {
        log(1, "aCFConfPisOutr_NFCe(" + cstpis + ", " + vlrbasecalculo + ", " + aliqPis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisOutr = this.nf.fnConfigPisOutr(new String[]{cstpis, vlrbasecalculo, aliqPis});
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisOutr_NFCe(" + returnFnConfigPisOutr + ")");

            return returnFnConfigPisOutr ;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisOutr_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsAliq_NFCe(String cstpis, String aliqpis) {
        log(1, "aCFConfCofinsAliq_NFCe(" + cstpis + ", " + aliqpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsAliq = this.nf.fnConfigCofinsAliq(new String[]{cstpis, aliqpis});
            // All four COFINS methods set this one flag, whatever code the call returns.
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsAliq_NFCe(" + returnFnConfigCofinsAliq + ")");

            return returnFnConfigCofinsAliq;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsQtde_NFCe (String cstpis, String vlrbasecalculo) {
        log(1, "aCFConfCofinsQtde_NFCe(" + cstpis + ", " + vlrbasecalculo + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsQtde = this.nf.fnConfigCofinsQtde(new String[]{cstpis, vlrbasecalculo});
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinQtde_NFCe(" + returnFnConfigCofinsQtde + ")");

            return returnFnConfigCofinsQtde;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsNT_NFCe(String cstpis) {
        log(1, "aCFConfCofinsNT_NFCe(" + cstpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsNT = this.nf.fnConfigCofinsNT(new String[]{cstpis});
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsNT_NFCe(" + returnFnConfigCofinsNT + ")");

            return returnFnConfigCofinsNT;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsOutr_NFCe(String cstpis, String vlrbasecalculo, String aliqPis) {
        log(1, "aCFConfCofinsOutr_NFCe(" + cstpis + ", " + vlrbasecalculo + ", " + aliqPis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsOutr = this.nf.fnConfigCofinsOutr(new String[]{cstpis, vlrbasecalculo, aliqPis});
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsOutr_NFCe(" + returnFnConfigCofinsOutr + ")");

            return returnFnConfigCofinsOutr ;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * The seven values go to fnConfLeiImposto in the order received. Unlike the ICMS, PIS and
     * COFINS methods, no configured flag is set.
     */
    public int aCFConfLeiImposto_NFCe(String tipoImposto, String token, String csosn_fonte_ou_st,
                                     String cst_ou_aliq_int_contr, String origem,
                                     String aliquota, String base) {
        log(1, "aCFConfLeiImposto_NFCe(" + tipoImposto + ", " + token + ", " + csosn_fonte_ou_st + ", "
                + cst_ou_aliq_int_contr + ", " + origem + ", " + aliquota + ", " + base + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfLeiImposto = nf.fnConfLeiImposto(new String[]{tipoImposto, token, csosn_fonte_ou_st, cst_ou_aliq_int_contr, origem, aliquota, base});

            log(16, "aCFConfLeiImposto_NFCe(" + returnFnConfLeiImposto + ")");

            return returnFnConfLeiImposto;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * The only errors this method can return or throw come from construction or GerarXmlAuxiliar.
     */
    public int aCFValorLeiImposto_NFCe(String pszValorImpostoMemoria) {
        log(1, "aCFValorLeiImposto_NFCe(" + pszValorImpostoMemoria + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The value is only stored in a static field, not checked or sent, so once
            // construction and GerarXmlAuxiliar succeed the result is always 1.
            Utils.pszValorImpostoMemoria = pszValorImpostoMemoria;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "aCFValorLeiImposto_NFCe(1)");

        return 1;
    }

    /**
     * The fourteen values are passed in the order received, and no configured flag is set.
     */
    public int aCFConfCombustivel_NFCe(String codANP, String nombomba, String nindTipoBomba,
                                          String ncodTanque, String ncapacidade, String percenttotal,
                                          String codproduto, String nome, String qpreco,
                                          String id, String frota, String ncombinacao,
                                          String nombicms, String numerobico) {
        log(1, "aCFConfCombustivel_NFCe(" + codANP + ", " + nombomba + ", " + nindTipoBomba + ", " + ncodTanque + ", "
                + ncapacidade + ", " + percenttotal + ", " + codproduto + ", " + nome + ", " + qpreco + ", "
                + id + ", " + frota + ", " + ncombinacao + ", " + nombicms + ", " + numerobico + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfCombustivel = this.nf.fnConfCombustivel(new String[]{codANP, nombomba, nindTipoBomba, ncodTanque,
                    ncapacidade, percenttotal, codproduto, nome, qpreco,
                    id, frota, ncombinacao, nombicms, numerobico});

            log(16, "aCFConfCombustivel_NFCe(" + returnFnConfCombustivel + ")");

            return returnFnConfCombustivel;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCombustivel_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCombustivel_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFVender_NFCe(String cprod, String cean, String xprod, String cfop, String ncms,
                                 String cest, String nqtde, String nvalor) {
        log(1, "aCFVender_NFCe(" + cprod + ", " + cean + ", " + xprod + ", " + cfop + ", " + ncms + ", "
                + cest + ", " + nqtde + ", " + nvalor + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // This is the same eleven-position call as aCFVenderCompleto_NFCe. Here ncms and cest
            // fill the fifth and sixth slots, nqtde and nvalor the ninth and tenth, and the other
            // three slots are sent as empty strings.
            int returnfnVenderCompletoNFCePersistencia = nf.fnVenderCompletoNFCePersistencia(cprod, cean, xprod, cfop, ncms, cest, "", "", nqtde, nvalor, "");

            log(16, "aCFVender_NFCe(" + returnfnVenderCompletoNFCePersistencia + ")");

            return returnfnVenderCompletoNFCePersistencia;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVender_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * All eleven values are passed in the order received to the same persistence call used by
     * aCFVender_NFCe.
     */
    public int aCFVenderCompleto_NFCe(String cprod, String cean, String xprod, String cfop,
                                         String uni, String qtde, String preco, String id, String tptrib,
                                         String aliq, String va) {
        log(1, "aCFVenderCompleto_NFCe(" + cprod + ", " + cean + ", " + xprod + ", " + cfop + ", " + uni + ", "
                + qtde + ", " + preco + ", " + id + ", " + tptrib + ", " + aliq + ", " + va + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnfnVenderCompletoNFCePersistencia = nf.fnVenderCompletoNFCePersistencia(cprod, cean, xprod,
                    cfop, uni, qtde, preco, id, tptrib,
                    aliq, va);
            log(16, "aCFVenderCompleto_NFCe(" + returnfnVenderCompletoNFCePersistencia + ")");

            return returnfnVenderCompletoNFCePersistencia;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

}
