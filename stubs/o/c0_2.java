// Stands in for the PDF library's Meta (document information entry: 1 title, 4 author, ...).
package o;

import com.lowagie.text.Meta;

public class c0_2 extends Meta {
    private static final String[] TAGS = {"header", "title", "subject", "keywords", "author", "producer", "creationdate"};

    public c0_2(int type, String content) {
        super(type >= 0 && type < TAGS.length ? TAGS[type] : TAGS[0], content);
    }
}
