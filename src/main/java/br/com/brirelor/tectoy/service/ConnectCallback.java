package br.com.brirelor.tectoy.service;

/*
* Retorno da abertura da comunicação USB com a impressora (K2)
* */
public interface ConnectCallback {
    void onSuccess();
    void onfailed();
}
