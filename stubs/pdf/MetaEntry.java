// Stands in for the PDF library's Meta (document information entry: 1 title, 4 author, ...).
package pdf;

import com.lowagie.text.Meta;

public class MetaEntry implements Element {
    private static final String[] TAGS = {"header", "title", "subject", "keywords", "author", "producer", "creationdate"};

    private final int type;
    private final String content;

    public MetaEntry(int type, String content) {
        this.type = type;
        this.content = content;
    }

    @Override
    public com.lowagie.text.Element paraPdf() {
        return new Meta(type >= 0 && type < TAGS.length ? TAGS[type] : TAGS[0], content);
    }
}
