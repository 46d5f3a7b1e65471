/*
 * Holds one XmlElement per tag of a tree whose root tag is FRAMEWORKGNE, with each element kept in
 * a public field, and vinculaxml wires those fields into that tree by calling addChild from parent
 * to child. The field initializers only create named elements; no field is linked to another until
 * vinculaxml runs on the instance, so callers need to invoke it after construction before walking
 * the tree from FRAMEWORKGNE. Many tag texts repeat under different parents, such as Producao in
 * every two-letter group under URLS or orig in every ICMS variant. For those repeated tags, only
 * the distinct field objects and their parent path tell the elements apart.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import xml.XmlElement;

/**
 * Every field is non-static and built by its own initializer, so each instance owns a separate set
 * of elements and two instances never share a node. The fields are public and mutable. If one is
 * reassigned before vinculaxml runs, the new object is the one that gets linked. If one is
 * reassigned afterwards, the parent keeps the object it already received, and the field and the
 * tree no longer agree.
 */
public class ElementosXmlAuxiliar {

    //configuração
    public XmlElement FRAMEWORKGNE = new XmlElement("FRAMEWORKGNE");       //tag principal
    /**
     * CONFIGURACAO is the first child that FRAMEWORKGNE receives. Besides the 26 leaves declared
     * right below, it also receives EMAIL, ArredondarTruncar, LocalArquivos, LocalLogo,
     * VersaoQRCode, NT and SerieContingencia, which are declared further down. That gives it 33
     * direct children in all.
     */
    public XmlElement CONFIGURACAO = new XmlElement("CONFIGURACAO");       //tag 1° nivel

    /**
     * The 26 fields from ValidadeServ through CodImpressaoSEFAZ are passed to
     * CONFIGURACAO.addChild in the same sequence as they appear here. Moving a declaration changes
     * nothing in the tree; moving a call in vinculaxml changes the sequence in which the parent
     * receives them.
     */
    public XmlElement ValidadeServ = new XmlElement("ValidadeServ");
    /**
     * The field is lowercase but its tag text is Impressora, so anything that searches the tree by
     * tag text must use the capitalized string.
     */
    public XmlElement impressora = new XmlElement("Impressora");
    public XmlElement EmpPK = new XmlElement("EmpPK");
    public XmlElement EmpCK = new XmlElement("EmpCK");
    public XmlElement EmpCO = new XmlElement("EmpCO");
    public XmlElement Emissor = new XmlElement("Emissor");
    public XmlElement Modelo = new XmlElement("Modelo");
    public XmlElement TipoNF = new XmlElement("TipoNF");
    public XmlElement TipoAmbiente = new XmlElement("TipoAmbiente");
    public XmlElement EstadoCFe = new XmlElement("EstadoCFe");
    /**
     * The field idToken carries the tag IdToken, and Token is a separate leaf right after it. A
     * lookup by tag text must match the exact case to tell them apart.
     */
    public XmlElement idToken = new XmlElement("IdToken");
    public XmlElement Token = new XmlElement("Token");
    public XmlElement CancInutilizaAutomatico = new XmlElement("CancInutilizaAutomatico");
    public XmlElement SalvarDanfePDF = new XmlElement("SalvarDanfePDF");
    public XmlElement SalvarXMLPDF = new XmlElement("SalvarXMLPDF");
    /**
     * The tag is HistoricoXML with a capital H, unlike the field name; it sits between
     * SalvarXMLPDF and LayoutImpressao among CONFIGURACAO's children.
     */
    public XmlElement historicoXML = new XmlElement("HistoricoXML");
    public XmlElement LayoutImpressao = new XmlElement("LayoutImpressao");
    public XmlElement ImpressaoCompleta = new XmlElement("ImpressaoCompleta");
    public XmlElement NumeracaoAutomatica = new XmlElement("NumeracaoAutomatica");
    public XmlElement QrcodeBMP = new XmlElement("QrcodeBMP");
    public XmlElement AjustarValorFPgto = new XmlElement("AjustarValorFPgto");
    public XmlElement AvisoContingencia = new XmlElement("AvisoContingencia");
    public XmlElement HabilitarSAT = new XmlElement("HabilitarSAT");
    public XmlElement EnderecoServidor = new XmlElement("EnderecoServidor");
    /**
     * The tag text TrocoUltimaNFCe does not match the field name. Java code reaches this element
     * through the field trocoNFCe, while tag-based lookups need the longer string.
     */
    public XmlElement trocoNFCe = new XmlElement("TrocoUltimaNFCe");
    /**
     * CodImpressaoSEFAZ is the last plain leaf CONFIGURACAO receives before the EMAIL group is
     * attached.
     */
    public XmlElement CodImpressaoSEFAZ = new XmlElement("CodImpressaoSEFAZ");


    //email
    public XmlElement EMAIL = new XmlElement("EMAIL");
    /**
     * ServidorSMTP, Conta, Senha and Porta become the four children of EMAIL, in this order. EMAIL
     * itself is attached under CONFIGURACAO rather than directly under FRAMEWORKGNE, so these
     * leaves sit three levels below the root. No values are given to them here.
     */
    public XmlElement ServidorSMTP = new XmlElement("ServidorSMTP");
    public XmlElement Conta = new XmlElement("Conta");
    public XmlElement Senha = new XmlElement("Senha");
    public XmlElement Porta = new XmlElement("Porta");

    /**
     * Although these three leaves are declared after the EMAIL block, vinculaxml attaches them to
     * CONFIGURACAO, not to EMAIL. They follow the EMAIL subtree among CONFIGURACAO's children.
     */
    public XmlElement ArredondarTruncar = new XmlElement("ArredondarTruncar");
    public XmlElement LocalArquivos = new XmlElement("LocalArquivos");
    public XmlElement LocalLogo = new XmlElement("LocalLogo");

    /**
     * VersaoQRCode is attached to CONFIGURACAO after LocalLogo and before the NT group.
     */
    public XmlElement VersaoQRCode = new XmlElement("VersaoQRCode");

    /**
     * SerieContingencia is the last child CONFIGURACAO receives, after NT and its single leaf.
     */
    public XmlElement SerieContingencia = new XmlElement("SerieContingencia");

    //aviso serviço
    public XmlElement AVISO_SERV = new XmlElement("AVISOSERV");
    /**
     * email and dias are the two children of AVISO_SERV, whose tag text is AVISOSERV, without the
     * underscore. The tag email is also used by irtemail under infRespTec, so only the parent
     * separates the two.
     */
    public XmlElement email = new XmlElement("email");
    public XmlElement dias = new XmlElement("dias");

    //NT
    public XmlElement NT = new XmlElement("NT");
    /**
     * NT is declared near the AVISO_SERV block, but vinculaxml attaches it under CONFIGURACAO with
     * versaoNT as its only child, stored under the tag VersaoNT.
     */
    public XmlElement versaoNT = new XmlElement("VersaoNT");

    /**
     * NFCE hangs directly under FRAMEWORKGNE and collects ten children. In attachment order they
     * are: chaveAcesso, protocolo, urlQRCode, MsgLeiDoImposto, NaoReenvioCont, EmissaoOffLine,
     * RangeCtg, then the MSGPROMOCIONAL, LEIDOIMPOSTO and PROCREF groups.
     */
    public XmlElement NFCE = new XmlElement("NFCE");
    /**
     * The tag texts are ChaveAcesso and ProtocoloAutorizacao, so for both of these leaves the
     * field name and the tag differ.
     */
    public XmlElement chaveAcesso = new XmlElement("ChaveAcesso");
    public XmlElement protocolo = new XmlElement("ProtocoloAutorizacao");
    public XmlElement urlQRCode = new XmlElement("urlQRCode");
    /**
     * MsgLeiDoImposto is a plain leaf of NFCE. It is separate from the LEIDOIMPOSTO group declared
     * further down.
     */
    public XmlElement MsgLeiDoImposto = new XmlElement("MsgLeiDoImposto");

    /**
     * RangeCtg is a leaf of NFCE, attached after EmissaoOffLine and before the MSGPROMOCIONAL
     * group.
     */
    public XmlElement RangeCtg = new XmlElement("RangeCtg");

    public XmlElement MSGPROMOCIONAL = new XmlElement("MSGPROMOCIONAL");
    /**
     * Imprimir, Titulo and QtdLinhas become the three children of MSGPROMOCIONAL, in this order,
     * and MSGPROMOCIONAL is itself a child of NFCE.
     */
    public XmlElement Imprimir = new XmlElement("Imprimir");
    public XmlElement Titulo = new XmlElement("Titulo");
    public XmlElement QtdLinhas = new XmlElement("QtdLinhas");

    //NFC-e
    public XmlElement NaoReenvioCont = new XmlElement("NaoReenvioCont");
    public XmlElement EmissaoOffLine = new XmlElement("EmissaoOffLine");

    //Lei Do Imposto
    public XmlElement LEIDOIMPOSTO = new XmlElement("LEIDOIMPOSTO");
    /**
     * Habilitar, ColunasArquivo, LocalArquivoNCM and SeparadorArquivo become the four children of
     * LEIDOIMPOSTO, which hangs under NFCE after MSGPROMOCIONAL.
     */
    public XmlElement Habilitar = new XmlElement("Habilitar");
    public XmlElement ColunasArquivo = new XmlElement("ColunasArquivo");
    public XmlElement LocalArquivoNCM = new XmlElement("LocalArquivoNCM");
    public XmlElement SeparadorArquivo = new XmlElement("SeparadorArquivo");
    /**
     * PROCREF is declared in this block but is not a child of LEIDOIMPOSTO. vinculaxml adds it
     * straight to NFCE as that group's last child.
     */
    public XmlElement PROCREF = new XmlElement("PROCREF");

    /**
     * NProc, IndProc and tpAto are the three children of PROCREF, attached in this order.
     */
    public XmlElement NProc = new XmlElement("NProc");
    public XmlElement IndProc = new XmlElement("IndProc");
    public XmlElement tpAto = new XmlElement("tpAto");


    /**
     * URLS is a direct child of FRAMEWORKGNE and receives 27 two-letter groups, one per block
     * below. They are attached in the order of the calls in vinculaxml, which begins AC, AL, AP,
     * AM and is not alphabetical.
     */
    public XmlElement URLS = new XmlElement("URLS");

    //AC
    public XmlElement AC = new XmlElement("AC");
    /**
     * Every two-letter group gets four leaves with the tag texts Homologacao, Producao,
     * ChaveConsultaHomologacao and ChaveConsultaProducao, so 27 elements share each of those tags.
     * Field names carry the group's letters as a suffix, for example prodAC against prodAL.
     * Reaching one by tag means walking FRAMEWORKGNE, then URLS, then the group, then the leaf, as
     * in URLS, AC, Producao.
     */
    public XmlElement homoAC = new XmlElement("Homologacao");
    public XmlElement prodAC = new XmlElement("Producao");
    public XmlElement ChaveConHomoAC = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdAC = new XmlElement("ChaveConsultaProducao");

    //AL
    public XmlElement AL = new XmlElement("AL");
    /**
     * This is the same four-leaf pattern as AC. Only the AL suffix on the fields and the AL parent
     * differ.
     */
    public XmlElement homoAL = new XmlElement("Homologacao");
    public XmlElement prodAL = new XmlElement("Producao");
    public XmlElement ChaveConHomoAL = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdAL = new XmlElement("ChaveConsultaProducao");


    //AP
    public XmlElement AP = new XmlElement("AP");
    /**
     * The AP group is attached to URLS before AM, matching the order of its declaration here.
     */
    public XmlElement homoAP = new XmlElement("Homologacao");
    public XmlElement prodAP = new XmlElement("Producao");
    public XmlElement ChaveConHomoAP = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdAP = new XmlElement("ChaveConsultaProducao");

    //AM
    public XmlElement AM = new XmlElement("AM");
    public XmlElement homoAM = new XmlElement("Homologacao");
    public XmlElement prodAM = new XmlElement("Producao");
    public XmlElement ChaveConHomoAM = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdAM = new XmlElement("ChaveConsultaProducao");

    //BA
    public XmlElement BA = new XmlElement("BA");
    public XmlElement homoBA = new XmlElement("Homologacao");
    public XmlElement prodBA = new XmlElement("Producao");
    public XmlElement ChaveConHomoBA = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdBA = new XmlElement("ChaveConsultaProducao");

    //CE
    public XmlElement CE = new XmlElement("CE");
    public XmlElement homoCE = new XmlElement("Homologacao");
    public XmlElement prodCE = new XmlElement("Producao");
    public XmlElement ChaveConHomoCE = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdCE = new XmlElement("ChaveConsultaProducao");

    //DF
    public XmlElement DF = new XmlElement("DF");
    public XmlElement homoDF = new XmlElement("Homologacao");
    /**
     * prodDF follows the shared pattern; its tag is Producao like the prod field of every other
     * group.
     */
    public XmlElement prodDF= new XmlElement("Producao");
    public XmlElement ChaveConHomoDF = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdDF = new XmlElement("ChaveConsultaProducao");

    //ES
    public XmlElement ES = new XmlElement("ES");
    public XmlElement homoES = new XmlElement("Homologacao");
    public XmlElement prodES = new XmlElement("Producao");
    public XmlElement ChaveConHomoES = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdES = new XmlElement("ChaveConsultaProducao");

    //GO
    public XmlElement GO = new XmlElement("GO");
    public XmlElement homoGO = new XmlElement("Homologacao");
    public XmlElement prodGO = new XmlElement("Producao");
    public XmlElement ChaveConHomoGO = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdGO = new XmlElement("ChaveConsultaProducao");

    //MA
    public XmlElement MA = new XmlElement("MA");
    public XmlElement homoMA = new XmlElement("Homologacao");
    public XmlElement prodMA = new XmlElement("Producao");
    public XmlElement ChaveConHomoMA = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdMA = new XmlElement("ChaveConsultaProducao");

    //MT
    public XmlElement MT = new XmlElement("MT");
    public XmlElement homoMT = new XmlElement("Homologacao");
    public XmlElement prodMT = new XmlElement("Producao");
    public XmlElement ChaveConHomoMT = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdMT = new XmlElement("ChaveConsultaProducao");

    //MS
    public XmlElement MS = new XmlElement("MS");
    public XmlElement homoMS = new XmlElement("Homologacao");
    public XmlElement prodMS = new XmlElement("Producao");
    public XmlElement ChaveConHomoMS = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdMS = new XmlElement("ChaveConsultaProducao");

    //MG
    public XmlElement MG = new XmlElement("MG");
    /**
     * Adding another two-letter group means declaring five fields like this block and adding five
     * matching calls in vinculaxml: the group under URLS, then its four leaves under the group.
     * Declaring the fields alone leaves them out of the tree.
     */
    public XmlElement homoMG = new XmlElement("Homologacao");
    public XmlElement prodMG = new XmlElement("Producao");
    public XmlElement ChaveConHomoMG = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdMG = new XmlElement("ChaveConsultaProducao");
    
    //PR
    public XmlElement PR = new XmlElement("PR");
    public XmlElement homoPR = new XmlElement("Homologacao");
    public XmlElement prodPR= new XmlElement("Producao");
    public XmlElement ChaveConHomoPR = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdPR = new XmlElement("ChaveConsultaProducao");

    //PB
    public XmlElement PB = new XmlElement("PB");
    public XmlElement homoPB = new XmlElement("Homologacao");
    public XmlElement prodPB = new XmlElement("Producao");
    public XmlElement ChaveConHomoPB = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdPB = new XmlElement("ChaveConsultaProducao");

    //PA
    public XmlElement PA = new XmlElement("PA");
    public XmlElement homoPA = new XmlElement("Homologacao");
    public XmlElement prodPA = new XmlElement("Producao");
    public XmlElement ChaveConHomoPA = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdPA = new XmlElement("ChaveConsultaProducao");

    //PE
    public XmlElement PE = new XmlElement("PE");
    public XmlElement homoPE = new XmlElement("Homologacao");
    public XmlElement prodPE = new XmlElement("Producao");
    public XmlElement ChaveConHomoPE = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdPE = new XmlElement("ChaveConsultaProducao");

    //PI
    public XmlElement PI = new XmlElement("PI");
    public XmlElement homoPI = new XmlElement("Homologacao");
    public XmlElement prodPI = new XmlElement("Producao");
    public XmlElement ChaveConHomoPI = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdPI = new XmlElement("ChaveConsultaProducao");
    
    //RJ
    public XmlElement RJ = new XmlElement("RJ");
    public XmlElement homoRJ = new XmlElement("Homologacao");
    public XmlElement prodRJ = new XmlElement("Producao");
    public XmlElement ChaveConHomoRJ = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdRJ = new XmlElement("ChaveConsultaProducao");

    //RN
    public XmlElement RN = new XmlElement("RN");
    public XmlElement homoRN = new XmlElement("Homologacao");
    public XmlElement prodRN = new XmlElement("Producao");
    public XmlElement ChaveConHomoRN = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdRN = new XmlElement("ChaveConsultaProducao");

    //RS
    public XmlElement RS = new XmlElement("RS");
    public XmlElement homoRS = new XmlElement("Homologacao");
    public XmlElement prodRS = new XmlElement("Producao");
    public XmlElement ChaveConHomoRS = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdRS = new XmlElement("ChaveConsultaProducao");

    //RO
    public XmlElement RO = new XmlElement("RO");
    public XmlElement homoRO = new XmlElement("Homologacao");
    public XmlElement prodRO = new XmlElement("Producao");
    public XmlElement ChaveConHomoRO = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdRO = new XmlElement("ChaveConsultaProducao");

    //RR
    public XmlElement RR = new XmlElement("RR");
    public XmlElement homoRR = new XmlElement("Homologacao");
    public XmlElement prodRR = new XmlElement("Producao");
    public XmlElement ChaveConHomoRR = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdRR = new XmlElement("ChaveConsultaProducao");
    
    //SC
    public XmlElement SC = new XmlElement("SC");
    public XmlElement homoSC = new XmlElement("Homologacao");
    public XmlElement prodSC = new XmlElement("Producao");
    public XmlElement ChaveConHomoSC = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdSC = new XmlElement("ChaveConsultaProducao");

    //SE
    public XmlElement SE = new XmlElement("SE");
    public XmlElement homoSE = new XmlElement("Homologacao");
    public XmlElement prodSE = new XmlElement("Producao");
    public XmlElement ChaveConHomoSE = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdSE = new XmlElement("ChaveConsultaProducao");

    //SP
    public XmlElement SP = new XmlElement("SP");
    public XmlElement homoSP = new XmlElement("Homologacao");
    public XmlElement prodSP = new XmlElement("Producao");
    public XmlElement ChaveConHomoSP = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdSP = new XmlElement("ChaveConsultaProducao");

    //TO
    public XmlElement TO = new XmlElement("TO");
    public XmlElement homoTO = new XmlElement("Homologacao");
    public XmlElement prodTO = new XmlElement("Producao");
    public XmlElement ChaveConHomoTO = new XmlElement("ChaveConsultaHomologacao");
    public XmlElement ChaveConProdTO = new XmlElement("ChaveConsultaProducao");
    
    
    /**
     * IDE is a direct child of FRAMEWORKGNE. It receives the 18 leaves from cUF to xJust, then
     * ctgSerie and ctgNNF, giving it 20 children.
     */
    public XmlElement IDE = new XmlElement("IDE");

    /**
     * cUF through xJust are attached to IDE in the same sequence as they appear here.
     */
    public XmlElement cUF = new XmlElement("cUF");
    public XmlElement cNF = new XmlElement("cNF");
    public XmlElement nNF = new XmlElement("nNF");
    public XmlElement natOP = new XmlElement("natOP");
    public XmlElement indPag = new XmlElement("indPag");
    public XmlElement Mod = new XmlElement("Mod");
    public XmlElement Serie = new XmlElement("Serie");
    public XmlElement tpNF = new XmlElement("tpNF");
    public XmlElement idDest = new XmlElement("idDest");
    /**
     * cMunFG under IDE shares its tag text with cMunFgSQN under ISSQN, so the parent decides which
     * one a tag lookup finds.
     */
    public XmlElement cMunFG = new XmlElement("cMunFG");
    public XmlElement tpImp = new XmlElement("tpImp");
    public XmlElement tpEmis = new XmlElement("tpEmis");
    public XmlElement finNfe = new XmlElement("finNfe");
    public XmlElement indFinal = new XmlElement("indFinal");
    public XmlElement indPres = new XmlElement("indPres");
    public XmlElement verProc = new XmlElement("verProc");
    public XmlElement indIntermed = new XmlElement("indIntermed");
    /**
     * xJust is the last of IDE's own leaves before the two fields under the Numerador heading are
     * appended.
     */
    public XmlElement xJust = new XmlElement("xJust");
    

    //Numerador
    public XmlElement ctgSerie = new XmlElement("ctgSerie");
    /**
     * ctgSerie and ctgNNF have no group of their own. vinculaxml appends them to IDE after xJust,
     * so they are IDE's last two children.
     */
    public XmlElement ctgNNF = new XmlElement("ctgNNF");
    
    //intermediador
    public XmlElement infIntermed = new XmlElement("infIntermed");
    /**
     * infIntermed is declared before EMIT but attached to FRAMEWORKGNE after infRespTec. Its child
     * CNPJ_Intermed carries the tag CNPJ, the same text as EMIT's CNPJ and infRespTec's irtCNPJ.
     * Three elements named CNPJ therefore exist, separated only by their parents.
     */
    public XmlElement CNPJ_Intermed = new XmlElement("CNPJ");
    public XmlElement idCadIntTran = new XmlElement("idCadIntTran");

    public XmlElement EMIT = new XmlElement("EMIT");
    /**
     * CNPJ and CPF are both added to EMIT as separate leaves, CNPJ first. Both are present in the
     * tree at once, and nothing here chooses one over the other.
     */
    public XmlElement CNPJ = new XmlElement("CNPJ");
    public XmlElement CPF = new XmlElement("CPF");

    public XmlElement xNome = new XmlElement("xNome");
    /**
     * ENDEREMIT is a nested group inside EMIT. xLgr, Nro, xBairro, cMun, xMun, UF and CEP go under
     * it, while IE, IM and CRT go back on EMIT. EMIT's children end up as CNPJ, CPF, xNome,
     * ENDEREMIT, IE, IM, CRT.
     */
    public XmlElement ENDEREMIT = new XmlElement("ENDEREMIT");

    public XmlElement xLgr = new XmlElement("xLgr");
    public XmlElement Nro = new XmlElement("Nro");

    public XmlElement xBairro = new XmlElement("xBairro");
    /**
     * This cMun lives under ENDEREMIT; cMunSQN under ISSQN uses the same tag text cMun.
     */
    public XmlElement cMun = new XmlElement("cMun");
    public XmlElement xMun = new XmlElement("xMun");
    public XmlElement UF = new XmlElement("UF");
    public XmlElement CEP = new XmlElement("CEP");
    public XmlElement IE = new XmlElement("IE");
    public XmlElement IM = new XmlElement("IM"); //dados da empresa

    /**
     * CRT is attached last on EMIT, after IE and IM, not inside ENDEREMIT.
     */
    public XmlElement CRT = new XmlElement("CRT");

    //REsponsável Tecnico
    public XmlElement infRespTec = new XmlElement("infRespTec");
    /**
     * infRespTec is a direct child of FRAMEWORKGNE with six leaves, CNPJ, xContato, email, Fone,
     * idCSRT and CSRT. The fields carry an irt prefix because the tag texts CNPJ and email are
     * already used elsewhere in this class.
     */
    public XmlElement irtCNPJ = new XmlElement("CNPJ");
    public XmlElement irtxContato = new XmlElement("xContato");
    /**
     * irtemail's tag email duplicates the email leaf of AVISO_SERV; the two are distinct objects
     * under different parents.
     */
    public XmlElement irtemail = new XmlElement("email");
    public XmlElement irtFone = new XmlElement("Fone");
    public XmlElement irtidCSRT = new XmlElement("idCSRT");
    public XmlElement irtCSRT = new XmlElement("CSRT");
    
    //modalidade do frete
    public XmlElement TRANSP = new XmlElement("TRANSP");
    /**
     * TRANSP is a direct child of FRAMEWORKGNE with modFrete as its single child.
     */
    public XmlElement modFrete = new XmlElement("modFrete");

    //produto
    public XmlElement PROD = new XmlElement("PROD");
    /**
     * PROD is a direct child of FRAMEWORKGNE and receives 14 children in this order: NCM, CEST,
     * indEscala, CNPJFab, cBenef, CFOP, indTot, cEAN, cEANTrib, cBarra, cBarraTrib, then the MED,
     * COMB and CIDE groups.
     */
    public XmlElement NCM = new XmlElement("NCM");
    public XmlElement CEST = new XmlElement("CEST");
    public XmlElement indEscala = new XmlElement("indEscala");
    public XmlElement CNPJFab = new XmlElement("CNPJFab");
    public XmlElement cBenef = new XmlElement("cBenef");

    /**
     * CFOP is attached after cBenef and before indTot, matching its position here.
     */
    public XmlElement CFOP = new XmlElement("CFOP");  //dados do produto
    public XmlElement indTot = new XmlElement("indTot");
    public XmlElement cEAN = new XmlElement("cEAN");
    public XmlElement cEANTrib = new XmlElement("cEANTrib");

    /**
     * cBarra and cBarraTrib follow cEANTrib among PROD's children.
     */
    public XmlElement cBarra = new XmlElement("cBarra");
    public XmlElement cBarraTrib = new XmlElement("cBarraTrib");
    
    
    /**
     * MED is a group inside PROD with six leaves: cProdANVISA, nLote, qLote, dFab, dVal and vPMC.
     */
    public XmlElement MED = new XmlElement("MED");
    public XmlElement cProdANVISA = new XmlElement("cProdANVISA");
    public XmlElement nLote = new XmlElement("nLote");
    public XmlElement qLote= new XmlElement("qLote");

    public XmlElement dFab= new XmlElement("dFab");
    public XmlElement dVal= new XmlElement("dVal");
    public XmlElement vPMC= new XmlElement("vPMC");

    /**
     * COMB is a group inside PROD with nine leaves, from cProdANP through UFCons, attached in the
     * order they appear here.
     */
    public XmlElement COMB = new XmlElement("COMB");
    public XmlElement cProdANP = new XmlElement("cProdANP");
    public XmlElement descANP = new XmlElement("descANP");
    public XmlElement pGLP = new XmlElement("pGLP");

    public XmlElement pGNn = new XmlElement("pGNn");
    public XmlElement pGNi = new XmlElement("pGNi");
    public XmlElement vPart = new XmlElement("vPart");
    public XmlElement CODIF = new XmlElement("CODIF");
    public XmlElement qTemp = new XmlElement("qTemp");
    public XmlElement UFCons = new XmlElement("UFCons");

    /**
     * CIDE is the last group under PROD, with qBCProd, vAliqProd and vCIDE. The tag texts qBCProd
     * and vAliqProd also appear in the PIS and COFINS variants, so these two are identified by
     * their CIDE parent.
     */
    public XmlElement CIDE = new XmlElement("CIDE");
    public XmlElement qBCProd = new XmlElement("qBCProd");
    public XmlElement vAliqProd = new XmlElement("vAliqProd");
    public XmlElement vCIDE = new XmlElement("vCIDE");

    //Imposto
    public XmlElement IMPOSTO = new XmlElement("IMPOSTO");
    /**
     * IMPOSTO hangs under FRAMEWORKGNE and gets ICMS, PIS, COFINS and ISSQN in that order. ICMS
     * receives 17 variant groups side by side, ICMS00 through ICMSSN900. All of them are in the
     * tree at once, and nothing in this class picks one.
     */
    public XmlElement ICMS = new XmlElement("ICMS");

    /**
     * The fields of ICMS00 have no suffix. Every later variant repeats tags such as orig, CST and
     * vBC under new fields with a suffix, because one object can only be one child here.
     */
    public XmlElement ICMS00 = new XmlElement("ICMS00");
    public XmlElement orig = new XmlElement("orig");
    public XmlElement CST = new XmlElement("CST");
    public XmlElement modBC = new XmlElement("modBC");
    public XmlElement vBC = new XmlElement("vBC");
    public XmlElement pICMS = new XmlElement("pICMS");
    public XmlElement vICMS = new XmlElement("vICMS");
    public XmlElement pFCP = new XmlElement("pFCP");
    public XmlElement vFCP = new XmlElement("vFCP");

    /**
     * For ICMS10 and the groups after it, each field name is the tag text plus the group's suffix,
     * for example pMVAST10 for tag pMVAST. The tag text alone does not say which group a leaf
     * belongs to.
     */
    public XmlElement ICMS10 = new XmlElement("ICMS10");
    public XmlElement orig10 = new XmlElement("orig");
    public XmlElement CST10 = new XmlElement("CST");
    public XmlElement modBC10 = new XmlElement("modBC");
    public XmlElement vBC10 = new XmlElement("vBC");
    public XmlElement pICMS10 = new XmlElement("pICMS");
    public XmlElement vICMS10 = new XmlElement("vICMS");
    public XmlElement vBCFCP10 = new XmlElement("vBCFCP");
    public XmlElement pFCP10 = new XmlElement("pFCP");
    public XmlElement vFCP10 = new XmlElement("vFCP");
    public XmlElement modBCST10 = new XmlElement("modBCST");
    public XmlElement pMVAST10 = new XmlElement("pMVAST");
    public XmlElement pRedBCST10 = new XmlElement("pRedBCST");
    public XmlElement vBCST10 = new XmlElement("vBCST");
    public XmlElement pICMSST10 = new XmlElement("pICMSST");
    public XmlElement vICMSST10 = new XmlElement("vICMSST");
    public XmlElement vBCFCPST10 = new XmlElement("vBCFCPST");
    public XmlElement pFCPST10 = new XmlElement("pFCPST");
    public XmlElement vFCPST10 = new XmlElement("vFCPST");

    /**
     * In ICMS20, pRedBC comes before vBC, and the group ends with vICMSDeson and motDesICMS after
     * the FCP leaves.
     */
    public XmlElement ICMS20 = new XmlElement("ICMS20");
    public XmlElement orig20 = new XmlElement("orig");
    public XmlElement CST20 = new XmlElement("CST");
    public XmlElement modBC20 = new XmlElement("modBC");
    public XmlElement pRedBC20 = new XmlElement("pRedBC");
    public XmlElement vBC20 = new XmlElement("vBC");
    public XmlElement pICMS20 = new XmlElement("pICMS");
    public XmlElement vICMS20 = new XmlElement("vICMS");
    public XmlElement vBCFCP20 = new XmlElement("vBCFCP");
    public XmlElement pFCP20 = new XmlElement("pFCP");
    public XmlElement vFCP20 = new XmlElement("vFCP");
    public XmlElement vICMSDeson20 = new XmlElement("vICMSDeson");
    public XmlElement motDesICMS20 = new XmlElement("motDesICMS");

    /**
     * ICMS30 has no modBC, vBC or pICMS leaves. Its own leaves start with modBCST after orig and
     * CST.
     */
    public XmlElement ICMS30 = new XmlElement("ICMS30");
    public XmlElement orig30 = new XmlElement("orig");
    public XmlElement CST30 = new XmlElement("CST");
    public XmlElement modBCST30 = new XmlElement("modBCST");
    public XmlElement pMVAST30 = new XmlElement("pMVAST");
    public XmlElement pRedBCST30 = new XmlElement("pRedBCST");
    public XmlElement vBCST30 = new XmlElement("vBCST");
    public XmlElement pICMSST30 = new XmlElement("pICMSST");
    public XmlElement vICMSST30 = new XmlElement("vICMSST");
    public XmlElement vBCFCPST30 = new XmlElement("vBCFCPST");
    public XmlElement pFCPST30 = new XmlElement("pFCPST");
    public XmlElement vFCPST30 = new XmlElement("vFCPST");
    public XmlElement vICMSDeson30 = new XmlElement("vICMSDeson");
    public XmlElement motDesICMS30 = new XmlElement("motDesICMS");

    /**
     * ICMS40 is the shortest ICMS-numbered group, with four leaves: orig, CST, vICMSDeson and
     * motDesICMS.
     */
    public XmlElement ICMS40 = new XmlElement("ICMS40");
    public XmlElement orig40 = new XmlElement("orig");
    public XmlElement CST40 = new XmlElement("CST");
    public XmlElement vICMSDeson40 = new XmlElement("vICMSDeson");
    public XmlElement motDesICMS40 = new XmlElement("motDesICMS");

    /**
     * In ICMS51, the field vICMSDif is the one leaf without the 51 suffix; it is still attached to
     * ICMS51, between pDif51 and vICMS51.
     */
    public XmlElement ICMS51 = new XmlElement("ICMS51");
    public XmlElement orig51 = new XmlElement("orig");
    public XmlElement CST51 = new XmlElement("CST");
    public XmlElement modBC51 = new XmlElement("modBC");
    public XmlElement pRedBC51 = new XmlElement("pRedBC");
    public XmlElement vBC51 = new XmlElement("vBC");
    public XmlElement pICMS51 = new XmlElement("pICMS");
    public XmlElement vICMSOp51 = new XmlElement("vICMSOp");
    public XmlElement pDif51 = new XmlElement("pDif");
    public XmlElement vICMSDif = new XmlElement("vICMSDif");
    public XmlElement vICMS51 = new XmlElement("vICMS");
    public XmlElement vBCFCP51 = new XmlElement("vBCFCP");
    public XmlElement pFCP51 = new XmlElement("pFCP");
    public XmlElement vFCP51 = new XmlElement("vFCP");

    /**
     * In ICMS60, vICMSSubstituto60 is declared fourth but attached last, after vICMSEfet60. Its
     * place among ICMS60's 13 children comes from the calls, not from the declaration.
     */
    public XmlElement ICMS60 = new XmlElement("ICMS60");
    public XmlElement orig60 = new XmlElement("orig");
    public XmlElement CST60 = new XmlElement("CST");
    public XmlElement vBCSTRet60 = new XmlElement("vBCSTRet");
    public XmlElement pST60 = new XmlElement("pST");
    public XmlElement vICMSSubstituto60 = new XmlElement("vICMSSubstituto");
    public XmlElement vICMSSTRet60 = new XmlElement("vICMSSTRet");
    public XmlElement vBCFCPSTRet60 = new XmlElement("vBCFCPSTRet");
    public XmlElement pFCPSTRet60 = new XmlElement("pFCPSTRet");
    public XmlElement vFCPSTRet60 = new XmlElement("vFCPSTRet");
    public XmlElement pRedBCEfet60 = new XmlElement("pRedBCEfet");
    public XmlElement vBCEfet60 = new XmlElement("vBCEfet");
    public XmlElement pICMSEfet60 = new XmlElement("pICMSEfet");
    public XmlElement vICMSEfet60 = new XmlElement("vICMSEfet");

    /**
     * ICMS70 receives 21 leaves, the most of any group here alongside ICMS90. They run from orig70
     * through motDesICMS70 in the order shown.
     */
    public XmlElement ICMS70 = new XmlElement("ICMS70");
    public XmlElement orig70 = new XmlElement("orig");
    public XmlElement CST70 = new XmlElement("CST");
    public XmlElement modBC70 = new XmlElement("modBC");
    public XmlElement pRedBC70 = new XmlElement("pRedBC");
    public XmlElement vBC70 = new XmlElement("vBC");
    public XmlElement pICMS70 = new XmlElement("pICMS");
    public XmlElement vICMS70 = new XmlElement("vICMS");
    public XmlElement vBCFCP70 = new XmlElement("vBCFCP");
    public XmlElement pFCP70 = new XmlElement("pFCP");
    public XmlElement vFCP70 = new XmlElement("vFCP");
    public XmlElement modBCST70 = new XmlElement("modBCST");
    public XmlElement pMVAST70 = new XmlElement("pMVAST");
    public XmlElement pRedBCST70 = new XmlElement("pRedBCST");
    public XmlElement vBCST70 = new XmlElement("vBCST");
    public XmlElement pICMSST70 = new XmlElement("pICMSST");
    public XmlElement vICMSST70 = new XmlElement("vICMSST");
    public XmlElement vBCFCPST70 = new XmlElement("vBCFCPST");
    public XmlElement pFCPST70 = new XmlElement("pFCPST");
    public XmlElement vFCPST70 = new XmlElement("vFCPST");
    public XmlElement vICMSDeson70 = new XmlElement("vICMSDeson");
    public XmlElement motDesICMS70 = new XmlElement("motDesICMS");

    /**
     * Unlike ICMS20 and ICMS70, ICMS90 puts vBC before pRedBC. Its 21 children follow this
     * declaration order.
     */
    public XmlElement ICMS90 = new XmlElement("ICMS90");
    public XmlElement orig90 = new XmlElement("orig");
    public XmlElement CST90 = new XmlElement("CST");
    public XmlElement modBC90 = new XmlElement("modBC");
    public XmlElement vBC90 = new XmlElement("vBC");
    public XmlElement pRedBC90 = new XmlElement("pRedBC");
    public XmlElement pICMS90 = new XmlElement("pICMS");
    public XmlElement vICMS90 = new XmlElement("vICMS");
    public XmlElement vBCFCP90 = new XmlElement("vBCFCP");
    public XmlElement pFCP90 = new XmlElement("pFCP");
    public XmlElement vFCP90 = new XmlElement("vFCP");
    public XmlElement modBCST90 = new XmlElement("modBCST");
    public XmlElement pMVAST90 = new XmlElement("pMVAST");
    public XmlElement pRedBCST90 = new XmlElement("pRedBCST");
    public XmlElement vBCST90 = new XmlElement("vBCST");
    public XmlElement pICMSST90 = new XmlElement("pICMSST");
    public XmlElement vICMSST90 = new XmlElement("vICMSST");
    public XmlElement vBCFCPST90 = new XmlElement("vBCFCPST");
    public XmlElement pFCPST90 = new XmlElement("pFCPST");
    public XmlElement vFCPST90 = new XmlElement("vFCPST");
    public XmlElement vICMSDeson90 = new XmlElement("vICMSDeson");
    public XmlElement motDesICMS90 = new XmlElement("motDesICMS");

    /**
     * The tag text is ICMSPart, in mixed case, not the uppercase field name. The group ends with
     * pBCOp and UFST, which no other ICMS variant here has.
     */
    public XmlElement ICMSPART = new XmlElement("ICMSPart");
    public XmlElement origPART = new XmlElement("orig");
    public XmlElement CSTPART = new XmlElement("CST");
    public XmlElement modBCPART = new XmlElement("modBC");
    public XmlElement vBCPART = new XmlElement("vBC");
    public XmlElement pRedBCPART = new XmlElement("pRedBC");
    public XmlElement pICMSPART = new XmlElement("pICMS");
    public XmlElement vICMSPART = new XmlElement("vICMS");
    public XmlElement modBCSTPART = new XmlElement("modBCST");
    public XmlElement pMVASTPART = new XmlElement("pMVAST");
    public XmlElement pRedBCSTPART = new XmlElement("pRedBCST");
    public XmlElement vBCSTPART = new XmlElement("vBCST");
    public XmlElement pICMSSTPART = new XmlElement("pICMSST");
    public XmlElement vICMSSTPART = new XmlElement("vICMSST");
    public XmlElement pBCOpPART = new XmlElement("pBCOp");
    public XmlElement UFSTPART = new XmlElement("UFST");

    /**
     * ICMSST carries six leaves: orig, CST, vBCSTRet, vICMSSTRet, vBCSTDest and vICMSSTDest.
     */
    public XmlElement ICMSST = new XmlElement("ICMSST");
    public XmlElement origST = new XmlElement("orig");
    public XmlElement CSTST = new XmlElement("CST");
    public XmlElement vBCSTRetST = new XmlElement("vBCSTRet");
    public XmlElement vICMSSTRetST = new XmlElement("vICMSSTRet");
    public XmlElement vBCSTDestST = new XmlElement("vBCSTDest");
    public XmlElement vICMSSTDestST = new XmlElement("vICMSSTDest");


    /**
     * ICMSSN101 and the groups after it use a CSOSN leaf where the earlier groups use CST.
     * ICMSSN101 has four children.
     */
    public XmlElement ICMSSN101 = new XmlElement("ICMSSN101");
    public XmlElement origSN101 = new XmlElement("orig");
    public XmlElement CSOSNSN101 = new XmlElement("CSOSN");
    public XmlElement pCredSNSN101 = new XmlElement("pCredSN");
    public XmlElement vCredICMSSNSN101 = new XmlElement("vCredICMSSN");

    /**
     * ICMSSN102 has only orig and CSOSN. Its CSOSN field is named CSOSN102, without the doubled SN
     * used by the other groups.
     */
    public XmlElement ICMSSN102 = new XmlElement("ICMSSN102");
    public XmlElement origSN102 = new XmlElement("orig");
    public XmlElement CSOSN102 = new XmlElement("CSOSN");

    /**
     * ICMSSN201 receives 13 leaves, ending with pCredSN and vCredICMSSN after the FCP ST values.
     */
    public XmlElement ICMSSN201 = new XmlElement("ICMSSN201");
    public XmlElement origSN201 = new XmlElement("orig");
    public XmlElement CSOSNSN201 = new XmlElement("CSOSN");
    public XmlElement modBCSTSN201 = new XmlElement("modBCST");
    public XmlElement pMVASTSN201 = new XmlElement("pMVAST");
    public XmlElement pRedBCSTSN201 = new XmlElement("pRedBCST");
    public XmlElement vBCSTSN201 = new XmlElement("vBCST");
    public XmlElement pICMSSTSN201 = new XmlElement("pICMSST");
    public XmlElement vICMSSTSN201 = new XmlElement("vICMSST");
    public XmlElement vBCFCPSTSN201 = new XmlElement("vBCFCPST");
    public XmlElement pFCPSTSN201 = new XmlElement("pFCPST");
    public XmlElement vFCPSTSN201 = new XmlElement("vFCPST");
    public XmlElement pCredSNSN201 = new XmlElement("pCredSN");
    public XmlElement vCredICMSSNSN201 = new XmlElement("vCredICMSSN");

    /**
     * The orig field of ICMSSN202 is named orig202, without SN. This group has the same ST and FCP
     * leaves as ICMSSN201 but no pCredSN or vCredICMSSN.
     */
    public XmlElement ICMSSN202 = new XmlElement("ICMSSN202");
    public XmlElement orig202 = new XmlElement("orig");
    public XmlElement CSOSNSN202 = new XmlElement("CSOSN");
    public XmlElement modBCSTSN202 = new XmlElement("modBCST");
    public XmlElement pMVASTSN202 = new XmlElement("pMVAST");
    public XmlElement pRedBCSTSN202 = new XmlElement("pRedBCST");
    public XmlElement vBCSTSN202 = new XmlElement("vBCST");
    public XmlElement pICMSSTSN202 = new XmlElement("pICMSST");
    public XmlElement vICMSSTSN202 = new XmlElement("vICMSST");
    public XmlElement vBCFCPSTSN202 = new XmlElement("vBCFCPST");
    public XmlElement pFCPSTSN202 = new XmlElement("pFCPST");
    public XmlElement vFCPSTSN202 = new XmlElement("vFCPST");

    /**
     * As in ICMS60, vICMSSubstitutoSN500 is declared fourth but attached last to ICMSSN500, after
     * vICMSEfetSN500.
     */
    public XmlElement ICMSSN500 = new XmlElement("ICMSSN500");
    public XmlElement origSN500 = new XmlElement("orig");
    public XmlElement CSOSNSN500 = new XmlElement("CSOSN");
    public XmlElement vBCSTRetSN500 = new XmlElement("vBCSTRet");
    public XmlElement pSTSN500 = new XmlElement("pST");
    public XmlElement vICMSSubstitutoSN500 = new XmlElement("vICMSSubstituto");
    public XmlElement vICMSSTRetSN500 = new XmlElement("vICMSSTRet");
    public XmlElement vBCFCPSTRetSN500 = new XmlElement("vBCFCPSTRet");
    public XmlElement pFCPSTRetSN500 = new XmlElement("pFCPSTRet");
    public XmlElement vFCPSTRetSN500 = new XmlElement("vFCPSTRet");
    public XmlElement pRedBCEfetSN500 = new XmlElement("pRedBCEfet");
    public XmlElement vBCEfetSN500 = new XmlElement("vBCEfet");
    public XmlElement pICMSEfetSN500 = new XmlElement("pICMSEfet");
    public XmlElement vICMSEfetSN500 = new XmlElement("vICMSEfet");

    /**
     * ICMSSN900 receives 18 leaves and is the last of the 17 variants attached to ICMS.
     */
    public XmlElement ICMSSN900 = new XmlElement("ICMSSN900");
    public XmlElement origSN900 = new XmlElement("orig");
    public XmlElement CSOSNSN900 = new XmlElement("CSOSN");
    public XmlElement modBCSN900 = new XmlElement("modBC");
    public XmlElement vBCSN900 = new XmlElement("vBC");
    public XmlElement pRedBCSN900 = new XmlElement("pRedBC");
    public XmlElement pICMSSN900 = new XmlElement("pICMS");
    public XmlElement vICMSSN900 = new XmlElement("vICMS");
    public XmlElement modBCSTSN900 = new XmlElement("modBCST");
    public XmlElement pMVASTSN900 = new XmlElement("pMVAST");
    public XmlElement pRedBCSTSN900 = new XmlElement("pRedBCST");
    public XmlElement vBCSTSN900 = new XmlElement("vBCST");
    public XmlElement pICMSSTSN900 = new XmlElement("pICMSST");
    public XmlElement vICMSSTSN900 = new XmlElement("vICMSST");
    public XmlElement vBCFCPSTSN900 = new XmlElement("vBCFCPST");
    public XmlElement pFCPSTSN900 = new XmlElement("pFCPST");
    public XmlElement vFCPSTSN900 = new XmlElement("vFCPST");
    public XmlElement pCredSNSN900 = new XmlElement("pCredSN");
    public XmlElement vCredICMSSNSN900 = new XmlElement("vCredICMSSN");

    /**
     * PIS hangs under IMPOSTO after ICMS and receives five variant groups: PISALIQ, PISQTDE,
     * PISNT, PISOUTR and PISST. All five sit in the tree together. PISALIQ holds CST, vBC, pPIS
     * and vPIS.
     */
    public XmlElement PIS = new XmlElement("PIS");
    public XmlElement PISALIQ = new XmlElement("PISALIQ");
    public XmlElement CSTALIQ = new XmlElement("CST");
    public XmlElement vBCALIQ = new XmlElement("vBC");
    public XmlElement pPISALIQ = new XmlElement("pPIS");
    public XmlElement vPISALIQ = new XmlElement("vPIS");

    /**
     * PISQTDE holds CST, qBCProd, vAliqProd and vPIS. Its qBCProd and vAliqProd tags match those
     * under CIDE but belong to distinct objects.
     */
    public XmlElement PISQTDE = new XmlElement("PISQTDE");
    public XmlElement CSTQTDE = new XmlElement("CST");
    public XmlElement qBCProdQTDE = new XmlElement("qBCProd");
    public XmlElement vAliqProdQTDE = new XmlElement("vAliqProd");
    public XmlElement vPISQTDE = new XmlElement("vPIS");

    /**
     * PISNT has a single child, CSTSNT, whose tag is CST.
     */
    public XmlElement PISNT = new XmlElement("PISNT");
    public XmlElement CSTSNT = new XmlElement("CST");

    /**
     * PISOUTR carries both the vBC and pPIS pair and the qBCProd and vAliqProd pair, plus CST and
     * vPIS, for six children.
     */
    public XmlElement PISOUTR = new XmlElement("PISOUTR");
    public XmlElement CSTPISOUTR = new XmlElement("CST");
    public XmlElement vBCPISOUTR = new XmlElement("vBC");
    public XmlElement pPISPISOUTR = new XmlElement("pPIS");
    public XmlElement qBCProdPISOUTR = new XmlElement("qBCProd");
    public XmlElement vAliqProdPISOUTR = new XmlElement("vAliqProd");
    public XmlElement vPISPISOUTR = new XmlElement("vPIS");

    /**
     * PISST has five children, vBC, pPIS, qBCProd, vAliqProd and vPIS, and no CST leaf.
     */
    public XmlElement PISST = new XmlElement("PISST");
    public XmlElement vBCPISST = new XmlElement("vBC");
    public XmlElement pPISPISST = new XmlElement("pPIS");
    public XmlElement qBCProdPISST = new XmlElement("qBCProd");
    public XmlElement vAliqProdPISST = new XmlElement("vAliqProd");
    public XmlElement vPISPISST = new XmlElement("vPIS");

    /**
     * COFINS hangs under IMPOSTO after PIS and mirrors its five variants. COFINSALIQ holds CST,
     * vBC, pCOFINS and vCOFINS.
     */
    public XmlElement COFINS = new XmlElement("COFINS");
    public XmlElement COFINSALIQ = new XmlElement("COFINSALIQ");
    public XmlElement CSTCOFINSALIQ = new XmlElement("CST");
    public XmlElement vBCCOFINSALIQ = new XmlElement("vBC");
    public XmlElement pCOFINSCOFINSALIQ = new XmlElement("pCOFINS");
    public XmlElement vCOFINSCOFINSALIQ = new XmlElement("vCOFINS");

    /**
     * COFINSQTDE has four children: CST, qBCProd, vAliqProd and vCOFINS.
     */
    public XmlElement COFINSQTDE = new XmlElement("COFINSQTDE");
    public XmlElement CSTCOFINSQTDE = new XmlElement("CST");
    public XmlElement qBCProdCOFINSQTDE = new XmlElement("qBCProd");
    public XmlElement vAliqProdCONFISQTDE = new XmlElement("vAliqProd");
    public XmlElement vCOFINSCOFINSQTDE = new XmlElement("vCOFINS");

    /**
     * COFINSNT has a single CST child, like PISNT.
     */
    public XmlElement COFINSNT = new XmlElement("COFINSNT");
    public XmlElement CSTCOFINSNT = new XmlElement("CST");

    public XmlElement COFINSOUTR = new XmlElement("COFINSOUTR");
    public XmlElement CSTCOFINOUTR = new XmlElement("CST");
    public XmlElement vBCCOFINOUTR = new XmlElement("vBC");
    public XmlElement pCOFINSCOFINSOUTR = new XmlElement("pCOFINS");
    public XmlElement qBCProdCOFINSOUTR = new XmlElement("qBCProd");
    public XmlElement vAliqProdCOFINSOUTR = new XmlElement("vAliqProd");
    public XmlElement vCONFISCONFISOUTR = new XmlElement("vCONFIS");

    /**
     * COFINSST has five children and no CST leaf, the same shape as PISST.
     */
    public XmlElement COFINSST = new XmlElement("COFINSST");
    public XmlElement vBCCOFINSST = new XmlElement("vBC");
    public XmlElement pCOFINSCOFINSST = new XmlElement("pCOFINS");
    public XmlElement qBCProdCOFINSST = new XmlElement("qBCProd");
    public XmlElement vAliqProdCOFINSST = new XmlElement("vAliqProd");
    public XmlElement vCOFINSCOFINSST = new XmlElement("vCOFINS");

    /**
     * ISSQN is the last group under IMPOSTO and receives 16 leaves, from vBC through indIncentivo,
     * in this order. Its cMunFG and cMun tags repeat tags used under IDE and ENDEREMIT.
     */
    public XmlElement ISSQN = new XmlElement("ISSQN");
    public XmlElement vBCSQN = new XmlElement("vBC");
    public XmlElement vAliqSQN = new XmlElement("vAliq");
    public XmlElement vISSQNSQN = new XmlElement("vISSQN");
    public XmlElement cMunFgSQN = new XmlElement("cMunFG");
    public XmlElement cListServSQN = new XmlElement("cListServ");
    public XmlElement vDeducaoSQN = new XmlElement("vDeducao");
    public XmlElement vOutroSQN = new XmlElement("vOutro");
    public XmlElement vDescIncondSQN = new XmlElement("vDescIncond");
    public XmlElement vDescCondSQN = new XmlElement("vDescCond");
    public XmlElement vISSRetSQN = new XmlElement("vISSRet");
    public XmlElement indISSSQN = new XmlElement("indISS");
    public XmlElement cServicoSQN = new XmlElement("cServico");
    public XmlElement cMunSQN = new XmlElement("cMun");
    public XmlElement cPaisSQN = new XmlElement("cPais");
    public XmlElement nProcessoSQN = new XmlElement("nProcesso");
    public XmlElement indIncentivoSQN = new XmlElement("indIncentivo");

    /**
     * vinculaxml takes no arguments, returns nothing and creates no elements. It only calls
     * addChild on the fields, working from the root downward, so its result depends on the fields
     * still holding the objects the initializers made. Calling it a second time repeats every call
     * on the same objects; the effect then depends on how XmlElement.addChild treats a child it
     * already holds.
     */
    public void vinculaxml(){

        //configuração
        FRAMEWORKGNE.addChild(CONFIGURACAO);
        // CONFIGURACAO is linked to the root first, so it is FRAMEWORKGNE's first child, ahead of
        // AVISO_SERV, NFCE, URLS, IDE, EMIT, infRespTec, infIntermed, TRANSP, PROD and IMPOSTO.
        CONFIGURACAO.addChild(ValidadeServ);
        CONFIGURACAO.addChild(impressora);
        CONFIGURACAO.addChild(EmpPK);
        CONFIGURACAO.addChild(EmpCK);
        CONFIGURACAO.addChild(EmpCO);
        CONFIGURACAO.addChild(Emissor);
        CONFIGURACAO.addChild(Modelo);
        CONFIGURACAO.addChild(TipoNF);
        CONFIGURACAO.addChild(TipoAmbiente);
        CONFIGURACAO.addChild(EstadoCFe);
        CONFIGURACAO.addChild(idToken);
        CONFIGURACAO.addChild(Token);
        CONFIGURACAO.addChild(CancInutilizaAutomatico);
        CONFIGURACAO.addChild(SalvarDanfePDF);
        CONFIGURACAO.addChild(SalvarXMLPDF);
        CONFIGURACAO.addChild(historicoXML);
        CONFIGURACAO.addChild(LayoutImpressao);
        CONFIGURACAO.addChild(ImpressaoCompleta);
        CONFIGURACAO.addChild(NumeracaoAutomatica);
        CONFIGURACAO.addChild(QrcodeBMP);
        CONFIGURACAO.addChild(AjustarValorFPgto);
        CONFIGURACAO.addChild(AvisoContingencia);
        CONFIGURACAO.addChild(HabilitarSAT);
        CONFIGURACAO.addChild(EnderecoServidor);
        CONFIGURACAO.addChild(trocoNFCe);
        CONFIGURACAO.addChild(CodImpressaoSEFAZ);

        // EMAIL is attached to CONFIGURACAO after its 26 plain leaves and then gets its own four
        // children.
        CONFIGURACAO.addChild(EMAIL);
        EMAIL.addChild(ServidorSMTP);
        EMAIL.addChild(Conta);
        EMAIL.addChild(Senha);
        EMAIL.addChild(Porta);

        // These three calls go to CONFIGURACAO, not EMAIL, so after the EMAIL group the next
        // siblings are ArredondarTruncar, LocalArquivos and LocalLogo.
        CONFIGURACAO.addChild(ArredondarTruncar);
        CONFIGURACAO.addChild(LocalArquivos);
        CONFIGURACAO.addChild(LocalLogo);

        CONFIGURACAO.addChild(VersaoQRCode);

        // NT is attached under CONFIGURACAO between VersaoQRCode and SerieContingencia, and
        // versaoNT is its only child.
        CONFIGURACAO.addChild(NT);
        NT.addChild(versaoNT);

        CONFIGURACAO.addChild(SerieContingencia);


        //aviso serviço
        FRAMEWORKGNE.addChild(AVISO_SERV);
        // AVISO_SERV becomes FRAMEWORKGNE's second child, right after the whole CONFIGURACAO
        // subtree.
        AVISO_SERV.addChild(email);
        AVISO_SERV.addChild(dias);

        // NFCE is the third child of the root. The calls below it give it leaves and groups mixed
        // in a single sequence.
        FRAMEWORKGNE.addChild(NFCE);
        NFCE.addChild(chaveAcesso);
        NFCE.addChild(protocolo);
        NFCE.addChild(urlQRCode);
        NFCE.addChild(MsgLeiDoImposto);

        NFCE.addChild(NaoReenvioCont);
        NFCE.addChild(EmissaoOffLine);

        NFCE.addChild(RangeCtg);

        // MSGPROMOCIONAL comes after the leaf RangeCtg and before LEIDOIMPOSTO among NFCE's
        // children.
        NFCE.addChild(MSGPROMOCIONAL);
        MSGPROMOCIONAL.addChild(Imprimir);
        MSGPROMOCIONAL.addChild(Titulo);
        MSGPROMOCIONAL.addChild(QtdLinhas);


        NFCE.addChild(LEIDOIMPOSTO);
        LEIDOIMPOSTO.addChild(Habilitar);
        LEIDOIMPOSTO.addChild(ColunasArquivo);
        LEIDOIMPOSTO.addChild(LocalArquivoNCM);
        LEIDOIMPOSTO.addChild(SeparadorArquivo);
       
        // PROCREF is attached to NFCE here, not to LEIDOIMPOSTO, and then gets NProc, IndProc and
        // tpAto.
        NFCE.addChild(PROCREF);
                
        PROCREF.addChild(NProc);
        PROCREF.addChild(IndProc);
        PROCREF.addChild(tpAto);
        
        //urls
        FRAMEWORKGNE.addChild(URLS);
        
        //AC
        URLS.addChild(AC);
        // Each two-letter block repeats one pattern: attach the group to URLS, then its four
        // leaves in the order Homologacao, Producao, ChaveConsultaHomologacao,
        // ChaveConsultaProducao. The 27 blocks run from AC to TO in the order written here.
        AC.addChild(homoAC);
        AC.addChild(prodAC);
        AC.addChild(ChaveConHomoAC);
        AC.addChild(ChaveConProdAC);
        
        //AL
        URLS.addChild(AL);
        AL.addChild(homoAL);
        AL.addChild(prodAL);
        AL.addChild(ChaveConHomoAL);
        AL.addChild(ChaveConProdAL);

        //AP
        URLS.addChild(AP);
        AP.addChild(homoAP);
        AP.addChild(prodAP);
        AP.addChild(ChaveConHomoAP);
        AP.addChild(ChaveConProdAP);

        //AM
        URLS.addChild(AM);
        AM.addChild(homoAM);
        AM.addChild(prodAM);
        AM.addChild(ChaveConHomoAM);
        AM.addChild(ChaveConProdAM);

        //BA
        URLS.addChild(BA);
        BA.addChild(homoBA);
        BA.addChild(prodBA);
        BA.addChild(ChaveConHomoBA);
        BA.addChild(ChaveConProdBA);

        //CE
        URLS.addChild(CE);
        CE.addChild(homoCE);
        CE.addChild(prodCE);
        CE.addChild(ChaveConHomoCE);
        CE.addChild(ChaveConProdCE);

        //DF
        URLS.addChild(DF);
        DF.addChild(homoDF);
        DF.addChild(prodDF);
        DF.addChild(ChaveConHomoDF);
        DF.addChild(ChaveConProdDF);

        //ES
        URLS.addChild(ES);
        ES.addChild(homoES);
        ES.addChild(prodES);
        ES.addChild(ChaveConHomoES);
        ES.addChild(ChaveConProdES);

        //GO
        URLS.addChild(GO);
        GO.addChild(homoGO);
        GO.addChild(prodGO);
        GO.addChild(ChaveConHomoGO);
        GO.addChild(ChaveConProdGO);

        //MA
        URLS.addChild(MA);
        MA.addChild(homoMA);
        MA.addChild(prodMA);
        MA.addChild(ChaveConHomoMA);
        MA.addChild(ChaveConProdMA);

        //MT
        URLS.addChild(MT);
        MT.addChild(homoMT);
        MT.addChild(prodMT);
        MT.addChild(ChaveConHomoMT);
        MT.addChild(ChaveConProdMT);

        //MS
        URLS.addChild(MS);
        MS.addChild(homoMS);
        MS.addChild(prodMS);
        MS.addChild(ChaveConHomoMS);
        MS.addChild(ChaveConProdMS);

        //MG
        URLS.addChild(MG);
        MG.addChild(homoMG);
        MG.addChild(prodMG);
        MG.addChild(ChaveConHomoMG);
        MG.addChild(ChaveConProdMG);

        //PR
        URLS.addChild(PR);
        PR.addChild(homoPR);
        PR.addChild(prodPR);
        PR.addChild(ChaveConHomoPR);
        PR.addChild(ChaveConProdPR);

        //PB
        URLS.addChild(PB);
        PB.addChild(homoPB);
        PB.addChild(prodPB);
        PB.addChild(ChaveConHomoPB);
        PB.addChild(ChaveConProdPB);

        //PA
        URLS.addChild(PA);
        PA.addChild(homoPA);
        PA.addChild(prodPA);
        PA.addChild(ChaveConHomoPA);
        PA.addChild(ChaveConProdPA);

        //PE
        URLS.addChild(PE);
        PE.addChild(homoPE);
        PE.addChild(prodPE);
        PE.addChild(ChaveConHomoPE);
        PE.addChild(ChaveConProdPE);

        //PI
        URLS.addChild(PI);
        PI.addChild(homoPI);
        PI.addChild(prodPI);
        PI.addChild(ChaveConHomoPI);
        PI.addChild(ChaveConProdPI);

        //RJ
        URLS.addChild(RJ);
        RJ.addChild(homoRJ);
        RJ.addChild(prodRJ);
        RJ.addChild(ChaveConHomoRJ);
        RJ.addChild(ChaveConProdRJ);

        //RN
        URLS.addChild(RN);
        RN.addChild(homoRN);
        RN.addChild(prodRN);
        RN.addChild(ChaveConHomoRN);
        RN.addChild(ChaveConProdRN);

        //RS
        URLS.addChild(RS);
        RS.addChild(homoRS);
        RS.addChild(prodRS);
        RS.addChild(ChaveConHomoRS);
        RS.addChild(ChaveConProdRS);

        //RO
        URLS.addChild(RO);
        RO.addChild(homoRO);
        RO.addChild(prodRO);
        RO.addChild(ChaveConHomoRO);
        RO.addChild(ChaveConProdRO);
        
        //RR
        URLS.addChild(RR);
        RR.addChild(homoRR);
        RR.addChild(prodRR);
        RR.addChild(ChaveConHomoRR);
        RR.addChild(ChaveConProdRR);
        
        //SC
        URLS.addChild(SC);
        SC.addChild(homoSC);
        SC.addChild(prodSC);
        SC.addChild(ChaveConHomoSC);
        SC.addChild(ChaveConProdSC);
        
        //SE
        URLS.addChild(SE);
        SE.addChild(homoSE);
        SE.addChild(prodSE);
        SE.addChild(ChaveConHomoSE);
        SE.addChild(ChaveConProdSE);

        //SP
        URLS.addChild(SP);
        // SP follows SE and precedes TO, the last group URLS receives.
        SP.addChild(homoSP);
        SP.addChild(prodSP);
        SP.addChild(ChaveConHomoSP);
        SP.addChild(ChaveConProdSP);

        //TO
        URLS.addChild(TO);
        TO.addChild(homoTO);
        TO.addChild(prodTO);
        TO.addChild(ChaveConHomoTO);
        TO.addChild(ChaveConProdTO);

        // IDE is attached after URLS with all 27 of its groups, so it is the fifth child of
        // FRAMEWORKGNE.
        FRAMEWORKGNE.addChild(IDE);
        IDE.addChild(cUF);
        IDE.addChild(cNF);
        IDE.addChild(nNF);
        IDE.addChild(natOP);
        IDE.addChild(indPag);
        IDE.addChild(Mod);
        IDE.addChild(Serie);
        IDE.addChild(tpNF);
        IDE.addChild(idDest);
        IDE.addChild(cMunFG);
        IDE.addChild(tpImp);
        IDE.addChild(tpEmis);
        IDE.addChild(finNfe);
        IDE.addChild(indFinal);
        IDE.addChild(indPres);
        IDE.addChild(verProc);
        IDE.addChild(indIntermed);
        IDE.addChild(xJust);
        // ctgSerie and ctgNNF close IDE's children, after xJust.
        IDE.addChild(ctgSerie);
        IDE.addChild(ctgNNF);

        //emitente
        FRAMEWORKGNE.addChild(EMIT);
        // EMIT is attached after IDE. CNPJ and CPF are its first two children, both always
        // attached.
        EMIT.addChild(CNPJ);
        EMIT.addChild(CPF);

        EMIT.addChild(xNome);
        // ENDEREMIT is added as EMIT's fourth child, and its seven leaves are added before IE, IM
        // and CRT go back on EMIT.
        EMIT.addChild(ENDEREMIT);
        ENDEREMIT.addChild(xLgr);
        ENDEREMIT.addChild(Nro);

        ENDEREMIT.addChild(xBairro);
        ENDEREMIT.addChild(cMun);
        ENDEREMIT.addChild(xMun);
        ENDEREMIT.addChild(UF);
        ENDEREMIT.addChild(CEP);
        // These three calls target EMIT again, so IE, IM and CRT are EMIT's children that follow
        // ENDEREMIT.
        EMIT.addChild(IE);
        EMIT.addChild(IM);
        EMIT.addChild(CRT);
        
        //Responsável técnico
        FRAMEWORKGNE.addChild(infRespTec);
        // infRespTec is attached to the root before infIntermed, the reverse of their declaration
        // order.
        infRespTec.addChild(irtCNPJ);
        infRespTec.addChild(irtxContato);
        infRespTec.addChild(irtemail);
        infRespTec.addChild(irtFone);
        infRespTec.addChild(irtidCSRT);
        infRespTec.addChild(irtCSRT);

        //Intermediador
        FRAMEWORKGNE.addChild(infIntermed);
        // infIntermed follows infRespTec, and its two leaves are CNPJ_Intermed, with tag CNPJ, and
        // idCadIntTran.
        infIntermed.addChild(CNPJ_Intermed);
        infIntermed.addChild(idCadIntTran);

        //grupo de transporte
        FRAMEWORKGNE.addChild(TRANSP);
        // TRANSP is attached with its single modFrete leaf, between infIntermed and PROD.
        TRANSP.addChild(modFrete);

        //produto
        FRAMEWORKGNE.addChild(PROD);
        // PROD receives its eleven plain leaves first; the MED, COMB and CIDE groups are appended
        // after cBarraTrib.
        PROD.addChild(NCM);
        PROD.addChild(CEST);
        PROD.addChild(indEscala);
        PROD.addChild(CNPJFab);
        PROD.addChild(cBenef);
        PROD.addChild(CFOP);

        PROD.addChild(indTot);
        PROD.addChild(cEAN);

        PROD.addChild(cEANTrib);
        PROD.addChild(cBarra);
        PROD.addChild(cBarraTrib);

        // MED, COMB and CIDE are attached to PROD in that order, each followed right away by its
        // own leaves.
        PROD.addChild(MED);
        MED.addChild(cProdANVISA);
        MED.addChild(nLote);
        MED.addChild(qLote);
        MED.addChild(dFab);
        MED.addChild(dVal);
        MED.addChild(vPMC);

        PROD.addChild(COMB);
        COMB.addChild(cProdANP);
        COMB.addChild(descANP);
        COMB.addChild(pGLP);
        COMB.addChild(pGNn);
        COMB.addChild(pGNi);
        COMB.addChild(vPart);
        COMB.addChild(CODIF);
        COMB.addChild(qTemp);
        COMB.addChild(UFCons);

        PROD.addChild(CIDE);
        CIDE.addChild(qBCProd);
        CIDE.addChild(vAliqProd);
        CIDE.addChild(vCIDE);

        //item imposto
        //icms
        FRAMEWORKGNE.addChild(IMPOSTO);
        // IMPOSTO is the last child of FRAMEWORKGNE. ICMS is its first child, and the 17 ICMS
        // variant groups follow.
        IMPOSTO.addChild(ICMS);

        // Each variant is attached to ICMS and then filled with its leaves before the next variant
        // starts, so the variants sit under ICMS in the order ICMS00 to ICMSSN900.
        ICMS.addChild(ICMS00);
        ICMS00.addChild(orig);
        ICMS00.addChild(CST);
        ICMS00.addChild(modBC);
        ICMS00.addChild(vBC);
        ICMS00.addChild(pICMS);
        ICMS00.addChild(vICMS);
        ICMS00.addChild(pFCP);
        ICMS00.addChild(vFCP);

        ICMS.addChild(ICMS10);
        ICMS10.addChild(orig10);
        ICMS10.addChild(CST10);
        ICMS10.addChild(modBC10);
        ICMS10.addChild(vBC10);
        ICMS10.addChild(pICMS10);
        ICMS10.addChild(vICMS10);
        ICMS10.addChild(vBCFCP10);
        ICMS10.addChild(pFCP10);
        ICMS10.addChild(vFCP10);
        ICMS10.addChild(modBCST10);
        ICMS10.addChild(pMVAST10);
        ICMS10.addChild(pRedBCST10);
        ICMS10.addChild(vBCST10);
        ICMS10.addChild(pICMSST10);
        ICMS10.addChild(vICMSST10);
        ICMS10.addChild(vBCFCPST10);
        ICMS10.addChild(pFCPST10);
        ICMS10.addChild(vFCPST10);

        ICMS.addChild(ICMS20);
        ICMS20.addChild(orig20);
        ICMS20.addChild(CST20);
        ICMS20.addChild(modBC20);
        ICMS20.addChild(pRedBC20);
        ICMS20.addChild(vBC20);
        ICMS20.addChild(pICMS20);
        ICMS20.addChild(vICMS20);
        ICMS20.addChild(vBCFCP20);
        ICMS20.addChild(pFCP20);
        ICMS20.addChild(vFCP20);
        ICMS20.addChild(vICMSDeson20);
        ICMS20.addChild(motDesICMS20);

        ICMS.addChild(ICMS30);
        ICMS30.addChild(orig30);
        ICMS30.addChild(CST30);
        ICMS30.addChild(modBCST30);
        ICMS30.addChild(pMVAST30);
        ICMS30.addChild(pRedBCST30);
        ICMS30.addChild(vBCST30);
        ICMS30.addChild(pICMSST30);
        ICMS30.addChild(vICMSST30);
        ICMS30.addChild(vBCFCPST30);
        ICMS30.addChild(pFCPST30);
        ICMS30.addChild(vFCPST30);
        ICMS30.addChild(vICMSDeson30);
        ICMS30.addChild(motDesICMS30);

        ICMS.addChild(ICMS40);
        ICMS40.addChild(orig40);
        ICMS40.addChild(CST40);
        ICMS40.addChild(vICMSDeson40);
        ICMS40.addChild(motDesICMS40);

        ICMS.addChild(ICMS51);
        ICMS51.addChild(orig51);
        ICMS51.addChild(CST51);
        ICMS51.addChild(modBC51);
        ICMS51.addChild(pRedBC51);
        ICMS51.addChild(vBC51);
        ICMS51.addChild(pICMS51);
        ICMS51.addChild(vICMSOp51);
        ICMS51.addChild(pDif51);
        ICMS51.addChild(vICMSDif);
        ICMS51.addChild(vICMS51);
        ICMS51.addChild(vBCFCP51);
        ICMS51.addChild(pFCP51);
        ICMS51.addChild(vFCP51);

        ICMS.addChild(ICMS60);
        ICMS60.addChild(orig60);
        ICMS60.addChild(CST60);
        ICMS60.addChild(vBCSTRet60);
        ICMS60.addChild(pST60);
        ICMS60.addChild(vICMSSTRet60);
        ICMS60.addChild(vBCFCPSTRet60);
        ICMS60.addChild(pFCPSTRet60);
        ICMS60.addChild(vFCPSTRet60);
        ICMS60.addChild(pRedBCEfet60);
        ICMS60.addChild(vBCEfet60);
        ICMS60.addChild(pICMSEfet60);
        ICMS60.addChild(vICMSEfet60);
        // This call places vICMSSubstituto60 after vICMSEfet60, making it the last of ICMS60's 13
        // leaves.
        ICMS60.addChild(vICMSSubstituto60);

        ICMS.addChild(ICMS70);
        ICMS70.addChild(orig70);
        ICMS70.addChild(CST70);
        ICMS70.addChild(modBC70);
        ICMS70.addChild(pRedBC70);
        ICMS70.addChild(vBC70);
        ICMS70.addChild(pICMS70);
        ICMS70.addChild(vICMS70);
        ICMS70.addChild(vBCFCP70);
        ICMS70.addChild(pFCP70);
        ICMS70.addChild(vFCP70);
        ICMS70.addChild(modBCST70);
        ICMS70.addChild(pMVAST70);
        ICMS70.addChild(pRedBCST70);
        ICMS70.addChild(vBCST70);
        ICMS70.addChild(pICMSST70);
        ICMS70.addChild(vICMSST70);
        ICMS70.addChild(vBCFCPST70);
        ICMS70.addChild(pFCPST70);
        ICMS70.addChild(vFCPST70);
        ICMS70.addChild(vICMSDeson70);
        ICMS70.addChild(motDesICMS70);

        ICMS.addChild(ICMS90);
        ICMS90.addChild(orig90);
        ICMS90.addChild(CST90);
        ICMS90.addChild(modBC90);
        ICMS90.addChild(vBC90);
        ICMS90.addChild(pRedBC90);
        ICMS90.addChild(pICMS90);
        ICMS90.addChild(vICMS90);
        ICMS90.addChild(vBCFCP90);
        ICMS90.addChild(pFCP90);
        ICMS90.addChild(vFCP90);
        ICMS90.addChild(modBCST90);
        ICMS90.addChild(pMVAST90);
        ICMS90.addChild(pRedBCST90);
        ICMS90.addChild(vBCST90);
        ICMS90.addChild(pICMSST90);
        ICMS90.addChild(vICMSST90);
        ICMS90.addChild(vBCFCPST90);
        ICMS90.addChild(pFCPST90);
        ICMS90.addChild(vFCPST90);
        ICMS90.addChild(vICMSDeson90);
        ICMS90.addChild(motDesICMS90);

        // ICMSPART and ICMSST come between ICMS90 and the SN variants among ICMS's children.
        ICMS.addChild(ICMSPART);
        ICMSPART.addChild(origPART);
        ICMSPART.addChild(CSTPART);
        ICMSPART.addChild(modBCPART);
        ICMSPART.addChild(vBCPART);
        ICMSPART.addChild(pRedBCPART);
        ICMSPART.addChild(pICMSPART);
        ICMSPART.addChild(vICMSPART);
        ICMSPART.addChild(modBCSTPART);
        ICMSPART.addChild(pMVASTPART);
        ICMSPART.addChild(pRedBCSTPART);
        ICMSPART.addChild(vBCSTPART);
        ICMSPART.addChild(pICMSSTPART);
        ICMSPART.addChild(vICMSSTPART);
        ICMSPART.addChild(pBCOpPART);
        ICMSPART.addChild(UFSTPART);

        ICMS.addChild(ICMSST);
        ICMSST.addChild(origST);
        ICMSST.addChild(CSTST);
        ICMSST.addChild(vBCSTRetST);
        ICMSST.addChild(vICMSSTRetST);
        ICMSST.addChild(vBCSTDestST);
        ICMSST.addChild(vICMSSTDestST);

        // The SN variants, from ICMSSN101 to ICMSSN900, are the last seven groups attached to
        // ICMS.
        ICMS.addChild(ICMSSN101);
        ICMSSN101.addChild(origSN101);
        ICMSSN101.addChild(CSOSNSN101);
        ICMSSN101.addChild(pCredSNSN101);
        ICMSSN101.addChild(vCredICMSSNSN101);

        ICMS.addChild(ICMSSN102);
        ICMSSN102.addChild(origSN102);
        ICMSSN102.addChild(CSOSN102);

        ICMS.addChild(ICMSSN201);
        ICMSSN201.addChild(origSN201);
        ICMSSN201.addChild(CSOSNSN201);
        ICMSSN201.addChild(modBCSTSN201);
        ICMSSN201.addChild(pMVASTSN201);
        ICMSSN201.addChild(pRedBCSTSN201);
        ICMSSN201.addChild(vBCSTSN201);
        ICMSSN201.addChild(pICMSSTSN201);
        ICMSSN201.addChild(vICMSSTSN201);
        ICMSSN201.addChild(vBCFCPSTSN201);
        ICMSSN201.addChild(pFCPSTSN201);
        ICMSSN201.addChild(vFCPSTSN201);
        ICMSSN201.addChild(pCredSNSN201);
        ICMSSN201.addChild(vCredICMSSNSN201);

        ICMS.addChild(ICMSSN202);
        ICMSSN202.addChild(orig202);
        ICMSSN202.addChild(CSOSNSN202);
        ICMSSN202.addChild(modBCSTSN202);
        ICMSSN202.addChild(pMVASTSN202);
        ICMSSN202.addChild(pRedBCSTSN202);
        ICMSSN202.addChild(vBCSTSN202);
        ICMSSN202.addChild(pICMSSTSN202);
        ICMSSN202.addChild(vICMSSTSN202);
        ICMSSN202.addChild(vBCFCPSTSN202);
        ICMSSN202.addChild(pFCPSTSN202);
        ICMSSN202.addChild(vFCPSTSN202);

        ICMS.addChild(ICMSSN500);
        ICMSSN500.addChild(origSN500);
        ICMSSN500.addChild(CSOSNSN500);
        ICMSSN500.addChild(vBCSTRetSN500);
        ICMSSN500.addChild(pSTSN500);
        ICMSSN500.addChild(vICMSSTRetSN500);
        ICMSSN500.addChild(vBCFCPSTRetSN500);
        ICMSSN500.addChild(pFCPSTRetSN500);
        ICMSSN500.addChild(vFCPSTRetSN500);
        ICMSSN500.addChild(pRedBCEfetSN500);
        ICMSSN500.addChild(vBCEfetSN500);
        ICMSSN500.addChild(pICMSEfetSN500);
        ICMSSN500.addChild(vICMSEfetSN500);
        // As in ICMS60, this final call puts vICMSSubstitutoSN500 after the effective-value
        // leaves.
        ICMSSN500.addChild(vICMSSubstitutoSN500);

        ICMS.addChild(ICMSSN900);
        ICMSSN900.addChild(origSN900);
        ICMSSN900.addChild(CSOSNSN900);
        ICMSSN900.addChild(modBCSN900);
        ICMSSN900.addChild(vBCSN900);
        ICMSSN900.addChild(pRedBCSN900);
        ICMSSN900.addChild(pICMSSN900);
        ICMSSN900.addChild(vICMSSN900);
        ICMSSN900.addChild(modBCSTSN900);
        ICMSSN900.addChild(pMVASTSN900);
        ICMSSN900.addChild(pRedBCSTSN900);
        ICMSSN900.addChild(vBCSTSN900);
        ICMSSN900.addChild(pICMSSTSN900);
        ICMSSN900.addChild(vICMSSTSN900);
        ICMSSN900.addChild(vBCFCPSTSN900);
        ICMSSN900.addChild(pFCPSTSN900);
        ICMSSN900.addChild(vFCPSTSN900);
        ICMSSN900.addChild(pCredSNSN900);
        ICMSSN900.addChild(vCredICMSSNSN900);

        //PIS
        IMPOSTO.addChild(PIS);
        // PIS is attached to IMPOSTO after the whole ICMS subtree, and its five variants follow
        // one after another.
        PIS.addChild(PISALIQ);
        PISALIQ.addChild(CSTALIQ);
        PISALIQ.addChild(vBCALIQ);
        PISALIQ.addChild(pPISALIQ);
        PISALIQ.addChild(vPISALIQ);

        PIS.addChild(PISQTDE);
        PISQTDE.addChild(CSTQTDE);
        PISQTDE.addChild(qBCProdQTDE);
        PISQTDE.addChild(vAliqProdQTDE);
        PISQTDE.addChild(vPISQTDE);

        PIS.addChild(PISNT);
        // PISNT receives only one leaf, CSTSNT.
        PISNT.addChild(CSTSNT);

        PIS.addChild(PISOUTR);
        PISOUTR.addChild(CSTPISOUTR);
        PISOUTR.addChild(vBCPISOUTR);
        PISOUTR.addChild(pPISPISOUTR);
        PISOUTR.addChild(qBCProdPISOUTR);
        PISOUTR.addChild(vAliqProdPISOUTR);
        PISOUTR.addChild(vPISPISOUTR);

        PIS.addChild(PISST);
        // PISST starts directly with vBC because it has no CST leaf.
        PISST.addChild(vBCPISST);
        PISST.addChild(pPISPISST);
        PISST.addChild(qBCProdPISST);
        PISST.addChild(vAliqProdPISST);
        PISST.addChild(vPISPISST);

        //COFINS
        IMPOSTO.addChild(COFINS);
        // COFINS follows PIS under IMPOSTO, with its five variants in the same order as those of
        // PIS.
        COFINS.addChild(COFINSALIQ);
        COFINSALIQ.addChild(CSTCOFINSALIQ);
        COFINSALIQ.addChild(vBCCOFINSALIQ);
        COFINSALIQ.addChild(pCOFINSCOFINSALIQ);
        COFINSALIQ.addChild(vCOFINSCOFINSALIQ);

        COFINS.addChild(COFINSQTDE);
        COFINSQTDE.addChild(CSTCOFINSQTDE);
        COFINSQTDE.addChild(qBCProdCOFINSQTDE);
        COFINSQTDE.addChild(vAliqProdCONFISQTDE);
        COFINSQTDE.addChild(vCOFINSCOFINSQTDE);

        COFINS.addChild(COFINSNT);
        COFINSNT.addChild(CSTCOFINSNT);

        COFINS.addChild(COFINSOUTR);
        COFINSOUTR.addChild(CSTCOFINOUTR);
        COFINSOUTR.addChild(vBCCOFINOUTR);
        COFINSOUTR.addChild(pCOFINSCOFINSOUTR);
        COFINSOUTR.addChild(qBCProdCOFINSOUTR);
        COFINSOUTR.addChild(vAliqProdCOFINSOUTR);
        COFINSOUTR.addChild(vCONFISCONFISOUTR);

        COFINS.addChild(COFINSST);
        COFINSST.addChild(vBCCOFINSST);
        COFINSST.addChild(pCOFINSCOFINSST);
        COFINSST.addChild(qBCProdCOFINSST);
        COFINSST.addChild(vAliqProdCOFINSST);
        COFINSST.addChild(vCOFINSCOFINSST);

        //ISSQN
        IMPOSTO.addChild(ISSQN);
        // ISSQN is attached last to IMPOSTO, and its 16 leaves are the final calls vinculaxml
        // makes.
        ISSQN.addChild(vBCSQN);
        ISSQN.addChild(vAliqSQN);
        ISSQN.addChild(vISSQNSQN);
        ISSQN.addChild(cMunFgSQN);
        ISSQN.addChild(cListServSQN);
        ISSQN.addChild(vDeducaoSQN);
        ISSQN.addChild(vOutroSQN);
        ISSQN.addChild(vDescIncondSQN);
        ISSQN.addChild(vDescCondSQN);
        ISSQN.addChild(vISSRetSQN);
        ISSQN.addChild(indISSSQN);
        ISSQN.addChild(cServicoSQN);
        ISSQN.addChild(cMunSQN);
        ISSQN.addChild(cPaisSQN);
        ISSQN.addChild(nProcessoSQN);
        ISSQN.addChild(indIncentivoSQN);

    }
}
