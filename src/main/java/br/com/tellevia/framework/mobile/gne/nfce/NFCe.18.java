package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds NFC-e data as "name" + D_CERQUILHA + value entries and hands them to persistence or to
 * setImpostoICMS. Every public method rethrows TelleviaException unchanged.
 */
public class NFCe extends Utils {
    private Context context;
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    /**
     * Expects at least ten entries in this order: CPF, name, street, number, district, cMun, city,
     * UF, CEP, e-mail. The array is modified in place, so the caller sees the altered values.
     */
    public int fnIdentificarConsumidorNFCePersistencia(String[] pszIdentificarConsumidorNFCe) {
        int iRetorno;
        try {
            String pszTipoAmbiente = "";

            // Campos de endereco: todos vazios ou todos preenchidos
            if (((fnTaVazio(pszIdentificarConsumidorNFCe[2]) && fnTaVazio(pszIdentificarConsumidorNFCe[3]) && fnTaVazio(pszIdentificarConsumidorNFCe[4]) && fnTaVazio(pszIdentificarConsumidorNFCe[5]) && fnTaVazio(pszIdentificarConsumidorNFCe[6]) && fnTaVazio(pszIdentificarConsumidorNFCe[7]))) || (!fnTaVazio(pszIdentificarConsumidorNFCe[2]) && !fnTaVazio(pszIdentificarConsumidorNFCe[3]) && !fnTaVazio(pszIdentificarConsumidorNFCe[4]) && !fnTaVazio(pszIdentificarConsumidorNFCe[5]) && !fnTaVazio(pszIdentificarConsumidorNFCe[6]) && !fnTaVazio(pszIdentificarConsumidorNFCe[7]))) {

            } else {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }
            // When TipoAmbiente is "2" or "3" and a CPF is given, the name is replaced by the
            // fixed test text. This happens before validation, so that 58-character text must stay
            // within the name maximum of 60.
            pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
            if ((pszTipoAmbiente.equals("2")) || (pszTipoAmbiente.equals("3"))) {
                if (fnTaVazio(pszIdentificarConsumidorNFCe[0]) == false) {
                    pszIdentificarConsumidorNFCe[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
                }
            }

            // pszNome, MaxTamanho and MinTamanho are parallel to the input array: entry i of each
            // describes input i.
            String[] pszNome = {"pszCPF", "pszNome", "pszLgr",
                    "pszNro", "pszBairro", "pszcMun",
                    "pszMunicipio", "pszUF", "pszCEP",
                    "pszEmail"};

            /// Tamanho máximo
            int[] MaxTamanho = {21, 60, 60,
                    60, 60, 7,
                    60, 2, 8,
                    60};

            /// Tamanho minimo
            int[] MinTamanho = {11, 2, 2,
                    1, 1, 7,
                    2, 2, 8,
                    0};

            if (fnValidarParametro(pszNome, pszIdentificarConsumidorNFCe, MinTamanho, MaxTamanho) == 1) {

                // Stops at length - 1, so the last entry is not passed through character
                // treatment. With exactly ten entries, that is the e-mail.
                for (int i = 0; i < pszIdentificarConsumidorNFCe.length - 1; i++) {
                    pszIdentificarConsumidorNFCe[i] = fnTratarCaracteresEspeciais(pszIdentificarConsumidorNFCe[i], 1);
                }

                String[] pszIdentificarConsumidor = new String[pszNome.length];

                for (int i = 0; i < pszNome.length; i++) {
                    pszIdentificarConsumidor[i] = pszNome[i] + D_CERQUILHA + pszIdentificarConsumidorNFCe[i]; /// Concatenando parametros
                }

                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszIdentificarConsumidor, 1, this.context); /// Chama função para gerar persistencia

                // The persistence update runs only when generation returned 1. Any other code is
                // returned as is.
                if (iRetorno == 1) {
                    iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context); /// Atualiza a persistencia
                }
            } else {
                ///Erro nos parametros
                iRetorno = fnValidarParametro(pszNome, pszIdentificarConsumidorNFCe, MinTamanho, MaxTamanho);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de abertura");
            }

        } catch (TelleviaException dE) {
            throw dE;
        }

        return iRetorno;
    }


    /**
     * Faz a configuração dos impostos ICMS, PIS, COFINS e ISSQN
     *
     * @param pszImposto         {@link String} Tipo de imposto a ser configurado
     * @param pszPersistenciaHex {@link String} Valores para configuracao do imposto
     * @return {@link Integer} Retorna 'Integer' de acordo com o resultado da operação
     */
    public int fnConfImposto(String pszImposto, String pszPersistenciaHex) {
        int iRet = 1;
        String pszMensErro = "Erro encontrado: ";

        try {
            // Taxes can be configured only while the note is in state 21.
            if (fnVerificarEstadoNota(21) != 1) {
                throw new TelleviaException(-100, pszMensErro + "NFC-e fora do estado de configuracao de impostos");
            }

            // Every comma becomes a dot, so "12,50" is stored as "12.50".
            pszPersistenciaHex = pszPersistenciaHex.replaceAll(",", ".");

            // Upper-casing makes the tax name case-insensitive. The contains checks below then
            // match it anywhere in the string.
            pszImposto = pszImposto.toUpperCase();

            // Order decides the target: a name containing "ICMS" goes to ICMS even if it also
            // contains "PIS". "PIS" is tested before "COFINS". Only ISSQN is handled without the
            // tax name.
            if (pszImposto.contains("ICMS")) {
                iRet = fnConfImpostoICMS(pszImposto, pszPersistenciaHex);
            } else if (pszImposto.contains("ISSQN")) {
                iRet = fnConfImpostoISSQN(pszPersistenciaHex);
            } else if (pszImposto.contains("PIS")) {
                iRet = fnConfImpostoPIS(pszImposto, pszPersistenciaHex);
            } else if (pszImposto.contains("COFINS")) {
                iRet = fnConfImpostoCOFINS(pszImposto, pszPersistenciaHex);
            } else {
                throw new TelleviaException(-99, pszMensErro + pszImposto + " invalido para configuracao de imposto");
            }

        } catch (TelleviaException e) {
            throw e;
        }

        return iRet;
    }

    /**
     * Faz a configuração do rastro
     *
     * @param pszPersistenciaHex {@link String} Valores do rastro separados por ';'
     * @return {@link Integer} Retorna 'Integer' de acordo com o resultado da operação
     */
    public int fnConfRastro(String pszPersistenciaHex) {
        int iRet = 1;

        try {
            // Tracking is configured only when VersaoNT is 400 or higher. Below that, the method
            // returns 1 without touching anything. A non-numeric VersaoNT throws
            // NumberFormatException, which the catch below does not handle.
            if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {

                if (fnVerificarEstadoNota(21) != 1) {
                    throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");
                }

                if (fnTaVazio(pszPersistenciaHex)) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");
                }

                pszPersistenciaHex = pszPersistenciaHex.replaceAll(",", ".");

                // The limit of 6 keeps any further ';' inside the sixth piece, and only the first
                // five are used. Fewer than five pieces raise ArrayIndexOutOfBoundsException. For
                // example, "a;b;c;d;e;f;g" gives a sixth piece "f;g" that is ignored.
                String pszRastro[] = pszPersistenciaHex.split(";", 6);

                iRet = fnConfRastro(pszRastro[0], pszRastro[1], pszRastro[2], pszRastro[3], pszRastro[4]);
            }

        } catch (TelleviaException e) {
            throw e;
        }

        return iRet;
    }

    /*
     * ************************************************************
     * ********** Funcoes fnConfigIcms00 ate fnConfigIcms40 *******
     * ************************************************************
     * Configuracao dos impostos de ICMS a partir dos parametros
     * informados pelo usuario
     */
    public int fnConfigIcms00(String[] pszParametro) {
        // Outside state 21, the exception carries the code returned by fnVerificarEstadoNota(21).
        if (fnVerificarEstadoNota(21) == 1) {
            try {
                // Orig, CST, ModBC and pICMS are required; pFCP may be empty. The copy loop below
                // reads index 4, so the array needs at least five entries.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[3])) {
                    throw new TelleviaException(-99, "Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS00 = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszpFCP"};
                int[] iMaxTamanho = {1, 2, 1, 8, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 0};

                // Validation runs a second time only to get the error code.
                if (fnValidarParametro(pszICMS00, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS00, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS00");
                }

                // Slot 0 holds the group tag, so the entry for parameter i goes to slot i + 1. For
                // ICMS00, six entries are built: the tag "ICMS00", then pszOrig through pszpFCP.
                String[] pszContencao = new String[pszICMS00.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS00";
                    } else {
                        pszContencao[i] = pszICMS00[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }
                setImpostoICMS(pszContencao);

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms10(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // Indices 0-4, 7 and 8 are required (through ModBCST, then vBCST and pICMSST).
                // pMVAST and pRedBCST may be empty here but still face a minimum of 1 in
                // validation. Eleven entries are read.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[3]) ||
                        fnTaVazio(pszParametro[4]) || fnTaVazio(pszParametro[7]) ||
                        fnTaVazio(pszParametro[8])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS10");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS10 = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpFCP", "pszpFCPST"};
                int[] iMaxTamanho = {1, 2, 1, 8, 1, 8, 8, 16, 8, 8, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0};

                if (fnValidarParametro(pszICMS10, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS10, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS10");
                }

                String[] pszContencao = new String[pszICMS10.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS10";
                    } else {
                        pszContencao[i] = pszICMS10[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }

                setImpostoICMS(pszContencao);

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms20(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // vICMSDeson (index 5) without motDesICMS (index 6) is rejected before the
                // required-field check.
                if (!fnTaVazio(pszParametro[5]) && fnTaVazio(pszParametro[6])) {
                    throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
                }

                // Orig, CST, ModBC, pRedBC and pICMS are required. Eight entries are read.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[3]) ||
                        fnTaVazio(pszParametro[4])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS20");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS20 = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP"};
                int[] iMaxTamanho = {1, 2, 1, 8, 8, 16, 2, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 1, 1, 1, 0};

                if (fnValidarParametro(pszICMS20, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS20, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS20");
                }

                String[] pszContencao = new String[pszICMS20.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS20";
                    } else {
                        pszContencao[i] = pszICMS20[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }
                setImpostoICMS(pszContencao);

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms30(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // Here the vICMSDeson/motDesICMS pair sits at indices 7 and 8.
                if (!fnTaVazio(pszParametro[7]) && fnTaVazio(pszParametro[8])) {
                    throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
                }

                // Only Orig, CST, ModBCST and pICMSST (index 6) are checked for emptiness. Ten
                // entries are read.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[6])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS30");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS30 = {"pszOrig", "pszCST", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCPST"};
                int[] iMaxTamanho = {1, 2, 1, 8, 8, 16, 8, 16, 2, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0};

                if (fnValidarParametro(pszICMS30, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS30, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS30");
                }

                String[] pszContencao = new String[pszICMS30.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS30";
                    } else {
                        pszContencao[i] = pszICMS30[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }

                setImpostoICMS(pszContencao);
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms40(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // Here the pair sits at indices 2 and 3.
                if (!fnTaVazio(pszParametro[2]) && fnTaVazio(pszParametro[3])) {
                    throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
                }

                if (fnTaVazio(pszParametro[0]) ||
                        fnTaVazio(pszParametro[1])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS40");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS40 = {"pszOrig", "pszCST", "pszvICMSDeson", "pszmotDesICMS"};
                // vICMSDeson allows 13 characters here, against 16 in ICMS20 and ICMS30.
                int[] iMaxTamanho = {1, 2, 13, 2};
                int[] iMinTamanho = {1, 2, 1, 1};

                if (fnValidarParametro(pszICMS40, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS40, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS40");
                }

                String[] pszContencao = new String[pszICMS40.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS40";
                    } else {
                        pszContencao[i] = pszICMS40[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }

                setImpostoICMS(pszContencao);
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }
}
