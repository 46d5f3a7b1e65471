/*
 * Enum of three constants, each holding a fixed integer code 0–2.
 */
package br.com.brirelor.tectoy;

public enum CorLed {
    AZUL(0),
    VERDE(1),
    VERMELHO(2);
    private final int disp;

    CorLed(int disp){
        this.disp = disp;
    }
}
