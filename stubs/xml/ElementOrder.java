// Stands in for the XML binding library's @Order (child element order) annotation (xml alias), read by s1.XmlSerializer.
package xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ElementOrder { String[] elements() default {}; }
