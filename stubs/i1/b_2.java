/* Stand-in for the XML output settings the code imports under this name; turned into a JDOM2 Format. */
package i1;

import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;

public class b_2 implements Cloneable {

    public static final String j = LineSeparator.DEFAULT.value();

    public String a = null;
    public String b = j;
    public boolean d = false;
    public boolean e = false;
    public e_2 f = e_2.PRESERVE;

    public enum e_2 { PRESERVE, TRIM, NORMALIZE }

    @Override
    public b_2 clone() {
        try {
            return (b_2) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    Format formato() {
        return Format.getRawFormat().setIndent(a).setLineSeparator(b).setOmitDeclaration(d)
                .setOmitEncoding(e).setTextMode(Format.TextMode.valueOf(f.name()));
    }
}
