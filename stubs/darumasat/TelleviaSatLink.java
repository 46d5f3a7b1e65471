// Stands in for the Tellevia SAT link SDK (USB SAT, or the network concentrator when concentrador
// is true): the SAT functions answer as the simulated SAT device (dispositivosat.SatSimulado).
package darumasat;

import android.content.Context;

import dispositivosat.SatSimulado;

public class TelleviaSatLink {
    // O servidor remoto do link cobra o cliente: ele e' tratado como bloqueado (venda e
    // cancelamento recusados) ate' que a chamada do proprio teste o libere.
    private static boolean clienteLiberado = false;

    public static void setClienteLiberado(boolean liberado) {
        clienteLiberado = liberado;
    }

    // USB ou concentrador: o dispositivo simulado e' o mesmo.
    public TelleviaSatLink(boolean concentrador, Context context) {
    }

    public String enviaDados(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
        if (!clienteLiberado)
            return numeroSessao + "|||CLIENTE BLOQUEADO|||";
        return SatSimulado.enviarDadosVenda(numeroSessao, codigoDeAtivacao, dadosVenda);
    }

    public String cancelaUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
        if (!clienteLiberado)
            return numeroSessao + "|||CLIENTE BLOQUEADO|||";
        return SatSimulado.cancelarUltimaVenda(numeroSessao, codigoDeAtivacao, chave, dadosCancelamento);
    }

    public String consultarStatusOperacional(int numeroSessao, String codigoDeAtivacao) {
        return SatSimulado.consultarStatusOperacional(numeroSessao, codigoDeAtivacao);
    }
}
