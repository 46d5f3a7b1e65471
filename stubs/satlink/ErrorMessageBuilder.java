// Stands in for the Urano SAT SDK's command client: builds the SAT command lines (3 venda,
// 4 cancelamento, 7 status: "funcao|sessao|codigo|...") and sends them over its channel.
package satlink;

public class ErrorMessageBuilder {
    private final SatChannel canal;

    public ErrorMessageBuilder(SatChannel canal) {
        this.canal = canal;
    }

    public String sendSale(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
        return send("3|" + numeroSessao + "|" + codigoDeAtivacao + "|" + dadosVenda);
    }

    public String cancelLastSale(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
        return send("4|" + numeroSessao + "|" + codigoDeAtivacao + "|" + chave + "|" + dadosCancelamento);
    }

    public String send(String comando) {
        return canal.transmitir(comando);
    }
}
