/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Document). */
package d1;

import org.jdom2.Document;

public class k_2 {

    public final Document jdom;

    public k_2() {
        this(new Document());
    }

    public k_2(Document doc) {
        jdom = doc;
    }

    public k_2 a(l_2 raiz) {
        jdom.setRootElement(raiz.jdom);
        return this;
    }

    public l_2 c() {
        return new l_2(jdom.getRootElement());
    }
}
