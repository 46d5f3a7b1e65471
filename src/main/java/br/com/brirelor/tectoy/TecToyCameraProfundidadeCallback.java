package br.com.brirelor.tectoy;

public interface TecToyCameraProfundidadeCallback {
    /** Identificador (CameraManager) da câmera com saída de profundidade. */
    void retornarCamera(String idCamera);
}
