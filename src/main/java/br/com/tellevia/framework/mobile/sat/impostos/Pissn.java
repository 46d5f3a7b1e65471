package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import r1.d_2;

/**
 * Contém os objetos para passagem dos códigos relacionados à tag PISSN do imposto PIS (Programa de Integração Social).
 */
public class Pissn {
	
	@d_2
	private String CST;
	
	/**
	 * Construtor da class {@link Pissn}
	 * 
	 *<br> Inicializa CST vazio
	 */
	public Pissn(boolean isControle) {
		// Unlike Pisnt, the default CST here is empty, and completaXml uses the same empty
		// default.
		CST = "";
	}
	
	public Pissn() {
	}

	/** Preencha as informações do PISSN
	 * @param CST: Código de tributação de PIS < string[2] >
	 * @throws TelleviaCheckedException se CST for inválido
	 */
	public Pissn(String CST) throws TelleviaCheckedException {
		validaParametro(CST);
		this.CST = CST;
	}
	
	private void validaParametro(String CST) throws TelleviaCheckedException {
		// CST must be exactly two digits. A null CST throws NullPointerException.
		if(CST.matches("\\d{2}")){
			return;
		}
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
	}
	
	
	public void completaXml(){
		if (CST == null)
			CST = "";
	}
	
	
	/**
	* Método utilizado para recuperar o código de tributação pissn
	* @return
	*/
	public String getCST() {
		return CST;
	}

	/**
	* Configura o código de tributação pissn
	* @param cst
	*/
	public void setCST(String cst) {
		this.CST = cst;
	}
}
