/* Stand-in for the XML writer the code imports under this name; hands the work to JDOM2 (XMLOutputter). */
package i1;

import org.jdom2.output.XMLOutputter;

public class d_2 {

    public b_2 a_5;

    public d_2() {
        this(new b_2());
    }

    public d_2(b_2 formato) {
        a_5 = formato.clone();
    }

    public String a(d1.k_2 doc) {
        return new XMLOutputter(a_5.formato()).outputString(doc.jdom);
    }
}
