package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMlInutilizacao;

import d1.l_2;

public class Op_XmlInutilizacao extends Op_XmlAuxiliar{

	//Atributo para inicialização de composto e elementos simples
	ElementosXMlInutilizacao gs_inut = new ElementosXMlInutilizacao();

	/**
	 * Método utilizado para registrar cada campo dentro da classe de elementos, para no final gerar o xml de envio, podendo ser capturado
	 * 
	 * @param a_notaInicial String númeração inicial da nota a ser cancelada
	 * @param a_notaFinal String númeração final da nota a ser cancelada
	 * @param a_serie String númeração de serie a ser cancelada
	 * @param a_justificativa String justificativa para o cancelamento
	 * @param context Context necessário para encontrar caminhos do sistema
	 */
	public void preencherXml(String a_notaInicial, String a_notaFinal, String a_serie, String a_justificativa, Context context){

		// Must run first: the CNPJ and environment read below come from the data it loads.
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		
		String b_versao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
		
		// NT version code "15002" is written as "3.10"; any other value is used unchanged.
		if(b_versao.equals("15002"))
			b_versao = "3.10";

		gs_inut.modeloDocumento	.e("NFCe");
		gs_inut.versao.e(b_versao);
		gs_inut.cnpjEmissor.e(Op_XmlAuxiliar.o_em.getCNPJ());

		gs_inut.ambiente.e(Op_XmlAuxiliar.o_c.getTipoAmbiente());

		gs_inut.numeroInicial.e(a_notaInicial);
		gs_inut.numeroFinal.e(a_notaFinal);
		gs_inut.serie.e(a_serie);
		gs_inut.justificativa.e(a_justificativa);
	}

	/**
	 * Método que gera e retorna o xml de cancelamento
	 * @param a_notaInicial String com o número inicial da nota a ser cancelada
	 * @param a_notaFinal String com o número final da nota a ser cancelada
	 * @param a_serie String com a série da nota a ser cancelada 
	 * @param a_justificativa String com a justificativa para realizar o cancelamento
	 * @param context Context com o caminho atual do programa principal
	 * @return String com o xml de cancelamento
	 */
	public String gerarXmlInutilizacao(String a_notaInicial, String a_notaFinal, String a_serie, String a_justificativa, Context context){
		String b_retorno = "";

		try{
			preencherXml(a_notaInicial, a_notaFinal, a_serie, a_justificativa, context);

			try{
				// If linking fails, the inutilizacao element is still saved under the same file
				// name, after one more call on the element taken from it.
				gs_inut.vinculaXml();
				b_retorno = Utils.gravarArquivoXml(gs_inut.inutilizacao, "XML_Inutilizacao.xml", context);
			}catch(Exception e){
				l_2 doc = gs_inut.inutilizacao.b_4();
				doc.e();
				b_retorno = Utils.gravarArquivoXml(doc, "XML_Inutilizacao.xml", context);
			}
		}catch(Exception e){
			// Errors from filling the fields are wrapped here as well, not only errors from
			// writing the file.
			throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao criar xml de cancelamento: ")));
		}

		return b_retorno;
	}
}
