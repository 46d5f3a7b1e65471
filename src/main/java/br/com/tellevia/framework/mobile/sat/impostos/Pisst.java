package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * Contém os objetos para passagem dos códigos relacionados à tag PISST do imposto PIS (Programa de Integração Social).
 */
@m_2(elements = {"vBC", "pPIS", "qBCProd", "vAliqProd"})
@b_2
public class Pisst {

	@d_2
	private String vBC;
	@d_2
	private String pPIS;
	@d_2
	private String qBCProd;
	@d_2
	private String vAliqProd;
	
	/**
	 * Construtor da class {@link Pisst}
	 * 
	 *<br> Inicializa pPIS e vAliqProd vazios
	 */
	public Pisst(boolean isControle) {
		pPIS = "";
		vAliqProd = "";
	}
	
	public Pisst() {
	}

	/** Preencha as informações do PISST
	 * @param 	pPIS: Alíquota do PIS < 0.0000 > (vazio para usar vAliqProd)
	 * @param vAliqProd: Valor alíquota, até 11 dígitos inteiros e 4 decimais
	 * @throws TelleviaCheckedException se pPIS ou vAliqProd forem inválidos
	 */
	public Pisst(String pPIS, String vAliqProd) throws TelleviaCheckedException {
		// This group has no CST, so only pPIS and vAliqProd are checked. Empty values skip
		// normalization so validation can tell which path applies. A null value throws
		// NullPointerException.
		if(!pPIS.isEmpty())
			pPIS = trataParametropPIS(pPIS);
		if(!vAliqProd.isEmpty())
			vAliqProd = trataParametrovAliqProd(vAliqProd);
		validaParametro(pPIS, vAliqProd);
		this.pPIS = pPIS;
		this.vAliqProd = vAliqProd;
	}
	
	private String trataParametropPIS(String paramPPis) {
		// A pPIS of 1 or more, e.g. "1,5", is not padded and fails validation.
		paramPPis = paramPPis.replace(',', '.');
		if(paramPPis.matches("0\\.\\d"))
			paramPPis = paramPPis.concat("000");
		else if(paramPPis.matches("0\\.\\d{2}"))
			paramPPis = paramPPis.concat("00");
		else if(paramPPis.matches("0\\.\\d{3}"))
			paramPPis = paramPPis.concat("0");
		return paramPPis;
	}
	
	private String trataParametrovAliqProd(String vAliqProd) {
		vAliqProd = vAliqProd.replace(',', '.');
		if(vAliqProd.matches("\\d{1,11}"))
			vAliqProd = vAliqProd.concat(".0000");
		else if(vAliqProd.matches("\\d{1,11}\\.\\d"))
			vAliqProd = vAliqProd.concat("000");
		else if(vAliqProd.matches("\\d{1,11}\\.\\d{2}"))
			vAliqProd = vAliqProd.concat("00");
		else if(vAliqProd.matches("\\d{1,11}\\.\\d{3}"))
			vAliqProd = vAliqProd.concat("0");
		return vAliqProd;
	}
	
	// A non-empty pPIS must match 0.dddd, and vAliqProd is then not checked. With pPIS empty,
	// vAliqProd must have 1 to 11 digits and four decimals, e.g. "7" normalized to "7.0000"
	// passes. If both are empty, validation fails on vAliqProd.
	private void validaParametro(String pPIS, String vAliqProd) throws TelleviaCheckedException {
		if(pPIS.isEmpty()){
			if((!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))){
				throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
			}
		}
		else if((!pPIS.matches("0\\.\\d{4}"))){
			throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (pPIS).");
		}
	}
	
	public void completaXml(){
		// vBC and qBCProd are left as they are, since completaDadosImposto supplies them.
		if (pPIS == null)
			pPIS = "";
		if (vAliqProd == null)
			vAliqProd = "";
	}
	
	/**
	* Método utilizado para recuperar Alíquota do PIS < 0.0000 >
	* @return
	*/
	public String getpPIS() {
		return pPIS;
	}
	
	/**
	* Configura Alíquota do PIS < 0.0000 >
	* @param pPIS
	*/
	public void setpPIS(String pPIS) {
		this.pPIS = pPIS;
	}

	/**
	* Método utilizado para recuperar o valor alíquota (vAliqProd)
	* @return
	*/
	public String getvAliqProd() {
		return vAliqProd;
	}
	
	/**
	* Configura o vAliqProd, valor alíquota
	* @param vAliqProd
	*/
	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}

	
	/**
	* Método utilizado para recuperar o Valor da Base de Cálculo do PIS.
	* @return
	*/
	public String getvBC() {
		return vBC;
	}

	/**
	* Configura o Valor da Base de Cálculo do PIS.
	* @param vBC
	*/
	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	
	/**
	* Método utilizado para recuperar a quantidade para base de cálculo (qBCProd).
	* @return
	*/
	public String getqBCProd() {
		return qBCProd;
	}

	/**
	* Configura a quantidade para base de cálculo (qBCProd).
	* @param qBCProd
	*/
	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}
	
	/**
	 * Método utilizado para preencher detalhes de impostos, para ser utilizado somente internamente
	 * na API, e não será possível o preenchimento através da criação de um objeto.
	 * <br><br>
	 *@param {@link String} qBCProd
	 *@param {@link String} vBC
	 */
	public void completaDadosImposto(String qBCProd, String vBC){
		this.qBCProd = qBCProd;
		this.vBC = vBC;
	}
}
