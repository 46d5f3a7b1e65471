/*
 * Lazily creates and caches one shared object per index, handing callers the same instance on
 * every later request.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

/**
 * Instancias unicas da NFS-e por indice: 0 ElementosXmlAuxiliar, 1 NfseAuxiliar, 3 Prestador,
 * 4 EnderPrest, 5 Op_XmlAuxiliar.
 */
public class Objetos {

	private static final Object[] instancias = new Object[6];

	public static synchronized Object getInstance(int indice) {
		// The class lock makes concurrent first calls share one instance; an index outside 0-5
		// throws ArrayIndexOutOfBoundsException here.
		if (instancias[indice] == null) {
			switch (indice) {
			case 0: instancias[0] = new ElementosXmlAuxiliar(); break;
			case 1: instancias[1] = new NfseAuxiliar(); break;
			case 3: instancias[3] = new Prestador(); break;
			case 4: instancias[4] = new EnderPrest(); break;
			case 5: instancias[5] = new Op_XmlAuxiliar(); break;
			}
		}
		return instancias[indice];
	}
}
