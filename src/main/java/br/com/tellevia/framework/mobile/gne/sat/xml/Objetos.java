package br.com.tellevia.framework.mobile.gne.sat.xml;

/**
 * Instancias unicas do SAT_Framework.xml: 0 CONFIGURACAO, 1 IDENTIFICACAO_CFE, 2 EMIT, 3 PROD,
 * 4 ISSQN, 5 Xml_ElementosAux, 6 Op_XmlAuxiliar. Cada uma e' criada no primeiro pedido.
 */
public class Objetos {

    private static final Object[] instancias = new Object[7];

    public static synchronized Object getInstance(int indice) {
        if (instancias[indice] == null) {
            switch (indice) {
                case 0: instancias[0] = new CONFIGURACAO(); break;
                case 1: instancias[1] = new IDENTIFICACAO_CFE(); break;
                case 2: instancias[2] = new EMIT(); break;
                case 3: instancias[3] = new PROD(); break;
                case 4: instancias[4] = new ISSQN(); break;
                case 5: instancias[5] = new Xml_ElementosAux(); break;
                default: instancias[6] = new Op_XmlAuxiliar(); break;
            }
        }
        return instancias[indice];
    }
}
