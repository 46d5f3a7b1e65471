package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each fnConfig* method follows the same order: check that the note is in state 21, reject missing
 * required fields, normalize decimal separators, validate lengths, then build a header entry plus
 * one name/value entry per field and hand it to a setter. Success always returns 1, and every
 * failure throws TelleviaException.
 */
public class NFCe extends Utils {

    /**
     * Expects one element, the CST, exactly 2 characters long because min and max are both 2.
     * Other elements are normalized but are not validated or stored.
     */
    public int fnConfigPissn(String[] pszConfigPissn) {

        // Nothing is validated or stored unless fnVerificarEstadoNota(21) returns exactly 1. Any
        // other result becomes the code of the thrown exception.
        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Only element 0 is checked here, so an empty array throws
                // ArrayIndexOutOfBoundsException before any TelleviaException.
                boolean temCampoVazio = fnTaVazio(pszConfigPissn[0]);

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigPissn.length; i++) {
                        // The result is written back into the caller's array, so the caller sees
                        // normalized values after the call, even if validation then fails.
                        pszConfigPissn[i] = fnTratarSeparadorDecimais(pszConfigPissn[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[1];
                    pszValidarParametro[0] = "pszCST";

                    int[] nMaxSize = new int[1];
                    nMaxSize[0] = 2;

                    int[] nMinSize = new int[1];
                    nMinSize[0] = 2;

                    // The field names, the min sizes and the max sizes are parallel arrays. Index
                    // i of each describes input element i, so all three must stay the same length
                    // and order.
                    if (fnValidarParametro(pszValidarParametro, pszConfigPissn, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 2;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            // Entry 0 is the header naming the tax group and variant. Entry i
                            // pairs field name i-1 with input i-1, joined by D_CERQUILHA. For a
                            // CST of "49" the result is {"pszImpostoPIS"+D_CERQUILHA+"PISSN",
                            // "pszCST"+D_CERQUILHA+"49"}.
                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoPIS" + D_CERQUILHA + "PISSN"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigPissn[indice - 1]);

                        }

                        setImpostoPIS(pszParamTemp);

                        return 1;

                    } else {
                        // Validation is run a second time to obtain its result code for the
                        // exception.
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigPissn, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de PISSN");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISSN");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            // The state check is repeated to get its result code, because the first call's value
            // was not kept.
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Two fields, pPIS (1 to 8 characters) and vAliqProd (1 to 16 characters).
     */
    public int fnConfigPisst(String[] pszConfigPisst) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Uses && here, so this check rejects only when both fields are empty. Rejecting a
                // single empty field is left to fnValidarParametro's min size of 1.
                boolean temCampoVazio = (fnTaVazio(pszConfigPisst[0]) && (fnTaVazio(pszConfigPisst[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigPisst.length; i++) {
                        pszConfigPisst[i] = fnTratarSeparadorDecimais(pszConfigPisst[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszpPIS";
                    pszValidarParametro[1] = "pszvAliqProd";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 8;
                    nMaxSize[1] = 16;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 1;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigPisst, nMinSize, nMaxSize) == 1) {

                        // 3 = one header plus two fields.
                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            if (indice == 0) {
                                pszParamTemp[indice] = "pszImpostoPISST" + D_CERQUILHA + "PISST";
                            } else {
                                String parametro = pszConfigPisst[indice - 1];
                                // A null value would concatenate as the text "null", so it is
                                // stored as an empty value instead.
                                if (parametro == null) {
                                    parametro = "";
                                }
                                pszParamTemp[indice] = pszValidarParametro[indice - 1] + D_CERQUILHA + parametro;
                            }

                        }

                        // PIS-ST goes to its own setter, separate from the plain PIS
                        // configuration.
                        setImpostoPISST(pszParamTemp);

                        return 1;

                    } else {
                        fnValidarParametro(pszValidarParametro, pszConfigPisst, nMinSize, nMaxSize);
                        throw new TelleviaException("Erro ao validar parametros de PISST");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISST");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    public int fnConfigCofinsAliq(String[] pszConfigCofinsAliq) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Uses ||, so both CST and pCOFINS must be non-empty. The CST must be exactly 2
                // characters and pCOFINS 1 to 8.
                boolean temCampoVazio = (fnTaVazio(pszConfigCofinsAliq[0]) || (fnTaVazio(pszConfigCofinsAliq[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigCofinsAliq.length; i++) {
                        pszConfigCofinsAliq[i] = fnTratarSeparadorDecimais(pszConfigCofinsAliq[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszCST";
                    pszValidarParametro[1] = "pszpCOFINS";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 2;
                    nMaxSize[1] = 8;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 2;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsAliq, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            // The header variant "COFINSAliq" is what distinguishes this
                            // configuration, since every COFINS variant except ST goes through
                            // setImpostoCOFINS.
                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsAliq[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsAliq, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSAliq");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSAliq");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    public int fnConfigCofinsQtde(String[] pszConfigCofinsQtde) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Both CST and vAliqProd are required. vAliqProd may be 1 to 14 characters here,
                // against 16 in the ST variants.
                boolean temCampoVazio = (fnTaVazio(pszConfigCofinsQtde[0]) || (fnTaVazio(pszConfigCofinsQtde[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigCofinsQtde.length; i++) {
                        pszConfigCofinsQtde[i] = fnTratarSeparadorDecimais(pszConfigCofinsQtde[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszCST";
                    pszValidarParametro[1] = "pszvAliqProd";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 2;
                    nMaxSize[1] = 14;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 2;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsQtde, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsQtde[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsQtde, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSQtde");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSQtde");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Unlike the other variants, this one does not pass values through fnTratarSeparadorDecimais.
     * The CST is validated and stored exactly as given.
     */
    public int fnConfigCofinsNT(String[] pszConfigCofinsNT) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temCampoVazio = fnTaVazio(pszConfigCofinsNT[0]);

                if (!temCampoVazio) {

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[1];
                    pszValidarParametro[0] = "pszCST";

                    int[] nMaxSize = new int[1];
                    nMaxSize[0] = 2;

                    int[] nMinSize = new int[1];
                    nMinSize[0] = 2;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsNT, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 2;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsNT[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsNT, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSNT");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSNT");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Three fields: CST (exactly 2), pCOFINS (up to 6) and vAliqProd (up to 14). The condition
     * below requires the array to have at least 3 elements, otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public int fnConfigCofinsOutr(String[] pszConfigCofinsOutr) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temCampoVazio = fnTaVazio(pszConfigCofinsOutr[0]);

                // requires the CST and at least one of pCOFINS / vAliqProd left empty
                if (!temCampoVazio && (fnTaVazio(pszConfigCofinsOutr[1]) || fnTaVazio(pszConfigCofinsOutr[2]))) {

                    for (int i = 0; i < pszConfigCofinsOutr.length; i++) {
                        pszConfigCofinsOutr[i] = fnTratarSeparadorDecimais(pszConfigCofinsOutr[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[3];
                    pszValidarParametro[0] = "pszCST";
                    pszValidarParametro[1] = "pszpCOFINS";
                    pszValidarParametro[2] = "pszvAliqProd";

                    int[] nMaxSize = new int[3];
                    nMaxSize[0] = 2;
                    nMaxSize[1] = 6;
                    nMaxSize[2] = 14;

                    int[] nMinSize = new int[3];
                    nMinSize[0] = 2;
                    // Min size 0 on pCOFINS and vAliqProd lets the field left empty by the earlier
                    // check pass validation.
                    nMinSize[1] = 0;
                    nMinSize[2] = 0;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsOutr, nMinSize, nMaxSize) == 1) {

                        // 4 = one header plus CST, pCOFINS and vAliqProd. The empty field is still
                        // stored, with an empty value.
                        int nQtdeParam = 4;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsOutr[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsOutr, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSOutr");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSOutr");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Same shape as fnConfigCofinsNT: CST only, with no separator normalization. It differs only
     * in the header variant "COFINSSN".
     */
    public int fnConfigCofinssn(String[] pszConfigCofinsSN) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temCampoVazio = fnTaVazio(pszConfigCofinsSN[0]);

                if (!temCampoVazio) {

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[1];
                    pszValidarParametro[0] = "pszCST";

                    int[] nMaxSize = new int[1];
                    nMaxSize[0] = 2;

                    int[] nMinSize = new int[1];
                    nMinSize[0] = 2;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsSN, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 2;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSSN"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsSN[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsSN, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSSN");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados a invalido para COFINSSN");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Mirrors fnConfigPisst with COFINS field names and the same sizes, 8 and 16.
     */
    public int fnConfigCofinsst(String[] pszConfigCofinsst) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Rejects only when both fields are empty, the same rule as PIS-ST.
                boolean temCampoVazio = (fnTaVazio(pszConfigCofinsst[0]) && (fnTaVazio(pszConfigCofinsst[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigCofinsst.length; i++) {
                        pszConfigCofinsst[i] = fnTratarSeparadorDecimais(pszConfigCofinsst[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszpCOFINS";
                    pszValidarParametro[1] = "pszvAliqProd";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 8;
                    nMaxSize[1] = 16;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 1;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsst, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            if (indice == 0) {
                                pszParamTemp[indice] = "pszImpostoCOFINSST" + D_CERQUILHA + "COFINSST";
                            } else {
                                // A null value becomes an empty string so the stored entry never
                                // holds the text "null".
                                String parametro = pszConfigCofinsst[indice - 1];
                                if (parametro == null) {
                                    parametro = "";
                                }
                                pszParamTemp[indice] = pszValidarParametro[indice - 1] + D_CERQUILHA + parametro;
                            }

                        }

                        // COFINS-ST uses its own setter, not setImpostoCOFINS.
                        setImpostoCOFINSST(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsst, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSST");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSST");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Expects 16 elements in the fixed order of the names below. A shorter array throws
     * ArrayIndexOutOfBoundsException at the required-field check or inside validation.
     */
    public int fnConfigIssqn(String[] pszConfigISSQN) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Required fields: cMunFG (index 3), cListServ (4), indISS (10) and indIncentivo
                // (15). All other fields may be empty here but are still subject to their min
                // sizes below.
                boolean temCampoVazio = (fnTaVazio(pszConfigISSQN[3]) || fnTaVazio(pszConfigISSQN[4]) || fnTaVazio(pszConfigISSQN[10]) || fnTaVazio(pszConfigISSQN[15]));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigISSQN.length; i++) {
                        pszConfigISSQN[i] = fnTratarSeparadorDecimais(pszConfigISSQN[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[16];
                    pszValidarParametro[0] = "pszvBC";
                    pszValidarParametro[1] = "pszvAliq";
                    pszValidarParametro[2] = "pszvISSQN";
                    pszValidarParametro[3] = "pszcMunFG";
                    pszValidarParametro[4] = "pszcListServ";
                    pszValidarParametro[5] = "pszvDeducao";
                    pszValidarParametro[6] = "pszvOutro";
                    pszValidarParametro[7] = "pszvDescIncond";
                    pszValidarParametro[8] = "pszvDescCond";
                    pszValidarParametro[9] = "pszvISSRet";
                    pszValidarParametro[10] = "pszindISS";
                    pszValidarParametro[11] = "pszcServico";
                    pszValidarParametro[12] = "pszcMun";
                    pszValidarParametro[13] = "pszcPais";
                    pszValidarParametro[14] = "psznProcesso";
                    pszValidarParametro[15] = "pszindIncentivo";

                    int[] nMaxSize = new int[16];
                    nMaxSize[0] = 15;
                    nMaxSize[1] = 9;
                    nMaxSize[2] = 15;
                    // cMunFG and cMun (index 12) must be exactly 7 characters and cPais exactly 4,
                    // because min equals max for each.
                    nMaxSize[3] = 7;
                    nMaxSize[4] = 5;
                    nMaxSize[5] = 15;
                    nMaxSize[6] = 15;
                    nMaxSize[7] = 15;
                    nMaxSize[8] = 15;
                    nMaxSize[9] = 15;
                    nMaxSize[10] = 2;
                    nMaxSize[11] = 20;
                    nMaxSize[12] = 7;
                    nMaxSize[13] = 4;
                    nMaxSize[14] = 30;
                    nMaxSize[15] = 1;

                    int[] nMinSize = new int[16];
                    nMinSize[0] = 1;
                    nMinSize[1] = 1;
                    nMinSize[2] = 1;
                    nMinSize[3] = 7;
                    nMinSize[4] = 5;
                    nMinSize[5] = 1;
                    nMinSize[6] = 1;
                    nMinSize[7] = 1;
                    nMinSize[8] = 1;
                    nMinSize[9] = 1;
                    nMinSize[10] = 1;
                    nMinSize[11] = 1;
                    nMinSize[12] = 7;
                    nMinSize[13] = 4;
                    nMinSize[14] = 1;
                    nMinSize[15] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigISSQN, nMinSize, nMaxSize) == 1) {

                        // 17 = one header plus the 16 fields, in the same order as
                        // pszValidarParametro.
                        int nQtdeParam = 17;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoISS" + D_CERQUILHA + "ISSQN"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigISSQN[indice - 1]);

                        }

                        setImpostoISS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigISSQN, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de ISSQN");
                    }
                } else {
                    // Unlike the other methods, this message does not name the tax group.
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido.");
                }

        } catch (TelleviaException e) {
            throw e;
        }


        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Expects 7 elements: NCM, Ex, Tipo and four percentages. Numeric range checks come before the
     * length validation.
     */
    public int fnConfLeiImposto(String[] pszConfigLeiImposto) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temValorValido;

                // These values are parsed with Double.valueOf before fnTratarSeparadorDecimais
                // runs, so they must already be in a form Double.valueOf accepts. A comma decimal
                // or other non-numeric text throws NumberFormatException, and null throws
                // NullPointerException; neither is a TelleviaException. Tipo (index 2) must equal 0
                // or 1. The values at indexes 4 to 6 must lie between 0 and 99 inclusive, so 99.5
                // is rejected and 99 is accepted.
                temValorValido =
                        (
                                ( ( Double.valueOf(pszConfigLeiImposto[2]) == 0) || ( Double.valueOf(pszConfigLeiImposto[2]) == 1) ) &&
                                        !( ( Double.valueOf(pszConfigLeiImposto[4]) > 99) || ( Double.valueOf(pszConfigLeiImposto[4]) < 0) ) &&
                                        !( ( Double.valueOf(pszConfigLeiImposto[5]) > 99) || ( Double.valueOf(pszConfigLeiImposto[5]) < 0) ) &&
                                        !( ( Double.valueOf(pszConfigLeiImposto[6]) > 99) || ( Double.valueOf(pszConfigLeiImposto[6]) < 0) )
                        );

                if (temValorValido) {

                    // Ex (index 1) is optional. It is range-checked only when present, with the
                    // same 0 to 99 bounds.
                    boolean temCampoVazio = fnTaVazio(pszConfigLeiImposto[1]);

                    if (!temCampoVazio && ( ( Double.valueOf(pszConfigLeiImposto[1]) > 99) || ( Double.valueOf(pszConfigLeiImposto[1]) < 0) )) {
                        throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
                    }

                    // Normalization happens only after the numeric checks above have passed.
                    for (int i = 0; i < pszConfigLeiImposto.length; i++) {
                        pszConfigLeiImposto[i] = fnTratarSeparadorDecimais(pszConfigLeiImposto[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[7];
                    pszValidarParametro[0] = "pszNCM";
                    pszValidarParametro[1] = "pszEx";
                    pszValidarParametro[2] = "pszTipo";
                    pszValidarParametro[3] = "pszNacionalFed";
                    pszValidarParametro[4] = "pszImportadoFed";
                    pszValidarParametro[5] = "pszEstadual";
                    pszValidarParametro[6] = "pszMun";

                    int[] nMaxSize = new int[7];
                    nMaxSize[0] = 8;
                    // The limit of 99 on Ex is a string length, separate from the 0 to 99 value
                    // range checked above.
                    nMaxSize[1] = 99;
                    nMaxSize[2] = 1;
                    nMaxSize[3] = 5;
                    nMaxSize[4] = 5;
                    nMaxSize[5] = 5;
                    nMaxSize[6] = 5;

                    int[] nMinSize = new int[7];
                    nMinSize[0] = 0;
                    nMinSize[1] = 0;
                    nMinSize[2] = 1;
                    // Each percentage must be 4 or 5 characters long after normalization.
                    nMinSize[3] = 4;
                    nMinSize[4] = 4;
                    nMinSize[5] = 4;
                    nMinSize[6] = 4;

                    if (fnValidarParametro(pszValidarParametro, pszConfigLeiImposto, nMinSize, nMaxSize) == 1) {

                        // 8 = one header plus the 7 fields.
                        int nQtdeParam = 8;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoLei" + D_CERQUILHA + "LeiImposto"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigLeiImposto[indice - 1]);

                        }

                        setLeiImposto(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigLeiImposto, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de configuracao da Lei do Imposto");
                    }

                } else {
                    throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar Lei do Imposto");
        }
    }

}
