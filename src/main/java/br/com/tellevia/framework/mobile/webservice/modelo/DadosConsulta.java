/*
 * Holds a cnpj and the SAT and printer brands and turns them into a byte array through
 * JsonSerializer. toJsonByteArray first replaces both brand fields with the values returned by
 * Utils converters, then serializes the object. The getters and setters read and write the same
 * fields, so any brand set after one call is converted again on the next call.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import br.com.tellevia.framework.mobile.gne.Utils;

import json.LogMessageBuilder;
import json.JsonSerializer;
import json.NumberPolicy;

import jsonsupport.TwoParamLogMessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DadosConsulta {

    private String cnpj;
    private String marcaSat;
    private String marcaImpressora;

    public DadosConsulta(String cnpj, String marcaSat, String marcaImpressora){
        this.cnpj   = cnpj;
        this.marcaSat = marcaSat;
        this.marcaImpressora = marcaImpressora;
    }
    /**
     * Changes the object's state, since both brand fields are overwritten before serializing. Each
     * later call to a getter returns the converted value. A second call to this method passes the
     * already converted values through the converters again. The object is then given to
     * JsonSerializer.toJson, and the String is encoded with the platform default charset.
     */
    public byte[] toJsonByteArray() {
        //Converte as marcas da impressora e Sat.
        this.setMarcaImpressora(Utils.converterMarcaImpressora(this.marcaImpressora));
        this.setMarcaSat(Utils.converterMarcaSAT(this.marcaSat));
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
    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }
    public String getMarcaSat() {
        return marcaSat;
    }

    public void setMarcaSat(String marcaSat) {
        this.marcaSat = marcaSat;
    }
    public String getMarcaImpressora() {
        return marcaImpressora;
    }

    public void setMarcaImpressora(String marcaImpressora) {
        this.marcaImpressora = marcaImpressora;
    }


}
