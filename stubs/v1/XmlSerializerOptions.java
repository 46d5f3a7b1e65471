// Stands in for the XML binding library's output format (indent width; 0 = one line, no prolog).
package v1;

public class XmlSerializerOptions {
    public final int indent;

    public XmlSerializerOptions(int indent) {
        this.indent = indent;
    }
}
