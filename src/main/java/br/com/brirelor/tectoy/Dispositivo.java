/*
 * Device constants, each storing an integer code equal to its declaration position (0 to 10),
 * returned by obtemDispositivo.
 */
package br.com.brirelor.tectoy;

public enum Dispositivo {
    DESCONHECIDO(0),
    T2_MINI(1),
    D2_MINI(2),
    D2S(3),
    V2(4),
    V2_PRO(5),
    K2(6),
    K2_MINI(7),
    T2S(8),
    L2Ks(9),
    L2s(10);

    private final int disp;
    Dispositivo(int disp){
        this.disp = disp;
    }

    public int obtemDispositivo(){
        return disp;
    }
}
