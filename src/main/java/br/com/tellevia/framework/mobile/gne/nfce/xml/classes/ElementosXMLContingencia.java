/*
 * Holds three XML elements, SubstituirDocumento, nNF and serie; vinculaXml adds nNF and then serie
 * as children of SubstituirDocumento, which the constructor does not do.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import xml.XmlElement;

public class ElementosXMLContingencia {

	public XmlElement SubstituirDocumento;
	public XmlElement nNF;
	public XmlElement serie;
	
	public ElementosXMLContingencia() {		
		SubstituirDocumento = new XmlElement("SubstituirDocumento");
		nNF = new XmlElement("nNF");
		serie = new XmlElement("serie");		
	}
	
	public void vinculaXml() {
		SubstituirDocumento.children.add(nNF);
		SubstituirDocumento.children.add(serie);		
	}
	
}
