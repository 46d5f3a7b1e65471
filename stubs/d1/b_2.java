/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (the attribute list of an element). */
package d1;

import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class b_2 {

    private final Element dono;
    /** Atributos do elemento, renovados a cada busca por nome. */
    public a_2[] a = new a_2[0];

    b_2(Element dono) {
        this.dono = dono;
    }

    public int a(String nome, s_2 ns) {
        List<Attribute> lista = dono.getAttributes();
        a = new a_2[lista.size()];
        int achado = -1;
        for (int i = 0; i < a.length; i++) {
            Attribute at = lista.get(i);
            if (!(at instanceof a_2)) {
                a_2 copia = new a_2(at.getName(), at.getValue(), new s_2(at.getNamespace()));
                copia.setAttributeType(at.getAttributeType());
                lista.set(i, copia);
                at = copia;
            }
            a[i] = (a_2) at;
            if (achado < 0 && at.getName().equals(nome) && at.getNamespaceURI().equals(xml.AttributeType.de(ns).getURI())) {
                achado = i;
            }
        }
        return achado;
    }

    public boolean a(a_2 atributo) {
        return dono.getAttributes().add(atributo);
    }
}
