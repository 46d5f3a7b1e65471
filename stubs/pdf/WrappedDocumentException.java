// Stands in for the PDF library's ExceptionConverter (a checked DocumentException carried unchecked).
package pdf;

public class WrappedDocumentException extends RuntimeException {
    public WrappedDocumentException(DocumentException cause) {
        super(cause.getMessage(), cause);
    }
}
