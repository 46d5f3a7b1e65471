/*
 * Holds the issuer group of the SAT configuration, five String fields read and written by tag name
 * through GrupoTags. Each field starts with a default: empty for CNPJ, IE and IM, "1" for
 * cRegTribISSQN and "N" for indRatISSQN. completaXml puts back those same defaults for any field
 * left null, as a setter or a reflective write through inserirTag can do, so the group always has
 * a value for every tag.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * Emitente do SAT_Framework.xml. Os valores padrao sao os mesmos gravados pelo
 * gne.sat.xml.Op_XmlAuxiliar.
 */
@b_2
@m_2(
        elements = {
                "CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN"
        })
public class Emit extends GrupoTags {

    @d_2
    private String CNPJ = "";

    @d_2
    private String IE = "";

    @d_2
    private String IM = "";

    @d_2
    private String cRegTribISSQN = "1";

    @d_2
    private String indRatISSQN = "N";

    public Emit() {}

    // Only null fields are reset; an empty or any other value is kept as it is.
    public void completaXml(){
        if (CNPJ == null) {
            CNPJ = "";
        }
        if (IE == null) {
            IE = "";
        }
        if (IM == null) {
            IM = "";
        }
        if (cRegTribISSQN == null) {
            cRegTribISSQN = "1";
        }
        if (indRatISSQN == null) {
            indRatISSQN = "N";
        }
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public String getIE() {
        return IE;
    }

    public void setIE(String IE) {
        this.IE = IE;
    }

    public String getIM() {
        return IM;
    }

    public void setIM(String IM) {
        this.IM = IM;
    }

    public String getcRegTribISSQN() {
        return cRegTribISSQN;
    }

    public void setcRegTribISSQN(String cRegTribISSQN) {
        this.cRegTribISSQN = cRegTribISSQN;
    }

    public String getIndRatISSQN() {
        return indRatISSQN;
    }

    public void setIndRatISSQN(String indRatISSQN) {
        this.indRatISSQN = indRatISSQN;
    }
}
