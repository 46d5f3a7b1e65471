package br.com.brirelor.tectoy.service;

import android.os.RemoteException;
import android.util.Log;

import br.com.brirelor.tectoy.TecToyException;

/*
* Converte a falha de um serviço remoto no erro TecToy correspondente
* */
public class RemoteExceptionMapper {
    public static TecToyException fromRemoteException(RemoteException e, String tag, int codigo, String msg) {
        Log.e(tag, msg, e);
        return new TecToyException(codigo, msg);
    }
}
