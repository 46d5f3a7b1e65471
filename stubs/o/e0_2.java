// Stands in for the PDF library's line break (Chunk.NEWLINE; OpenPDF's Chunk).
package o;

import com.lowagie.text.Chunk;

public class e0_2 extends Chunk {
    public e0_2() {
        super("\n");
    }
}
