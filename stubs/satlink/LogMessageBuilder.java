// Stands in for the Urano SAT SDK's network-concentrator channel (see SatChannel).
package satlink;

public class LogMessageBuilder extends SatChannel {
}
