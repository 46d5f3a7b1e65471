package br.com.tellevia.framework.mobile;

/** Modelos aceitos por imprimirImagem: DR800 (comando DLE X) e MP4200 (comando GS v 0). */
public enum ModeloImpressora {
    DR800,
    MP4200
}
