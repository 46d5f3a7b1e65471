// Stands in for the PDF library's Element (iText-style API); turned into an OpenPDF element when added.
package pdf;

public interface Element {
    com.lowagie.text.Element paraPdf() throws DocumentException;
}
