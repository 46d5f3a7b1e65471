// Stands in for the Dimep SAT SDK: the SAT functions answer as the simulated SAT device
// (dispositivosat.SatSimulado).
package dimep;

import dispositivosat.SatSimulado;

public class DimepSat {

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
