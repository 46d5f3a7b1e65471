/*
 * Holds four product values as strings: CFOP defaults to "5102", indRegra to "A", and urlQRCode
 * and NCM to empty. completaXml resets only the fields that are null back to these defaults and
 * leaves every other value unchanged.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import r1.b_2;
import r1.d_2;
import r1.m_2;

@b_2
@m_2(
        elements = {
                "CFOP", "indRegra", "urlQRCode", "NCM"
        })
public class Prod extends GrupoTags {

    @d_2
    private String CFOP = "5102";

    @d_2
    private String indRegra = "A";

    @d_2
    private String urlQRCode = "";

    @d_2
    private String NCM = "";

    public Prod() {}

    // These defaults repeat the field initializers, so a change to one must be made in both
    // places.
    public void completaXml(){
        if (CFOP == null) {
            CFOP = "5102";
        }
        if (indRegra == null) {
            indRegra = "A";
        }
        if (urlQRCode == null) {
            urlQRCode = "";
        }
        if (NCM == null) {
            NCM = "";
        }
    }

    public String getIndRegra() {
        return indRegra;
    }

    public void setIndRegra(String indRegra) {
        this.indRegra = indRegra;
    }

    public String getUrlQRCode() {
        return urlQRCode;
    }

    public void setUrlQRCode(String urlQRCode) {
        this.urlQRCode = urlQRCode;
    }

    public String getCFOP() {
        return CFOP;
    }

    public void setCFOP(String CFOP) {
        this.CFOP = CFOP;
    }

    public String getNCM() {
        return NCM;
    }

    public void setNCM(String NCM) {
        this.NCM = NCM;
    }
}
