// Stands in for the Urano SAT SDK's channel type (USB or network concentrator): hands each command
// line to the simulated SAT device (dispositivosat.SatSimulado) and returns its answer.
package satlink;

import dispositivosat.SatSimulado;

public abstract class SatChannel {
    public String transmitir(String comando) {
        return SatSimulado.comando(comando);
    }
}
