/*
 * Keeps the service provider's identification (CNPJ, CPF, IE, IM, trade and legal names) as named
 * tag values, exposed through paired getters and setters.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

/** Dados do prestador do servico, grupo Prestador do GSE_Framework.xml. */
public class Prestador extends TagsNfse {

	public Prestador() {
		// These names are the group's tags; each accessor below uses the same spelling, including
		// upper-case IE and IM.
		super("Prestador", "Cnpj", "Cpf", "IE", "IM", "xFant", "xNome");
	}

	public String getCnpj() { return valor("Cnpj"); }
	public void setCnpj(String s) { valor("Cnpj", s); }
	public String getCpf() { return valor("Cpf"); }
	public void setCpf(String s) { valor("Cpf", s); }
	public String getIe() { return valor("IE"); }
	public void setIe(String s) { valor("IE", s); }
	public String getIm() { return valor("IM"); }
	public void setIm(String s) { valor("IM", s); }
	public String getxFant() { return valor("xFant"); }
	public void setxFant(String s) { valor("xFant", s); }
	public String getxNome() { return valor("xNome"); }
	public void setxNome(String s) { valor("xNome", s); }
}
