/*
 * Holds the SAT configuration values, all as strings, each with a default value. The field
 * initializers and the constructor give the starting values. completaXml puts the same values back
 * into any field that is null, for example after a setter was passed null, so every field holds a
 * string when the object is read after that call. Options such as EnviarXML, CopiaSeguranca and
 * QrcodeBMP are stored as the strings "0" and "1", not as booleans.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * The element list names all fifteen fields in the order they are declared. A new field should
 * follow the same pattern: a name in this list, a d_2 annotation, a default, and a null check in
 * completaXml.
 */
@b_2
@m_2(
        elements = {
                "marcaSAT", "numeroSessao", "codigoDeAtivacao", "CaracterSeparador", "chaveConsulta", "CPF", "EnviarXML", "CopiaSeguranca",
                "LocalArquivos", "Concentrador", "VersaoDadosEnt", "Impressora", "QrcodeBMP", "ImpressaoCompleta", "LocalLogo"
        })
public class Configuracao extends GrupoTags {

    @d_2
    private String marcaSAT = "TELLEVIA";

    @d_2
    private String numeroSessao = "";

    @d_2
    private String codigoDeAtivacao;

    @d_2
    private String CaracterSeparador = ";";

    @d_2
    private String chaveConsulta;

    @d_2
    private String CPF;

    @d_2
    private String EnviarXML;

    @d_2
    private String CopiaSeguranca;

    @d_2
    private String LocalArquivos;

    @d_2
    private String Concentrador;

    @d_2
    private String VersaoDadosEnt;

    @d_2
    private String Impressora;

    @d_2
    private String QrcodeBMP;

    @d_2
    private String ImpressaoCompleta;

    @d_2
    private String LocalLogo;

    // Assigns defaults to the twelve fields that have no initializer; marcaSAT, numeroSessao and
    // CaracterSeparador get theirs at declaration. completaXml repeats all fifteen values, so a
    // default changed here must also be changed there.
    public Configuracao() {
        codigoDeAtivacao = "";
        chaveConsulta = "";
        CPF = "";
        EnviarXML = "0";
        CopiaSeguranca = "0";
        LocalArquivos = "";
        Concentrador = "0";
        VersaoDadosEnt = "";
        Impressora = "DRM380";
        QrcodeBMP = "1";
        ImpressaoCompleta = "1";
        LocalLogo = "";
    }

    // Replaces only null fields, so an empty string or any other value set through a setter is
    // kept. Example: after setImpressora(null) this sets Impressora back to "DRM380", but after
    // setImpressora("") it stays empty.
    public void completaXml(){
        if (marcaSAT == null) {
            marcaSAT = "TELLEVIA";
        }
        if (numeroSessao == null) {
            numeroSessao = "";
        }
        if (CaracterSeparador == null) {
            CaracterSeparador = ";";
        }
        if (codigoDeAtivacao == null) {
            codigoDeAtivacao = "";
        }
        if (chaveConsulta == null) {
            chaveConsulta = "";
        }
        if (CPF == null) {
            CPF = "";
        }
        if (EnviarXML == null) {
            EnviarXML = "0";
        }
        if (CopiaSeguranca == null) {
            CopiaSeguranca = "0";
        }
        if (LocalArquivos == null) {
            LocalArquivos = "";
        }
        if ((Concentrador == null)) {
            Concentrador = "0";
        }
        if (VersaoDadosEnt == null) {
            VersaoDadosEnt = "";
        }
        if (Impressora == null) {
            Impressora = "DRM380";
        }
        if (QrcodeBMP == null) {
            QrcodeBMP = "1";
        }
        if (ImpressaoCompleta == null) {
            ImpressaoCompleta = "1";
        }
        if (LocalLogo == null) {
            LocalLogo = "";
        }
    }

    public String getImpressaoCompleta() {
        return ImpressaoCompleta;
    }

    public void setImpressaoCompleta(String impressaoCompleta) {
        ImpressaoCompleta = impressaoCompleta;
    }

    public String getMarcaSAT() {
        return marcaSAT;
    }

    // Setters store the argument as given, null included; only completaXml turns a null back into
    // the default.
    public void setMarcaSAT(String marcaSAT) {
        this.marcaSAT = marcaSAT;
    }

    public String getNumeroSessao() {
        return numeroSessao;
    }

    public void setNumeroSessao(String numeroSessao) {
        this.numeroSessao = numeroSessao;
    }

    public String getCodigoDeAtivacao() {
        return codigoDeAtivacao;
    }

    public void setCodigoDeAtivacao(String codigoDeAtivacao) {
        this.codigoDeAtivacao = codigoDeAtivacao;
    }

    public String getChaveConsulta() {
        return chaveConsulta;
    }

    public void setChaveConsulta(String chaveConsulta) {
        this.chaveConsulta = chaveConsulta;
    }

    public String getCPF() {
        return CPF;
    }

    public void setCPF(String CPF) {
        this.CPF = CPF;
    }

    public String getEnviarXML() {
        return EnviarXML;
    }

    public void setEnviarXML(String enviarXML) {
        EnviarXML = enviarXML;
    }

    public String getCopiaSeguranca() {
        return CopiaSeguranca;
    }

    public void setCopiaSeguranca(String copiaSeguranca) {
        CopiaSeguranca = copiaSeguranca;
    }

    public String getLocalArquivos() {
        return LocalArquivos;
    }

    public void setLocalArquivos(String localArquivos) {
        LocalArquivos = localArquivos;
    }

    public String getConcentrador() {
        return Concentrador;
    }

    public void setConcentrador(String concentrador) {
        Concentrador = concentrador;
    }

    public String getVersaoDadosEnt() {
        return VersaoDadosEnt;
    }

    public void setVersaoDadosEnt(String versaoDadosEnt) {
        VersaoDadosEnt = versaoDadosEnt;
    }

    public String getImpressora() {
        return Impressora;
    }

    public void setImpressora(String impressora) {
        Impressora = impressora;
    }

    public String getCaracterSeparador() {
        return CaracterSeparador;
    }

    public void setCaracterSeparador(String caracterSeparador) {
        CaracterSeparador = caracterSeparador;
    }

    public String getQrcodeBMP() {
        return QrcodeBMP;
    }

    public void setQrcodeBMP(String qrcodeBMP) {
        QrcodeBMP = qrcodeBMP;
    }

    public String getLocalLogo() {
        return LocalLogo;
    }

    public void setLocalLogo(String localLogo) {
        LocalLogo = localLogo;
    }
}
