/*
 * Builds the XML tree for a service-invoice submission ("Envio", with ModeloDocumento fixed to
 * "NFSe") in three steps, using pre-created XmlElement fields. vinculaAbertura attaches the
 * header, RPS and provider nodes and fills them from shared objects returned by
 * Objetos.getInstance. vinculaVenda is called once per sale item: it parses the item's amounts and
 * adds them to running totals and to a description string. vinculaTot then attaches the
 * Servico/Valores and Tomador nodes under RPS and writes the accumulated totals as two-decimal
 * strings. vinculaAbertura should run before vinculaTot so Prestador precedes Servico and Tomador,
 * and every vinculaVenda call must come before vinculaTot so its amounts are included.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.gne.Utils;

import xmlnode.XmlElement;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Xml_ElementosEnvioNFSe {

    //Variáveis
    double totalvalServ = 0;
    /**
     * Running totals, added to by each vinculaVenda call and read by vinculaTot; they start at
     * zero and are reset only by creating a new instance, so one instance serves one document.
     */
    double totaliss = 0;
    double totalvalBaseCalc = 0;
    double totaldescCond = 0;
    double totaldescInc = 0;
    double totalvalDed = 0;
    double totalvalPis = 0;
    double totalvalCofins = 0;
    double totalvalINSS = 0;
    double totalvalIR = 0;
    double totalvalCSLL = 0;
    double totalvalLiq = 0;
    double totalIssRetido = 0;
    /**
     * Overwritten on every vinculaVenda call, so vinculaTot writes the ISSRetido value of the last
     * item processed.
     */
    String issRetido = "";
    /**
     * Grows by one "description-value!CHR13!" segment per item; vinculaTot strips the final marker
     * before writing it to Discriminacao.
     */
    String discriminacao = "";

    //Elementos XML
    public XmlElement envio = new XmlElement("Envio");
    /**
     * Each element is created once per instance and only becomes part of the tree when
     * vinculaAbertura or vinculaTot appends it to a parent; appending order sets sibling order.
     */
    XmlElement modeloDocumento = new XmlElement("ModeloDocumento");
    XmlElement versao = new XmlElement("Versao");
    XmlElement rps = new XmlElement("RPS");
    XmlElement rpsNum = new XmlElement("RPSNumero");
    XmlElement rpsSerie = new XmlElement("RPSSerie");
    XmlElement rpsTipo = new XmlElement("RPSTipo");
    XmlElement dEmis = new XmlElement("dEmis");
    XmlElement natOP = new XmlElement("natOp");
    XmlElement operacao = new XmlElement("Operacao");
    XmlElement regEspTrib = new XmlElement("RegEspTrib");
    XmlElement optSn = new XmlElement("OptSN");
    XmlElement incCult = new XmlElement("IncCult");
    XmlElement status = new XmlElement("Status");
    XmlElement tpAmb = new XmlElement("tpAmb");

    /**
     * Shadowed by the local Prestador data object inside vinculaAbertura, which is why that method
     * uses this.prestador for the element.
     */
    XmlElement prestador = new XmlElement("Prestador");

    XmlElement cnpjPrest = new XmlElement("CNPJ_prest");
    XmlElement cpfPrest = new XmlElement("CPF_prest");
    XmlElement xNome = new XmlElement("xNome");
    XmlElement xFant = new XmlElement("xFant");
    XmlElement im = new XmlElement("IM");
    XmlElement cmc = new XmlElement("CMC");
    XmlElement enderPrest = new XmlElement("enderPrest");
    XmlElement tpEnd = new XmlElement("TPEnd");
    XmlElement xLgr = new XmlElement("xLgr");
    XmlElement nro = new XmlElement("nro");
    XmlElement xCpl = new XmlElement("xCpl");
    XmlElement xBairro = new XmlElement("xBairro");
    XmlElement cMun = new XmlElement("cMun");
    XmlElement uf = new XmlElement("UF");
    XmlElement cep = new XmlElement("CEP");
    XmlElement fone = new XmlElement("fone");
    XmlElement email = new XmlElement("Email");
    XmlElement listaItens = new XmlElement("ListaItens");
    XmlElement servico = new XmlElement("Servico");
    XmlElement valores = new XmlElement("Valores");
    XmlElement valServ = new XmlElement("ValServicos");
    XmlElement valDeducoes = new XmlElement("ValDeducoes");
    XmlElement issRet = new XmlElement("ISSRetido");
    XmlElement respRet = new XmlElement("RespRetencao");
    XmlElement trib = new XmlElement("Tributavel");
    XmlElement valPis = new XmlElement("ValPIS");
    XmlElement valCofins = new XmlElement("ValCOFINS");
    XmlElement valInss = new XmlElement("ValINSS");
    XmlElement valIr = new XmlElement("ValIR");
    XmlElement valCsll = new XmlElement("ValCSLL");
    XmlElement valIss = new XmlElement("ValISS");
    XmlElement valISSRetido = new XmlElement("ValISSRetido");
    XmlElement valBaseCalc = new XmlElement("ValBaseCalculo");
    XmlElement valAliqIss = new XmlElement("ValAliqISS");
    XmlElement valLiq = new XmlElement("ValLiquido");
    XmlElement valDescCond = new XmlElement("ValDescCond");
    XmlElement valDescInCond = new XmlElement("ValDescIncond");

    XmlElement localPrest = new XmlElement("LocalPrestacao");
    XmlElement serEndTpLgr = new XmlElement("SerEndTpLgr");
    XmlElement serEndNum = new XmlElement("SerEndNumero");
    XmlElement serEndComp = new XmlElement("SerEndComplemento");
    XmlElement serEndBairro = new XmlElement("SerEndBairro");
    XmlElement serEndxMun = new XmlElement("SerEndxMun");
    XmlElement serEndcMun = new XmlElement("SerEndcMun");
    XmlElement serEndCep = new XmlElement("SerEndCep");
    XmlElement serEndSiglaUf = new XmlElement("SerEndSiglaUF");

    XmlElement iteListServ = new XmlElement("IteListServico");
    XmlElement cnae = new XmlElement("Cnae");
    XmlElement tributMun = new XmlElement("TributMunicipio");
    XmlElement discrim = new XmlElement("Discriminacao");
    /**
     * Separate instance with the same tag name as the provider's cMun so it can be placed under
     * Servico with its own text.
     */
    XmlElement cMunLP = new XmlElement("cMun");
    XmlElement cMunInc = new XmlElement("cMunIncidencia");

    XmlElement intermServ = new XmlElement("IntermServico");
    XmlElement intermRazaoSocial = new XmlElement("IntermRazaoSocial");
    XmlElement intermCnpj = new XmlElement("IntermCNPJ");
    XmlElement intermCpf = new XmlElement("IntermCPF");

    XmlElement listaMat = new XmlElement("ListaMaterial");
    XmlElement mat = new XmlElement("Material");
    XmlElement matCod = new XmlElement("MatCodigo");
    XmlElement matDesc = new XmlElement("MatDescricao");
    XmlElement maUndMedCod = new XmlElement("MatUndMedCod");
    XmlElement matUndMedSig = new XmlElement("MatUndMedSigla");
    XmlElement matQtd = new XmlElement("MatQuantidade");
    XmlElement matVlrTot = new XmlElement("MatVlrTotal");

    XmlElement listaDed = new XmlElement("ListaDed");
    XmlElement ded = new XmlElement("Ded");
    XmlElement dedSeq = new XmlElement("DedSeq");
    XmlElement dedValPer = new XmlElement("DedValPer");
    XmlElement dedTipo = new XmlElement("DedTipo");
    XmlElement dedValor = new XmlElement("DedValor");

    XmlElement Transp = new XmlElement("Transportadora");
    XmlElement traNome = new XmlElement("TraNome");

    public Xml_ElementosEnvioNFSe() {
        super();
    }

    /**
     * Vincula os elementos do tipo abertura ao XML
     */
    public void vinculaAbertura() {
        // The casts throw ClassCastException if the registry holds a different type at these
        // indexes.
        NfseAuxiliar nfseAux = (NfseAuxiliar) Objetos.getInstance(1);
        Prestador prestador = (Prestador) Objetos.getInstance(3);
        EnderPrest enderPrestador = (EnderPrest) Objetos.getInstance(4);

        // Appending order here fixes the child order of Envio and RPS; Servico and Tomador are
        // appended to RPS later by vinculaTot, so they end up after Prestador.
        envio.children.add(modeloDocumento);
        envio.children.add(versao);
        envio.children.add(rps);

        rps.children.add(rpsNum);
        rps.children.add(rpsSerie);
        rps.children.add(rpsTipo);
        rps.children.add(dEmis);
        rps.children.add(natOP);
        rps.children.add(optSn);
        rps.children.add(incCult);
        rps.children.add(status);
        rps.children.add(tpAmb);
        rps.children.add(regEspTrib);
        rps.children.add(operacao);
        // Refers to the Prestador element field, not the local data object of the same name.
        rps.children.add(this.prestador);

        this.prestador.children.add(cnpjPrest);
        this.prestador.children.add(cpfPrest);
        this.prestador.children.add(xNome);
        this.prestador.children.add(xFant);
        this.prestador.children.add(im);
        this.prestador.children.add(enderPrest);

        enderPrest.children.add(tpEnd);
        enderPrest.children.add(xLgr);
        enderPrest.children.add(nro);
        enderPrest.children.add(xCpl);
        enderPrest.children.add(xBairro);
        enderPrest.children.add(cMun);
        enderPrest.children.add(uf);
        enderPrest.children.add(cep);

        // Email is placed inside enderPrest rather than directly under Prestador.
        enderPrest.children.add(email);

        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timezone = calendar.getTimeZone();
        int timeOffset = timezone.getOffset(System.currentTimeMillis()) / (1000 * 60 * 60);

        // Formats local time without a zone, then swaps the space for "T", giving the
        // yyyy-MM-ddTHH:mm:ss form used for dEmis.
        SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dataAtual = sdfData.format(new java.util.Date(System.currentTimeMillis()));
        dataAtual = dataAtual.replace(" ", "T");

        // Model and version are fixed; the RPS fields come straight from the shared auxiliary
        // object as strings.
        modeloDocumento.setText("NFSe");
        versao.setText("1.00");
        rpsNum.setText(nfseAux.getRpsNumero());
        rpsSerie.setText(nfseAux.getRpsSerie());
        rpsTipo.setText(nfseAux.getRpsTipo());
        natOP.setText(nfseAux.getNatOp());
        dEmis.setText(dataAtual);
        operacao.setText(nfseAux.getOperacao());
        optSn.setText(nfseAux.getOPtSn());
        incCult.setText(nfseAux.getIncCult());
        status.setText(nfseAux.getStatus());
        tpAmb.setText(nfseAux.getTpAmb());

        cnpjPrest.setText(prestador.getCnpj());
        cpfPrest.setText(prestador.getCpf());
        xNome.setText(prestador.getxNome());
        xFant.setText(prestador.getxFant());
        im.setText(prestador.getIm());

        // Address texts are set only when the street is non-empty; otherwise the address elements
        // stay attached with no text. A null street would throw NullPointerException.
        if (!enderPrestador.getxLgr().equals("")) {
            tpEnd.setText(enderPrestador.getTpEnd());
            xLgr.setText(enderPrestador.getxLgr());
            nro.setText(enderPrestador.getNro());
            xBairro.setText(enderPrestador.getxBairro());
            cMun.setText(enderPrestador.getcMun());
            uf.setText(enderPrestador.getUf());
            cep.setText(enderPrestador.getCep());
            email.setText(enderPrestador.getEmail());
        }

    }

    /**
     * Vincula tributos e outros valores contidos no item XML
     */
    public void vinculaVenda(String[] item) {
        // Double.valueOf throws NumberFormatException on an empty or non-numeric tag value, so
        // these tags must be present and numeric; only ValISSRetido below is treated as zero when
        // empty.
        double valServ = Double.valueOf(Utils.procurarTagPersistencia("valServ", item));
        double descCond = Double.valueOf(Utils.procurarTagPersistencia("descCond", item));
        double descInc = Double.valueOf(Utils.procurarTagPersistencia("descInc", item));
        double valDed = Double.valueOf(Utils.procurarTagPersistencia("valDed", item));
        double valPis = Double.valueOf(Utils.procurarTagPersistencia("valPis", item));
        double valCofins = Double.valueOf(Utils.procurarTagPersistencia("valCofins", item));
        double valInss = Double.valueOf(Utils.procurarTagPersistencia("valINSS", item));
        double valIr = Double.valueOf(Utils.procurarTagPersistencia("valIR", item));
        double valCsll = Double.valueOf(Utils.procurarTagPersistencia("valCSLL", item));
        double valIss = Double.valueOf(Utils.procurarTagPersistencia("valIss", item));
        // Looked up with a capitalised tag name, unlike the other amounts.
        String valISSRetido = Utils.procurarTagPersistencia("ValISSRetido", item);
        double valIssRetido = valISSRetido.equals("") ? 0 : Double.valueOf(valISSRetido);
        issRetido = Utils.procurarTagPersistencia("issRetido", item);
        // Net value subtracts every tax and both discounts but not deductions; e.g. valServ 100,
        // valPis 0.65, valCofins 3, valIss 5, others 0 gives 91.35.
        double valliquido = valServ - valPis - valCofins - valInss - valIr - valCsll - valIss - valIssRetido - descCond - descInc;
        // Tax base subtracts deductions and the unconditional discount only; e.g. 100 - 10 - 5 =
        // 85.
        double valBaseCalc = valServ - valDed - descInc;

        // The value is appended with Double's default string form, so 100 becomes "100.0", e.g.
        // "Item-100.0!CHR13!".
        discriminacao = discriminacao + Utils.procurarTagPersistencia("disc", item) + "-" + valServ + "!CHR13!";

        // Each per-item amount is added to its instance-wide total; vinculaTot formats these sums.
        totalvalServ = totalvalServ + valServ;
        totalvalBaseCalc = totalvalBaseCalc + valBaseCalc;
        totaldescCond = totaldescCond + descCond;
        totaldescInc = totaldescInc + descInc;
        totalvalDed = totalvalDed + valDed;
        totalvalPis = totalvalPis + valPis;
        totalvalCofins = totalvalCofins + valCofins;
        totalvalINSS = totalvalINSS + valInss;
        totalvalIR = totalvalIR + valIr;
        totalvalCSLL = totalvalCSLL + valCsll;
        totalvalLiq = totalvalLiq + valliquido;
        totaliss = totaliss + valIss;
        totalIssRetido = totalIssRetido + valIssRetido;

    }

    /**
     * Vincula os totais, os dados do serviço e os do tomador ao XML
     */
    public void vinculaTot(String[] tomador, String[] pagamentos) {
        // Same shared objects as in vinculaAbertura; the provider address supplies the
        // municipality codes for the service.
        NfseAuxiliar nfseAux = (NfseAuxiliar) Objetos.getInstance(1);
        EnderPrest enderPrestador = (EnderPrest) Objetos.getInstance(4);

        // Servico is appended after the elements vinculaAbertura added, so it follows Prestador
        // within RPS.
        rps.children.add(servico);
        servico.children.add(valores);

        valores.children.add(valServ);
        valores.children.add(valDeducoes);
        valores.children.add(valPis);
        valores.children.add(valCofins);
        valores.children.add(valInss);
        valores.children.add(valIr);
        valores.children.add(valCsll);
        valores.children.add(trib);

        valores.children.add(issRet);
        valores.children.add(valIss);
        valores.children.add(valISSRetido);
        valores.children.add(valBaseCalc);
        valores.children.add(valAliqIss);
        valores.children.add(valLiq);
        valores.children.add(valDescInCond);
        valores.children.add(valDescCond);

        servico.children.add(iteListServ);
        servico.children.add(cnae);
        servico.children.add(tributMun);
        servico.children.add(discrim);
        servico.children.add(cMunLP);
        servico.children.add(cMunInc);

        // Totals are written with two decimals; formatarValor replaces a locale comma with a dot,
        // so 1234.5 in a comma-decimal locale becomes "1234.50".
        valServ.setText(formatarValor("%.2f", totalvalServ));
        valDeducoes.setText(formatarValor("%.2f", totalvalDed));
        valPis.setText(formatarValor("%.2f", totalvalPis));
        valCofins.setText(formatarValor("%.2f", totalvalCofins));
        valInss.setText(formatarValor("%.2f", totalvalINSS));
        valIr.setText(formatarValor("%.2f", totalvalIR));
        valCsll.setText(formatarValor("%.2f", totalvalCSLL));
        valIss.setText(formatarValor("%.2f", totaliss));
        valISSRetido.setText(formatarValor("%.2f", totalIssRetido));
        // Tributavel and the ISS rate are copied as stored strings, without formatting.
        trib.setText(nfseAux.getTributavel());
        // Holds the flag from the most recent vinculaVenda call, or "" if none ran.
        issRet.setText(issRetido);
        valBaseCalc.setText(formatarValor("%.2f", totalvalBaseCalc));
        valAliqIss.setText(nfseAux.getAliqIss());
        valLiq.setText(formatarValor("%.2f", totalvalLiq));
        valDescInCond.setText(formatarValor("%.2f", totaldescInc));
        valDescCond.setText(formatarValor("%.2f", totaldescCond));

        iteListServ.setText(nfseAux.getIteListServ());
        cnae.setText(nfseAux.getCnae());
        tributMun.setText(nfseAux.getTributMun());
        // Cuts off the trailing "!CHR13!" marker: for "A-10.0!CHR13!B-5.0!CHR13!" the last marker
        // starts after "B-5.0", so the text is "A-10.0!CHR13!B-5.0". With no items the string is
        // empty and the length is 0.
        int tamanho = (discriminacao.lastIndexOf("!CHR13!") == -1) ? discriminacao.length() : discriminacao.lastIndexOf("!CHR13!");
        discrim.setText(discriminacao.substring(0, tamanho).trim());
        // Both the service location and the tax municipality use the provider's municipality code.
        cMunLP.setText(enderPrestador.getcMun());
        cMunInc.setText(enderPrestador.getcMun());

        // Tomador elements are created fresh on each call, with null passed to the two-argument
        // constructor, and only the ones appended below reach the tree.
        XmlElement tomaNome = new XmlElement("Tomador", null);
        XmlElement tomaCnpj = new XmlElement("TomaCNPJ", null);
        XmlElement tomaCpf = new XmlElement("TomaCPF", null);
        XmlElement tomaIM = new XmlElement("TomaIM", null);
        XmlElement tomaRazaoSocial = new XmlElement("TomaRazaoSocial", null);
        XmlElement tomatpLgr = new XmlElement("TomatpLgr", null);
        XmlElement tomaEndereco = new XmlElement("TomaEndereco", null);
        XmlElement tomaNumero = new XmlElement("TomaNumero", null);
        XmlElement tomaComplemento = new XmlElement("TomaComplemento", null);
        XmlElement tomaBairro = new XmlElement("TomaBairro", null);
        XmlElement tomacMun = new XmlElement("TomacMun", null);
        XmlElement tomaxMun = new XmlElement("TomaxMun", null);
        XmlElement tomaUF = new XmlElement("TomaUF", null);
        XmlElement tomaPais = new XmlElement("TomaPais", null);
        XmlElement tomaCEP = new XmlElement("TomaCEP", null);
        XmlElement tomaTelefone = new XmlElement("TomaTelefone", null);
        XmlElement tomaTipoTelefone = new XmlElement("TomaTipoTelefone", null);
        XmlElement tomaEmail = new XmlElement("TomaEmail", null);
        XmlElement tomaSite = new XmlElement("TomaSite", null);
        XmlElement tomaIE = new XmlElement("TomaIE", null);
        XmlElement tomaIME = new XmlElement("TomaIME", null);
        XmlElement docTomaEst = new XmlElement("DocTomadorEstrangeiro", null);

        // The length of this value decides the taker's document type: more than 14 characters is
        // treated as a foreign document, 12 to 14 as CNPJ, 11 or fewer as CPF.
        String cpfCnpjEst = Utils.procurarTagPersistencia("cpfCnpjEst", tomador);


        String cpfCnpjTecno = cpfCnpjEst;
        rps.children.add(tomaNome);
        // A 14-character value gets TomaCNPJ and an 11-character value gets TomaCPF.
        if (cpfCnpjTecno.length() > 11 && cpfCnpjEst.length() <= 14) {
            tomaNome.children.add(tomaCnpj);
        } else {
            tomaNome.children.add(tomaCpf);
        }
        tomaNome.children.add(tomaRazaoSocial);
        tomaNome.children.add(tomatpLgr);
        tomaNome.children.add(tomaEndereco);
        tomaNome.children.add(tomaNumero);
        tomaNome.children.add(tomaComplemento);
        tomaNome.children.add(tomaBairro);
        tomaNome.children.add(tomacMun);
        tomaNome.children.add(tomaxMun);
        tomaNome.children.add(tomaUF);
        tomaNome.children.add(tomaPais);
        tomaNome.children.add(tomaCEP);
        tomaNome.children.add(tomaEmail);
        // The foreign-document element is appended last, after TomaEmail, only for values longer
        // than 14 characters.
        if (cpfCnpjEst.length() > 14) {
            tomaNome.children.add(docTomaEst);
        }

        // Text is placed using the same length thresholds as the element choice above.
        if (cpfCnpjEst.length() > 14) {
            docTomaEst.setText(cpfCnpjEst);
        } else {
            if (cpfCnpjEst.length() > 11 && cpfCnpjEst.length() <= 14) {
                tomaCnpj.setText(cpfCnpjEst);
            } else {
                tomaCpf.setText(cpfCnpjEst);
            }
        }
        tomaRazaoSocial.setText(Utils.procurarTagPersistencia("razao", tomador));
        tomatpLgr.setText(Utils.procurarTagPersistencia("tipoLgr", tomador));
        tomaEndereco.setText(Utils.procurarTagPersistencia("lgr", tomador));
        tomaNumero.setText(Utils.procurarTagPersistencia("nro", tomador));
        tomaComplemento.setText(Utils.procurarTagPersistencia("cpl", tomador));
        tomaBairro.setText(Utils.procurarTagPersistencia("bairro", tomador));
        tomacMun.setText(Utils.procurarTagPersistencia("cMun", tomador));
        tomaxMun.setText(Utils.procurarTagPersistencia("xMun", tomador));
        tomaUF.setText(Utils.procurarTagPersistencia("uf", tomador));
        // Country is fixed to "BR" regardless of the taker's data.
        tomaPais.setText("BR");
        tomaCEP.setText(Utils.procurarTagPersistencia("cep", tomador));
        tomaEmail.setText(Utils.procurarTagPersistencia("email", tomador));
    }

    /**
     * Receives the double totals autoboxed to Double; the comma replacement makes the decimal
     * separator a dot under locales that format with a comma.
     */
    public String formatarValor(String formato, Double valor) {
        return String.format(formato, valor).replace(",", ".");
    }
    /**
     * Integer overload for integer format patterns, with the same comma-to-dot replacement applied
     * to the result.
     */
    public String formatarValor(String formato, Integer valor) {
        return String.format(formato, valor).replace(",", ".");
    }
}
