/*
 * Lazily creates and caches one object for each index from 0 to 74, and every later call for that
 * index gets the same instance. getInstance builds the object on the first request through criar.
 * criar picks a dedicated class for indices 0, 1, 46 to 72, 73 and 74, and a GrupoTags named from
 * GRUPOS for every other index.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.*;

/**
 * Instancias unicas da NFC-e por indice: 0 ConfiguracaoAuxiliar, 1 EmitAuxiliar, 2..45 os demais
 * grupos de valores do arquivo FRAMEWORKGNE (GRUPOS), 46..72 os estados de URLS (AC..TO),
 * 73 ElementosXmlAuxiliar, 74 Op_XmlAuxiliar.
 */
public class Objetos {

	/** Nome (tag) do grupo de cada indice de 0 a 72. */
	static final String[] GRUPOS = { "CONFIGURACAO", "EMIT", "EMAIL", "NT", "AVISOSERV", "NFCE",
			"LEIDOIMPOSTO", "MSGPROMOCIONAL", "PROCREF", "IDE", "ENDEREMIT", "infRespTec", "infIntermed",
			"TRANSP", "PROD", "MED", "COMB", "CIDE", "ISSQN", "ICMS00", "ICMS10", "ICMS20", "ICMS30",
			"ICMS40", "ICMS51", "ICMS60", "ICMS70", "ICMS90", "ICMSPart", "ICMSST", "ICMSSN101",
			"ICMSSN102", "ICMSSN201", "ICMSSN202", "ICMSSN500", "ICMSSN900", "PISALIQ", "PISQTDE",
			"PISNT", "PISOUTR", "PISST", "COFINSALIQ", "COFINSQTDE", "COFINSNT", "COFINSOUTR",
			"COFINSST", "AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG",
			"PR", "PB", "PA", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SE", "SP", "TO" };

	/**
	 * Sized 75 so indices 0 to 74 fit. Any index outside that range makes getInstance throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Object[] instancias = new Object[75];

	/**
	 * Synchronized on the class so two threads asking for the same empty slot cannot each build
	 * and store a separate instance.
	 */
	public static synchronized Object getInstance(int indice) {
		if (instancias[indice] == null) {
			instancias[indice] = criar(indice);
		}
		return instancias[indice];
	}

	private static Object criar(int indice) {
		switch (indice) {
		case 0: return new ConfiguracaoAuxiliar();
		case 1: return new EmitAuxiliar();
		case 46: return new AC();
		case 47: return new AL();
		case 48: return new AP();
		case 49: return new AM();
		case 50: return new BA();
		case 51: return new CE();
		case 52: return new DF();
		case 53: return new ES();
		case 54: return new GO();
		case 55: return new MA();
		case 56: return new MT();
		case 57: return new MS();
		case 58: return new MG();
		case 59: return new PR();
		case 60: return new PB();
		case 61: return new PA();
		case 62: return new PE();
		case 63: return new PI();
		case 64: return new RJ();
		case 65: return new RN();
		case 66: return new RS();
		case 67: return new RO();
		case 68: return new RR();
		case 69: return new SC();
		case 70: return new SE();
		case 71: return new SP();
		case 72: return new TO();
		case 73: return new ElementosXmlAuxiliar();
		case 74: return new Op_XmlAuxiliar();
		// Only indices 2 to 45 reach here; for example, 19 gives GrupoTags("ICMS00"). GRUPOS holds
		// 73 names, and every index above 72 is handled by a case above or rejected earlier by the
		// array bound.
		default: return new GrupoTags(GRUPOS[indice]);
		}
	}
}
