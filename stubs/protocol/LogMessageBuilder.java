// Stands in for the SAT-CR protocol library's command-set type (SatCr's link field).
package protocol;

public interface LogMessageBuilder {
}
