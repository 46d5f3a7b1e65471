/*
 * Holds the elements of a query document under a Consulta root and links them in order when
 * vinculaXml is called; callers fill the text of the public fields.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import xmldom.XmlElement;

public class ElementosXmlConsulta {

    public XmlElement consulta = new XmlElement("Consulta");
    public XmlElement modDoc = new XmlElement("ModeloDocumento");
    public XmlElement versao = new XmlElement("Versao");
    public XmlElement tpAmb = new XmlElement("tpAmb");
    public XmlElement cnpjEmissor = new XmlElement("CnpjEmissor");
    public XmlElement numIni = new XmlElement("NumeroInicial");
    public XmlElement numFinal = new XmlElement("NumeroFinal");
    public XmlElement serie = new XmlElement("Serie");
    public XmlElement chaAcesso = new XmlElement("ChaveAcesso");
    /**
     * These two are package-private, so only code in this package can set the emission date range,
     * though vinculaXml still adds them.
     */
    XmlElement dataEmiIni = new XmlElement("DataEmissaoInicial");
    XmlElement dataEmiFinal = new XmlElement("DataEmissaoFinal");
    
    public ElementosXmlConsulta() {
    }
    
    /**
     * Adds all ten elements in declaration order; no text is set here.
     */
    public void vinculaXml(){
    	consulta.children.add(modDoc);
    	consulta.children.add(versao);
    	consulta.children.add(tpAmb);
    	consulta.children.add(cnpjEmissor);
    	consulta.children.add(numIni);
    	consulta.children.add(numFinal);
    	consulta.children.add(serie);
    	consulta.children.add(chaAcesso);
    	consulta.children.add(dataEmiIni);
    	consulta.children.add(dataEmiFinal);
    }
}
