/*
 * Keeps one lazily built Retrofit for the face server. Setting a new address discards it, so the
 * next getRetrofitInstance builds one against the new base URL. Both methods lock the class, so
 * the address and the instance change together.
 */
package br.com.brirelor.tectoy.service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
* Cliente do servidor de reconhecimento facial; o endereço é definido pelo aplicativo
* */
public class RetrofitClient {
    private static String enderecoServidor;
    private static Retrofit retrofit;

    public static synchronized void setEnderecoServidor(String endereco) {
        enderecoServidor = endereco;
        retrofit = null;
    }

    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(enderecoServidor)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
