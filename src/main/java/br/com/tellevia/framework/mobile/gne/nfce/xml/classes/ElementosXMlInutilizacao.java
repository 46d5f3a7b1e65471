/*
 * Builds the element set for an Inutilizacao document. The constructor creates the root and eight
 * child elements with their tag names, and vinculaXml adds all eight as children of the root in a
 * fixed sequence.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import xml.XmlElement;

public class ElementosXMlInutilizacao {

	public XmlElement inutilizacao;
	public XmlElement modeloDocumento;
	public XmlElement versao;
	public XmlElement cnpjEmissor;
	public XmlElement ambiente;
	public XmlElement numeroInicial;
	public XmlElement numeroFinal;
	public XmlElement serie;
	public XmlElement justificativa;

	public ElementosXMlInutilizacao() {
		inutilizacao = new XmlElement("Inutilizacao");
		modeloDocumento = new XmlElement("ModeloDocumento");
		versao = new XmlElement("Versao");
		cnpjEmissor = new XmlElement("CnpjEmissor");
		// The ambiente field is written with the tag name tpAmb, not Ambiente.
		ambiente = new XmlElement("tpAmb");
		numeroInicial = new XmlElement("NumeroInicial");
		numeroFinal = new XmlElement("NumeroFinal");
		serie = new XmlElement("Serie");
		justificativa = new XmlElement("Justificativa");

	}

	/**
	 * Linking is kept out of the constructor, so the elements stay unconnected until this method
	 * runs.
	 */
	public void vinculaXml() {
		inutilizacao.children.add(modeloDocumento);
		inutilizacao.children.add(versao);
		inutilizacao.children.add(cnpjEmissor);
		inutilizacao.children.add(ambiente);
		inutilizacao.children.add(numeroInicial);
		inutilizacao.children.add(numeroFinal);
		inutilizacao.children.add(serie);
		inutilizacao.children.add(justificativa);
	}

}
