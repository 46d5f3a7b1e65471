/*
 * Declares the two multipart POST calls of the face server, relative to the base URL set in
 * RetrofitClient; both reply with a PhotoRecognize body.
 */
package br.com.brirelor.tectoy.service;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/*
* Chamadas do servidor de reconhecimento facial
* */
public interface UploadFile {
    @Multipart
    @POST("recognize")
    Call<PhotoRecognize> recognizePerson(@Part MultipartBody.Part photo);

    @Multipart
    @POST("register")
    Call<PhotoRecognize> registerPerson(@Part MultipartBody.Part photo, @Part MultipartBody.Part name,
                                        @Part MultipartBody.Part groups);
}
