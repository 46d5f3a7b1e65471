// Stands in for the XML binding library's @Root (class maps to an element) annotation (r1 alias), read by s1.XmlSerializer.
package r1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface b_2 {}
