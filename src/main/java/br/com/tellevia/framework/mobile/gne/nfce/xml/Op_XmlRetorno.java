/*
 * Reads an electronic invoice XML, from a string or from a file on external storage, into
 * positional string lists held as fields, and parses a web-service return document into the shared
 * Utils.retWS slots. lerXMlVendaTellevia fills the per-section lists and the layout version.
 * verificarLink then reads the emitter UF from retEnderEmit to pick a per-state production or
 * homologation value, or takes retWS[4] when the return was read through the fallback path.
 * preencherInfoRetWS returns the tipoAmbiente value that verificarLink branches on.
 * armazenarDigestValueEChave is a static helper that stores only the digest and the access key.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.TO;

import d1.h_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import i1.d_2;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends Utils, whose static retWS array is written by these methods and read by verificarLink.
 * Each call to lerXMlVendaTellevia replaces every instance list, so values from an earlier read
 * never mix with a new one.
 */
public class Op_XmlRetorno extends Utils {

	/**
	 * Emitter values in this order: CNPJ, xNome (only when present, after
	 * fnTratarCaracteresEspeciais), IE, IM.
	 */
	protected ArrayList<String> retEmit = new ArrayList<>();
	/**
	 * Order is xLgr, nro, xBairro, xMun, UF. xLgr, xBairro and xMun are added only when present,
	 * so UF sits at index 4 only when all three exist; each missing one moves it one slot earlier.
	 */
	protected ArrayList<String> retEnderEmit = new ArrayList<>();
	protected ArrayList<String> retEnderDest = new ArrayList<>();
	/**
	 * For each dest element: CPF, CNPJ, idEstrangeiro, then xNome only when present.
	 */
	protected ArrayList<String> retDest = new ArrayList<>();
	/**
	 * Scratch list for one product: it is filled, handed to listaVendas and then replaced, so
	 * after a read it is always an empty list.
	 */
	protected ArrayList<String> retDet = new ArrayList<>();
	/**
	 * Totals in order vDesc, vOutro, vProd, vNF, vICMS, vTotTrib, plus vServ as a seventh entry
	 * only when ISSQNtot exists.
	 */
	protected ArrayList<String> retImp = new ArrayList<>();
	protected ArrayList<String> retPag = new ArrayList<>();
	protected ArrayList<String> retTroco = new ArrayList<>();
	public ArrayList<String> retIde = new ArrayList<>();
	protected ArrayList<String> retInfoAdic = new ArrayList<>();
	protected ArrayList<String> retInfNFeSupl = new ArrayList<>();
	/**
	 * One two-entry list [tPag, vPag] for each payment element.
	 */
	protected ArrayList<ArrayList<String>> listaPag = new ArrayList<>();
	/**
	 * One list per det element: cProd, xProd (when present), qCom, uCom, vUnCom, infAdProd.
	 */
	protected ArrayList<ArrayList<String>> listaVendas = new ArrayList<>();
	/**
	 * Holds the versao attribute of infNFe. It is null until a read reaches that step, and it
	 * selects which payment elements are read.
	 */
	protected String strVersaoLayout = null;

	/**
	 * Stores the digest in retWS[0] and the access key in retWS[2], taken from a string or, when
	 * the string is empty, from a file.
	 */
	public static void armazenarDigestValueEChave(String xmlNomeArquivo, String xmlString, Context context) {

		k_2 document;
		b_2 documentBuilder = new b_2(0);
		try {
			// xmlString must not be null; an empty string means the XML is read from
			// xmlNomeArquivo instead.
			if (!xmlString.equals("")) {
				document = documentBuilder.a(new StringReader(xmlString));
			} else {
				try {
					// The fixed card path is tried first; any exception from that read, such as a
					// missing card or file, moves on to the app or device storage below.
					document = documentBuilder.a(new File("/storage/extSdCard", xmlNomeArquivo));
				} catch (Exception e) {
					// Sem cartao externo: usa o armazenamento externo do app ou do dispositivo
					File f;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						// On API level 30 and up the file is looked for in the IT4R folder under
						// the app's external files directory; older versions use the root of
						// external storage.
						String fileName = context.getExternalFilesDir(null).getPath() + "//IT4R";
						f = new File(fileName, xmlNomeArquivo);
					} else {
						f = new File(Environment.getExternalStorageDirectory(), xmlNomeArquivo);
					}
					document = documentBuilder.a(f);
				}
				// A document read from a file is written back to a string because the digest is
				// found by a text search over xmlString, not from the parsed tree.
				d_2 outputter = new d_2();
				xmlString = outputter.a(document);
			}
			l_2 root = document.c();
			// Namespace do elemento raiz, usado em todas as buscas
			s_2 ns = root.d;
			l_2 nfeProcEl = root;
			l_2 nfeEl = nfeProcEl.a("NFe", ns);
			// With no NFe child under the root, the value document.c() returns (the same as root)
			// is treated as the NFe element, so infNFe is looked for directly under the root.
			if (nfeEl == null) {
				nfeEl = document.c();
			}
			l_2 infNFeEl = nfeEl.a("infNFe", ns);
			Utils.retWS[0] = fnPegarDigValueDoXML(xmlString);
			// The Id attribute without its prefix, e.g. "NFe123" gives "123"; replace removes
			// every "NFe" occurrence, not just the first.
			Utils.retWS[2] = infNFeEl.a("Id").toString().replace("NFe", "");
		} catch (Exception e) {
			// Only the message of the original exception is kept.
			throw new TelleviaException(e.getMessage());
		}
	}

	/**
	 * Gets the qrCode tag text through Utils.fnRetornarValorTagXML and cuts the digest out of it.
	 */
	private static String fnPegarDigValueDoXML(String strConteudoXML) {
		String strCodQRCode;
		String ret = Utils.fnRetornarValorTagXML(strConteudoXML, "qrCode");
		int qrCode = ret.indexOf("digVal=");
		// A qrCode of version 2 or later has no "digVal=" marker, and then no digest is taken.
		if (qrCode == -1) {
			return "";
		}
		// The value is the 56 characters after the 7-character "digVal=" marker. For example, a
		// marker at index 40 gives substring(47, 103). A shorter tail throws, and the caller turns
		// that into a TelleviaException.
		strCodQRCode = ret.substring(qrCode + 7, (qrCode + 7) + 56);
		return strCodQRCode;
	}

	public String getVersaoLayout() {
		return strVersaoLayout;
	}

	public void setVersaoLayout(String versaoLayout) {
		strVersaoLayout = versaoLayout;
	}

	/**
	 * @param xmlNomeArquivo
	 *            nome do arquivo XML, lido quando xmlString estiver vazio
	 * @param xmlString
	 *            conteudo do XML
	 */
	public void lerXMlVendaTellevia(String xmlNomeArquivo, String xmlString, Context context) {

		// Fills every section list from one parse. Any exception along the way, including a get(0)
		// on a missing mandatory element, ends as TelleviaException -52.
		k_2 document;

		//Inicia os arrays para preenchimento das informacoes
		retIde = new ArrayList<>();
		retEmit = new ArrayList<>();
		retEnderEmit = new ArrayList<>();
		retDest = new ArrayList<>();
		retEnderDest = new ArrayList<>();
		retDet = new ArrayList<>();
		this.listaVendas = new ArrayList<>();
		retImp = new ArrayList<>();
		retPag = new ArrayList<>();
		retTroco = new ArrayList<>();
		listaPag = new ArrayList<>();
		retInfoAdic = new ArrayList<>();
		retInfNFeSupl = new ArrayList<>();
		// Reset so that a failed read never leaves the version of a previous document behind.
		this.setVersaoLayout(null);

		try {
			b_2 documentBuilder = new b_2();
			if (!xmlString.isEmpty()) {
				document = documentBuilder.a(new StringReader(xmlString));
			} else {
				try {
					document = documentBuilder.a(new File("/storage/extSdCard", xmlNomeArquivo));
				} catch (Exception e) {
					// Sem cartao externo: usa o armazenamento externo do app ou do dispositivo
					File f;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						String fileName = context.getExternalFilesDir(null).getPath() + "//IT4R";
						f = new File(fileName, xmlNomeArquivo);
					} else {
						f = new File(Environment.getExternalStorageDirectory(), xmlNomeArquivo);

					}
					document = documentBuilder.a(f);
				}
			}

			l_2 root = document.c();
			// Namespace do elemento raiz, usado em todas as buscas
			s_2 ns = root.d;
			l_2 nfeProcEl = root;
			l_2 nfeEl = nfeProcEl.a("NFe", ns);
			if (nfeEl == null) {
				nfeEl = document.c();
			}
			// Expected values look like "4.00"; the payment branch below depends on this value.
			this.setVersaoLayout(nfeEl.a("infNFe", ns).a("versao"));

			//Popula emitent
			l_2 emit = nfeEl.c("infNFe", ns).get(0).c("emit", ns).get(0);
			retEmit.add(emit.b("CNPJ", ns));
			if (emit.b("xNome", ns) != null) {
				retEmit.add(fnTratarCaracteresEspeciais(emit.b("xNome", ns), 0));
			}
			retEmit.add(emit.b("IE", ns));
			retEmit.add(emit.b("IM", ns));

			//Popula endereço de emisent
			l_2 enderEmit = nfeEl.c("infNFe", ns).get(0).c("emit", ns).get(0)
					.c("enderEmit", ns).get(0);

			if (enderEmit.b("xLgr", ns) != null) {
				retEnderEmit.add(fnTratarCaracteresEspeciais(enderEmit.b("xLgr", ns), 0));
			}

			retEnderEmit.add(enderEmit.b("nro", ns));

			if (enderEmit.b("xBairro", ns) != null) {
				retEnderEmit.add(fnTratarCaracteresEspeciais(enderEmit.b("xBairro", ns), 0));
			}
			if (enderEmit.b("xMun", ns) != null) {
				retEnderEmit.add(fnTratarCaracteresEspeciais(enderEmit.b("xMun", ns), 0));
			}

			retEnderEmit.add(enderEmit.b("UF", ns));

			// The det list is queried again on each pass, and each product yields one list in
			// listaVendas.
			for (int i = 0; i < nfeEl.c("infNFe", ns).get(0).c("det", ns).size(); i++) {

				l_2 det = nfeEl.c("infNFe", ns).get(0).c("det", ns).get(i);
				l_2 prod = det.a("prod", ns);
				retDet.add(prod.b("cProd", ns));					//Adiciona informacoes dos produtos no array

				if (prod.b("xProd", ns) != null) {
					retDet.add(fnTratarCaracteresEspeciais(prod.b("xProd", ns), 0));
				}

				retDet.add(prod.b("qCom", ns));
				retDet.add(prod.b("uCom", ns));
				retDet.add(prod.b("vUnCom", ns));
				retDet.add(det.b("infAdProd", ns));
				// Adding and then replacing the list keeps products separate; reusing one list
				// would merge every product into a single shared entry.
				this.listaVendas.add(retDet);
				retDet = new ArrayList<>();
			}

			l_2 icmsTot = nfeEl.c("infNFe", ns).get(0).c("total", ns).get(0)
					.c("ICMSTot", ns).get(0);

			retImp.add(icmsTot.b("vDesc", ns));
			retImp.add(icmsTot.b("vOutro", ns));
			retImp.add(icmsTot.b("vProd", ns));
			retImp.add(icmsTot.b("vNF", ns));
			retImp.add(icmsTot.b("vICMS", ns));
			retImp.add(icmsTot.b("vTotTrib", ns));

			h_2.c_2 issqnTot = nfeEl.c("infNFe", ns).get(0).c("total", ns).get(0)
					.c("ISSQNtot", ns);
			// ISSQNtot is optional, and without it retImp keeps six entries.
			if (!issqnTot.isEmpty()) {
				l_2 issqn = issqnTot.get(0);
				retImp.add(issqn.b("vServ", ns));
			}
			h_2.c_2 pags;
			// The optional dot makes both "4.00" and "400" match, which reads the detPag children
			// of the first pag; "3.10" falls to the else branch, where each pag element is read
			// directly. A null version throws here and ends as error -52.
			if (this.getVersaoLayout().matches("4\\.?00")) {
				pags = nfeEl.c("infNFe", ns).get(0).c("pag", ns).get(0).c("detPag", ns);
			} else {
				pags = nfeEl.c("infNFe", ns).get(0).c("pag", ns);
			}
			// Each payment becomes its own [tPag, vPag] list in listaPag, and retPag is replaced
			// after each one.
			for (int i = 0; i < pags.size(); i++) {
				l_2 pag = pags.get(i);

				retPag.add(pag.b("tPag", ns));
				retPag.add(pag.b("vPag", ns));

				//Adiciona informacoes dos pagamentos no array
				this.listaPag.add(retPag);
				//Limpa array para buscar outras informacoes
				retPag = new ArrayList<>();
			}
			// Change (vTroco) is always read from the pag elements themselves, never from detPag,
			// whatever the layout.
			for (int i = 0; i < nfeEl.c("infNFe", ns).get(0).c("pag", ns).size(); i++) {
				l_2 pag = nfeEl.c("infNFe", ns).get(0).c("pag", ns).get(i);

				if (pag.b("vTroco", ns) != null) {
					retTroco.add(pag.b("vTroco", ns));
				} else {
					retTroco = null;
				}
			}
			// Values of each ide element are appended in this fixed order, so readers depend on
			// these positions.
			for (int i = 0; i < nfeEl.c("infNFe", ns).get(0).c("ide", ns).size(); i++) {
				l_2 ide = nfeEl.c("infNFe", ns).get(0).c("ide", ns).get(i);
				retIde.add(ide.b("cNF", ns));
				retIde.add(ide.b("nNF", ns));
				retIde.add(ide.b("dhEmi", ns));
				retIde.add(ide.b("tpAmb", ns));
				retIde.add(ide.b("cUF", ns));
				retIde.add(ide.b("mod", ns));
				retIde.add(ide.b("serie", ns));
				retIde.add(ide.b("tpEmis", ns));
				retIde.add(ide.b("cDV", ns));

				retIde.add(ide.b("cDV", ns));
				retIde.add(ide.b("tpAmb", ns));
			}

			// Only infCpl is taken, after special-character treatment, and only when present.
			for (int i = 0; i < nfeEl.c("infNFe", ns).get(0).c("infAdic", ns).size(); i++) {
				l_2 infAdic = nfeEl.c("infNFe", ns).get(0).c("infAdic", ns).get(i);

				if (infAdic.b("infCpl", ns) != null) {
					retInfoAdic.add(fnTratarCaracteresEspeciais(infAdic.b("infCpl", ns), 0));
				}
			}
			
			//Popula dest
			h_2.c_2 destList = nfeEl.c("infNFe", ns).get(0).c("dest", ns);
			// dest is optional; when it is absent, retDest and retEnderDest stay empty.
			for (int k = 0; k < destList.size(); k++) {
				l_2 dest = nfeEl.c("infNFe", ns).get(0).c("dest", ns).get(k);

				retDest.add(dest.b("CPF", ns));
				retDest.add(dest.b("CNPJ", ns));
				retDest.add(dest.b("idEstrangeiro", ns));
				if (dest.b("xNome", ns) != null) {
					retDest.add(fnTratarCaracteresEspeciais(dest.b("xNome", ns), 0));
				}
			}

			// Only the first dest's address is read, giving xLgr, nro, xBairro, xMun, UF and CEP,
			// with the same optional-name rule as the emitter address.
			if (destList.size() > 0) {
				//Popula endereço de dest
				h_2.c_2 enderDest = nfeEl.c("infNFe", ns).get(0).c("dest", ns).get(0)
						.c("enderDest", ns);
				if (enderDest.size() > 0) {
					l_2 e = enderDest.get(0);
					if (e.b("xLgr", ns) != null) {
						retEnderDest.add(fnTratarCaracteresEspeciais(e.b("xLgr", ns), 0));
					}
					retEnderDest.add(e.b("nro", ns));
					if (e.b("xBairro", ns) != null) {
						retEnderDest.add(fnTratarCaracteresEspeciais(e.b("xBairro", ns), 0));
					}
					if (e.b("xMun", ns) != null) {
						retEnderDest.add(fnTratarCaracteresEspeciais(e.b("xMun", ns), 0));
					}
					retEnderDest.add(e.b("UF", ns));

					retEnderDest.add(e.b("CEP", ns));

				}
			}

			// infNFeSupl is looked for as a child of NFe, not of infNFe. When it is absent the
			// method returns with every other list already filled and retInfNFeSupl empty.
			l_2 infNFeSupl = nfeEl.a("infNFeSupl", ns);
			l_2 qrCode;
			if (infNFeSupl == null) {
				return;
			}
			// Primeiro procura o qrCode sem namespace, depois no namespace do documento
			if ((qrCode = infNFeSupl.a("qrCode", s_2.d)) != null) {
				retInfNFeSupl.add(qrCode.m());
			} else {
				l_2 infNFeSuplQR;
				if ((infNFeSuplQR = infNFeSupl.a("qrCode", ns)) == null) {
					return;

				}
				retInfNFeSupl.add(infNFeSuplQR.m());
			}

		} catch (Exception e) {
			// The cause is dropped; callers see only code -52 and this fixed message.
			throw new TelleviaException(-52, "Erro ao ler XML de retorno");
		}
	}

	/**
	 * Fills retWS from a return document and returns tipoAmbiente: 0 when nothing sets it, 1 or 2
	 * from the download link, the configured value, tpAmb, or 3 when the fallback parse is used.
	 */
	public int preencherInfoRetWS(String result, Context context) {
		int tipoAmbiente = 0;
		try {
			// Cuts out the Documento block; 12 is the length of "</Documento>", so "<Documento>"
			// at index 10 and "</Documento>" at 200 give substring(10, 212), which keeps the
			// closing tag.
			if (result.trim().contains("<Documento>")) {
				int inicio = result.indexOf("<Documento>");
				int fim = result.indexOf("</Documento>") + 12;
				if (inicio != -1 && fim != -1) {
					result = result.substring(inicio, fim);
				}
			}
		} catch (Exception e) {
			throw new TelleviaException(-1, e.getMessage());
		}

		k_2 document;
		try {
			b_2 fct = new b_2(0);
			document = fct.a(new StringReader(result));
			l_2 root = document.c();
			l_2 produto = root;
			s_2 uri = root.d;
			// A Documento root is read directly. Otherwise the code descends to protNFe (unless
			// the root already is one) and then to infProt, so both return formats reach the
			// element that holds the fields.
			if (!root.c.toString().equals("Documento")) {
				if (!produto.c.toString().equals("protNFe")) {
					produto = produto.a("protNFe", uri);
				}
				produto = produto.a("infProt", uri);
			}
			Iterator eIterator;
			String tempString;
			// Each item is matched by name, and tag names from both formats share slots: [0]
			// digest, [1] protocol, [2] access key, [3] authorization time, [5] status text, [6]
			// and [7] Sefaz message code and description.
			for (eIterator = produto.g().iterator(); eIterator.hasNext();) {
				l_2 elementRoot = (l_2) eIterator.next();
				if (elementRoot.c.equals("DocDigestValue")
						|| elementRoot.c.equals("digVal")) {
					Utils.retWS[0] = elementRoot.m();
				} else if (elementRoot.c.equals("DocProtocolo")
						|| elementRoot.c.equals("nProt")) {
					Utils.retWS[1] = elementRoot.m();
				} else if (elementRoot.c.equals("DocChaAcesso")
						|| elementRoot.c.equals("chNFe")) {
					Utils.retWS[2] = elementRoot.m();
				} else if (elementRoot.c.equals("DocDhAut")
						|| elementRoot.c.equals("dhRecbto")
						|| elementRoot.c.equals("Resumo")) {
					Utils.retWS[3] = elementRoot.m();
					if (Utils.retWS[3] == "") {
						Utils.retWS[3] = elementRoot
								.c("DocDataEmissao");
					}
				} else if (elementRoot.c.equals("Situacao")
						|| elementRoot.c.equals("xMotivo")
						|| elementRoot.c.equals("DocSitDescricao")) {
					// The SitDescricao child is preferred; when it is null the element's own text
					// is used.
					tempString = elementRoot.c("SitDescricao");
					if (tempString == null || tempString == "") {
						tempString = elementRoot.m();
					}
					Utils.retWS[5] = tempString;
				} else if (elementRoot.c.equals("DocXMLDownload")) {
					// One of two known hosts in the download link gives 1 or 2; any other link
					// reads CONFIGURACAO\\TipoAmbiente from configuration.
					String link = elementRoot.m();
					if (link.contains("https://app.invoicy.com.br")) {
						tipoAmbiente = 1;
					} else if (link.contains("https://homolog.invoicy.com.br")) {
						tipoAmbiente = 2;
					} else {
						// A value that is not numeric throws NumberFormatException, which, like
						// any failure in this try, sends control into the fallback parse below.
						tipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
					}
				} else if (elementRoot.c.equals("tpAmb")) {
					tipoAmbiente = Integer.valueOf(elementRoot.m());
				} else if (elementRoot.c.equals("MensagemSefaz")) {
					Utils.retWS[6] = elementRoot.c("CodMsg");
					Utils.retWS[7] = elementRoot.c("DscMsg");
				}
			}

		} catch (Exception e) {
			// Fallback: wrapping in <migrate> lets a result with several top-level elements parse
			// as one document. The access key then comes from stored configuration, and
			// tipoAmbiente 3 later makes verificarLink use the LinkXML value saved in retWS[4].
			try {
				k_2 document2;
				b_2 fct2 = new b_2(0);
				document2 = fct2.a(new StringReader("<migrate>" + result
						+ "</migrate>"));
				l_2 root2 = document2.c();
				// Unused buffer slots stay '\0', which trim() removes because it strips every
				// character up to U+0020.
				char[] chaveAcesso = new char[100];
				Utils.retornarValorTag("NFCE\\ChaveAcesso", chaveAcesso, 1,
						context);
				Utils.retWS[2] = String.valueOf(chaveAcesso).trim();
				String tempString2;
				Iterator eIterator2;
				for (eIterator2 = root2.g().iterator(); eIterator2.hasNext();) {
					root2 = (l_2) eIterator2.next();
					if (root2.c.equals("DocProtocolo")) {
						Utils.retWS[1] = root2.m();
					} else if (root2.c.equals("LinkXML")) {
						Utils.retWS[4] = root2.m();
					} else if (root2.c.equals("Situacao")) {
						tempString2 = root2.c("SitDescricao");
						Utils.retWS[5] = tempString2;
					} else if (root2.c.equals("MensagemSefaz")) {
						Utils.retWS[6] = root2.c("CodMsg");
						Utils.retWS[7] = root2.c("DscMsg");
					}
				}
				tipoAmbiente = 3;
			} catch (Exception e2) {
				throw new TelleviaException(-1, e2.getMessage());
			}
		}
		try {
			// An empty status, or one containing any of these phrases, is accepted; any other
			// status text becomes the exception message.
			if (!(Utils.retWS[5].equals("") || Utils.retWS[5].contains("Documento pendente")
					|| Utils.retWS[5].contains("Servico em Operacao")
					|| Utils.retWS[5].contains("Autorizado o uso da NF-e")
					|| Utils.retWS[5].contains("Autorizado o uso da NFC-e")
					|| Utils.retWS[5].contains("Cancelamento de NF-e homologado")
					|| Utils.retWS[5].contains("Cancelamento de NFC-e homologado")
			)) {
				throw new TelleviaException(-1, Utils.retWS[5]);
			}
		} catch (Exception e) {
			// The exception thrown above is caught here and thrown again with the same code -1 and
			// message.
			throw new TelleviaException(-1, e.getMessage());
		}
		return tipoAmbiente;
	}

	/**
	 * Needs retEnderEmit filled by lerXMlVendaTellevia, with the emitter UF at index 4. An unmatched
	 * UF returns null.
	 */
	public String verificarLink(int tipoAmbiente) {

		// tipoAmbiente 3 returns the stored LinkXML value. 1 uses each state's production getter,
		// and any other value (0, 2 or a configured number) uses its homologation getter.
		String retLink = null;

		if (tipoAmbiente == 3) {
			retLink = retWS[4];
		} else if (tipoAmbiente == 1) {
			// Each UF maps to its own class and getInstance index, from 46 for AC to 72 for TO in
			// the order checked here, and the production branch uses the same indices.
			if (retEnderEmit.get(4).equals("AC")) {
				retLink = ((AC) Objetos.getInstance(46)).getProdAC();
			} else if (retEnderEmit.get(4).equals("AL")) {
				retLink = ((AL) Objetos.getInstance(47)).getProdAL();
			} else if (retEnderEmit.get(4).equals("AP")) {
				retLink = ((AP) Objetos.getInstance(48)).getProdAP();
			} else if (retEnderEmit.get(4).equals("AM")) {
				retLink = ((AM) Objetos.getInstance(49)).getProdAM();
			} else if (retEnderEmit.get(4).equals("BA")) {
				retLink = ((BA) Objetos.getInstance(50)).getProdBA();
			} else if (retEnderEmit.get(4).equals("CE")) {
				retLink = ((CE) Objetos.getInstance(51)).getProdCE();
			} else if (retEnderEmit.get(4).equals("DF")) {
				retLink = ((DF) Objetos.getInstance(52)).getProdDF();
			} else if (retEnderEmit.get(4).equals("ES")) {
				retLink = ((ES) Objetos.getInstance(53)).getProdES();
			} else if (retEnderEmit.get(4).equals("GO")) {
				retLink = ((GO) Objetos.getInstance(54)).getProdGO();
			} else if (retEnderEmit.get(4).equals("MA")) {
				retLink = ((MA) Objetos.getInstance(55)).getProdMA();
			} else if (retEnderEmit.get(4).equals("MT")) {
				retLink = ((MT) Objetos.getInstance(56)).getProdMT();
			} else if (retEnderEmit.get(4).equals("MS")) {
				retLink = ((MS) Objetos.getInstance(57)).getProdMS();
			} else if (retEnderEmit.get(4).equals("MG")) {
				retLink = ((MG) Objetos.getInstance(58)).getProdMG();
			} else if (retEnderEmit.get(4).equals("PR")) {
				retLink = ((PR) Objetos.getInstance(59)).getProdPR();
			} else if (retEnderEmit.get(4).equals("PB")) {
				retLink = ((PB) Objetos.getInstance(60)).getProdPB();
			} else if (retEnderEmit.get(4).equals("PA")) {
				retLink = ((PA) Objetos.getInstance(61)).getProdPA();
			} else if (retEnderEmit.get(4).equals("PE")) {
				retLink = ((PE) Objetos.getInstance(62)).getProdPE();
			} else if (retEnderEmit.get(4).equals("PI")) {
				retLink = ((PI) Objetos.getInstance(63)).getProdPI();
			} else if (retEnderEmit.get(4).equals("RJ")) {
				retLink = ((RJ) Objetos.getInstance(64)).getProdRJ();
			} else if (retEnderEmit.get(4).equals("RN")) {
				retLink = ((RN) Objetos.getInstance(65)).getProdRN();
			} else if (retEnderEmit.get(4).equals("RS")) {
				retLink = ((RS) Objetos.getInstance(66)).getProdRS();
			} else if (retEnderEmit.get(4).equals("RO")) {
				retLink = ((RO) Objetos.getInstance(67)).getProdRO();
			} else if (retEnderEmit.get(4).equals("RR")) {
				retLink = ((RR) Objetos.getInstance(68)).getProdRR();
			} else if (retEnderEmit.get(4).equals("SC")) {
				retLink = ((SC) Objetos.getInstance(69)).getProdSC();
			} else if (retEnderEmit.get(4).equals("SE")) {
				retLink = ((SE) Objetos.getInstance(70)).getProdSE();
			} else if (retEnderEmit.get(4).equals("SP")) {
				retLink = ((SP) Objetos.getInstance(71)).getProdSP();
			} else if (retEnderEmit.get(4).equals("TO")) {
				retLink = ((TO) Objetos.getInstance(72)).getProdTO();
			}
		} else {
			// The same UF-to-index mapping as the production branch, read through the getHomo
			// getters.
			if (retEnderEmit.get(4).equals("AC")) {
				retLink = ((AC) Objetos.getInstance(46)).getHomoAC();
			} else if (retEnderEmit.get(4).equals("AL")) {
				retLink = ((AL) Objetos.getInstance(47)).getHomoAL();
			} else if (retEnderEmit.get(4).equals("AP")) {
				retLink = ((AP) Objetos.getInstance(48)).getHomoAP();
			} else if (retEnderEmit.get(4).equals("AM")) {
				retLink = ((AM) Objetos.getInstance(49)).getHomoAM();
			} else if (retEnderEmit.get(4).equals("BA")) {
				retLink = ((BA) Objetos.getInstance(50)).getHomoBA();
			} else if (retEnderEmit.get(4).equals("CE")) {
				retLink = ((CE) Objetos.getInstance(51)).getHomoCE();
			} else if (retEnderEmit.get(4).equals("DF")) {
				retLink = ((DF) Objetos.getInstance(52)).getHomoDF();
			} else if (retEnderEmit.get(4).equals("ES")) {
				retLink = ((ES) Objetos.getInstance(53)).getHomoES();
			} else if (retEnderEmit.get(4).equals("GO")) {
				retLink = ((GO) Objetos.getInstance(54)).getHomoGO();
			} else if (retEnderEmit.get(4).equals("MA")) {
				retLink = ((MA) Objetos.getInstance(55)).getHomoMA();
			} else if (retEnderEmit.get(4).equals("MT")) {
				retLink = ((MT) Objetos.getInstance(56)).getHomoMT();
			} else if (retEnderEmit.get(4).equals("MS")) {
				retLink = ((MS) Objetos.getInstance(57)).getHomoMS();
			} else if (retEnderEmit.get(4).equals("MG")) {
				retLink = ((MG) Objetos.getInstance(58)).getHomoMG();
			} else if (retEnderEmit.get(4).equals("PR")) {
				retLink = ((PR) Objetos.getInstance(59)).getHomoPR();
			} else if (retEnderEmit.get(4).equals("PB")) {
				retLink = ((PB) Objetos.getInstance(60)).getHomoPB();
			} else if (retEnderEmit.get(4).equals("PA")) {
				retLink = ((PA) Objetos.getInstance(61)).getHomoPA();
			} else if (retEnderEmit.get(4).equals("PE")) {
				retLink = ((PE) Objetos.getInstance(62)).getHomoPE();
			} else if (retEnderEmit.get(4).equals("PI")) {
				retLink = ((PI) Objetos.getInstance(63)).getHomoPI();
			} else if (retEnderEmit.get(4).equals("RJ")) {
				retLink = ((RJ) Objetos.getInstance(64)).getHomoRJ();
			} else if (retEnderEmit.get(4).equals("RN")) {
				retLink = ((RN) Objetos.getInstance(65)).getHomoRN();
			} else if (retEnderEmit.get(4).equals("RS")) {
				retLink = ((RS) Objetos.getInstance(66)).getHomoRS();
			} else if (retEnderEmit.get(4).equals("RO")) {
				retLink = ((RO) Objetos.getInstance(67)).getHomoRO();
			} else if (retEnderEmit.get(4).equals("RR")) {
				retLink = ((RR) Objetos.getInstance(68)).getHomoRR();
			} else if (retEnderEmit.get(4).equals("SC")) {
				retLink = ((SC) Objetos.getInstance(69)).getHomoSC();
			} else if (retEnderEmit.get(4).equals("SE")) {
				retLink = ((SE) Objetos.getInstance(70)).getHomoSE();
			} else if (retEnderEmit.get(4).equals("SP")) {
				retLink = ((SP) Objetos.getInstance(71)).getHomoSP();
			} else if (retEnderEmit.get(4).equals("TO")) {
				retLink = ((TO) Objetos.getInstance(72)).getHomoTO();
			}
		}
		return retLink;

	}

}
