// Stands in for the older package of the Tellevia SAT link SDK; SatNativo only declares a field of
// this type.
package d;

public class TelleviaSatLink {
}
