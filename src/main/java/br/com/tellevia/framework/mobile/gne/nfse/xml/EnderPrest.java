/*
 * Holds the provider's address as named values of the enderPrest group, with each getter and
 * setter pair reading or writing one tag through the TagsNfse base.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

/** Endereco do prestador, grupo Prestador\enderPrest do GSE_Framework.xml. */
public class EnderPrest extends TagsNfse {

	public EnderPrest() {
		// The strings after the group name are the tags this group holds, and each accessor below
		// passes one of them verbatim.
		super("enderPrest", "tpEnd", "xLgr", "nro", "xBairro", "cMun", "UF", "CEP", "Email");
	}

	public String getTpEnd() { return valor("tpEnd"); }
	public void setTpEnd(String s) { valor("tpEnd", s); }
	public String getxLgr() { return valor("xLgr"); }
	public void setxLgr(String s) { valor("xLgr", s); }
	public String getNro() { return valor("nro"); }
	public void setNro(String s) { valor("nro", s); }
	public String getxBairro() { return valor("xBairro"); }
	public void setxBairro(String s) { valor("xBairro", s); }
	public String getcMun() { return valor("cMun"); }
	public void setcMun(String s) { valor("cMun", s); }
	/**
	 * The tag string chooses the value, not the method name: getUf reads "UF" and getCep reads
	 * "CEP".
	 */
	public String getUf() { return valor("UF"); }
	public void setUf(String s) { valor("UF", s); }
	public String getCep() { return valor("CEP"); }
	public void setCep(String s) { valor("CEP", s); }
	public String getEmail() { return valor("Email"); }
	public void setEmail(String s) { valor("Email", s); }
}
