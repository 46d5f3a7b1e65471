// Stands in for the PDF library's page rectangle (OpenPDF Rectangle of width x height points).
package pdf;

import com.lowagie.text.Rectangle;

public class PageSize {
    final Rectangle retangulo;

    public PageSize(float width, float height) {
        retangulo = new Rectangle(width, height);
    }
}
