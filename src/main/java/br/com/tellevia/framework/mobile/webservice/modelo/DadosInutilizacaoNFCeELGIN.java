/*
 * Holds year, justification, series and a start and end number, and turns them into a byte array
 * through JsonSerializer. The constructor is the only place these fields are set, because the
 * class has no setters. The values therefore stay as built for every later call to
 * toJsonByteArray.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import json.LogMessageBuilder;
import json.JsonSerializer;
import json.NumberPolicy;

import jsonsupport.TwoParamLogMessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DadosInutilizacaoNFCeELGIN {
    private String ano;
    private String justificativa;
    private int serie;
    /**
     * The constructor stores both ints as given, with no check that numero_inicial is not greater
     * than numero_final or that either is positive.
     */
    private int numero_inicial;
    private int numero_final;

    public DadosInutilizacaoNFCeELGIN
            (
                    String ano,
                    String justificativa,
                    int serie,
                    int numero_inicial,
                    int numero_final
            ){
        this.ano = ano;
        this.justificativa = justificativa;
        this.serie = serie;
        this.numero_inicial = numero_inicial;
        this.numero_final = numero_final;
    }

    /**
     * Serializes this object with the IDENTITY naming builder and the DEFAULT number policy.
     * Because the fields never change after construction, repeated calls give the same bytes. The
     * String is encoded with the platform default charset.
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
}
