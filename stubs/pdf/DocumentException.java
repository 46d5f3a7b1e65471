// Stands in for the PDF library's DocumentException; wraps OpenPDF's.
package pdf;

public class DocumentException extends Exception {
    public DocumentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
