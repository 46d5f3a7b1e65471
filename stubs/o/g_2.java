// Stands in for the PDF library's Chunk (text run in a font; OpenPDF's).
package o;

import com.lowagie.text.Chunk;

public class g_2 extends Chunk {
    public g_2(String text, n_2 font) {
        super(text, font);
    }
}
