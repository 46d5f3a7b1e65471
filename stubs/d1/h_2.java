/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (the live content list of an element). */
package d1;

import java.util.List;

import org.jdom2.Content;

public class h_2 extends xml.XmlElement.Vista<l_2> {

    h_2(List<? extends Content> lista) {
        super(lista, l_2::new);
    }

    public void a(int i, l_2 e) {
        add(i, e);
    }

    /** Lista viva dos elementos filhos. */
    public static class c_2 extends xml.XmlElement.Vista<l_2> {

        c_2(List<? extends Content> lista) {
            super(lista, l_2::new);
        }
    }
}
