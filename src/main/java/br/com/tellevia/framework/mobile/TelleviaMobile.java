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
	private boolean contingenciaOnline = false;
	private boolean contingenciaOffline = false;
	/**************************Variaveis NFCE**************************/

	/****************************Parametros****************************/
	private int iTimeout = 10000;
	private Context context;
	private String pszTipoEnvio = null;

	/****************************Parametros****************************/
	private int dispatchEnvio = 20000;
	private int dispatchResposta = 20000;
	private int dispatchParametro = 30000;

	private String nomeFachada;
	private boolean blFlagAplicaComunicacao = false;
	private PrinterManager mPrinterManager;
	private Random r = new Random();
	
	private SatGerLib objSatGetecEpson;
    private DimepSat objDimep;
	private DLLSATSERIAL objSweda;

	private AComunicacao comm;
	private NFCe nf;
	private NFSe ns;
    private Sat sat;
    private BMP bmp;

    private Map<String, String> mpConstFramework;
    private LogMemoria logMemoria;
	private boolean iniciadoNFCe = false;	
	private boolean iniciadoNFSe = false;
    private boolean iniciadoSAT = false;

    TecToy tectoy = null;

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

		byte[] bytes = new byte[commandList.size()];
		commandList.toArray();

		return bytes;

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
	
}
