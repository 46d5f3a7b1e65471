/*
 * Holds one XmlElement per value of the auxiliary settings document, each created once with its
 * tag name, and arranges them into a tree when vinculaXml is called. The fields act as reusable
 * nodes: callers set their text and then write the NFSe root, so the same element objects carry
 * both the values and the structure. Until vinculaXml runs, each element stands alone and the NFSe
 * root has no children.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import xmldom.XmlElement;

class ElementosXmlAuxiliar {

	public ElementosXmlAuxiliar() {
	}

    /**
     * Root of the tree; every other field ends up below it, either directly or through Prestador
     * and enderPrest.
     */
    XmlElement nfse = new XmlElement("NFSe");
    
    XmlElement emppk = new XmlElement ("EmpPK");    
    XmlElement empck = new XmlElement ("EmpCK");
    XmlElement empco = new XmlElement ("EmpCO");
    XmlElement rpsNumero = new XmlElement ("rpsNumero");
    XmlElement rpsSerie = new XmlElement ("rpsSerie");
    XmlElement rpsTipo = new XmlElement ("rpsTipo");
    
    XmlElement natOp = new XmlElement ("natOp");
    XmlElement operacao = new XmlElement ("Operacao");
    XmlElement optSn = new XmlElement ("OPtSn");
    XmlElement incCult = new XmlElement ("incCult");
    XmlElement status = new XmlElement ("Status");
    XmlElement tpAmb =  new XmlElement ("tpAmb");    
    XmlElement estadoCfe =  new XmlElement ("EstadoCFe");
    XmlElement localArquivos =  new XmlElement ("LocalArquivos");    
    
    //Prestador
    XmlElement Prestador = new XmlElement ("Prestador");
    /**
     * Provider fields; vinculaXml places these under Prestador rather than under the root.
     */
    XmlElement cnpj = new XmlElement ("Cnpj");
    XmlElement cpf = new XmlElement ("Cpf");
    XmlElement xNome = new XmlElement ("xNome");
    XmlElement xFant = new XmlElement ("xFant");
    XmlElement im = new XmlElement ("IM");
    XmlElement ie = new XmlElement ("IE");

	//EnderPrest
    XmlElement enderPrest = new XmlElement ("enderPrest");
    /**
     * Address fields; these go one level deeper, under enderPrest inside Prestador.
     */
    XmlElement tpEnd = new XmlElement ("tpEnd");
    XmlElement xLgr= new XmlElement ("xLgr");
    XmlElement nro = new XmlElement ("nro");
    XmlElement xBairro = new XmlElement ("xBairro");
    XmlElement cMun = new XmlElement ("cMun");
    XmlElement uf = new XmlElement ("UF");
    XmlElement cep = new XmlElement ("CEP");
    XmlElement email = new XmlElement ("Email");
    
    /**
     * Remaining root-level values; vinculaXml appends them after Prestador, in an order that
     * differs from the declaration order here.
     */
    XmlElement aliqIss = new XmlElement ("ValAliqISS");
    XmlElement tributMun = new XmlElement ("TributMunicipio");
    XmlElement iteListServ = new XmlElement ("IteListServico");
    XmlElement xml = new XmlElement ("xml");  
    XmlElement timeoutRet = new XmlElement("TimeoutRet");
    XmlElement impressaoCompleta = new XmlElement("ImpressaoCompleta");
    XmlElement Cnae = new XmlElement("Cnae");  
    XmlElement tribut = new XmlElement ("Tributavel");
    XmlElement historicoXML = new XmlElement("HistoricoXML");
    

    /**
     * Appends children in a fixed sequence, which becomes the element order in the written
     * document, so rpsNumero comes ahead of EmpPK. Nesting has three levels: NFSe holds Prestador,
     * which holds enderPrest. It only adds children and sets no text, so values can be filled in
     * before or after the call.
     */
    public void vinculaXml(){
    	nfse.children.add(rpsNumero);
    	nfse.children.add(emppk);
    	nfse.children.add(empck);
    	nfse.children.add(empco);
    	nfse.children.add(rpsSerie);
    	nfse.children.add(rpsTipo);
    	nfse.children.add(natOp);
    	nfse.children.add(operacao);
    	nfse.children.add(optSn);
    	nfse.children.add(incCult);
    	nfse.children.add(status);
    	nfse.children.add(tpAmb);
    	nfse.children.add(estadoCfe);
    	nfse.children.add(localArquivos);
    	
    	// Prestador is added to the root before its own children; because the same object is
    	// referenced, the children added afterwards still appear under it.
    	nfse.children.add(Prestador);
    	Prestador.children.add(cnpj);
    	Prestador.children.add(cpf);
    	Prestador.children.add(xNome);
    	Prestador.children.add(xFant);
    	Prestador.children.add(im);
    	Prestador.children.add(ie);
    	
    	Prestador.children.add(enderPrest); 
    	enderPrest.children.add(tpEnd);
    	enderPrest.children.add(xLgr);
    	enderPrest.children.add(nro);
    	enderPrest.children.add(xBairro);
    	enderPrest.children.add(cMun);
    	enderPrest.children.add(uf);
    	enderPrest.children.add(cep);
    	enderPrest.children.add(email);
    	
    	nfse.children.add(tribut);
    	nfse.children.add(aliqIss);
    	nfse.children.add(Cnae);
    	nfse.children.add(tributMun);
    	nfse.children.add(iteListServ);
    	nfse.children.add(xml);
    	nfse.children.add(timeoutRet);
    	nfse.children.add(impressaoCompleta);
    	nfse.children.add(historicoXML);
    }
}
