// Stands in for the Gertec/EPSON SAT SDK (SatGerLib) that the app hands to iniciarSatEPSON: the
// SAT functions answer as the simulated SAT device (dispositivosat.SatSimulado).
package com.phi.gertec.sat.satger;

import dispositivosat.SatSimulado;

public class SatGerLib {

    public interface OnDataReceived {
        void onReceivedDataUpdate(String returnString);

        void onError(Exception ex);
    }

    public String EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda) throws InterruptedException {
        return SatSimulado.enviarDadosVenda(numeroSessao, codigoDeAtivacao, dadosVenda);
    }

    public String CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
        return SatSimulado.cancelarUltimaVenda(numeroSessao, codigoDeAtivacao, chave, dadosCancelamento);
    }

    public String ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao) throws InterruptedException {
        return SatSimulado.consultarStatusOperacional(numeroSessao, codigoDeAtivacao);
    }
}
