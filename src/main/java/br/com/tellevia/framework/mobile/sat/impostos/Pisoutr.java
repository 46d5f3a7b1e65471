package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * Contém os objetos para passagem dos códigos relacionados à tag PISOutr do imposto PIS (Programa de Integração Social).
 */
@m_2(elements = {"CST", "vBC", "pPIS", "qBCProd", "vAliqProd"})
@b_2
public class Pisoutr {

	@d_2
	private String CST;
	@d_2
	private String vBC;
	@d_2
	private String pPIS;
	@d_2
	private String qBCProd;
	@d_2
	private String vAliqProd;
	
	/**
	 * Construtor da class {@link Pisoutr}
	 * 
	 *<br> Inicializa CST, pPIS e vAliqProd vazios
	 */
	public Pisoutr(boolean isControle) {
		CST = "";
		pPIS = "";
		vAliqProd = "";
	}
	
	public Pisoutr() {
	}

	/** Preencha as informações do PISOutr
	 * @param CST: Código de tributação de PIS < string[2] >
	 * @param 	pPIS: Alíquota do PIS < 0.0000 > (vazio para usar vAliqProd)
	 * @param vAliqProd: Valor alíquota, até 11 dígitos inteiros e 4 decimais
	 * @throws TelleviaCheckedException se CST, pPIS ou vAliqProd forem inválidos
	 */
	public Pisoutr(String CST, String pPIS, String vAliqProd) throws TelleviaCheckedException {
		// An empty pPIS or vAliqProd skips normalization, so validaParametros can still see that
		// it is empty. A null value for either throws NullPointerException.
		if(!pPIS.isEmpty())
			pPIS = trataParametropPIS(pPIS);
		if(!vAliqProd.isEmpty())
			vAliqProd = trataParametrovAliqProd(vAliqProd);
		validaParametros(CST, pPIS, vAliqProd);
		this.CST = CST;
		this.pPIS = pPIS;
		this.vAliqProd = vAliqProd;
	}
	private String trataParametropPIS(String paramPPis) {
		paramPPis = paramPPis.replace(',', '.');
		// Only 0.d to 0.ddd are padded to 0.dddd. A value such as "1,5" becomes "1.5" and is then
		// rejected.
		if(paramPPis.matches("0\\.\\d"))
			paramPPis = paramPPis.concat("000");
		else if(paramPPis.matches("0\\.\\d{2}"))
			paramPPis = paramPPis.concat("00");
		else if(paramPPis.matches("0\\.\\d{3}"))
			paramPPis = paramPPis.concat("0");
		return paramPPis;
	}
	
	private String trataParametrovAliqProd(String vAliqProd) {
		// Pads to four decimals when the integer part has 1 to 11 digits, e.g. "12" becomes
		// "12.0000" and "3,5" becomes "3.5000". Longer integer parts or more decimals are returned
		// unchanged.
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
	
	// A non-empty pPIS must be 0.dddd, and vAliqProd is then not checked. An empty pPIS makes
	// vAliqProd mandatory in the form of 1 to 11 digits plus four decimals. If both are empty,
	// validation fails on vAliqProd.
	private void validaParametros(String CST, String pPIS, String vAliqProd) throws TelleviaCheckedException {
		//se pPIS tiver valor necessita estar no formato correto
		if(CST.matches("\\d{2}")){
			if(pPIS.isEmpty()){
				if((!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))){
					throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
				}
			}
			else if((!pPIS.matches("0\\.\\d{4}"))){
				throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (pPIS).");
			}
		}
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
	}
	
	public void completaXml(){
		// vBC and qBCProd are left as they are, since completaDadosImposto supplies them.
		if (CST == null)
			CST = "";
		if (pPIS == null)
			pPIS = "";
		if (vAliqProd == null)
			vAliqProd = "";
	}
	
	/**
	* Método utilizado para recuperar o código de tributação pisoutr
	* @return
	*/
	public String getCST() {
		return CST;
	}

	/**
	* Configura o código de tributação pisoutr
	* @param cst
	*/
	public void setCST(String cst) {
		this.CST = cst;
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
