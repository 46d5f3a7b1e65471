/*
 * Builds the three-level element tree for an EnvioEvento document. The constructor creates all
 * eighteen elements unlinked, and vincularXml attaches them. EnvioEvento holds ModeloDocumento,
 * Versao and Evento; Evento holds five fields plus EveInf; EveInf holds four fields plus Evedet;
 * Evedet holds EveDesc, an optional EvenProt and EvexJust. retirarElemento removes a node from the
 * children of EnvioEvento.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import xml.XmlElement;

public class ElementosXmlCancelamento {

	public XmlElement EnvioEvento; //raiz
	public XmlElement ModeloDocumento;
	public XmlElement Versao;
	public XmlElement Evento;
	public XmlElement NtfCnpjEmissor;
	public XmlElement NtfNumero;
	public XmlElement NtfSerie;
	public XmlElement tpAmb;
	public XmlElement ChaAcesso;
	public XmlElement EveInf;
	public XmlElement EveDh;
	public XmlElement EveFusoHorario;
	public XmlElement EveTp;
	public XmlElement EvenSeq;
	public XmlElement Evedet;
	public XmlElement EveDesc;
	public XmlElement EvenProt;
	public XmlElement EvexJust;
	
	public ElementosXmlCancelamento() {
		EnvioEvento = new XmlElement("EnvioEvento");
		ModeloDocumento = new XmlElement("ModeloDocumento");
		Versao = new XmlElement("Versao");
		Evento = new XmlElement("Evento");
		NtfCnpjEmissor = new XmlElement("NtfCnpjEmissor");
		NtfNumero = new XmlElement("NtfNumero");
		NtfSerie = new XmlElement("NtfSerie");
		tpAmb = new XmlElement("tpAmb");
		ChaAcesso = new XmlElement("ChaAcesso");
		EveInf = new XmlElement("EveInf");
		EveDh = new XmlElement("EveDh");
		EveFusoHorario = new XmlElement("EveFusoHorario");
		EveTp = new XmlElement("EveTp");
		EvenSeq = new XmlElement("EvenSeq");
		Evedet = new XmlElement("Evedet");
		EveDesc = new XmlElement("EveDesc");
		EvenProt = new XmlElement("EvenProt");
		EvexJust = new XmlElement("EvexJust");
		
	}

	/**
	 * With cancelamento true, Evedet gets three children: EveDesc, EvenProt and EvexJust. With
	 * false it gets two, EveDesc and EvexJust, and EvenProt stays created but detached.
	 */
	public void vincularXml(boolean cancelamento) {
		
		// preenche subNiveis de EnvioEvento
		EnvioEvento.children.add(ModeloDocumento);
		EnvioEvento.children.add(Versao);
		EnvioEvento.children.add(Evento);

		// preenche subNiveis de Evento
		Evento.children.add(NtfCnpjEmissor);
		Evento.children.add(NtfNumero);
		Evento.children.add(NtfSerie);
		Evento.children.add(tpAmb);
		Evento.children.add(ChaAcesso);
		Evento.children.add(EveInf);
		
		// preenche subNiveis de EveInf
		EveInf.children.add(EveDh);
		EveInf.children.add(EveFusoHorario);
		EveInf.children.add(EveTp);
		EveInf.children.add(EvenSeq);
		EveInf.children.add(Evedet);

		// preenche subniveis de Evedet
		Evedet.children.add(EveDesc);

		// EvenProt somente quando o parametro for verdadeiro; EvexJust sempre
		if (cancelamento) {
			Evedet.children.add(EvenProt);
		}

		// EvexJust is added to Evedet after the optional EvenProt in both cases.
		Evedet.children.add(EvexJust);		
		
	}

	/**
	 * Passes xmlElement to remove on the children of EnvioEvento and returns its result. After
	 * vincularXml that list holds ModeloDocumento, Versao and Evento, not the deeper nodes.
	 */
	public boolean retirarElemento(XmlElement xmlElement) {
		return EnvioEvento.children.remove(xmlElement);
	}

}
