/*
 * Keeps SAT_Framework.xml in step with shared configuration objects held in static fields.
 * lerXmlAuxiliar loads the file's attributes into those objects, fnGravarValorXML copies the
 * objects into Xml_ElementosAux elements and writes the file, and GerarXmlAuxiliar writes a file
 * of defaults when none can be read. escolherObj gives other code access to the same objects by
 * section name. Reads first try an app-specific IT4R folder on Android R and later or the storage
 * root on earlier versions, then fall back to Downloads.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.os.Environment;

import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmldom.XmlDocument;
import xmldom.XmlElement;
import xmldom.AttributeType;

import xmlparser.XmlDocumentBuilder;

import java.io.File;

public class Op_XmlAuxiliar
{
    /**
     * Instances come from Objetos.getInstance by index and are cast to fixed types, so the index
     * order 0 to 5 must match these casts. All static methods share them.
     */
    private static CONFIGURACAO configuracao = (CONFIGURACAO) Objetos.getInstance(0);
    private static IDENTIFICACAO_CFE identificacao = (IDENTIFICACAO_CFE) Objetos.getInstance(1);
    private static EMIT emitente = (EMIT) Objetos.getInstance(2);
    private static PROD produto = (PROD) Objetos.getInstance(3);
    private static ISSQN issqn = (ISSQN) Objetos.getInstance(4);
    private static Xml_ElementosAux auxiliar = (Xml_ElementosAux) Objetos.getInstance(5);
    /**
     * Lets the last-resort recovery in fnGravarValorXML restart the save at most once before a
     * nested failure gives up.
     */
    private static boolean regravandoXml = false;

    /**
     * Matching is exact and case-sensitive on five section names; any other name returns null, and
     * a null argument throws NullPointerException.
     */
    public static Tags escolherObj(String classe)
    {
        Tags abstrato = null;

        if (classe.equals("CONFIGURACAO"))
            abstrato = configuracao;
        else if (classe.equals("IDENTIFICACAO_CFE"))
            abstrato = identificacao;
        else if(classe.equals("EMIT"))
            abstrato = emitente;
        else if(classe.equals("PROD"))
            abstrato = produto;
        else if(classe.equals("ISSQN"))
            abstrato = issqn;

        return abstrato;
    }

    /**
     * Failures are silent: if no file can be read, or any element lookup throws, the method
     * returns and leaves the shared objects as they were at that point.
     */
    public static void lerXmlAuxiliar(android.content.Context context)
    {
        try
        {
            String xmlFile = "SAT_Framework.xml";

            XmlDocument doc = null;

            XmlDocumentBuilder docBuilder = new XmlDocumentBuilder();

            try
            {
                // Android R and later read from an IT4R folder under the app's external files
                // directory; earlier versions read from the storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                {
                    doc = docBuilder.build(new File(context.getExternalFilesDir(null).getPath() + "//IT4R", xmlFile));
                }
                else
                {
                    doc = docBuilder.build(new File(Environment.getExternalStorageDirectory(), xmlFile));
                }
            }
            catch (Exception e1)
            {
                try
                {
                    // The fallback location is the public Downloads directory.
                    doc = docBuilder.build(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), xmlFile));
                }
                catch (Exception e2)
                {
                    return;
                }
            }

            // Each setter looks its section up again. If a lookup throws, setters that already ran
            // keep their new values and later ones keep their old.
            XmlElement raiz = doc.getRoot();

            // Missing attributes fall back to defaults: most to "", EnviarXML, CopiaSeguranca and
            // Concentrador to "0", Impressora to "TELLEVIA".
            configuracao.setNumeroSessao(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("numeroSessao") == null ? "" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("numeroSessao"));
            configuracao.setCodigoDeAtivacao(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("codigoDeAtivacao") == null ? "" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("codigoDeAtivacao"));
            configuracao.setMarcaSAT(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("marcaSAT") == null ? "" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("marcaSAT"));
            configuracao.setChaveConsulta(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("chaveConsulta") == null ? "": raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("chaveConsulta"));
            configuracao.setCPF(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("CPF") == null ? "" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("CPF"));
            configuracao.setEnviarXML(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("EnviarXML") == null ? "0" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("EnviarXML"));
            configuracao.setCopiaSeguranca(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("CopiaSeguranca") == null ? "0" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("CopiaSeguranca"));
            configuracao.setLocalArquivos(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("LocalArquivos") == null ? "" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("LocalArquivos"));
            configuracao.setConcentrador(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("Concentrador") == null ? "0" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("Concentrador"));
            // VersaoDadosEnt is passed as read, with no default, so it can be set to null.
            configuracao.setVersaoDadosEnt(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("VersaoDadosEnt"));
            configuracao.setImpressora(raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("Impressora") == null ? "TELLEVIA" : raiz.getElement("CONFIGURACAO", AttributeType.VALUE).getAttribute("Impressora"));

            identificacao.setCNPJ(raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("CNPJ") == null ? "" : raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("CNPJ"));
            identificacao.setSignAC(raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("signAC") == null ? "" : raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("signAC"));
            // numeroCaixa "001", cRegTribISSQN "1", indRatISSQN "N" and indRegra "T" match the
            // defaults GerarXmlAuxiliar writes.
            identificacao.setNumeroCaixa(raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("numeroCaixa") == null ? "001" : raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("numeroCaixa"));
            identificacao.setnNF(raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("nNF") == null ? "" : raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("nNF"));
            identificacao.setnSerie(raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("nSerie") == null ? "" : raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("nSerie"));
            identificacao.setDataHoraEmissao(raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("DataHoraEmissao") == null ? "" : raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("DataHoraEmissao"));
            identificacao.setvTotalCfe(raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("vTotalCfe") == null ? "" : raiz.getElement("IDENTIFICACAO_CFE", AttributeType.VALUE).getAttribute("vTotalCfe"));

            emitente.setCNPJ(raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("CNPJ") == null ? "" : raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("CNPJ"));
            emitente.setIE(raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("IE") == null ? "" : raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("IE"));
            emitente.setIM(raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("IM") == null ? "" : raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("IM"));
            emitente.setcRegTribISSQN(raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("cRegTribISSQN") == null ? "1" : raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("cRegTribISSQN"));
            emitente.setIndRatISSQN(raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("indRatISSQN") == null ? "N" : raiz.getElement("EMIT", AttributeType.VALUE).getAttribute("indRatISSQN"));

            produto.setIndRegra(raiz.getElement("PROD", AttributeType.VALUE).getAttribute("indRegra") == null ? "T" : raiz.getElement("PROD", AttributeType.VALUE).getAttribute("indRegra"));
            produto.setUrlQRCode(raiz.getElement("PROD", AttributeType.VALUE).getAttribute("urlQRCode") == null ? "" : raiz.getElement("PROD", AttributeType.VALUE).getAttribute("urlQRCode"));

            // ISSQN is nested one level down, inside IMPOSTO, unlike the other sections, which sit
            // directly under the root.
            XmlElement tag = raiz.getElement("IMPOSTO", AttributeType.VALUE).getElement("ISSQN", AttributeType.VALUE);

            issqn.setcNatOp(tag.getAttribute("cNatOp") == null ? "" : tag.getAttribute("cNatOp"));
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * The builder is used only to probe whether a file can be read: the parsed result is
     * discarded, and an existing readable file is never rewritten here. Nothing is done when
     * isSatNativo is true.
     */
    public void GerarXmlAuxiliar(android.content.Context context)
    {
        if(br.com.tellevia.framework.mobile.TelleviaMobile.isSatNativo())
        {
            return;
        }

        String xmlFile = "SAT_Framework.xml";

        XmlDocumentBuilder docBuilder = new XmlDocumentBuilder(0);

        try
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
            {
                docBuilder.build(new File(context.getExternalFilesDir(null).getPath() + "//IT4R", xmlFile));
            }
            else
            {
                docBuilder.build(new File(Environment.getExternalStorageDirectory(), xmlFile));
            }
        }
        catch (Exception e)
        {
            try
            {
                // The Downloads probe mirrors the fallback location in lerXmlAuxiliar, so a file
                // found there also blocks the default write.
                docBuilder.build(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), xmlFile));
            }
            catch (Exception e2)
            {
                // No readable file found: write one with default values
                auxiliar.fnAdicionarTagsXML();

                // These values mirror the fallbacks in lerXmlAuxiliar. VersaoDadosEnt gets
                // "xx.xx", the placeholder that the status query in Urano replaces with the value
                // reported by the device.
                auxiliar.numeroCaixa.setValue("001");
                auxiliar.CPFDest.setValue("");
                auxiliar.cRegTribISSQN.setValue("1");
                auxiliar.indRatISSQN.setValue("N");
                auxiliar.indRegra.setValue("T");
                auxiliar.EnviarXML.setValue("0");
                auxiliar.CopiaSeguranca.setValue("0");
                auxiliar.LocalArquivos.setValue("");
                auxiliar.Concentrador.setValue("0");
                auxiliar.VersaoDadosEnt.setValue("xx.xx");
                auxiliar.Impressora.setValue("TELLEVIA");
                auxiliar.urlQRCode.setValue("");

                Utils.gravarArquivoXml(auxiliar.DARUMAMOBILESAT, xmlFile, context);
            }
        }
    }

    /**
     * Values move from the shared objects into the element fields first; tags are then added and
     * the file written. Either stage has its own recovery path.
     */
    public static void fnGravarValorXML(android.content.Context context)
    {
        try
        {
            //PREENCHER VALORES
            auxiliar.marcaSAT.setValue(configuracao.getMarcaSAT());
            auxiliar.numeroSessao.setValue(configuracao.getNumeroSessao());
            auxiliar.codigoDeAtivacao.setValue(configuracao.getCodigoDeAtivacao());
            auxiliar.chaveConsulta.setValue(configuracao.getChaveConsulta());
            auxiliar.CPFDest.setValue(configuracao.getCPF());
            auxiliar.EnviarXML.setValue(configuracao.getEnviarXML());
            auxiliar.CopiaSeguranca.setValue(configuracao.getCopiaSeguranca());
            auxiliar.LocalArquivos.setValue(configuracao.getLocalArquivos());
            auxiliar.Concentrador.setValue(configuracao.getConcentrador());
            auxiliar.VersaoDadosEnt.setValue(configuracao.getVersaoDadosEnt());
            auxiliar.Impressora.setValue(configuracao.getImpressora());

            auxiliar.CNPJIden.setValue(identificacao.getCNPJ());
            auxiliar.signAC.setValue(identificacao.getSignAC());
            auxiliar.numeroCaixa.setValue(identificacao.getNumeroCaixa());
            auxiliar.nNF.setValue(identificacao.getnNF());
            auxiliar.nSerie.setValue(identificacao.getnSerie());
            auxiliar.DataHoraEmissao.setValue(identificacao.getDataHoraEmissao());
            auxiliar.vTotalCfe.setValue(identificacao.getvTotalCfe());

            auxiliar.CNPJEmit.setValue(emitente.getCNPJ());
            auxiliar.IEEmit.setValue(emitente.getIE());
            auxiliar.IMEmit.setValue(emitente.getIM());
            auxiliar.cRegTribISSQN.setValue(emitente.getcRegTribISSQN());
            auxiliar.indRatISSQN.setValue(emitente.getIndRatISSQN());

            auxiliar.indRegra.setValue(produto.getIndRegra());
            auxiliar.urlQRCode.setValue(produto.getUrlQRCode());

            auxiliar.cNatOp.setValue(issqn.getcNatOp());

        }
        catch(Exception e1)
        {
            // When copying fails, verificaArqErro runs on the file and the whole save restarts by
            // calling this method again; this retry does not go through regravandoXml.
            Utils.verificaArqErro("SAT_Framework.xml", context);

            fnGravarValorXML(context);

            return;
        }

        try
        {
            // fnAdicionarTagsXML runs after the values are set and before the root is written.
            auxiliar.fnAdicionarTagsXML();
            Utils.gravarArquivoXml(auxiliar.DARUMAMOBILESAT, "SAT_Framework.xml", context);
        }
        catch (Exception e1)
        {
            try
            {
                // First fallback: call limpar on the root element and write that element instead.
                XmlElement elementoRaiz = auxiliar.DARUMAMOBILESAT.getElementoRaiz();

                elementoRaiz.limpar();

                Utils.gravarArquivoXml(elementoRaiz, "SAT_Framework.xml", context);
            }
            catch (Exception e2)
            {
                // If that also fails, verificaArqErro runs and the whole save restarts once.
                if (regravandoXml)
                {
                    return;
                }

                // Set before the retry and reset in finally, even if the retry throws, so a
                // failure nested inside the retry returns above instead of recursing again.
                regravandoXml = true;

                try
                {
                    Utils.verificaArqErro("SAT_Framework.xml", context);

                    fnGravarValorXML(context);
                }
                finally
                {
                    regravandoXml = false;
                }

                return;
            }
        }
    }
}
