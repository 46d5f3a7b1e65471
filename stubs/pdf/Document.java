// Stands in for the PDF library's Document; hands the work to an OpenPDF Document.
package pdf;

public class Document {
    public final com.lowagie.text.Document documento;

    /**
     * Applies one margin to all four sides, where the library's constructor takes four separate
     * margins.
     */
    public Document(PageSize size, float margin) {
        documento = new com.lowagie.text.Document(size.retangulo, margin, margin, margin, margin);
    }

    public void open() {
        documento.open();
    }

    public boolean newPage() {
        return documento.newPage();
    }

    public boolean add(Element element) throws DocumentException {
        try {
            return documento.add(element.paraPdf());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void close() {
        documento.close();
    }
}
