// Stands in for the SAT-CR protocol library's shared message factory.
package protocol;

public class ErrorMessageBuilder implements MessageFactory {
    private static final ErrorMessageBuilder instancia = new ErrorMessageBuilder();

    public static MessageFactory getInstance() {
        return instancia;
    }
}
