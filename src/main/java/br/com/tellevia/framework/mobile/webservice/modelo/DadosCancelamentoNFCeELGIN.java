/*
 * Carries a protocolo and a justificativa string and turns the object into a byte array through
 * JsonSerializer. Callers fill the fields through the constructor or the setters, then call
 * toJsonByteArray. The fields are read only at that call, so changes made afterwards are missing
 * from bytes already produced.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import json.LogMessageBuilder;
import json.JsonSerializer;
import json.NumberPolicy;

import jsonsupport.TwoParamLogMessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DadosCancelamentoNFCeELGIN {
    private String protocolo;
    private String justificativa;

    public DadosCancelamentoNFCeELGIN(String protocolo, String justificativa){
        this.protocolo = protocolo;
        this.justificativa = justificativa;
    }

    /**
     * Builds a JsonSerializer with the IDENTITY builder as naming policy and the DEFAULT number
     * policy, passes this object to toJson, and encodes the returned String with getBytes(), which
     * uses the platform default charset.
     */
    public byte[] toJsonByteArray() {
        TwoParamLogMessageBuilder defaultBuilder = TwoParamLogMessageBuilder.INSTANCE;
        NumberPolicy numberPolicy = NumberPolicy.DEFAULT;
        LogMessageBuilder namingPolicy = LogMessageBuilder.IDENTITY;
        HashMap map = new HashMap<>();
        ArrayList first = new ArrayList<>();
        ArrayList second = new ArrayList<>();
        int size = first.size();
        // Combina as listas, cada uma em ordem invertida, para o serializador.
        ArrayList combined = new ArrayList<>(second.size() + size + 3);
        combined.addAll(first);
        Collections.reverse(combined);
        ArrayList reversedSecond = new ArrayList<>(second);
        Collections.reverse(reversedSecond);
        combined.addAll(reversedSecond);
        return new JsonSerializer(defaultBuilder, namingPolicy, map, false, numberPolicy, combined).toJson(this).getBytes();
    }

    //Getter / Setter
    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }
}
