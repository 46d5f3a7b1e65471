/* Stand-in for the XML parser the code imports under this name; hands the work to JDOM2 (SAXBuilder). */
package f1;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class b_2 {

    public b_2() {
    }

    public b_2(int modo) {
    }

    public d1.k_2 a(File arquivo) throws JDOMException, IOException {
        return new d1.k_2(new SAXBuilder().build(arquivo));
    }

    public d1.k_2 a(Reader leitor) throws JDOMException, IOException {
        return new d1.k_2(new SAXBuilder().build(leitor));
    }
}
