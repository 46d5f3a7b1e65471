// Stands in for the PDF library's ExceptionConverter (OpenPDF's).
package o;

import com.lowagie.text.ExceptionConverter;

public class m_2 extends ExceptionConverter {
    public m_2(k_2 cause) {
        super(cause);
    }
}
