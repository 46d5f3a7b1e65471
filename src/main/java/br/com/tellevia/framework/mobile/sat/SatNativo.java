/*
 * Builds a CFe sale in memory and serializes it to XML, with tax and product defaults taken from a
 * SAT configuration tree. The constructor restores the sale tree from JSON persistence and the
 * configuration from XML persistence, and falls back to empty objects when either fails to load.
 * Each public operation first checks the sale state reported by infCFe (0 = nothing open, below 3
 * = items and taxes accepted, 2 = item adjustments and totalization, 3 or 4 = payment, 4 =
 * closing) and fails with a coded TelleviaCheckedException otherwise. The expected order of calls
 * is open, configure taxes, sell items, totalize, pay, then close, which returns the CFe XML.
 * rInfoEstendida_SAT_Backend reads fields back from the current sale or from the last saved CFe
 * file.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.elementosCFe.Det;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;
import br.com.tellevia.framework.mobile.sat.elementosCFe.Prod;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsnt;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinssn;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsst;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Icms00;
import br.com.tellevia.framework.mobile.sat.impostos.Icms40;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn102;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn900;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;
import br.com.tellevia.framework.mobile.sat.impostos.Pisaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Pisnt;
import br.com.tellevia.framework.mobile.sat.impostos.Pisoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Pisqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Pissn;
import br.com.tellevia.framework.mobile.sat.impostos.Pisst;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import d.TelleviaSatLink;

import java.io.StringWriter;
import java.util.regex.Pattern;

import s1.XmlSerializer;

import v1.XmlSerializerOptions;

public class SatNativo
{
	/**
	 * Sale tree shared by every operation; its getEstadoVenda value is the state that gates each
	 * public method, and only LimpaInfCFe replaces it.
	 */
	private InfCFe infCFe;
	/**
	 * Configuration tree read through backslash-separated keys such as
	 * "IMPOSTO\\PIS\\PISALIQ\\CST"; it supplies tax groups, product defaults and issuer
	 * identification.
	 */
	private SAT_Framework_XML satFrameworkXml;
	private TelleviaSatLink SAT = null;
	/**
	 * Kept so tCFeCancelar_SAT_Backend can delete the persisted sale.
	 */
	private Context context;
	

	/**
	 * Restores any sale left in progress, so a new instance can resume at the state the persisted
	 * tree had.
	 */
	public SatNativo(Context context)
	{
		this.context = context;

		// Carrega XML de CFe em uma estrutura de classes de objetos
		try {
			// A load failure is not reported; the instance starts with an empty sale instead.
			infCFe = PersistenciaJSON.carrega(context);
		} catch (TelleviaCheckedException e) {
			infCFe = new InfCFe();
		}

        boolean teste = false;
        
		// Carrega os dados de configuração do XML SAT em uma estrutura de classes de objetos
		try {
			if(teste)
				throw new TelleviaCheckedException();
			satFrameworkXml = PersistenciaXML.carrega(context);
		} catch (TelleviaCheckedException e) {
			// On failure every configuration lookup runs against an empty tree, which makes the
			// tax builders below throw their "Falta configuracao" errors.
			satFrameworkXml = new SAT_Framework_XML();
		}
	}

	// Monta o COFINS a partir do primeiro grupo configurado no XML SAT
	private Cofins getConCofinsDoXML()
			throws TelleviaCheckedException
	{
		// Groups are tried in the fixed order ALIQ, QTDE, NT, SN, OUTR, ST, and the first one
		// whose CST is non-empty is the only group set; e.g. with CSTs configured in both NT and
		// SN, only COFINSNT is built.
		Cofins cofins = new Cofins();
		String cst;
		
		if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\CST")).isEmpty() )
		{
			String pCofins = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS");
			cofins.setCOFINSALIQ(new Cofinsaliq(cst, pCofins));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\CST")).isEmpty() )
		{
			String vAliqProd = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd");
			cofins.setCOFINSQTDE(new Cofinsqtde(cst, vAliqProd));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSNT\\CST")).isEmpty() )
		{
			cofins.setCOFINSNT(new Cofinsnt(cst));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSSN\\CST")).isEmpty() )
		{
			cofins.setCOFINSSN(new Cofinssn(cst));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\CST")).isEmpty() )
		{
			// Stays empty unless pCOFINS is empty, so a configured percentage always wins over the
			// per-product value.
			String vAliqProd = "";
			String pCofins = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS");
			//sem percentual, usa o valor da alíquota por produto
			if( pCofins.isEmpty() )
			{
				vAliqProd = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd");
			}
			cofins.setCOFINSOUTR(new Cofinsoutr(cst, pCofins, vAliqProd));
		}
		else if( this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\CST").isEmpty() )
		{
			// Reached only when no group, ST included, has a CST; callers either propagate this or
			// catch it.
			throw new TelleviaCheckedException( -99, "Erro encontrado: Falta configuracao do imposto COFINS." );
		}
		else
		{
			// The ST group is chosen by its CST, but that CST is not handed to the Cofinsst
			// constructor, only the percentage or per-product value.
			String vAliqProd = "";
			String pCofins = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\pCOFINS");
			if( pCofins.isEmpty() )
			{
				vAliqProd = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\vAliqProd");
			}
			cofins.setCOFINSST(new Cofinsst(pCofins, vAliqProd));
		}
		return cofins;
	}

	// Monta o PIS a partir do primeiro grupo configurado no XML SAT
	private Pis getPisDoXML()
			throws TelleviaCheckedException
	{
		// Same selection order as the COFINS builder (ALIQ, QTDE, NT, SN, OUTR, ST), keyed on each
		// group's CST.
		Pis pis = new Pis();
		String cst;
		
		if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\CST")).isEmpty() )
		{
			String pPis = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\pPIS");
			pis.setPISALIQ(new Pisaliq(cst, pPis));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\CST")).isEmpty() )
		{
			String vAliqProd = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\vAliqProd");
			pis.setPISQTDE(new Pisqtde(cst, vAliqProd));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISNT\\CST")).isEmpty() )
		{
			pis.setPISNT(new Pisnt(cst));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISSN\\CST")).isEmpty() )
		{
			pis.setPISSN(new Pissn(cst));
		}
		else if( !(cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\CST")).isEmpty() )
		{
			// As in COFINSOUTR, vAliqProd is read only when pPIS is empty.
			String vAliqProd = "";
			String pPis = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\pPIS");
			//sem percentual, usa o valor da alíquota por produto
			if( pPis.isEmpty() )
			{
				vAliqProd = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\vAliqProd");
			}
			pis.setPISOUTR(new Pisoutr(cst, pPis, vAliqProd));
		}
		else if( this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\CST").isEmpty() )
		{
			// No PIS group has a CST, so the sale cannot get a default PIS.
			throw new TelleviaCheckedException( -99, "Erro encontrado: Falta configuracao do imposto PIS." );
		}
		else
		{
			String vAliqProd = "";
			String pPis = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\pPIS");
			if( pPis.isEmpty() )
			{
				vAliqProd = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\vAliqProd");
			}
			// The PISST CST selects this branch but is not passed to Pisst.
			pis.setPISST(new Pisst(pPis, vAliqProd));
		}
		return pis;
	}

	// Monta o ICMS a partir do primeiro grupo configurado no XML SAT, com a alíquota informada
	private Icms getIcmsDoXML(String aliquota)
			throws TelleviaCheckedException
	{
		// Unlike PIS and COFINS, groups are chosen by a non-empty Orig, in the order 00, 40,
		// SN102, SN900.
		Icms icms = new Icms();
		String orig;
		
		if( !(orig = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig")).isEmpty() )
		{
			String cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\CST");
			// Only ICMS00 and ICMSSN900 receive the caller's rate; ICMS40 and ICMSSN102 ignore it.
			icms.setICMS00(new Icms00(orig, cst, aliquota));
		}
		else if( !(orig = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\Orig")).isEmpty() )
		{
			String cst = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\CST");
			icms.setICMS40(new Icms40(orig, cst));
		}
		else if( !(orig = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\Orig")).isEmpty() )
		{
			String csosn = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN");
			icms.setICMSSN102(new Icmssn102(orig, csosn));
		}
		else if( (orig = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\Orig")).isEmpty() )
		{
			// Thrown when SN900 also has no Orig; aCFVender_SAT_Backend catches this for exempt
			// rates and tries ISSQN instead.
			throw new TelleviaCheckedException( -99, "Erro encontrado: Falta configuracao do imposto ICMS." );
		}
		else
		{
			String csosn = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN");
			icms.setICMSSN900(new Icmssn900(orig, csosn, aliquota));
		}
		return icms;
	}

	// Monta o ISSQN com os dados configurados no XML SAT e a alíquota informada
	private Issqn getIssqnDoXML(String aliquota)
			throws TelleviaCheckedException
	{
		// All ISSQN fields come from configuration except the rate, which the caller supplies
		// after parsing it from the sale's aliquota parameter.
		String vDeducISSQN = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\vDeducISSQN");
		String cMunFG = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cMunFG");
		String cListServ = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cListServ");
		String cServTribMun = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cServTribMun");
		String cNatOp = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cNatOp");
		String indIncFisc = this.satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\indIncFisc");
		return new Issqn(vDeducISSQN, aliquota, cMunFG, cListServ, cServTribMun, cNatOp, indIncFisc);
	}

	// *** métodos chamados na operação de abertura de CFe
	public void aCFAbrir_SAT_Backend(String destDocumento, String destNome, String entregaLogradouro, String entregaNumero, String entregaComplemento, String entregaBairro, String entregaMunicipio, String entregaUf)
			throws TelleviaCheckedException
	{
		// A sale can be opened only from state 0; any other state fails with -130.
		if( infCFe.getEstadoVenda() == 0 )
		{
			// The recipient is set even when both values are empty.
			infCFe.setDest(destDocumento, destNome);
			
			// Delivery data is recorded only when the recipient document and the street are both
			// given; otherwise the other delivery parameters are ignored.
			if (!destDocumento.isEmpty() && !entregaLogradouro.isEmpty())
			{
				infCFe.setEntrega(entregaLogradouro, entregaNumero, entregaComplemento, entregaBairro, entregaMunicipio, entregaUf);
			}
		}
		else
		{
			throw new TelleviaCheckedException( -130, "Erro encontrado: CFe SAT já aberto." );
		}
	}

	/**
	 * Sets one tax group on the sale from a separator-delimited string, replacing any group of the
	 * same tax set before, so later item sales keep these values instead of the configuration
	 * defaults.
	 */
	public void aCFConfImposto_SAT_Backend(String nomeImposto, String parametros) 
			throws TelleviaCheckedException
	{
		String[] vetorParam;
			
		// State 0 means no sale is open (-131); states 3 and above are past item sale (-132).
		if( this.infCFe.getEstadoVenda() != 0 )
		{	//Estes parâmetros podem ser configurados em qualquer estado até o 'Inicializado', a partir daí não podem mais
			if( this.infCFe.getEstadoVenda() < 3 )
			{
				// A lone backslash is escaped by hand for the regex split, an empty setting falls
				// back to ";", and any other separator is quoted so characters like "|" or "."
				// split literally.
				String separador = this.satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\CaracterSeparador");
	            
	            //se o usuario não colocar um separador, o separador default é o caractere ponto e virgula
	            if(separador.equals("\\")) separador = "\\\\";
	            else if(separador.equals("")) separador = ";";
	            else separador = Pattern.quote(separador);
	            
				//dividir a sequência de strings em vetorParam para passar como parâmetro no construtor das instâncias
				vetorParam = parametros.split(separador, 10);
				
				// The split keeps at most 10 fields (the tenth holds the rest of the string) and
				// keeps trailing empty fields, e.g. "01;;1.65" gives {"01", "", "1.65"}; groups
				// read fixed positions, so some fields are skipped.
				try
				{
					// Names match case-insensitively, so "pisaliq" selects the PISALIQ branch.
					if( nomeImposto.toUpperCase().equals("ICMS00") )
					{
						this.infCFe.setICMS(new Icms(new Icms00(vetorParam[0], vetorParam[1], vetorParam[2])));
					}
					else if( nomeImposto.toUpperCase().equals("ICMS40") )
					{
						this.infCFe.setICMS(new Icms(new Icms40(vetorParam[0], vetorParam[1])));
					}
					else if( nomeImposto.toUpperCase().equals("ICMSSN102") )
					{
						this.infCFe.setICMS(new Icms(new Icmssn102(vetorParam[0], vetorParam[1])));
					}
					else if( nomeImposto.toUpperCase().equals("ICMSSN900") )
					{
						this.infCFe.setICMS(new Icms(new Icmssn900(vetorParam[0], vetorParam[1], vetorParam[2])));
					}
					else if( nomeImposto.toUpperCase().equals("PISALIQ") )
					{
						// Uses fields 0 and 2 and skips 1, e.g. "01;x;1.65" builds Pisaliq("01",
						// "1.65").
						this.infCFe.setPIS(new Pis(new Pisaliq(vetorParam[0], vetorParam[2])));
					}
					else if( nomeImposto.toUpperCase().equals("PISQTDE") )
					{
						this.infCFe.setPIS(new Pis(new Pisqtde(vetorParam[0], vetorParam[2])));
					}
					else if( nomeImposto.toUpperCase().equals("PISNT") )
					{
						this.infCFe.setPIS(new Pis(new Pisnt(vetorParam[0])));
					}
					else if( nomeImposto.toUpperCase().equals("PISSN") )
					{
						this.infCFe.setPIS(new Pis(new Pissn(vetorParam[0])));
					}
					else if( nomeImposto.toUpperCase().equals("PISOUTR") )
					{
						// Fields 0, 2 and 4 are read, so at least five fields are needed even when
						// the middle ones are empty.
						this.infCFe.setPIS(new Pis(new Pisoutr(vetorParam[0], vetorParam[2], vetorParam[4])));
					}
					else if( nomeImposto.toUpperCase().equals("PISST") )
					{
						// The ST groups read only fields 1 and 3; field 0 is ignored.
						this.infCFe.setPIS(new Pis(new Pisst(vetorParam[1], vetorParam[3])));
					}
					else if( nomeImposto.toUpperCase().equals("COFINSALIQ") )
					{
						this.infCFe.setCOFINS(new Cofins(new Cofinsaliq(vetorParam[0], vetorParam[2])));
					}
					else if( nomeImposto.toUpperCase().equals("COFINSQTDE") )
					{
						this.infCFe.setCOFINS(new Cofins(new Cofinsqtde(vetorParam[0], vetorParam[2])));
					}
					else if( nomeImposto.toUpperCase().equals("COFINSNT") )
					{
						this.infCFe.setCOFINS(new Cofins(new Cofinsnt(vetorParam[0])));
					}
					else if( nomeImposto.toUpperCase().equals("COFINSSN") )
					{
						this.infCFe.setCOFINS(new Cofins(new Cofinssn(vetorParam[0])));
					}
					else if( nomeImposto.toUpperCase().equals("COFINSOUTR") )
					{
						this.infCFe.setCOFINS(new Cofins(new Cofinsoutr(vetorParam[0], vetorParam[2], vetorParam[4])));
					}
					else if( nomeImposto.toUpperCase().equals("COFINSST") )
					{
						this.infCFe.setCOFINS(new Cofins(new Cofinsst(vetorParam[1], vetorParam[3])));
					}
					else if( nomeImposto.toUpperCase().equals("ISSQN") )
					{
						// Needs at least nine fields; field 1 and field 3 are skipped.
						this.infCFe.setISSQN(new Issqn(vetorParam[0], vetorParam[2], vetorParam[4], vetorParam[5], vetorParam[6], vetorParam[7], vetorParam[8]));
					}
					else
					{
						// An unknown tax name gets the same -99 message as too few fields.
						throw new TelleviaCheckedException( -99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro" );
					}
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					// Too few fields for the chosen group surface as an array index error, turned
					// here into -99.
					throw new TelleviaCheckedException( -99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro" );
				}
			}
			else
			{
				throw new TelleviaCheckedException( -132, "Erro encontrado: CFe SAT não esta em estado de venda." );
			}
		}
		else
		{
			throw new TelleviaCheckedException( -131, "Erro encontrado: Não existe CFe SAT aberto." );
		}
	}
	
	// métodos chamados na operação de vender ítem de CFe

	public void aCFVender_SAT_Backend(String aliquota, String codigo, String descricao, String quantidade, String medida, 
			String valorUnitario, String valorDesconto, String valorAcrescimo, String ncm, String cfop, String informacaoAdicional)
					throws TelleviaCheckedException
	{
		// Adds one item; the tax groups are resolved first, then the item detail is recorded with
		// product defaults filled from configuration.
		if( this.infCFe.getEstadoVenda() != 0 )
		{	//Estes parâmetros podem ser configurados em qualquer estado até o 'Inicializado', a partir daí não podem mais
			// Same state gate as tax configuration: items can be added in states 1 and 2.
			if( this.infCFe.getEstadoVenda() < 3 )
			{
				//verificar se foi passado um parâmetro 'aliquota' válido, alíquota ou de isenção/não tributação
				if( aliquota.isEmpty() )
				{
					//se o usuário não passar uma alíquota, deve ter sido configurado uma (de preferência) antes
					if( this.infCFe.getICMS() == null && this.infCFe.getISSQN() == null )
					{
						// An empty rate is accepted only if ICMS or ISSQN already exists on the
						// sale, from an earlier item or from aCFConfImposto_SAT_Backend.
						throw new TelleviaCheckedException( -99, "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN." );
					}
				}
				else
				{
					//substituir caso o usuário tenha passado '00,00',por exemplo, para '00.00'
					aliquota = aliquota.replace(",", ".");

					//testar se a alíquota é do tipo <F123, I1, I2> (não tributação)
					if( aliquota.matches("F[123]") || aliquota.matches("I[I12]") )
					{
						//objeto referente a um tipo de isenção/não tributação
						try
						{
							// Exempt codes (F1, F2, F3, II, I1, I2) use a zero rate, trying the
							// configured ICMS group first and ISSQN only when no ICMS group is
							// configured.
							this.infCFe.setICMS(this.getIcmsDoXML("00.00"));
						}
						catch(TelleviaCheckedException dce)
						{
							try
							{
								this.infCFe.setISSQN(this.getIssqnDoXML("00.00"));
							}
							catch(TelleviaCheckedException dce2)
							{
								// Reached only when both ICMS and ISSQN configuration are missing.
								throw new TelleviaCheckedException( -99, "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN." );
							}
						}
					}
					//testar se a alíquota é do tipo <SXX.XX, SXXXX> (parâmetros ISSQN)
					else if( aliquota.matches("S\\d\\d\\.?\\d\\d") )
					{
						//popular parâmetros do ISSQN de acordo com o parâmetro alíquota, visto que este tem prioridade em relação aos parâmetros configurados via SAT RegAlterarValor_SAT
						if( aliquota.replace("S", "").length() == 4 )
						{
							// A four-digit form gets a decimal point before its last two digits:
							// "S0500" becomes "0500" and then "05.00"; "S05.00" becomes "05.00" in
							// the else branch.
							aliquota = new StringBuffer(aliquota.replace("S", "")).insert(aliquota.replace("S", "").length() - 2, ".").toString();
						}
						else
						{
							aliquota = aliquota.replace("S", "");
						}
						// The rate from the parameter overrides any rate set in configuration, and
						// the resulting ISSQN replaces the one on the sale.
						this.infCFe.setISSQN(this.getIssqnDoXML(aliquota));
					}
					//testar se a alíquota é do tipo <TXX.XX, TXXXX> (parâmetros ICMS)
					else if( aliquota.matches("T?\\d\\d\\.?\\d\\d") )
					{
						//popular parâmetros do ICMS de acordo com o parâmetro alíquota, visto que este tem prioridade em relação aos parâmetros configurados via SAT RegAlterarValor_SAT
						if( aliquota.replace("T", "").length() == 4 )
						{
							// The "T" is optional, so a bare "1800" also lands here and becomes
							// "18.00"; "T18.00" becomes "18.00".
							aliquota = new StringBuffer(aliquota.replace("T", "")).insert(aliquota.replace("T", "").length() - 2, ".").toString();
						}
						else
						{
							aliquota = aliquota.replace("T", "");
						}
						this.infCFe.setICMS(this.getIcmsDoXML(aliquota));
					}
					else
					{
						// Any other form, such as "18" or "X18.00", fails with -99.
						throw new TelleviaCheckedException( -99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro." );
					}
				}

				//verificar se já existe um objeto para configuração de COFINS ou se foi configurado anteriormente via SAT RegAlterarValor_SAT
				if( this.infCFe.getCOFINS() == null )
				{
					// Built from configuration only the first time; once set, it stays for later
					// items until the sale is replaced.
					this.infCFe.setCOFINS(this.getConCofinsDoXML());
				}
				
				//verificar se já existe um objeto para configuração de PIS ou se foi configurado anteriormente via SAT RegAlterarValor_SAT
				if( this.infCFe.getPIS() == null )
				{
					this.infCFe.setPIS(this.getPisDoXML());
				}

				// Item values win; configuration supplies NCM and CFOP only when the caller passes
				// empty strings.
				if( ncm.isEmpty() )
				{
					ncm = this.satFrameworkXml.RegRetornarValor_SAT("PROD\\NCM");
				}

				if( cfop.isEmpty() )
				{
					cfop = this.satFrameworkXml.RegRetornarValor_SAT("PROD\\CFOP");
				}
				String regra = this.satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
				// The indRegra setting is passed with every item, as it is to totalization and
				// item adjustments.
				this.infCFe.setDet(codigo, descricao, quantidade, medida, valorUnitario, valorDesconto, valorAcrescimo, ncm, cfop, regra, informacaoAdicional);
			}
			else
			{
				throw new TelleviaCheckedException( -132, "Erro encontrado: CFe SAT não esta em estado de venda." );
			}
		}
		else
		{
			throw new TelleviaCheckedException( -131, "Erro encontrado: Não existe CFe SAT aberto." );
		}
	}
	
	/**
	 * Item surcharge is allowed only in state 2; the numeroItem parameter identifies the item
	 * inside infCFe.
	 */
	public void aCFLancarAcrescimoItem_SAT_Backend(String numeroItem, String valorAcrescimo, String tipoAcrescimo)
			throws TelleviaCheckedException
	{
		if( this.infCFe.getEstadoVenda() == 2 )
		{
			String regra = this.satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
			this.infCFe.setAcrescimoItem(numeroItem, valorAcrescimo, tipoAcrescimo, regra);
		}
		else
		{
			throw new TelleviaCheckedException( -100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item." );
		}
	}
	
	/**
	 * Mirrors the surcharge method, with the same state 2 gate and the same indRegra lookup.
	 */
	public void aCFLancarDescontoItem_SAT_Backend(String numeroItem, String valorDesconto, String tipoDesconto) 
			throws TelleviaCheckedException
	{
		if( this.infCFe.getEstadoVenda() == 2 )
		{
			String regra = this.satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
			this.infCFe.setDescontoItem(numeroItem, valorDesconto, tipoDesconto, regra);
		}
		else
		{
			throw new TelleviaCheckedException( -100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item." );
		}		
	}
	
	/**
	 * Both cancel methods in this pair make the same limpaDescontoAcrescimo call, so they behave
	 * the same here.
	 */
	public void aCFCancelarAcrescimoItem_SAT_Backend(String numeroItem)
			throws TelleviaCheckedException
	{
		if( this.infCFe.getEstadoVenda() == 2 )
		{
			this.infCFe.limpaDescontoAcrescimo(numeroItem);
		}
		else
		{
			throw new TelleviaCheckedException( -100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item." );
		}		
	}
	
	public void aCFCancelarDescontoItem_SAT_Backend(String numeroItem)
			throws TelleviaCheckedException
	{
		if( this.infCFe.getEstadoVenda() == 2 )
		{
			this.infCFe.limpaDescontoAcrescimo(numeroItem);
		}
		else
		{
			throw new TelleviaCheckedException( -100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item." );
		}		
	}
	
	/**
	 * Removal of a sold item is also limited to state 2.
	 */
	public void aCFCancelarItem_SAT_Backend(String numeroItem)
			throws TelleviaCheckedException
	{
		if( this.infCFe.getEstadoVenda() == 2 )
		{
			this.infCFe.cancelaItem(numeroItem);
		}
		else
		{
			throw new TelleviaCheckedException( -100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item." );
		}		
	}
	
	// métodos chamados na operação de encerrar o CFe
	public void aCFTotalizar_SAT_Backend(String valorDesconto, String valorAcrescimo) 
			throws TelleviaCheckedException
	{
		// Totalization needs at least one sale state of 2; a sale in state 1 (opened, no item
		// accepted by that state) fails with -100.
		if( this.infCFe.getEstadoVenda() == 2 )
		{
			String regra = this.satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
			this.infCFe.setTotalizacao(valorDesconto, valorAcrescimo, regra);
		}
		else
		{
			throw new TelleviaCheckedException( -100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item." );
		}
	}
	
	public void aCFEfetuarPagamento_SAT_Backend(String formaPagamento, String valorPagamento, String valorTroco)
			throws TelleviaCheckedException
	{
		// Payment is accepted in states 3 and 4; state 0 gives -131 and any other open state -134.
		if( this.infCFe.getEstadoVenda() != 0 )
		{
			if( this.infCFe.getEstadoVenda() != 3 && this.infCFe.getEstadoVenda() != 4 )
			{
				throw new TelleviaCheckedException( -134, "Erro encontrado: O CFe não esta em estado de pagamento." );
			}
			else
			{
				this.infCFe.setPagamentoSat(formaPagamento, valorPagamento, valorTroco);
			}
		}
		else
		{
			throw new TelleviaCheckedException( -131, "Erro encontrado: Não existe CFe para pagar." );
		}		
	}

	public void aCFeCancelarFormaPagamento_SAT_Backend(String formaPagamento)
			throws TelleviaCheckedException
	{
		// Removing a payment method is allowed only in state 4.
		if( this.infCFe.getEstadoVenda() == 4 )
		{
			this.infCFe.removePagamentoSat(formaPagamento);
		}
		else
		{
			throw new TelleviaCheckedException( -134, "Erro encontrado: O CFe não esta em estado de cancelamento de pagamento." );
		}
	}
	
	public void aCFEstornarPagamento_SAT_Backend(String formaPagamentoOrigem, String formaPagamentoEstornado, String valorEstornado)
			throws TelleviaCheckedException
	{
		if( this.infCFe.getEstadoVenda() != 0 )
		{
			// Reversal between payment methods is allowed only in state 4.
			if( 4 == this.infCFe.getEstadoVenda() )
			{
				this.infCFe.estornaPagamento(formaPagamentoOrigem, formaPagamentoEstornado, valorEstornado);
			}
			else
			{
				throw new TelleviaCheckedException( -134, "Erro encontrado: O CFe não esta em estado de estorno de pagamento." );
			}
		}
		else
		{
			throw new TelleviaCheckedException( -131, "Erro encontrado: Não existe CFe para pagar." );
		}		
	}

	/**
	 * Direct read of the configuration tree by key; used here for the issuer identification fields
	 * when closing.
	 */
	public String RegRetornarValor_SAT(String chave) 
	{				
		return this.satFrameworkXml.RegRetornarValor_SAT(chave);
	}

	/**
	 * Changes only this instance's configuration tree; later tax and product lookups see the new
	 * value.
	 */
	public void RegAlterarValor_SAT(String chave, String valor)
	{
		this.satFrameworkXml.RegAlterarValor_SAT(chave, valor);
	}

	// *** métodos chamados na operação de encerramento de CFe

	public String tCFEncerrar_SAT_Backend(String mensagemINSS, String cnpjcpfAutXML, int ULTIMA_ERRO_SAT, Context context) 
			throws TelleviaCheckedException
	{	
		// Closes the sale and returns its XML; only state 4 passes, with state 0 giving -131 and
		// others -135.
		if( this.infCFe.getEstadoVenda() != 0 )
		{
			if( this.infCFe.getEstadoVenda() == 4 )
			{
				String retorno = "";
				String strAux;
				
				//teste pagamento efetuado menor que o total da venda
				double ttotalvenda = Double.parseDouble(this.infCFe.getTotal().getvCFe());
				// Both totals are text on the tree; a value that does not parse as a number throws
				// a runtime exception, not TelleviaCheckedException.
				double tpagamento = Double.parseDouble(this.infCFe.getPgto().getTotalPago());
				
				// Paying less than the total fails with -135, e.g. total 10.00 and paid 9.50;
				// overpayment passes.
				if(tpagamento < ttotalvenda)
				{
					throw new TelleviaCheckedException( -135, "Erro encontrado: O CFe não esta em estado de encerramento." );
				}
				
				// The total value is cleared on the tree before it is serialized.
				this.infCFe.getTotal().setvCFe(null);		
	
				// Identification and issuer values come from configuration and are written into
				// the tree before serialization, so edits made through RegAlterarValor_SAT appear
				// in the XML.
				String cnpjcpfconsXML = this.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\CNPJ");
				String signACXML = this.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\signAC");
				String numeroCaixaXML = this.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\numeroCaixa");
				
				String cnpjXML = this.RegRetornarValor_SAT("EMIT\\CNPJ");
				String ieXML = this.RegRetornarValor_SAT("EMIT\\IE");
				String imXML = this.RegRetornarValor_SAT("EMIT\\IM");
				String cRegTribISSQNXML = this.RegRetornarValor_SAT("EMIT\\cRegTribISSQN");
				String indRatISSQNXML = this.RegRetornarValor_SAT("EMIT\\indRatISSQN");
				
				this.infCFe.setEncerramento(cnpjcpfconsXML, signACXML, numeroCaixaXML, cnpjXML, ieXML, imXML, cRegTribISSQNXML, indRatISSQNXML, mensagemINSS);
				 
				//classe que executa serialização da árvore de objetos para XML
				StringWriter xmlOut = new StringWriter();
	
				// The serializer walks the infCFe object tree and writes its XML into the
				// StringWriter.
				XmlSerializerOptions options = new XmlSerializerOptions(0);
				XmlSerializer s = new XmlSerializer(options);
	
				try
				{
					// A serialization exception is printed and reported to the caller as a
					// TelleviaCheckedException.
					s.write(this.infCFe, xmlOut);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					throw new TelleviaCheckedException( -99, "Erro encontrado: Falha ao gerar o XML do CFe." );
				}
				
				strAux = xmlOut.toString();
				// The serialized tree is wrapped in a CFe root element, e.g. "<infCFe>…</infCFe>"
				// becomes "<CFe><infCFe>…</infCFe></CFe>".
				retorno += "<CFe>".concat(strAux).concat("</CFe>");
				
				return retorno;
			}
			else
			{
				throw new TelleviaCheckedException( -135, "Erro encontrado: O CFe não esta em estado de encerramento." );
			}
		}
		else
		{
			throw new TelleviaCheckedException( -131, "Erro encontrado: Não existe CFe para pagar." );
		}
	}
	

	/**
	 * Replaces the sale with a new empty tree, which drops every item, tax group and payment held
	 * in memory.
	 */
	public void LimpaInfCFe() 
	{
		this.infCFe = new InfCFe();
	}

	public SAT_Framework_XML getSatFrameworkXml()
	{
		return this.satFrameworkXml;
	}
	
	public int getEstadoVenda()
	{
		return this.infCFe.getEstadoVenda();
	}
	
	/**
	 * Deletes the persisted sale before clearing memory, so a later constructor cannot restore the
	 * cancelled sale.
	 */
	public void tCFeCancelar_SAT_Backend()
	{
		PersistenciaJSON.excluiPersistencia(context);
		this.LimpaInfCFe();
	}
	
	/**
	 * Returns one numbered piece of information; which numbers are valid depends on the sale state
	 * and, in state 0, on whether the saved CFe is a cancellation.
	 */
	public String rInfoEstendida_SAT_Backend(String campo, Context context) 			
			throws TelleviaCheckedException
	{	
		String nomeArquivo;
		String valor = null;
		String retorno = "";
		
		// campo must parse as an integer. A non-numeric value throws NumberFormatException rather
		// than TelleviaCheckedException. Values outside 1–13 fail with -99.
		if((Integer.parseInt(campo) < 1) || (Integer.parseInt(campo) > 13)){
			throw new TelleviaCheckedException( -99, "Parâmetro inválido." );
		}

		// State 0 reads from the last saved CFe file instead of the in-memory tree.
		if( this.infCFe.getEstadoVenda() == 0 )
		{
			// The query key from configuration names the saved file, e.g. key "ABC" reads
			// "ABC.xml".
			nomeArquivo = this.satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");
			
			//Lê arquivo do cfe correspondente
			valor = Utils.fnLerLocalArquivo(nomeArquivo + ".xml", "", 2, context);
			
			// A cancellation file accepts fields 1, 2, 3, 4, 7 and 8; any other field gives -136.
			if(valor.contains("<CFeCanc>")) //CFe cancelado
			{
				switch (Integer.parseInt(campo))
				{
				case 1:
					retorno = Utils.fnRetornarValorTagXML(valor, "nCFe");
					break;
				case 2:
					retorno = Utils.fnRetornarValorTagXML(valor, "nserieSAT");
					break;
				case 3:
					retorno = Utils.fnRetornarValorTagXML(valor, "dEmi") + Utils.fnRetornarValorTagXML(valor, "hEmi");	
					break;
				case 4:
					// Skips the 8 characters of the attribute opening and returns the next 47
					// characters as the cancellation key.
					int posInicio = valor.indexOf("chCanc=\"") + 8;
					retorno = valor.substring(posInicio, posInicio + 47);
					break;
				case 7:
					retorno = valor;
					break;
				case 8:
					retorno = this.satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");
					break;
				default:
					throw new TelleviaCheckedException( -136, "CFe em estado inválido para execução do método." );
				}	
			}
			else
			{
				// A normal CFe file accepts fields 1 to 7 and 11 to 13; fields 8, 9 and 10 give
				// -136.
				switch (Integer.parseInt(campo))
				{
				case 1:
					retorno = Utils.fnRetornarValorTagXML(valor, "nCFe");
					break;
				case 2:
					retorno = Utils.fnRetornarValorTagXML(valor, "nserieSAT");
					break;
				case 3:
					retorno = Utils.fnRetornarValorTagXML(valor, "dEmi") + Utils.fnRetornarValorTagXML(valor, "hEmi");
					break;
				case 4:
					// For a normal CFe the key comes from configuration, not from the file.
					retorno = this.satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");
					break;
				case 5:
					retorno = this.satFrameworkXml.RegRetornarValor_SAT("prod\\urlqrcode");
					break;
				case 6:
					retorno = Utils.fnRetornarValorTagXML(valor, "vCFe");
					break;
				case 7:
					retorno = valor;
					break;	
				case 11:
					retorno = Utils.fnRetornarValorTagXML(valor, "dEmi") + Utils.fnRetornarValorTagXML(valor, "hEmi");
					break;
				case 12:
					retorno = Utils.fnRetornarValorTagXML(valor, "DigestValue");
					break;
				case 13:
					retorno = Utils.fnRetornarValorTagXML(valor, "xTexto");
					break;		
				default:
					throw new TelleviaCheckedException( -136, "CFe em estado inválido para execução do método." );
				}
			}
		}
		else if( this.infCFe.getEstadoVenda() == 1 )
		{		
			throw new TelleviaCheckedException( -136, "CFe em estado inválido para execução do método." );
		}       
		else if( this.infCFe.getEstadoVenda() == 2 )
		{
			// During item sale only fields 8, 9 and 10 are valid, and each reads the last detail
			// in the list; an empty list throws an index exception.
			if( Integer.parseInt(campo) >= 8 && Integer.parseInt(campo) <= 10 )
			{
				if(Integer.parseInt(campo) == 8)
				{
					retorno = this.infCFe.getDet().get(this.infCFe.getDet().size() - 1).getnItem();
				}			
				else if(Integer.parseInt(campo) == 9)
				{
					retorno = this.infCFe.getDet().get(this.infCFe.getDet().size() - 1).getProd().getTipoDescAcr();
				}
				else
				{	
					// Item value is vOutro + vUnCom × qCom − vDesc, with a null vOutro or vDesc
					// counted as 0; e.g. 2.50 × 3 + 1.00 − 0 gives "8.5".
					Prod produto = this.infCFe.getDet().get(this.infCFe.getDet().size() - 1).getProd();
					 
					//vItem=(QTDE * V.Unitario+AcresC - DescontoC);				 		
			 		Double vItem = (produto.getvOutro() == null ? 0 : Double.parseDouble(produto.getvOutro())) + Double.parseDouble(produto.getvUnCom()) * Double.parseDouble(produto.getqCom()) - (produto.getvDesc() == null ? 0 : Double.parseDouble(produto.getvDesc()));
				
					retorno = vItem.toString();
				}
			}
			else
				throw new TelleviaCheckedException( -136, "CFe em estado inválido para execução do método." );
		}
		else if( this.infCFe.getEstadoVenda() == 3 )
		{
			//Retorna o valor total do CFe
			if( Integer.parseInt(campo) == 1 )
	        {
				// In state 3 only field 1 is valid, returning the sale total as stored.
				retorno = this.infCFe.getTotal().getvCFe();
	        }
	        else
	        	throw new TelleviaCheckedException( -136, "CFe em estado inválido para execução do método." );
		}
		
		else if( Integer.parseInt(campo) == 1 )
        {
			//Compara o total do CFe com o total pago
			Double totalCFe = Double.parseDouble(this.infCFe.getTotal().getvCFe());
			// Any other state reaches here; field 1 returns "+" when less was paid than the total,
			// "-" when more, and "0" when equal.
			Double totalPago = Double.parseDouble(this.infCFe.getPgto().getTotalPago());
			if(totalPago < totalCFe)
				retorno = "+";
			else if(totalPago > totalCFe)
				retorno = "-";
			else
				retorno = "0";
        }
        else if( Integer.parseInt(campo) == 2 )
        {
        	//Subtrai o total pago do valor do CFe
        	Double dif = Double.parseDouble(this.infCFe.getTotal().getvCFe()) - Double.parseDouble(this.infCFe.getPgto().getTotalPago());  
        	// Total minus amount paid, as a double string: total 10.00 with 12.00 paid gives
        	// "-2.0".
        	retorno = "" + dif;
        }		
        else
        {
        	throw new TelleviaCheckedException( -136, "CFe em estado inválido para execução do método." );
        }
		
		// Fields that match no case in their state throw, so this returns only a value one of the
		// branches above set.
		return retorno;

	}
}
