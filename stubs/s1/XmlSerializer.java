// Stands in for the XML binding library's serializer (Persister): writes and reads objects by
// reflection from the annotations of the three alias sets (xml.*, annotations.*, r1.*).
// Root = class name with a lower-case first letter; children = fields named in the order
// annotation, then the other annotated fields in declaration order; element and attribute names
// are the field names; null fields are skipped; inline lists give one element per item, named
// after the field. The reader fills only the fields present in the XML (others keep their
// defaults) and does not check the root's name.
package s1;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import v1.XmlSerializerOptions;

public class XmlSerializer {
    private final XmlSerializerOptions options;

    public XmlSerializer(XmlSerializerOptions options) {
        this.options = options;
    }

    public void write(Object source, Writer out) throws Exception {
        String nome = source.getClass().getSimpleName();
        StringBuilder sb = new StringBuilder();
        escreve(Character.toLowerCase(nome.charAt(0)) + nome.substring(1), source, sb, 0);
        out.write(sb.toString());
        out.flush();
    }

    public <T> T read(Class<? extends T> type, File source) throws Exception {
        try (Reader r = new FileReader(source)) {
            return type.cast(le(type, new SAXBuilder().build(r).getRootElement()));
        }
    }

    private void escreve(String tag, Object obj, StringBuilder sb, int nivel) throws Exception {
        quebra(sb, nivel);
        sb.append('<').append(tag);
        if (simples(obj.getClass())) {
            sb.append('>').append(escapa(obj)).append("</").append(tag).append('>');
            return;
        }
        int inicio = sb.length();
        for (Field f : campos(obj.getClass())) {
            Object v = f.get(obj);
            if (v == null)
                continue;
            if (tem(f, annotations.AppendLogMessageBuilder.class)) {
                String atributo = " " + f.getName() + "=\"" + escapa(v) + "\"";
                sb.insert(inicio, atributo);
                inicio += atributo.length();
            } else if (tem(f, annotations.ListElement.class)) {
                for (Object item : (Collection<?>) v)
                    if (item != null)
                        escreve(f.getName(), item, sb, nivel + 1);
            } else {
                escreve(f.getName(), v, sb, nivel + 1);
            }
        }
        if (sb.length() == inicio) {
            sb.append("/>");
        } else {
            sb.insert(inicio, '>');
            quebra(sb, nivel);
            sb.append("</").append(tag).append('>');
        }
    }

    private void quebra(StringBuilder sb, int nivel) {
        if (options.indent > 0 && sb.length() > 0)
            sb.append('\n').append(new String(new char[options.indent * nivel]).replace('\0', ' '));
    }

    private static Object le(Class<?> tipo, Element e) throws Exception {
        if (simples(tipo))
            return valor(tipo, e.getText());
        // Objects are built only through the no-argument constructor, so a class without one fails
        // here, whereas Simple XML can also fill the parameters of a constructor whose parameters
        // carry its annotations.
        Constructor<?> c = tipo.getDeclaredConstructor();
        c.setAccessible(true);
        Object obj = c.newInstance();
        for (Field f : campos(tipo)) {
            if (tem(f, annotations.AppendLogMessageBuilder.class)) {
                String v = e.getAttributeValue(f.getName());
                if (v != null)
                    f.set(obj, valor(f.getType(), v));
            } else if (tem(f, annotations.ListElement.class)) {
                Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                List<Object> lista = new ArrayList<>();
                for (Element filho : e.getChildren(f.getName()))
                    lista.add(le(item, filho));
                f.set(obj, lista);
            } else {
                Element filho = e.getChild(f.getName());
                if (filho != null)
                    f.set(obj, le(f.getType(), filho));
            }
        }
        return obj;
    }

    private static Object valor(Class<?> tipo, String texto) throws Exception {
        Class<?> caixa = tipo.isPrimitive() ? Array.get(Array.newInstance(tipo, 1), 0).getClass() : tipo;
        return caixa == String.class ? texto : caixa.getMethod("valueOf", String.class).invoke(null, texto);
    }

    private static boolean simples(Class<?> c) {
        // Only primitives, String, Number subclasses, Boolean and enums are written and read as
        // text; Character, Date and other types that Simple XML turns into text through its
        // built-in transforms are handled here as nested objects, with a constructor call and a
        // field walk.
        return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class || c.isEnum();
    }

    // Annotated fields of the class and its superclasses: those in the order annotation first, in
    // that order, then the others in declaration order.
    private static List<Field> campos(Class<?> tipo) {
        List<Field> todos = new ArrayList<>();
        for (Class<?> c = tipo; c != null && c != Object.class; c = c.getSuperclass())
            todos.addAll(0, Arrays.asList(c.getDeclaredFields()));
        List<Field> campos = new ArrayList<>();
        for (Field f : todos)
            if (!Modifier.isStatic(f.getModifiers()) && (tem(f, annotations.AppendLogMessageBuilder.class) || tem(f, annotations.ListElement.class)
                    || tem(f, annotations.ErrorMessageBuilder.class) || tem(f, xml.ErrorMessageBuilder.class) || tem(f, r1.d_2.class))) {
                f.setAccessible(true);
                campos.add(f);
            }
        List<Field> ordenados = new ArrayList<>();
        for (String nome : ordem(tipo))
            for (Field f : campos)
                if (f.getName().equals(nome) && !ordenados.contains(f))
                    ordenados.add(f);
        for (Field f : campos)
            if (!ordenados.contains(f))
                ordenados.add(f);
        return ordenados;
    }

    private static String[] ordem(Class<?> c) {
        if (c.isAnnotationPresent(xml.ElementOrder.class))
            return c.getAnnotation(xml.ElementOrder.class).elements();
        if (c.isAnnotationPresent(annotations.ElementOrder.class))
            return c.getAnnotation(annotations.ElementOrder.class).elements();
        if (c.isAnnotationPresent(r1.m_2.class))
            return c.getAnnotation(r1.m_2.class).elements();
        return new String[0];
    }

    private static boolean tem(Field f, Class<? extends Annotation> a) {
        return f.isAnnotationPresent(a);
    }

    private static String escapa(Object v) {
        return v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
