// Stands in for the PDF library's PdfWriter; binds the document to an OpenPDF writer on the stream.
package pdfwriter;

import java.io.OutputStream;

import pdf.Document;
import pdf.DocumentException;

public class PdfWriter {
    public static void getInstance(Document document, OutputStream out) throws DocumentException {
        try {
            com.lowagie.text.pdf.PdfWriter.getInstance(document.documento, out);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
