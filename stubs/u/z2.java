// Stands in for the PDF library's PdfWriter.getInstance (OpenPDF's), for the o.* document.
package u;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

import o.j_2;
import o.k_2;

public class z2 {
    public static PdfWriter a(j_2 document, OutputStream out) throws k_2 {
        try {
            return PdfWriter.getInstance(document, out);
        } catch (DocumentException e) {
            throw new k_2(e);
        }
    }
}
