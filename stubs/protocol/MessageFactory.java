// Stands in for the SAT-CR protocol library's message factory type (SatCr keeps one, unused).
package protocol;

public interface MessageFactory {
}
