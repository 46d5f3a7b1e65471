/* Stand-in for the XML output line-separator choice the code imports under this name (JDOM2 LineSeparator). */
package i1;

import org.jdom2.output.LineSeparator;

public class c_2 {

    public static final c_2 h = new c_2(LineSeparator.DEFAULT.value());

    public final String a;

    private c_2(String valor) {
        a = valor;
    }
}
