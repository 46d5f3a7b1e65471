/*
 * Gathers issuer and equipment data (CNPJ, company name, partner key, environment, document type,
 * printer and SAT brands, firmware, driver version, email, days) and turns it into a byte array
 * through JsonSerializer. The constructor sets every field except empPk and driver. The setters
 * can overwrite most fields afterwards. toJsonByteArray converts the printer brand in place before
 * serializing, so call it only after all setters have run, because later changes are missing from
 * the produced bytes.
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

public class InfoEmissao {


    private String cnpj;
    private String razaoSocial;
    /**
     * The constructor does not take empPk. It stays null unless setEmpPk is called before
     * toJsonByteArray.
     */
    private String empPk;
    private String chaveParceiro;
    private String dataHora;
    private String tipoAmbiente;
    private String tipoDocumento;
    private String marcaImpressora;
    private String marcaSat;
    private String firmwareImpressora;
    /**
     * Final and initialised here, so every instance carries the same driver value and no setter
     * can change it.
     */
    private final String driver = "TelleviaMobile";
    private String versaoDriver;
    private String email;
    private String dias;

    /**
     * Parameter order differs from field order: empPk has no parameter and chaveParceiro comes
     * third. Check positions carefully when adding or removing arguments, because all twelve are
     * Strings and a swap still compiles.
     */
    public InfoEmissao(String cnpj,
                       String razaoSocial,
                       String chaveParceiro,
                       String dataHora,
                       String tipoAmbiente,
                       String tipoDocumento,
                       String marcaImpressora,
                       String marcaSat,
                       String firmwareImpressora,
                       String versaoDriver,
                       String email,
                       String dias
    ){

        this.cnpj                 = cnpj;
        this.razaoSocial          = razaoSocial;
        this.chaveParceiro        = chaveParceiro;
        this.dataHora             = dataHora;
        this.tipoAmbiente         = tipoAmbiente;
        this.tipoDocumento        = tipoDocumento;
        this.marcaImpressora      = marcaImpressora;
        this.marcaSat             = marcaSat;
        this.firmwareImpressora   = firmwareImpressora;
        this.versaoDriver         = versaoDriver;
        this.email                = email;
        this.dias                 = dias;

    }
    /**
     * Only marcaImpressora is converted. marcaSat is serialized exactly as stored. The conversion
     * overwrites the field, so calling this twice runs the already converted brand through
     * Utils.converterMarcaImpressora again. The result of toJson is encoded with the platform
     * default charset.
     */
    public byte[] toJsonByteArray() {
        //Converte a marca da impressora.
        this.setMarcaImpressora(Utils.converterMarcaImpressora(this.marcaImpressora));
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
    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }
    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }
    public void setEmpPk(String empPk) {
        this.empPk = empPk;
    }
    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }
    public void setTipoAmbiente(String tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }
    public void setTipoDocumento(String tipoDocumento) { this.tipoDocumento = tipoDocumento; }
    public void setMarcaImpressora(String marcaImpressora) { this.marcaImpressora = marcaImpressora; }
    public void setMarcaSat(String marcaSat) { this.marcaSat = marcaSat; }
    public void setFirmwareImpressora(String firmwareImpressora) { this.firmwareImpressora = firmwareImpressora; }
    public void setVersaoDriver(String versaoDriver) { this.versaoDriver = versaoDriver; }
}
