// Stands in for the SAT-CR protocol library's byte link (implemented by SatCrComunicacao over USB serial).
package protocol;

public interface AppendLogMessageBuilder {
    byte[] read(int tempoLimite);

    void write(byte[] dados);
}
