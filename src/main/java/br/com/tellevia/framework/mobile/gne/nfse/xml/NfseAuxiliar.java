/*
 * Holds the NFS-e settings from the NFSe root as named values, with each getter and setter passing
 * its tag name to the TagsNfse base. NFSe reads getTpAmb when building a consultation. When it
 * generates the envio XML, it overwrites IteListServico, ValAliqISS, Cnae and TributMunicipio with
 * the last non-empty values found in the sold items.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

/** Configuracao da NFS-e, tags diretas da raiz NFSe do GSE_Framework.xml. */
public class NfseAuxiliar extends TagsNfse {

	public NfseAuxiliar() {
		// Tag strings are case-sensitive and must match the file, while several accessors are
		// renamed: getAliqIss uses ValAliqISS, getTimeOut uses TimeoutRet and getEmpck uses EmpCK.
		super("NFSe", "incCult", "natOp", "Operacao", "OPtSn", "EmpCK", "EmpPK", "EmpCO", "rpsNumero",
				"rpsSerie", "rpsTipo", "Status", "tpAmb", "EstadoCFe", "ValAliqISS", "Tributavel",
				"RespRetencao", "TributMunicipio", "IteListServico", "Cnae", "xml", "TimeoutRet",
				"ImpressaoCompleta", "HistoricoXML", "LocalArquivos");
	}

	public String getIncCult() { return valor("incCult"); }
	public void setIncCult(String s) { valor("incCult", s); }
	public String getNatOp() { return valor("natOp"); }
	public void setNatOp(String s) { valor("natOp", s); }
	public String getOperacao() { return valor("Operacao"); }
	public void setOperacao(String s) { valor("Operacao", s); }
	public String getOPtSn() { return valor("OPtSn"); }
	public void setOPtSn(String s) { valor("OPtSn", s); }
	public String getEmpck() { return valor("EmpCK"); }
	public void setEmpck(String s) { valor("EmpCK", s); }
	public String getEmppk() { return valor("EmpPK"); }
	public void setEmppk(String s) { valor("EmpPK", s); }
	public String getEmpco() { return valor("EmpCO"); }
	public void setEmpco(String s) { valor("EmpCO", s); }
	public String getRpsNumero() { return valor("rpsNumero"); }
	public void setRpsNumero(String s) { valor("rpsNumero", s); }
	public String getRpsSerie() { return valor("rpsSerie"); }
	public void setRpsSerie(String s) { valor("rpsSerie", s); }
	public String getRpsTipo() { return valor("rpsTipo"); }
	public void setRpsTipo(String s) { valor("rpsTipo", s); }
	public String getStatus() { return valor("Status"); }
	public void setStatus(String s) { valor("Status", s); }
	/**
	 * consultaNFSe copies this value into the tpAmb of the consultation XML.
	 */
	public String getTpAmb() { return valor("tpAmb"); }
	public void setTpAmb(String s) { valor("tpAmb", s); }
	/**
	 * EstadoCFe is the step state that NFSe checks: 0 or 5 allow opening (which sets 1), 1 or 2
	 * allow selling (which sets 2), and 2 allows closing (which sets 5).
	 */
	public String getEstadoCfe() { return valor("EstadoCFe"); }
	public void setEstadoCfe(String s) { valor("EstadoCFe", s); }
	/**
	 * ValAliqISS is the default rate that an item uses when it has none, and setAliqIss then
	 * replaces it with the stored rate of the last item. For example, items with rates 2 and 5
	 * leave 5.
	 */
	public String getAliqIss() { return valor("ValAliqISS"); }
	public void setAliqIss(String s) { valor("ValAliqISS", s); }
	public String getTributavel() { return valor("Tributavel"); }
	public void setTributavel(String s) { valor("Tributavel", s); }
	public void setRespRet(String s) { valor("RespRetencao", s); }
	public String getTributMun() { return valor("TributMunicipio"); }
	public void setTributMun(String s) { valor("TributMunicipio", s); }
	public String getIteListServ() { return valor("IteListServico"); }
	public void setIteListServ(String s) { valor("IteListServico", s); }
	public String getCnae() { return valor("Cnae"); }
	public void setCnae(String s) { valor("Cnae", s); }
	/**
	 * xml holds the link that NFSe prints after "Consulte a NFS-e em:" on the receipt, only when
	 * it is not blank.
	 */
	public String getXml() { return valor("xml"); }
	public void setXml(String s) { valor("xml", s); }
	public String getTimeOut() { return valor("TimeoutRet"); }
	public void setTimeOut(String s) { valor("TimeoutRet", s); }
	public String getImpressaoCompleta() { return valor("ImpressaoCompleta"); }
	public void setImpressaoCompleta(String s) { valor("ImpressaoCompleta", s); }
	public String getHistoricoXML() { return valor("HistoricoXML"); }
	public void setHistoricoXML(String s) { valor("HistoricoXML", s); }
	public String getLocalArquivos() { return valor("LocalArquivos"); }
	public void setLocalArquivos(String s) { valor("LocalArquivos", s); }
}
