package br.com.brirelor.tectoy.service;

import android.content.Context;

/*
* Comunicação com a impressora: sendData/recvData retornam o número de bytes ou -1 em erro
* */
public interface Control {
    void connect(Context ctx, ConnectCallback callback);
    int sendData(byte[] dados);
    int recvData(byte[] buffer);
}
