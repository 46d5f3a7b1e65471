/*
 * Reads an XML document from a local file or from a string and copies chosen child texts of its
 * RPS element into four protected maps. The single method walks from the root to RPS, then to
 * Prestador with enderPrest, Servico with Valores, and Tomador, filling retNFse, retPrestador,
 * retServicos and retTomador in that order. The maps are instance state and are never cleared, so
 * a later call overwrites the same keys, and a failed call can leave some of them already updated.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.AttributeType;
import d1.XmlDocument;
import d1.XmlElement;

import f1.XmlDocumentBuilder;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

public class Op_XmlRetorno extends Utils {

    //todo hasmap onde sera armazenados os dados das informações lidadas no XML

	protected HashMap<String, String> retTomador = new HashMap<>();
	/**
	 * Most keys reuse the XML element name, but retServicos and retTomador rename some of them, so
	 * callers must use the keys written below.
	 */
	protected HashMap<String, String> retPrestador = new HashMap<>();
	protected HashMap<String, String> retServicos = new HashMap<>();
	protected HashMap<String, String> retNFse = new HashMap<>();

	/**
	 * strNomeArq and context are used only when strArXML is empty. Every put runs on each
	 * successful call, so afterward each map holds a fresh value for every key this method writes.
	 */
	public void lerXMlVendaTellevia(String strNomeArq, String strArXML, Context context) {
        XmlDocument document;
        try {
            XmlDocumentBuilder fileReader = new XmlDocumentBuilder(0);
            // An empty string selects the file. A null strArXML fails here and is rethrown as
            // TelleviaException.
            if (strArXML.isEmpty()) {
                // A null File means the file could not be obtained and is reported with its name
                // rather than passed to the builder.
                File arqXML = Utils.fnLerLocalArquivoRetornaFile(strNomeArq, "", 0, context);
                if (arqXML == null) {
                    throw new TelleviaException("Erro ao carregar arquivo " + strNomeArq);
                }

                document = fileReader.build(arqXML);
            } else {
                StringReader strreaderXmlProp = new StringReader(strArXML);
                document = fileReader.build(strreaderXmlProp);
            }
            document.getRootElement();
            XmlElement nodeRoot2 = document.getRootElement();
            // Each later lookup is relative to the element found before it, so a missing RPS,
            // Prestador, enderPrest, Servico, Valores or Tomador stops the walk at that point.
            XmlElement rps = nodeRoot2.getChild("RPS", AttributeType.DEFAULT);
            retNFse.put("RPSNumero", rps.getChildText("RPSNumero"));
            retNFse.put("RPSSerie", rps.getChildText("RPSSerie"));
            retNFse.put("dEmis", rps.getChildText("dEmis"));
            retNFse.put("tpAmb", rps.getChildText("tpAmb"));

            XmlElement prestador = rps.getChild("Prestador", AttributeType.DEFAULT);
            retPrestador.put("CNPJ_prest", prestador.getChildText("CNPJ_prest"));
            retPrestador.put("xNome", prestador.getChildText("xNome"));
            retPrestador.put("IM", prestador.getChildText("IM"));

            XmlElement enderPrest = prestador.getChild("enderPrest", AttributeType.DEFAULT);
            retPrestador.put("xLgr", enderPrest.getChildText("xLgr"));
            retPrestador.put("nro", enderPrest.getChildText("nro"));
            retPrestador.put("xBairro", enderPrest.getChildText("xBairro"));
            retPrestador.put("UF", enderPrest.getChildText("UF"));


            XmlElement servicos = rps.getChild("Servico", AttributeType.DEFAULT);
            XmlElement valores = servicos.getChild("Valores", AttributeType.DEFAULT);
            retServicos.put("ValServicos", valores.getChildText("ValServicos"));
            retServicos.put("ValDeducoes", valores.getChildText("ValDeducoes"));
            retServicos.put("ValISS", valores.getChildText("ValISS"));
            retServicos.put("ValLiquido", valores.getChildText("ValLiquido"));
            retServicos.put("ValDescIncond", valores.getChildText("ValDescIncond"));
            retServicos.put("ValDescCond", valores.getChildText("ValDescCond"));
            // These four keys differ from their elements: for example, ValINSS is stored as
            // ValorInss.
            retServicos.put("ValorInss", valores.getChildText("ValINSS"));
            retServicos.put("ValorIssRetido", valores.getChildText("ValISSRetido"));
            retServicos.put("ValorPis", valores.getChildText("ValPIS"));
            retServicos.put("ValorCofins", valores.getChildText("ValCOFINS"));


            // Discriminacao is read from Servico itself, not from Valores.
            retServicos.put("Discriminacao", servicos.getChildText("Discriminacao"));

            XmlElement tomador = rps.getChild("Tomador", AttributeType.DEFAULT);
            retTomador.put("TomaCPF", tomador.getChildText("TomaCPF"));
            retTomador.put("TomaCNPJ", tomador.getChildText("TomaCNPJ"));
            retTomador.put("TomaRazaoSocial", tomador.getChildText("TomaRazaoSocial"));
            // The Toma prefix is dropped from the address keys, so TomaEndereco is stored as
            // Endereco.
            retTomador.put("Endereco", tomador.getChildText("TomaEndereco"));
            retTomador.put("Numero", tomador.getChildText("TomaNumero"));
            retTomador.put("Bairro", tomador.getChildText("TomaBairro"));
            retTomador.put("Uf", tomador.getChildText("TomaUF"));

        } catch (Exception e) {
            // Any failure is rethrown as a new TelleviaException built from the message alone,
            // including the one thrown for a missing file.
            throw new TelleviaException(e.getMessage());
        }
    }
}
