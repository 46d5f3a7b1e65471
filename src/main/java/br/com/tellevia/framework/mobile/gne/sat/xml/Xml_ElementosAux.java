package br.com.tellevia.framework.mobile.gne.sat.xml;

import xmlmodel.XmlElement;

public class Xml_ElementosAux {

	XmlElement DARUMAMOBILESAT = new XmlElement("DARUMAMOBILESAT");

	XmlElement CONFIGURACAO = new XmlElement("CONFIGURACAO");
	XmlElement marcaSAT = new XmlElement("marcaSAT");
	XmlElement numeroSessao = new XmlElement("numeroSessao");
	XmlElement codigoDeAtivacao = new XmlElement("codigoDeAtivacao");	
	XmlElement chaveConsulta = new XmlElement("chaveConsulta");
	/**
	 * Java names differ from element names where a tag repeats: CPFDest is "CPF", while CNPJIden
	 * and CNPJEmit are both "CNPJ" under different sections.
	 */
	XmlElement CPFDest = new XmlElement("CPF");
	XmlElement EnviarXML = new XmlElement("EnviarXML");
	XmlElement CopiaSeguranca = new XmlElement("CopiaSeguranca");
	XmlElement LocalArquivos = new XmlElement("LocalArquivos");
	XmlElement Concentrador = new XmlElement("Concentrador");
	XmlElement VersaoDadosEnt = new XmlElement("VersaoDadosEnt");
	XmlElement Impressora = new XmlElement("Impressora");	

	XmlElement IDENTIFICACAO_CFE = new XmlElement("IDENTIFICACAO_CFE");
	XmlElement CNPJIden = new XmlElement("CNPJ");
	XmlElement signAC = new XmlElement("signAC");
	XmlElement numeroCaixa = new XmlElement("numeroCaixa");
	XmlElement nNF = new XmlElement("nNF");
	XmlElement nSerie = new XmlElement("nSerie");
	XmlElement DataHoraEmissao = new XmlElement("DataHoraEmissao");
	XmlElement vTotalCfe = new XmlElement("vTotalCfe");


	XmlElement EMIT = new XmlElement("EMIT");
	XmlElement CNPJEmit = new XmlElement("CNPJ");
	XmlElement IEEmit = new XmlElement("IE");
	XmlElement IMEmit = new XmlElement("IM");
	XmlElement cRegTribISSQN = new XmlElement("cRegTribISSQN");
	XmlElement indRatISSQN = new XmlElement("indRatISSQN");


	XmlElement PROD = new XmlElement("PROD");
	XmlElement indRegra = new XmlElement("indRegra");
	XmlElement urlQRCode = new XmlElement("urlQRCode");

	XmlElement IMPOSTO = new XmlElement("IMPOSTO");
	XmlElement ISSQN = new XmlElement("ISSQN");
	XmlElement cNatOp = new XmlElement("cNatOp");

	/**
	 * Appends each child in field order, which fixes the element order in the tree. It does not
	 * check for existing children, so a second call on the same instance adds every element again.
	 */
	public void fnAdicionarTagsXML () {

		DARUMAMOBILESAT.children.add(CONFIGURACAO);
		CONFIGURACAO.children.add(marcaSAT);
		CONFIGURACAO.children.add(numeroSessao);
		CONFIGURACAO.children.add(codigoDeAtivacao);
		CONFIGURACAO.children.add(chaveConsulta);
		CONFIGURACAO.children.add(CPFDest);
		CONFIGURACAO.children.add(EnviarXML);
		CONFIGURACAO.children.add(CopiaSeguranca);
		CONFIGURACAO.children.add(LocalArquivos);
		CONFIGURACAO.children.add(Concentrador);
		CONFIGURACAO.children.add(VersaoDadosEnt);
		CONFIGURACAO.children.add(Impressora);

		DARUMAMOBILESAT.children.add(IDENTIFICACAO_CFE);
		IDENTIFICACAO_CFE.children.add(CNPJIden);
		IDENTIFICACAO_CFE.children.add(signAC);
		IDENTIFICACAO_CFE.children.add(numeroCaixa);
		IDENTIFICACAO_CFE.children.add(nNF);
		IDENTIFICACAO_CFE.children.add(nSerie);
		IDENTIFICACAO_CFE.children.add(DataHoraEmissao);
		IDENTIFICACAO_CFE.children.add(vTotalCfe);

		DARUMAMOBILESAT.children.add(EMIT);
		EMIT.children.add(CNPJEmit);
		EMIT.children.add(IEEmit);
		EMIT.children.add(IMEmit);
		EMIT.children.add(cRegTribISSQN);
		EMIT.children.add(indRatISSQN);

		DARUMAMOBILESAT.children.add(PROD);
		PROD.children.add(indRegra);
		PROD.children.add(urlQRCode);

		DARUMAMOBILESAT.children.add(IMPOSTO);
		IMPOSTO.children.add(ISSQN);
		// cNatOp sits one level deeper than the other leaves, under ISSQN inside IMPOSTO.
		ISSQN.children.add(cNatOp);

	}
}
