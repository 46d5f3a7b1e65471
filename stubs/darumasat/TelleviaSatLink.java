// Stands in for the Tellevia SAT link SDK (USB SAT, or the network concentrator when concentrador
// is true): the SAT functions answer as the simulated SAT device (dispositivosat.SatSimulado).
package darumasat;

import android.content.Context;

import dispositivosat.SatSimulado;

public class TelleviaSatLink {
    // USB ou concentrador: o dispositivo simulado e' o mesmo.
    public TelleviaSatLink(boolean concentrador, Context context) {
    }

    public String enviaDados(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
        return SatSimulado.enviarDadosVenda(numeroSessao, codigoDeAtivacao, dadosVenda);
    }

    public String cancelaUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
        return SatSimulado.cancelarUltimaVenda(numeroSessao, codigoDeAtivacao, chave, dadosCancelamento);
    }

    public String consultarStatusOperacional(int numeroSessao, String codigoDeAtivacao) {
        return SatSimulado.consultarStatusOperacional(numeroSessao, codigoDeAtivacao);
    }
}
