// Stands in for the SAT-CR protocol library's SAT commands: the SAT functions answer as the
// simulated SAT device (dispositivosat.SatSimulado) instead of going over the USB link in comunicacao.
package protocol;

import dispositivosat.SatSimulado;

public class CharBufferChecker implements LogMessageBuilder {
    public AppendLogMessageBuilder comunicacao;

    public String consultarStatus(int numeroSessao, String codigoDeAtivacao) {
        return SatSimulado.consultarStatusOperacional(numeroSessao, codigoDeAtivacao);
    }

    public String enviarDados(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
        return SatSimulado.enviarDadosVenda(numeroSessao, codigoDeAtivacao, dadosVenda);
    }

    public String cancelarCupom(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
        return SatSimulado.cancelarUltimaVenda(numeroSessao, codigoDeAtivacao, chave, dadosCancelamento);
    }
}
