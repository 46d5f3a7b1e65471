package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private AComunicacao comm;
    // SAT
    private Sat sat;

    // NFCe
    private NFCe nf;

    private BMP bmp;
    private Context context;

    // Log
    private LogMemoria logMemoria;

    // Parâmetros
    private Map<String, String> mpConstFramework;

    // Dispatches
    private int dispatchEnvio = 20000;
    private int dispatchResposta = 20000;
    private int dispatchParametro = 30000;

    /**
     * This becomes true once confParametros has applied a communication block.
     */
    private boolean blFlagAplicaComunicacao = false;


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
                        FS += String.format("%03d", (int) (bmparray[cont++]));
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

                    // An existing connection object is updated key by key; otherwise a new one is
                    // created from these values.
                    if (comm != null) {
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
}
