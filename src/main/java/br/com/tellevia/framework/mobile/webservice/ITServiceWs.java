/*
 * Reports fiscal emission data to a single HTTPS endpoint and turns each HTTP reply into an
 * integer status for the caller. verificarWs sends a consultation body built from CNPJ, printer
 * brand and version. enviarDadosEmissao and enviarDadosEmissaoCtg first turn the emission XML into
 * a JSON body through parseDados. All three share one decision: 200 gives 1, 423 gives -8, and any
 * other code gives -14 or -8, depending on how old a stored timestamp is. That timestamp is the
 * only state kept between calls; it is encrypted, read by validarTempoWs and rewritten by
 * atualizarTempoWs after every 200 or 423 reply.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.tellevia.framework.mobile.ChainedArgFormatter;
import br.com.tellevia.framework.mobile.ClosingParenLogFormatter2;
import br.com.tellevia.framework.mobile.ArgListFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NfceDateFormatter;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosConsulta;
import br.com.tellevia.framework.mobile.webservice.modelo.InfoEmissao;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class ITServiceWs {

  private static final String URL_WS = "https://webservice.example/api/emissao_service?code=FUNCTION_KEY_PLACEHOLDER";
  private static final int STATUS_OK = 200;
  /**
   * Reply code that maps straight to status -8 and, like 200, resets the stored timestamp.
   */
  private static final int STATUS_BLOCK = 423;
  /**
   * Window in hours: when the stored timestamp is within this many hours of now, any reply other
   * than 200 or 423 yields -14, and past it -8.
   */
  private static final int BLOCK_MAX_TIME = 120;
  /**
   * The field is volatile so the double-checked locking in getInstancia never hands out a
   * half-built instance. The class keeps no instance fields, so the single instance carries no
   * state of its own.
   */
  private static volatile ITServiceWs instancia = null;

  private ITServiceWs() {

  }

  /**
   * Lazy singleton: the outer null check skips the lock once the instance exists, and the inner
   * check stops two threads that both passed the outer check from each creating one.
   */
  public static ITServiceWs getInstancia() {
    if (instancia == null) {
      synchronized (ITServiceWs.class) {
        if (instancia == null) {
          instancia = new ITServiceWs();
        }
      }
    }
    return instancia;
  }

  /**
   * Picks a field mapping from the prefix of xml1, extracts tag values through Utils and
   * serialises them as InfoEmissao JSON. Each branch passes a different fixed string as the sixth
   * constructor argument. Any failure while extracting, including a substring out of range, is
   * rethrown as TelleviaException -1.
   */
  private byte[] parseDados(String xml1, String xml2, String codApr, String certVent, String codConfSeg, String idEnviado, String tokenVal, String suCtg,
      String caminhoCert) {
    String cnpjEmis, razSoc, versaoDocRef, chavDeAcesso, dhEmis, versaoDoc, mensagem;

    try {
      // Only enviarDadosEmissaoCtg can reach this branch, because enviarDadosEmissao returns
      // before calling parseDados when xml1 has this prefix.
      if (xml1.startsWith("<Consulta>")) {
        cnpjEmis = Utils.fnRetornarValorTagXML(xml1, "CnpjEmissor");
        razSoc = "";
        versaoDocRef = Utils.fnRetornarValorTagXML(xml1, "tpAmb");
        chavDeAcesso = Utils.fnRetornarValorTagXML(xml2, "dhRecbto");
        dhEmis = versaoDocRef;
        versaoDoc = "3";
        return new InfoEmissao(cnpjEmis, razSoc, codApr, chavDeAcesso, dhEmis, versaoDoc, certVent, codConfSeg, idEnviado, tokenVal, suCtg, caminhoCert)
            .toJsonByteArray();
      }

      if (xml1.startsWith("<NFe")) {
        cnpjEmis = Utils.fnRetornarValorTagXML(xml1, "CNPJ");
        razSoc = Utils.fnRetornarValorTagXML(xml1, "xNome");
        versaoDocRef = Utils.fnRetornarValorTagXML(xml1, "tpAmb");
        chavDeAcesso = Utils.fnRetornarValorTagXML(xml1, "dhEmi");
        dhEmis = versaoDocRef;
        versaoDoc = "1";
        return new InfoEmissao(cnpjEmis, razSoc, codApr, chavDeAcesso, dhEmis, versaoDoc, certVent, codConfSeg, idEnviado, tokenVal, suCtg, caminhoCert)
            .toJsonByteArray();
      }

      if (xml1.startsWith("<EnvioEvento>")) {
        cnpjEmis = Utils.fnRetornarValorTagXML(xml1, "NtfCnpjEmissor");
        razSoc = "";
        versaoDocRef = Utils.fnRetornarValorTagXML(xml1, "tpAmb");
        chavDeAcesso = Utils.fnRetornarValorTagXML(xml1, "EveDh");
        dhEmis = versaoDocRef;
        versaoDoc = "2";

        return new InfoEmissao(cnpjEmis, razSoc, codApr, chavDeAcesso, dhEmis, versaoDoc, certVent, codConfSeg, idEnviado, tokenVal, suCtg, caminhoCert)
            .toJsonByteArray();
      }

      if (xml1.startsWith("<CFe><infCFe")) {
        // 12 is the length of "<emit><CNPJ>", so the index lands on the first character after that
        // tag, and the next 14 characters are taken as the CNPJ. If the tag is absent, indexOf
        // returns -1 and the slice starts at index 11 instead.
        int inidice = xml2.indexOf("<emit><CNPJ>") + 12;
        cnpjEmis = xml2.substring(inidice, inidice += 14);
        razSoc = Utils.fnRetornarValorTagXML(xml2, "xNome");
        versaoDocRef = Utils.fnRetornarValorTagXML(xml2, "tpAmb");
        chavDeAcesso = formatarDataHoraSatToNfce(Utils.fnRetornarValorTagXML(xml2, "dEmi"), Utils.fnRetornarValorTagXML(xml2, "hEmi"));
        dhEmis = versaoDocRef;
        versaoDoc = "7";
        return new InfoEmissao(cnpjEmis, razSoc, codApr, chavDeAcesso, dhEmis, versaoDoc, certVent, codConfSeg, idEnviado, tokenVal, suCtg, caminhoCert)
            .toJsonByteArray();
      }

      if (xml1.startsWith("<CFeCanc><infCFe")) {
        int inidice = xml2.indexOf("<emit><CNPJ>") + 12;
        String signAC = Utils.fnRetornarValorTagXML(xml2, "signAC");
        cnpjEmis = xml2.substring(inidice, inidice += 14);
        razSoc = Utils.fnRetornarValorTagXML(xml2, "xNome");
        // Only an exact match of this signAC text selects "2"; any other value, including an empty
        // one, selects "1".
        versaoDocRef = signAC.equals("SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT") ? "2" : "1";
        chavDeAcesso = formatarDataHoraSatToNfce(Utils.fnRetornarValorTagXML(xml2, "dEmi"), Utils.fnRetornarValorTagXML(xml2, "hEmi"));
        dhEmis = versaoDocRef;
        versaoDoc = "8";
        return new InfoEmissao(cnpjEmis, razSoc, codApr, chavDeAcesso, dhEmis, versaoDoc, certVent, codConfSeg, idEnviado, tokenVal, suCtg, caminhoCert)
            .toJsonByteArray();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The message keeps the original exception's text between the brackets, so callers see the
      // root cause inside the TelleviaException.
      mensagem = ErrorMessageFormatter.format(e, new StringBuilder("Erro ao obter a resposta do webservice [ "), " ]");
      throw new TelleviaException(-1, mensagem);
    }

    // Reached when no prefix matches; the callers then post an empty body with a fixed length of
    // 0.
    return new byte[0];
  }

  /**
   * Returns true while the stored timestamp is at most BLOCK_MAX_TIME hours from now, in either
   * direction, because the difference is taken as an absolute value.
   */
  @SuppressLint("SimpleDateFormat")
  private boolean validarTempoWs(Context context) {
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    String key = "CONFIGURACAO\\ValidadeServ";
    try {
      String validaServ = Utils.pesquisarValor(key, 1, context);
      String tagValidaServ = validaServ;
      Date dataAtualWS = new Date(System.currentTimeMillis());
      Date dataValidaWs;
      // With no stored value it records now as the start of the window and counts as within it, so
      // the first failing reply after that yields -14.
      if (tagValidaServ.isEmpty()) {
        // Registro vazio não existe tempo a verificar -> return true
        log(16, "ValidadeServ está vazia");
        Utils.RegAlterarValor(key, Utils.criptografarTag(dateFormat.format(dataAtualWS)), 1, context);
        return true;
      } else {
        // Existe tempo a verificar
        dataValidaWs = dateFormat.parse(Utils.descriptografarTag(tagValidaServ));

        // get diff em milis
        long diff = Math.abs(dataAtualWS.getTime() - dataValidaWs.getTime());

        // The conversion truncates to whole hours: 120 hours 59 minutes becomes 120 and passes,
        // while 121 hours fails, so a reply of, say, 500 then gives -8.
        long dateServ = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
        return dateServ <= BLOCK_MAX_TIME;
      }
    } catch (Exception e) {
      // A missing key, a failed decryption or an unparsable date all count as outside the window,
      // so the caller reports -8.
      log(16, ErrorMessageFormatter.format(e, new StringBuilder("Erro em validação de ValidadeServ [ "), " ]"));
      return false;
    }
  }

  /**
   * Overwrites the stored timestamp with the current time, encrypted, in the same "dd-MM-yyyy
   * HH:mm:ss" format that validarTempoWs parses back.
   */
  @SuppressLint("SimpleDateFormat")
  private void atualizarTempoWs(Context context) {
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    String key = "CONFIGURACAO\\ValidadeServ";
    Date dataAtualWS;
    try {
      dataAtualWS = new Date(System.currentTimeMillis());
      Utils.RegAlterarValor(key, Utils.criptografarTag(dateFormat.format(dataAtualWS)), 1, context);
    } catch (Exception e) {
      log(16, ErrorMessageFormatter.format(e, new StringBuilder("Erro em atualização de ValidadeServ [ "), " ]"));
      // The rethrow lands in the caller's catch, so a failed write changes the status the caller
      // returns.
      throw e;
    }
  }

  // dEmi (yyyyMMdd) e hEmi (HHmmss) -> yyyy-MM-ddTHH:mm:ss-03:00
  private String formatarDataHoraSatToNfce(String dEmi, String hEmi) {
    // Each insertPart call is given a slice range of dEmi or hEmi and the separator to follow it,
    // in year, month, day, hour, minute order.
    StringBuilder sb = NfceDateFormatter.insertPart(dEmi, 0, 4, new StringBuilder(), "-");
    sb = NfceDateFormatter.insertPart(dEmi, 4, 6, sb, "-");
    sb = NfceDateFormatter.insertPart(dEmi, 6, 8, sb, "T");
    sb = NfceDateFormatter.insertPart(hEmi, 0, 2, sb, ":");
    sb = NfceDateFormatter.insertPart(hEmi, 2, 4, sb, ":");
    // The seconds are appended without a separator, and the UTC offset is always the fixed -03:00.
    // An hEmi shorter than six characters throws here.
    sb.append(hEmi.substring(4, 6))
        .append("-03:00");

    return sb.toString();
  }

  /**
   * All log lines share the "ITService" tag; the id is passed to TelleviaLogger unchanged.
   */
  private void log(int id, String texto) {
    String LOG_TAG = "ITService";
    TelleviaLogger.getReference().log(id, LOG_TAG, texto);
  }

  /**
   * Returns 1, -8 or -14 and never throws for network problems: any exception inside the request,
   * including a failed timestamp write, becomes -14.
   */
  public int verificarWs(String cnpj, String marcaImpressora, String versao, Context context) {
    int status;

    log(1, ClosingParenLogFormatter2.format(ArgListFormatter.format("verificarWS(", cnpj, ", ", marcaImpressora, ", "), versao, ")"));

    // Argument checks run before any connection is opened, so invalid input throws
    // TelleviaException -99 without network traffic.
    if (cnpj == null || cnpj.trim().isEmpty()) {
      throw new TelleviaException(-99, "O parametro de CNPJ esta vazio ou invalida");
    }

    if (versao == null || versao.trim().isEmpty()) {
      throw new TelleviaException(-99, "O parametro de marcaImpressora esta vazio ou invalido");
    }

    HttpsURLConnection conn = null;
    try {
      URL url = new URL(URL_WS);
      conn = (HttpsURLConnection) url.openConnection();
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);

      byte[] dados = new DadosConsulta(cnpj, marcaImpressora, versao).toJsonByteArray();
      // Fixed-length streaming sends the exact body size as Content-Length instead of buffering or
      // chunking it.
      conn.setFixedLengthStreamingMode(dados.length);
      conn.getOutputStream().write(dados);

      int responseCode = conn.getResponseCode();

      // This 200/423/other mapping is repeated in both emission methods, so a change to it has to
      // be made in all three places.
      if (responseCode == STATUS_OK) {
        // Zerar WS
        log(16, "Retorno do webservice [ " + responseCode + " ]");
        status = 1;
        atualizarTempoWs(context);
      } else {
        if (responseCode == STATUS_BLOCK) {
          // Bloquear WS
          log(16, "Retorno do webservice [ " + responseCode + " ]");
          status = -8;
          atualizarTempoWs(context);
        } else {
          // Bloquear WS por tempo
          if (validarTempoWs(context)) {
            status = -14;
          } else {
            status = -8;
            log(16, "ValidadeServ maior que limite");
          }
          log(16, "Retorno do webservice [ " + responseCode + " ]");
        }
      }
    } catch (Exception e) {
      // A timeout, a refused connection or a failed write of the stored timestamp all end up here
      // as -14.
      status = -14;
      log(16, "Sem conexão com o servidor");
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    log(16, "verificarWS(" + status + ")");
    return status;
  }

  /**
   * Same request and status mapping as verificarWs, but the body comes from parseDados(xml1, xml2,
   * ...) and exceptions are classified by their message.
   */
  public int enviarDadosEmissao(String xml1, String xml2, String codApr, String certVent, String codConfSeg, String idEnviado, String tokenVal,
      String suCtg, String caminhoCert, Context context) {
    HttpsURLConnection conn = null;
    int status;

    // A "<Consulta>" document is not sent: the timestamp is refreshed and success is returned at
    // once.
    if (xml1.startsWith("<Consulta>")) {
      atualizarTempoWs(context);
      return 1;
    }

    log(1, ClosingParenLogFormatter2.format(
        ChainedArgFormatter.chain(ChainedArgFormatter.chain(ArgListFormatter.format("enviarDadosEmissao(", codApr, ", ", certVent, ", "), codConfSeg, ", ", idEnviado, ", "), tokenVal,
            ", ", suCtg, ", "), caminhoCert, ")"));

    try {
      URL url = new URL(URL_WS);
      conn = (HttpsURLConnection) url.openConnection();

      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);

      // parseDados runs inside the try, so its TelleviaException reaches the catch below and is
      // wrapped again as a new TelleviaException -1.
      byte[] json = parseDados(xml1, xml2, codApr, certVent, codConfSeg, idEnviado, tokenVal, suCtg, caminhoCert);

      conn.setFixedLengthStreamingMode(json.length);
      conn.getOutputStream().write(json);

      int responseCode = conn.getResponseCode();

      if (responseCode == STATUS_OK) {
        // Zerar WS
        log(16, "Retorno do webservice [ " + responseCode + " ]");
        status = 1;
        atualizarTempoWs(context);
      } else {
        if (responseCode == STATUS_BLOCK) {
          // Bloquear WS
          log(16, "Retorno do webservice [ " + responseCode + " ]");
          status = -8;
          atualizarTempoWs(context);
        } else {
          // Bloquear WS por tempo
          if (validarTempoWs(context)) {
            status = -14;
          } else {
            status = -8;
            log(16, "ValidadeServ maior que limite");
          }
          log(16, "Retorno do webservice [ " + responseCode + " ]");
        }
      }
    } catch (Exception e) {
      // Only host-resolution failures count as offline (-14). Every other failure is rethrown as
      // TelleviaException -1, unlike verificarWs.
      if (e.getMessage().contains("Unable to resolve host")) {
        status = -14;
        log(16, "Sem conexão com o servidor");
      } else {
        throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + e.getMessage() + " ]");
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    log(16, "enviarDadosEmissao(" + status + ")");
    return status;
  }

  /**
   * Variant that sends only xml1: parseDados receives an empty xml2, so it works only for mappings
   * that read their tags from xml1.
   */
  public int enviarDadosEmissaoCtg(String xml1, String codApr, String certVent, String codConfSeg, String idEnviado, String tokenVal, String suCtg,
      String caminhoCert, Context context) {
    HttpsURLConnection conn = null;
    int status;

    log(1, ClosingParenLogFormatter2.format(
        ChainedArgFormatter.chain(ChainedArgFormatter.chain(ArgListFormatter.format("enviarDadosEmissaoCtg(", codApr, ", ", certVent, ", "), codConfSeg, ", ", idEnviado, ", "), tokenVal,
            ", ", suCtg, ", "), caminhoCert, ")"));

    try {
      URL url = new URL(URL_WS);
      conn = (HttpsURLConnection) url.openConnection();

      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);

      // Unlike enviarDadosEmissao, a "<Consulta>" document is sent here, since there is no early
      // return before this call.
      byte[] json = parseDados(xml1, "", codApr, certVent, codConfSeg, idEnviado, tokenVal, suCtg, caminhoCert);

      conn.setFixedLengthStreamingMode(json.length);
      conn.getOutputStream().write(json);

      int responseCode = conn.getResponseCode();

      if (responseCode == STATUS_OK) {
        // Zerar WS
        log(16, "Retorno do webservice [ " + responseCode + " ]");
        status = 1;
        atualizarTempoWs(context);
      } else {
        if (responseCode == STATUS_BLOCK) {
          // Bloquear WS
          log(16, "Retorno do webservice [ " + responseCode + " ]");
          status = -8;
          atualizarTempoWs(context);
        } else {
          // Bloquear WS por tempo
          if (validarTempoWs(context)) {
            status = -14;
          } else {
            status = -8;
            log(16, "ValidadeServ maior que limite");
          }
          log(16, "Retorno do webservice [ " + responseCode + " ]");
        }
      }
    } catch (Exception e) {
      // Same classification as enviarDadosEmissao: only a host-resolution message gives -14, and
      // any other failure is rethrown as TelleviaException -1.
      if (e.getMessage().contains("Unable to resolve host")) {
        status = -14;
        log(16, "Sem conexão com o servidor");
      } else {
        throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + e.getMessage() + " ]");
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    log(16, "enviarDadosEmissaoCtg(" + status + ")");
    return status;
  }
}
