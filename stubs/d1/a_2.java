/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Attribute; its toString() is JDOM2's). */
package d1;

import org.jdom2.Attribute;

public class a_2 extends Attribute {

    public a_2(String nome, String valor, s_2 ns) {
        super(nome, valor, xml.AttributeType.de(ns));
    }

    public a_2 b(String valor) {
        setValue(valor);
        return this;
    }
}
