package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * Contém os objetos para passagem dos códigos relacionados à tag PISQtde do imposto PIS (Programa de Integração Social).
 */
@m_2(elements = {"CST", "qBCProd", "vAliqProd"})
@b_2
public class Pisqtde {

	@d_2
	private String CST;
	@d_2
	private String qBCProd;
	@d_2
	private String vAliqProd;
	
	/**
	 * Construtor da class {@link Pisqtde}
	 * 
	 *<br> Inicializa CST e vAliqProd vazios
	 */
	public Pisqtde(boolean isControle) {
		// qBCProd stays null until completaDadosImposto sets it.
		CST = "";
		vAliqProd = "";
	}
	
	public Pisqtde() {
	}
	
	/**
	 * Preencha as informações do PISQtde
	 * @param CST: Código de tributação de PIS < string[2] >
	 * @param vAliqProd: Valor alíquota, até 11 dígitos inteiros e 4 decimais <br>Ex.: 0.0456 <br>
	 * @throws TelleviaCheckedException se CST ou vAliqProd forem inválidos
	 */
	public Pisqtde(String CST, String vAliqProd) throws TelleviaCheckedException {
		// Normalization comes first so that short forms pass the validation below, e.g. "2,5"
		// becomes "2.5000" and "0,0456" becomes "0.0456".
		vAliqProd = trataParametro(vAliqProd);
		validaParametros(CST, vAliqProd);
		this.CST = CST;
		this.vAliqProd = vAliqProd;
	}
	
	private String trataParametro(String vAliqProd) {
		vAliqProd = vAliqProd.replace(',', '.');
		// Integer parts over 11 digits, or more than four decimals, pass through unchanged and
		// then fail validation. A null vAliqProd throws NullPointerException at replace.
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
	
	// Unlike Pisoutr and Pisst, vAliqProd is always required here, and CST must be exactly two
	// digits.
	private void validaParametros(String CST, String vAliqProd) throws TelleviaCheckedException {
		//vAliqProd deve ter até 11 dígitos inteiros e 4 decimais
		if(CST.matches("\\d{2}")){
			if((!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))){
				throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
			}
		}
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
	}
	
	public void completaXml(){
		// qBCProd is left as it is, since completaDadosImposto supplies it.
		if (CST == null)
			CST = "";
		if (vAliqProd == null)
			vAliqProd = "";
	}
	
	
	/**
	* Método utilizado para recuperar o código de tributação pisqtde
	* @return
	*/
	public String getCST() {
		return CST;
	}

	/**
	* Configura o código de tributação pisqtde
	* @param cst
	*/
	public void setCST(String cst) {
		this.CST = cst;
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
	 */
	public void completaDadosImposto(String qBCProd){
		this.qBCProd = qBCProd;
	}

}
