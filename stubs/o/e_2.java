// Stands in for the PDF library's colour constants (BaseColor; d = dark grey, e = black).
package o;

import java.awt.Color;

public class e_2 extends Color {
    public static final e_2 d = new e_2(64, 64, 64);
    public static final e_2 e = new e_2(0, 0, 0);

    private e_2(int r, int g, int b) {
        super(r, g, b);
    }
}
