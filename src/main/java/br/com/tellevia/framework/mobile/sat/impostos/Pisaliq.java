package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * Contém os objetos para passagem dos códigos relacionados à tag PISAliq do imposto PIS (Programa de Integração Social).
 */
@m_2(elements = {"CST", "vBC", "pPIS"})
@b_2
public class Pisaliq {

	@d_2
	private String CST;
	@d_2
	private String vBC;
	@d_2
	private String pPIS;
	
	/**
	 * Construtor da class {@link Pisaliq}
	 * 
	 *<br> Inicializa CST e pPIS vazios
	 */
	public Pisaliq(boolean isControle) {
		// vBC stays null here and is filled later by completaDadosImposto.
		CST = "";
		pPIS = "";
	}
	
	public Pisaliq() {
	}

	/** Preencha as informações do PISALIQ
	 * @param CST: Código de tributação de PIS < string[2] >
	 */
	public Pisaliq(String CST) {
		// This constructor runs no check and leaves pPIS null.
		this.CST = CST;
	}
	
	/** Preencha as informações do PISALIQ
	 * @param CST: Código de tributação de PIS < string[2] >
	 * @param 	pPIS: Alíquota do PIS < 0.0000 >
	 * @throws TelleviaCheckedException se CST ou pPIS forem inválidos
	 */
	public Pisaliq(String CST, String pPIS) throws TelleviaCheckedException {
		// Normalization runs before validation so short forms pass, e.g. "0,65" becomes "0.6500".
		// A null pPIS throws NullPointerException here.
		pPIS = trataParametro(pPIS);
		validaParametros(CST, pPIS);
		this.CST = CST;
		this.pPIS = pPIS;
	}
	
	private String trataParametro(String parametro) {
		// Only values from 0.d to 0.ddd are padded to four decimals. Anything else, such as "1.5",
		// is returned as is and then rejected by validaParametros.
		parametro = parametro.replace(',', '.');
		if(parametro.matches("0\\.\\d"))
			parametro = parametro.concat("000");
		else if(parametro.matches("0\\.\\d{2}"))
			parametro = parametro.concat("00");
		else if(parametro.matches("0\\.\\d{3}"))
			parametro = parametro.concat("0");
		return parametro;
	}
	
	// CST must be exactly two digits and pPIS must be 0 followed by four decimals. A null CST
	// throws NullPointerException, not TelleviaCheckedException.
	private void validaParametros(String CST, String pPIS) throws TelleviaCheckedException {
		//para o tipo de tributação pPIS deve encaixar em 0.0000  com obrigatoriedade
		if(CST.matches("\\d{2}")){
			if((pPIS.matches("0\\.\\d{4}")))
				return;
			else{
				throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (pPIS).");
			}
		}
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
	}
	
	public void completaXml(){
		// vBC is left untouched.
		if (CST == null)
			CST = "";
		if (pPIS == null)
			pPIS = "";
	}
	
	
	/**
	 * Método utilizado para preencher detalhes de impostos, para ser utilizado somente internamente
	 * na API, e não será possível o preenchimento através da criação de um objeto.
	 * <br><br>
	 *@param {@link String} vBC
	 */
	public void completaDadosImposto(String vBC){
		this.vBC = vBC;
	}
	
	/**
	* Método utilizado para recuperar o código de tributação pisaliq
	* @return
	*/
	public String getCST() {
		return CST;
	}

	/**
	* Configura o código de tributação pisaliq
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
}
