// Stands in for the Sweda serial SAT SDK; the project only passes the type around (iniciarSatSWEDA).
package br.com.sweda.satserial;

public class DLLSATSERIAL {
}
