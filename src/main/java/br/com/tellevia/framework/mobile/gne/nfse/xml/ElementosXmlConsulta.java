package br.com.tellevia.framework.mobile.gne.nfse.xml;

import xmldom.XmlElement;

/**
 * Flat query request: a Consulta root with ten direct children and no nesting.
 */
class ElementosXmlConsulta {

    XmlElement consulta = new XmlElement("Consulta");
    XmlElement modDoc = new XmlElement("ModeloDocumento");
    XmlElement versao = new XmlElement("Versao");
    XmlElement tpAmb = new XmlElement("tpAmb");
    XmlElement cnpjEmissor = new XmlElement("CnpjEmissor");
    XmlElement numIni = new XmlElement("NumeroInicial");
    XmlElement numFinal = new XmlElement("NumeroFinal");
    XmlElement serie = new XmlElement("Serie");
    XmlElement chaAcesso = new XmlElement("ChaveAcesso");
    XmlElement dataEmiIni = new XmlElement("DataEmissaoInicial");
    XmlElement dataEmiFinal = new XmlElement("DataEmissaoFinal");
    
    public ElementosXmlConsulta() {
    }
    
    /**
     * The order of the add calls fixes the order of the tags under Consulta.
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
