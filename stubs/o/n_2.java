// Stands in for the PDF library's Font (OpenPDF's).
package o;

import com.lowagie.text.Font;

public class n_2 extends Font {
    n_2(Font font) {
        super(font);
    }
}
