package br.com.tellevia.framework.mobile.sat.impostos;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * Classe utilizada para inserção de impostos PIS (Programa de Integração Social).
 * 
 * <br><br>
 * <b>Grupos relacionados:</b><br>
 * {@link Pisaliq}<br>
 * {@link Pisnt}<br>
 * {@link Pisoutr}<br>
 * {@link Pisqtde}<br>
 * {@link Pissn}<br>
 * {@link Pisst}<br>
 */
@m_2(elements = {"PISALIQ", "PISQTDE", "PISNT", "PISSN", "PISOUTR",
	"PISST"})
@b_2
public class Pis {
	
	/**
	 * Objeto grupo PISAliq
	 */
	@d_2
	private Pisaliq PISALIQ;
	/**
	 * Objeto grupo PISQtde
	 */
	@d_2
	private Pisqtde PISQTDE;
	/**
	 * Objeto grupo PISNt
	 */
	@d_2
	private Pisnt PISNT;
	/**
	 * Objeto grupo PISSN
	 */
	@d_2
	private Pissn PISSN;
	/**
	 * Objeto grupo PISoutr
	 */
	@d_2
	private Pisoutr PISOUTR;
	/**
	 * Objeto grupo PISST
	 */
	@d_2
	private Pisst PISST;
	/**
	 * Construtor da class {@link Pis}
	 * 
	 *<br> Inicializa todos os grupos com seus valores padrão
	 */
	public Pis(boolean usuarioPreenche) {
		// Every group gets the same flag, so all six start with their own defaults. completaXml
		// instead always passes true when it creates a group.
		PISALIQ = new Pisaliq(usuarioPreenche);
		PISQTDE = new Pisqtde(usuarioPreenche);
		PISNT = new Pisnt(usuarioPreenche);
		PISSN = new Pissn(usuarioPreenche);
		PISOUTR = new Pisoutr(usuarioPreenche);
		PISST = new Pisst(usuarioPreenche);
	}
	
	// All six groups stay null until a setter or completaXml assigns them.
	public Pis() {
		
	}
	
	/**
	 * Construtor da class {@link Pis}
	 * 
	 *@param pisaliq objeto grupo {@link Pisaliq}
	 */
	public Pis(Pisaliq pisaliq) {
		// Only the given group is set and the other five stay null. Each single-group constructor
		// below behaves the same way.
		PISALIQ = pisaliq;
	}
	
	/**
	 * Construtor da class {@link Pis}
	 * 
	 *@param pisqtde objeto grupo {@link Pisqtde}
	 */
	public Pis(Pisqtde pisqtde) {
		PISQTDE = pisqtde;
	}
	
	/**
	 * Construtor da class {@link Pis}
	 * 
	 *@param pisnt objeto grupo {@link Pisnt}
	 */
	public Pis(Pisnt pisnt) {
		PISNT = pisnt;
	}
	
	/**
	 * Construtor da class {@link Pis}
	 * 
	 *@param pissn objeto grupo {@link Pissn}
	 */
	public Pis(Pissn pissn) {
		PISSN = pissn;
	}
	
	/**
	 * Construtor da class {@link Pis}
	 * 
	 *@param pisoutr objeto grupo {@link Pisoutr}
	 */
	public Pis(Pisoutr pisoutr) {
		PISOUTR = pisoutr;
	}
	
	/**
	 * Construtor da class {@link Pis}
	 * 
	 *@param pisst objeto grupo {@link Pisst}
	 */
	public Pis(Pisst pisst) {
		PISST = pisst;
	}
	
	/**
	 * Cria com valores padrão os grupos ausentes e completa os existentes.
	 */
	public void completaXml(){
		// After this method all six groups are non-null. A missing group is created with its
		// defaults. An existing group only has its null fields filled, so values set earlier are
		// kept.
		if (PISALIQ == null){
			PISALIQ = new Pisaliq(true);
		}else
			PISALIQ.completaXml();
		if (PISQTDE == null){
			PISQTDE = new Pisqtde(true);
		}else
			PISQTDE.completaXml();
		if (PISNT == null){
			PISNT = new Pisnt(true);
		}else
			PISNT.completaXml();
		if (PISSN == null){
			PISSN = new Pissn(true);
		}else
			PISSN.completaXml();
		if (PISOUTR == null){
			PISOUTR = new Pisoutr(true);
		}else
			PISOUTR.completaXml();
		if (PISST == null){
			PISST = new Pisst(true);
		}else
			PISST.completaXml();
	}
	
	/**
	 * Método utilizado para preencher detalhes de impostos, para ser utilizado somente internamente
	 * na API, e não será possível o preenchimento através da criação de um objeto.
	 * <br><br>
	 *@param {@link String} qBCProd
	 *@param {@link String} vBC
	 */
	public void completaDadosImposto(String qBCProd, String vBC){
		// Only the first non-null group, checked in the order PISALIQ, PISQTDE, PISOUTR, PISST,
		// receives the values. PISNT and PISSN never do. Once completaXml has run every group
		// exists, so only PISALIQ is filled. If all four are null, nothing happens.
		if (PISALIQ != null)
			PISALIQ.completaDadosImposto(vBC);
		else if (PISQTDE != null)
			PISQTDE.completaDadosImposto(qBCProd);
		else if (PISOUTR != null)
			PISOUTR.completaDadosImposto(qBCProd, vBC);
		else if (PISST != null)
			PISST.completaDadosImposto(qBCProd, vBC);
	}
	
	/**
	* Método utilizado para recuperar o objeto grupo PISAliq
	* @return Objeto grupo PISAliq
	*/
	public Pisaliq getPISALIQ() {
		return PISALIQ;
	}
	
	/**
	* Método utilizado para recuperar o objeto grupo PISQtde
	* @return Objeto grupo PISQtde
	*/
	public Pisqtde getPISQTDE() {
		return PISQTDE;
	}
	
	/**
	* Método utilizado para recuperar o objeto grupo PISNT
	* @return Objeto grupo PISNT
	*/
	public Pisnt getPISNT() {
		return PISNT;
	}
	
	/**
	* Método utilizado para recuperar o objeto grupo PISSN
	* @return Objeto grupo PISSN
	*/
	public Pissn getPISSN() {
		return PISSN;
	}
	
	/**
	* Método utilizado para recuperar o objeto grupo PISOutr
	* @return Objeto grupo PISOutr
	*/
	public Pisoutr getPISOUTR() {
		return PISOUTR;
	}

	/**
	* Método utilizado para recuperar o objeto grupo PISST
	* @return Objeto grupo PISST
	*/
	public Pisst getPISST() {
		return PISST;
	}
	
	/**
	* Configura o objeto grupo PISAliq
	* @param pisaliq Objeto grupo PISAliq
	*/
	public void setPISALIQ(Pisaliq pisaliq) {
		PISALIQ = pisaliq;
	}
	
	/**
	* Configura o objeto grupo PISQtde
	* @param pisqtde Objeto grupo PISQtde
	*/
	public void setPISQTDE(Pisqtde pisqtde) {
		PISQTDE = pisqtde;
	}
	
	/**
	* Configura o objeto grupo PISNt
	* @param pisnt Objeto grupo PISNt
	*/
	public void setPISNT(Pisnt pisnt) {
		PISNT = pisnt;
	}
	
	/**
	* Configura o objeto grupo PISSN
	* @param pissn Objeto grupo PISSN
	*/
	public void setPISSN(Pissn pissn) {
		PISSN = pissn;
	}
	
	/**
	* Configura o objeto grupo PISOutr
	* @param pisoutr Objeto grupo PISOutr
	*/
	public void setPISOUTR(Pisoutr pisoutr) {
		PISOUTR = pisoutr;
	}
	
	/**
	* Configura o objeto grupo PISST
	* @param pisst Objeto grupo PISST
	*/
	public void setPISST(Pisst pisst) {
		PISST = pisst;
	}
}
