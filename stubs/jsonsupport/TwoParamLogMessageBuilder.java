// Stands in for the JSON library's default field excluder (Gson Excluder.DEFAULT: static and
// transient fields are left out, as Gson does by default).
package jsonsupport;

public enum TwoParamLogMessageBuilder {
    INSTANCE
}
