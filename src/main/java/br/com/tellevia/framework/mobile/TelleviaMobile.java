package br.com.tellevia.framework.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.brirelor.tectoy.TecToy;
import br.com.brirelor.tectoy.service.BytesUtil;
import br.com.sweda.satserial.DLLSATSERIAL;
import com.phi.gertec.sat.satger.SatGerLib;
import dimep.DimepSat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import android.util.Base64;
import br.com.tellevia.framework.mobile.webservice.ElginNFCeServiceWs;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;
import br.com.brirelor.tectoy.Dispositivo;
import org.json.JSONObject;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import java.util.Arrays;
import soap.SoapRequest;
import soap.XmlNode;
import soap.XmlValue;
import transport.SoapClient;
import java.util.regex.Pattern;
import android.graphics.BitmapFactory;
import com.google.zxing.WriterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;
import java.util.Iterator;
import java.io.UnsupportedEncodingException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import lombok.SneakyThrows;
import java.text.SimpleDateFormat;
import java.util.Date;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;

@SuppressWarnings({"JniMissingFunction", "DanglingJavadoc", "Duplicates"})
public class TelleviaMobile implements PrinterManager.PrinterManagerListener
{

	/***********************Variaveis de versao****************************/
	private final static int MAJOR_VERISON = 6;
	private final static int MINOR_VERSION = 10;
	private final static int BUILD_VERSION = 14;
	/**********************************************************************/
	
	/**********************Variaveis de produto****************************/
	private final static int ECF = 1; 
	private final static int OUTRO = 0; 
	/**********************************************************************/

	public static int numInstances = 1;
    /****************************************************************************************************************************/
    /********************************** Declarações de variaveis para uso de métodos  *******************************************/
    /****************************************************************************************************************************/
    public static SatNativo satNativo;
    private static boolean isSatNativo = false;

	/**********************************************************************/

	private static String[] binaryArray =
	{ "0000", "0001", "0010", "0011", "0100",
		"0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101",
			"1110", "1111" };
	
	private static String hexStr =  "0123456789ABCDEF";
/**********************************************************************/
	/**************************Variaveis NFCE**************************/
	private StringBuilder nomeImpressora_Nfce;
	private StringBuilder tipoAmbiente_Nfce;
	private StringBuilder empCK_Nfce;
	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;
    private StringBuilder empCK_Nfse;
    private StringBuilder empPK_Nfse;
	private StringBuilder empCO_Nfse;
	/**
	 * In reprint, either flag makes the saved text be split at a second QR Code marker.
	 */
	private boolean contingenciaOnline = false;
	/**
	 * Cleared whenever a send completes normally.
	 */
	private boolean contingenciaOffline = false;
	/**************************Variaveis NFCE**************************/

	/****************************Parametros****************************/
	private int iTimeout = 10000;
	// Passed to every Utils.pesquisarValor lookup of the configuration.
	private Context context;
	private String pszTipoEnvio = null;

	/****************************Parametros****************************/
	// identificadores das etapas de comunicacao
	// Dispatches
	private int dispatchEnvio = 20000;
	private int dispatchResposta = 20000;
	private int dispatchParametro = 30000;

	private String nomeFachada;
	// Flag de controle de aplicacao das configuracoes de comunicacao
	/**
	 * This becomes true once confParametros has applied a communication block.
	 */
	private boolean blFlagAplicaComunicacao = false;
	private PrinterManager mPrinterManager;
	private Random r = new Random();
	
	//Gertec
	private SatGerLib objSatGetecEpson;
    private DimepSat objDimep;
	private DLLSATSERIAL objSweda;

	/*****************************************************************
	 * Declaracao de objetos de uso geral
	 *****************************************************************/
	private AComunicacao comm;
	// NFCe
	/**
	 * Created lazily by construtorNFCe and used only after the iniciadoNFCe check.
	 */
	private NFCe nf;
	private NFSe ns;
    // SAT
    /**
     * Created lazily by construtorSAT and used only after the iniciadoSAT check.
     */
    private Sat sat;
    private BMP bmp;

    // map com as configuracoes do framework (FECHARCOMUNICACAO, APLICACONFIGURACAO, TRATAEXCECAO)
    // Parâmetros
    // Every catch block reads TRATAEXCECAO from this map, so the key has to be present before any
    // call here can fail.
    private Map<String, String> mpConstFramework;
    // Log
    private LogMemoria logMemoria;
	/**
	 * This flag is checked at the start of each NFC-e method, and construtorNFCe() runs first
	 * while it is false.
	 */
	// Starts false, so the first configuration call on an instance runs construtorNFCe.
	/**
	 * Checked at the start of every public method to decide whether construtorNFCe must run.
	 */
	/**
	 * Set by construtorNFCe, which every public entry point calls before using nf.
	 */
	private boolean iniciadoNFCe = false;	
	private boolean iniciadoNFSe = false;
    private boolean iniciadoSAT = false;

    /*****************************************************************************************************************************/
    /********************************** Declarações de objetos para uso em bibliotecas específicas *******************************/
    /*****************************************************************************************************************************/
    TecToy tectoy = null;

    //SAT
    private SatCallback satCallback = null;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    Runnable thVersaoNT = new Runnable() {
        @Override
        public void run() {
            try {
                char[] retorno = new char[500];
                TelleviaMobile.this.eCompararDataHora_NFCe(retorno);
            } catch (TelleviaException de) {
                throw de;
            }
        }
    };

	/**
	 * Cria uma nova fachada a partir da string de inicializacao, que deve
	 * comecar por '@' e pode conter os identificadores @DISPOSITIVO(...),
	 * @FRAMEWORK(...) e o identificador de comunicacao.
	 */
	public TelleviaMobile(Context context, String nomeFachada, String configuracao) {

		setContex(context);
		logMemoria = new LogMemoria();

		// These defaults must exist before @FRAMEWORK is parsed, since that parser rejects unknown
		// keys. TRATAEXCECAO stays "FALSE" unless configured.
		mpConstFramework = new HashMap<String, String>();
		mpConstFramework.put("FECHARCOMUNICACAO", "FALSE");
		mpConstFramework.put("LOGMEMORIA", "0");
		mpConstFramework.put("TRATAEXCECAO", "FALSE");
		mpConstFramework.put("APLICACONFIGURACAO", "TRUE");
		mpConstFramework.put("CHAVEWSNFCE", "");
		mpConstFramework.put("TIMEOUTWS", "10000");
		mpConstFramework.put("SATNATIVO", "FALSE");

		// Each instance created with the generic name gets its own numbered name, e.g.
		// "FRAMEWORK_1".
		if (nomeFachada.equals("FRAMEWORK")) {
			nomeFachada = "FRAMEWORK_" + numInstances;
		}
		this.nomeFachada = nomeFachada;

		if (!configuracao.startsWith("@"))
			throw new TelleviaComunicacaoException("Nao foi encontrado um identificador de configuracao inciado por '@'.");

		int iDispositivo = configuracao.indexOf("@DISPOSITIVO");
		if (iDispositivo != -1) {
			String dispositivo = configuracao.substring(iDispositivo);
			if (dispositivo.indexOf("(") == -1 || dispositivo.indexOf(")") == -1) {
				throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @DISPOSITIVO");
			}
			// Passes everything from @DISPOSITIVO up to and including the first ')' after it.
			definirValorDispositivo(dispositivo.substring(0, dispositivo.indexOf(")") + 1));
		}
		log(1, "Faz nova fachada [ Instancia = " + numInstances + " ]");

		int iFramework = configuracao.indexOf("@FRAMEWORK");
		if (iFramework != -1) {
			String framework = configuracao.substring(iFramework);
			if (framework.indexOf("(") == -1 || framework.indexOf(")") == -1) {
				throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
			}
			definirValorFramework(framework.substring(0, framework.indexOf(")") + 1));
		}
		log(1, "Faz nova fachada [ Instancia = " + numInstances + " ]");

		String comunicacao;
		// The communication identifier is parsed only when @FRAMEWORK is present and @DISPOSITIVO
		// is not; in every other case the default communication is used. With @FRAMEWORK first,
		// the text after its first ')' is taken, e.g. "@FRAMEWORK(LOGMEMORIA=0)@X(A=1)" gives
		// "@X(A=1)". Otherwise the text before @FRAMEWORK is taken.
		if (iFramework != -1 && iDispositivo == -1) {
			if (iFramework == 0) {
				comunicacao = configuracao.substring(configuracao.indexOf(")") + 1);
			} else {
				comunicacao = configuracao.substring(0, configuracao.indexOf("@FRAMEWORK"));
			}
		} else {
			comunicacao = "";
		}

		int iComunicacao = comunicacao.indexOf("@");
		if (iComunicacao == -1) {
			comm = AComunicacao.COMUNICACAO_PADRAO;
		} else {
			if (comunicacao.indexOf("(") == -1 || comunicacao.indexOf(")") == -1) {
				throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");
			}
			String identificador = comunicacao.substring(iComunicacao, comunicacao.indexOf(")") + 1);
			Map<String, String> parametros = new HashMap<String, String>();
			definirValorComunicacao(parametros, identificador);
			comm = AComunicacao.getComunicacao(context, parametros);
		}

		// Reached only when construction succeeds, so a failed configuration does not use up an
		// instance number.
		numInstances++;
		log(16, "Nova Fachada criada");
	}

	public static boolean isSatNativo() {
		return isSatNativo;
	}

	public static String retornaVersao() {
		Log.i("TelleviaMobile", "retornaVersao()");
		// Each part is zero-padded to two digits, giving "06.10.14".
		String versao = String.format("%02d.%02d.%02d", MAJOR_VERISON, MINOR_VERSION, BUILD_VERSION);
		Log.i("TelleviaMobile", "retornaVersao(" + versao + ")");
		return versao;
	}

	public static TelleviaMobile inicializar(String configuracao) {
		return inicializar("FRAMEWORK", configuracao);
	}

	public static TelleviaMobile inicializar(String nomeFachada, String configuracao) {
		return inicializar(null, nomeFachada, configuracao);
	}

	public static TelleviaMobile inicializar(Context context, String configuracao) {
		return inicializar(context, "FRAMEWORK", configuracao);
	}

	/**
	 * Cria a fachada. Em caso de erro retorna null, a menos que a
	 * configuracao traga TRATAEXCECAO=TRUE, quando a excecao e' lancada.
	 */
	public static TelleviaMobile inicializar(Context context, String nomeFachada, String configuracao) {

		try {
			return new TelleviaMobile(context, nomeFachada, configuracao);
		} catch (TelleviaComunicacaoException de) {
			// The failed instance's settings are not available here, so TRATAEXCECAO is read from
			// the raw string: whatever follows the first '=' after the key, case-insensitively
			// starting with TRUE.
			int iTrata = configuracao.indexOf("TRATAEXCECAO");
			if (iTrata != -1) {
				String trata = configuracao.substring(iTrata);
				if (trata.substring(trata.indexOf("=") + 1).toUpperCase().startsWith("TRUE")) {
					throw de;
				}
			}
		} catch (Exception e) {
			int iTrata = configuracao.indexOf("TRATAEXCECAO");
			if (iTrata != -1) {
				String trata = configuracao.substring(iTrata);
				if (trata.substring(trata.indexOf("=") + 1).toUpperCase().startsWith("TRUE")) {
					throw new TelleviaException("Nao pode construir a fachada [ " + e.getMessage() + " ]");
				}
			}
		}
		return null;
	}

	/**
	 * Liga o Bluetooth (se necessario) e retorna os dispositivos pareados no
	 * formato "ENDERECO [NOME]". Em caso de erro retorna null.
	 */
	public static List<String> retornaDispositivosBluetooth() {

		TelleviaLogger.getReference().log(1, "DISCOVERY", "Inicio de discovery.");
		List<String> dispositivos = null;

		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
			}
			if (!adapter.isEnabled()) {
				adapter.enable();
			}

			// Aguarda o adaptador ligar: ate 10 tentativas a cada 100 ms
			int tentativa = 1;
			while (adapter.getState() != BluetoothAdapter.STATE_ON) {
				if (tentativa > 10) {
					throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
				}
				tentativa++;
				Thread.sleep(100L);
			}

			adapter.startDiscovery();
			while (!adapter.isDiscovering()) {
				// aguarda o inicio do discovery
			}
			adapter.cancelDiscovery();

			Set<BluetoothDevice> pareados = adapter.getBondedDevices();
			// With no paired devices the method returns null, not an empty list, because this
			// exception is caught below.
			if (pareados.isEmpty()) {
				throw new TelleviaComunicacaoException("Nao foi achado nenhum dispositivo para realizar a comunicacao.");
			}

			dispositivos = new ArrayList<String>();
			for (BluetoothDevice device : pareados) {
				dispositivos.add(String.format("%s [%s]", device.getAddress(), device.getName()));
			}
		} catch (Exception e) {
			TelleviaLogger.getReference().log(65536, "DISCOVERY",
					"Erro ao tentar localizar algum dispositivo apto a se conectar [ " + e.getMessage() + " ]");
		}

		TelleviaLogger.getReference().log(16, "DISCOVERY", "Discovery finalizado.");
		return dispositivos;
	}

	private Context getContext() {
		return context;
	}

	private void setContex(Context context) {
		this.context = context;
	}

	private String getTipoEnvio() {
		return pszTipoEnvio;
	}

	private void setTipoEnvio(String pszTipoEnvio) {
		this.pszTipoEnvio = pszTipoEnvio;
	}

	private void log(int nivel, String mensagem) {
		TelleviaLogger.getReference().log(nivel, nomeFachada, mensagem);
	}
	
	/**
	 * Replaces ',' with '.' and, for ID 2, 3 or 4, pads the decimals to that many digits. For
	 * example, ID 4 turns "12,5" into "12.5000" and ID 3 turns "7" into "7.000". Values that
	 * already have that many decimals or more, and any other ID, only get the comma swap.
	 */
	private String trataParametroContabil(int ID, String Valor) {
	    String valorModificado = Valor.replace(",", ".");
	    switch(ID){
        	case 4 :
        	{
        		if(!valorModificado.contains(".")){
        			valorModificado = valorModificado.concat(".0000");
	        	}else if(valorModificado.matches(".*\\.\\d")){
	        		valorModificado = valorModificado.concat("000");
	        	}else if(valorModificado.matches(".*\\.\\d\\d")){
	        		valorModificado = valorModificado.concat("00");
	        	}else if(valorModificado.matches(".*\\.\\d\\d\\d")){
	        		valorModificado = valorModificado.concat("0");
	        	}
	        	break;
        	}
        	
	        case 3 :
	        {
	        	if(!valorModificado.contains(".")){
	        		valorModificado = valorModificado.concat(".000");
	        	}else if(valorModificado.matches(".*\\.\\d")){
	        		valorModificado = valorModificado.concat("00");
	        	}else if(valorModificado.matches(".*\\.\\d\\d")){
	        		valorModificado = valorModificado.concat("0");
	        	}
	        	break;
	        }
	        case 2 :
	        {
	        	if(!valorModificado.contains(".")){
	        		valorModificado = valorModificado.concat(".00");
	        	}else if(valorModificado.matches(".*\\.\\d")){
	        		valorModificado = valorModificado.concat("0");
	        	}
	        	break;
	        }
	        default: {
	        	break;
	        }
	    }
	    return valorModificado;
	}

	private int enviarComando(byte[] comando) {
		log(1, "enviarComando(" + comando.toString()  + ")");

		try {
					boolean bErro = false;

					// Connects on demand before each write.
					if (!comm.isConnected()) {
						comm.iniciar();
					}

						comm.produto = OUTRO;
						preDispatch(dispatchEnvio);
						bErro = !comm.escreverDados(comando);
						posDispatch(dispatchEnvio);

						if (bErro) {
							throw new TelleviaException(-1,
									"Erro encontrado: Erro ao enviar comando");

						}


		} catch (TelleviaException de) {

			// The stored value is compared exactly, so only "FALSE" in capitals gives -1. Any
			// other value, including "false", rethrows.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))

			{

				log(16, "enviarComando(-1)");
				return -1;

			}

			log(16, "enviarComando(" + de + ")");
			throw de;

		}

		log(16, "enviarComando(0)");
		return 0;

	}

	/**
	 * Envia e recebe um comando para o ECF.
	 *
	 * @param pszStringEnviada
	 *            Comando a ser enviado.
	 * @param pszStringRecebida
	 *            Retorno do comando.
	 *
	 * @return 0 - Se nao houve nenhum erro, -1 se houve algum erro. Quando a
	 *         propriedade de "trata excessao" esta para TRUE a excecao e'
	 *         lancada em caso de erro.<br>
	 */
	private int enviarReceberComandoInterno(final String pszStringEnviada,
			final char[] pszStringRecebida) {

        log(1, "enviarReceberComandoInterno(" + pszStringEnviada + ", )");

		int iRetorno = -1;
		boolean bErro = false;
		
		try {
				
					comm.produto = OUTRO;
					comm.escreverDados(pszStringEnviada);
					bErro = !comm.lerDados(pszStringRecebida);


		} catch (TelleviaComunicacaoException de) {

			// Realiza verificacoes do parametro de tratamento de excessao
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))

			{

                log(16, "enviarReceberComandoInterno(" + de.getMessage() + ")");
				throw de;

			}

			bErro = true;

		}

		if (bErro) {

            log(16, "enviarReceberComandoInterno(-1)");
			return iRetorno;

		}

		// Retorno normal
        log(16, "enviarReceberComandoInterno(0)");
		iRetorno = 0;
		return iRetorno;

	}
	
	/**
	 * Envia o caminho da imagem ao equipamento para impressao.
	 * 
	 * @param pszPath
	 *            Nome (incluindo o caminho) da imagem a ser impressa.
	 * @return sempre -1. Quando a propriedade de "trata excessao" esta para
	 *         TRUE a excecao de comunicacao e' lancada.<br>
	 */
	
	private int enviarBitMapNonus(String pszPath) {

        log(1, "enviarBitMapNonus(" + pszPath + ", )");

		try {
            comm.produto = OUTRO;
			preDispatch(dispatchEnvio);
            comm.escreverQrCode(pszPath);
			posDispatch(dispatchEnvio);

		} catch(TelleviaComunicacaoException de) {
			// Realiza verificacoes do parametro de tratamento de excessao
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(65536, "enviarBitMapNonus(" + de.getMessage() +")");
				throw de;
			}
		}

        log(16, "enviarBitMapNonus(-1)");
		return -1;
	}
	

	/**
	 * Formata o bitmap para ser impresso.
	 * 
	 * @param bitmap
	 *            o bitmap que sera formatado e imprimido.
	 * @return bitmap modificado para ser impresso
	 *
	 */	
	
	private Bitmap scaleImage(Bitmap bitmap) {
	
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// Widens the bitmap to the next multiple of 8 pixels; height is kept. A width that is
		// already a multiple still grows by a full 8, e.g. 100 becomes 104 and 96 becomes 104.
		float floatWidth = (float) (((width/8) + 1) * 8);
		float scaleWidth = floatWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, 1);
		
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	private static byte[] printBitmapDR800(Bitmap imageData, int position) {

		byte[] binaryCommand = new byte[3];
		binaryCommand[0] = 0x10; //16
		binaryCommand[1] = 0x58; //X
		// The cast keeps only the low 8 bits of position. The image bytes are appended after this
		// header.
		binaryCommand[2] = (byte) position;
		binaryCommand = BytesUtil.byteMerger(binaryCommand, BytesUtil.getBytesFromBitMap(imageData));

		return binaryCommand;
	}

	private static byte[] printBitmapMP4200(Bitmap imageData, int position) {

		byte[] binaryCommand = new byte[4];
		binaryCommand[0] = 0x1D; //29
		binaryCommand[1] = 0x76; //v
		binaryCommand[2] = 0x30; //0
		// Same as printBitmapDR800: position is cut to one byte and followed by the image bytes.
		binaryCommand[3] = (byte) position;
		binaryCommand = BytesUtil.byteMerger(binaryCommand, BytesUtil.getBytesFromBitMap(imageData));

		return binaryCommand;
	}

	/**
	 * Each binary string must have a length that is a multiple of 8, or substring throws. For
	 * example, "0000111110100000" becomes "0FA0".
	 */
	private static List<String> binaryListToHexStringList(List<String> list) {

		List<String> hexList = new ArrayList<String>();

		for(String binaryStr : list) {

			StringBuffer sb = new StringBuffer();
			String sbs;
			String tmp_str;

			for(int i=0;i<binaryStr.length();i=i+8) {

				tmp_str = binaryStr.substring(i, i+8);
				sbs = myBinaryStrToHexString(tmp_str);
				sb.append(sbs);
			}
			hexList.add(sb.toString());
		}

		return hexList;

	}

	/**
	 * Each 4-bit group is looked up in binaryArray, whose index equals the nibble value and
	 * matches the same position in hexStr. "10100101" gives "A5", and a group with characters
	 * other than 0/1 adds nothing.
	 */
	private static String myBinaryStrToHexString(String binaryStr) {

		String hex = "";
		String f4 = binaryStr.substring(0, 4);
		String b4 = binaryStr.substring(4, 8);

		for(int i = 0; i < binaryArray.length; i++)
		{
			if (f4.equals(binaryArray[i]))
			{
				hex = hex + hexStr.substring(i,i+1);
			}
		}

		for(int i = 0; i < binaryArray.length; i++)
		{

			if(b4.equals(binaryArray[i]))
			{
				hex = hex + hexStr.substring(i,i+1);
			}

		}

		return hex;

	}

	private static byte[] hexList2Byte(List<String> list)
	{

		List<byte[]> commandList = new ArrayList<byte[]>();

		for(String hexStr : list)
		{
			commandList.add(hexStringToBytes(hexStr));
		}

		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		for (byte[] comando : commandList) bytes.write(comando, 0, comando.length);

		return bytes.toByteArray();

	}

	private static byte[] hexStringToBytes(String hexString)
	{
		// Null or empty input gives null, not an empty array.
		if(hexString == null || hexString.equals(""))
		{
			return null;
		}

		// An odd-length string loses its last character. Input is upper-cased first, so "1f" gives
		// 0x1F.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toUpperCase().toCharArray();
		byte[] d = new byte[length];

		for(int i = 0; i < length; i++)
		{
			int pos = i * 2;
			// charToByte returns -1 for a non-hex character. In the low position this makes the
			// byte 0xFF; in the high position it forces the high nibble to F.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}

		return d;

	}

	private static byte charToByte(char c)
	{
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	    	 * Envia o comando de compactacao e consulta o status a cada 200 ms
	    	 * ate que a posicao 6 da resposta indique '0' ou '8'.
	    	 *
	    	 * @param szResposta
	    	 *            String que recebera o retorno do Comando
	    	 *
	    	 * @return <b>-1: Falha ou Erro.</b><br>
	    	 *         <b>Retorno da ultima leitura de status, caso contrario.</b><br>
	    	 */
		private int aguardaCompactacao(char[] szResposta) {

            log(1, "aguardaCompactacao()");
			char[] comando = new char[] { (char) 0x1D, (char) 6 };
			int iRetorno = 0;

			// There is no retry limit. The loop ends only on that status or on a send or read
			// error.
			while (true) {
				if (enviarComando(new String(comando)) < 0) {
					log(16, "aguardaCompactacao(-1)");
					return -1;
				}
                log(16, "Iniciando compactacao..");
				// Clearing the buffer before each read keeps a '0' or '8' left at index 6 by an
				// earlier reply from ending the loop. szResposta needs at least 7 positions.
				for (int i = 0; i < szResposta.length; i++)
					szResposta[i] = ' ';
				iRetorno = respostaComando(szResposta);
				if (iRetorno < 0) {
					log(16, "aguardaCompactacao(-1)");
					return -1;
				}
				if (szResposta[6] == '0' || szResposta[6] == '8') break;

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
                    log(16, "aguardaCompactacao(" +e.getMessage() + ")");
					throw new TelleviaException(
							"aguardaCompactacao [ " + e.getMessage() + " ]");
				}
			}
			// After the status is reached, there is one more fixed 1 s wait before returning.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new TelleviaException(
						"aguardaCompactacao(" + e.getMessage() + ")");
			}

            log(16, "aguardaCompactacao(" + iRetorno + ", " + Utils.fnCharToString(szResposta) +")");
			return iRetorno;
		}

		private void definirValorComunicacao(Map<String, String> resultado, String dispositivo) {

			// Splitting "@TIPO(A=1;B=2)" gives ["", "TIPO", "A=1", "B=2"]. The leading '@' leaves
			// an empty first entry and split drops the trailing one after ')', so the type is
			// always at index 1 and the parameters start at index 2.
			String[] info = dispositivo.split("@|\\(|\\)|;");

			// A type containing "USB" is accepted without any parameters. Every other type needs
			// at least one.
			if((info.length < 3 || info[1].trim().equals("")) && !info[1].contains("USB"))
				throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador de Comunicacao.");

			for (int i = 2; i < info.length; i++) {

				if(info[i].trim().equals(""))
				{
					throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "
							+ (i-1) + " do identificador de Comunicacao.");
				}

				// Each parameter must split into exactly two parts. "A=" (empty value) and values
				// that themselves contain '=' are rejected.
				String[] item = info[i].split("=");

				if(item.length != 2)
				{
					throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "
								+ (i-1) + " do identificador de Comunicacao."); 
				}
				// Keys are upper-cased and trimmed but values are kept as written. If a key
				// repeats, the later value wins.
				resultado.put(item[0].toUpperCase().trim(), item[1]);
			}

			//Inicializando o nome de identificacao do dispositivo.
			if(!resultado.containsKey("NOME")) resultado.put("NOME", "##" + (numInstances));

			//Inicializando o tipo de comunicacao.
			resultado.put("TIPO", info[1].toUpperCase());

		}

		private void definirValorFramework(String dispositivo) {

			// "@FRAMEWORK(A=1;B=2)" splits into ["", "", "A=1", "B=2"]. Both the text before the
			// token and the text between it and '(' are empty, so the parameters start at index 2.
			String[] info = dispositivo.split("@FRAMEWORK|\\(|\\)|;");

			if(info.length < 3)
                throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado.");

			for (int i = 2; i < info.length; i++) {

				if(info[i].trim().equals(""))
				{
					throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "
							+ (i-1) + " do identificado @FRAMEWORK.");
				}

				// Only the first '=' separates name from value, so the value may contain '='. An
				// index of 0 or less means there is no '=' or the name is empty.
				int iCont = info[i].indexOf('=');

				if (iCont <= 0)

				{

					throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "
							+ (i-1) + " do identificado @FRAMEWORK.");

				}

				String parametro = info[i].substring(0, iCont);
				String valor = info[i].substring(iCont + 1);

				// Only keys seeded in the constructor are accepted and any other key throws. This
				// is why the defaults must be put before definirValorFramework runs.
				if (mpConstFramework.containsKey(parametro.toUpperCase().trim())) {

					mpConstFramework.put(parametro.toUpperCase().trim(), valor);

					if (parametro.equalsIgnoreCase("LOGMEMORIA")) {

						// A non-numeric value throws NumberFormatException, which inicializar
						// handles in its generic branch. Negative numbers neither start nor close
						// the memory log.
						iCont = Integer.parseInt(valor);

						if (iCont > 0)

						{

							logMemoria.iniciaLog(iCont);

						} else if (iCont == 0)

                            logMemoria.fechaLog();

					} else if (parametro.equalsIgnoreCase("TIMEOUTWS")) {
						//Define o tempo de timeout do WS
						setTimeout(Integer.parseInt(valor));
					}

				}
				else
                    throw new TelleviaComunicacaoException("Parametro do identificado @FRAMEWORK inesistente! "
							+ "Parametro[" + parametro + "=" + valor + "]");

			}

		}

    //==============================================================================================
    private void definirValorDispositivo(String param)
    //==============================================================================================
    {
        // Splitting "@DISPOSITIVO(NAME=K2)" gives ["", "", "NAME=K2"]. The identifier and the
        // opening parenthesis each leave an empty piece, so real parameters start at index 2 and
        // are reported to the user as i-1, numbered from 1.
        String[] partes = param.split("@DISPOSITIVO|\\(|\\)|;");
        if(partes.length >= 3)
        {
            for(int i = 2; i < partes.length; ++i)
            {
                if(partes[i].trim().equals(""))
                {
                    throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + (i-1) + " do identificado @DISPOSITIVO.");
                }
                int posIgual = partes[i].indexOf('=');
                // A result of 0 means an empty key, and -1 means there is no '='. Both are
                // rejected.
                if(posIgual <= 0)
                {
                    throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + (i-1) + " do identificado @DISPOSITIVO.");
                }
                String lado = partes[i].substring(0, posIgual);
                String direito = partes[i].substring(posIgual + 1);

                if(lado.equalsIgnoreCase("NAME")){
                    // The match is case-sensitive. Any value other than exactly "K2" selects T2S,
                    // and a later NAME entry replaces an earlier one.
                    switch (direito){
                        case "K2":
                            tectoy = new TecToy(Dispositivo.K2, context);
                            break;
                        default:
                            tectoy = new TecToy(Dispositivo.T2S, context);
                            break;
                    }
                }
            }
        }
        else
        {
            throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador @DISPOSITIVO. Pelo menos um deve ser configurado.");
        }
    }


    private void definirValorComunicacao(String lado, String direito)
    {
        comm.setParameter(lado,direito);
    }


    private void fnVersaoNT_NFCe_Tellevia()
    {
        // Running on a separate thread and joining makes the caller wait anyway. An exception
        // thrown inside the runnable ends only that thread and never reaches this method.
        Thread th = new Thread(thVersaoNT);

        th.start();
        try{
            th.join();
        }catch(InterruptedException e){
            // An interrupt is only printed, and the caller carries on as if the check had
            // finished.
            e.printStackTrace();
        }
    }

    private void construtorNFCe()
    {
        nf = new NFCe(context);
        // The flag is set before the version check runs, so a failing check is not retried on
        // later calls.
        iniciadoNFCe = true;
        fnVersaoNT_NFCe_Tellevia();

    }

    public static void teste(){};

     private int fnGerarXML(int a)
    //==============================================================================================
    {
        String nomeMetodo = "fnGerarXML" + "(";

        log(1, nomeMetodo + a + ")");

        String XML_NFe = "";
        try{
            if(!iniciadoNFCe)
                construtorNFCe();

            StringBuffer pszRetorno = new StringBuffer();
            int retorno = -1;
            // Reset on every call, so the flag reflects only this emission.
            this.contingenciaOnline = false;
            String[] pszRetornoNota = new String[1];

            XML_NFe = nf.fnGerarXMLEnvio(a);
            log(16, "XML gerado [ " + XML_NFe + " ]");

            // With SAT enabled the document goes only to SAT and the web service path is skipped.
            // -51 is turned into an out-of-paper exception, and every other code is returned as
            // is.
            if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context).equals("1"))
            {
                log(16, "HabilitarSAT [ 1 ]");
                retorno = envioSATDadosXMLAuxiliar(XML_NFe, 1, false);

                if(retorno == -51)
                    throw new TelleviaException(retorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                else
                    return retorno;
            }

            String[] respostaWebService = envioWSDadosXMLAuxiliar(XML_NFe, this.nf.fnRetornarDescarteSubstituicao(), pszRetornoNota, true, true);

            if(Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, this.context).trim().equals("1"))
            {
                log(16, "HistoricoXML [ 1 ]");
                if((respostaWebService != null) && (!Utils.fnRetornarValorTagXML(respostaWebService[0].trim(), "DocXMLBase64").trim().isEmpty()))
                {

                    String DocXMLBase64 = Utils.fnRetornarValorTagXML(respostaWebService[0].trim(), "DocXMLBase64");
                    // The field content is decoded from Base64, and the bytes are read with the
                    // platform default charset.
                    byte[] decodedBytes = Base64.decode(DocXMLBase64, Base64.DEFAULT);

                    String res = new String(decodedBytes);

                    String nomeArquivo = Utils.fnRetornarValorTagXML(respostaWebService[0].trim(), "DocChaAcesso");
                    log(16, "Resposta do webservice OK, gravando arquivo [ " + nomeArquivo + ".xml" + " ]");

                    Utils.fnGravarLocalArquivo(res, nomeArquivo, ".xml", "", 1, this.context);
                }
            }

            if(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, this.context).equals("1"))
            {
                log(16, "Numeracao automatica [ 1 ]");
                // The number is advanced after the web service call, whatever its outcome.
                int nProxNfe = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, this.context)) + 1;
                Utils.RegAlterarValor("IDE\\nNF", String.valueOf(nProxNfe), 1, this.context);
                log(16, "Numero da proxima nota [ " + nProxNfe + " ]");
            }

            // The formatted document is printed only when neither contingency mode is active.
            // Otherwise retorno stays -1.
            if(!this.contingenciaOffline && !this.contingenciaOnline)
            {
                retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", respostaWebService[0], 48, 1, pszRetorno, this.nomeImpressora_Nfce.toString(), "");
            }

            // Both 1 (printed) and -1 (printing skipped) are replaced by the code for the status
            // that the web service left in retWS[9].
            if(retorno == 1 || retorno == -1){
                retorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
            }

            log(16, nomeMetodo + retorno + ")");
            return retorno;

        }catch(TelleviaException e){
            // With TRATAEXCECAO "FALSE" the error code is returned, and any other value rethrows
            // the exception.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16, nomeMetodo + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16, nomeMetodo + e.getCode() + ")");
                throw e;
            }
        }
    }

    private int wsEnviarCupomNFCeElgin(String[] pszXMLEnvio, String pszChaveEmpresa, String pszIdPDV, String pszVersaoClient, String pszVersaoDLL, String pszVersaoGNE, int nQtdDocs, String[] pszXMLRet, int nTpEmis, boolean esperarRetorno, boolean ctg)
    {
        String nomeMetodo    = "wsEnviarCupomNFCe(";

        int retorno   = -1;
        int retornoCodigoStatus         = 9;

        String[] URLs = new String[4];

        URLs[0] = "";
        URLs[1] = "";
        URLs[2] = "https://servidor-nfce.example/api/v1";
        URLs[3] = "https://servidor-nfce.example/api/v1";

        // Verifica se o usuario esta autorizado no webservice
        String pszCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, this.context);

        String pszImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, this.context);

        String pszSAT = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, this.context);

        String pszAvisoEmail = Utils.pesquisarValor("AVISOSERV\\email", 1, this.context);
        String pszAvisoDias  = Utils.pesquisarValor("AVISOSERV\\dias", 1, this.context);

        ITServiceWs ITService = ITServiceWs.getInstancia();
        ElginNFCeServiceWs ElginNFCeService = ElginNFCeServiceWs.getInstancia();

        try{

            // Authorization is checked before any parameter validation. A -8 result stops the
            // send.
            retorno = ITService.verificarWs(pszCNPJ, pszSAT, pszImpressora, this.context);
            if(retorno == -8)
            {
                throw new TelleviaException(retorno, "Usuário não Autorizado");
            }
        }catch(TelleviaException error){
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, nomeMetodo + retorno + ")");
                return retorno;
            }else{
                log(16, nomeMetodo + retorno + ")");
                throw error;
            }
        }

        try{
            log(1, "Iniciando conexao ao webservice Elgin");
            if (pszChaveEmpresa == null || pszChaveEmpresa.trim().equals(""))
                throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");
            if (pszIdPDV == null || pszIdPDV.trim().equals(""))
                throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");
            if (pszVersaoGNE == null || pszVersaoGNE.trim().equals(""))
                throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");
            if (nQtdDocs <= 0)
                throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");
            if(this.getContext() == null)
            {
                retorno = -14;
                // Replacing the first document with a Consulta marker keeps the catch block below
                // from forwarding it as a contingency emission.
                pszXMLEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(retorno, "Erro encontrado: Nao existe Context setado para conexao com webservice");
            }

            this.nf.gerarXmlInfo(this.getContext(), 6, 10, 14, 1, this.context);

            //Consumir o webservice
            String pszResposta = "";
            String pszLinkWS = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);
            if (pszLinkWS.equals(""))
                pszLinkWS = URLs[nTpEmis];
            log(1, "Endpoint de envio [ " + pszLinkWS + " ]");

            String pszEmpPK = "";
            String pszEmpCK = "";
            boolean fechouConn = false;

            String tipoComunicacao = comm.getPszTipoComunicacao();

            // The Bluetooth link is closed while HTTP is in use and reopened after the send. A
            // failed reopen is ignored, and the method still reports its result.
            if (tipoComunicacao != null && (tipoComunicacao.equals("BLUETOOTH") && comm.isConnected()))
            {
                comm.fechar();
                fechouConn = true;
            }

            pszEmpPK = Utils.pesquisarValor("CONFIGURACAO\\EmpPK", 1, this.context);
            pszEmpCK = Utils.pesquisarValor("CONFIGURACAO\\EmpCK", 1, this.context);


            // Without NO_WRAP the encoder breaks lines every 76 characters. Only the first two
            // lines are joined here, so the encoded "PK:CK" pair must span at least two lines.
            String finalPK_CK = Base64.encodeToString((pszEmpPK + ":" + pszEmpCK).getBytes(), Base64.NO_CLOSE);
            String[] pszPK_CK_parts = finalPK_CK.split("\n");
            String pszPK_CK = pszPK_CK_parts[0] + pszPK_CK_parts[1];

            String pszBearerToken = ElginNFCeService.generateToken(pszLinkWS + "/auth2_token/token", pszPK_CK);

            // The array must hold at least nQtdDocs entries. Only the response to the last
            // document is kept and checked.
            for(int i = 0; i < nQtdDocs; i++){
                pszXMLEnvio[i] = Utils.retirarAcentuacao(pszXMLEnvio[i]);

                // Text after the first carriage return is dropped before sending.
                int posR = pszXMLEnvio[i].indexOf("\r");
                if(posR == -1)
                    pszXMLEnvio[i] = pszXMLEnvio[i];
                else
                    pszXMLEnvio[i] = pszXMLEnvio[i].substring(0, posR);

                log(16, "Enviando XML ao webservice");
                pszResposta = ElginNFCeService.sendDocument(pszLinkWS, pszBearerToken, pszXMLEnvio[i]);
            }

            if (fechouConn)
            {
                try
                {
                    comm.iniciar();
                }catch(TelleviaException ex){
                    //Nao foi possivel reabrir a porta
                }
            }

            JSONObject jsonResp = null;
            String xmlResp = "";
            boolean enviadoContingencia = false;

            jsonResp = new JSONObject(pszResposta);
            // Some responses name the document field "xml" and others "response_xml".
            try {
                xmlResp = jsonResp.getString("xml");
            } catch (Exception ex) {
                xmlResp = jsonResp.getString("response_xml");
            }

            // A missing or non-boolean flag leaves the emission treated as not in contingency.
            try {
                enviadoContingencia = jsonResp.getBoolean("issued_in_contingency");
            } catch (Exception ex){

            }

            log(16, "Envio realizado com sucesso");

            if (pszResposta == "") {
                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
            }

            if (xmlResp == null) {
                log(16, "Erro ao obter resposta do webservice");
                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + xmlResp + " ]");
            }

            log(16, "Retorno do webservice [ " + pszResposta + " ]");

            // Status 109 marks a contingency emission and 100 a normal authorization. fnGerarXML
            // maps retWS[9] into its return code.
            if(enviadoContingencia){
                retornoCodigoStatus = 109;
                Utils.retWS[9] = Integer.toString(retornoCodigoStatus);

                Utils.retWS[5] = "Sucesso";
                retorno = fnIniciarContingencia(retornoCodigoStatus, "");
            }else{
                retornoCodigoStatus = 100;
                Utils.retWS[9] = Integer.toString(retornoCodigoStatus);
                Utils.retWS[5] = "Sucesso";
            }

            String xmlRetorno = "";

            try {
                xmlRetorno = new String(Base64.decode(jsonResp.getString("xml"), Base64.DEFAULT));
            }catch (Exception ex) {
                try {
                    xmlRetorno = new String(Base64.decode(jsonResp.getString("response_xml"), Base64.DEFAULT));
                    }catch (Exception ex2) {
                    throw new TelleviaException(-1, "NFCe não autorizada. " + xmlResp);
                }
            }

            String codigoStatus;
            String motivo;

            // Inutilizacao replies carry their status at the top level. Other replies use
            // sefaz_status_code or fall back to the informacao_evento object.
            if(pszXMLEnvio[0].contains("<Inutilizacao>")) {
                codigoStatus = jsonResp.getString("codigo_status");
                motivo = jsonResp.getString("motivo");
            } else {
                try {
                    codigoStatus = jsonResp.getString("sefaz_status_code");
                    motivo = jsonResp.getString("status");
                } catch (Exception exp) {
                    codigoStatus = jsonResp.getJSONObject("informacao_evento").getString("codigo_status");
                    motivo = jsonResp.getJSONObject("informacao_evento").getString("motivo");
                }
            }

            // The version argument formats as "06.10.14".
            retorno = ITService.enviarDadosEmissao(pszXMLEnvio[0], xmlRetorno, pszChaveEmpresa, pszImpressora, pszSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), pszAvisoEmail, pszAvisoDias, this.context);
            if (retorno == -8)
            {
                throw new TelleviaException(retorno, "Usuário não Autorizado");
            }

            if (codigoStatus.equals("105")){
                pszXMLEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigoStatus + ", " + motivo);
            }
            else if (codigoStatus.equals("501")) {
                pszXMLEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigoStatus + ", " + motivo);
            }
            else
            {
                String nTpEmisCTG = Utils.pesquisarValor("IDE\\tpEmis", 1, this.context);
                // A successful send while tpEmis is 9 switches emission back to normal mode 1.
                if(nTpEmisCTG.equals("9")) {
                    this.contingenciaOffline = false;
                    Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, this.context);
                }
            }

            pszXMLRet[0] = xmlRetorno;

            log(16, "Gravando resposta do webservice");
            Utils.apagarArquivo("RetornoWS.xml", this.context);
            Utils.gerarArquivo(pszXMLRet[0].trim(), "RetornoWS.xml", this.context);
            log(16, "Finalizando conexao com webservice");

            this.contingenciaOffline = false;
            retorno = 1;

            log(16, nomeMetodo + retorno + ")");

            return retorno;

        }catch(Exception ex){
            // Only documents other than Consulta and EnvioEvento are forwarded as contingency
            // emissions. The early failures at 241, 376 and 380 overwrite element 0 with a
            // Consulta marker to skip this step.
            if((pszXMLEnvio[0].contains("<Consulta>") || pszXMLEnvio[0].contains("</Consulta>") || pszXMLEnvio[0].contains("<EnvioEvento>") || pszXMLEnvio[0].contains("</EnvioEvento>")) != true) {
                String XMLContingencia = pszXMLEnvio[0];
                ITService.enviarDadosEmissaoCtg(XMLContingencia, pszChaveEmpresa, pszImpressora, pszSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), pszAvisoEmail, pszAvisoDias, this.context);
                retorno = fnVerificarExceptionWS(ex, ctg);
            }
            // TRATAEXCECAO set to "FALSE" returns the code. Any other value rethrows with the
            // original exception text.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, nomeMetodo + retorno + ")");
                return retorno;
            }else
            {
                log(16, nomeMetodo + retorno + ")");
                throw new TelleviaException(retorno, "Erro de comunicacao com o webservice: " + ex.toString());
            }
        }
    }

    /**
     * NFC-e sending and status checks through a SOAP web service. Behaviour on error depends on the
     * TRATAEXCECAO setting.
     */

	// Enviar cupom NFC-e via WebService
	private int wsEnviarCupomNFCe(	String[] lpszXmlDocumentos, String lpKeyEmpresa, String lpIdPdv, String lpKeyMD5, String lpParametros,
									String lpVersaoGNE, int lpQtdDoc, String[] lpszXmlRetorno, int lpModoDebug,
									boolean lpVerificarChaveAcesso,	boolean freeze) {
		int iRetorno = -1;
		this.log(1, "wsEnviarCupomNFCe(" + Arrays.toString(lpszXmlDocumentos) + ", " + lpKeyEmpresa + ", " + lpIdPdv + ", " + lpKeyMD5 + ", " + lpParametros + ", " + lpVersaoGNE + ", " + lpQtdDoc + ", " + ", " + lpModoDebug + ", " + lpVerificarChaveAcesso + ", " + freeze + ")");
		
		ITServiceWs itService = ITServiceWs.getInstancia();
		String sCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);	
		String impressoraNFCE = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
		String marcaSAT = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context);
		String emailAviso = Utils.pesquisarValor("AVISOSERV\\email", 1, context);
        String diasAviso = Utils.pesquisarValor("AVISOSERV\\dias", 1, context);
    	
		try {
			// Only -8 stops the send here; any other result lets it continue.
			iRetorno = itService.verificarWs(sCNPJ, marcaSAT, impressoraNFCE, context);
			if (iRetorno == -8)
				throw new TelleviaException(iRetorno, "Usu\u00e1rio n\u00e3o Autorizado");
			
		}catch (TelleviaException e){
    		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
   				this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			return iRetorno;
    		}else{
   				this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			throw e;
    		}
		}
		try {
			final String CHANNEL = "InvoiCy";
			final String SERVICE = "Execute";
			final String URL_INVOICY_PRODUCAO = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_HOMOLOGACAO = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_NFCe = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
			
			// Index 0 is an empty placeholder, so lpModoDebug 1 to 3 picks an endpoint and 3 also
			// changes the operation element name. Any other value fails inside the try and is
			// handled as a communication failure, unless CONFIGURACAO\EnderecoServidor is set.
			String lpWebService[] = { "", URL_INVOICY_PRODUCAO, URL_INVOICY_HOMOLOGACAO, URL_INVOICY_NFCe };
			SoapRequest request;
			SoapClient client;
			Object response;
			XmlNode dadosItem;
			XmlNode dados;
			XmlNode cabecalho;
			XmlNode informacoes;
			XmlNode recepcao;
			XmlNode assinador;
			boolean reconecta = false;
			
			this.log(1, "Iniciando conexao ao webservice");

			//>> Validacao de parametros de entrada
			if ((lpKeyEmpresa == null) || (lpKeyEmpresa.trim().equals("")))
				throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");

			if ((lpIdPdv == null) || (lpIdPdv.trim().equals("")))
				throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");

			if ((lpVersaoGNE == null) || (lpVersaoGNE.trim().equals("")))
				throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");

			if (lpQtdDoc <= 0)
				throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");

			if (getContext() == null)
			{
				iRetorno = -14;
				// Marks document 0 as a query so the catch below skips the contingency report; -14
				// is the code left in iRetorno.
				lpszXmlDocumentos[0] = "<Consulta></Consulta>";
				throw new TelleviaException(iRetorno, "Erro encontrado: Nao existe Context setado para conexao com webservice");
			}

			String xMD5;
			String xGNEXML;
			// The hash covers document 0 with CRLF removed but before accent removal and
			// truncation in the loop below. Moving this after the loop would hash different text.
			xMD5 = nf.gerarMD5(lpKeyMD5, lpszXmlDocumentos[0].replaceAll("\r\n", ""));//Usa o replaceAll para retirar as quebras de linha antes de gerar o hash
			xGNEXML = nf.gerarXmlInfo(this.getContext(),
										6,
										10,
										14,
										1, context);

			String WebServiceAlternativo = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);
			if (WebServiceAlternativo.equals(""))
			{
				client = new SoapClient(lpWebService[lpModoDebug], getTimeout());
				this.log(1, "Endpoint de envio [ " + lpWebService[lpModoDebug] + " ]");
			}
			else
			{
				client = new SoapClient(WebServiceAlternativo, getTimeout());
				this.log(1, "Endpoint de envio [ " + WebServiceAlternativo + " ]");
			}

			recepcao = new XmlNode(CHANNEL, SERVICE);
			assinador = new XmlNode(CHANNEL, CHANNEL);
			informacoes = new XmlNode(CHANNEL, "Informacoes");
			informacoes.put("Texto", xGNEXML);

			cabecalho = new XmlNode(CHANNEL, "Cabecalho");
			cabecalho.put("EmpPK", lpKeyEmpresa);
			cabecalho.put("EmpCK", xMD5);
			cabecalho.put("EmpCO", lpIdPdv);
			assinador.put("Cabecalho", cabecalho);
			assinador.put("Informacoes", informacoes);

			dados = new XmlNode(CHANNEL, "Dados");
			String docAux;
			// The documents array must hold at least lpQtdDoc entries. A shorter array throws here
			// and is treated as a communication failure.
			for (int i = 0; i < lpQtdDoc; i++)
			{
				dadosItem = new XmlNode(CHANNEL, "DadosItem");

				lpszXmlDocumentos[i] = Utils.retirarAcentuacao(lpszXmlDocumentos[i]);

				// Keeps only the text before the first carriage return, e.g. "<NFe>..</NFe>\r\nX"
				// becomes "<NFe>..</NFe>". The result is written back, so the caller's array holds
				// the cleaned documents afterwards.
				docAux = lpszXmlDocumentos[i].indexOf("\r") == -1 ? lpszXmlDocumentos[i] : lpszXmlDocumentos[i].substring(0, lpszXmlDocumentos[i].indexOf("\r"));
				lpszXmlDocumentos[i] = docAux;
				dadosItem.put("Documento", docAux);
				dadosItem.put("Parametros", lpParametros);

				dados.put("DadosItem", dadosItem);
			}

			assinador.put("Dados", dados);
			recepcao.put(((lpModoDebug == 3) ? "Recepcaows" : "Invoicyrecepcao"), assinador);

			request = new SoapRequest();
			request.body = recepcao;
			request.enabled = true;
			this.log(16, "Enviando XML ao webservice");
			String tipoComunicacao = comm.getPszTipoComunicacao();
			if (tipoComunicacao == null)
				tipoComunicacao = "";
			if (!tipoComunicacao.equals("BLUETOOTH"))
			    client.call(CHANNEL + "/" + SERVICE, request);
			else
			{
			    // A conexao bluetooth e fechada durante o envio e reaberta depois
			    if (comm.isConnected())
			    {
			        reconecta = true;
			        comm.fechar();
			    }

			    client.call(CHANNEL + "/" + SERVICE, request);

			    if (reconecta)
			    {
			        try
                    {
                        comm.iniciar();
                    }
                    catch (TelleviaException fR)
                    {

                    }
			    }
			}

			response = request.execute();
			this.log(16, "Envio realizado com sucesso");
			if (response == null)
				throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");

			if (!(response instanceof XmlNode))
			{
				this.log(16, "Erro ao obter resposta do webservice");
				throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + response.toString() + " ]");
			}

			XmlNode mensagem, mensagemItem;
			XmlValue mensagemItemCodigo, mensagemItemDescricao;

			mensagem = (XmlNode)(((XmlNode)response).get("Mensagem"));
			this.log(16, "Retorno do webservice [ " + mensagem.toString() + " ]");
			mensagemItem = (XmlNode)mensagem.get("MensagemItem");
			mensagemItemCodigo = (XmlValue)mensagemItem.get("Codigo");
			// Fills retWS[9] and retWS[5] from the first and second child of MensagemItem by
			// position, not by tag name.
			Utils.retWS[9] = mensagemItem.get(0).toString();
			Utils.retWS[5] = mensagemItem.get(1).toString();
			if (mensagemItemCodigo.toString().equals("100"))
			{
				String strResposta, strCodigo, strDesc;
				strResposta = mensagemItem.toString();
				strCodigo = Utils.fnRetornarValorTagXML(strResposta, "SitCodigo");
				strDesc = Utils.fnRetornarValorTagXML(strResposta, "SitDescricao");
				// The version text is built from the same 6, 10, 14 passed to gerarXmlInfo and
				// gives "06.10.14".
				iRetorno = itService.enviarDadosEmissao(lpszXmlDocumentos[0], strResposta, lpKeyEmpresa, impressoraNFCE, marcaSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), emailAviso, diasAviso, context);
				if (iRetorno == -8)throw new TelleviaException(iRetorno, "Usu\u00e1rio n\u00e3o Autorizado");
				
				if (strCodigo.equals("105"))
				{
					// Marking document 0 as a query keeps this rejection out of the contingency
					// report in the catch.
					lpszXmlDocumentos[0] = "<Consulta></Consulta>";
					throw new TelleviaException(-1, "Erro ao enviar: Codigo " + strCodigo + ", " + strDesc);
				}
				
				if (strCodigo.equals("501"))
				{
					lpszXmlDocumentos[0] = "<Consulta></Consulta>";
					throw new TelleviaException(-1, "Erro ao enviar: Codigo " + strCodigo + ", " + strDesc);
				}
				
				// After a successful send in contingency (tpEmis 9), emission type returns to 1
				// and the offline flag is cleared.
				if (Utils.pesquisarValor("IDE\\tpEmis", 1, context).equals("9")){
					contingenciaOffline = false;
					Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, context);
				}
			}
			else if (mensagemItemCodigo.toString().equals("109")){
				// The server code 109 or 108 is passed as the contingency type.
				int tpEmis = 109;
				String motEmis = "";
				iRetorno = fnIniciarContingencia(tpEmis,motEmis);
			}
			else if (mensagemItemCodigo.toString().equals("108")){
				int tpEmis = 108;
				String motEmis = "";
				iRetorno = fnIniciarContingencia(tpEmis,motEmis);
			}
			else if (mensagemItemCodigo.toString().equals("0"))
			{
				iRetorno = Integer.valueOf(mensagemItemCodigo.toString());
				mensagemItemDescricao = (XmlValue)mensagemItem.get("Descricao");
				if (freeze)
				    throw new TelleviaException(iRetorno,"Erro encontrado: " + mensagemItemDescricao.toString());
			}
			else
            {
                // Code 999 is turned into a "Read timed out" exception so the catch handles it as
                // a timeout.
                if (mensagemItemCodigo.toString().equals("999"))
                {
                    this.log(16, "Retorno 999 - Entrando no fluxo de TIMEOUT do SERVIDOR");
                    throw new TelleviaException("Read timed out");
                }
                else
                {
                    iRetorno = Integer.valueOf(mensagemItemCodigo.toString());
                    mensagemItemDescricao = (XmlValue)mensagemItem.get("Descricao");
                    if (freeze)
                        throw new TelleviaException(iRetorno,"Erro encontrado: " + mensagemItemDescricao.toString());                   
                }
            }

			// With no returned documents, the whole MensagemItem is saved to RetornoWS.xml instead
			// and the call counts as success.
			if ((mensagemItem.get("Documentos").toString().trim()).isEmpty())
			{
				Utils.apagarArquivo("RetornoWS.xml", context);
				Utils.gerarArquivo(mensagemItem.toString(), "RetornoWS.xml", context);
				return 1;
			}

			XmlNode ret;
			int tam;
			ret = (XmlNode)mensagemItem.get("Documentos");
			tam = ret.children.size();
			// lpszXmlRetorno needs a slot for every returned document. Only the first one is
			// written to RetornoWS.xml.
			for (int i = 0; i < tam; i++)
			{
				lpszXmlRetorno[i] = (((XmlValue)((XmlNode)ret.get(i)).get("Documento")).toString());
			}

			this.log(16, "Gravando resposta do webservice");
			Utils.apagarArquivo("RetornoWS.xml", context);
			Utils.gerarArquivo(lpszXmlRetorno[0].trim(), "RetornoWS.xml", context);

			this.log(16, "Finalizando conexao com webservice");
			contingenciaOffline = false;
		} catch (Exception e) {//Falha na comunicacao
			// Failures on a query or an event are not reported as contingency emissions, and
			// iRetorno keeps its earlier value. This is why several error paths overwrite document
			// 0 with "<Consulta></Consulta>" before throwing.
			if(!lpszXmlDocumentos[0].contains("<Consulta>")&&
					!lpszXmlDocumentos[0].contains("</Consulta>")&&
					!lpszXmlDocumentos[0].contains("<EnvioEvento>")&&
					!lpszXmlDocumentos[0].contains("</EnvioEvento>")){
				itService.enviarDadosEmissaoCtg(lpszXmlDocumentos[0], lpKeyEmpresa, impressoraNFCE, marcaSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), emailAviso, diasAviso, context);
				iRetorno = fnVerificarExceptionWS(e, freeze);
			}
	    
			// TRATAEXCECAO equal to "FALSE" means the error is reported by return code; any other
			// value rethrows.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
    			this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			return iRetorno;
	    	}else{
    			this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			throw new TelleviaException(iRetorno,"Erro de comunicacao com o webservice: " + e.getMessage());
    		}
		} 
		this.log(16, "wsEnviarCupomNFCe(1)");
		return 1;
	}
	
	// Consultar status do WebService
	private int wsVerificaStatusNFCe(	String[] lpszXmlDocumentos, String lpKeyEmpresa, String lpIdPdv, String lpKeyMD5, String lpParametros,
										String lpVersaoGNE, int lpQtdDoc, String[] lpszXmlRetorno, int lpModoDebug,
										boolean lpVerificarChaveAcesso, boolean freeze) {
		try {
			this.log(1, "Verificacao de Status Web Service");
			// Document 0 is read before the parameters are validated, so the array must have at
			// least one entry even when validation fails.
			String xMD5 = nf.gerarMD5(lpKeyMD5, lpszXmlDocumentos[0].replaceAll("\r\n", ""));
			String xGNEXML = nf.gerarXmlInfo(this.getContext(),
											6,
											10,
											14,
											1, context);
			
			if (lpKeyEmpresa == null || lpKeyEmpresa.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");

			if (lpIdPdv == null || lpIdPdv.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Identificacao de PDV esta vazio ou invalido.");

			if (lpVersaoGNE == null || lpVersaoGNE.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Versao do GNE esta vazio ou invalido.");

			if (lpQtdDoc <= 0)
				throw new TelleviaWebServiceException("O parametro de Quantidade de Documentos esta invalido.");

			SoapRequest request;
			SoapClient client;
			Object response;
			XmlNode dadosItem;
			XmlNode dados;
			XmlNode cabecalho;
			XmlNode informacoes;
			XmlNode recepcao;
			XmlNode assinador;

			final String CHANNEL = "InvoiCy";
			final String SERVICE = "Execute";
			final String URL_INVOICY_PRODUCAO = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_HOMOLOGACAO = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_NFCe = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";

			String lpWebService[] = { "", URL_INVOICY_PRODUCAO, URL_INVOICY_HOMOLOGACAO, URL_INVOICY_NFCe };
			String WebServiceAlternativo = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);

			if (WebServiceAlternativo.equals(""))
				client = new SoapClient(lpWebService[lpModoDebug], getTimeout());
			else
				client = new SoapClient(WebServiceAlternativo, getTimeout());

			recepcao = new XmlNode(CHANNEL, SERVICE);
			assinador = new XmlNode(CHANNEL, CHANNEL);
			informacoes = new XmlNode(CHANNEL, "Informacoes");
			informacoes.put("Texto", xGNEXML);

			cabecalho = new XmlNode(CHANNEL, "Cabecalho");
			cabecalho.put("EmpPK", lpKeyEmpresa);
			cabecalho.put("EmpCK", xMD5);
			cabecalho.put("EmpCO", lpIdPdv);
			assinador.put("Cabecalho", cabecalho);
			assinador.put("Informacoes", informacoes);

			dados = new XmlNode(CHANNEL, "Dados");
			String docAux;
			for (int i = 0; i < lpQtdDoc; i++) {

				dadosItem = new XmlNode(CHANNEL, "DadosItem");

				lpszXmlDocumentos[i] = Utils.retirarAcentuacao(lpszXmlDocumentos[i]);

				docAux = lpszXmlDocumentos[i].indexOf("\r") == -1 ? lpszXmlDocumentos[i] : lpszXmlDocumentos[i].substring(0, lpszXmlDocumentos[i].indexOf("\r"));
				lpszXmlDocumentos[i] = docAux;
				dadosItem.put("Documento", docAux);
				dadosItem.put("Parametros", lpParametros);

				dados.put("DadosItem", dadosItem);
			}

			assinador.put("Dados", dados);
			recepcao.put(((lpModoDebug == 3) ? "Recepcaows" : "Invoicyrecepcao"), assinador);

			request = new SoapRequest();
			request.body = recepcao;
			request.enabled = true;

			this.log(1, "Inicia verificacao");
			client.call(CHANNEL + "/" + SERVICE, request);
			response = request.execute();
			if (response == null)
				throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");

			if (response instanceof XmlNode) {
				XmlNode mensagem, mensagemItem;
				XmlValue mensagemItemCodigo, mensagemItemDescricao;

				mensagem = (XmlNode) (((XmlNode) response).get("Mensagem"));
				mensagemItem = (XmlNode) mensagem.get("MensagemItem");
				mensagemItemCodigo = (XmlValue) mensagemItem.get("Codigo");

				// Code 999 falls through to the success return, as does a response that is not an
				// XmlNode. Every other code is returned as is or, with freeze, thrown with the
				// server's description.
				if(!mensagemItemCodigo.toString().equals("999")){					
					if (!freeze) {
						// A non-numeric code throws here and is handled by the generic catch.
						return Integer.parseInt(mensagemItemCodigo.toString());
					} else {
						mensagemItemDescricao = (XmlValue) mensagemItem.get("Descricao");
						throw new TelleviaException(mensagemItemDescricao.toString());
					}
				}
			}
			
		}catch (TelleviaWebServiceException e){
			// Parameter errors become -1 or a generic exception, depending on TRATAEXCECAO.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				return -1;
			}else{	
				this.log(1, "Erro webservice");
				throw new TelleviaException("ERRO!");
	    	}
		} catch (Exception e) {
			// Any exception whose text contains "500" is taken as the server being online.
			if(e.toString().contains("500")){//Se for 500 retorna 0, servidor online
				return 0;
			}else{	
				// The return value is not used. With TRATAEXCECAO other than "FALSE", the method
				// reaches the success return unless this call throws.
				fnVerificarExceptionWS(e,freeze);
				if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					return -1;
				}
			}
		}
		this.log(1, "Verificacao de Status feita com sucesso");
		return 0;
	}

    /**
     * Emits NFC-e documents through the web service and switches to online or offline contingency when
     * sending fails. Result codes travel both as return values and inside TelleviaException.
     */

	// Trata a excecao devolvida pelo web service e decide entre erro, contingencia online ou offline
	private int fnVerificarExceptionWS(Exception e, boolean ctgOff) {		
		int result = 0;
		log(1, "Verificando erro ao emitir a nota");
		log(16, ExceptionMessageFormatter.formatar(e, new StringBuilder("Exception retornada para tratamento = ")));
		
		String positon = "(.*?)Unable to resolve host(.*?)";
				
		// An emitter in SP never enters contingency. This runs before any reconnect attempt or
		// message matching.
		if(Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context).equals("SP"))
			throw new TelleviaException(-301,"Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
		
		String erroMSG = e.toString();
		
		// Reconnect failures are ignored here, because the exception text below still decides the
		// outcome.
		if(! comm.isConnected()){
			try {
				Thread.sleep(300);
				comm.iniciar();
			}
			catch (Exception eReconnect) {}
		}
		
		// When ctgOff is false, a host-resolution failure surfaces as -14 with the original
		// message. When it is true, offline contingency runs and always ends in a throw.
		if(Pattern.compile(positon).matcher(erroMSG).find()){
			if(ctgOff) {
				contingenciaOffline = true;

				result = fnIniciarContingencia(-14, "");
				throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}

			throw new TelleviaException(-14,erroMSG);
		}
		
		if(erroMSG.contains("Encerramento com descarte gerado"))
			throw new TelleviaException(7, erroMSG);

		// These comparisons are exact and order-sensitive. An HTTP 500 is the only case that
		// returns 1 without throwing.
		if(ctgOff && (erroMSG.equals("illegal property: Documentos"))) {
			throw new TelleviaException(-1, "NFCe nao autorizada");
		}

		else if(erroMSG.equals("HTTP request failed, HTTP status: 500")) {
			result = 1;
		}

		else if(erroMSG.contains("NFCe não autorizada")) {
			throw new TelleviaException(-1, erroMSG);
		}
		
		else if(erroMSG.equals("HTTP request failed, HTTP status: 404")) { 
			if(ctgOff) {
			contingenciaOffline = true;
			
			result = fnIniciarContingencia(-14,"");
			throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}
			
			throw new TelleviaException(-14,erroMSG);
		}
		
		else if( (e.toString().contains("Read timed out"))
				|| ( e.toString().contains("I/O error during system call, Connection timed out"))
				|| ( e.toString().contains("timeout"))) {

			if( getTipoEnvio().equals("CANC")){
				log(16, "TIMEOUT do servidor, resposta nao encontrada");
				String xmlCanc = 		Utils.fnLerLocalArquivo("XMl_Cancelamento.xml",
						Utils.pesquisarValor( "CONFIGURACAO\\LocalArquivos", 1, context), 1, context);

				String valor = Utils.fnRetornarValorTagXML(xmlCanc, "NtfNumero");
				String valor2 = Utils.fnRetornarValorTagXML(xmlCanc,"NtfSerie");
				String chave = Utils.fnRetornarValorTagXML(xmlCanc,"ChaAcesso");
				String just = Utils.fnRetornarValorTagXML(xmlCanc,"EvexJust");
				result =  tCFCancelarOffLine_NFCe(valor, valor2, chave, just);
				// A successful offline cancel (1) is reported as -16.
				if (result == 1)
					result = -16;
				log(16, "Cancelamento gerado em contingencia offline");
			}
			else {
				// If the note is already being sent in offline contingency, the timeout is not
				// handled again and -16 is returned.
				if (!nf.bEnvioContingenciaOffline) {
					log(16, "TIMEOUT do servidor, resposta nao encontrada");
					contingenciaOnline = true;

					String v1 = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
					String v2 = Utils.pesquisarValor("IDE\\nNF", 1, context);
					String v3 = Utils.pesquisarValor("IDE\\Serie", 1, context);
					String v4 = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
					String v5 = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);

					// With NaoReenvioCont at 1, a note already marked tpEmis 9 is written to the
					// contingency file. Otherwise a temporary discard file is written, tpEmis is
					// set to 9 and result becomes 7.
					if (Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context).equals("1")) {
						if (v4.equals("9")) {
							nf.fnIniciarContingencia(true);
							log(16, "Gravando arquivo em contingencia");
							result = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
									"OFFLINE", 48, 1,
									new StringBuffer(), nomeImpressora_Nfce.toString(), "");

						} else {
							log(16, "NaoReenvioCont [ 1 ]");

							String vDescarte = nf.fnGerarDescarte(v2, v3);

							nf.fnCriptografarContOff(vDescarte, "DescarteNum" + v2 + v3 + ".tmp", v1);

							log(16, DescarteLogFormatter.formatar(new StringBuilder("Gerando descarte temporario para nota "), v2, " da serie ", v3));

							Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);

							result = 7;
						}

						if (v5.equals("1")) {
							log(16, "Numeracao Automatica [ 1 ]");
							// nNF must be numeric, or Integer.valueOf throws. For example, nNF
							// "41" is stored back as "42".
							int v = Integer.valueOf(v2).intValue() + 1;
							Utils.RegAlterarValor("IDE\\nNF", IntegerTextFormatter.formatar("", v), 1, context);
							log(16, "Numero da proxima nota [ " + v + " ]");
						}
					} else {
						int numNota;
						// For tpEmis 1, the substitution parameters are saved in a file named
						// after the access key. v2 is reused to hold that key.
						if (v4.equals("1")) {
							String vtecXML = ClosingParenLogFormatter2.formatar(ArgListFormatter.formatar("<SubstituirDocumento><CNPJ_emit>", v1, "</CNPJ_emit><nNF>", v2, "</nNF><serie>"), v3, "</serie></SubstituirDocumento>");

							// With SerieContingencia "N" and automatic numbering both on, nNF
							// advances twice. For example, 41 becomes 42 here and 43 below.
							if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("N")) {
								int v = Integer.valueOf(v2).intValue() + 1;
								Utils.RegAlterarValor("IDE\\nNF", IntegerTextFormatter.formatar("", v), 1, context);
								numNota = v;
								log(16, "Alterando o numero da nota para geracao em contingencia..");
							} else {
								numNota = Integer.valueOf(v2);
							}

							String v = nf.fnIniciarContingencia(true);
							log(16, "Gerado arquivo de contingencia");
							log(16, LogCallFormatter.formatar("XML gerado em contingencia [ ", v, " ]"));

							v2 = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);

							nf.fnCriptografarContOff(vtecXML, v2 + ".ctgParam", v1);
							log(16, "Gerado arquivo com parametros de substituicao de nota");
						} else {
							numNota = Integer.valueOf(v2);
							nf.fnIniciarContingencia(true);
							log(16, "Gravando arquivo em contingencia");
						}

						if (v5.equals("1")) {
							log(16, "Numeracao Automatica [ 1 ]");
							int v = numNota + 1;
							Utils.RegAlterarValor("IDE\\nNF", IntegerTextFormatter.formatar("", v), 1, context);
							log(16, "Numero da proxima nota [ " + v + " ]");
						}

						result = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
								"OFFLINE", 48, 1,
								new StringBuffer(), nomeImpressora_Nfce.toString(), "");

						// Cleared so later calls do not treat the next note as online contingency.
						contingenciaOnline = false;
					}

					// AvisoContingencia turns a successful result of 1 into 5.
					if (Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1") && result == 1)
						result = 5;

					// This path always ends in a throw, even when generation succeeded. The code
					// travels in the exception.
					throw new TelleviaException(result, "Encerramento realizado em Contingencia Offline devido Timeout de conexao");
				} else {
					result = -16;
				}
			}
		}
		else if ( (erroMSG.contains("O Stream nao pode ser fechado corretamente"))
				|| (erroMSG.contains("SSL handshake aborted"))){
			contingenciaOffline = true;
			
			result = fnIniciarContingencia(-14, "");
			throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
		}
				
		else if( Pattern.compile("O parametro de (.*?) esta vazia ou (.*?)").matcher(e.toString()).find() ) {
			result = -99;
		}
							
		else if(ctgOff) {
			if((Pattern.compile("(.*?)SocketTimeoutException(.*?)").matcher(e.toString()).find())) {
				contingenciaOffline = true;
				
				result = fnIniciarContingencia(-14, "");
				throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}
			
			else if(Pattern.compile("(.*?)Network is unreachable(.*?)").matcher(e.toString()).find()) {
				contingenciaOffline = true;
				
				result = fnIniciarContingencia(-14, "");
				throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}
			else {
				if(Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1"))
					 result = 3;
				else result = 1;
				
				throw new TelleviaException(result,"Encerramento realizado em contingencia online");
			}
		}
		else result =  -14;

		return result;
	}
	
	private String[] envioWSDadosXMLAuxiliar(String strXML ,String strChaveNFe,
			String[] strRetorno, boolean gerarInfoEstendida, boolean gravarInfo){
		
		try{
			if (!iniciadoNFCe)
				construtorNFCe();
			
			// The buffer is NUL-padded. trim() drops the padding because it removes every char at
			// or below space.
			final char emissor[] = new char[100];
			String[] arrEntrada = new String[1];
			int ambiente;
			
			arrEntrada[0] = strXML;
			
			memorizarInformacoesEnvioNfce();
			
			ambiente = Integer.valueOf(tipoAmbiente_Nfce.toString()).intValue();
			
			Utils.retornarValorTag("CONFIGURACAO\\Emissor", emissor, 1, context);

			if(new String(emissor).trim().equals("ELGIN")){
				String strCosultaXML = "<Consulta>";
				
				// For the ELGIN emitter, query documents (containing "<Consulta>") are not sent at
				// all.
				if(!arrEntrada[0].contains(strCosultaXML))
					wsEnviarCupomNFCeElgin(arrEntrada, 
							empPK_Nfce.toString(), 
							empCO_Nfce.toString(),
							empCK_Nfce.toString(), 
							strChaveNFe, 
							"1.0", 
							1, 
							strRetorno, 
							ambiente,
							gerarInfoEstendida,
							gravarInfo);
			}
			else
				wsEnviarCupomNFCe(arrEntrada, 
						empPK_Nfce.toString(), 
						empCO_Nfce.toString(),
						empCK_Nfce.toString(), 
						strChaveNFe, 
						"1.0", 
						1, 
						strRetorno, 
						ambiente,
						gerarInfoEstendida,
						gravarInfo);
			
			String strConsultaXML = "<Consulta>";
			String strFimConsultaXML = "</Consulta>";
			// Extended info is filled only for documents that are not queries.
			if(gerarInfoEstendida && (!strXML.contains(strConsultaXML) && !strXML.contains(strFimConsultaXML)))
				nf.fnPreencherInfoEstendida();
		
			return strRetorno;
		}
		catch (TelleviaException e) {
			throw e; 
		}
	}
	
	private String[] envioWSDadosXMLAuxiliar(String[] strXML ,String strChaveNFe, int nQtdCFe, boolean gerarInfoEstendida, boolean gravarInfo){
		
		try{
			if (!iniciadoNFCe)
				construtorNFCe();
				
			int ambiente;
			
			// nQtdCFe must be at least 1 when gerarInfoEstendida is set, since only arrRet[0] is
			// parsed.
			String[] arrRet = new String[nQtdCFe];
						
			memorizarInformacoesEnvioNfce();
			
			ambiente = Integer.valueOf(tipoAmbiente_Nfce.toString()).intValue();
						
			wsEnviarCupomNFCe(strXML, 
							empPK_Nfce.toString(), 
							empCO_Nfce.toString(),
							empCK_Nfce.toString(), 
							strChaveNFe, 
							"1.0", 
							nQtdCFe, 
							arrRet, 
							ambiente,
							gerarInfoEstendida,
							gravarInfo);
				
			if(gerarInfoEstendida) {
				nf.preencherInfoRetWS(arrRet[0], ambiente, 1, context);
			  	
			  	// An empty protocol is not stored, so a previously saved value stays in place.
			  	if (!Utils.retWS[1].equals(""))
			  		Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao", Utils.retWS[1] , 1, context);
			}
		  	
			return arrRet;
		}
		catch (TelleviaException e) {
			throw e; 
		}
	}
	
	private int fnIniciarContingencia(int erro, String xml) {
		if(Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context).equals("SP"))
			throw new TelleviaException(-301,"Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");

		// 108 and 109 lead to online contingency and -14 to offline. Any other code returns -1.
		switch(erro) {
			case 108:
				return fnTratarContingenciaOnline(108, xml);
			case 109:
				return  fnTratarContingenciaOnline(109, xml);
			case -14:
				return fnTratarContingenciaOffline();
			default: return -1;
		}
	}
	
	private int fnTratarContingenciaOffline() {
		log(16, "Iniciando emissao em contingencia Offline");
		if (!iniciadoNFCe) construtorNFCe();
		
		int result = 0;
		String[] pXML = new String[1];
				
		if( getTipoEnvio().equals("CANC")){
			nf.contingenciaCanc("XMl_Cancelamento.xml");
			result = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", pXML[0], nomeImpressora_Nfce.toString(), true);
		}
		else {
			log(16, LogCallFormatter.formatar("XML gerado em contingencia [ ", nf.fnIniciarContingencia(true), " ]"));
			
			// Marked 109 while the note is being generated, then overwritten with -14 once
			// printing finishes.
			Utils.retWS[9]  = "109";
						
			// nNF advances here only when both SerieContingencia is "N" and NumeracaoAutomatica is
			// "1".
			if((     Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("N"))
					&&(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1"))){
				 log(16, "NumeracaoAutomatica [ 1 ]");
				 int v = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)).intValue() + 1;
				 Utils.RegAlterarValor("IDE\\nNF", String.valueOf(v), 1, context);
				 log(16, "Numero da proxima nota [ " + v + " ]");
			}
			
			String ImpComp = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context),
					iface;

			// ImpressaoCompleta "2" skips the printer reconnect.
			if( ImpComp.equals("2")) { ;}
			else if (((iface = comm.getPszTipoComunicacao()) != null) && iface.equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					try {
						iniciarComunicacao();
					} catch (TelleviaException e) {
						// retWS records the offline emission before the failure is thrown, so
						// callers can see the note was issued even though the throw uses code 0.
						Utils.retWS[9]  = "-14";
						Utils.retWS[5] = "Nota emitida em contingencia OffLine";
						throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
					}
				}
			}
			result = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
					"OFFLINE", 48, 1,
					new StringBuffer(), nomeImpressora_Nfce.toString(), "");
			
			Utils.retWS[9]  = "-14";
			Utils.retWS[5]  = "Nota emitida em contingencia OffLine";
			contingenciaOffline = false;
		}
		
		// With AvisoContingencia set, success 1 becomes 2 and is always thrown instead of
		// returned.
		if(Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1")){
			if(result==1) result = 2;
			throw new TelleviaException(result,"Encerramento realizado em contingencia Offline");
		}
		return result;
	}
	
	private int fnPrepararRotina108(String[] pRStr) {
		int retorno = 0;
 		try {
 			String vStr = "";
 			int vInt =0;
 			
 			vStr = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context);
			vInt = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)).intValue();
			
			// The increment happens before either branch. The discard below therefore reads the
			// already-incremented nNF.
			if(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")) {
				vInt+=1;
				Utils.RegAlterarValor("IDE\\nNF", String.valueOf(vInt), 1, context);
			}
			
			if(vStr.equals("0"))
				retorno = fnIniciarContingencia(108,pRStr[0]);
			else 
				retorno = tDescartarNota_NFCe(
							Utils.pesquisarValor("IDE\\nNF", 1, context), 
							Utils.pesquisarValor("IDE\\Serie", 1, context),
							"CI");
			
			return retorno;
 		}
 		catch(TelleviaException e) {throw e;}
	}

	private int fnTratarContingenciaOnline(int ctr, String xml) {
		log(16, "Iniciando emissao em contingencia Online");
		int resul  = -1;
		
		try {
			if(!iniciadoNFCe) construtorNFCe();
			
			String ImpComp = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
            String iface;

			if( ImpComp.equals("2")) { ;}
			else if (((iface = comm.getPszTipoComunicacao()) != null) && iface.equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					try {
						resul = iniciarComunicacao();
					} catch (TelleviaException e) {
						Utils.retWS[9] = "-14";
						Utils.retWS[5] = "Nota emitida em contingencia OffLine";
						throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
					}
				}
			}
			memorizarInformacoesEnvioNfce();
			
			String StatusNF = "OFFLINE";
			int tipo = 48,
	   			indice  = 1;
			
			String[] vXML = new String[1];
			
			StringBuffer impress=new StringBuffer();
			
			String Numero = Utils.pesquisarValor("IDE\\nNF", 1, context);
			String Serie = Utils.pesquisarValor("IDE\\Serie", 1, context);
			String CNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			
			String vStr = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context);
 			
			int vInt = 0;
			String vStrTpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
						
			if(getTipoEnvio().equals("CANC")){
				iniciarContingenciaOnlineCanc(ctr, xml);
			}
			else if(vStr.equals("1")) {
				if(vStrTpEmis.equals("9")){
					nf.fnIniciarContingencia(true);
					log(16, "Gravando arquivo em contingencia");
				}
				else {
					log(16, "NaoReenvioCont [ 1 ]");
					
					String vDescarte = nf.fnGerarDescarte(Numero, Serie);
						
					nf.fnCriptografarContOff(vDescarte, "DescarteNum"+Numero+Serie+".tmp", CNPJ);
					
					log(16, "Gerando descarte temporario para nota " + Numero + " da serie " + Serie);
					
					Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);
					resul = 7;
				}
			}
			else if(ctr == 108) {
				// For 108, nNF advances before the substitution document is sent. Automatic
				// numbering below can advance it again.
				contingenciaOnline = true;
			 	 
				vInt = Integer.valueOf(Numero).intValue() + 1;
			 	Utils.RegAlterarValor("IDE\\nNF", "" + vInt, 1, context);
				 
				String vtecXML = nf.fnIniciarContingencia(false);
					
					// CancInutilizaAutomatico "0" sends without substitution parameters. Any other
					// value sends the original number and series so the earlier note can be
					// replaced.
					if(Utils.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico", 1, context).equals("0"))
						envioWSDadosXMLAuxiliar(vtecXML, "",
															vXML, true , true);
					else 
						envioWSDadosXMLAuxiliar(vtecXML, "<SubstituirDocumento><nNF>"+Numero+"</nNF>"+
																"<serie>"+Serie+"</serie>"+
																"</SubstituirDocumento>",
																vXML, true , true);
			}
				
			// Result 7 means a discard was generated, so no print file is produced.
			if(resul != 7)
				resul = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
								 StatusNF, tipo, indice,
								 impress, nomeImpressora_Nfce.toString(), "");
						
			if(Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1"))
				if(resul==1) resul = 3;
								
			if(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")){
				if(!getTipoEnvio().equals("CANC")) {
					log(16, "Numeracao Automatica [ 1 ]");
					vInt = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)).intValue() + 1;
					Utils.RegAlterarValor("IDE\\nNF", "" + vInt, 1, context);
					
					String msg = "Numero da proxima nota [ " + vInt + " ]";
					log(16, msg);
				}
			}

			// The send type is cleared before the throws below, so the next call does not inherit
			// CANC.
			setTipoEnvio(null);
			if(resul == 1 || resul==3)
				throw new TelleviaException(resul,"Encerramento realizado em contingencia Online");
			if(resul==7)
				throw new TelleviaException(resul,"Encerramento com descarte gerado");
				
			return resul;
		}
		catch (TelleviaException e) {
			throw e;
		}
	}
	
	private int iniciarContingenciaOnlineCanc(int ctr, String xml) {
		int resul = -1;
		String valor = "";

		valor = Utils.fnRetornarValorTagXML(xml,"NtfNumero");

		String valor2 = Utils.fnRetornarValorTagXML(xml,"NtfSerie");
		String chave =          Utils.fnRetornarValorTagXML(xml,"ChaAcesso");
		resul =  tCFCancelarOffLine_NFCe(valor, valor2, chave, "Cancelamento de NFCe");

		return resul;
	}

    private int fnVerificaImpressora() {
        char[] cBufferResposta = new char[5];
        int iRet = 0;
        String sCmd, impressora;

        if (isSatNativo() || Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1"))
            impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
        else
            impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);

        sCmd = Utils.fnStatusImpressora(impressora, context);

        try {
            String strTipoComunicacao = comm.getPszTipoComunicacao();
            if (strTipoComunicacao.equals("SOCKET") || strTipoComunicacao.equals("BLUETOOTH")) {
                iRet = comm.isConnected() ? 0 : -1;
            } else {
                iRet = enviarResponderComando(sCmd, cBufferResposta);
                if (iRet == -1) {
                    fecharComunicacao();
                    iRet = iniciarComunicacao();
                    if (iRet == 0)
                        iRet = enviarResponderComando(sCmd, cBufferResposta);
                }
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(0, "Nao foi possível comunicar com a impressora nao fiscal");
        }

        return iRet;
    }

    private int GerarArquivoFormatadoCanc_NFCe(String sChaveConsulta, String sCaminho, String strCodigoMotivo, boolean bBobina) {
        int iRet = 0;

        log(1, "GerarArquivoFormatadoCanc_NFCe(" + sChaveConsulta + ", " + ", " + strCodigoMotivo + ", " + bBobina + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            StringBuffer StringBuffer = new StringBuffer();
            nf.gerarArquivoFormatadoCancNFCe(sChaveConsulta, sCaminho, StringBuffer, strCodigoMotivo, bBobina);

            String strDANFe = StringBuffer.toString();
            boolean bTelleviaRDV3 = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context).equals("DARUMADR2100");

            if ((bTelleviaRDV3) || nomeImpressora_Nfce.toString().equals("DRM380") || nomeImpressora_Nfce.toString().equals("EPSON") ||
                nomeImpressora_Nfce.toString().equals("TECTOY") || nomeImpressora_Nfce.toString().equals("Q4") || nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
                strDANFe = Utils.retirarAcentuacao(strDANFe);
                if (strDANFe.contains("<BMP></BMP>")) {
                    fnImprimirLogoBMP();
                    strDANFe = strDANFe.replace("<BMP></BMP>", "");
                }
            }

            if (Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2")) {
                iRet = 0;
            } else {
                if(nomeImpressora_Nfce.toString().equals("M10")) {
                    if(mPrinterManager == null) {
                        mPrinterManager = new PrinterManager(context, this);
                        mPrinterManager.onPrinterStart();
                    }

                    strDANFe = Utils.retirarAcentuacao(strDANFe);
                    String[] sstrAux = strDANFe.replace("------------------------------------------------", "").split("\\<BMP></BMP>");
                    Log.i("PrintManager", "sstrAux != null");
                    if(sstrAux != null) {
                        String strAuxFinal = "";
                        for (String aux : sstrAux) {
                            if (!aux.isEmpty()) {
                                strAuxFinal = aux;
                            }
                        }
                        final String strParteDois = strAuxFinal;
                        ThreadPoolManager.getInstance().executeTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.i("PrintManager", "Dentro do loop");
                                    mPrinterManager.sendRAWData(strParteDois.getBytes());
                                    mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    iRet = 0;
                } else {
                    if (tectoy != null) {
                        tectoy.imprimir(strDANFe);
                    } else {
                        iRet = enviarComando(strDANFe);
                        if (nomeImpressora_Nfce.toString().equals("EPSON")) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            iRet = enviarComando("\u001bm\n");
                        }

                        if (nomeImpressora_Nfce.toString().equals("Q4")) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            iRet = enviarComando("\u001bm\n");
                        }
                    }

                    if (iRet == -1) {
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                    }
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "GerarArquivoFormatadoCanc_NFCe(" + e.toStringErrorCode() + ")");
                return e.getCode();
            } else {
                log(16, "GerarArquivoFormatadoCanc_NFCe(" + e.toStringStackTrace() + ")");
                throw (e);
            }
        }

        log(16, "GerarArquivoFormatadoCanc_NFCe(" + 1 + ")");
        return 1;
    }

    private int GerarArquivoFormatadoNF_NFCe(String sChaveConsulta, String sCaminho, int iIndImpressora, int iTipoPessoa, StringBuffer strArgumentoCampoLivre, String strImpostos, String bDadosCliente) {
        String strDANFe;
        boolean bSomenteLink;
        int iRet = -1;

        log(1, "GerarArquivoFormatadoNF_NFCe(" + sChaveConsulta + ", " + ", " + iIndImpressora + ", " + iTipoPessoa + ", " + ", " + strImpostos + ", " + bDadosCliente + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            nf.gerarArquivoFormatado_Nfce(sChaveConsulta, sCaminho, strArgumentoCampoLivre, strImpostos, bDadosCliente, iTipoPessoa);
            strDANFe = strArgumentoCampoLivre.toString();

            if (sCaminho.equals("OFFLINE"))
                contingenciaOffline = true;

            bSomenteLink = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2");
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "GerarArquivoFormatadoNF_NFCe(" + e.toStringErrorCode() + ")");
                return e.getCode();
            } else {
                log(16, "GerarArquivoFormatadoNF_NFCe(" + e.toStringStackTrace() + ")");
                throw (e);
            }
        }

        if (!bSomenteLink) {
            try {
                if (nomeImpressora_Nfce.toString().equals("NONUS") ||
                    nomeImpressora_Nfce.toString().equals("DRM380") ||
                    nomeImpressora_Nfce.toString().equals("TELLEVIA250") ||
                    nomeImpressora_Nfce.toString().equals("TELLEVIA350") ||
                    nomeImpressora_Nfce.toString().equals("EPSON") ||
                    nomeImpressora_Nfce.toString().equals("TECTOY") ||
                    nomeImpressora_Nfce.toString().equals("TECTOY_80") ||
                    nomeImpressora_Nfce.toString().equals("Q4") ||
                    nomeImpressora_Nfce.toString().equals("M10") ||
                    nomeImpressora_Nfce.toString().equals("DARUMADR2100")) {
                    strDANFe = Utils.retirarAcentuacao(strDANFe);
                }

                if (nomeImpressora_Nfce.toString().equals("NONUS")) {
                    int iPosThank = strDANFe.indexOf("***");
                    int iPosQRCode = strDANFe.indexOf("QTD.");
                    iRet = enviarComando(strDANFe.substring(0, iPosQRCode));
                    //Aguarda a impressão dos itens.
                    Thread.sleep(5000);
                    enviarComando(strDANFe.substring(iPosQRCode, iPosThank));
                    Thread.sleep(5000);
                    enviarBitMapNonus(Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context));

                    int iLinhaQRCode = strDANFe.indexOf("------------------------------------------------");

                    if(iLinhaQRCode > -1) {
                        enviarComando(strDANFe.substring(iPosThank, iLinhaQRCode).replace("*",""));
                        strDANFe = strDANFe.substring(iLinhaQRCode);

                        iPosThank = strDANFe.indexOf("***");
                        iPosQRCode = strDANFe.indexOf("QTD.");
                        enviarComando(strDANFe.substring(0, iPosQRCode).replace("------------------------------------------------", ""));
                        Thread.sleep(5000);
                        enviarComando(strDANFe.substring(iPosQRCode, iPosThank));
                        Thread.sleep(5000);
                        enviarBitMapNonus(Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context));

                        enviarComando(strDANFe.substring(iPosThank, strDANFe.length()).replace("***", ""));
                    }
                    else {
                        enviarComando(strDANFe.substring(iPosThank, strDANFe.length()).replace("***", ""));
                    }
                    enviarComando("\n\n\n\n");
                } else if(nomeImpressora_Nfce.toString().equals("M10")){
                    if(mPrinterManager == null) {
                        mPrinterManager = new PrinterManager(context, this);
                        mPrinterManager.onPrinterStart();
                    }

                    strDANFe = strDANFe.replace("------------------------------------------------", "");
                    final boolean bPrintOffLine = contingenciaOffline;
                    String[] sstrAux = strDANFe.split("\\<BMP></BMP>");
                    Log.i("PrintManager", "sstrAux != null");
                    if(sstrAux != null) {
                        String strParteUm = "", strParteDois = "", strParteTres = "";
                        String strParteQuatro = "", strParteCinco = "", strParteSeis = "";
                        Boolean bQuatro = false;
                        for (String aux : sstrAux) {
                            Log.i("PrintManager", "strDANFe.isEmpty() == false");
                            if (!aux.isEmpty()) {
                                try {
                                    aux = aux.replace("<BMP></BMP>", "");
                                    int iqrcode = aux.indexOf("QRCODEBMP");
                                    if(!bQuatro) {
                                        strParteUm = aux.substring(0, iqrcode);
                                        strParteDois = aux.substring(iqrcode + 9);
                                        strParteTres = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                        bQuatro = true;
                                    }
                                    else {
                                        strParteQuatro = aux.substring(0, iqrcode);
                                        strParteCinco = aux.substring(iqrcode + 9);
                                        strParteSeis = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                    }
                                } catch (Exception e) {
                                    Log.i("PrintManager", e.getMessage());
                                }
                            }
                        }
                        final String strParteUmFinal = strParteUm;
                        final String strParteDoisFinal = strParteDois;
                        final String strParteTresFinal = strParteTres;
                        final String strParteQuatroFinal = strParteQuatro;
                        final String strParteCincoFinal = strParteCinco;
                        final String strParteSeisFinal = strParteSeis;
                        ThreadPoolManager.getInstance().executeTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.i("PrintManager", "Dentro do loop");
                                    mPrinterManager.sendRAWData(strParteUmFinal.getBytes());
                                    mPrinterManager.printQRCode(strParteTresFinal, 0, 200);
                                    mPrinterManager.sendRAWData(strParteDoisFinal.getBytes());
                                    mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());

                                    if(bPrintOffLine){
                                        mPrinterManager.sendRAWData(strParteQuatroFinal.getBytes());
                                        mPrinterManager.printQRCode(strParteSeisFinal, 0, 200);
                                        mPrinterManager.sendRAWData(strParteCincoFinal.getBytes());
                                        mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (nomeImpressora_Nfce.toString().equals("DASCOM")) {
                    String[] strAuxiliar = nf.trataLayoutNonus(strDANFe);

                    iRet = enviarComando(strAuxiliar[0]);
                    enviarBitMapNonus("QRCODEDASCOM.bmp");

                    if(strAuxiliar[2] != null) {
                        enviarComando("\n");
                        Thread.sleep(2000);
                        enviarComando(strAuxiliar[2]);
                        enviarBitMapNonus("QRCODEDASCOM.bmp");
                        enviarComando("\n\n");
                    }
                    else {
                        enviarComando(strAuxiliar[1].replace("***", "").replace("\n", "").replace("\r", ""));
                        enviarComando("\n");
                    }
                } else if (nomeImpressora_Nfce.toString().equals("DARUMADR2100") || nomeImpressora_Nfce.toString().equals("DRM380") || nomeImpressora_Nfce.toString().equals("EPSON")
                                || nomeImpressora_Nfce.toString().equals("TECTOY")|| nomeImpressora_Nfce.toString().equals("Q4")|| nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
                    strDANFe = strDANFe.replace("------------------------------------------------", "");
                    String[] sstrAux = strDANFe.split("<BMP></BMP>");
                    if (sstrAux != null) {
                        for (String aux : sstrAux) {
                            if (!aux.isEmpty()) {
                                fnImprimirLogoBMP();
                                aux = aux.replace("<BMP></BMP>", "");

                                char[] cQrcodeBMP = new char[10];
                                regRetornarValor_NFCe("CONFIGURACAO\\QrcodeBMP", cQrcodeBMP);
                                if (new String(cQrcodeBMP).equals("1")) {
                                    int iqrcode = aux.indexOf("QRCODEBMP");
                                    String strParteUm = aux.substring(0, iqrcode);
                                    String strParteDois = aux.substring(iqrcode + 9);
                                    String strURL = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                    enviarComando(strParteUm);
                                    fnImprimirQrcodeBMP(strURL);
                                    iRet = enviarComando(strParteDois);
                                } else {
                                    if (tectoy != null) {
                                        tectoy.imprimir(aux);
                                        tectoy.acionarGuilhotina();
                                    }
                                    else {
                                        iRet = enviarComando(aux);
                                    }

                                    if (nomeImpressora_Nfce.toString().equals("EPSON")) {
                                        Thread.sleep(50);
                                        iRet = enviarComando("\u001bm\n");
                                    }

                                    if (nomeImpressora_Nfce.toString().equals("Q4")) {
                                        Thread.sleep(50);
                                        iRet = enviarComando("\u001bm\n");
                                    }
                                }
                            }
                        }
                    }
                } else
                    iRet = enviarComando(strDANFe.replace("------------------------------------------------", ""));

                if (iRet == -1)
                    throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                iRet = 1;
            } catch (Exception exc) {
                exc.getMessage();
                iRet = 0;
            }
        } else
            iRet = 1;

        log(16, "GerarArquivoFormatadoNF_NFCe(" + iRet + ")");
        return iRet;
    }

    private void construtorNFSe() {
        this.ns = new NFSe(this.context);
        iniciadoNFSe = true;
    }

    private String fnConsultaNFSe(String strConsulta, String strParametro) {
        try {
            String[] strRetorno = new String[1];
            wsEnviarCupomNFSe(strConsulta, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), strRetorno,
                    strParametro, true, false);
            ns.preencherInfoRetWS(strRetorno[0], 2, 0, context);
            return strRetorno[0].trim();
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao consultar NFSe");
        }
    }

    /**
     * Classe responsável por operacoes com a impressora
     */

	/**
	 * Gera o cupom formatado da NFSe e o envia para a impressora,
	 * exceto quando NFSe\ImpressaoCompleta for 2.
	 * @return 1 em caso de sucesso
	 */
	private int GerarArquivoFormatadoNF_NFSe() {
		String pre = "GerarArquivoFormatadoNF_NFSe(";
		String pos = ")";

		log(1, "GerarArquivoFormatadoNF_NFSe()");

		try {
			if (!iniciadoNFCe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();

			String strCupom = ns.gerarArquivoFormatado_Nfse().toString();

			if (!Utils.pesquisarValor("NFSe\\ImpressaoCompleta", 0, context).equals("2")
					&& enviarComando(strCupom) != 0) {
				throw new TelleviaException(0, "Erro ao comunicar com a impressora");
			}

			log(16, new StringBuilder(pre).append(1).append(pos).toString());
			return 1;

		} catch (TelleviaException e) {
			String strMensagem = e.getMessage();

			if (!comm.isConnected() && Utils.erro == 1) {
				throw new TelleviaException(0, "Erro de comunicacao com a impressora");
			}

			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionCallFormatter.format(e, new StringBuilder(pre), pos));
				return e.getCode();
			} else {
				log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder(pre), pos));
				throw new TelleviaException(MessageConcatenator.concat("Erro: ", strMensagem));
			}
		}
	}
	
	/**
	 * Envia uma NFSe para o Web Service da InvoiCy.
	 * 
	 * @param pszInfoXML,           XML da NFSe a ser enviada.
	 * @param pszChaveEmpresa,      Chave da empresa (EmpPK); nao pode ser vazia.
	 * @param pszCNPJEmpresa,       CNPJ da empresa (EmpCO).
	 * @param pszChaveEmpresaCK,    Chave usada para gerar o CK (EmpCK) em conjunto
     *                                com o XML enviado.
	 * @param pszRetorno,           Recebe os documentos retornados pelo Web Service.
	 * @param pszXMLREtorno,        Enviado como Parametros do item de dados.
	 * @param blGerarLinkNFCe,      Nao utilizado.
	 * @param blGerarArquivoXML,    Nao utilizado.
	 * @return 1 em caso de sucesso; -1 em caso de erro com TRATAEXCECAO = FALSE
	 */
	private int wsEnviarCupomNFSe(String pszInfoXML, String pszChaveEmpresa,
			String pszCNPJEmpresa, String pszChaveEmpresaCK,
			String[] pszRetorno, String pszXMLREtorno, boolean blGerarLinkNFCe, boolean blGerarArquivoXML) {

		int iCodStatus = -1;
		String pos = ")";
		
		String pre2 = "Erro ao pegar a resposta. (";
		
		try {
			log(1, "Inicia Web services!");

			Object result = null;

			String strCK = null;

			strCK = ns.gerarMD5(pszChaveEmpresaCK, pszInfoXML.replaceAll("\r\n", ""));

			String strInformacoes = ns.gerarXmlInfo(context, 6, 10, 14, 0, context);

			if (pszChaveEmpresa != null && !pszChaveEmpresa.trim().equals("")) {
				String pszNameSpace = "InvoiCy";
				String SOAP_ACTION = pszNameSpace + "/" + "Execute";
				String SOAP_METHOD = "Execute";
				
				// indice = NFSe\tpAmb
				String[] wsdl = new String[4];
				wsdl[0] = "";
				wsdl[1] = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
				wsdl[2] = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
				wsdl[3] = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
				int numeroInt = Integer.valueOf(Utils.pesquisarValor("NFSe\\tpAmb", 0, context));
				o1.b_2 sp = new o1.b_2(wsdl[numeroInt],
						getTimeout());

				n1.i_2 Envelope = new n1.i_2(pszNameSpace, SOAP_METHOD);
				n1.i_2 Invoicy = new n1.i_2(pszNameSpace, "InvoiCy");
				n1.i_2 Informacoes = new n1.i_2(pszNameSpace, "Informacoes");
				n1.i_2 Cabecalho = new n1.i_2(pszNameSpace, "Cabecalho");

				Informacoes.a("Texto", strInformacoes);
				Cabecalho.a("EmpPK", pszChaveEmpresa);
				Cabecalho.a("EmpCK", strCK);
				Cabecalho.a("EmpCO", pszCNPJEmpresa);
				Invoicy.a("Cabecalho", Cabecalho);
				Invoicy.a("Informacoes", Informacoes);

				n1.i_2 Dados = new n1.i_2(pszNameSpace, "Dados");
				n1.i_2 DadosItem = new n1.i_2(pszNameSpace, "DadosItem");
				DadosItem.a("Documento", pszInfoXML);
				DadosItem.a("Parametros", pszXMLREtorno);
				Dados.a("DadosItem", DadosItem);
				Invoicy.a("Dados", Dados);

				Envelope.a("Invoicyrecepcao", Invoicy);

				n1.k_2 em = new n1.k_2();
				em.b = Envelope;
				em.l = true;

				log(1, "Inicia envio ");

				sp.a(SOAP_ACTION, em);

				result = em.a();
				String strResultado = String.valueOf(result);

				if(Utils.fnGravarLocalArquivo(strResultado,
						"RetornoWSNS", ".txt", "", 0, context) == -1){
					throw new TelleviaException(-52,
							"Erro ao gerar arquivo de retorno do envio da NFSe");
				}
				log(1, "NFSe enviada com sucesso");
				if (result != null) {

					if (result instanceof n1.i_2) {
						n1.i_2 dadosRetorno = null;
						n1.j_2 dadosLink = null;

						n1.i_2 dados = (n1.i_2) result;
						n1.i_2 Mensagem = (n1.i_2) dados.a("Mensagem");
						n1.i_2 MensagemItem = (n1.i_2) Mensagem.a("MensagemItem");
						n1.j_2 Codigo = (n1.j_2) MensagemItem.a("Codigo");
						dadosRetorno = (n1.i_2) MensagemItem.a("Documentos");
						int tamRetorno = dadosRetorno.d.size();

						for (int x = 0; x < tamRetorno; x++) {
							n1.i_2 Url = (n1.i_2) dadosRetorno.a(x);

							dadosLink = (n1.j_2) Url.a("Documento");
							log(1, "Pegando resposta webService");
							pszRetorno[x] = dadosLink.toString();
						}
						setTipoEnvio(null);
						pszRetorno[0] = dadosLink.toString();

						log(16, "Web Service Executado com sucesso!");
						iCodStatus = 1;
						return iCodStatus;

					} else {
						log(1,"Erro ao pegar resposta");
						throw new TelleviaException(
								-1,
								pre2 + result.toString() + pos);
					}

				} else {
					throw new TelleviaException(
							-1,
							"Erro ao pegar a resposta. Resposta NULA.");
				}
			} else {
				throw new TelleviaWebServiceException(
						"O parametro de Chave da Empresa esta vazia ou invalida.");
			}

		} catch (Exception e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iCodStatus = -1;
			} else {
				throw new TelleviaComunicacaoException("Contingencia");
			}
		}

		return iCodStatus;
	}

	/**
	 * Antes do envio, abre a comunicacao quando FECHARCOMUNICACAO for TRUE
	 * ou a comunicacao for via SOCKET.
	 * @param aplicacao etapa da comunicacao
	 */
	private void preDispatch(int aplicacao) {
		String leArquivo = null;

		if (aplicacao == dispatchEnvio) {

			if ((leArquivo = mpConstFramework.get("FECHARCOMUNICACAO").trim()) != null) {

				if (comm.getPszTipoComunicacao().equalsIgnoreCase("SOCKET") 
						|| leArquivo.equalsIgnoreCase("TRUE")) {
					comm.iniciar();
				}
			}
		}
	}


	/**
	 * Dupla finalidade:
	 * 1- Fechar a comunicacao do framework após o retorno da impressora
	 * 2- Aplicar alterações na configuração da comunicação
	 * @param aplicacao etapa da comunicacao
	 */
	private void posDispatch(int aplicacao) {
		Iterator<?> iterator = null;

		iterator = mpConstFramework.keySet().iterator();

		if (aplicacao == dispatchResposta) {

			while (iterator.hasNext()) {
				char[] pszRetorno = new char[1];
				String retorno = null;
				char[] retornoByte = new char[8];
				String retornoBinario = "";

				// Carrega os valores em bytes no vetor de 8 posicoes
				retornoByte[0] = '1';
				retornoByte[1] = '1';
				retornoByte[2] = '1';
				retornoByte[3] = '1';
				retornoByte[4] = '1';
				retornoByte[5] = '1';
				retornoByte[6] = '1';
				retornoByte[7] = '1';

				if ((retorno = (String) iterator.next()).equals("FECHARCOMUNICACAO")) {
					if (mpConstFramework.get(retorno.trim()).equalsIgnoreCase("TRUE")) {

						if (comm.produto == 0) {									
							if (String.valueOf(nomeImpressora_Nfce).equals("TELLEVIA")) {

								// consulta o status (ENQ) ate o ultimo bit da resposta vir zerado
								while (retornoByte[7] == '1') {
									
									enviarReceberComandoInterno("\u0005", pszRetorno);

									retornoBinario = Integer
											.toBinaryString(pszRetorno[0]);

									// Atribui uma string de 8 posicoes com o valor
									// retornoBinario
									retornoByte = String.format("%08d",
											Integer.parseInt(retornoBinario)).toCharArray();
								}
							}

							comm.fechar();
						}
					}					
				}
			}
		}

		else if (aplicacao == dispatchParametro) {

			while (iterator.hasNext()) {
				String retorno = null;
				if ((retorno = (String) iterator.next()).equals("APLICACONFIGURACAO")) {

					if (blFlagAplicaComunicacao) {
						if (mpConstFramework.get(retorno.trim()).equalsIgnoreCase("TRUE")) {
							try {
								comm.fechar();
								comm.iniciar();
								blFlagAplicaComunicacao = false;
							} catch (TelleviaComunicacaoException ex) {
								throw new TelleviaComunicacaoException("Nao pode executar a Aplicacao das configuracoes de Comunicacao. [CAUSE :"
										+ ex.getMessage() + "]");
							}
						}
					} 
				}
			}
		}
	}
	
	

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------
	// FUNCOES PRIVADAS
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------
	
	private int fnImprimirQrcodeBMP(String conteudoDoQr) throws WriterException {

		byte[] BMP = { 27,42 };	// ESC * - 33 coluna 8 pontos
		byte[] ESC_ESPACAMENTOLINHA = { 27,51}; //ESC 3 - 24 pontos do topo ate embaixo
		byte[] nl = { 10 };

		BitSet bits = null;

		try {

			if (bmp == null) {
				bmp = new BMP();
			}

			Bitmap qrcodeBMP = bmp.fnGerarQrcodeBMP(conteudoDoQr);

			bits = bmp.getBitsImageData(qrcodeBMP);

			// Construir comando bit image mode
			byte[] cabecalho = bmp.buildPOSCommand(BMP, (byte) 0x21, (byte) (qrcodeBMP.getWidth() & 0xFF),
					(byte) ((qrcodeBMP.getWidth() >> 8) & 0xFF));

			byte[] configuracao = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x18);
			byte[] configuracaoOriginal = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x1E);

			// Enviar linhas da imagem
			int valorInicialLinha = 0;

			enviarComando(configuracao);

			for (int linha = 0; linha < qrcodeBMP.getHeight(); linha += 24) {
				enviarComando(cabecalho);

				valorInicialLinha = 0;

				byte[] dadosImagem = new byte[3 * qrcodeBMP.getWidth()];
				for (int coluna = 0; coluna < qrcodeBMP.getWidth(); coluna++) {

					for (int k = 0; k < 3; k++) {

						byte slice = 0;
						for (int b = 0; b < 8; b++) {
							int y = (((linha / 8) + k) * 8) + b;
							int i = (y * qrcodeBMP.getWidth()) + coluna;

							boolean v = false;
							if (i < bits.length()) {
								v = bits.get(i);
							}

							slice |= (byte) ((v ? 1 : 0) << (7 - b));
						}

						dadosImagem[valorInicialLinha + k] = slice;
					}
					valorInicialLinha += 3;
				}

				enviarComando(dadosImagem);
				enviarComando(nl);
				Thread.sleep(50);
			}

			enviarComando(configuracaoOriginal);
			Thread.sleep(100);

		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * Metodo que imprime logo em BMP
	 * @return 1 em caso de sucesso, 0 em caso de erro
	 */
	private int fnImprimirLogoBMP() {

		byte[] BMP = { 27,42 };	// ESC * - 33 coluna 8 pontos
		byte[] ESC_ESPACAMENTOLINHA = { 27,51}; //ESC 3 - 24 pontos do topo ate embaixo
		byte[] LF = { 10 };

		BitSet bits = null;

		try {

			if (bmp == null) {
				bmp = new BMP();
			}

            String strLogo = null;


			if(isSatNativo()) {
				strLogo = Utils.pesquisarValor("CONFIGURACAO\\LocalLogo", 2, context);
			} else {
				strLogo = Utils.pesquisarValor("CONFIGURACAO\\LocalLogo", 1, context);
			}

			if (!strLogo.isEmpty()) {

			try {
				Bitmap logoBMP = BitmapFactory.decodeStream(new FileInputStream(new File(strLogo)));

			bits = bmp.getBitsImageData(logoBMP);

			// Construir comando bit image mode
			byte[] cabecalho = bmp.buildPOSCommand(BMP, (byte) 0x21, (byte) (logoBMP.getWidth() & 0xFF), 
												   (byte) ((logoBMP.getWidth() >> 8) & 0xFF));

			byte[] configuracao = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x18);
			byte[] configuracaoOriginal = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x1E);

							// Enviar linhas da imagem
							enviarComando(configuracao); //envia os comandos configuracao -- ESC 24

							for (int linha = 0; linha < logoBMP.getHeight(); linha += 24) {
								enviarComando(cabecalho);
							
								int valorInicialLinha = 0;
								byte[] dadosImagem = new byte[3 * logoBMP.getWidth()]; //monta vetor de tamanho 3*largura da imagem
								for (int coluna = 0; coluna < logoBMP.getWidth(); coluna++) {
							
									for (int k = 0; k < 3; k++) { //3 bytes-24 bits
							
										byte slice = 0;
										for (int b = 0; b < 8; b++) { //escreve 24 bits(3 bytes)
											int y = (((linha / 8) + k) * 8) + b; 
											int i = (y * logoBMP.getWidth()) + coluna;
							
											boolean v = false;
											if (i < bits.length()) {//indice dentro dos dados da imagem?
												v = bits.get(i);// pega bit
											}
											slice |= (byte) ((v ? 1 : 0) << (7 - b));// monta o byte para a impressao
										}
							
										dadosImagem[valorInicialLinha + k] = slice; //adiciona o byte montado ao vetor
									}
									valorInicialLinha+=3; //atualiza a posica do vetor
								}
						
								enviarComando(dadosImagem); //envia o byte dos dados montado
								enviarComando(LF); //envia o avanco de linha
								Thread.sleep(50); //da um sleep de 50 ms
							}
						
							enviarComando(configuracaoOriginal); //envia os comandos finais ESC 51 // configuracao original
							Thread.sleep(100); //da um sleep de 100 ms

			} catch (FileNotFoundException e) {
		        // arquivo de logo inexistente: segue sem imprimir
			}
		}else{
			String strImpressoraLogo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			String bufferMensagem = "";

			if (!strImpressoraLogo.equals("EPSON")
					&& !strImpressoraLogo.equals("TECTOY")
					&& !strImpressoraLogo.equals("Q4")
					&& !strImpressoraLogo.equals("TECTOY_80")) {

				// FS p: imprime o logo gravado na impressora
				bufferMensagem = "\034" + "p" + "\1" + "0" + "\r" + "\n";
				enviarComando(bufferMensagem);
			}

		}

		} catch (Exception e) {
			
			return 0;
		}
		return 1;
	}
	

	/**
	 * *****************************************************************************************
	 * # # # # # # # # # # # # # # # # # SAT METODOS # # # # # # # # # # # # # # # # # *****************************************
	 * 
	 * Cria a instancia do SAT.
	 * */
	private void construtorSAT() {
		sat = new Sat(context);
		iniciadoSAT = true;
	}


	/**
	 * <h1>Corresponde ao comando <b>infoEstendida</b> presente no SAT</h1>
	 * 
	 * @param requisicaoXML, indice da informacao estendida requisitada.
	 * @param retorno, retornado do metodo, contendo o XML requisitado
	 * @return 1 quando ha retorno, -1 quando o retorno vem vazio; em caso de erro
	 * retorna o codigo do erro ou lanca a exception, conforme TRATAEXCECAO
	 * 
	 * */
	private int rInfoEstendida_SAT(String requisicaoXML, char[] retorno) {

		int iCodStatus = -1;
		String pre = "rInfoEstendida_SAT(";
		String pos = ")";
		String strRetornoSat = "";

		log(1, LogCallFormatter.format(pre, requisicaoXML, ", )"));
		
		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();

			strRetornoSat = sat.retornarInfoEstendida(requisicaoXML);

			if (!strRetornoSat.isEmpty()) {
				iCodStatus = 1;
			}

			Utils.fnStringToChar(strRetornoSat, retorno);

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iCodStatus = e.getCode();
				log(16, ExceptionCallFormatter.format(e, new StringBuilder(pre), pos));
				return iCodStatus;
			} else {
				log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder(pre), pos));
				throw e;
			}
		}

		log(16, new StringBuilder(pre).append(iCodStatus).append(", Indice: ").append(requisicaoXML).append(" | Retorno: ")
				.append(Utils.fnCharToString(retorno)).append(pos).toString());

		return iCodStatus;
	}
	
	private int envioSATDadosXMLAuxiliar(String pszDados, int iTimeOut, boolean blIsCupomEmitidoViaImportarXML) {

		int iCodStatus = 1;
		int iCodImpressao;
		String strRetornoXmlSat = "";
		int codigo_Retorno = 0;
		String strArquivoDeEnvio = null;
		String prefixo = "AD";
		String nomeImpressora = "";

		StringBuffer pszRetornoRespostaAD = new StringBuffer();

		
		try {

			if (!iniciadoSAT) {
				construtorSAT();
			}

			if (!isSatNativo()) {
				sat.GerarXmlAuxiliar();
			}
			sat.abrirComunicacao(getContext(), objSatGetecEpson, objSweda, objDimep);

			if(!isSatNativo())
			sat.fnVersaoDadosEnt_SAT_Tellevia();

			strRetornoXmlSat = sat.enviarDados(pszDados, iTimeOut);

			if (satCallback != null) {
				satCallback.XmlRetorno(strRetornoXmlSat);
			}

			String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

			if (Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context).equals("2")) {
				strArquivoDeEnvio = prefixo + chaveConsulta.replace("CFe", "") + ".xml";
			} else {
				strArquivoDeEnvio = chaveConsulta + ".xml";
			}

			sat.gerarArquivoFormatado_Sat(strArquivoDeEnvio, pszRetornoRespostaAD);

			String strImpressaoCompleta;
			if (isSatNativo()) {
				strImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 2, context);
			} else {
				strImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
			}

			if (strImpressaoCompleta.equals("2")) {

				//-------------------------------------------------------------------------------------------------------------------------------
				// IMPRESSAO COMPLETA DESABILITADA
				//-------------------------------------------------------------------------------------------------------------------------------
				iCodImpressao = 1;
			} else {
				String strRespostaTratada;
				nomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);

				String strEnviaComando;
				String remanecente;
				int achouQr;

				if (nomeImpressora.equals("DARUMADR2100") || nomeImpressora.equals("DRM380") ||
						nomeImpressora.equals("EPSON") || nomeImpressora.equals("TECTOY") ||
						nomeImpressora.equals("Q4") || nomeImpressora.equals("TECTOY_80")) {
					// Enviando sem acento
					strRespostaTratada = Utils.retirarAcentuacao(pszRetornoRespostaAD.toString());
				} else {
					strRespostaTratada = pszRetornoRespostaAD.toString();
				}

				if (!nomeImpressora.equals("DARUMADR2100") && !nomeImpressora.equals("DRM380")) {

					if(tectoy != null){

						tectoy.imprimir(strRespostaTratada);
						tectoy.acionarGuilhotina();

					}else{

						enviarComando(strRespostaTratada);
						iCodStatus = enviarComando("\033m");
					}
				} else {

					if (strRespostaTratada.contains("<BMP></BMP>")) {
						fnImprimirLogoBMP();

						strRespostaTratada = strRespostaTratada.replace("<BMP></BMP>", "");
					}

					String strImprimeQrCode;
					if (isSatNativo()) {
						strImprimeQrCode = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 2, context);
					} else {
						strImprimeQrCode = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
					}

					if (strImprimeQrCode.equals("1")) {
						// o texto e dividido na marca QRCODEBMP e o QR Code e impresso como imagem
						achouQr = strRespostaTratada.indexOf("QRCODEBMP");
						strEnviaComando = strRespostaTratada.substring(0, achouQr);
						remanecente = strRespostaTratada.substring(achouQr + 9);
						String strQrCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

						enviarComando(strEnviaComando);
						try {
							fnImprimirQrcodeBMP(strQrCode);
						} catch (WriterException e) {
							// falha ao gerar o QR Code: segue com o restante da impressao
						}
						iCodStatus = enviarComando(remanecente);
					} else {
						iCodStatus = enviarComando(strRespostaTratada);

					}

				}

				if (comm.getPszTipoComunicacao().equals("BLUETOOTH") && iCodStatus != 0) {
					iCodImpressao = 0;
				} else {
					iCodImpressao = 1;
				}

			}

			// ---------------------------------------------------------------------------------------------------------------------
			// EnviarXML = 1 --> envia o arquivo XML para o servidor automaticamente
			// EnviarXML = 2 --> gera o arquivo .ctgSAT para envio manual
			// ---------------------------------------------------------------------------------------------------------------------
			String strEnviarXml = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, context);

			if (!strEnviarXml.equals("1")) {
				if (strEnviarXml.equals("2")) {
					Utils.gerarArquivoSAT(strRetornoXmlSat, strArquivoDeEnvio.replace(".xml", ".ctgSAT"), context);
					return 2;
				}
				return iCodImpressao;
			}

			codigo_Retorno = tEnviarXML_SAT_Tellevia(strArquivoDeEnvio);

			// ---------------------------------------------------------------------------------------------------------------------
			// Se nao conseguiu enviar automaticamente significa que ele ficou off-line e deve reenviar manualmente.
			// ---------------------------------------------------------------------------------------------------------------------
			if (codigo_Retorno == -14 || codigo_Retorno == -16) {

				// adiciona .ctgSAT no lugar do .xml, mas agora o arquivo deve ser enviado manualmente
				Utils.gerarArquivoSAT(strRetornoXmlSat, strArquivoDeEnvio.replace(".xml", ".ctgSAT"), context);

				if (iCodImpressao != 1) {
					return iCodImpressao;
				}
				return 2; // Envio manual necessário
			}

			if (iCodImpressao == 1) {
				iCodImpressao = codigo_Retorno;
			}
			return iCodImpressao;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return e.getCode();
			} else {
				throw e;
			}
		}
	}



    /**
     * satNativo is static, so it is built once with the first instance's context and shared.
     * isSatNativo is also static and is set for every instance.
     */
    private void construtorSatNativo(){
        if(satNativo == null){
            satNativo = new SatNativo(context);
        }
        isSatNativo = true;
    }

    private int cancelarUltimaVenda_SAT(String chaveAcesso) {
        String retorno_cods = "";
        String nomeArquivoCanc = "";
        StringBuffer retorno_raw = new StringBuffer();
        int retorno = 1;
        String motivoErro = "";
        int codigo = 0;

        try {
            if (!iniciadoSAT){
                construtorSAT();
            }
            // With no access key and EstadoCFe between 1 and 4, only the stored state is reset to
            // "0" and 1 is returned; the SAT is not contacted and nothing prints.
            if (chaveAcesso.isEmpty()) {
                int cupomAtivo = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
                if (cupomAtivo > 0 && cupomAtivo < 5) {
                    Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1, context);
                    return retorno;
                }
            }

            sat.GerarXmlAuxiliar();
            sat.abrirComunicacao(getContext(), objSatGetecEpson, objSweda, objDimep);
            sat.fnVersaoDadosEnt_SAT_Tellevia();
            retorno_cods = sat.cancelarUltimaVenda(chaveAcesso);


            // A D_PIPE in the reply marks a SAT error; it becomes code -1 with each pipe shown as
            // "-".
            if (retorno_cods.contains(Utils.D_PIPE))
                throw new TelleviaException(-1, retorno_cods.replace(Utils.D_PIPE, "-"));

            if (satCallback != null)
                satCallback.XmlRetorno(retorno_cods);

            String strChaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
            String strCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            // With CopiaSeguranca "2" the file name drops "CFe" and gets an "AD" prefix. Example:
            // key "CFe123" gives "AD123.xml"; otherwise it gives "CFe123.xml".
            if (strCopiaSeguranca.equals("2")) {
                nomeArquivoCanc = "AD" + strChaveConsulta.replace("CFe", "") + ".xml";
            } else {
                nomeArquivoCanc = strChaveConsulta + ".xml";
            }
            sat.gerarArquivoFormatadoCanc_Sat(nomeArquivoCanc, retorno_raw);
            String impressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
            // ImpressaoCompleta "2" skips printing, so retorno stays 1 and the EnviarXML step
            // below can still replace it.
            if (impressaoCompleta.equals("2")) {
                retorno = 1;
            } else {
                String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
                String imprimir;
                if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") || impressora.equals("TECTOY") ||
                        impressora.equals("Q4") || impressora.equals("TECTOY_80")) {
                    imprimir = Utils.retirarAcentuacao(retorno_raw.toString());
                } else {
                    imprimir = retorno_raw.toString();
                }

                if(impressora.equals("DARUMADR2100") || impressora.equals("DRM380")){
                    // The empty BMP tag marks where the logo goes. The logo is printed first and
                    // the tag is removed so it is not sent as text.
                    if (imprimir.contains("<BMP></BMP>")) {
                        fnImprimirLogoBMP();
                        imprimir = imprimir.replace("<BMP></BMP>", "");
                    }
                    String qrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, this.context);
                    if (qrcodeBMP.equals("1")) {
                        int POS_QRCODE = imprimir.indexOf("QRCODEBMP");
                        String comandoImpressao1 = imprimir.substring(0, POS_QRCODE);
                        String comandoImpressao2 = imprimir.substring(POS_QRCODE + "QRCODEBMP".length());
                        String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, this.context);
                        codigo = enviarComando(comandoImpressao1);
                        try {
                            fnImprimirQrcodeBMP(urlQRCode);
                        } catch (WriterException e) {
                        }                    codigo = enviarComando(comandoImpressao2);
                    } else {
                        codigo = enviarComando(imprimir);
                    }
                } else {
                    enviarComando(imprimir);
                    codigo = enviarComando("\u001bm"); // fnAcionarGuilhotina
                }


                // Bluetooth links and these printers do not wait for printing to end. Elsewhere
                // the wait result -51 (no paper) becomes an error, and any other result keeps the
                // send code.
                if (comm.getPszTipoComunicacao().equals("BLUETOOTH") || impressora.equals("EPSON") ||
                        impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80")){
                    retorno = codigo;
                } else{
                    int retornoImpressao = comm.fnAguardarTerminoImpressao();
                    if (retornoImpressao == -51) {
                        motivoErro = "Erro na impressao do CFe. Impressora sem papel";
                        throw new TelleviaException(retornoImpressao, "Erro encontrado: " + motivoErro);
                    } else {
                        retorno = codigo;
                    }
                }
            }


            String enviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, this.context);
            // EnviarXML "2" always stores the reply as a .ctgSAT file and returns 2. "1" sends the
            // XML. Any other value leaves retorno as it is.
            if (!enviarXML.equals("1")) {
                if (enviarXML.equals("2")) {
                    Utils.gerarArquivoSAT(retorno_cods, nomeArquivoCanc.replace(".xml", ".ctgSAT"), context);
                    retorno = 2;
                }
            } else {
                codigo = tEnviarXML_SAT_Tellevia(nomeArquivoCanc);
                // On -14 or -16 the reply is stored as .ctgSAT. retorno is still 1 only when
                // printing was skipped, so only then does it become 2 or take the send code. After
                // printing, the print code is kept.
                if (codigo == -14 || codigo == -16) {
                    Utils.gerarArquivoSAT(retorno_cods, nomeArquivoCanc.replace(".xml", ".ctgSAT"), context);
                    if (retorno == 1) {
                        retorno = 2;
                    }
                } else {
                    if (retorno == 1) {
                        retorno = codigo;
                    }
                }
            }

        } catch (TelleviaException telleviaException) {
            // With TRATAEXCECAO "FALSE", errors come back as return codes instead of exceptions.
            // The same rule applies in the methods below.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return telleviaException.getCode();
            } else {
                throw telleviaException;
            }
        }
        return retorno;
    }


    private int reimpressao_SAT(String numCupom, String serie, String chaveAcesso){
        try {
            if (!iniciadoSAT){
                construtorSAT();
            }
            String arquivoAbrir = "";
            boolean somenteChave = false;
            String[] nomesUltXML = Utils.lerArquivosMesmaExt(".xml", new ArrayList<>(), context);
            StringBuffer retorno_raw = new StringBuffer();
            // Null names and names without "CFe" become "" so the contains and isEmpty checks
            // below need no null test.
            for (int i = 0; i < nomesUltXML.length; i++) {
                if (nomesUltXML[i] == null) {
                    nomesUltXML[i] = "";
                } else if (!nomesUltXML[i].contains("CFe")) {
                    nomesUltXML[i] = "";
                }
            }
            // A given access key is looked up first in every branch. If no file matches, -52 is
            // thrown before the parameter combination is checked.
            if (!chaveAcesso.trim().isEmpty()) {
                for (int i = 0; i < nomesUltXML.length; i++) {
                    if (nomesUltXML[i].contains(chaveAcesso)) {
                        arquivoAbrir = nomesUltXML[i];
                        break;
                    }
                }
                if (arquivoAbrir.trim().isEmpty()) {
                    throw new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + chaveAcesso);
                }
            }


            // The accepted combinations are: nothing (last issued CFe, from chaveConsulta); key
            // only; number, series and key together; number and series. Anything else, such as
            // number without series, gives -99.
            if (numCupom.trim().isEmpty() && (serie.trim().isEmpty() &&
                    chaveAcesso.trim().isEmpty())) {

                //reimprimir ultimo cupom emitido
                String strChaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

                for (int i = 0; i < nomesUltXML.length; i++) {
                    if (nomesUltXML[i].contains(strChaveConsulta)) {
                        arquivoAbrir = nomesUltXML[i];
                        break;
                    }
                }
                if (arquivoAbrir.trim().isEmpty()) {
                    throw new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + chaveAcesso);
                }

            } else if (numCupom.trim().isEmpty() && (serie.trim().isEmpty() &&
                    !chaveAcesso.trim().isEmpty())) {
                // arquivo ja localizado pela chave de acesso
                somenteChave = true;
            } else if (numCupom.trim().isEmpty() == false && (serie.trim().isEmpty() == false &&
                    chaveAcesso.trim().isEmpty() == false)) {
                //confere numero, serie e chave com o arquivo encontrado
                String serieCFe = arquivoAbrir.substring(25, 34);
                String numeroCFe = arquivoAbrir.substring(34, 40);
                if (numCupom.equals(numeroCFe) && serie.equals(serieCFe) && arquivoAbrir.contains(chaveAcesso)) {
                } else {
                    throw new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero e/ou Chave de Acesso");
                }
            } else if (numCupom.trim().isEmpty() == false && serie.trim().isEmpty() == false) {
                for (int i = 0; i < nomesUltXML.length; i++) {
                    if (!nomesUltXML[i].isEmpty()) {
                        String serieCFe = nomesUltXML[i].substring(25, 34);
                        String numeroCFe = nomesUltXML[i].substring(34, 40);
                        if (serieCFe.equals(serie) && numeroCFe.equals(numCupom)) {
                            arquivoAbrir = nomesUltXML[i];
                            break;
                        }
                    }
                }
                if (arquivoAbrir.isEmpty()) {
                    throw new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero");
                }
            } else {
                throw new TelleviaException(-99, "Parametros informados incorretamente");
            }

            //arquivoAbrir contem o nome do arquivo XML a ser lido e interpretado

            byte[] byteArray;
            try {
                byteArray = Utils.lerArquivoBytes(arquivoAbrir, context);
            } catch (TelleviaException e) {
                // When only the key was given, the error names the key rather than the file.
                if (somenteChave)
                    throw new TelleviaException(-52, "Erro ao carregar CFe " + chaveAcesso);
                throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: "+arquivoAbrir);
            }
            String identificacaoCFe = somenteChave ? chaveAcesso : arquivoAbrir;
            String xmlString = null;
            try {
                // ISO-8859-1 is a charset every Java platform must support, so this conversion
                // does not fail in practice.
                xmlString = new String(byteArray, "ISO-8859-1");
            } catch (UnsupportedEncodingException uee) {
                throw new TelleviaException(-1, "Erro ao converter array de bytes" + identificacaoCFe + " em string: "+uee.toString());
            }
            // The file's content, not its name, picks the layout. <CFe> is tested before
            // <CFeCanc>.
            if (xmlString.contains("<CFe>")) {
                //possivel CFe
                sat.gerarArquivoFormatado_Sat(arquivoAbrir, retorno_raw);
                Log.d("Layout Gerado","OK");
            }else if (xmlString.contains("<CFeCanc>")) {
                // possivel CFeCanc
                sat.gerarArquivoFormatadoCanc_Sat(arquivoAbrir, retorno_raw);
                Log.d("Layout Gerado","OK");
            }else{
                throw new TelleviaException(-1, "XML correspondente ao CFe "+identificacaoCFe+" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
            }



            String retorno_imp;
            String impressora =Utils.pesquisarValor("CONFIGURACAO\\Impressora",2, context);
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") || impressora.equals("TECTOY") ||
                    impressora.equals("Q4") || impressora.equals("TECTOY_80")) {
                retorno_imp = Utils.retirarAcentuacao(retorno_raw.toString());
            } else {
                retorno_imp = retorno_raw.toString();
            }

            String imprimir = retorno_imp;
            String qrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
            int codigo;
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380")) {
                if (qrcodeBMP.equals("1")) {
                    int POS_QRCODE = imprimir.indexOf("QRCODEBMP");
                    String comandoImpressao1 = imprimir.substring(0, POS_QRCODE);
                    String comandoImpressao2 = imprimir.substring(POS_QRCODE + "QRCODEBMP".length());
                    String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);
                    codigo = enviarComando(comandoImpressao1);
                    try {
                        fnImprimirQrcodeBMP(urlQRCode);
                    } catch (WriterException e) {
                    }
                    codigo = enviarComando(comandoImpressao2);
                } else {
                    codigo = enviarComando(imprimir);
                    codigo = enviarComando("\u001bm");
                }
            }else{
                codigo = enviarComando(imprimir);
                codigo = enviarComando("\u001bm"); // fnAcionarGuilhotina
            }
            // Only the last send decides the result. This method returns 1 on success and 0
            // otherwise, the reverse of enviarComando's 0 for success.
            if(codigo == 0)
                return 1;
            else
                return 0;
        } catch (TelleviaException telleviaException) {
            throw telleviaException;
        }
    }

    public void TEF() {
    }

    public void TEF_M10() {
    }

    public int getTimeout() {
        return iTimeout;
    }

    public void setTimeout(int iTimeout) {
        this.iTimeout = iTimeout;
    }

    /**
     * comm receives the same context, so comm must already exist when this is called.
     */
    public void setContext(Context context) {
        this.context = context;
        comm.setContext(context);
    }

    /**
     * The object stored here is passed to abrirComunicacao during cancellation. This method always
     * returns 1.
     */
    public int iniciarSatEPSON(SatGerLib objSatGetecEpson){
        this.objSatGetecEpson = objSatGetecEpson;
        return 1;
    }

    public int iniciarSatSWEDA(DLLSATSERIAL objLibSWEDA){
        this.objSweda = objLibSWEDA;
        return 1;
    }

    public int iniciarSatDimep(DimepSat objLibDimep){
        this.objDimep = objLibDimep;
        return 1;
    }

    public int iniciarComunicacao() {
        this.log(1, "iniciarComunicacao()");
        try {
            // The PrinterManager is created once and reused, but onPrinterStart runs on every
            // call, before comm.iniciar.
            if (mPrinterManager == null)
                mPrinterManager = new PrinterManager(context, this);
            mPrinterManager.onPrinterStart();
            comm.iniciar();
        } catch (TelleviaComunicacaoException telleviaComunicacaoException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "iniciarComunicacao(-1)");
                return -1;
            } else {
                this.log(16, "iniciarComunicacao(" + telleviaComunicacaoException.getMessage() + ")");
                throw telleviaComunicacaoException;
            }
        }
        this.log(16, "iniciarComunicacao(0)");
        return 0;
    }

    public int fecharComunicacao() {
        this.log(1, "fecharComunicacao()");
        try {
            comm.fechar();
        } catch (TelleviaComunicacaoException telleviaComunicacaoException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "fecharComunicacao(-1)");
                return -1;
            } else {
                this.log(16, "fecharComunicacao(" + telleviaComunicacaoException.getMessage() + ")");
                throw telleviaComunicacaoException;
            }
        }
        this.log(16, "fecharComunicacao(0)");
        return 0;
    }

    /**
     * Folds every character into one byte by XOR, masked to 0..255, and returns three chars: the
     * checksum, then 13 if the checksum is 0, 27, 28 or 29 (otherwise 0), then 0. Example: "AB"
     * gives 0x41 ^ 0x42 = 3, so {3, 0, 0}; an empty string gives {0, 13, 0}.
     */
    public String checkSum(String comando) {
        char[] input = comando.toCharArray();
        long xor = 0L;
        char[] saida = new char[3];
        for (int i = 0; i < comando.length(); i++) {
            xor = (input[i] ^ xor) & 0xFF;
        }
        saida[0] = (char) xor;
        saida[1] = (char) 0;
        saida[2] = (char) 0;
        if (xor == 27 || xor == 28 || xor == 29 || xor == 0) {
            saida[1] = (char) 13;
        }
        return new String(saida);
    }

    /**
     * Opens the link on demand and resets comm.produto to 0 before each write. preDispatch and
     * posDispatch bracket the write with dispatchEnvio. Returns 0 on success; a write that reports
     * failure raises TelleviaException.
     */
    public int enviarComando(String comando) {
        boolean resposta = true;
        this.log(1, LogCallFormatter.build("enviarComando(", comando, ")"));
        try {
            if (!comm.isConnected())
                comm.iniciar();
            comm.produto = 0;
            preDispatch(dispatchEnvio);
            resposta = comm.escreverDados(comando);
            posDispatch(dispatchEnvio);
            if(!resposta)
                throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
        } catch (TelleviaComunicacaoException telleviaComunicacaoException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "enviarComando(" + telleviaComunicacaoException.getCode() + ")");
                return telleviaComunicacaoException.getCode();
            } else {
                this.log(16, "enviarComando(" + telleviaComunicacaoException.getMessage() + ")");
                throw telleviaComunicacaoException;
            }
        }

        if (resposta) {
            this.log(16, "enviarComando(0)");
            return 0;
        } else {
            this.log(16, "enviarComando(-1)");
            return -1;
        }
    }


    /**
     * Método responsável por envia comando de acordo com o tipo padrão da
     * Comunicação
     *
     * @param pszComando
     *            comando a enviar (aceita as tags de formatação)
     * @return int 0=ok!/-1=erro
     */
    public int enviarComandoDual(String pszComando) {
        // Debug
        log(1, "enviarComandoDual(" + pszComando + ")");

        boolean bRetorno = false;
        try {
            // The connection is opened on first use, so callers need not connect before sending.
            if (!comm.isConnected()) {
                comm.iniciar();
            }
            comm.produto = 0;
            preDispatch(dispatchEnvio);
            Formatacao fmt = new Tellevia(context);
            String rawbody = pszComando;

            //Formatar o comando para enviar o arquivo no formato correto 
            rawbody = rawbody.replace("<b>", fmt.negritoLiga)
                             .replace("</b>", fmt.negritoDesliga)
                             .replace("<s>", fmt.sublinhadoLiga)
                             .replace("</s>", fmt.sublinhadoDesl)
                             .replace("<ce>", fmt.centLiga)
                             .replace("</ce>", fmt.centDesliga)
                             .replace("<c>", fmt.condLiga)
                             .replace("</c>", fmt.condDesl)
                             .replace("<l>", "\n")
                             .replace("</l>", "");

            bRetorno = comm.escreverDados(rawbody);
            posDispatch(dispatchEnvio);
        } catch (TelleviaComunicacaoException e) {
            // Exceptions are rethrown unless TRATAEXCECAO is exactly "FALSE". The map must hold
            // that key, since every error path here reads it.
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // Debug
                log(16, "enviarComandoDual(" + e.getMessage() + ")");

                // Throw
                throw e;
            }
            bRetorno = false;
        }
        if (bRetorno) {
            // Debug
            log(16, "enviarComandoDual(0)");

            // Return
            return 0;
        } else {
            // Debug
            log(16, "enviarComandoDual(-1)");

            // Return
            return -1;
        }
    }

    /**
     * Método responsável por ler a resposta do comando enviado
     *
     * @param pszResposta
     *            Recebe o que o equipamento enviar
     * @return int 0 em caso de sucesso, -1 ou o código de erro em caso de falha
     */
    public int respostaComando(char[] pszResposta) {
        boolean bRetorno = false;

        // Debug
        log(1, "respostaComando()");

        try {
            preDispatch(dispatchResposta);

            bRetorno = comm.lerDados(pszResposta);

            posDispatch(dispatchResposta);

            // A failed read is turned into a TelleviaException with code -1, so it follows the same
            // TRATAEXCECAO rule as other errors.
            if (!bRetorno) {
                throw new TelleviaException(-1,
                                "Erro encontrado: Erro ao ler resposta do comando");
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // Debug
                log(1, "respostaComando(" + e.getCode() + ")");

                // Return
                return e.getCode();
            } else {
                // Debug
                log(16, "respostaComando(" + e.getMessage() + ")");

                // Throw
                throw e;
            }

        }

        if (bRetorno) {
            // Debug
            log(16, "respostaComando(0" + ", " 
                                + Utils.fnCharToString(pszResposta) + ")");

            // Return 0
            return 0;
        } else {
            // Debug
            log(16, "respostaComando(-1)");

            // Return -1
            return -1;
        }
    }

    /**
     * Método responsável por enviar o comando e responder
     *
     * @param pszComando
     *            comando a enviar
     * @param pszResposta
     *            recebe a resposta do equipamento
     * @return int 0 em caso de sucesso ou o código de erro
     */
    public int enviarResponderComando(String pszComando, char[] pszResposta) {
        String tipoComunicacao = null;

        // Debug
        log(1, "enviarResponderComando(" + pszComando + ", )");

        int iRetorno = 0;
        iRetorno = enviarComando(pszComando);
        tipoComunicacao = this.comm.getPszTipoComunicacao();

        try {
            // Bluetooth links get a 200 ms pause between sending and reading. A null communication
            // type is swallowed by the catch and simply skips the pause.
            if (tipoComunicacao.equals("BLUETOOTH")) {
                Thread.sleep(200);
            }
        } catch (Exception e) {
        }

        // The reply is read only if sending succeeded. Otherwise the send code is returned and
        // pszResposta is not read into.
        if (iRetorno == 0) {
            iRetorno = respostaComando(pszResposta);
        }
        // Debug
        log(16, "enviarResponderComando(" + iRetorno + ", "
                        + Utils.fnCharToString(pszResposta) + ")");

        // Return
        return iRetorno;
    }

    public int retornarStatusConexao() {
        int iRetorno = 0;
        // Debug
        log(1, "retornarStatusConexao()");

        // When both NFCe and SAT are set, the printer itself is queried. Otherwise only the link
        // state counts: -1 when disconnected, 0 when connected.
        if ((nf != null) && (sat != null)) {
            iRetorno = fnVerificaImpressora();
        } else {
            if (!comm.isConnected()) {
                iRetorno = -1;
            } else {
                iRetorno = 0;
            }
        }
        // Debug
        log(16, "retornarStatusConexao(" + iRetorno + ")");

        return iRetorno;
    }


    /**
     * Método que retorna os parâmetros solicitados para o usuário.
     * Formato da string de configuração:
     * <p>
     * "@FRAMEWORK(CHAVE1,CHAVE2)" e/ou "@BLUETOOTH(...)", "@SERIAL(...)",
     * "@SOCKET(...)", "@USB(...)"
     *
     * @param pszParametro
     *            chaves de parâmetros
     *
     * @param pszValor
     *            array de valores
     * @return int codigo de erro (0 = OK!)
     */
    public int retornarParametros(String pszParametro, String[] pszValor) {
        // Debug
        log(1, "retornarParametros(" + pszParametro + ", )");

        int iRetorno = 0, iIndiceRetorno = 0;

        try {
            if (pszParametro.trim().startsWith("@")) {
                // The text is split on '@', ';' and spaces. The piece before the first '@' is
                // empty, so scanning starts at index 1. For "@FRAMEWORK(A,B)" the keys A and B are
                // read.
                String result[] = pszParametro.split("[@; ]+");
                int iCountConfig = result.length;
                for (int i = 1; i < iCountConfig; i++) {
                    if (!result[i].trim().equals("")) {
                        if ((result[i].indexOf("(") != -1) && (result[i].indexOf(")") != -1)) {
                            if (result[i].startsWith("FRAMEWORK")) {
                                String params[] = result[i].substring(result[i].indexOf("(") + 1).split("[(),]+");
                                // Values go into pszValor in request order across all blocks, so
                                // the caller's array needs one slot for each key requested.
                                for (int x = 0; x < params.length; x++) {
                                    if (!params[x].trim().equals("")) {

                                        String valor = mpConstFramework.get(params[x]);
                                        if (valor != null) {
                                            pszValor[iIndiceRetorno] = valor;
                                            iIndiceRetorno++;
                                        } else {
                                            throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '"
                                                            + params[x]
                                                            + "' no identificador de configuracao @FRAMEWORK");
                                        }
                                    }
                                }
                            } else if (result[i].startsWith("BLUETOOTH") || result[i].startsWith("SERIAL") || result[i].startsWith("SOCKET") || result[i].startsWith("USB")) {
                                String params[] = result[i].substring(result[i].indexOf("(") + 1).split("[(),]+");
                                for (int x = 0; x < params.length; x++) {
                                    if (!params[x].trim().equals("")) {
                                        String valor = comm.getParameter(params[x]);
                                        if (valor != null) {
                                            pszValor[iIndiceRetorno] = valor;
                                            iIndiceRetorno++;
                                        } else {
                                            throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '"
                                                            + params[x]
                                                            + "' no identificador de configuracao @FRAMEWORK");
                                        }
                                    }
                                }
                            } else {
                                throw new TelleviaException(
                                                "Configuracao incorreta ou inexistente [ "
                                                                + result[i] + " ]");
                            }
                        } else {
                            throw new TelleviaComunicacaoException(
                                            "Parametro incorreto. Nao foi identificado o '(' e o ')' que "
                                                            + "delimitam o identificador de configuracao @FRAMEWORK");
                        }
                    }
                }
            } else {
                throw new TelleviaException(
                                "Parametro invalido, deve iniciar por @.");
            }
        } catch (TelleviaException e) {
            // If TRATAEXCECAO is set to FALSE, errors become -1. Otherwise they are logged and
            // thrown, with exceptions of other types wrapped in a TelleviaException.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = -1;
            } else {
                log(16, "retornarParametros(" + e.getMessage() + ")");

                throw e;
            }
        } catch (Exception e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = -1;
            } else {
                log(16, "retornarParametros (" + e.getMessage() + ")");

                throw new TelleviaException("Erro ao pegar os parametros [ " + e.getMessage() + " ]");
            }
        }
        if (iRetorno == 0) {
            // Debug
            log(16, "retornarParametros(" + iRetorno + ", "
                                + Arrays.toString(pszValor) + ")");

            // Return
            return iRetorno;
        } else {
            // Debug
            log(16, "retornarParametros(" + iRetorno + ")");

            // Return
            return -1;
        }
    }

    /**
     * Método responsável por retornar o parâmetro de configuração solicitado
     * referente ao @FRAMEWORK
     *
     * @param pszConfig
     *            constante da configuração do Framework a ser retornado
     *
     * @return String valor do parâmetro de configuração
     */
    public String retornarParametroFramework(String pszConfig) {
        if (pszConfig == null) {
            return null;
        }
        if (mpConstFramework.containsKey(pszConfig)) {
            return mpConstFramework.get(pszConfig);
        } 
        else {
            return null;
        }
    }

    /**
     * Método responsável por retornar o parâmetro de configuração solicitado
     * 
     * @param pszConfig
     *            chave do parâmetro de comunicação
     * @return valor do parâmetro ou null se não encontrado
     */
    public String retornarParametroComunicacao(String pszConfig) {
        if (pszConfig == null) {
            return null;
        }
        try {
            // Lookup errors come back as null, the same as missing keys.
            return comm.getParameter(pszConfig);
        } catch (TelleviaComunicacaoException e) {
            return null;
        }
    }

    /**
     * Método responsável por imprimir bitmap's
     *
     * @param idLogo
     *            caminho do arquivo de imagem
     * @param itipo
     *            modelo da impressora
     * @return retorna 1 caso dê certo e -1 se der errado
     */

    public int imprimirImagem(String idLogo, ModeloImpressora itipo) {
        try {
            Bitmap bitLogo = null;
            ModeloImpressora DELTA = ModeloImpressora.DR800;
            ModeloImpressora NOVO = ModeloImpressora.MP4200;

            // Only DR800 and MP4200 are handled. Any other model, or any exception along the way,
            // returns -1; success returns 1.
            if ((itipo == DELTA) || (itipo == NOVO)) {
                bitLogo = BitmapFactory.decodeFile((idLogo));
                bitLogo = scaleImage(bitLogo);
                if (itipo == DELTA) {
                    enviarComando(printBitmapDR800(bitLogo, 0));
                }
                if (itipo == NOVO) {
                    enviarComando(printBitmapMP4200(bitLogo, 0));
                }

                // Three line feeds are sent, then ESC m (1B 6D), the ESC/POS partial cut.
                String salto = new String("\n \n \n");
                enviarComando(salto.getBytes());
                byte[] vetorpuro = new byte[2];
                vetorpuro[0] = 0x1B;
                vetorpuro[1] = 0x6D;
                enviarComando(vetorpuro);

            } else {
                Log.e("IT4R", "Modelo de impressora não suportado");
                return -1;
            }

        } catch (Exception e) {
            return -1;
        }
        return 1;
    }

    /**
     * Converte o bitmap em imagem monocromática e a envia com o comando
     * raster GS v 0.
     *
     * @param idLogo
     *            caminho do arquivo de imagem
     * @return 0 em caso de sucesso, -1 em caso de erro
     */
    public int eImprimirBMPTecToy(String idLogo) {
        Bitmap image = null;
        try {
            image = BitmapFactory.decodeFile(idLogo);
            int width = image.getWidth();
            int height = image.getHeight();
            // These are the bits missing up to the next byte boundary. For example, a width of 100
            // leaves 4, so four "0" bits are appended to every row.
            int sobra = width % 8;
            String resto = "";
            if (sobra > 0) {
                int C = 8 - sobra;
                int AT = 0;
                while (AT < C) {
                    resto += "0";
                    AT += 1;
                }
            }
            List<String> binaryImage = new ArrayList<String>();
            for (int y = 0; y < height; ++y) {
                StringBuffer line = new StringBuffer();
                for (int x = 0; x < width; ++x) {
                    int pixel;
                    try {
                        pixel = image.getPixel(x, y);
                    } catch (Exception e) {
                        return -1;
                    }
                    int red = (pixel >> 16) & 0xFF;
                    int green = (pixel >> 8) & 0xFF;
                    int blue = (pixel) & 0xFF;
                    try {
                        // A pixel is left blank only when red, green and blue all exceed 160.
                        // Anything darker becomes a printed dot (bit 1), and alpha is ignored.
                        if ((red > 160) && (green > 160) && (blue > 160)) {
                            line.append("0");
                        } else {
                            line.append("1");
                        }
                    } catch (Exception e) {
                        return -1;
                    }
                }
                if (sobra > 0) line.append(resto);
                binaryImage.add(line.toString());
            }
            // Each row of bits is turned into hex text, which hexList2Byte then converts into the
            // raw bytes that follow the header.
            List<String> StringHexaDecimal = binaryListToHexStringList(binaryImage);

            //Conveter para USHORT
            String comando = "1D763030";
            String NumeroBytes;
            //largura em bits para largura em bytes
            if (width % 8 == 0) {
                NumeroBytes = Integer.toHexString(width / 8);//Pega o quociente
            } else {
                NumeroBytes = Integer.toHexString((width / 8) + 1);//Pega o quociente
            }

            // Only the low byte is filled and the high byte is fixed at "00", so a width above 255
            // bytes (2040 dots) is refused with -1.
            if (NumeroBytes.length() > 2) {
                //tamanho maior que o permitido
                Log.e("TECTOY", "LARGURA MAIOR QUE O PERMITIDO");
                return -1;
            } else if (NumeroBytes.length() == 1) {
                NumeroBytes = "0" + NumeroBytes;
            }
            //Tratar o MSB
            NumeroBytes += "00";

            String NumeroBitsAltura = Integer.toHexString(height);
            // The height has the same single-byte limit of 255 rows. For example, 50 rows become
            // "32" then "00".
            if (NumeroBitsAltura.length() > 2) {
                //tamanho maior que o permitido
                Log.e("TECTOY", "ALTURA MAIOR QUE O PERMITIDO");
                return -1;
            } else if (NumeroBitsAltura.length() == 1) {
                NumeroBitsAltura = "0" + NumeroBitsAltura;
            }
            //Tratar o MSB
            NumeroBitsAltura += "00";
            List<String> Final = new ArrayList<String>();

            Final.add(comando + NumeroBytes + NumeroBitsAltura);
            Final.addAll(StringHexaDecimal);
            byte[] AFIN = hexList2Byte(Final);
            enviarComando(AFIN);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int eCarregarLogoBMP(String pszNomeBmp) {
        int iRetorno = 0;
        // Debug
        log(1, "eCarregarLogotipo(" + pszNomeBmp + ")");
        try {
            byte[] pszTrataRetorno = new byte[8096];

            if (bmp == null) {
                bmp = new BMP();
            }

            int valorLogo = bmp.fnCarregarLogoBMP(pszNomeBmp, pszTrataRetorno);
            // A loader result of 1 means a command is ready to send. The result then becomes 1
            // when it is sent and 0 when enviarComando reports -1. Any other loader value is
            // returned unchanged.
            if (valorLogo == 1) {
                int check = enviarComando(pszTrataRetorno);
                // Verificar o retorno do comando
                if (check == -1) {
                    iRetorno = 0;
                } else {
                    iRetorno = 1;
                }
            } else {
                iRetorno = valorLogo;
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "eCarregarLogotipo(" + e.getCode() + ")");

                // Return
                return e.getCode();
            } else {
                log(16, "eCarregarLogotipo(" + e.getMessage() + ")");
                throw e;
            }

        }
        log(16, "eCarregarLogotipo(" + iRetorno + ")");

        return iRetorno;
    }

    /***
     * Metodo responsavel por enviar e receber comandos FS sem o auxilio da
     * classe Dual.
     *
     * @param pszTipo
     *            tipo do comando (F, R ou C)
     * @param pszComand
     *            comando; os tres primeiros digitos formam o codigo do comando
     * @param pszResposta
     *            recebe a resposta do equipamento
     *
     * @return int - retornado pelo comando Enviado
     */
    public int enviarComando_FS(String pszTipo, String pszComand, char[] pszResposta) {
        // Every FS frame starts with character 28 (FS), then the type letter, then the command
        // code as a single char, then the checksum.
        char cMsgUser = (char) 28;

        String cFinal = "";
        String strResposta = "";

        String strErro = "Impressora recebeu o comando mas retornou erro. [Retorno : ";
        String strExcRet = "Impressora obteve um erro na recepcao e nao pode completar a resposta. [Retorno : ";

        try {
            int iRetorno = 0;
            // The first three digits are read as a decimal number and sent as one char. For
            // example, "216..." sends char 216 followed by the rest of the text.
            char cCmd = (char) Integer.parseInt(pszComand.substring(0, 3));
            String sCmd = pszComand.substring(3);
            cFinal = cMsgUser + pszTipo + cCmd + sCmd;
            String strCheckSum = checkSum(cFinal);

            iRetorno = enviarComando(cFinal + strCheckSum);

            if (iRetorno == 0) {
                // The product flag is set to 1 only after a successful send and before the read;
                // enviarComandoDual sets it back to 0.
                comm.produto = 1;
                iRetorno = respostaComando(pszResposta);
            }

            strResposta = new String(pszResposta);

            // The reply must contain ':' followed by a five-digit status. Without ':' the reply
            // counts as incomplete and is reported with code -1.
            int indiceRetorno = strResposta.indexOf(":");

            if (indiceRetorno == -1) {
                throw new TelleviaECFException(-1, strExcRet + new String(pszResposta) + "]");
            }

            strResposta = strResposta.substring(indiceRetorno);

            // Any status other than 00000 raises an error carrying that five-digit code. Type R
            // replies are exempt and are not checked here.
            if (!strResposta.startsWith(":00000") && !pszTipo.equals("R")) {
                String strCodigoErro = strResposta.substring(1, 6);
                int codigoErro = Integer.parseInt(strCodigoErro);

                throw new TelleviaECFException(codigoErro, strErro + new String(pszResposta) + "]");
            }

            // When the character after the five-digit status is '4', type F commands wait in
            // aguardaCompactacao and return its result.
            if (strResposta.charAt(0) == ':' && strResposta.charAt(6) == '4') {
                if (cFinal.length() > 2) {
                    if (pszTipo.equals("F")) {
                        iRetorno = aguardaCompactacao(pszResposta);
                    }
                }
            }
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            throw e;
        }
    }

    public int enviarComando_FS_F(String pszComand, char[] pszResposta) {
        return enviarComando_FS("F", pszComand, pszResposta);
    }

    public int enviarComando_FS_R(String pszComand, char[] pszResposta) {
        return enviarComando_FS("R", pszComand, pszResposta);
    }

    public int enviarComando_FS_C(String pszComand, char[] pszResposta) {
        return enviarComando_FS("C", pszComand, pszResposta);
    }

    public void eCarregarBitmapPromocional_ECF(String idLogo, String posicao, String idProg) {
        /** 
         * Converter o bitmap para valores 
         * */
        try {
            byte[] idArquivo = Utils.lerArquivoBytes(idLogo, context);
            int count = idArquivo.length;
            String FS = "";
            int[] bmparray = new int[count];
            char[] TMP = new char[100];
            int cont = 0;

            for (int i = 0; i < idArquivo.length; i++) {
                byte valor = idArquivo[i];
                if (valor < 0) {
                    bmparray[i] = valor + 256;
                } else {
                    bmparray[i] = valor;
                }
            }

            // Bytes 18–21 and 22–25 of the BMP header hold the width and height as little-endian
            // 32-bit values. They are rebuilt by joining the hex digits of each byte from the most
            // significant down. For 188 (BC 00 00 00) this gives "000bc", which is 188.
            int LOWWIDTH = (bmparray[18]);
            int HIGHWIDTH = (bmparray[19]);
            int LOWWIDTH2 = (bmparray[20]);
            int HIGHWIDTH2 = (bmparray[21]);
            int LOWHEIGHT = (bmparray[22]);
            int HIGHHEIGHT = (bmparray[23]);
            int LOWHEIGHT2 = (bmparray[24]);
            int HIGHHEIGHT2 = (bmparray[25]);
            //Width
            String adjusted = Integer.toHexString(HIGHWIDTH2) + Integer.toHexString(LOWWIDTH2) + Integer.toHexString(HIGHWIDTH) + Integer.toHexString(LOWWIDTH);
            Integer realWidth = Integer.valueOf(adjusted, 16);
            //Height
            adjusted = Integer.toHexString(HIGHHEIGHT2) + Integer.toHexString(LOWHEIGHT2) + Integer.toHexString(HIGHHEIGHT) + Integer.toHexString(LOWHEIGHT);
            Integer realHeight = Integer.valueOf(adjusted, 16);
            int total = idArquivo.length;
            // The file size divided by the height approximates the stored row length, including
            // the BMP padding of rows to 4 bytes. For 188x157 a row holds 24 bytes, the file is 62
            // + 24*157 = 3830 bytes, and 3830 / 157 = 24.
            int bytesperline = (total / realHeight);
            // The width is rounded up to whole bytes, and FINAL masks the unused low bits of the
            // last byte of each row. For a width of 188 this gives 24 columns with 4 spare bits,
            // so FINAL = 0xF0.
            int numcol = realWidth / 8;
            int y = realWidth % 8;
            char FINAL = 0xFF;
            if (y > 0) {
                numcol += 1;
                //Mascarar o byte
                FINAL = (char) ((~(0xFF >> y)) & 0xFF);
            }
            boolean Invertido = true;
            // Como o Windows em valores negativos usam "reversed order".
            if (realHeight < 0) {
                Invertido = false;
                realHeight = realHeight * -1;
            }

            int[] bmparrayFlip = new int[idArquivo.length];
            //Inverter os bits dos pixels a partir do inicio dos dados da imagem
            for (int bincont = 62; bincont < idArquivo.length; bincont++) {
                int KBYTE = (~bmparray[bincont]);
                if (KBYTE < 0) {
                    KBYTE = KBYTE + 256;
                }
                bmparrayFlip[bincont - 62] = KBYTE;
            }
            //Invertendo o bitmap (linhas gravadas de baixo para cima).
            if (Invertido) {
                for (int i = realHeight - 1; i >= 0; i--) {
                    for (int j = 0; j < numcol; j++) {
                        // For exactly 188x157 the source is read 14 bytes further on. Rows with an
                        // index above height-11, or of 1 or less, are sent as zero.
                        if (realWidth == 188 && realHeight == 157) {
                            if (i <= realHeight - 11 && i > 1) {
                                bmparray[cont] = bmparrayFlip[i * bytesperline + j + 14];
                            } else {
                                bmparray[cont] = 0;
                            }
                        } else {
                            bmparray[cont] = bmparrayFlip[i * bytesperline + j];
                        }
                        if (j == (numcol - 1)) {
                            bmparray[cont] &= FINAL;
                        }
                        // Each data byte is sent as three decimal digits, so FS grows by three
                        // characters per byte.
                        FS += String.format("%03d", bmparray[cont++]);
                    }
                }
            }
            // These are fixed-width decimal fields. Position takes 2 digits, the program id 3
            // digits and the length 4 digits (data bytes plus 5). Width in dots and height follow
            // as high-byte and low-byte values of 3 digits each. The extra argument passed to
            // format is not used by the pattern.
            String POS = String.format("%02d", Integer.valueOf(posicao));
            String ID = String.format("%03d", Integer.valueOf(idProg));
            String LT = String.format("%04d", cont + 5, Integer.valueOf(16));
            String AL = String.format("%03d", (numcol * 8) >> 8);
            String AP = String.format("%03d", (((numcol * 8) & 0xFF)));
            String H1 = String.format("%03d", realHeight >> 8);
            String H2 = String.format("%03d", ((realHeight) & 0xFF));
            // This is sent as FS command 216 of type C. The reply lands in the 100-char TMP buffer
            // and is not checked here.
            enviarComando_FS_C("216" + POS + LT + AL + AP + H1 + H2 + ID + FS, TMP);

        } catch (TelleviaException e) {
            throw new TelleviaException("Erro ao carregar bitmap: " + e.getMessage());
        }
    }

    /**
     * Metodo responsavel por carrregar os parametros de comunicação
     *
     * @param pszConfig
     *            string contendo a configuração
     *
     *            Layout: identificador de comunicacao iniciado por '@'
     *            seguido dos valores entre '(' e ')', podendo conter
     *            tambem o identificador @FRAMEWORK(...)
     *
     * @return int 0 em caso de sucesso, -1 em caso de erro de configuração
     */
    public int confParametros(String pszConfig) {
        // Debug
        log(1, "confParametros(" + pszConfig + ")");
        try {
            if (pszConfig.startsWith("@")) {
                String strFramework = "@FRAMEWORK";
                int initFramework = pszConfig.indexOf(strFramework);
                if (initFramework != -1) {
                    // The @FRAMEWORK block runs up to its first ')' and is applied before the
                    // communication block.
                    String pszFramework = pszConfig.substring(initFramework);

                    int finIndex = pszFramework.indexOf(")");
                    int initIndex = pszFramework.indexOf("(");

                    if ((finIndex == -1) || (initIndex == -1)) {
                        throw new TelleviaComunicacaoException(
                                        "Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao @FRAMEWORK");
                    }
                    definirValorFramework(pszFramework.substring(0, finIndex + 1));
                }

                // The @FRAMEWORK block is removed. When it is at the start, everything up to the
                // first ')' is dropped. When it is elsewhere, everything from it onward is
                // dropped, so a communication block must come before it.
                if (initFramework != -1) {
                    if (initFramework == 0) {
                        pszConfig = pszConfig.substring(pszConfig.indexOf(")") + 1);
                    } else {
                        pszConfig = pszConfig.substring(0,
                                        pszConfig.indexOf(strFramework));
                    }
                }

                String strConf = "@";
                int initComunicacao = pszConfig.indexOf(strConf);
                // Only the first identifier, up to the first ')', is used as the communication
                // block.
                if (initComunicacao != -1) {
                    int iAbertura = pszConfig.indexOf("(");
                    int iFechamento = pszConfig.indexOf(")");

                    if ((iAbertura == -1) || (iFechamento == -1)) {
                        throw new TelleviaComunicacaoException(
                                        "Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador "
                                                        + "de configuracao de Comunicacao.");
                    }

                    iFechamento = pszConfig.indexOf(")");
                    String pszComunicacao = pszConfig.substring(initComunicacao, iFechamento + 1);

                    Map<String, String> mpConstComunicacao = new HashMap<String, String>();
                    definirValorComunicacao(mpConstComunicacao, pszComunicacao);

                    // An existing connection object is updated key by key; otherwise (no link, or the
                    // default one) a new one is created from these values.
                    if (comm != null && comm != AComunicacao.COMUNICACAO_PADRAO) {
                        for (String key : mpConstComunicacao.keySet()) {
                            definirValorComunicacao(key, mpConstComunicacao.get(key));
                        }
                    } else {
                        comm = AComunicacao.getComunicacao(getContext(), mpConstComunicacao);
                    }
                    blFlagAplicaComunicacao = true;
                }

                // posDispatch runs with the parameter dispatch even when no communication block
                // was given.
                posDispatch(dispatchParametro);
            } else {
                throw new TelleviaComunicacaoException(
                                "Nao foi identificado um identificador de configuracao inciado por '@'.");
            }
        } catch (TelleviaComunicacaoException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // Debug
                log(16, "confParametros(-1)");

                // Return
                return -1;
            } else {
                // Debug
                log(16, "confParametros(" + e.getMessage() + ")");

                // Throw
                throw e;
            }

        }
        // Debug
        log(16, "confParametros(0)");

        return 0;
    }


    /**
     * Metodo responsável por resetar o log de comunicação
     */
    public int resetarLog() {
        return this.logMemoria.resetarLog();
    }

    /**
     * Retornar o log de comunicação.
     *
     * @param log - para armazenar o log.
     */
    public int mostrarLog(String[] log) {
        return this.logMemoria.mostrarLog(log);
    }

    /**
     * This is the entry point for the NFC-e and printing calls. Each public method returns an int
     * status or throws, depending on the TRATAEXCECAO setting in mpConstFramework.
     */

    public int iImprimirTexto_DUAL( String pszTexto) {
        log(1, LogMessageBuilder.build("iImprimirTexto_DUAL(", pszTexto, ")"));
        int utilsIImprimirTexto;
        String qrCode = null;
        String cmdFooter = null;

        try {
            // nf is created here directly when absent, without construtorNFCe() and without
            // changing iniciadoNFCe.
            if(nf == null){
                nf = new NFCe(context);
            }
            // The auxiliary XML is generated even on this print path, before anything is sent.
            nf.GerarXmlAuxiliar();

            // separa o texto anterior, o conteudo da tag <qrcode> e o texto posterior
            if (pszTexto.contains("<qrcode>") && pszTexto.contains("</qrcode>")) {
                // Only the first <qrcode> and the first </qrcode> are used. Text before the
                // opening tag is sent as the body, text after the closing tag is sent as the
                // footer, and any later tags in the footer go out as plain text.
                int indice = pszTexto.indexOf("<qrcode>");
                int indiceFinal = pszTexto.indexOf("</qrcode>");
                qrCode = pszTexto;
                String stringTemporaria = pszTexto;
                stringTemporaria = stringTemporaria.substring(0, indice);
                // 9 is the length of "</qrcode>". For "A<qrcode>X</qrcode>B", indiceFinal is 10,
                // so the footer is "B".
                cmdFooter = pszTexto.substring(indiceFinal + 9);
                // 8 is the length of "<qrcode>". In the same example indice is 1, so the payload
                // is substring(9, 10), which is "X".
                qrCode = qrCode.substring(indice + 8, indiceFinal);
                pszTexto = stringTemporaria;
            }

            int retorno;
            // The configured printer name is compared exactly against these model strings.
            String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);

            // DR2100 e DRM380 imprimem o QR Code como imagem
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380")) {
                Formatacao telleviaFMT = new Tellevia_2100(context);

                if (pszTexto != null) {
                    // <ce> and </ce> are swapped for the centering on and off sequences of the
                    // printer's Formatacao. The QR payload itself is never passed through this
                    // replacement.
                    enviarComando((pszTexto.replace("<ce>", telleviaFMT.centLiga).replace("</ce>", telleviaFMT.centDesliga)));
                }
                if (qrCode != null) {
                    // Any failure while printing the QR image is turned into a TelleviaException
                    // with code 0. That exception then takes the TRATAEXCECAO path in the outer
                    // catch.
                    try {
                        this.fnImprimirQrcodeBMP(qrCode);
                    } catch (Exception e) {
                        throw new TelleviaException(0, "Erro encontrado: Erro ao realizar impressao de QRCODE");
                    }
                }

                if (cmdFooter != null) {
                    enviarComando((cmdFooter.replace("<ce>", telleviaFMT.centLiga).replace("</ce>", telleviaFMT.centDesliga)));
                }
            } else {

                Formatacao telleviaOL = new Tellevia(context);

                if (pszTexto != null) {
                    enviarComando((pszTexto.replace("<ce>", telleviaOL.centLiga).replace("</ce>", telleviaOL.centDesliga)));
                }
                if (qrCode != null) {
                    // The QR command is built with fixed arguments "M" and "3".
                    enviarComando((Utils.montaQrCode(qrCode, "M", "3")));
                }
                if (cmdFooter != null) {
                    enviarComando((cmdFooter.replace("<ce>", telleviaOL.centLiga).replace("</ce>", telleviaOL.centDesliga)));
                }
            }

            // Only the return of this final line feed decides the result. The results of the
            // earlier enviarComando calls are ignored, and 0 from this send maps to 1 (success).
            retorno=enviarComando("\n");
            utilsIImprimirTexto = (retorno == 0) ? 1 : 0;
        } catch (TelleviaException telleviaException) {
            // When TRATAEXCECAO is "FALSE", the error code is returned instead of the exception
            // being rethrown. Any other value logs the exception and rethrows it. Every public
            // method below follows the same rule.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("iImprimirTexto_DUAL("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("iImprimirTexto_DUAL("), ")"));
            throw telleviaException;
        }

        log(16, IntLogMessageBuilder.build("iImprimirTexto_DUAL(", utilsIImprimirTexto, ")"));
        return utilsIImprimirTexto;
    }



    /**
     * Unlike the other methods, this one always rethrows TelleviaException, whatever TRATAEXCECAO is
     * set to.
     */
    public void GerarXML() {

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    public int RegAlterarValor_NFCe(String pszChave, String pszValor) {
        log(1, TwoParamLogMessageBuilder.build("RegAlterarValor_NFCe(", pszChave, ", ", pszValor, ")"));
        int utilsRegAlterarValor = 0;

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S")) {
                // Series keys are checked only when SerieContingencia is "S", and only on an
                // exact, case-sensitive key match. A -1 from fnVerificarSeries skips the write and
                // is returned as is.
                if (pszChave.equals("IDE\\ctgSerie")) {
                    utilsRegAlterarValor = nf.fnVerificarSeries("ctgSerie", pszValor);
                }
                if (pszChave.equals("IDE\\Serie")) {
                    utilsRegAlterarValor = nf.fnVerificarSeries("Serie", pszValor);
                }
            }

            if ((utilsRegAlterarValor != -1)) {
                nf.GerarXmlAuxiliar();
                // This overwrites the earlier check result, so a passing series check returns
                // whatever RegAlterarValor returns.
                utilsRegAlterarValor = Utils.RegAlterarValor(pszChave, pszValor, 1, context);
            }

            log(16, "RegAlterarValor_NFCe(" + utilsRegAlterarValor + ", Tag: " + pszChave + " | Valor: " + pszValor + ")");

        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsRegAlterarValor;
    }

    public int RegAlterarValor_NFCe(String pszChave, String pszValor, boolean pbPersistencia) {
        int utilsRegAlterarValor;
        log(1, ParamLogMessageBuilder.build("RegAlterarValor_NFCe(", pszChave, ", ", pszValor, ", ").append(pbPersistencia).append(")").toString());

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
                // Unlike the two-argument overload, GerarXmlAuxiliar runs here only on first
                // initialization, and no series check is made.
                nf.GerarXmlAuxiliar();
            }
            utilsRegAlterarValor = Utils.RegAlterarValor(pszChave, pszValor, 1, pbPersistencia, context);

            log(16, "RegAlterarValor_NFCe(" + utilsRegAlterarValor + ", Tag: " + pszChave + " | Valor: " + pszValor + " | Persistencia: "+pbPersistencia+")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegAlterarValor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsRegAlterarValor;
    }


    public int RegPersistirXML_NFCe() {

        log(1, "RegPersistirXML_NFCe()");

        try {
            // This exit entry is written before the call, so it logs 0 whatever RegPersistirXML
            // returns.
            log(16, "RegPersistirXML_NFCe(0)");
            return Utils.RegPersistirXML(context);
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegPersistirXML_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("RegPersistirXML_NFCe("), ")"));
            throw telleviaException;
        }
    }

    public int regRetornarValor_NFCe(String pszChave, char[] pszRetorno) {
        int utilsRetornarValor;
        log(1, LogMessageBuilder.build("regRetornarValor_NFCe(", pszChave, ", )"));

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // pszRetorno is filled in place by retornarValorTag and is then logged as a string.
            utilsRetornarValor = Utils.retornarValorTag(pszChave, pszRetorno, 1, context);

            log(16, "regRetornarValor_NFCe(" + utilsRetornarValor + ", Tag: " + pszChave + " | Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("regRetornarValor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("regRetornarValor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsRetornarValor;
    }

    public int aCFAbrir_NFCe( String pszCnpjCecf, String pszIeCecf, String pszImCecf, String pszCodUF, String pszRazaoSocial, String pszEnderecoCecf, String pszPathINI, String pszPathSchemas, String pszPathWorkFolder){
        int utilsAbrirCFe;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFAbrir_NFCe(", pszCnpjCecf, ", ", pszIeCecf, ", "), pszImCecf, ", ", pszCodUF, ", "), pszRazaoSocial, ", ", pszEnderecoCecf, ", "), pszPathINI, ", ", pszPathSchemas, ", "), pszPathWorkFolder, ")"));
        // The shared static tax memory and the ten-slot retWS array are cleared before the sale is
        // opened. This happens even when opening later fails.
        Utils.pszValorImpostoMemoria = "";
        Utils.retWS = new String[10];


        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // The array is positional, and its order must match what fnAbrirNFCePersistencia
            // reads.
            utilsAbrirCFe = nf.fnAbrirNFCePersistencia(new String[]{pszCnpjCecf, pszIeCecf, pszImCecf, pszCodUF, pszRazaoSocial, pszEnderecoCecf, pszPathINI, pszPathSchemas, pszPathWorkFolder});

            log(16, "aCFAbrir_NFCe(" + utilsAbrirCFe + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrir_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrir_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsAbrirCFe;
    }

    public int aCFAbrirNumSerie_NFCe(  String pszNrCFe, String pszSerieCFe, String pszCnpjCecf, String pszIeCecf,
                                String pszImCecf, String pszCodUF, String pszRazaoSocial,
                                String pszEnderecoCecf, String pszPathINI,
                                String pszPathSchemas, String pszPathWorkFolder)
    {
        int utilsAbrirCFeNumSerie;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFAbrirNumSerie_NFCe(", pszNrCFe, ", ", pszSerieCFe, ", "), pszCnpjCecf, ", ", pszIeCecf, ", "), pszImCecf, ", ", pszCodUF, ", "), pszRazaoSocial, ", ", pszEnderecoCecf, ", "), pszPathINI, ", ", pszPathSchemas, ", "), pszPathWorkFolder, ")"));

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // aCFAbrirNumSerie_NFCe does not clear Utils.pszValorImpostoMemoria or Utils.retWS,
            // unlike aCFAbrir_NFCe.
            utilsAbrirCFeNumSerie = nf.fnAbrirNumSeriePersistencia(new String[]{pszNrCFe, pszSerieCFe, pszCnpjCecf, pszIeCecf, pszImCecf, pszCodUF, pszRazaoSocial, pszEnderecoCecf, pszPathINI, pszPathSchemas, pszPathWorkFolder});

            log(16, "aCFAbrirNumSerie_NFCe(" + utilsAbrirCFeNumSerie + ", Nnf: " + pszNrCFe + " | Serie " + pszSerieCFe + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsAbrirCFeNumSerie;
    }

    public int aCFIdentificarConsumidor_NFCe(String pszCNPJCPF, String pszNmCliente, String pszEndereco, String pszNumero, String pszBairro, String pszCidade, String pszUF, String pszPais, String pszIEst, String pszEmail) {
        int utilsIdentificarConsumidor;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFIdentificarConsumidor_NFCe(", pszCNPJCPF, ", ", pszNmCliente, ", "), pszEndereco, ", ", pszBairro, ", "), pszCidade, ", ", pszUF, ", "), pszPais, ", ", pszIEst, ", "), pszEmail, ")"));


        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            utilsIdentificarConsumidor = nf.fnIdentificarConsumidorNFCePersistencia(new String[]{pszCNPJCPF, pszNmCliente, pszEndereco, pszNumero, pszBairro, pszCidade, pszUF, pszPais, pszIEst, pszEmail});

            log(16, "aCFIdentificarConsumidor_NFCe(" + utilsIdentificarConsumidor + ", Identificacao do consumidor: " + pszNmCliente + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFIdentificarConsumidor_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(65536, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFIdentificarConsumidor_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsIdentificarConsumidor;
    }

    public int aCFConfImposto_NFCe(String pInAliqICMS, String pbIPPTOndeSaoVendidos) {
        log(1, TwoParamLogMessageBuilder.build("aCFConfImposto_NFCe(", pInAliqICMS, ", ", pbIPPTOndeSaoVendidos, ")"));
        int aCFConfImposto_NFCeResult;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // Both arguments are passed to fnConfImposto unchanged, after the auxiliary XML has
            // been generated.
            aCFConfImposto_NFCeResult = nf.fnConfImposto(pInAliqICMS, pbIPPTOndeSaoVendidos);
        } catch (TelleviaException exception_aCFConfImposto_NFCe) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(exception_aCFConfImposto_NFCe, new StringBuilder("aCFConfImposto_NFCe("), ")"));
                return exception_aCFConfImposto_NFCe.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(exception_aCFConfImposto_NFCe, new StringBuilder("aCFConfImposto_NFCe("), ")"));
            throw exception_aCFConfImposto_NFCe;
        }

        log(16, IntLogMessageBuilder.build("aCFConfImposto_NFCe(", aCFConfImposto_NFCeResult, ")"));

        return aCFConfImposto_NFCeResult;
    }

    public int aCFConfRastro_NFCe(String pPrRastro) {
        log(1, LogMessageBuilder.build("aCFConfRastro_NFCe(", pPrRastro, ")"));
        int aCFConfRastro_NFCeResult;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            aCFConfRastro_NFCeResult = nf.fnConfRastro(pPrRastro);

        } catch (TelleviaException exception_aCFConfRastro_NFCe) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(exception_aCFConfRastro_NFCe, new StringBuilder("aCFConfRastro_NFCe("), ")"));
                return exception_aCFConfRastro_NFCe.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(exception_aCFConfRastro_NFCe, new StringBuilder("aCFConfRastro_NFCe("), ")"));
            throw exception_aCFConfRastro_NFCe;
        }

        log(16, IntLogMessageBuilder.build("aCFConfRastro_NFCe(", aCFConfRastro_NFCeResult, ")"));

        return aCFConfRastro_NFCeResult;
    }

    public int aCFConfICMS00_NFCe(String pszOrig, String pszCST, String pszpICMS, String pszGuardaValorpICMS) {
        int utilsConfigICMS00;
        log(1, ValueLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFConfICMS00_NFCe(", pszOrig, ", ", pszCST, ", "), pszpICMS, ", ", pszGuardaValorpICMS, ")"));
        String pszpFCP = "";
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            // VersaoNT is parsed as an integer. A non-numeric value throws NumberFormatException,
            // which is not a TelleviaException and so bypasses the TRATAEXCECAO handling.
            if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
                // From version 400 on, pFCP is taken from the stored configuration. Below 400 an
                // empty string is passed in its place.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
            }

            // pFCP goes last in the positional array that fnConfigIcms00 reads.
            utilsConfigICMS00 = nf.fnConfigIcms00(new String[]{pszOrig, pszCST, pszpICMS, pszGuardaValorpICMS, pszpFCP});
            // The stored pICMS value and the flag are set only after fnConfigIcms00 returns
            // without throwing.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS00_NFCe(" + utilsConfigICMS00 + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS00_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS00_NFCe("), ")"));
            throw telleviaException;
        }


        return utilsConfigICMS00;
    }

    public int aCFConfICMS10_NFCe( String pszOrig, String pszCST, String pszpICMS, String pszGuardaValorpICMS, String pszModBC, String pszPICMSST, String pszPMVASST, String pszModBCST, String pszPRedBCST) {
        int utilsConfigICMS10;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFConfICMS10_NFCe(", pszOrig, ", ", pszCST, ", "), pszpICMS, ", ", pszGuardaValorpICMS, ", "), pszModBC, ", ", pszPICMSST, ", "), pszPMVASST, ", ", pszModBCST, ", "), pszPRedBCST, ")"));
        String pszpFCP = "";
        String pszpFCPST = "";
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
                pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
            }

            // The two FCP values are appended after the nine caller arguments, in the order pFCP
            // then pFCPST.
            utilsConfigICMS10 = nf.fnConfigIcms10(new String[]{pszOrig, pszCST, pszpICMS, pszGuardaValorpICMS, pszModBC, pszPICMSST, pszPMVASST, pszModBCST, pszPRedBCST, pszpFCP, pszpFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS10_NFCe(" + utilsConfigICMS10 + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS10_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS10_NFCe("), ")"));
            throw telleviaException;
        }

        return utilsConfigICMS10;
    }

    public int aCFConfICMS20_NFCe(String pszOrig, String pszCST, String pszpICMS, String pszPRedBC, String pszGuardaValorpICMS, String pszModBC, String pszPVICMSDESON) {
        int utilsConfigICMS20;
        log(1, ChainedLogMessageBuilder.build(AppendLogMessageBuilder.build(AppendLogMessageBuilder.build(ParamLogMessageBuilder.build("aCFConfICMS20_NFCe(", pszOrig, ", ", pszCST, ", "), pszpICMS, ", ", pszPRedBC, ", "), pszGuardaValorpICMS, ", ", pszModBC, ", "), pszPVICMSDESON, ")"));
        String pszpFCP = "";
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
            }

            // In this variant pszPRedBC comes before pszGuardaValorpICMS, both in the signature
            // and in the array.
            utilsConfigICMS20 = nf.fnConfigIcms20(new String[]{pszOrig, pszCST, pszpICMS, pszPRedBC, pszGuardaValorpICMS, pszModBC, pszPVICMSDESON, pszpFCP});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS20_NFCe(" + utilsConfigICMS20 + ")");
        } catch (TelleviaException telleviaException) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, HandledExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS20_NFCe("), ")"));
                return telleviaException.getCode();
            }
            log(16, ThrownExceptionLogMessageBuilder.build(telleviaException, new StringBuilder("aCFConfICMS20_NFCe("), ")"));
            throw telleviaException;
        }
        return utilsConfigICMS20;
    }

    /* NFCe */
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS30_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN,
                                  String pszOrigem, String pszAliquotaICMS, String pszCstIcms, String pszModalidadeBc,
                                  String pPercentualReducao, String pszAliquotaSt)
    {
        String MethodName = "aCFConfICMS30_NFCe(";

        log(1,
            "aCFConfICMS30_NFCe(" + pszCodigoMercadoria + ", " + pszRegimeTributario + ", " + pCredSN + ", " + pszOrigem
                + ", " + pszAliquotaICMS + ", " + pszCstIcms  + ", " + pszModalidadeBc
               + ", " + pPercentualReducao + ", " + pszAliquotaSt + ")");

        try {
            String pFCPST = "";

            // nf is used right below, so it has to be built before the first call to it in this
            // method.
            if(!iniciadoNFCe)
                construtorNFCe();

            // Runs before the configuration lookups and before the fnConfig call, in the same
            // order in every method here.
            nf.GerarXmlAuxiliar();

            // A VersaoNT that is not a plain integer makes parseInt throw NumberFormatException.
            // That is not a TelleviaException, so it skips the TRATAEXCECAO handling below and
            // always reaches the caller. With "400" or higher, pFCPST is read from configuration;
            // with "310" it stays "".
            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
            }

            // The array is positional, and pFCPST is always the last element, even when empty. So
            // the length stays ten whatever VersaoNT is.
            int intRetorno = nf.fnConfigIcms30(new String[]{pszCodigoMercadoria,
                    pszRegimeTributario,pCredSN, pszOrigem, pszAliquotaICMS, pszCstIcms, pszModalidadeBc,
                    pPercentualReducao, pszAliquotaSt,pFCPST});

            // Set only when fnConfigIcms30 returns without throwing, whatever intRetorno is. It is
            // a static in Utils, so it is shared with every instance, and nothing here clears it.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {
            // Only the exact, case-sensitive string "FALSE" turns the exception into a return
            // code; any other value rethrows it. If the map has no TRATAEXCECAO key, get returns
            // null and this line throws NullPointerException instead.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                // On this path only the message is logged. The rethrow path logs the exception's
                // toString, which also carries its class name.
                log(16, "aCFConfICMS30_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS30_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS40_NFCe(String pszCodigoMercadoria,  String pszRegimeTributario, String pszOrigem, String pszCstIcms) {
        // Reads no version-dependent values, so exactly four elements are always passed and
        // nothing is stored in Utils besides the flag.
        final String MethodName = "aCFConfICMS40_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pszOrigem + ", "
                + pszCstIcms + ")";

        log(1,"aCFConfICMS40_NFCe(" + variaveis);
        try {
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcms40(new String[]{pszCodigoMercadoria, pszRegimeTributario, pszOrigem, pszCstIcms});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS40_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                // This error line adds "Erro: " before the exception, while the other methods log
                // it without a prefix.
                log(16, "aCFConfICMS40_NFCe(Erro: " + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMS51_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pszGuardaValorpICMS,String pszAliquotaICMS, String pszRedicaoICMS, String pszDiferimento) {

        // The exit log line of this method wraps the result in " [ " and " ]", while its entry and
        // error lines use parentheses.
        final String MethodName = "aCFConfICMS51_NFCe [ ";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS + ", "
                + pszAliquotaICMS + ", "
                + pszRedicaoICMS + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMS51_NFCe(" + variaveis);

        try {
            String pFCP = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                // The key path names ICMS51; only pFCP is read here, with no pFCPST as in ICMS70
                // and ICMS90.
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
            }

            int intRetorno = nf.fnConfigIcms51(new String[]{pszCodigoMercadoria, pszRegimeTributario, pCredSN, pszOrigem, pszGuardaValorpICMS, pszAliquotaICMS, pszRedicaoICMS, pszDiferimento,pFCP});

            // Stored in a static of Utils only when fnConfigIcms51 did not throw; after a failed
            // call the previous value remains.
            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + " ]");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS51_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS51_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS60_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pszOrigem,String pszCstIcms) {

        final String MethodName = "aCFConfICMS60_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pszOrigem + ", "
                + pszCstIcms + ")";

        log(1,"aCFConfICMS60_NFCe(" + variaveis);

        try {

            // Below version 400 all seven values stay "", yet all eleven elements are always
            // passed.
            String pST = "";
            String vICMSSubstituto = "";
            String pFCPSTRet = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";

            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
                vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
                pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
            }

            // fnConfigIcms60 reads its values by position, and here pFCPSTRet goes before pST, not
            // in the order they were read above. Keep this order when adding fields.
            int intRetorno = nf.fnConfigIcms60(new String[]{pszCodigoMercadoria, pszRegimeTributario, pszOrigem, pszCstIcms,pFCPSTRet,pST,vICMSSubstituto,pRedBCEfet,vBCEfet,pICMSEfet,vICMSEfet});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS60_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS60_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS70_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pszGuardaValorpICMS, String pszAliquotaICMS, String pszRedicaoICMS, String pszModalidadeBC, String pszAliquotaSt, String pszValorST, String pszAliquotaSTFinal, String pszDiferimento) {

        final String MethodName = "aCFConfICMS70_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS + ", "
                + pszAliquotaICMS + ", "
                + pszRedicaoICMS + ", "
                + pszModalidadeBC + ", "
                + pszAliquotaSt + ", "
                + pszValorST + ", "
                + pszAliquotaSTFinal + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMS70_NFCe(" + variaveis);

        try {
            // pFCP and pFCPST go after pszDiferimento, in that order, giving fourteen elements.
            // Empty strings are passed below version 400.
            String pFCP = "";
            String pFCPST = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
            }

            int intRetorno = nf.fnConfigIcms70(new String[]{pszCodigoMercadoria, pszRegimeTributario, pCredSN, pszOrigem, pszGuardaValorpICMS, pszAliquotaICMS, pszRedicaoICMS, pszModalidadeBC, pszAliquotaSt, pszValorST, pszAliquotaSTFinal, pszDiferimento, pFCP, pFCPST});

            // Kept in Utils only after fnConfigIcms70 returns without throwing.
            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS70_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS70_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMS90_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pszGuardaValorpICMS, String pszAliquotaICMS, String pszRedicaoICMS, String pszModalidadeBC, String pszAliquotaSt, String pszValorST, String pszAliquotaSTFinal, String pszDiferimento) {

        final String MethodName = "aCFConfICMS90_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS  +", "
                + pszAliquotaICMS + ", "
                + pszRedicaoICMS + ", "
                + pszModalidadeBC + ", "
                + pszAliquotaSt + ", "
                + pszValorST + ", "
                + pszAliquotaSTFinal + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMS90_NFCe(" + variaveis);

        try {
            // Same layout as ICMS70: pFCP then pFCPST go last, read under the ICMS90 key path from
            // version 400 on.
            String pFCP = "";
            String pFCPST = "";

            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
            }

            int intRetorno = nf.fnConfigIcms90(new String[]{pszCodigoMercadoria, pszRegimeTributario, pCredSN, pszOrigem, pszGuardaValorpICMS, pszAliquotaICMS,
                    pszRedicaoICMS, pszModalidadeBC, pszAliquotaSt, pszValorST, pszAliquotaSTFinal, pszDiferimento, pFCP, pFCPST});

            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMS90_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMS90_NFCe(" + e + ")");
                throw e;
            }
        }
    }

    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public int aCFConfICMSPart_NFCe(String pszCodigoMercadoria,  String pszRegimeTributario,  String pCredSN, String pszOrigem, String pszGuardaValorpICMS,  String pvAliquotaICMS,  String pvRedicaoICMS, String pvModalidadeBC, String pvAliquotaSt,  String pvValorST,  String pvAliquotaSTFinal,String pszDiferimento) {

        final String MethodName = "aCFConfICMSPart_NFCe(";
        String variaveis = pszCodigoMercadoria + ", "
                + pszRegimeTributario + ", "
                + pCredSN + ", "
                + pszOrigem + ", "
                + pszGuardaValorpICMS + ", "
                + pvAliquotaICMS + ", "
                + pvRedicaoICMS + ", "
                + pvModalidadeBC + ", "
                + pvAliquotaSt + ", "
                + pvValorST + ", "
                + pvAliquotaSTFinal + ", "
                + pszDiferimento + ")";

        log(1,"aCFConfICMSPart_NFCe(" + variaveis);

        try {

            // No version-dependent lookups. The twelve arguments are passed as given, and
            // pszGuardaValorpICMS is still stored in Utils afterwards.
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsPart(new String[]{ pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem, pszGuardaValorpICMS, pvAliquotaICMS, pvRedicaoICMS, pvModalidadeBC, pvAliquotaSt, pvValorST, pvAliquotaSTFinal, pszDiferimento});

            Utils.pszGuardaValorpICMS  = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSPart_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSPart_NFCe(" + e + ")");
                throw e;
            }
        }
    }

    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSST_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem, String pvAliquotaICMS, String pvAliquotaST) {

        final String MethodName = "aCFConfICMSST_NFCe(";
        log(1,"aCFConfICMSST_NFCe(" + pszCodigoMercadoria + ", "+
                pszRegimeTributario + ", "+
                pCredSN + ", "+
                pszOrigem + ", "+
                pvAliquotaICMS + ", "+
                pvAliquotaST +")");

        try {
            // Passes exactly the six arguments in call order, with no values read from
            // configuration.
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsST(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem,pvAliquotaICMS,pvAliquotaST});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSST_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSST_NFCe(" + e + ")");
                throw e;
            }

        }
    }

    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN101_NFCe(String pszCodigoMercadoria, String pszRegimeTributario, String pCredSN, String pszOrigem) {

        final String MethodName = "aCFConfICMSSN101_NFCe(";
        log(1,"aCFConfICMSSN101_NFCe(" + pszCodigoMercadoria +", "+
                pszRegimeTributario +", "+
                pCredSN + ", "+
                pszOrigem + ")");

        try {

            // Passes the four arguments unchanged, with no version-dependent lookups.
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsSN101(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;
        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN101_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN102_NFCe(String pszCodigoMercadoria,String CSOSN) {

        // Only the product code and CSOSN are passed; this method takes no regime, origin or
        // credit values.
        final String MethodName = "aCFConfICMSSN102_NFCe(";

        log(1,"aCFConfICMSSN102_NFCe(" + pszCodigoMercadoria +", "+
                CSOSN + ")");

        try {
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            int intRetorno = nf.fnConfigIcmsSN102(new String[]{pszCodigoMercadoria,CSOSN});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN102_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN201_NFCe(String pszCodigoMercadoria, String pszRegimeTributario,String pCredSN, String pszOrigem,String ModalidadeBC,String pPercentualReducao,
                                      String BCST, String vAliquotaST) {

        final String MethodName = "aCFConfICMSSN201_NFCe(";
        log(1,"aCFConfICMSSN201_NFCe("+ pszCodigoMercadoria + ", "+
                pszRegimeTributario + ", "+
                pCredSN + ", "+
                pszOrigem + ", "+
                ModalidadeBC + ", "+
                pPercentualReducao + ", "+
                BCST + ", "+
                vAliquotaST +")");

        try {
            String pFCPST = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            // Looked up under the ICMSSN201 key path, which is separate from the one SN202 uses.
            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
            }

            // pFCPST is appended as the ninth element after vAliquotaST, and it is "" below
            // version 400.
            int intRetorno = nf.fnConfigIcmsSN201(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem,ModalidadeBC,pPercentualReducao,BCST,vAliquotaST,pFCPST});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {


            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN201_NFCe(" + e + ")");
                throw e;
            }
        }
    }
    /**
     *
     * Configura/Monta um ECF-IF xml de acordo com os parâmetros informados.
     *
     */
    public  int aCFConfICMSSN202_NFCe(String pszCodigoMercadoria,  String pszRegimeTributario,  String pCredSN, String pszOrigem, String ModalidadeBC, String BCST, String vAliquotaST) {

        final String MethodName = "aCFConfICMSSN202_NFCe(";
        log(1,"aCFConfICMSSN202_NFCe("+ pszCodigoMercadoria + ", "+
                pszRegimeTributario + ", "+
                pCredSN + ", "+
                pszOrigem + ", "+
                ModalidadeBC + ", "+
                BCST + ", "+
                vAliquotaST +")");

        try {
            String pFCPST = "";
            if(!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            // Looked up under the ICMSSN202 key path. SN202 has no percentage-reduction argument,
            // so pFCPST is the eighth element.
            if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
            {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context);
            }

            int intRetorno = nf.fnConfigIcmsSN202(new String[]{pszCodigoMercadoria,pszRegimeTributario,pCredSN,pszOrigem,ModalidadeBC,BCST,vAliquotaST,pFCPST});

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, MethodName + intRetorno + ")");
            return intRetorno;

        } catch (TelleviaException e) {

            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "aCFConfICMSSN202_NFCe(" + e.getMessage() + ")");
                return e.getCode();
            }
            else
            {
                log(16, "aCFConfICMSSN202_NFCe(" + e + ")");
                throw e;
            }
        }
    }

    /**
     * Entry point for NFC-e operations. Each public method logs its arguments at level 1, builds the
     * NFC-e state on first use, delegates to NFCe and logs either the returned code or the error at
     * level 16.
     */

    /**
     * Configures ICMS for CSOSN 500. The seven NT 400 fields are not parameters; they are read
     * from configuration when VersaoNT is at least 400.
     */
    public int aCFConfICMSSN500_NFCe (String csosn, String orig,
                                         String bc, String aliquota) {
        log(1, "aCFConfICMSSN500_NFCe(" + csosn + ", " + orig + ", " + bc + ", " + aliquota + ")");
        String pST = "";
        String vICMSSubstituto = "";
        String pFCPSTRet = "";
        String pRedBCEfet = "";
        String vBCEfet = "";
        String pICMSEfet = "";
        String vICMSEfet = "";
        try {
            // Construction is lazy: the first call to any method here runs construtorNFCe while
            // iniciadoNFCe is false. nf is used on the next line, so it must be set by then.
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            // Every public method calls this right after construction and before reading
            // configuration or calling into nf; keep that order when adding methods.
            nf.GerarXmlAuxiliar();

            String str = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            // Integer.parseInt throws NumberFormatException when VersaoNT is empty or not numeric.
            // That is not a TelleviaException, so it escapes the catch below whatever TRATAEXCECAO
            // holds.
            int versaoNT = Integer.parseInt(str);
            // Below version 400 the seven fields stay empty strings and are still sent in their
            // array positions.
            if (versaoNT >= 400) {
                pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context);
                vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context);
                pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context);
            }

            // The array is matched by position and does not follow the read order above: pFCPSTRet
            // goes fifth, ahead of pST and vICMSSubstituto, so reordering either list changes
            // which value lands in which slot.
            int returnFnConfigIcmsSn500 = this.nf.fnConfigIcmsSN500(new String[]{csosn, orig, bc, aliquota, pFCPSTRet, pST, vICMSSubstituto, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet});
            // Set whenever fnConfigIcmsSN500 returns, even if it returns an error code; only a
            // thrown TelleviaException leaves it unchanged.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMSSN500_NFCe(" + returnFnConfigIcmsSn500 + ")");

            return returnFnConfigIcmsSn500;
        } catch (TelleviaException e) {
            // TRATAEXCECAO must be present in mpConstFramework. Only the exact, case-sensitive
            // value "FALSE" turns the exception into a returned code; any other value logs the
            // message and rethrows. Since no throws clause is declared, TelleviaException is
            // unchecked.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfICMSSN500_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfICMSSN500_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Configures ICMS for CSOSN 900. Only pFCPST comes from configuration, and only from VersaoNT
     * 400 on; pszGuardaValorpICMS is also kept in Utils.
     */
    public int aCFConfICMSSN900_NFCe (String csosn, String orig, String bc, String aliquota,
                                         String pszGuardaValorpICMS, String reducao, String modBC,
                                         String bcst, String mVAST, String modBCST,
                                         String pictms, String alqcrd) {
        log(1, "aCFConfICMSSN900_NFCe(" + csosn + ", " + orig + ", " + bc + ", " + aliquota + ", "
                + pszGuardaValorpICMS + ", " + reducao + ", " + modBC + ", " + bcst + ", " + mVAST + ", "
                + modBCST + ", " + pictms + ", " + alqcrd + ")");
        String pFCPST = "";
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String str = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versaoNT = Integer.parseInt(str);
            // Below 400, pFCPST is sent as an empty string in the last of the thirteen slots.
            if (versaoNT >= 400) {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context);
            }

            int returnFnConfigIcmsSn900 = this.nf.fnConfigIcmsSN900(new String[]{csosn, orig, bc, aliquota, pszGuardaValorpICMS, reducao, modBC, bcst, mVAST, modBCST, pictms, alqcrd, pFCPST});
            // Assigned only after fnConfigIcmsSN900 returns, so a thrown exception leaves the
            // previously stored value in Utils.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMSSN900_NFCe(" + returnFnConfigIcmsSn900 + ")");

            return returnFnConfigIcmsSn900;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfICMSSN900_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfICMSSN900_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisAliq_NFCe(String cstpis, String aliqpis) {
        log(1, "aCFConfPisAliq_NFCe(" + cstpis + ", " + aliqpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisAliq= this.nf.fnConfigPisAliq(new String[]{cstpis, aliqpis});
            // As with ICMS, the PIS flag is set whatever code the call returns; all four PIS
            // methods set the same flag.
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisAliq_NFCe(" + returnFnConfigPisAliq + ")");

            return returnFnConfigPisAliq;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisAliq_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisAliq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisQtde_NFCe(String cstpis, String vlraliqPIS) {
        log(1, "aCFConfPisQtde_NFCe(" + cstpis + ", " + vlraliqPIS + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisQtde = this.nf.fnConfigPisQtde(new String[]{cstpis, vlraliqPIS});
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisQtde_NFCe(" + returnFnConfigPisQtde + ")");

            return returnFnConfigPisQtde;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisQtde_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisQtde_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisNT_NFCe(String cstpis) {
        log(1, "aCFConfPisNT_NFCe(" + cstpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisNT = this.nf.fnConfigPisNT(new String[]{cstpis});
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisNT_NFCe(" + returnFnConfigPisNT + ")");

            return returnFnConfigPisNT;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisNT_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisNT_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfPisOutr_NFCe(String cstpis, String vlrbasecalculo, String aliqPis) {
        log(1, "aCFConfPisOutr_NFCe(" + cstpis + ", " + vlrbasecalculo + ", " + aliqPis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigPisOutr = this.nf.fnConfigPisOutr(new String[]{cstpis, vlrbasecalculo, aliqPis});
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisOutr_NFCe(" + returnFnConfigPisOutr + ")");

            return returnFnConfigPisOutr ;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisOutr_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfPisOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsAliq_NFCe(String cstpis, String aliqpis) {
        log(1, "aCFConfCofinsAliq_NFCe(" + cstpis + ", " + aliqpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsAliq = this.nf.fnConfigCofinsAliq(new String[]{cstpis, aliqpis});
            // All four COFINS methods set this one flag, whatever code the call returns.
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsAliq_NFCe(" + returnFnConfigCofinsAliq + ")");

            return returnFnConfigCofinsAliq;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsQtde_NFCe (String cstpis, String vlrbasecalculo) {
        log(1, "aCFConfCofinsQtde_NFCe(" + cstpis + ", " + vlrbasecalculo + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsQtde = this.nf.fnConfigCofinsQtde(new String[]{cstpis, vlrbasecalculo});
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinQtde_NFCe(" + returnFnConfigCofinsQtde + ")");

            return returnFnConfigCofinsQtde;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsNT_NFCe(String cstpis) {
        log(1, "aCFConfCofinsNT_NFCe(" + cstpis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsNT = this.nf.fnConfigCofinsNT(new String[]{cstpis});
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsNT_NFCe(" + returnFnConfigCofinsNT + ")");

            return returnFnConfigCofinsNT;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsOutr_NFCe(String cstpis, String vlrbasecalculo, String aliqPis) {
        log(1, "aCFConfCofinsOutr_NFCe(" + cstpis + ", " + vlrbasecalculo + ", " + aliqPis + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfigCofinsOutr = this.nf.fnConfigCofinsOutr(new String[]{cstpis, vlrbasecalculo, aliqPis});
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsOutr_NFCe(" + returnFnConfigCofinsOutr + ")");

            return returnFnConfigCofinsOutr ;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getCode() + ")");
                return (e.getCode());
            } else {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * The seven values go to fnConfLeiImposto in the order received. Unlike the ICMS, PIS and
     * COFINS methods, no configured flag is set.
     */
    public int aCFConfLeiImposto_NFCe(String tipoImposto, String token, String csosn_fonte_ou_st,
                                     String cst_ou_aliq_int_contr, String origem,
                                     String aliquota, String base) {
        log(1, "aCFConfLeiImposto_NFCe(" + tipoImposto + ", " + token + ", " + csosn_fonte_ou_st + ", "
                + cst_ou_aliq_int_contr + ", " + origem + ", " + aliquota + ", " + base + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfLeiImposto = nf.fnConfLeiImposto(new String[]{tipoImposto, token, csosn_fonte_ou_st, cst_ou_aliq_int_contr, origem, aliquota, base});

            log(16, "aCFConfLeiImposto_NFCe(" + returnFnConfLeiImposto + ")");

            return returnFnConfLeiImposto;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * The only errors this method can return or throw come from construction or GerarXmlAuxiliar.
     */
    public int aCFValorLeiImposto_NFCe(String pszValorImpostoMemoria) {
        log(1, "aCFValorLeiImposto_NFCe(" + pszValorImpostoMemoria + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The value is only stored in a static field, not checked or sent, so once
            // construction and GerarXmlAuxiliar succeed the result is always 1.
            Utils.pszValorImpostoMemoria = pszValorImpostoMemoria;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "aCFValorLeiImposto_NFCe(1)");

        return 1;
    }

    /**
     * The fourteen values are passed in the order received, and no configured flag is set.
     */
    public int aCFConfCombustivel_NFCe(String codANP, String nombomba, String nindTipoBomba,
                                          String ncodTanque, String ncapacidade, String percenttotal,
                                          String codproduto, String nome, String qpreco,
                                          String id, String frota, String ncombinacao,
                                          String nombicms, String numerobico) {
        log(1, "aCFConfCombustivel_NFCe(" + codANP + ", " + nombomba + ", " + nindTipoBomba + ", " + ncodTanque + ", "
                + ncapacidade + ", " + percenttotal + ", " + codproduto + ", " + nome + ", " + qpreco + ", "
                + id + ", " + frota + ", " + ncombinacao + ", " + nombicms + ", " + numerobico + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnFnConfCombustivel = this.nf.fnConfCombustivel(new String[]{codANP, nombomba, nindTipoBomba, ncodTanque,
                    ncapacidade, percenttotal, codproduto, nome, qpreco,
                    id, frota, ncombinacao, nombicms, numerobico});

            log(16, "aCFConfCombustivel_NFCe(" + returnFnConfCombustivel + ")");

            return returnFnConfCombustivel;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCombustivel_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCombustivel_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFVender_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
                                 String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
                                 String pszUnidadeMedida, String pszDescricaoItem) {
        log(1, "aCFVender_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", "
                + pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszUnidadeMedida + ", "
                + pszDescricaoItem + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // This is the same eleven-position call as aCFVenderCompleto_NFCe. Here pszValorDescAcresc and
            // pszCodigoItem fill the fifth and sixth slots, pszUnidadeMedida and pszDescricaoItem the ninth and
            // tenth, and the other three slots are sent as empty strings.
            int returnfnVenderCompletoNFCePersistencia = nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria,
                    pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, "", "",
                    pszUnidadeMedida, pszDescricaoItem, "");

            log(16, "aCFVender_NFCe(" + returnfnVenderCompletoNFCePersistencia + ")");

            return returnfnVenderCompletoNFCePersistencia;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVender_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * All eleven values are passed in the order received to the same persistence call used by
     * aCFVender_NFCe.
     */
    public int aCFVenderCompleto_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
                                         String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
                                         String pszNCM, String pszCFOP, String pszUnidadeMedida,
                                         String pszDescricaoItem, String metaParametro) {
        log(1, "aCFVenderCompleto_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", "
                + pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszNCM + ", " + pszCFOP
                + ", " + pszUnidadeMedida + ", " + pszDescricaoItem + ", " + metaParametro + ")");
        try {
            if (!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int returnfnVenderCompletoNFCePersistencia = nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario,
                    pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida,
                    pszDescricaoItem, metaParametro);
            log(16, "aCFVenderCompleto_NFCe(" + returnfnVenderCompletoNFCePersistencia + ")");

            return returnfnVenderCompletoNFCePersistencia;
        } catch (TelleviaException e) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Every NFCe method follows one pattern: build the NFCe object on first use, call
     * GerarXmlAuxiliar, delegate, then log with level 1 on entry and 16 on exit. On TelleviaException,
     * TRATAEXCECAO decides the outcome: exactly "FALSE" (case-sensitive) returns the exception code,
     * and any other value logs and rethrows. The map must contain that key, since a null from get
     * makes equals throw NullPointerException.
     */

    public int aCFVenderXml_NFCe( String xml ){
        int retorno = 0;
        final String method = "aCFVenderXml_NFCe(";
        log(1, method + xml + ")");
        try {

            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Escapa o '&' antes da leitura do XML
            if(xml.contains("&"))
                xml = xml.replace("&", "&amp;");
            retorno = nf.fnLerXmlVenda( xml );

            log(16, method + retorno + ")");
            return retorno;
        } catch (TelleviaException excecao) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                   ErrorLogMsg.format(excecao, new StringBuilder("aCFVenderXml_NFCe("), ")"));
                return retorno;
            } else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFVenderXml_NFCe("), ")"));
                throw excecao;
            }

        }
    }

    public int aCFCancelarItem_NFCe(String nItem) {
        int retorno = 0;
        // Result and error logs use "aCFCancelarItem(" while the entry log uses the full method
        // name, so log searches need both names.
        final String method = "aCFCancelarItem(";
        log(1, "aCFCancelarItem_NFCe(" + nItem + ")");

        try {
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarItemNFCePersistencia( nItem );
			log(16, 
			     method + retorno + ", Item cancelado: " + nItem + ")");
			return retorno;
        }
        catch(TelleviaException excecao) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarItem("), ")"));
                return retorno;
            } else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFCancelarItem("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFCancelarItemParcial_NFCe(String nItem, String Qtd ) {
        int retorno = 0;
        final String method = "aCFCancelarItemParcial_NFCe(";
                   
        log(1, method + nItem + ", " + Qtd + ")");

        try {
        	
        	 if( !iniciadoNFCe )
    			this.construtorNFCe();
        	
        	 nf.GerarXmlAuxiliar();
        	 
        	 retorno = nf.fnCancelarItemParcialNFCePersistencia( nItem, Qtd );
        	 log(16, 
        	     method + retorno + ", Item cancelado parcialmente: " + nItem + ")");
        	 return retorno;
        }
        catch(TelleviaException excecao) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarItemParcial_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFCancelarItemParcial_NFCe( "), ")"));
                throw excecao;
            }
        }
    }
    
    public int aCFCancelarDescontoItem_NFCe(String nItem) {
        int retorno = 0;
        final String METHOD = "aCFCancelarDescontoItem_NFCe(";
        log(1, METHOD + nItem + ")");

        try {
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
        	retorno = nf.fnCancelarDescAcresItemPersistencia( nItem, "DESCONTO" );
        	log(16, 
        	    METHOD + retorno + ", Desconto cancelado no item " + nItem + ")");
        	return retorno;
        }
        catch( TelleviaException excecao ) {
            if( mpConstFramework.get("TRATAEXCECAO").equals( "FALSE" ) ) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFCancelarAcrescimo_NFCe(String nItem) {
        int retorno = 0;
        final String method = "aCFCancelarAcrescimo_NFCe(";
        log(1, method + nItem + ")");

        try {
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
        	retorno = nf.fnCancelarDescAcresItemPersistencia( nItem, "ACRESCIMO" );
        	log(16, 
        	     method + retorno + ", Acrescimo cancelado no item " + nItem + ")");
        	return retorno;
        }
        catch( TelleviaException excecao ) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                   SevMsgRethrow.format( excecao, new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFLancarDescontoItem_NFCe(String nItem, String Type,
                                           String Valor) {
        int retorno = 0;
        final String method = "aCFLancarDescontoItem_NFCe(";
        
        log(1, method + nItem + ", " + Type + ", " + Valor + ")");

        try {
        	if( !iniciadoNFCe )
					this.construtorNFCe();
        	nf.GerarXmlAuxiliar();			
			
        	// The check is a substring test, so any Type containing an uppercase "A" is refused
        	// with -99. It runs after construction and GerarXmlAuxiliar have already run. A null
        	// Type throws NullPointerException, which is outside the TelleviaException handling.
        	if( Type.contains("A") )
        		throw new TelleviaException(-99, "Parametro invalido ou nulo");
        	
			retorno = nf.fnLancarDescAcresItemNFCePersistencia( nItem, Type, Valor );
			log(16, 
			    method + retorno + ", Desconto no item: " + nItem + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFLancarDescontoItem_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                  SevMsgRethrow.format(excecao, new StringBuilder("aCFLancarDescontoItem_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFLancarAcrescimoItem_NFCe(String nItem, String Type,
                                            String Valor) {
        int retorno = 0;
        final String method = "aCFLancarAcrescimoItem_NFCe(";
        log(1, method + nItem + ", " + Type + ", " + Valor + ")");

        try {						
			if( !iniciadoNFCe )
				this.construtorNFCe();
			
			// Any Type containing an uppercase "D" is refused with -99. A null Type throws
			// NullPointerException instead of a TelleviaException.
			if( Type.contains("D") )
        		throw new TelleviaException(-99, "Parametro invalido ou nulo");
        	
			retorno = nf.fnLancarDescAcresItemNFCePersistencia( nItem, Type, Valor );
			log(16, 
			    method + retorno + ", Acrescimo no item: " + nItem + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                   ErrorLogMsg.format(excecao, new StringBuilder("aCFLancarAcrescimoItem_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                  SevMsgRethrow.format(excecao, new StringBuilder("aCFLancarAcrescimoItem_NFCe("), ")"));
                throw excecao;
            }
        }
    }
    
    public int aCFTotalizar_NFCe( String a, String b ) {
        int retorno = 0;
        final String METHOD = "aCFTotalizar_NFCe(";
        log(1, METHOD + a + ", " + b + ")");
        try{        	
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
			
			// a and b are passed positionally in this order.
			retorno = nf.fnTotalizarNFCePersistencia( new String[] {a, b } );
			log(16, METHOD + retorno + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFTotalizar_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                   SevMsgRethrow.format(excecao, new StringBuilder("aCFTotalizar_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFIdentificarTransportadora_NFCe(String modFrete, String nome,
                                                  String cnpj, String endereco,
                                                  String inscEstadual, 
                                                  String municipio) {
        int retorno = 0;
        final String method = "aCFIdentificarTransportadora_NFCe(";
        log(1, method + modFrete + ", " + nome + ", " + cnpj + ", " + endereco + ", "
               + inscEstadual + ", " + municipio + ")");

        try{        	
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
			
			// The array order must match the six parameters as declared.
			retorno = nf.fnIdentificarTranspNFCePersistencia(
        		new String[] {modFrete, nome, cnpj, endereco, inscEstadual, municipio});
			log(16, 
			    method + retorno + ", Transportadora identificada: " + nome + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                   ErrorLogMsg.format(excecao, new StringBuilder("aCFIdentificarTransportadora_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFIdentificarTransportadora_NFCe("), 
                    		      ")"));
                throw excecao;
            }
        }
    }

    public int aCFEfetuarPagamento_NFCe(String IndicadorFormaPagamento,
                                         String ValorPago ) {
        int retorno = 0;
        final String method = "aCFEfetuarPagamento_NFCe(";
        log(1, method + IndicadorFormaPagamento + ", " + ValorPago + ")");

        try{        	
			if( !iniciadoNFCe )
				this.construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
    		retorno = nf.fnPagarNFCePersistencia( 
    			new String[] {IndicadorFormaPagamento, ValorPago} );
    		log(16, method + retorno + ")");
    		return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFEfetuarPagamento_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                   SevMsgRethrow.format(excecao, new StringBuilder("aCFEfetuarPagamento_NFCe("), 
                		         ")"));
                throw excecao;
            }
        }
    }

    public int aCFEfetuarPagamentoCartao_NFCe(String IndFormaPagamento, 
                                               String ValorPago, 
                                               String IndMeioPagamentoCartao, 
                                               String IndBandeiraCartao, 
                                               String CNPJCredenciadora, 
                                               String NumAutorizacao, 
                                               String DebitoOuCredito ) {
        int retorno = 0;
        final String method = "aCFEfetuarPagamentoCartao_NFCe(";
        log(1, method + 
            IndFormaPagamento + ", " + ValorPago + ", " + IndMeioPagamentoCartao + ", " + 
            IndBandeiraCartao + ", " + CNPJCredenciadora + ", " + 
            NumAutorizacao + ", " + DebitoOuCredito + ")");
        try{
			if( !iniciadoNFCe )
				this.construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
    		retorno = nf.fnPagarCartaoNFCePersistencia(
    			new String[] {IndFormaPagamento, ValorPago, IndMeioPagamentoCartao, 
    						  IndBandeiraCartao, CNPJCredenciadora, 
    						  NumAutorizacao } );
    		log(16, method + retorno + ")");
    		return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFEfetuarPagamentoCartao_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFEfetuarPagamentoCartao_NFCe("), 
                    		      ")"));
                throw excecao;
            }
        }
    }
    

    public int aCFEstornarPagamento_NFCe(String FormaPagto, String ValorEstornado, String IDNaoFiscal) {
        int retorno = 0;
        final String method = "aCFEstornarPagamento_NFCe(";
        log(1, method + FormaPagto + ", " + ValorEstornado + ", " + IDNaoFiscal + ")");


        try{
           if(!iniciadoNFCe)
                this.construtorNFCe();
            
            nf.GerarXmlAuxiliar();
            
            retorno = nf.fnEstornarPagamentoNFCePersistencia(FormaPagto, ValorEstornado, IDNaoFiscal);
            log(16, 
                 method + retorno + ", Estorno do pagamento: " + FormaPagto + ")");
            return retorno;
        }
        catch(TelleviaException ExcecaoTellevia){
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                retorno = ExcecaoTellevia.getCode();
                log(16, 
                    ErrorLogMsg.format(ExcecaoTellevia, new StringBuilder("aCFEstornarPagamento_NFCe("), ")"));
                return retorno;
            }
            else {                
                log(16, 
                   SevMsgRethrow.format(ExcecaoTellevia, new StringBuilder("aCFEstornarPagamento_NFCe("), ")"));
                throw ExcecaoTellevia;
            }
        }
    }

    public void setSatCallback(SatCallback satCallback) {
        this.satCallback = satCallback;
    }

    public String rConsultaStatusOperacional() {
        try {
            if( !iniciadoSAT )
                construtorSAT();

            // Communication is opened on every call, not only when the SAT object is first built.
            sat.abrirComunicacao(getContext(), objSatGetecEpson, objSweda, objDimep);
            String status = sat.ConsultarStatusOperacionalStr();
            log(16, "Status retornado pelo SAT [ " + status + " ]");

            // Any failure in this block, including the empty-status case just below and unchecked
            // exceptions, ends as the same TelleviaException(-1) from the catch. The original cause
            // is dropped, and TRATAEXCECAO is not consulted, so this method always throws on
            // failure and never returns a code.
            if( status.isEmpty() )
                throw new TelleviaException(-1, "Erro de Comunicacao com o SAT");

            return status;
        }
        catch(Exception excecao) {
            throw new TelleviaException(-1, "Erro de Comunicacao com o SAT");
        }
    }

    public int rStatusWS_NFCe() {
        final String METHOD = "rStatusWS_NFCe()";
        int retorno = 0;
        
        log(1, METHOD);

        try{
            if(!iniciadoNFCe)
                construtorNFCe();
            
            // Only the exact value "1" routes the check to the SAT. Any other value, including an
            // empty one, goes to the web service path.
            String lMetodoConexao = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context);
            if( lMetodoConexao.equals("1") ) {
            	 if( !iniciadoSAT )
            		 construtorSAT();
            
            	 // Communication is reopened on every status query, after the SAT object is built
            	 // on first use.
            	 sat.abrirComunicacao(getContext(), objSatGetecEpson, objSweda, objDimep);
                 retorno = sat.ConsultarStatusOperacional();
                 log(16, "Status retornado pelo SAT [ " + retorno + " ]");
                              
                 // Only 10000 counts as success here and is reported as 1. Any other SAT code is
                 // thrown with that code, so with TRATAEXCECAO "FALSE" the caller gets the raw SAT
                 // code.
                 if( retorno != 10000 ){
                     throw new TelleviaException(retorno, "Erro de Comunicacao com o SAT");
                 }
                 else
                	 retorno = 1;
            }
            else {
            	nf.GerarXmlAuxiliar();
	            // A fixed probe document, used only to test connectivity.
	            String lXml[] = new String[1];
				lXml[0] = "<teste>testaComunicacao</teste>";
				
				String [] lPastaCertificados = new String[2];
				
				// Must run before empPK_Nfce, empCO_Nfce and empCK_Nfce are read below. Those
				// fields have no initializer, so calling toString on them would fail while they
				// are still null.
				memorizarInformacoesEnvioNfce();
				
				// A non-numeric TipoAmbiente throws NumberFormatException, which is not caught by
				// the TelleviaException handler.
				int lTipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
				
				retorno = wsVerificaStatusNFCe( 
							lXml, 
							empPK_Nfce.toString(), 
							empCO_Nfce.toString(), 
							empCK_Nfce.toString(), 
							"", 
							"1.0", 
							1, 
							lPastaCertificados,
							lTipoAmbiente,
							false,
							false );
				
				// Web service codes 606, 607 and 203 are remapped to -8, -9 and -2, and 0 becomes
				// 1. Every other value is returned as received.
				if( retorno == 606 )
					retorno = -8;
				else if ( retorno == 607)
					retorno = -9;
				else if ( retorno == 203)
					retorno = -2;
				else if ( retorno == 0)
					retorno = 1;
            } 
        } 
        catch(TelleviaException ExcecaoTellevia) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = ExcecaoTellevia.getCode();
                log(16, 
                    ErrorLogMsg.format(ExcecaoTellevia, new StringBuilder("rStatusWS_NFCe("), ")"));
                return retorno;
            }
            else {                
                log(16, 
                    SevMsgRethrow.format(ExcecaoTellevia, new StringBuilder("rStatusWS_NFCe ("), ")"));
                throw ExcecaoTellevia;
            }
        }
        
        // The SAT path leaves 1 or throws, so this only affects a 0 that was not remapped above.
        if( retorno == 0 ) 
            retorno = 1;
        
        log(16, "rStatusWS_NFCe(" + retorno + ")");
        
        return retorno;
    }
    
    
    /**
     * Needed because new String(bytes, "ISO-8859-1") declares the checked
     * UnsupportedEncodingException; Lombok lets it propagate without a throws clause.
     */
    @SneakyThrows
    public int rValidadeCertificado_NFCe(char[] DtaVencimento, char[] DiasValidade) {
        int retorno = 0;
        final String METHOD = "rValidadeCertificado_NFCe(";
        final String in = " , ";
        
        // Only the separator is logged; the two output arrays are not printed.
        log(1, METHOD + in + ")");

        try{
        	if( !iniciadoNFCe )
                construtorNFCe();

             String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
         	 String cnpj	= Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
				 String cUF	= Utils.pesquisarValor("IDE\\cUF", 1, context);            
            
				 String[] ls = new String[1];
				 
				 String cVersaoConsultaNFCe = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
				 
				 // "15002" becomes "3.10" and any number from 400 up becomes "4.00", e.g. "400"
				 // gives "4.00". A number below 400 such as "310" is sent unchanged. Any other
				 // non-numeric text throws NumberFormatException, which escapes the
				 // TelleviaException handler.
				 if( cVersaoConsultaNFCe.equals("15002" ) )
					 cVersaoConsultaNFCe = "3.10";
				 else if ( Integer.parseInt(cVersaoConsultaNFCe) >= 400 )
					 cVersaoConsultaNFCe = "4.00";
										
				 // NumeroInicial and NumeroFinal are 0 and the other filters are empty, so the
				 // query is built only from version, environment, issuer CNPJ and UF.
				 ls[0] = "<Consulta><ModeloDocumento>NFCe</ModeloDocumento><Versao>" + 
						 cVersaoConsultaNFCe + "</Versao><tpAmb>" + tpAmb + "</tpAmb><CnpjEmissor>" + 
                     	cnpj + "</CnpjEmissor><NumeroInicial>0</NumeroInicial><NumeroFinal>0</NumeroFinal><Serie></Serie>" + 
						"<ChaveAcesso></ChaveAcesso><DataEmissaoInicial></DataEmissaoInicial><DataEmissaoFinal></DataEmissaoFinal><dhUF>" +
                     	cUF + "</dhUF></Consulta>";
        	      
				//chamando consulta ws
				 retorno = wsEnviarCupomNFCe(ls, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, new String[2], Integer.parseInt(tpAmb), true, true);
				
        
				    // Only 1 counts as success. Any other return, including 0, is reported as -1
				    // and the specific code is lost.
				    if( retorno != 1 )
                    {
            			throw new TelleviaException(-1, "Erro na consulta ao WebService");
                    }
        
        //Carrega o arquivo contendo o XML retornado pela sefaz
        byte[] bArquivoRetorno = Utils.lerArquivoBytes("RetornoWS.xml", context);
        // ISO-8859-1 maps each byte to exactly one char, so decoding cannot fail on any byte.
        String sArquivoRetorno = new String( bArquivoRetorno, "ISO-8859-1" );

        //Procura pelas informações de CertDtaVencimento e CertDiasValido
        String sCertDtaVencimento = Utils.fnRetornarValorTagXML( sArquivoRetorno, "CertDtaVencimento" );
        String sCertDiasValido = Utils.fnRetornarValorTagXML( sArquivoRetorno, "CertDiasValido" );

        //Caso essas informações sejam vazias, concluirá que deu erro
        if(sCertDtaVencimento.isEmpty() || sCertDiasValido.isEmpty())
        {
            throw new TelleviaException(-1, "Erro no retorno do WebService: Tags CertDtaVencimento e/ou CertDiasValido nao encontrada");
        }
        
         //Recebo a data que é retornada por padrão pela sefaz no formato yyyy-MM-dd
        //realiza a conversão dela para o formato dd-MM-yyyy
        String sDia = sCertDtaVencimento.split("-")[2];
        String sMes = sCertDtaVencimento.split("-")[1];
        String sAno = sCertDtaVencimento.split("-")[0];
        
        DtaVencimento[0] = sDia.charAt(0);
        DtaVencimento[1] = sDia.charAt(1);
        DtaVencimento[2] = '-';
        DtaVencimento[3] = sMes.charAt(0);
        DtaVencimento[4] = sMes.charAt(1);
        DtaVencimento[5] = '-';
        DtaVencimento[6] = sAno.charAt(0);
        DtaVencimento[7] = sAno.charAt(1);
        DtaVencimento[8] = sAno.charAt(2);
        DtaVencimento[9] = sAno.charAt(3);
        
        Utils.fnStringToChar(sCertDiasValido, DiasValidade);
        	
        } 
        catch(TelleviaException ExcecaoTellevia) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = ExcecaoTellevia.getCode();
                log(16, ErrorLogMsg.format(ExcecaoTellevia, new StringBuilder(METHOD), ")"));
                return retorno;
            }
            else
            {
                log(16, SevMsgRethrow.format(ExcecaoTellevia, new StringBuilder(METHOD), ")"));
                throw ExcecaoTellevia;
            }
        }
        
        // On the success path retorno is already 1 from the web service check, so this only
        // normalizes a 0.
        if( retorno == 0 ) 
            retorno = 1;
        
        log(16, METHOD + retorno + ")");
        
        return retorno;
    }

    /**
     * Facade over NFC-e and SAT operations. Each public method builds the NFCe helper on first use and
     * returns 1 on success. On a TelleviaException it either returns the error code or rethrows,
     * depending on TRATAEXCECAO.
     */

	/**
	 * Reads the sending settings into fields. Each value is read into a 100-char buffer and
	 * trimmed.
	 */
	public void memorizarInformacoesEnvioNfce() {

		char[] psz_NomeImpressora = new char[100];
		char[] psz_EmpCK = new char[100];
		char[] psz_EmpCO = new char[100];
		char[] psz_EmpPK = new char[100];
		char[] psz_Ambiente = new char[100];
		Utils.retornarValorTag("CONFIGURACAO\\TipoAmbiente", psz_Ambiente, 1,
				context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCK", psz_EmpCK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpPK", psz_EmpPK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCO", psz_EmpCO, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\Impressora", psz_NomeImpressora,
				1, context);

		// trim also removes the trailing '\0' padding of the 100-char buffers, because String.trim
		// strips every character up to U+0020.
		empCK_Nfce = new StringBuilder(String.valueOf(psz_EmpCK).trim());
		empPK_Nfce = new StringBuilder(String.valueOf(psz_EmpPK).trim());
		empCO_Nfce = new StringBuilder(String.valueOf(psz_EmpCO).trim());
		tipoAmbiente_Nfce = new StringBuilder(String.valueOf(psz_Ambiente)
				.trim());
		nomeImpressora_Nfce = new StringBuilder(String.valueOf(
				psz_NomeImpressora).trim());
	}

	public int rAvisoErro_NFCe(char[] pszCodigo, char[] pszDescricao) {
		StringBuilder szCodigo = null;
		StringBuilder szDescricao = null;
		String emissor = null;

		this.log(1, "rAvisoErro_NFCe( , )");

		int iRetorno = -1;

		try {
			// NFCe is built lazily on the first call that needs it.
			if (!iniciadoNFCe)
				construtorNFCe();

			szCodigo = new StringBuilder();
			szDescricao = new StringBuilder();

			nf.GerarXmlAuxiliar();

			emissor = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1,
					context);
			// Com o SAT habilitado, o aviso vem do SAT
			if (emissor.equals("1")) {
				// The SAT is only constructed when the SAT emissor is enabled.
				if (!iniciadoSAT) {
					construtorSAT();
				}
				
				Utils.fnStringToChar(sat.getCodAvisoErro(), pszCodigo);
				Utils.fnStringToChar(sat.getMsgAvisoErro(), pszDescricao);
				
				// On the SAT path success is always reported. The texts come from the SAT, not
				// from the NFC-e reply.
				iRetorno = 1;
			} else {
				iRetorno = nf.fnAvisoErro(szCodigo, szDescricao);

				Utils.fnStringToChar(String.valueOf(szCodigo), pszCodigo);
				Utils.fnStringToChar(String.valueOf(szDescricao), pszDescricao);
			}
			

		} catch (TelleviaException e) {
			// With "FALSE" the error code is returned. Any other value logs the error and rethrows
			// it.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rAvisoErro_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rAvisoErro_NFCe("),")"));
				throw e;
			}
		}

		this.log(16, CallAppendFormatter.format("rAvisoErro_NFCe(", iRetorno, ", Codigo: ").append(Utils.fnCharToString(pszCodigo)).append(" | Descricao: ").append(Utils.fnCharToString(pszDescricao)).append(")").toString());

		return iRetorno;
	}

	public int eCompararDataHora_NFCe(char[] pszRetorno) {
		this.log(1, "eCompararDataHora_NFCe()");

		String[] pszRetSefaz;
		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			char[] psz_Emissor = new char[100];

			Utils.retornarValorTag("CONFIGURACAO\\Emissor", psz_Emissor, 1,
					context);

			// Verifica qual emissor está sendo usado
			if (!new String(psz_Emissor).trim().equals("ELGIN")) {
				String pszParametroAdicionais = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

				// Only the exact UTF-8 declaration followed by "\r\n" is removed, so the query
				// goes out without a declaration; any other form of the header stays in the text.
				String temp = nf
						.fnGerarConsulta("", "", "", "", "", 0)
						.replace(
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
								"");

				pszRetSefaz = envioWSDadosXMLAuxiliar(temp,
						pszParametroAdicionais, new String[1], false, true);
				nf.retornaConfHora(pszRetSefaz[0], pszRetorno);

				String tagNT = Utils.fnRetornarValorTagXML(pszRetSefaz[0],
						"NTEmVigor");

				// Empty tags leave the stored configuration unchanged.
				if (!tagNT.trim().isEmpty()) {
					// iRetorno is set only by the NT and QR code updates. With neither tag
					// present, or with the ELGIN emissor, the method returns -1 even when nothing
					// failed.
					iRetorno = Utils.RegAlterarValor(
							"CONFIGURACAO\\NT\\VersaoNT",
							tagNT.replaceAll("[^0-9]+", ""), 1, context);
				}

				String tagVersao = Utils.fnRetornarValorTagXML(pszRetSefaz[0],
						"VersaoQRCode");

				if (!tagVersao.trim().isEmpty()) {
					iRetorno = Utils.RegAlterarValor(
							"CONFIGURACAO\\VersaoQRCode", tagVersao, 1, context);
				}

				String tagResponsavelTecnico = Utils.fnRetornarValorTagXML(
						pszRetSefaz[0], "ResponsavelTecnico");

				// The technical-responsible subfields are copied only when the block is present.
				if (!tagResponsavelTecnico.trim().isEmpty()) {

					Utils.RegAlterarValor("infRespTec\\CNPJ",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"CNPJ"), 1, context);
					Utils.RegAlterarValor("infRespTec\\xContato",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"Contato"), 1, context);
					Utils.RegAlterarValor("infRespTec\\email",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"Email"), 1, context);
					Utils.RegAlterarValor("infRespTec\\Fone",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"Fone"), 1, context);
					Utils.RegAlterarValor("infRespTec\\idCSRT",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"IdCSRT"), 1, context);
					Utils.RegAlterarValor("infRespTec\\CSRT",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"CSRT"), 1, context);

				}

				String tagSerieContingencia = Utils.fnRetornarValorTagXML(
						pszRetSefaz[0], "SerieContingencia");

				if (!tagSerieContingencia.trim().isEmpty()) {
					Utils.RegAlterarValor("CONFIGURACAO\\SerieContingencia",
							tagSerieContingencia, 1, context);
				}
			}
			
			this.log(16, "eCompararDataHora_NFCe(" + iRetorno + ", "
					+ Utils.fnCharToString(pszRetorno) + ")");

		} catch (TelleviaException e) {
			// Both "TRUE" and "FALSE" return the error code here; the exception is rethrown only
			// when TRATAEXCECAO holds any other value. mpConstFramework must contain the key, or
			// the lookup yields null before the comparison.
			if (mpConstFramework.get("TRATAEXCECAO").equals("TRUE")
					|| mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("eCompararDataHora_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("eCompararDataHora_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int confNumSeriesNF_NFCe(String pszSerie, String pszSerie_NFHE) {
		String pszNomeMetodo = "confNumSeriesNF_NFCe(";

		this.log(1, ArgListLogFormatter.format("confNumSeriesNF_NFCe(", pszSerie, ", ", pszSerie_NFHE, ")"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// Verifica a série
			iRetorno = nf.fnVerificarSeries("Serie", pszSerie);
			// Both series are validated before any web service call, and the first failure is
			// returned unchanged.
			if (iRetorno != 1) {
				this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(")").toString());
				return iRetorno;
			}

			// Verifica a série de contingência
			iRetorno = nf.fnVerificarSeries("ctgSerie", pszSerie_NFHE);
			if (iRetorno != 1) {
				this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(")").toString());
				return iRetorno;
			}

			// Atualiza o número da série
			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

			String[] pszRetSefaz = new String[1];

			String temp = nf
					.fnGerarConsulta("NUM", "0", "0", pszSerie, "", 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			// The return value is ignored and the reply is read back from pszRetSefaz, so this
			// call must fill the array it is given.
			envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, true, true);

			// The contingency series is only updated after the main series succeeded.
			iRetorno = nf.fnAtualizarSerieNNF("Serie", pszSerie,
					pszRetSefaz[0]);
			if (iRetorno != 1) {
				this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(")").toString());
				return iRetorno;
			}

			// Atualiza o número da série de contingência
			String[] pszRetSefazCtg = new String[1];

			temp = nf.fnGerarConsulta("NUM", "0", "0", pszSerie_NFHE, "", 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefazCtg, true, true);

			iRetorno = nf.fnAtualizarSerieNNF("ctgSerie", pszSerie_NFHE,
					pszRetSefazCtg[0]);
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("confNumSeriesNF_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("confNumSeriesNF_NFCe("),")"));
				throw e;
			}
		}

		this.log(16, IntArgLogFormatter.format("confNumSeriesNF_NFCe(", iRetorno, ")"));

		return iRetorno;
	}

	public int rRetornarInformacao_NFCe(String pszTipoIntervalo,
			String pszInfo1, String pszCnpj, String pszTagNFe,
			String pszIdentificador, String pszCampo, char[] pszRetorno) {

		this.log(1, ClosingParenLogFormatter.format(ChainedArgFormatter.format(ArgListFormatter.format("rRetornarInformacao_NFCe(", pszTipoIntervalo, ", ", pszInfo1, ", "), pszCnpj, ", ", pszTagNFe, ", "), pszIdentificador, ", ", pszCampo, ", )"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// These branches only validate pszTipoIntervalo. Values other than DATA, CHAVE or NUM
			// fail with -99 before any request is built.
			if (pszTipoIntervalo.equals("DATA")) {

			} else if (pszTipoIntervalo.equals("CHAVE")) {

			} else if (pszTipoIntervalo.equals("NUM")) {

			} else {
				throw new TelleviaException(-99,
						"Deve ser informato um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
			}

			nf.GerarXmlAuxiliar();

			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

			String temp = nf
					.fnGerarConsulta(pszTipoIntervalo, pszInfo1, pszCnpj,
							pszTagNFe, pszIdentificador, 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			String[] pszRetSefaz = new String[100];

			pszRetSefaz = envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, false, false);

			// An empty reply is an error here, rather than an empty result.
			if (pszRetSefaz[0] == null)
				throw new TelleviaException(-1, "Erro ao pesquisar dados da(s) nota(s).");

			String pszRetornoAux = "";
			String[] pszCampoSplitted = null;
			iRetorno = -1;
			// Replies fill the array from index 0, so the first null marks the end.
			for (String temp2 : pszRetSefaz) {
				if (temp2 == null)
					break;

				// split takes a regular expression, so the plus sign is escaped. With pszCampo
				// "1+5", each note adds the values of fields 1 and 5 with no separator between
				// them.
				if (pszCampo.trim().contains("+"))
					pszCampoSplitted = pszCampo.split("\\+");

				if (pszCampoSplitted != null) {
					for (String campos : pszCampoSplitted) {
						pszRetornoAux += nf.fnRetornarInformacao(
								temp2.trim(), campos);
					}
				} else {
					pszRetornoAux += nf.fnRetornarInformacao(temp2.trim(),
							pszCampo);
				}

				// Every note ends with ";", even the last one. Two notes with fields "1+5" give
				// "a1b1;a2b2;".
				pszRetornoAux += ";";

				iRetorno = 1;
			}

			Utils.fnStringToChar(pszRetornoAux, pszRetorno);
			this.log(16, "rRetornarInformacao_NFCe(" + iRetorno
					+ ", Retorno: " + Utils.fnCharToString(pszRetorno) + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rRetornarInformacao_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rRetornarInformacao_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int rRecuperarXML_NFCe(String pszDataI, String pszDataF,
			String pszCnpj, String pszPathArqResposta) {

		this.log(1, ClosingParenLogFormatter.format(ArgListFormatter.format("rRecuperarXML_NFCe(", pszDataI, ", ", pszDataF, ", "), pszCnpj, ", ", pszPathArqResposta, ")"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";

			String temp = nf
					.fnGerarConsulta("DATA", pszDataI, pszDataF, "", "", 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			// The reply buffer holds up to 50000 notes for a date range.
			String[] pszRetSefaz = new String[50000];

			pszRetSefaz = envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, false, true);

			HashMap<String, String> retTags = null;

			for (int count = 0; count < pszRetSefaz.length; count++) {
				String temp2 = pszRetSefaz[count];

				if (temp2 == null)
					break;

				retTags = nf.xmlBase64ParaUTF(temp2, context);

				// Grava o XML da nota cujo código confere
				if (retTags.get("COD").equals(pszCnpj)) {
					nf.gravarArquivoTXTXml(retTags.get("XML"),
							retTags.get("CHAVE") + ".xml", pszPathArqResposta
									.equals("INTERNO") ? true : false, context);
					iRetorno = 1;
				}
			}

			this.log(16, "rRecuperarXML_NFCe(" + iRetorno + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rRecuperarXML_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rRecuperarXML_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int eAtualizarEnviarXML_NFCe_Tellevia(String pszCaminhoLocalArquivo,
			String pszNrNotaNfce, String pszEnviarLote) {

		this.log(1, ClosingParenLogFormatter2.format(ArgListFormatter.format("eAtualizarEnviarXML_NFCe_Tellevia(", pszCaminhoLocalArquivo, ", ", pszNrNotaNfce, ", "), pszEnviarLote, ")"));

		String[] pszRetSefaz = new String[1];
		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String pszCaminhoArquivoCompleto = nf.atualizarXML(
					pszCaminhoLocalArquivo, pszNrNotaNfce);

			String pszParametrosTransmissao = "";

			pszRetSefaz = new String[1];

			this.log(16, "XML atualizado para envio [ " + pszCaminhoArquivoCompleto + " ]");

			// Only "1" transmits. Any other value leaves the XML updated on disk but unsent, and
			// the method returns -1.
			if (pszEnviarLote.equals("1")) {
				// Unlike the queries, this removes the declaration without a line break and then
				// removes every "\r\n" in the file.
				envioWSDadosXMLAuxiliar(
						pszCaminhoArquivoCompleto.replace(
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
								"").replace("\r\n", ""),
						pszParametrosTransmissao, pszRetSefaz, true, true);
				iRetorno = 1;
			}

			this.log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + iRetorno + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("eAtualizarEnviarXML_NFCe_Tellevia("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("eAtualizarEnviarXML_NFCe_Tellevia("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo,
			String pszInfo1, String pszCnpj, String pszTagNFe,
			String pszIdentificador, String pszCampo,
			String pszPathArqResposta) {

		this.log(1, ClosingParenLogFormatter2.format(ChainedArgFormatter.format(ChainedArgFormatter.format(ArgListFormatter.format("rRetornarInformacaoArq_NFCe(", pszTipoIntervalo, ", ", pszInfo1, ", "), pszCnpj, ", ", pszTagNFe, ", "), pszIdentificador, ", ", pszCampo, ", "), pszPathArqResposta, ")"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			if (pszTipoIntervalo.equals("DATA")) {

			} else if (pszTipoIntervalo.equals("CHAVE")) {

			} else if (pszTipoIntervalo.equals("NUM")) {

			} else {
				throw new TelleviaException(-99, "Deve ser informado um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
			}

			// The answer is written to a file, so a blank path is rejected before any request.
			if (pszPathArqResposta.trim().isEmpty())
				throw new TelleviaException(-99,
						"O campo 'pszPathArqResposta' deve ser preenchido");

			nf.GerarXmlAuxiliar();

			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

			String temp = nf
					.fnGerarConsulta(pszTipoIntervalo, pszInfo1, pszCnpj,
							pszTagNFe, pszIdentificador, 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			String[] pszRetSefaz = new String[100];

			pszRetSefaz = envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, false, true);

			// An empty reply is reported as a web service communication error (-14).
			if (pszRetSefaz[0] == null)
				throw new TelleviaException(-14,
						"Erro de Comunicacao com o WebService");

			String[] pszCaminhoNomeArquivo = null;
			pszCaminhoNomeArquivo = Utils
					.fnTratarStringCaminhoNomeArquivo(pszPathArqResposta);
			String pszCaminhoLocal = "";
			String pszNomeArquivo = "";
			// When the path cannot be split, both the folder and the file name stay empty.
			if (pszCaminhoNomeArquivo != null) {
				pszCaminhoLocal = pszCaminhoNomeArquivo[0];
				pszNomeArquivo = pszCaminhoNomeArquivo[1];
			}

			String pszRetornoAux = "";
			String pszPipe = Utils.D_PIPE;
			String[] nomeXMLeArray = null;
			String[] pszCampoSplitted = null;
			iRetorno = -1;
			for (String temp2 : pszRetSefaz) {
				if (temp2 == null)
					break;

				if (pszCampo.trim().contains("+"))
					pszCampoSplitted = pszCampo.split("\\+");

				if (pszCampoSplitted != null) {
					for (String campos : pszCampoSplitted) {
						pszRetornoAux += nf.fnRetornarInformacao(
								temp2.trim(), campos);
					}
				} else {
					pszRetornoAux += nf.fnRetornarInformacao(temp2.trim(),
							pszCampo);

					// Campo 17: grava o XML da nota em arquivo próprio
					if (pszCampo.equals("17")) {
						// The text before the first D_PIPE is written as the file body, and the
						// text after it becomes the file name.
						nomeXMLeArray = pszRetornoAux.split(pszPipe);

						iRetorno = Utils.fnGravarLocalArquivo(
								pszRetornoAux.split(pszPipe)[0],
								nomeXMLeArray[1], ".xml", pszCaminhoLocal, 1,
								context);
						if (iRetorno != 1)
							throw new TelleviaException(iRetorno,
									"Erro ao tentar gerar arquivo XML ");
					}
				}

				// Separa as informações de cada nota
				pszRetornoAux += "; ";
			}

			// With field 17 the notes are already written one file each, so no .txt summary is
			// created and iRetorno comes from the last write.
			if (!pszCampo.equals("17")) {
				iRetorno = Utils.fnGravarLocalArquivo(pszRetornoAux,
						pszNomeArquivo, ".txt", pszCaminhoLocal, 1, context);
				if (iRetorno != 1)
					throw new TelleviaException(iRetorno,
							"Erro ao tentar gerar arquivo");
			}

			this.log(16, "rRetornarInformacaoArq_NFCe(" + iRetorno + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rRetornarInformacaoArq_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rRetornarInformacaoArq_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int rRetornarInformacaoContingencia_NFCe(String pszChaveAcesso,
			String pszNumeroNota, String pszSerie, String pszIndice,
			char[] pszRetorno) {

		String pszNomeMetodo = "rRetornarInformacaoContingencia_NFCe(";
		this.log(1, ClosingParenLogFormatter.format(ArgListFormatter.format("rRetornarInformacaoContingencia_NFCe(", pszChaveAcesso, ", ", pszNumeroNota, ", "), pszSerie, ", ", pszIndice, ", )"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// Either the access key, or both the number and the series, must be given.
			if (pszChaveAcesso.trim().isEmpty()
					&& (pszNumeroNota.trim().isEmpty() || pszSerie.trim()
							.isEmpty()))
				throw new TelleviaException(-99,
						"Deve ser informado a chave de acesso ou o numero e a serie para obter a informacao de alguma nota.");

			// The index selects which piece of the contingency data is returned, so it cannot be
			// blank.
			if (pszIndice.trim().isEmpty())
				throw new TelleviaException(-99,
						"Deve ser informado o indice para informacao");

			String temp = nf.fnConsultarContingencia(pszNumeroNota, pszSerie,
					pszChaveAcesso);

			// A null consultation result returns -1 without an exception and leaves pszRetorno
			// untouched.
			if (temp != null) {
				Utils.fnCharToChar(nf.consultaInfoRetorno(temp, pszIndice,
						true), pszRetorno);

				iRetorno = 1;
			}

			this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(", Retorno: ").append(Utils.fnCharToString(pszRetorno)).append(")").toString());

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder(pszNomeMetodo),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder(pszNomeMetodo),")"));
				throw e;
			}
		}

		return iRetorno;
	}

    /**
     * Public entry points for NFC-e operations. Each one builds the NFCe helper on first use and, on a
     * TelleviaException, either returns the error code or rethrows. Only the exact config value "FALSE"
     * for TRATAEXCECAO selects returning the code; any other value rethrows.
     */

    /**
     * Sends pending offline-contingency notes stored as .ctg files. iFlagEnvio is how many to
     * send, and 0 means every file found. The return value is the result of the last file
     * processed, or the exception code.
     */
    public int tEnviarContingenciaOffline_NFCe(int iFlagEnvio) {
        String funcao = "tEnviarContingenciaOffline_NFCe(";
        int iRetorno = -1;
        log(1, funcao + iFlagEnvio + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // These contingency flags are cleared again only after the loop finishes. Any
            // exception thrown between here and there leaves them set.
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            // quantidade de arquivos recusados pelo WebService
            int cont = 0;

            ArrayList<String[]> retorno;
            retorno = nf.procuraDescripto(iFlagEnvio, ".ctg");
            // A request of 0 becomes the number of files found. For example, 4 pending .ctg files
            // means 4 iterations.
            if (iFlagEnvio == 0) {
                iFlagEnvio = retorno.get(0).length;
            }
            // Code 0 signals that nothing is pending. In return-code mode the caller gets 0, not
            // an error.
            if (iFlagEnvio == 0 || retorno.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] arquivosXMLCont = retorno.get(0);
            String[] nomeArquivosXMLCont = retorno.get(1);

            // Collects the entries the web service refused. They are appended to the exception
            // message after the loop.
            StringBuffer sbEntradasNaoEnviadas = new StringBuffer();

            // The loop runs iFlagEnvio times and indexes both arrays returned by procuraDescripto,
            // which are used as parallel arrays.
            for (int i = 0; i < iFlagEnvio; i++) {
                String[] arquivosNomeXML = new String[1];
                String[] retornoAux = new String[1];

                arquivosNomeXML[0] = nomeArquivosXMLCont[i];

                String cnpjCanc = "";

                // parametros de envio gravados no .ctgParam, decifrados com o CNPJ do emitente
                byte[] ContOffLine = Utils.lerArquivoBytes(nomeArquivosXMLCont[i].replace(".ctg", ".ctgParam"), context);

                if (ContOffLine != null) {
                    cnpjCanc = NFCe.fnDescriptografarContOff(ContOffLine, Utils.pesquisarValor("EMIT\\CNPJ", 1, context)).trim();
                }

                envioWSDadosXMLAuxiliar(arquivosXMLCont[i].trim(), cnpjCanc, retornoAux, true, false);

                // A file whose name contains "Descarte" is deleted after sending. It counts as
                // success whatever the web service answered.
                if (arquivosNomeXML[0].contains("Descarte")) {
                    Utils.fnApagarLocalArquivo(arquivosNomeXML[0], context);
                    iRetorno = 1;
                } else {
                    // tipoAmbiente_Nfce must hold an integer. A NumberFormatException is not
                    // caught by this method.
                    int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());
                    iRetorno = nf.fnVerificarRetornoContingencia(1, amb, retornoAux, arquivosNomeXML, sbEntradasNaoEnviadas);
                    // Codes 1 and 3 count as delivered here. Every other code is counted as a
                    // refused file.
                    if (iRetorno != 1 && iRetorno != 3) {
                        log(16, "### Arquivo com erro = " + arquivosNomeXML[0] + " ###");
                        cont++;
                    }
                }
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            // If any file was refused, the code from the last file becomes the exception code,
            // even when that last file succeeded.
            if (cont <= 0) {
                log(16, funcao + iRetorno + ")");
            } else {
                log(16, "### Quantidade de arquivos com erro = " + cont + " ###");
                throw new TelleviaException(iRetorno,
                        cont + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + sbEntradasNaoEnviadas.toString());
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        return iRetorno;
    }

    /**
     * Sends a single .ctg contingency file and splits the reply into the caller's char buffers.
     */
    public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszParametros, char[] pszResposta, char[] pszTemporario, char[] pszXmlEnviado, char[] pszXmlStatus, char[] pszXmlRetorno) {
        String funcao = "tEnvioUnitContingenciaOffLine_NFCe(";
        int iRetorno = -1;
        log(1, funcao + " , , , , , , )");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            // [0] conteudo e [1] nome do arquivo de contingencia
            String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctg");

            String[] retorno = new String[1];

            String cnpjCanc = "";
            // The send parameters sit next to the note, in a file with the same name but the
            // .ctgParam extension.
            byte[] ContOffLine = Utils.lerArquivoBytes(nomeArquivosXMLCont[1].replace(".ctg", ".ctgParam"), context);

            if (ContOffLine != null) {
                cnpjCanc = NFCe.fnDescriptografarContOff(ContOffLine, Utils.pesquisarValor("EMIT\\CNPJ", 1, context)).trim();
            }

            retorno = envioWSDadosXMLAuxiliar(nomeArquivosXMLCont[0].trim(), cnpjCanc, retorno, true, false);

            int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());

            // The flags are cleared before this throw because the catch block does not clear them.
            if (retorno[0] == null) {
                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;
                throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
            }
            iRetorno = nf.fnSepararInfoContingenciaUnit(retorno[0], pszParametros, pszResposta, pszTemporario, pszXmlEnviado,
                    pszXmlStatus, pszXmlRetorno);

            // The stored file is checked against the reply only when splitting the reply
            // succeeded.
            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(nomeArquivosXMLCont[0], retorno[0], nomeArquivosXMLCont[1], amb);
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

        } catch (TelleviaException e) {
            // For any error other than 0 ("nothing pending"), the buffers are filled from the
            // pending file itself. pszXmlStatus gets the file name up to its first dot, so
            // "12345.ctg" yields "12345".
            if (e.getCode() != 0) {
                String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctg");
                nf.fnSepararInfoContingenciaUnit(nomeArquivosXMLCont[0], pszParametros, pszResposta, pszTemporario, pszXmlEnviado,
                        pszXmlStatus, pszXmlRetorno);

                Utils.fnStringToChar(nomeArquivosXMLCont[1].split("\\.")[0], pszXmlStatus);
            }

            // Code -52 is reported as -1. In throw mode it is rethrown as a new exception with
            // code -1 and the same message.
            if (e.getCode() == -52) {
                iRetorno = -1;
            } else {
                iRetorno = e.getCode();
            }

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, funcao + e.getCode() + ")");
                if (e.getCode() == -52)
                    throw new TelleviaException(iRetorno, e.getMessage());
                else {
                    throw e;
                }
            }
        }

        log(16, funcao + iRetorno + ", " +
                Utils.fnCharToString(pszParametros) + ", " +
                Utils.fnCharToString(pszResposta) + ", " +
                Utils.fnCharToString(pszTemporario) + ", " +
                Utils.fnCharToString(pszXmlEnviado) + ", " +
                Utils.fnCharToString(pszXmlStatus) + ", " +
                Utils.fnCharToString(pszXmlRetorno) + ")");

        return iRetorno;
    }

    /**
     * Single-file variant for .ctgCanc contingency files. No .ctgParam file is read, so the second
     * send argument is always an empty string.
     */
    public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszParametros, char[] pszResposta, char[] pszTemporario, char[] pszXmlEnviado, char[] pszXmlStatus, char[] pszXmlRetorno) {
        String funcao = "tEnvioUnitContingenciaCancOffLine_NFCe(";
        int iRetorno = -1;
        log(1, funcao + " , , , , , , )");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");

            nf.GerarXmlAuxiliar();

            String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctgCanc");

            String[] retorno = new String[1];
            String cnpjCanc = "";
            retorno = envioWSDadosXMLAuxiliar(nomeArquivosXMLCont[0].trim(), cnpjCanc, retorno, true, false);

            int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());

            if (retorno[0] == null) {
                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;
                throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
            }

            iRetorno = nf.fnSepararInfoContingenciaUnit(retorno[0], pszParametros, pszResposta, pszTemporario, pszXmlEnviado, pszXmlStatus,
                    pszXmlRetorno);

            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(nomeArquivosXMLCont[0], retorno[0], nomeArquivosXMLCont[1], amb);
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

        } catch (TelleviaException e) {
            if (e.getCode() != 0) {
                String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctgCanc");
                nf.fnSepararInfoContingenciaUnit(nomeArquivosXMLCont[0], pszParametros, pszResposta,
                        pszTemporario, pszXmlEnviado, pszXmlStatus, pszXmlRetorno);
                Utils.fnStringToChar(nomeArquivosXMLCont[1].split("\\.")[0], pszXmlStatus);
            }
            if (e.getCode() == -52)
                iRetorno = -1;
            else
                iRetorno = e.getCode();

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, funcao + e.getCode() + ")");
                if (e.getCode() == -52)
                    throw new TelleviaException(iRetorno, e.getMessage());
                else {
                    throw e;
                }
            }
        }

        log(16, funcao + iRetorno + "," +
                Utils.fnCharToString(pszParametros) + ", " +
                Utils.fnCharToString(pszResposta) + ", " +
                Utils.fnCharToString(pszTemporario) + ", " +
                Utils.fnCharToString(pszXmlEnviado) + ", " +
                Utils.fnCharToString(pszXmlStatus) + ", " +
                Utils.fnCharToString(pszXmlRetorno) + ")");

        return iRetorno;
    }

    /**
     * Sends pending .ctgCanc files. iFlagEnvio has the same meaning as in
     * tEnviarContingenciaOffline_NFCe, where 0 means all files.
     */
    public int tEnviarContingenciaCancOffline_NFCe(int iFlagEnvio) {
        String funcao = "tEnviarContingenciaCancOffline_NFCe(";
        int iRetorno = -1;
        log(1, funcao + iFlagEnvio + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            // quantidade de arquivos recusados pelo WebService
            int cont = 0;

            ArrayList<String[]> retorno;
            retorno = nf.procuraDescripto(iFlagEnvio, ".ctgCanc");
            if (iFlagEnvio == 0) {
                iFlagEnvio = retorno.get(0).length;
            }
            if (iFlagEnvio == 0 || retorno.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] arquivosXMLCont = retorno.get(0);
            String[] nomeArquivosXMLCont = retorno.get(1);

            StringBuffer sbEntradasNaoEnviadas = new StringBuffer();
            for (int i = 0; i < iFlagEnvio; i++) {
                String[] arquivosNomeXML = new String[1];
                String[] retornoAux = new String[1];
                arquivosNomeXML[0] = nomeArquivosXMLCont[i];

                String arquivosXML = arquivosXMLCont[i];
                // The pattern gives the date and time followed by the zone offset. It stamps the
                // event with the moment of sending, not the moment the file was stored.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                // atualiza a data/hora do evento para o momento do envio
                String str = arquivosXML.replace(Utils.fnRetornarValorTagXML(arquivosXMLCont[i], "EveDh"), sdf.format(new Date()));

                // Only the rewritten XML is sent; the stored file content is left untouched. Every
                // occurrence of the old EveDh text in the document is replaced, not just the tag
                // value.
                envioWSDadosXMLAuxiliar(str.trim(), "", retornoAux, true, false);

                int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());

                iRetorno = nf.fnVerificarRetornoContingencia(1, amb, retornoAux, arquivosNomeXML, sbEntradasNaoEnviadas);
                // Unlike the .ctg loop, only code 1 counts as success here, so a 3 is counted as
                // refused.
                if (iRetorno != 1) {
                    log(16, "### Arquivo com erro = " + arquivosNomeXML[0] + " ###");
                    cont++;
                }
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            if (cont <= 0) {
                log(16, funcao + iRetorno + ")");
            } else {
                log(16, "### Quantidade de arquivos com erro = " + cont + " ###");
                throw new TelleviaException(iRetorno,
                        cont + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + sbEntradasNaoEnviadas.toString());
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        return iRetorno;
    }

    /**
     * Sends a document supplied as XML text or as a file path. The reply is copied into pszRetorno
     * when iTipoRetorno is 1, or written to documentosRetorno.xml when it is 2.
     */
    public int tEnviar_NFCe(String pszDocumentos, String pszParametros, int iTipoEnvio, int iTipoRetorno, char[] pszRetorno) {
        String funcao = "tEnviar_NFCe(";
        log(1,
                funcao + pszDocumentos + ", " + pszParametros + ", " + iTipoEnvio + ", " + iTipoRetorno + ", )");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String[] retorno = new String[1];

            // aceita o XML em si ou o caminho de um arquivo XML
            if (!pszDocumentos.contains("><") && !pszDocumentos.contains("/")) {
                // Text containing neither "><" nor "/" is taken as neither XML nor a path and is
                // rejected with -99.
                throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
            } else {
                if (!pszDocumentos.contains("><")) {
                    pszDocumentos = Utils.fnVerificarPathArquivoXML(pszDocumentos, 1, context);
                }
            }

            // Parameters given as XML are kept as they are, and a path is replaced by the file
            // content. Anything else is sent as an empty string.
            if (!pszParametros.contains("><")) {
                String valorParameters = "";
                if (pszParametros.contains("/")) {
                    valorParameters = Utils.fnVerificarPathArquivoXML(pszParametros, 1, context);
                }
                pszParametros = valorParameters;
            }

            envioWSDadosXMLAuxiliar(pszDocumentos, pszParametros, retorno, false, true);

            // The document has already been sent at this point. An invalid iTipoRetorno still
            // transmits it and then fails with -99.
            if (iTipoRetorno == 1) {
                Utils.fnCharToChar(retorno[0].trim().toCharArray(), pszRetorno);
            } else if (iTipoRetorno == 2) {
                nf.gravarArquivoTXTXml(retorno[0].trim(), "documentosRetorno.xml", true, context);
            } else {
                throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16,
                funcao + "1, " + "Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
        return 1;
    }

    /**
     * Counts the stored .ctg files. In return-code mode any error gives -1, not the exception
     * code.
     */
    public int rNumDocsContingencia_NFCe() {
        String funcao = "rNumDocsContingencia_NFCe";
        int quantidade = -1;
        log(1, funcao + "()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            ArrayList<byte[]> listaNomesArquivos = new ArrayList<byte[]>();
            Utils.lerArquivosMesmaExt(".ctg", listaNomesArquivos, context);
            quantidade = listaNomesArquivos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + "(-1)");
                return -1;
            } else {
                log(16, funcao + "(" + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + "(" + quantidade + ")");
        return quantidade;
    }

    /**
     * Counts the stored .ctgCanc files. In return-code mode any error gives -1.
     */
    public int rNumDocsContingenciaCanc_NFCe() {
        String funcao = "rNumDocsContingenciaCanc_NFCe";
        int quantidade = -1;
        log(1, funcao + "()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            ArrayList<byte[]> listaNomesArquivos = new ArrayList<byte[]>();
            Utils.lerArquivosMesmaExt(".ctgCanc", listaNomesArquivos, context);
            quantidade = listaNomesArquivos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rNumDocsContingenciaCanc_NFC(-1)");
                return -1;
            } else {
                log(16, funcao + "(" + e.getCode() + ")");
                throw e;
            }
        }
        log(16, "rNumDocsContingenciaCanc_NFC(" + quantidade + ")");
        return quantidade;
    }

    public int aCFMsgPromocional_NFCe(String pszMSGPromocional, String pszURLQRCode) {
        String funcao = "aCFMsgPromocional_NFCe(";
        int iRetorno = -1;
        log(1, funcao + pszMSGPromocional + ", " + pszURLQRCode + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iRetorno = nf.fnMensagemPromocional(pszMSGPromocional, pszURLQRCode);

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Closes the current note. Once persistence returns 1, the note is either stored for offline
     * contingency or its XML is generated.
     */
    public int tCFEncerrar_NFCe(String pszParametros) {
        String funcao = "tCFEncerrar_NFCe(";
        int iRetorno = -1;
        log(1, funcao + pszParametros + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iRetorno = nf.fnEncerrarNFCePersistencia(pszParametros);

            // The send type is set to "NFCE" before generation, because the contingency senders
            // set it to "CTG" and then reset it.
            setTipoEnvio("NFCE");

            if (iRetorno == 1) {
                // With NFCE\EmissaoOffLine set to "1", contingency is started with code -14 and no
                // XML is generated through fnGerarXML.
                if (Utils.pesquisarValor(("NFCE\\EmissaoOffLine"), 1, context).equals("1")) {
                    iRetorno = fnIniciarContingencia(-14, "");
                } else if (Utils.pesquisarValor(("IDE\\tpEmis"), 1, context).equals("9")) {
                    iRetorno = fnGerarXML(2);
                } else {
                    iRetorno = fnGerarXML(1);
                }
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + iRetorno + ")");

        return iRetorno;
    }

    /**
     * Same flow as tCFEncerrar_NFCe, but the closing message is passed along with the parameters.
     */
    public int tCFEncerrarConfigMsg_NFCe(String pszParametros, String pszMSG) {
        String funcao = "tCFEncerrarConfigMsg_NFCe(";
        int iRetorno = -1;

        log(1, funcao + pszParametros + ", " + pszMSG + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Layout expected by fnEncerrarNFCeConfigMsgPersistencia: [0] holds the parameters and
            // [1] holds the message.
            String[] aString = new String[2];
            aString[0] = pszParametros;
            aString[1] = pszMSG;

            iRetorno = nf.fnEncerrarNFCeConfigMsgPersistencia(aString);

            setTipoEnvio("NFCE");

            if (iRetorno == 1) {
                if (Utils.pesquisarValor(("NFCE\\EmissaoOffLine"), 1, context).equals("1")) {
                    iRetorno = fnIniciarContingencia(-14, "");
                } else if (Utils.pesquisarValor(("IDE\\tpEmis"), 1, context).equals("9")) {
                    iRetorno = fnGerarXML(2);
                } else {
                    iRetorno = fnGerarXML(1);
                }
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + iRetorno + ")");

        return iRetorno;
    }

    /**
     * Builds and sends a number-range voiding request, then maps the returned status tag to a
     * return code.
     */
    public int tCFInutilizar_NFCe(String pszNumNFI, String pszNumNFF, String pszSerie, String pszMsg) {
        String nomeMetodo = "tCFInutilizar_NFCe(";
        log(1, nomeMetodo + pszNumNFI + ", " + pszNumNFF + ", " + pszSerie + ", " + pszMsg + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Only element [0] is read after the send.
            String[] resposta = new String[100];
            String pszXML = nf.fnGerarInutilizacao(pszNumNFI, pszNumNFF, pszSerie, pszMsg);

            envioWSDadosXMLAuxiliar(pszXML, "", resposta, false, true);

            //tag que indica o resultado do status da nota
            String status = Utils.fnRetornarValorTagXML(resposta[0], "SitCodigo");
            // When the SitCodigo tag is empty, the status is taken from cStat instead.
            if (status.isEmpty()) {
                status = Utils.fnRetornarValorTagXML(resposta[0], "cStat");
            }

            int iRetorno = NFCe.fnTrataRetornoNFCe(status);
            log(16, nomeMetodo + iRetorno + ", Inutilizacao nota " + pszNumNFI + " a nota " + pszNumNFF + " da serie " + pszSerie + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, nomeMetodo + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, nomeMetodo + e.getCode() + ")");
                throw e;
            }
        }
    }

    /**
     * Entry point for NFCe operations. Each public method builds nf on first use and reports
     * TelleviaException according to the TRATAEXCECAO setting.
     */

    /**
     * Descarta uma nota informada por numero e serie.
     *
     * @param nNF   Lista separada por ";" para substituicao, Ex 000001;000002
     * @param serie Lista separada por ";" para substituicao, Ex 0001;0002
     * @param opcao "C" cancela, "I" inutiliza, "CI" ou vazio gera o descarte
     * @return resultado do cancelamento ou da inutilizacao, -1 nos demais casos, ou o codigo do erro
     * quando TRATAEXCECAO for FALSE
     */

    public int tDescartarNota_NFCe(String nNF, String serie, String opcao) {

        // nNF, serie and opcao must not be null, because contains and equals are called on them
        // directly. A number list and a series list must both hold ";" or neither may.
        log(1, "tDescartarNota_NFCe(" + nNF + ", " + serie + ", " + opcao + ")");
        int result = -1;
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            String xmlAux;
            if (opcao.contains("C") || opcao.contains("CI")) {

                // Replacement by lists is only done when opcao contains "C". With "" or "I", lists
                // go to the branches below.
                if (nNF.contains(";") && serie.contains(";")) {
                    xmlAux = nf.fnGerarDescarteSubstituicao(nNF, serie);
                    envioWSDadosXMLAuxiliar(xmlAux, "", null, false, false);
                } else {
                    if ((nNF.contains(";") && !serie.contains(";")) || (!nNF.contains(";") && serie.contains(";"))) {
                        throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + nNF + "] e/ou Serie [" + serie + "] invalidos");
                    }
                    // "CI" and the empty string generate the discard XML. Only here does result
                    // stay -1 after a send.
                    if (opcao.equals("CI") || opcao.equals("")) {
                        xmlAux = nf.fnGerarDescarte(nNF, serie);
                        envioWSDadosXMLAuxiliar(xmlAux, "", null, false, false);
                    } else {
                        if (opcao.equals("C")) {
                            result = tCFCancelar_NFCe(nNF, serie, "", "", "Cancelado por entrada em contingencia");
                        } else if (opcao.equals("I")) {
                            // The same nNF is used as both the start and the end of the range, so
                            // a single number is voided.
                            result = tCFInutilizar_NFCe(nNF, nNF, serie, "Inutilizado por entrada em contingencia");
                        } else {
                            throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                        }
                    }
                }
            } 
            else {
                if ((nNF.contains(";") && !serie.contains(";")) || (!nNF.contains(";") && serie.contains(";"))) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + nNF + "] e/ou Serie [" + serie + "] invalidos");
                }

                if (opcao.equals("CI") || opcao.equals("")) {
                    xmlAux = nf.fnGerarDescarte(nNF, serie);
                    envioWSDadosXMLAuxiliar(xmlAux, "", null, false, false);
                } else {
                    if (opcao.equals("C")) {
                        result = tCFCancelar_NFCe(nNF, serie, "", "", "Cancelado por entrada em contingencia");
                    } else if (opcao.equals("I")) {
                        result = tCFInutilizar_NFCe(nNF, nNF, serie, "Inutilizado por entrada em contingencia");
                    } else {
                        throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                    }
                }
            }
        } catch (TelleviaException error) {
            // With TRATAEXCECAO set to "FALSE" the error code is returned. Any other value logs
            // and rethrows. TelleviaException needs no throws clause here, so it is unchecked. Only
            // this exception is translated, so the map must hold the key TRATAEXCECAO.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tDescartarNota_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "tDescartarNota_NFCe(" + error + ")");
                throw error;
            }
        }
        log(16, "tDescartarNota_NFCe(" + result + ")");
        return result;
    }

    /**************** CANCELAMENTO **************************/

    /**
     * Cancela uma NFCe através do Protocolo de Autorização, Chave de Acesso,
     * justificativa de cancelamento informados.
     *
     * @param Nf
     * @param serie
     * @param chave         Chave de acesso da NFCE que será cancelada.
     * @param justificativa
     * @param motivo
     * @return 1 quando nao ha XML de cancelamento, senao o tratamento do retorno da SEFAZ,
     * ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int tCFCancelar_NFCe(String Nf, String serie, String chave, String justificativa, String motivo) {
        int result = -1;

        String arqCance = "Canc";

        log(1, "tCFCancelar_NFCe(" + Nf + ", " + serie + ", " + chave + ", " + justificativa + ", " + motivo + ")");

        try {
            String impressora;

            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            /**
             * Com o SAT habilitado, o cancelamento e feito pela ultima venda do SAT
             */
            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                log(16, "HabilitarSAT [ 1 ]");
                result = cancelarUltimaVenda_SAT(chave);
            } 
            else {
                nf.GerarXmlAuxiliar();

                String[] msgResposta = new String[1];
                String xmlDeCancelar = "";

                //GERAR XML CANCELAMENTO NFCE----------------------
                xmlDeCancelar = nf.fnGerarCancelamento(Nf, serie, chave, justificativa, motivo);
                // The send type is set after the cancellation XML is built and before it is sent.
                setTipoEnvio("CANC");

                //ENVIO AO WS-------------------------------------
                if (!xmlDeCancelar.isEmpty()) {
                    envioWSDadosXMLAuxiliar(xmlDeCancelar, "", msgResposta, true, true);

                    if ((Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context)).trim().equals("1")) {
                        log(16, "HistoricoXML [ 1 ]");

                        String xmlRet64 = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocXMLBase64");

                        //Grava arquivo XML.
                        if (!xmlRet64.trim().isEmpty()) {
                            byte[] xmlNormal;
                            // The content of DocXMLBase64 is decoded from Base64,
                            // as the tag name says. new String uses the platform default
                            // charset.
                            xmlNormal = Base64.decode(xmlRet64, Base64.DEFAULT);

                            String xmlRetorno = new String(xmlNormal);
                            String chaveAcesso = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocChaAcesso");
                            // The file name is "Canc" plus the access key, so key "X" is saved as
                            // "CancX.xml".
                            String nomeArq = arqCance + chaveAcesso;
                            log(16, "Resposta do webservice OK, gravando arquivo [ " + nomeArq + ".xml ]");
                            Utils.fnGravarLocalArquivo(xmlRetorno, nomeArq, ".xml", "", 1, context);
                        }

                    }

                    if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
                        String nomePdf = "";
                        String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
                        String numeroNFCE = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocNumero");
                        String serieNFCE = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocSerie");

                        // For example, CNPJ "12345678000199", number "42" and series "1" give
                        // "12345678000199421_XML".
                        nomePdf = cnpj + numeroNFCE + serieNFCE + "_XML";
                        Utils.gerarPdf(msgResposta[0].trim(), nomePdf, context);

                    }

                    // This check comes after the history and PDF steps, which already read
                    // msgResposta[0].
                    if (msgResposta[0] == null) {
                        if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                            log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
                            return -1;
                        } else {
                            log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
                            throw new TelleviaException(-1, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
                        }
                    }

                    //FORMATA E IMPRIME CANCELAMENTO ----------------------------------------------------
                    impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
                    String format = "XMl_Cancelamento.xml";
                    int resultadoImpressao = GerarArquivoFormatadoCanc_NFCe(format, msgResposta[0], impressora, false);

                    // The state is set to "6" before the print result is checked, so a printer
                    // failure leaves it set.
                    Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
                    if (resultadoImpressao == 1) {
                        // The SEFAZ return is taken from position 9 of Utils.retWS, not from
                        // msgResposta.
                        result = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
                    } else {
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                    }

                } else {
                    // An empty cancellation XML is not sent and is reported as 1.
                    result = 1;
                }
            }

        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFCancelar_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "tCFCancelar_NFCe(" + error + ")");
                throw error;
            }
        }
        log(16, "tCFCancelar_NFCe(" + result + ")");
        return result;
    }

    /**
     * Cancela uma NFCe em contingência off-line através do Protocolo de Autorização,
     * Chave de Acesso e justificativa de cancelamento informados.
     *
     * @param nNF
     * @param serie
     * @param chave         Chave de acesso da NFCE que será cancelada.
     * @param justificativa Justificativa de cancelamento da NFCE.
     * @return Caso seja bem sucedido, o retorno é 1, caso Contrário é 0 ou o codigo do erro
     */
    public int tCFCancelarOffLine_NFCe(String nNF, String serie, String chave, String justificativa) {
        int result = -1;
        String xmlDeCancelar = null, impressora;

        log(1, "tCFCancelarOffLine_NFCe(" + nNF + ", " + serie + ", " + chave + ", " + justificativa + ")");
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            //GERAR XML CANCELAMENTO NFCE----------------------
            xmlDeCancelar = nf.fnGerarCancelamentoContingencia(nNF, serie, chave, justificativa);

            impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
            // These printers receive the text without accents.
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") ||
                    impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80")) {
                xmlDeCancelar = Utils.retirarAcentuacao(xmlDeCancelar);
            }
            // ImpressaoCompleta "2" skips printing and reports 1.
            if ((Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context)).equals("2")) {
                result = 1;
            } else {
                //BMP----------------------------------------------------
                if (xmlDeCancelar.contains("<BMP></BMP>")) {

                    this.fnImprimirLogoBMP();
                    xmlDeCancelar = xmlDeCancelar.replace("<BMP></BMP>", "");
                }
                int tx = enviarComando(xmlDeCancelar);
                // Only -1 from enviarComando counts as failure (0). Any other value gives 1.
                if (tx == -1) {
                    result = 0;
                } else {
                    result = 1;
                }
            }
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFCancelarOffLine_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "tCFCancelarOffLine_NFCe(" + error + ")");
                throw error;
            }
        }
        log(16, "tCFCancelarOffLine_NFCe(" + result + ")");
        return result;
    }

    /******************** INFORMACOES NFCE  ***********************/


    /**
     * Retorna as informações dos índices passados pelo parâmetro índice.
     *
     * @param indice    O índice está correlacionado com a informação que será retornada pela String resposta.
     * @param resposta: Resposta para a Indice.
     * @return resultado da consulta ou o codigo do erro quando TRATAEXCECAO for FALSE
     */

    public int rInfoEstendida_NFCe(String indice, char[] resposta) {
        int result = -1;

        log(1, "rInfoEstendida_NFCe(" + indice + ", )");

        // The SAT path runs before the try, so its result is logged and returned without the
        // TRATAEXCECAO handling below.
        if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
            result = rInfoEstendida_SAT(indice, resposta);
            log(16, "rInfoEstendida_NFCe(" + result + ")");
            return result;
        }

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            result = nf.fnRetornarInfoEstendida(indice, resposta);

            log(16, "rInfoEstendida_NFCe(" + result + ",  Indice: " + indice + " | Retorno: " + Utils.fnCharToString(resposta) + ")");
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rInfoEstendida_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rInfoEstendida_NFCe(" + error + ")");
                throw error;
            }
        }
        return result;
    }

    /**
     * Retorno do Estado Atual da Nota Fiscal.
     *
     * @return estado atual da nota ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int rCFVerificarStatus_NFCe() {
        // -2 is returned only if an unchecked exception other than TelleviaException escapes, and it
        // never does.
        int result = -2;
        log(1, "rCFVerificarStatus_NFCe()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            result = nf.fnRetornarEstadoNFCe();
            log(16, "rCFVerificarStatus_NFCe(Estado atual: " + result + ")");
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rCFVerificarStatus_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rCFVerificarStatus_NFCe(" + error + ")");
                throw error;
            }
        }

        return result;
    }

    /**
     * Gerencia a impressão de extrato de cancelamento, resumido ou detalhado, de uma
     * NFCe.
     *
     * @param Nf
     * @param nNF
     * @param chave
     * @param numCopias   O valor informado determina a quantidade de impressões.
     * @param tipoExtrato
     * @return resultado da impressao ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int iCFImprimir_NFCe(String Nf, String nNF, String chave, int numCopias, int tipoExtrato) {
        log(1, "iCFImprimir_NFCe(" + Nf + ", " + nNF + ", " + chave + ", " + numCopias + ", " + tipoExtrato + ")");

        // configuracao is left empty so the parametrized call uses its default layout.
        int result = -2;
        String configuracao = "";

        try {
            result = iCFImprimirParametrizado_NFCe(Nf, nNF, chave, numCopias, tipoExtrato, configuracao);
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFImprimir_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "iCFImprimir_NFCe(Erro: " + error + ")");
                throw error;
            }
        }

        log(16, "iCFImprimir_NFCe(" + result + ")");
        return result;
    }

    /**
     * Same as iCFImprimir_NFCe with an explicit configuracao. Only tipoExtrato 1 (NFCe) and 5
     * (cancellation) print. Any other value returns -1 without printing.
     */
    public int iCFImprimirParametrizado_NFCe(String Nf, String nNF, String chave, int numCopias, int tipoExtrato, String configuracao) {
        log(1, "iCFImprimirParametrizado_NFCe(" + Nf + ", " + nNF + ", " + chave + ", " + numCopias + ", " + tipoExtrato + ", " + configuracao + ")");
        int result = -1, impressoras = -2;

        try {
            if (!iniciadoNFCe) {
                // This must run before nomeImpressora_Nfce is read in the next line and in the
                // extract branches below.
                construtorNFCe();
            }

            StringBuffer bufferFormatado = new StringBuffer();

            nf.GerarXmlAuxiliar();
            memorizarInformacoesEnvioNfce();
            String pszXML = nf.fnValidarParamentrosImpressao(Nf, nNF, chave, numCopias, nomeImpressora_Nfce.toString(), tipoExtrato, configuracao);
            String endereco = Utils.fnVerificarPathArquivoXML(Nf, 1, context);

            /***************** EXTRATOS **************************/

            // XML LOCAL
            if (tipoExtrato == 1) {
                impressoras = GerarArquivoFormatadoNF_NFCe(endereco, pszXML, 48, 1, bufferFormatado, nomeImpressora_Nfce.toString(), chave);
                result = impressoras;
            }
            else if (tipoExtrato == 5) {
                impressoras = GerarArquivoFormatadoCanc_NFCe(Nf, pszXML, nomeImpressora_Nfce.toString(), false);
                result = impressoras;
            }

        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFImprimirParametrizado_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "iCFImprimirParametrizado_NFCe(" + error + ")");
                throw error;
            }
        }

        log(16, "iCFImprimirParametrizado_NFCe(" + result + ")");
        return result;
    }

    /**
     * Reimprime uma NFCe consultada no webservice ou, sem parametros, a ultima danfe gerada
     *
     * @param Nf
     * @param nNF
     * @param chave
     * @return resultado da impressao ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int iCFReImprimir_NFCe(String Nf, String nNF, String chave) {
        log(1, "iCFReImprimir_NFCe(" + Nf + ", " + nNF + ", " + chave + ")");

        int result = -1;
        String caminhoArquivo = "ultimaDanfe.bin";

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // This return skips the closing log line of this method.
            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                return reimpressao_SAT(Nf, nNF, chave);
            }

            // && binds tighter than ||, so this branch runs when both Nf and nNF are filled or
            // when chave alone is filled. All three empty reprints the last saved file. Any other
            // mix, such as Nf without nNF, ends in the -99 error.
            if (!Nf.trim().isEmpty() && !nNF.trim().isEmpty() || !chave.trim().isEmpty()) {

                nf.GerarXmlAuxiliar();
                String xmlStatus;
                String[] msgRet;
                String xmlEnvio;
                String[] msgResposta = new String[1];
                String[] xmlRet64;
                int resultadoImpressao;
                StringBuffer impressora = new StringBuffer();

                xmlEnvio = nf.consultaNFCe_ReImprimir(Nf, nNF, chave);

                // The XML declaration with its CRLF is removed before the query is sent, so an
                // exact match on that text is required.
                xmlStatus = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\r\n", "");
                String config = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto>" +
                        "<XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
                msgRet = envioWSDadosXMLAuxiliar(xmlStatus, config, msgResposta, true, true);
                xmlRet64 = nf.separarXmlRet64(msgRet[0], context);
                String xmlCNCELA = "XMl_Cancelamento.xml";
                String xmlNFCE = "EnvioWS.xml";

                // The old EnvioWS.xml is deleted before the queried XML is written under the same
                // name for printing.
                Utils.apagarArquivo(xmlNFCE, context);
                Utils.gerarArquivo(xmlRet64[0], xmlNFCE, context);
                resultadoImpressao = GerarArquivoFormatadoNF_NFCe(xmlNFCE, msgRet[0], 48, 0, impressora, nomeImpressora_Nfce.toString(), "");
                String proNFCe_Canc = xmlRet64[4];

                // Only when xmlRet64[4] is "101" is the cancellation extract also printed. Its
                // result then replaces the result of the NFCe print.
                if (proNFCe_Canc.equals("101")) {
                    Utils.gerarArquivo(xmlRet64[3], xmlCNCELA, context);
                    resultadoImpressao = GerarArquivoFormatadoCanc_NFCe(xmlCNCELA, msgResposta[0], nomeImpressora_Nfce.toString(), false);
                }

                result = resultadoImpressao;

            } else if (Nf.trim().isEmpty() && nNF.trim().isEmpty() && chave.trim().isEmpty()) {
                int resultado;
                String conteudoArquivo = Utils.fnLerArquivoTexto(caminhoArquivo, context);
                String impressora = nomeImpressora_Nfce.toString();

                if ((impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") ||
                        impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80")) && Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {

                    // O QR Code e impresso como BMP entre as partes do texto separadas por "QRCODEBMP"
                    conteudoArquivo = conteudoArquivo.replace("--------------------------", "");
                    // When QrcodeBMP is "1" for these printers, the saved text must contain
                    // "QRCODEBMP", or indexOf returns -1 and substring throws an exception that
                    // the catch below does not translate. For "A QRCODEBMP B", "A " is sent first,
                    // the QR Code is printed, and " B" is left for the final send.
                    String Prim_conteudo = conteudoArquivo.substring(0, conteudoArquivo.indexOf("QRCODEBMP"));
                    conteudoArquivo = conteudoArquivo.substring(conteudoArquivo.indexOf("QRCODEBMP") + "QRCODEBMP".length());
                    String fnRetornarCaminhoQrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);

                    enviarComando(Prim_conteudo);
                    // A failure to print the QR Code is ignored, so the rest of the text still
                    // prints.
                    try {
                        fnImprimirQrcodeBMP(fnRetornarCaminhoQrcode);
                    } catch (Exception error2) {

                    }

                    // In contingency the text is cut a second time, so it must then hold a second
                    // "QRCODEBMP" marker.
                    if (contingenciaOnline || contingenciaOffline || conteudoArquivo.contains("QRCODEBMP")) {
                        String Prim_conteudo2 = conteudoArquivo.substring(0, conteudoArquivo.indexOf("QRCODEBMP"));
                        conteudoArquivo = conteudoArquivo.substring(conteudoArquivo.indexOf("QRCODEBMP") + "QRCODEBMP".length());

                        enviarComando(Prim_conteudo2);

                        try {
                            fnImprimirQrcodeBMP(fnRetornarCaminhoQrcode);
                        } catch (Exception error4) {

                        }

                    }
                }

                resultado = this.enviarComando(conteudoArquivo);

                // Both 0 and 1 from enviarComando are reported as success (1).
                if (resultado == 0) {
                    resultado = 1;
                }
                result = resultado;
            } else {
                throw new TelleviaException(-99, "Parametros informados incorretamente");
            }

        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFReImprimir_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "iCFReImprimir_NFCe(" + error + ")");
                throw error;
            }


        }

        log(16, "iCFReImprimir_NFCe(" + result + ")");
        return result;

    }

    /**
     * Método que faz o envio do comando Status Impressora
     *
     * @return Retorna o Status da Impressora ou o codigo do erro quando TRATAEXCECAO for FALSE
     */

    public int rStatusImpressora_NFCe() {

        int result = -2;
        log(1, "rStatusImpressora_NFCe()");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
            String comando = nf.statusImp(impressora);
            String tipoConexao = comm.getPszTipoComunicacao();
            char[] echar = new char[5];
            int retorno = enviarResponderComando(comando, echar);
            if (retorno == -1) {
                throw new TelleviaException(0, "Falha na comunicacao com a impressora");
            }

            // The status char is turned into its binary digits, for example 5 gives "101".
            String strStatus = Integer.toBinaryString(echar[0]);

            //BLUETOOTH
            if (tipoConexao.equals("BLUETOOTH")) {
                // Over Bluetooth, a space in the first status position is reported as printer
                // error -51.
                if (echar[0] == ' ') {
                    throw new TelleviaException(-51, "Impressora em erro");
                }
                // The binary digits are parsed as a decimal number only to pad them to eight
                // digits: "101" becomes 101, then "00000101". A status of 1024 or more gives
                // eleven or more digits, and Integer.valueOf then throws NumberFormatException.
                int numero = Integer.valueOf(strStatus);
                strStatus = String.format("%08d", numero);
            }

            //SERIAL
            else if (tipoConexao.equals("SERIAL")) {
                // This keeps only the digits after the first eight. A status below 128 has fewer
                // than eight digits, and substring then throws. A status from 128 to 255 leaves an
                // empty string.
                strStatus = strStatus.substring(8, strStatus.length());
            }

            //USB
            else if (tipoConexao.equals("USB")) {
                int numero = Integer.valueOf(strStatus);
                strStatus = String.format("%08d", numero);
            }

            // Any other connection type passes the unpadded binary string.
            result = nf.fnStatusImpressora(strStatus, impressora);
            log(16, "rStatusImpressora_NFCe(" + result + ")");
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rStatusImpressora_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rStatusImpressora_NFCe(" + error + ")");
                throw error;
            }
        }

        return result;
    }

    /**
     * Retorna em ret a URL do QR Code da NFCe
     *
     * @return resultado da consulta ou o codigo do erro quando TRATAEXCECAO for FALSE
     */

    public int rURLQrcode_NFCe(char[] ret) {
        int result = -1;
        log(1, "rURLQrcode_NFCe()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            result = nf.fnUrlQrCode(ret);
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rURLQrcode_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rURLQrcode_NFCe(" + error + ")");
                throw error;
            }
        }
        // ret is logged after the call, so it shows the URL filled in by fnUrlQrCode.
        log(16, "rURLQrcode_NFCe(" + result + ", " + Utils.fnCharToString(ret) + ")");
        return result;
    }

    /**
     * Facade over the NFCe, NFSe and SAT engines. Each entry point builds its engine on first use and
     * then calls GerarXmlAuxiliar. On TelleviaException it returns an error code when TRATAEXCECAO is
     * "FALSE" and rethrows for any other value.
     */

	public int iTEF_ImprimirResposta_NFCe(String strRespostaTEF, int indiceImagem, int via, int pagina) {

		int eRetorno;
		String sBuffer;

		log(1, "iTEF_ImprimirResposta_NFCe(" + strRespostaTEF + ", " + indiceImagem + ", " + via + ", " + pagina + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			sBuffer = nf.geraLayoutTef(strRespostaTEF, indiceImagem);

			log(16, "Buffer gerado para impressao [ " + sBuffer + " ]");

			eRetorno = enviarComando(sBuffer);
		} catch (TelleviaException excecao) {
			// Only the exact text "FALSE" turns exceptions into return codes. Any other value
			// rethrows, and a missing key fails with NullPointerException.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "iTEF_ImprimirResposta_NFCe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "iTEF_ImprimirResposta_NFCe(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "iTEF_ImprimirResposta_NFCe(" + eRetorno + ")");
		return eRetorno;
	}

	public int eGerarQrCode_NFCe(String strUrlQrCode, String strNota) {

		log(1, "eGerarQrCode_NFCe(" + strUrlQrCode + ", " + strNota + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			// The 650 limit counts the untrimmed text, so 640 characters plus 20 spaces is
			// rejected even though the trimmed URL would fit.
			if (strUrlQrCode.length() > 650) {
				throw new TelleviaException(-99, "Parametro strUrlQrcode deve conter no maximo 650 caracteres");
			}

			Utils.fnGerarQrCode(strUrlQrCode.trim(), strNota, 400, 400, context);
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "eGerarQrCode_NFCe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "eGerarQrCode_NFCe(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "eGerarQrCode_NFCe(" + 1 + ")");
		return 1;
	}

	public int tEnviarEmail_NFCe(String strDadosEmail) {

		int eRetorno;

		log(1, "tEnviarEmail_NFCe(" + strDadosEmail + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			eRetorno = nf.fnEnviarEmail(strDadosEmail);
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tEnviarEmail_NFCe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "tEnviarEmail_NFCe(Erro: " + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "tEnviarEmail_NFCe(" + eRetorno + ")");
		return eRetorno;
	}

	public int RegAlterarValor_NFSe(String strCaminhoRegistro, String strConteudo) {

		// Stays -1 if Utils.RegAlterarValor throws. In that case the error branch logs Utils.erro
		// but returns this -1.
		int eRetorno = -1;

		log(1, "RegAlterarValor_NFSe(" + strCaminhoRegistro + ", " + strConteudo + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			eRetorno = Utils.RegAlterarValor(strCaminhoRegistro, strConteudo, 0, context);

			log(16, "RegAlterarValor_NFSe(" + eRetorno + ", Tag: " + strCaminhoRegistro + " | Valor: " + strConteudo + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "RegAlterarValor_NFSe(" + Utils.erro + ")");
				return eRetorno;
			}

			log(16, "RegAlterarValor_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	/**
	 * strConteudo is a caller-supplied buffer that receives the value. Its contents are not logged
	 * on entry.
	 */
	public int RegRetornarValor_NFSe(String strCaminhoRegistro, char[] strConteudo) {

		int eRetorno = -1;

		log(1, "RegRetornarValor_NFSe(" + strCaminhoRegistro + ", " + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			eRetorno = Utils.retornarValorTag(strCaminhoRegistro, strConteudo, 0, context);

			log(16, "RegRetornarValor_NFSe(" + eRetorno + ", Tag: " + strCaminhoRegistro + " | Retorno: " + Utils.fnCharToString(strConteudo) + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "RegRetornarValor_NFSe(" + Utils.erro + ")");
				return eRetorno;
			}

			log(16, "RegRetornarValor_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int aCFAbrir_NFSe(String strRpsNumero, String strRpsSerie, String strRpsLote, String strRpsTipo, String strRpsDataEmissao, String strRpsStatus, String strPrestCNPJCPF,
			String strPrestInscricaoMunicipal, String strTomaCNPJCPF, String strTomaInscricaoMunicipal, String strTomaRazaoSocial, String strInscricaoEstadual) {

		int eRetorno;

		log(1, "aCFAbrir_NFSe(" + strRpsNumero + ", " + strRpsSerie + ", " + strRpsTipo + ", " + strRpsDataEmissao + ", " + strRpsStatus + ", " + strPrestCNPJCPF
				+ ", " + strPrestInscricaoMunicipal + ", " + strTomaCNPJCPF + ", " + strTomaInscricaoMunicipal + ", " + strTomaRazaoSocial + ", " + strInscricaoEstadual + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			// Array positions must match what abrirNFSePersistencia reads, so reordering these
			// assignments changes the meaning of each field.
			String[] dados = new String[12];

			dados[0] = strRpsNumero;
			dados[1] = strRpsSerie;
			dados[2] = strRpsLote;
			dados[3] = strRpsTipo;
			dados[4] = strRpsDataEmissao;
			dados[5] = strRpsStatus;
			dados[6] = strPrestCNPJCPF;
			dados[7] = strPrestInscricaoMunicipal;
			dados[8] = strTomaCNPJCPF;
			dados[9] = strTomaInscricaoMunicipal;
			dados[10] = strTomaRazaoSocial;
			dados[11] = strInscricaoEstadual;

			eRetorno = ns.abrirNFSePersistencia(dados);
			log(16, "aCFAbrir_NFSe(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFAbrir_NFSe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "aCFAbrir_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int acfVender_NFSe(String strNFSeCodigoServico, String strNFSeAliquotaServicos, String strNFSeDiscriminacaoServicos, String strItemNumero,
			String strItemDescricao, String strItemValorUnitario, String strItemQuantidade, String strItemUnidadeMedida, String strItemDesconto, String strItemTabelaPrecos, String strCNAE,
			String strTributacaoMunicipal, String strValorTributosAprox) {

		int eRetorno;

		log(1, "acfVender_NFSe(" + strNFSeCodigoServico + ", " + strNFSeAliquotaServicos + ", " + strNFSeDiscriminacaoServicos + ", " + strItemNumero + ", " + strItemDescricao + ", "
				+ strItemValorUnitario + ", " + strItemQuantidade + ", " + strItemUnidadeMedida + ", " + strItemDesconto + ", " + strItemTabelaPrecos + ", " + strCNAE + ", "
				+ strTributacaoMunicipal + ", " + strValorTributosAprox + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			String[] dadosItem = new String[13];

			dadosItem[0] = strNFSeCodigoServico;
			dadosItem[1] = strNFSeAliquotaServicos;
			dadosItem[2] = strNFSeDiscriminacaoServicos;
			dadosItem[3] = strItemNumero;
			dadosItem[4] = strItemDescricao;
			dadosItem[5] = strItemValorUnitario;
			dadosItem[6] = strItemQuantidade;
			dadosItem[7] = strItemUnidadeMedida;
			dadosItem[8] = strItemDesconto;
			dadosItem[9] = strItemTabelaPrecos;
			dadosItem[10] = strCNAE;
			dadosItem[11] = strTributacaoMunicipal;
			dadosItem[12] = strValorTributosAprox;

			eRetorno = ns.venderNFCePersistencia(dadosItem);
			log(16, "acfVender_NFSe(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "acfVender_NFSe(" + Utils.erro + ")");
				// This method returns Utils.erro, not the exception's own code.
				return Utils.erro;
			}

			log(16, "acfVender_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int tcfEncerrar_NFSe(String strRpsChaveIdentificacao) {

		String RpsNumero;
		int count;
		int cont = 0;
		String situation = null;
		String hist = "NFSe\\HistoricoXML";
		int eRetorno;

		String strXmlConsulta;
		String strConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
		String timeout = "NFSe\\TimeoutRet";

		log(1, "tcfEncerrar_NFSe(" + strRpsChaveIdentificacao + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			String[] pRetorno = new String[1];
			ns.encerrarNFSePersistencia(strRpsChaveIdentificacao);
			String strXml = ns.gerarXmlEnvio();
			// Removes the declaration only when it is followed by CRLF, then joins all lines. The
			// sent XML and the saved history copy are therefore single-line.
			strXml = strXml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

			String pagarHist = Utils.pesquisarValor(hist, 0, context);

			// History is saved only when the setting is exactly "1". The file is named
			// CNPJ_RPSNumero_RPSSerie.xml, e.g. prestador 123, RPS 45, series 1 gives
			// 123_45_1.xml.
			if (pagarHist.equals("1")) {
				log(16, "HistoricoXML [ 1 ]");
				String CNPJ = Utils.fnRetornarValorTagXML(strXml, "CNPJ_prest");
				String RPSNumero = Utils.fnRetornarValorTagXML(strXml, "RPSNumero");
				String RPSSerie = Utils.fnRetornarValorTagXML(strXml, "RPSSerie");
				String NomeArquivo = (CNPJ + "_" + RPSNumero + "_" + RPSSerie);

				log(16, "Nome do arquivo gravado [ " + NomeArquivo + ".xml" + " ]");
				Utils.fnGravarLocalArquivo(strXml, NomeArquivo, ".xml", "", 0, context);
			}

			// Must run before the send. The three empX_Nfse builders are read just below and have
			// no other assignment in this class.
			this.memorizarInformacoesEnvioNfse();

			eRetorno = wsEnviarCupomNFSe(strXml, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), pRetorno, "", true, false);

			String[] txt = new String[1];

			txt[0] = "";

			// Any result other than 1 sets Utils.erro to -1 and aborts before polling. The stored
			// rpsNumero is then not advanced.
			if (ns.fnVerificarRetornoWebServiceNFSe(pRetorno[0], txt) != 1) {
				Utils.erro = -1;
				log(16, "Erro ao enviar nota ao WebService [ " + txt[0] + " ]");
				throw new TelleviaException(txt[0]);
			}

			RpsNumero = Utils.pesquisarValor("NFSe\\rpsNumero", 0, context);
			String sRpsSerie = Utils.pesquisarValor("NFSe\\rpsSerie", 0, context);

			// Queries by the number and series stored in the settings, with the same number as
			// both start and end of the range.
			strXmlConsulta = ns.consultaNFSe("NUM", RpsNumero, RpsNumero, sRpsSerie, "");
			strXmlConsulta = strXmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

			// TimeoutRet is a count of query attempts, not seconds. Each answered query that is
			// not 100 waits 3 s, so 10 allows about 30 s plus request time. A non-numeric value
			// throws NumberFormatException, which bypasses the TRATAEXCECAO handling.
			count = Integer.valueOf(Utils.pesquisarValor(timeout, 0, context));

			// Consulta a situacao da nota ate obter o codigo 100 ou esgotar as tentativas
			while (cont < count) {
				String strRetornoConsulta = fnConsultaNFSe(strXmlConsulta, strConsulta);

				// A null reply uses up an attempt without waiting.
				if (strRetornoConsulta != null) {
					situation = Utils.fnRetornarValorTagXML(strRetornoConsulta, "DocSitCodigo");

					if (situation.trim().equals("100")) {
						break;
					}

					// An interruption is ignored and polling carries on.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}

				cont++;
			}

			// situation keeps the last code read, and only 100 counts as success. On success the
			// stored rpsNumero goes up by one, e.g. "57" becomes "58", and the method returns the
			// result of GerarArquivoFormatadoNF_NFSe.
			if (situation != null && situation.trim().equals("100")) {
				int newRpsNumero = Integer.valueOf(RpsNumero) + 1;

				Utils.RegAlterarValor("NFSe\\rpsNumero", String.valueOf(newRpsNumero), 0, context);
				log(16, "rpsNumero [ " + newRpsNumero + " ]");
				eRetorno = GerarArquivoFormatadoNF_NFSe();
			} else {
				throw new TelleviaException(-1, "Nao foi possivel obter retorno desta nota. Falha na comunicacao com servidor.");
			}

			log(16, "tcfEncerrar_NFSe(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tcfEncerrar_NFSe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "tcfEncerrar_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public void memorizarInformacoesEnvioNfse() {
		// Fixed 100-character buffers. trim also removes trailing NUL padding, since '\0' is below
		// space.
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];

		Utils.retornarValorTag("NFSe\\EmpCK", empCK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpPK", empPK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpCO", empCO, 0, context);

		this.empCK_Nfse = new StringBuilder(String.valueOf(empCK).trim());
		this.empPK_Nfse = new StringBuilder(String.valueOf(empPK).trim());
		this.empCO_Nfse = new StringBuilder(String.valueOf(empCO).trim());
	}

	public int ImprimeCodBarras(String strTipoCodBarras, String strCodBarras, String strAlturaCodBarras, String strCaracteresCodBarras) {

		int eRetorno;
		char[] pRetorno;

		log(1, "ImprimeCodBarras(" + strTipoCodBarras + ", " + strCodBarras + ", " + strAlturaCodBarras + ", " + strCaracteresCodBarras + ")");

		try {
			String Erro = ":E00";
			eRetorno = enviarComando(Utils.ImprimeCodBarras(strTipoCodBarras, strCodBarras, strAlturaCodBarras, strCaracteresCodBarras));

			// -1 from enviarComando means the command was not sent, so no response is read.
			if (eRetorno == -1) {
				throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
			}

			// A response is expected only for non-QRCODE types whose character parameter has no
			// 'H'. It is read into 6 characters and must contain ":E00". In that case the returned
			// value is the one from respostaComando.
			if (!strTipoCodBarras.equals("QRCODE") && (!strCaracteresCodBarras.contains("H"))) {
				pRetorno = new char[6];

				eRetorno = respostaComando(pRetorno);

				String sRetorno = String.valueOf(pRetorno);

				if (sRetorno.contains(Erro) == false) {
					throw new TelleviaException(-1, "Erro encontrado: Resposta do comando incompleta");
				}
			}

			log(16, "ImprimeCodBarras(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "ImprimeCodBarras(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "ImprimeCodBarras(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int tEnviarXML_SAT_Tellevia(String strXML) {

		int eRetorno;

		log(1, "tEnviarXML_SAT_Tellevia(" + strXML + ")");

		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();
			eRetorno = sat.fnEnviarXML_SAT(strXML, context, getTimeout());
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tEnviarXML_SAT_Tellevia(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "tEnviarXML_SAT_Tellevia(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "tEnviarXML_SAT_Tellevia(" + eRetorno + ")");
		return eRetorno;
	}

	/**
	 * @return Retorna o numero de documentos fiscais emitidos em contingencia
	 */
	public int rNumDocsContingencia_SAT() {

		int eRetorno;

		log(1, "rNumDocsContingencia_SAT()");

		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();

			ArrayList<byte[]> lista = new ArrayList<byte[]>();
			Utils.lerArquivosMesmaExt(".ctgSAT", lista, context);
			eRetorno = lista.size();

			// No files is reported as code 0. With TRATAEXCECAO "FALSE" the caller gets 0, just as
			// an empty count would look.
			if (eRetorno == 0) {
				throw new TelleviaException(0, "Nenhum arquivo encontrado");
			}
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rNumDocsContingencia_SAT(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "rNumDocsContingencia_SAT(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "rNumDocsContingencia_SAT(" + eRetorno + ")");
		return eRetorno;
	}

	public int tEnviarContingencia_SAT(int indice) {
	    log(1, "tEnviarContingencia_SAT(" + indice + ")");

	    int eRetorno = -1;
	    try {
	        if (!iniciadoSAT) {
	            construtorSAT();
	        }

	        sat.GerarXmlAuxiliar();

	        ArrayList<byte[]> lista = new ArrayList<byte[]>();
	        String[] vetSaida = Utils.lerArquivosMesmaExt(".ctgSAT", lista, context);
	        if (lista.size() == 0) {
	            throw new TelleviaException(0, "Nao existem notas em contingencia");
	        }

	        // 0 means send every stored file. A nonzero indice limits how many entries are sent
	        // and sizes saida.
	        if (indice == 0) {
	            indice = lista.size();
	        }

	        String[] saida = new String[indice];

	        for (int i = 0; i < lista.size(); i++) {
	            try {
	                // Files are decoded as ISO-8859-1. If decoding fails the entry stays null and
	                // is skipped when sending.
	                saida[i] = new String(lista.get(i), "ISO-8859-1");
	            } catch (Exception ex) {
	            }
	        }

	        // eRetorno keeps only the result of the last file sent, and stays -1 if nothing was
	        // sent.
	        for (int i = 0; i < indice; i++) {
	            if (saida[i] != null) {
	                eRetorno = sat.fnEnviarXML_SAT(saida[i], getContext(), getTimeout());
	            }
	        }

	        // The follow-up check runs only when that last send returned 1. It receives the file
	        // list from lerArquivosMesmaExt.
	        if(eRetorno == 1) {
	            int tipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
	            sat.fnVerificaRetornoCont_SAT(indice, tipoAmbiente, vetSaida);
	        }

	        // A null file list forces a return of 0 whatever the sends returned.
	        if (vetSaida == null)
	            eRetorno = 0;
	    } catch (TelleviaException excecao) {
	        if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	            log(16, "tEnviarContingencia_SAT(" + excecao.getMessage() + ")");
	            return excecao.getCode();
	        }

	        log(16, "tEnviarContingencia_SAT(" + excecao.toString() + ")");
	        throw excecao;
	    }

	    log(16, "tEnviarContingencia_SAT(" + eRetorno + ")");
	    return eRetorno;
	}

    /**
     * Facade over SAT and NFC-e calls. Each public method logs "name(args)" with level 1 on entry and
     * "name(result)" with level 16 on exit. mpConstFramework must hold SATNATIVO and TRATAEXCECAO,
     * because a missing key throws NullPointerException at the equals call. When TRATAEXCECAO is
     * "FALSE", errors come back as negative return codes. Otherwise they surface as TelleviaException.
     */

    /*****************************************************************************************************************************/
    /*************************************************** Funções de interface com o SAT ******************************************/
    /*****************************************************************************************************************************/

    /**
     * Função utilizada para envio de um ou mais Cupom Fiscais Eletrônico SAT.
     *
     * @param pszDados Parâmetro requerido no método, pode ser um xml ou um
     *                 arquivo ".xml".
     * @return int -> Retorna um inteiro.
     * @throws TelleviaException
     */
    public int tCFeEnviar_SAT(String pszDados) {
        final String FUNCAO = "tCFeEnviar_SAT(";
        // Only pszDados is logged, whether it holds the XML content or a file path.
        final String PARAMETROS = pszDados + ")";
        log(1, FUNCAO + PARAMETROS);
        int iRetorno = -1;
        try {
            if (pszDados != null) {
                // The native path calls construtorSatNativo on every call with no flag check, and
                // it skips GerarXmlAuxiliar. The other path builds the SAT object once per
                // instance, guarded by iniciadoSAT.
                if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
                    construtorSatNativo();
                } else {
                    if (!iniciadoSAT) construtorSAT();
                    sat.GerarXmlAuxiliar();
                }
                String string;
                // Inline XML is checked first, so content holding both "><" and ".xml" is taken as
                // XML, not as a path. Anything with neither is rejected with -99.
                if (pszDados.contains("><")) {
                    string = pszDados;
                } else {
                    if (pszDados.contains(".xml")) {
                        string = Utils.fnLerArquivoTexto(pszDados, context);
                    } else
                        throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }

                int retorno = envioSATDadosXMLAuxiliar(string, 0, false);
                iRetorno = retorno;

                // -51 means the printer is out of paper. It becomes an exception so the
                // TRATAEXCECAO rule decides whether the caller gets a code or a throw.
                if (retorno == -51) {
                    throw new TelleviaException(retorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                }
            } else {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
        } catch (TelleviaException ex) {
            // With TRATAEXCECAO "FALSE", the error code is returned as the result and nothing is
            // thrown.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = ex.getCode();
                log(16, FUNCAO + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = ex.getCode();
                return iRetorno;
            } else {
                // The checked exception is rethrown as an unchecked TelleviaException with the same
                // code and message, so callers only ever catch TelleviaException.
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
        log(16, FUNCAO + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Imprimir o CFe através de um pszDados,xml ou arquivo.xml , pszTipo
     * 1=cupom de venda 2=cancelamento
     * <p>
     * 1=cupom de venda 2=cancelamento
     *
     * @param pszDados String
     * @param pszTipo  String
     * @return int
     * @throws TelleviaException
     */
    public int iImprimirCFe_SAT(String pszDados, String pszTipo) {
        final String FUNCAO = "iImprimirCFe_SAT(";
        final String PARAMETROS = pszDados + ", " + pszTipo + ")";
        log(1, FUNCAO + PARAMETROS);
        int iRetorno = -1;
        try {
            if (pszDados != null && pszTipo != null) {
                if (!iniciadoSAT) construtorSAT();
                sat.GerarXmlAuxiliar();
                StringBuffer pszRetorno = new StringBuffer();
                String string;
                if (pszDados.contains("><")) {
                    // The fixed name means each inline-XML call overwrites temp.xml. The
                    // formatters below always read a file path, never the XML string itself.
                    iRetorno = Utils.fnGravarLocalArquivo(pszDados, "temp", ".xml", "", 2, context);
                    string = "temp.xml";
                } else {
                    if (pszDados.contains(".xml")) {
                        string = pszDados;
                    } else
                        throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }
                // "1" formats a sale receipt and "2" formats a cancellation. Both append their
                // output to pszRetorno.
                if (pszTipo.equals("1")) {
                    sat.gerarArquivoFormatado_Sat(string, pszRetorno);
                } else if (pszTipo.equals("2")) {
                    sat.gerarArquivoFormatadoCanc_Sat(string, pszRetorno);
                } else {
                    // The temporary file is removed before the -99 is thrown, so an invalid
                    // pszTipo leaves no temp.xml behind.
                    if (iRetorno == 1) Utils.fnApagarLocalArquivo(string, context);
                    throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }
                // iRetorno is 1 only when the inline XML was written to temp.xml. A caller's own
                // .xml path leaves it at -1, so the caller's file is never deleted. Deleting here
                // is possible because pszRetorno already holds the formatted output.
                if (iRetorno == 1) Utils.fnApagarLocalArquivo(string, context);
                // Sem conteudo formatado, devolve o retorno da gravacao do arquivo temporario
                if (pszRetorno.length() > 0) {
                    // The printer model is read from the CONFIGURACAO\Impressora key on every
                    // call, so changing it takes effect without rebuilding this object.
                    String modelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
                    if (modelo.equals("DARUMADR2100") || modelo.equals("DRM380") || modelo.equals("EPSON") || modelo.equals("TECTOY") || modelo.equals("Q4") || modelo.equals("TECTOY_80")) {
                        // Accents are removed only for the models listed above. Any other model
                        // gets the formatted text unchanged.
                        string = Utils.retirarAcentuacao(pszRetorno.toString());

                        if ((!modelo.equals("EPSON") || !modelo.equals("TECTOY") || !modelo.equals("Q4") || modelo.equals("TECTOY_80")) && string.contains("<BMP></BMP>")) {
                            fnImprimirLogoBMP();
                            string = string.replace("<BMP></BMP>", "");
                        }
                        // The QR split path requires the QRCODEBMP marker in the text. The print
                        // goes out through enviarComando even when tectoy is set.
                        if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {
                            String parteint;
                            String parteFin;
                            // QRCODEBMP is 9 characters long. For "ABCQRCODEBMPXYZ", posi is 3, so
                            // "ABC" is sent, the QR bitmap is printed, and then "XYZ" is sent.
                            // Only the result of the final chunk is returned.
                            int posi = string.indexOf("QRCODEBMP");
                            parteint = string.substring(0, posi);
                            parteFin = string.substring(posi + 9);
                            String urlqrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

                            enviarComando(parteint);
                            // A WriterException is swallowed so the text after the marker is still
                            // printed. The receipt then has no QR code.
                            try {
                                fnImprimirQrcodeBMP(urlqrcode);
                            } catch (WriterException e) {
                                // falha na geracao do QR Code nao interrompe a impressao
                            }
                            iRetorno = enviarComando(parteFin);
                        } else if (tectoy != null) {
                            tectoy.imprimir(string);
                        } else
                            iRetorno = enviarComando(string);
                    } else {
                        string = pszRetorno.toString();
                        if (tectoy != null) {
                            tectoy.imprimir(string);

                            // For models outside the list, TecToy prints and then cuts. Without
                            // TecToy, ESC m is sent after the text in the same position, and only
                            // its result is kept.
                            tectoy.acionarGuilhotina();

                        } else {
                            enviarComando(string);
                            iRetorno = enviarComando("\u001bm");
                        }

                    }

                    if ((!comm.getPszTipoComunicacao().equals("BLUETOOTH"))
                            && (!modelo.equals("EPSON") || !modelo.equals("TECTOY") || !modelo.equals("Q4") || !modelo.equals("TECTOY_80"))) {
                        // Printing is awaited only off Bluetooth. -51 from the wait is the
                        // out-of-paper code and is rethrown.
                        iRetorno = comm.fnAguardarTerminoImpressao();
                        if (iRetorno == -51) {
                            throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                        }
                    } else {
                        // On this path, 0 from the last command is mapped to 1 and any other value
                        // to 0. When TecToy printed, iRetorno still holds the earlier value,
                        // either the temp-file result or -1.
                        if (modelo.equals("EPSON") || modelo.equals("Q4") || modelo.equals("TECTOY_80")) {
                            iRetorno = enviarComando("\u001bm");
                        }
                        if (iRetorno == 0)
                            iRetorno = 1;
                        else
                            iRetorno = 0;
                    }
                }
            } else {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = ex.getCode();
                log(16, FUNCAO + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
        log(16, FUNCAO + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Método para configuração dos parâmetros de PIS/ALÍQUOTA e PIS/SITUAÇÃO TRIBUTÁRIA.
     *
     * @param pszConf 1- Aliquota. 2- Situacao Tributaria.
     * @return int
     * @throws TelleviaException
     */
    public int aCFConfPisSn_SAT(String pszConf) {
        final String FUNCAO = "aCFConfPISSN_SAT(";
        log(1, "aCFConfPisSn_SAT(" + pszConf + ")");
        int iRetorno;
        try {
            // PIS configuration for SAT goes through the NFCe object, which is built once per
            // instance via iniciadoNFCe. Only TelleviaException is caught here.
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The single setting is wrapped in a one-element array for fnConfigPissn.
            iRetorno = nf.fnConfigPissn(new String[]{pszConf});
            log(16, FUNCAO + iRetorno + ")");
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                iRetorno = ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
        return iRetorno;
    }

    /**
     * Método para configuração dos parâmetros de COFINS/ALÍQUOTA e COFINS/SITUAÇÃO TRIBUTÁRIA.
     *
     * @param pszConf 1- Aliquota. 2- Situacao Tributaria.
     * @return int 1-Sucesso
     * @throws TelleviaException
     */
    public int aCFConfCofinsSn_SAT(String pszConf) {
        final String FUNCAO = "aCFConfCofinsSn_SAT(";
        log(1, FUNCAO + pszConf + ")");
        int iRetorno;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The single setting is wrapped in a one-element array for fnConfigCofinssn.
            iRetorno = nf.fnConfigCofinssn(new String[]{pszConf});
            log(16, FUNCAO + iRetorno + ")");
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                iRetorno = ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
        return iRetorno;
    }

    /**
     * Método para Atribuir configurações para um respectivo Registry.
     *
     * @param pszChave Chave no Registry
     * @param pszValor Valor do Registry
     * @return int
     * @throws TelleviaException
     */
    public int RegAlterarValor_SAT(String pszChave, String pszValor) {
        final String FUNCAO = "RegAlterarValor_SAT(";
        final String PARAMETROS = "Tag: " + pszChave + " | Valor: " + pszValor + ")";
        log(1, FUNCAO + pszChave + ", " + pszValor + ")");
        // On the native path, null key or value is sent as "". Success always returns 1, and
        // errors arrive only as TelleviaCheckedException.
        if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
            try {
                construtorSatNativo();
                satNativo.RegAlterarValor_SAT(pszChave == null ? "" : pszChave, pszValor == null ? "" : pszValor);
                log(16, FUNCAO + "1, " + PARAMETROS);
                return 1;
            } catch (TelleviaCheckedException ex) {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                    return ex.getCode();
                } else {
                    throw new TelleviaException(ex.getCode(), ex.getMessage());
                }
            }
        }
        try {
            if (!iniciadoSAT) construtorSAT();
            sat.GerarXmlAuxiliar();
            // Outside the native path, the value is written through Utils with the auxiliary XML
            // regenerated first. Its return code is passed through unchanged.
            int iResult = Utils.RegAlterarValor(pszChave, pszValor, 2, context);
            log(16, FUNCAO + iResult + ", " + PARAMETROS);
            return iResult;
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                return ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
    }

    /**
     * Método utilizado para fazer uma leitura de um Registry especifico.
     *
     * @param pszChave Chave no Registry
     * @param pszValor retorno do Registry
     * @return int
     * @throws TelleviaException
     */
    public int RegRetornarValor_SAT(String pszChave, char[] pszValor) {
        final String FUNCAO = "RegRetornarValor_SAT(";
        log(1, FUNCAO + pszChave + ", )");
        if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
            try {
                construtorSatNativo();
                String satnativovalor = satNativo.RegRetornarValor_SAT(pszChave == null ? "" : pszChave);
                // The value is copied into the caller's char array, so pszValor must be allocated
                // by the caller.
                Utils.fnStringToChar(satnativovalor, pszValor);
                log(16, FUNCAO + "1, Tag: " + pszChave + " | Valor: " + satnativovalor + ")");
                return 1;
            } catch (TelleviaCheckedException ex) {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                    return ex.getCode();
                } else {
                    throw new TelleviaException(ex.getCode(), ex.getMessage());
                }
            }
        }
        try {
            if (!iniciadoSAT) construtorSAT();
            sat.GerarXmlAuxiliar();
            // pszValor is filled by Utils.retornarValorTag and converted back to a String only for
            // the log line.
            int iResult = Utils.retornarValorTag(pszChave, pszValor, 2, context);

            log(16, FUNCAO + iResult + ", Tag: " + pszChave + " | Retorno: " + Utils.fnCharToString(pszValor) + ")");
            return iResult;
        } catch (TelleviaException ex) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                return ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
    }

    /**
     * Método para abrir um cupo fiscal.
     *
     * @param pszCpf            CPF/CNPJ do consumidor.
     * @param pszxNome          Nome do Consumidor.
     * @param pszxLogradouro    Endereço do Consumidor.
     * @param pszxNumero        Número do endereço do consumidor.
     * @param pszxComplemento   Complemento da residência. Ex: Bloco, Ap, Casa.
     * @param pszxBairro        Bairro do endereço do consumidor.
     * @param pszxCidade        Cidade do endereço do consumidor.
     * @param pszxUf            Estado do endereço do consumidor.
     * @return int
     * @throws TelleviaException
     */
    public int aCFAbrir_SAT(String pszCpf,
                            String pszxNome,
                            String pszxLogradouro,
                            String pszxNumero,
                            String pszxComplemento,
                            String pszxBairro,
                            String pszxCidade,
                            String pszxUf) {
        final String FUNCAO = "aCFAbrir_SAT(";
        final String PARAMETROS = pszCpf + ", " +
                pszxNome + ", " +
                pszxLogradouro + ", " +
                pszxNumero + ", " +
                pszxComplemento + ", " +
                pszxBairro + ", " +
                pszxCidade + ", " +
                pszxUf + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Every null argument becomes "". The method returns 1 whenever the backend does not
            // throw, so errors are reported only through TelleviaCheckedException.
            satNativo.aCFAbrir_SAT_Backend(pszCpf == null ? "" : pszCpf,
                    pszxNome == null ? "" : pszxNome,
                    pszxLogradouro == null ? "" : pszxLogradouro,
                    pszxNumero == null ? "" : pszxNumero,
                    pszxComplemento == null ? "" : pszxComplemento,
                    pszxBairro == null ? "" : pszxBairro,
                    pszxCidade == null ? "" : pszxCidade,
                    pszxUf == null ? "" : pszxUf);
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * Método para configuração do imposto.
     *
     * @param pszImposto_codigo Nome do imposto que será configurado.
     * @param pszImposto_aliq   Valor da aliquota de acordo com o imposto escolhido.
     * @return int 1-Sucesso.
     * @throws TelleviaException
     */
    public int aCFConfImposto_SAT(String pszImposto_codigo, String pszImposto_aliq) {
        final String FUNCAO = "aCFConfImposto_SAT(";
        final String PARAMETROS = pszImposto_codigo + ", " + pszImposto_aliq + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Same contract as aCFAbrir_SAT: nulls become "" and success is always 1.
            satNativo.aCFConfImposto_SAT_Backend(
                    pszImposto_codigo == null ? "" : pszImposto_codigo,
                    pszImposto_aliq == null ? "" : pszImposto_aliq);
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * Método para registrar uma venda no CFe.
     *
     * @param pszCodigo           Codigo do produto.
     * @param pszDescricao        Descrição do Produto.
     * @param pszAliquota         Caso o método CFConfImposto_SAT tenha sido passado uma letra, coloque-a neste. Caso seja um número, insira a alíquota.
     * @param pszQuantidade       Dessa maneira, ao pedir para inserir a quantidade,
     *                            informar se é um preço específico (por exemplo: R$1,50/kg) e quantidade de acordo (5Kg;2,5Kg).
     * @param pszUnidade          Unidade do produto (Ex:Kg, UND, etc...).
     * @param pszValorUnitario    Valor do Produto.
     * @param pszValorDesconto    Modificador percentual/centavos utilizado para subtrair um valor do produto.
     * @param pszValorAcrescimo   Modificador percentual/centavos utilizado para acrescentar um valor ao produto.
     * @return int Código de retorno do SAT de acordo a tabela de erros.
     * @throws TelleviaException
     */
    public int aCFVender_SAT(String pszCodigo,
                             String pszDescricao,
                             String pszAliquota,
                             String pszQuantidade,
                             String pszUnidade,
                             String pszValorUnitario,
                             String pszValorDesconto,
                             String pszValorAcrescimo) {
        final String FUNCAO = "aCFVender_SAT(";
        final String PARAMETROS = "" +
                pszCodigo + ", " +
                pszDescricao + ", " +
                pszAliquota + ", " +
                pszQuantidade + ", " +
                pszUnidade + ", " +
                pszValorUnitario + ", " +
                pszValorDesconto + ", " +
                pszValorAcrescimo + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Description is passed through trataParametroContabil with 4, and aliquota and unit
            // with 2. The three trailing "" fill the slots that aCFVenderCompleto_SAT uses for
            // desconto, acrescimo and PisCofins.
            satNativo.aCFVender_SAT_Backend(
                    pszCodigo == null ? "" : pszCodigo,
                    pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao),
                    pszAliquota == null ? "" : trataParametroContabil(2, pszAliquota),
                    pszQuantidade == null ? "" : pszQuantidade,
                    pszUnidade == null ? "" : trataParametroContabil(2, pszUnidade),
                    pszValorUnitario == null ? "" : pszValorUnitario,
                    pszValorDesconto == null ? "" : pszValorDesconto,
                    pszValorAcrescimo == null ? "" : pszValorAcrescimo,
                    "",
                    "",
                    "");
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * @param pszCodigo             Codigo do produto.
     * @param pszDescricao          Descrição do Produto.
     * @param pszAliquota           Caso o método CFConfImposto_SAT tenha sido passado uma letra, coloque-a neste. Caso seja um número, insira a alíquota.
     * @param pszQuantidade         Dessa maneira, ao pedir para inserir a quantidade,
     *                              informar se é um preço específico (por exemplo: R$1,50/kg) e quantidade de acordo (5Kg;2,5Kg).
     * @param pszUnidade            Unidade do produto (Ex:Kg, UND, etc...).
     * @param pszValorUnitario      Valor do Produto.
     * @param pszValorDesconto      Valor do desconto
     * @param pszValorAcrescimo     Valor do acrescimo
     * @param pszValorDescAcrescimo Valor descrecimo
     * @param pszEAN                Código EAN ou GTIN.
     * @param pszPisCofins          Valor da PISCONFI
     * @return int
     * @throws TelleviaException
     */
    public int aCFVenderCompleto_SAT(String pszCodigo,
                                     String pszDescricao,
                                     String pszAliquota,
                                     String pszQuantidade,
                                     String pszUnidade,
                                     String pszValorUnitario,
                                     String pszValorDesconto,
                                     String pszValorAcrescimo,
                                     String pszValorDescAcrescimo,
                                     String pszEAN,
                                     String pszPisCofins) {
        final String FUNCAO = "aCFVenderCompleto_SAT(";
        // Only eight of the eleven arguments go into the log line. Desconto, acrescimo and
        // PisCofins are not logged.
        final String PARAMETROS = pszCodigo + ", " +
                pszDescricao + ", " +
                pszAliquota + ", " +
                pszQuantidade + ", " +
                pszUnidade + ", " +
                pszValorUnitario + ", " +
                pszValorDescAcrescimo + ", " +
                pszEAN + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Unlike aCFVender_SAT, positions seven and eight carry pszValorDescAcrescimo and
            // pszEAN, and desconto, acrescimo and PisCofins fill the last three slots. The two
            // entry points therefore put different values in the same backend positions.
            satNativo.aCFVender_SAT_Backend(
                    pszCodigo == null ? "" : pszCodigo,
                    pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao),
                    pszAliquota == null ? "" : trataParametroContabil(2, pszAliquota),
                    pszQuantidade == null ? "" : pszQuantidade,
                    pszUnidade == null ? "" : trataParametroContabil(2, pszUnidade),
                    pszValorUnitario == null ? "" : pszValorUnitario,
                    pszValorDescAcrescimo == null ? "" : pszValorDescAcrescimo,
                    pszEAN == null ? "" : pszEAN,
                    pszValorDesconto == null ? "" : pszValorDesconto,
                    pszValorAcrescimo == null ? "" : pszValorAcrescimo,
                    pszPisCofins == null ? "" : pszPisCofins);
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * Método utilizado para lançar desconto ou acréscimo para o item.
     *
     * @param pszNItem          Seleciona o item que receberá o desconto ou acréscimo
     * @param pszTipoAcrecismo  Seleciona a opção desconto/acréscimo de acordo com os atributos abaixo:
     *                          <p>
     *                          1 - Desconto
     *                          2 - Desconto %
     *                          3 - Desconto Com Item Cancelado
     *                          4 - Acréscimo
     *                          5 - Acréscimo %
     *                          6 - Acréscimo Com Item Cancelado
     *                          </p>
     * @param pszValorAcrescimo Atributo que é utilizado para informar o valor a ser descontado/acrescido ou o valor percentual. Os atributos devem ser despertos com pontos (Ex:
     *                          valor para desconto/acréscimo de porcentagem = 0,20%. Valor para desconto/acréscimo nominal = 20,00
     * @return int
     * @throws TelleviaException
     */
    public int aCFLancarAcrescimoItem_SAT(String pszNItem, String pszTipoAcrecismo, String pszValorAcrescimo) {
        final String FUNCAO = "aCFLancarAcrescimoItem_SAT(";
        final String PARAMETROS = pszNItem + ", " + pszTipoAcrecismo + ", " + pszValorAcrescimo + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Only the value goes through trataParametroContabil. Item number and type are passed
            // as given, with the type following the 1 to 6 codes in the Javadoc.
            satNativo.aCFLancarAcrescimoItem_SAT_Backend(
                    pszNItem == null ? "" : pszNItem,
                    pszTipoAcrecismo == null ? "" : pszTipoAcrecismo,
                    pszValorAcrescimo == null ? "" : trataParametroContabil(2, pszValorAcrescimo));
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /*
     * SAT sale, item, discount, payment and closing command wrappers, plus an in-memory
     * trace log listener. Log level 1 marks a call, 16 marks its return.
     */

    /**
     * Each _SAT wrapper here follows one rule: null arguments become empty strings and success
     * returns 1. A TelleviaCheckedException is returned as its code when TRATAEXCECAO is "FALSE";
     * otherwise it is rethrown as an unchecked TelleviaException. mpConstFramework must contain
     * TRATAEXCECAO, or the error path itself throws a NullPointerException.
     */
    public int aCFLancarDescontoItem_SAT(String pszDescAcre, String pszValorDA, String pszIndiceItem) {
        log(1, "aCFLancarDescontoItem_SAT(" + pszDescAcre + ", " + pszValorDA + ", " + pszIndiceItem + ")");

        try {
            // satNativo is a static field shared by every instance, so it is set up before each
            // backend call.
            construtorSatNativo();
            // Only the index goes through trataParametroContabil(2, ...); the value is passed
            // exactly as received.
            satNativo.aCFLancarDescontoItem_SAT_Backend( pszDescAcre != null ? pszDescAcre : "",
                                                         pszValorDA != null ? pszValorDA : "",
                                                         pszIndiceItem != null ? trataParametroContabil(2, pszIndiceItem)  : "" );
            log(16, "aCFLancarDescontoItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFLancarDescontoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFCancelarAcrescimoItem_SAT(String pszIndiceItem) {
        log(1, "aCFCancelarAcrescimoItem_SAT(" + pszIndiceItem + ")");

        try {
            construtorSatNativo();
            satNativo.aCFCancelarAcrescimoItem_SAT_Backend( pszIndiceItem != null ? pszIndiceItem : "" );
            log(16, "aCFCancelarAcrescimoItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFCancelarAcrescimoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFCancelarDescontoItem_SAT(String pszIndiceItem) {
        log(1, "aCFCancelarDescontoItem_SAT(" + pszIndiceItem + ")");

        try {
            construtorSatNativo();
            satNativo.aCFCancelarDescontoItem_SAT_Backend( pszIndiceItem != null ? pszIndiceItem : "" );
            log(16, "aCFCancelarDescontoItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFCancelarDescontoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFCancelarItem_SAT(String pszIndiceItem) {
        log(1, "aCFCancelarItem_SAT(" + pszIndiceItem + ")");

        try {
            construtorSatNativo();
            satNativo.aCFCancelarItem_SAT_Backend( pszIndiceItem != null ? pszIndiceItem : "" );
            log(16, "aCFCancelarItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFCancelarItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFTotalizar_SAT(String pszDescAcre, String pszValorDA) {
        log(1, "aCFTotalizar_SAT(" + pszDescAcre + ", " + pszValorDA + ")");

        try {
            construtorSatNativo();
            satNativo.aCFTotalizar_SAT_Backend( pszDescAcre != null ? pszDescAcre : "",
                                                pszValorDA != null ? trataParametroContabil(2, pszValorDA)  : "" );
            log(16, "aCFTotalizar_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFTotalizar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFEfetuarPagamento_SAT(String pszCodFormaPagto, String pszValorMPag, String pszDescAcre, String pszValorDA) {
        log(1, "aCFEfetuarPagamento_SAT(" + pszCodFormaPagto + ", " + pszValorMPag + ", " + pszDescAcre + ", " + pszValorDA + ")");

        try {
            construtorSatNativo();
            satNativo.aCFEfetuarPagamento_SAT_Backend( pszCodFormaPagto != null ? pszCodFormaPagto : "",
                                                       pszValorMPag != null ? trataParametroContabil(2, pszValorMPag)  : "",
                                                        pszDescAcre != null ? pszDescAcre : "" );
            log(16, "aCFEfetuarPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFEfetuarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFeCancelarFormaPagamento_SAT(String indiceFP) {
        log(1, "aCFeCancelarFormaPagamento_SAT(" + indiceFP + ")");

        try {
            construtorSatNativo();
            satNativo.aCFeCancelarFormaPagamento_SAT_Backend( indiceFP != null ? indiceFP : "" );
            log(16, "aCFeCancelarFormaPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFeCancelarFormaPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFEstornarPagamento_SAT(String pszIndiceFPEst, String pszIndiceFPNovo, String pszValorEstornado) {
        log(1, "aCFEstornarPagamento_SAT(" + pszIndiceFPEst + ", " + pszIndiceFPNovo + ", " + pszValorEstornado + ")");

        try {
            construtorSatNativo();
            satNativo.aCFEstornarPagamento_SAT_Backend( pszIndiceFPEst != null ? pszIndiceFPEst : "",
                                                         pszIndiceFPNovo != null ? pszIndiceFPNovo : "",
                                                          pszValorEstornado != null ? trataParametroContabil(2, pszValorEstornado)  : "" );
            log(16, "aCFEstornarPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFEstornarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int tCFEncerrar_SAT(String pszRetorno, String pszNumeroCaixa) {
        log(1, "tCFEncerrar_SAT(" + pszRetorno + ", " + pszNumeroCaixa + ")");

        try {
            construtorSatNativo();
            // The CFe is closed and its result is sent. 1, or 2 (upload kept for later), is success.
            String szRet = satNativo.tCFEncerrar_SAT_Backend( pszRetorno != null ? pszRetorno : "", "", getTimeout(), getContext() );
            int iRet = envioSATDadosXMLAuxiliar(szRet, 0, true);
            if (iRet == 1 || iRet == 2)
            {
                // The persisted sale and the CFe data are cleared on success and on -99. Any other
                // failure code leaves them in place.
                PersistenciaJSON.excluiPersistencia(context);
                satNativo.LimpaInfCFe();
                log(16, "tCFEncerrar_SAT(" + iRet + ")");
            } else {
                if (iRet == -99) {
                    PersistenciaJSON.excluiPersistencia(context);
                    satNativo.LimpaInfCFe();
                }

                log(16, "tCFEncerrar_SAT(" + iRet + ")");
                if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return iRet;
                // This exception is caught by the TelleviaException handler below. That handler logs
                // the failure a second time before rethrowing.
                throw new TelleviaException(iRet, "iRetorno");
            }
            return iRet;
        } catch (TelleviaCheckedException e){
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }catch(TelleviaException e){
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw e;
        }
    }

    public int tCFeCancelar_SAT() {
        log(1, "tCFeCancelar_SAT()");
        int iRet = 1;

        try {
            construtorSatNativo();
            // Estado 0: cancelar a ultima venda pela chave salva
            if( satNativo.getEstadoVenda() == 0)
            {
                // Verificar se existe chave salva na lib para o cancelamento
                String strChaveAcesso = satNativo.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");
                // If no key is saved, nothing is cancelled and 1 is returned without writing the
                // return trace.
                if(strChaveAcesso.isEmpty())
                    return iRet;
                iRet = cancelarUltimaVenda_SAT(strChaveAcesso);
            } else {
                // In any other state, the sale still in progress is cancelled. iRet stays 1.
                satNativo.tCFeCancelar_SAT_Backend();
            }
            log(16, "tCFeCancelar_SAT(" + iRet + ")");
            return iRet;
        } catch (TelleviaCheckedException e){
            log(16, "tCFeCancelar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int rInfoEstendida_SAT_Tellevia(String iParameter, char[] pszRetorno) {
        log(1, "rInfoEstendida_SAT(" + iParameter + ", " + String.valueOf(pszRetorno) + ")");

        try {
            construtorSatNativo();
            // If pszRetorno is shorter than the result, the copy throws
            // ArrayIndexOutOfBoundsException, which is mapped to -99 below.
            Utils.fnStringToChar(satNativo.rInfoEstendida_SAT_Backend(iParameter != null ? iParameter : "", context), pszRetorno);
            log(16, "rInfoEstendida_SAT(1," + String.valueOf(pszRetorno) + ")");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "rInfoEstendida_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }catch(ArrayIndexOutOfBoundsException e){
            log(16, "rInfoEstendida_SAT(-99: Variavel pszRetorno menor que o esperado.)");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return -99;
            throw new TelleviaException(-99, "Variavel pszRetorno menor que o esperado.");
        }
    }

    @Override
    public void onServiceConnected() {
        // The printer is initialised only once the printer service reports it is connected.
        this.mPrinterManager.printerInit();

    }

    /**
     * A circular queue of trace lines. One slot always stays empty so that a full queue can be
     * told apart from an empty one. A capacity of n therefore keeps at most n-1 entries: with n =
     * 4, the 3 newest lines remain.
     */
    public class LogMemoria implements ITraceListener {
        private int capacidade;
        private String[] logs;
        private int iniFila = 0, finFila = 0;
        private boolean active;

        public LogMemoria() {
            active = false;
        }

        /**
         * Entries are copied from the oldest onward, stopping at finFila or after tamanho entries.
         * capacidade is updated only after the loop, because the wrap must use the old size.
         */
        private void modificaCapacidade(int tamanho){
            String[] temp = logs;
            logs = new String[tamanho];

            int itr = iniFila;
            for( int i = 0; i < tamanho; ++i){
                logs[i] = temp[itr];
                itr = (itr+1) % capacidade;

                if(itr == finFila)
                    break;
            }
            capacidade = tamanho;
        }

        private boolean isCheio() { return iniFila == ((finFila+1) % capacidade); }
        private boolean isVazio() { return iniFila == finFila; }

        private void enfileira(String dado)
        {
            // When the queue is full, the oldest entry is dropped so the new one fits.
            if(isCheio())
                iniFila = (iniFila+1) % capacidade;

            logs[finFila] = dado;
            finFila = (finFila+1) % capacidade;
        }

        /**
         * A repeated call while active only resizes the queue. The first call allocates it,
         * registers this listener and switches the shared TelleviaLogger on.
         */
        public void iniciaLog(int tamanho)
        {
            if (active) {
                if(capacidade != tamanho)
                    modificaCapacidade(tamanho);
                return;
            }

            logs = new String[tamanho];
            TelleviaLogger.getReference().addTraceListener(this);
            active = true;
            TelleviaLogger.getReference().setActive(active);
            capacidade = tamanho;
        }

        /**
         * Resetting the indices makes the stored lines unreadable. The next iniciaLog allocates a
         * new array.
         */
        public void fechaLog()
        {
            if (!active)
                return;
            TelleviaLogger.getReference().removeTraceListener(this);
            iniFila = 0;
            finFila = 0;
            active = false;
        }

        /**
         * Copies entries from oldest to newest into tabela, starting at index 0. Returns 0, and
         * throws if the queue is empty.
         */
        public int mostrarLog(String[] tabela)
        {
            if(isVazio())
                throw new TelleviaException("Lista de Logs esta Vazia.");

            // Caso fila esteja cheia, precisa-se ler 'capacidade'
            if (isCheio()) {
                // A full queue needs tabela.length >= capacidade, even though only capacidade-1
                // entries are copied.
                if(capacidade > tabela.length)
                    throw new TelleviaException("Array passado por parametro nao tem tamanho suficiente. [" +
                            tabela.length + " < " + capacidade + "]");

            } // Caso contrario, so existe o intervalo [iniFila; finFila)
            else if( (finFila - iniFila) > tabela.length){
                throw new TelleviaException("Array passado por parametro nao tem tamanho suficiente. [" +
                        tabela.length + " < " + (finFila - iniFila) + "]");
            }

            // Copia todo o conteudo para um vetor
            int itr = iniFila, aux = 0;
            // A do-while is used because the queue is known to be non-empty, and on a full queue
            // itr already equals finFila only at the end.
            do{
                tabela[aux] = logs[itr];

                try {
                    // The copy pauses 5 ms per entry. An interrupt is swallowed and the copy
                    // continues.
                    Thread.sleep(5L);
                } catch (final InterruptedException ie) {}
                aux++; itr = (itr+1)% capacidade;
            }while(itr != finFila);


            return 0;
        }

        public int resetarLog()
        {
            // Before the first iniciaLog there is no array to clear.
            if(logs == null) return 0;
            iniFila = 0;
            finFila = 0;

            for( int i = 0; i < logs.length; ++i)
                logs[i] = null;

            return 0;
        }

        @Override
        public void traceOcurred(int traceLevel, String nomeFachada, String message, Date date) {
            // Each line has the form "<local date>: [<fachada>] - <message>".
            enfileira(date.toLocaleString() + ": ["+nomeFachada+"] - "+message);
        }

        @Override
        public boolean check(int traceLevel, String nomeFachada) {

            // The parameter shadows the field, so the outer instance's nomeFachada is read
            // explicitly. Traces from other facades are ignored.
            if (!nomeFachada.equals(TelleviaMobile.this.nomeFachada)) return false;

            // Aceita apenas chamadas (1) e retornos (16)
            if ((traceLevel & 1) != 0 ||
                    (traceLevel & 0x10) != 0)

                return active;

            // A level passes if bit 1 or bit 16 is set, so a combined level such as 17 is accepted
            // too.
            return false;
        }

    }
}
