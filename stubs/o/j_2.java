// Stands in for the PDF library's Document (OpenPDF's): a() = open, c() = newPage, a(element) = add.
package o;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;

public class j_2 extends Document {
    public void a() {
        open();
    }

    public boolean c() {
        return newPage();
    }

    public boolean a(Element element) throws k_2 {
        try {
            return add(element);
        } catch (DocumentException e) {
            throw new k_2(e);
        }
    }
}
