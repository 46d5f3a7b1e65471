/*
 * Holds seven identification values as strings. All default to the empty string except
 * numeroCaixa, which defaults to "001". Values arrive through the setters, and completaXml resets
 * any that became null to these same defaults, so none is null after that call.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import r1.b_2;
import r1.d_2;
import r1.m_2;

@b_2
@m_2(
        elements = {
                "CNPJ", "signAC", "numeroCaixa", "nNF", "nSerie", "DataHoraEmissao", "vTotalCfe"
        })
public class IdentificacaoCFe extends GrupoTags {

    @d_2
    private String CNPJ = "";

    @d_2
    private String signAC = "";

    // Kept as text so the leading zeros of "001" survive; a numeric type would store it as 1.
    @d_2
    private String numeroCaixa = "001";

    @d_2
    private String nNF = "";

    @d_2
    private String nSerie = "";

    @d_2
    private String DataHoraEmissao = "";

    @d_2
    private String vTotalCfe = "";

    // Relies on the field initializers alone for its defaults, unlike Configuracao, which sets
    // most of its defaults in the constructor.
    public IdentificacaoCFe() {}

    // Only null fields are reset; an empty or other value already set is left as it is.
    public void completaXml(){
        if (CNPJ == null) {
            CNPJ = "";
        }
        if (signAC == null) {
            signAC = "";
        }
        if (numeroCaixa == null) {
            numeroCaixa = "001";
        }
        if (nNF == null) {
            nNF = "";
        }
        if (nSerie == null) {
            nSerie = "";
        }
        if (DataHoraEmissao == null) {
            DataHoraEmissao = "";
        }
        if (vTotalCfe == null) {
            vTotalCfe = "";
        }
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public String getSignAC() {
        return signAC;
    }

    public void setSignAC(String signAC) {
        this.signAC = signAC;
    }

    public String getNumeroCaixa() {
        return numeroCaixa;
    }

    public void setNumeroCaixa(String numeroCaixa) {
        this.numeroCaixa = numeroCaixa;
    }

    public String getnNF() {
        return nNF;
    }

    public void setnNF(String nNF) {
        this.nNF = nNF;
    }

    public String getnSerie() {
        return nSerie;
    }

    public void setnSerie(String nSerie) {
        this.nSerie = nSerie;
    }

    public String getDataHoraEmissao() {
        return DataHoraEmissao;
    }

    public void setDataHoraEmissao(String dataHoraEmissao) {
        DataHoraEmissao = dataHoraEmissao;
    }

    public String getvTotalCfe() {
        return vTotalCfe;
    }

    public void setvTotalCfe(String vTotalCfe) {
        this.vTotalCfe = vTotalCfe;
    }
}
