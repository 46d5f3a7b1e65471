package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import r1.d_2;

/**
 * Contém os objetos para passagem dos códigos relacionados à tag PISNT do imposto PIS (Programa de Integração Social).
 */
public class Pisnt {
	
	@d_2
	private String CST;
	
	/**
	 * Construtor da class {@link Pisnt}
	 * 
	 *<br> Inicializa CST com "07"
	 */
	public Pisnt(boolean isControle) {
		// completaXml applies the same "07" default, so keep the two in step.
		CST = "07";
	}

	public Pisnt() {	
	}

	/** Preencha as informações do PISNT
	 * @param CST: Código de tributação de PIS < string[2] >
	 * @throws TelleviaCheckedException se CST for inválido
	 */
	public Pisnt(String CST) throws TelleviaCheckedException {
		validaParametros(CST);
		this.CST = CST;
	}
	
	private void validaParametros(String CST) throws TelleviaCheckedException {
		// CST must be exactly two digits. A null CST throws NullPointerException instead.
		if(CST.matches("\\d{2}")){
			return;
		}
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: " + "Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
	}
	
	public void completaXml(){
		if (CST == null)
			CST = "07";
	}
	
	/**
	* Método utilizado para recuperar o código de tributação pisnt
	* @return
	*/
	public String getCST() {
		return CST;
	}

	/**
	* Configura o código de tributação pisnt
	* @param cst
	*/
	public void setCST(String cst) {
		this.CST = cst;
	}
	
}
