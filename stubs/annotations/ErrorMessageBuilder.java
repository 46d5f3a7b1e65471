// Stands in for the XML binding library's @Element (field is an optional child element) annotation (annotations alias), read by s1.XmlSerializer.
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ErrorMessageBuilder {}
