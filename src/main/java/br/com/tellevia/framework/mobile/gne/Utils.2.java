package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ChainedLogMessageBuilder;
import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.StringBufferFactory;
import br.com.tellevia.framework.mobile.TextPrefixJoiner;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * D_ASTERISCO marks a gap to be filled with spaces. D_CERQUILHA marks a line break inside
 * escreverPadrao.
 */
public class Utils{
	public static final String	D_ASTERISCO = String.valueOf((char)164);
	public static final String	D_CERQUILHA = String.valueOf((char)165);
	
	/**
	 * Writes texto into linha, widening each marker so the line fills D_COLUNAS and turning each
	 * D_CERQUILHA into a newline.
	 */
	public static void escreverPadrao(String texto, StringBuffer linha, int D_COLUNAS) {
	    // The backslash makes the marker a literal in the regex. The lazy find counts each marker
	    // once.
	    String padrao = "(.*?)\\" + D_ASTERISCO + "(.*?)";
	    Pattern pattern = Pattern.compile(padrao);
	    Matcher matcher = pattern.matcher(texto);
	    
	    int qtdeAsteriscos = 0;
	    
	    while (matcher.find()) {
	    	qtdeAsteriscos++;
	    }
	    
	    // A text with no marker counts as one, so the division below never divides by zero.
	    if(qtdeAsteriscos==0)
	    {
	    	qtdeAsteriscos = 1;
	    }
	    
	    String[] partes = texto.split("\\" + D_ASTERISCO);
		char[] CtextoChar = texto.toCharArray();
		int qtdeChar = partes.length;
		int tamLinha = texto.replace(D_ASTERISCO, "").length();
		boolean primeiro = false;
		
		if(partes.length>1){
			primeiro = partes[0].endsWith(D_CERQUILHA); //Início da última linha do item
		}
		
		int qtdeEspacos = D_COLUNAS- tamLinha;
		int tamAsterisco = 0;
		
		// When the first part ends with a line break marker, the gap is sized from partes[1]
		// alone, so the text after the break ends at column D_COLUNAS.
		if(primeiro){
			tamAsterisco = D_COLUNAS - (partes[1].length());
		} else {
			tamAsterisco = qtdeEspacos/qtdeAsteriscos;
		}
		
		int sobra = D_COLUNAS - (qtdeAsteriscos*tamAsterisco) - tamLinha;		
		
		//Preencher Espaços
		for (int i=0; i<texto.length(); i++) {
			char c = CtextoChar[i];
			
			if (c == D_CERQUILHA.charAt(0)){ //Quebra de Linha
				linha.append("\n");
			} else if (c == D_ASTERISCO.charAt(0)){ //Preenche espaços
				for(int j=0; j<tamAsterisco; j++){
					linha.append(" ");
					// The leftover from the equal split, sobra, is handed out one extra space per
					// iteration, so the first gaps absorb it. Example with 48 columns and two
					// markers: 6 text characters leave 42 free, 21 per gap and sobra 0. With 5
					// characters, 43 are free, 21 per gap, and the single extra space goes to the
					// first gap.
					if (sobra > 0){						
						linha.append(" ");
						sobra--;
					}
				}
			} else { //Preenche com o caracter atual
				linha.append(c);
			}
				
		}	
	}
	
	/**
	 * Writes a and b as the start of an item line. Returns the columns they take, a.length() +
	 * b.length() + 1 for the space between them, which the caller uses as the starting column.
	 */
	public static int verificaInicio(String a, String b, StringBuffer linha, int D_COLUNAS) {
		int tamA = a.length(); 
		int tamB = b.length();
		int anterior = tamA + tamB + 1;

		if (tamA > D_COLUNAS) {
			String texto = ChainedLogMessageBuilder.build(StringBufferFactory.of(a), D_ASTERISCO, b);
			escreveRestante(D_COLUNAS, 0, texto, linha);
		} else if (anterior + 5 > D_COLUNAS){
			String texto = StringBufferFactory.of(a).append(D_ASTERISCO).append(b).toString();
			
			if (texto.length() > D_COLUNAS){
				
				if (b.equals("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL")) {
					escreverPadrao(a + " " + b + "\n", linha, D_COLUNAS);
				} else {
					// Spaces in b become markers so that every word gap can be justified.
					String au = StringBuilderAppender.appendWith(a, D_ASTERISCO).append(b.replace(" ", D_ASTERISCO)).toString();  
					escreveRestante(D_COLUNAS, 0, au, linha);
				}
			} else {
				escreveRestante(D_COLUNAS, 0, TextJoiner.join(a, D_ASTERISCO, b), linha);		
			}
		} else {
			linha.append(a);

			linha.append(" ");
			linha.append(b);
			
			// At 26 columns or more the line ends here. escrever checks the same limit and then
			// starts the rest at column 0.
			if (tamA + tamB + 1 >= 26){
				linha.append("\n");
			}	
		}
		
		return tamA + tamB + 1;
	}
	
	/**
	 * Cuts texto into chunks of D_COLUNAS characters and justifies each one. inicio applies only
	 * to the first chunk. Example with 48 columns and 100 characters: [0,48), [48,96), [96,100).
	 */
	public static void escreveRestante(int D_COLUNAS, int inicio, String texto, StringBuffer linha) {

		int tamTexto = texto.length();
		int f = D_COLUNAS;
		
		for (int i = 0; i < tamTexto; i = i + D_COLUNAS){

			if(f> tamTexto)
				f = tamTexto;

			String m = texto.substring(i, f);
			
			// A marker at the start of a chunk would become leading spaces, so it is dropped.
			if (m.startsWith(D_ASTERISCO)){
				m = m.replaceFirst(D_ASTERISCO,"");
			}
			
			escreverVenda(m, linha, inicio, D_COLUNAS);
			inicio = 0;
			
			if(f< tamTexto){
				f = f+D_COLUNAS;
			}
		}
		
		// While inicio is within D_COLUNAS this appends nothing, because escreverVenda writes
		// nothing for empty text.
		escreverVenda("", linha, inicio, D_COLUNAS);

	}
	
	/**
	 * Writes one line with the marker-separated parts spread to fill D_COLUNAS, starting after
	 * iniciar columns already used on the current line. It ends with a newline unless texto is
	 * empty.
	 */
	public static void escreverVenda(String texto, StringBuffer linha, int iniciar, int D_COLUNAS) {
		boolean inicioLinha = false;

		int texto_tamanho = texto.replace(D_ASTERISCO, "").length();
		String[] array = texto.split("\\" + D_ASTERISCO);

		int k = 0;
		int inicioArray = 0;
		// The number of gaps is the number of parts minus one. Zero gaps count as one for the
		// division below.
		int nSpace = array.length -1;
		int espacos = D_COLUNAS - iniciar - texto_tamanho;

		//Se não couber tudo na linha atual, quebra a linha
		if (espacos < 0){
			linha.append("\n");
			espacos = D_COLUNAS - texto_tamanho;
			// Na nova linha, ignora o trecho antes do primeiro separador
			inicioArray = 1;
			inicioLinha = true;
		}
		
		if(nSpace==0){
			nSpace = 1;
		}

		int s = 0;
		
		// Empty texto splits into a single empty part, and nothing is written, not even a newline.
		if(array[0].equals("") && array.length ==1){
			
		} else {
			// With no free column, each gap still gets one space.
			if(espacos ==0){
				s = 1;
			} else {
				// After a forced line break array[0] is skipped, so one fewer gap is filled.
				if (inicioLinha == true){
					s = espacos/(nSpace-1);
				} else {
					s = espacos/(nSpace);
				}
			}
			
			//Quebra a linha para alinhar texto 
			if(s==0){
				linha.append("\n");
				escreverVenda(texto.replaceFirst("\\" + D_ASTERISCO, ""),linha,0, D_COLUNAS);
			} else {
				int q;
				
				if (inicioLinha == true){
					q =  D_COLUNAS - (texto_tamanho + (s*(nSpace-1))); 
				}else{
					q = D_COLUNAS - (texto_tamanho + (s*(nSpace)) + iniciar); 
				}
			
				//Repete até copiar todas palavras do array
				int i = inicioArray;
				while (i < array.length){
					linha.append(array[i]);
					i++;
					
					// Preenche espaços restantes com espaços
					if(i!=array.length){
						k++;
					
						for(int l=0; l < s; l++){ //Quantidade de espaços
							linha.append(" ");
								
							// Leftover columns q go out one at a time, and only from the second
							// gap on, because k counts gaps across the whole call. The first gap
							// keeps exactly s. Example with 48 columns, iniciar 0 and parts "1",
							// "ITEM", "9,00": espacos 39, s 19, q 1, giving 1 + 19 + ITEM + 20 +
							// 9,00 = 48 columns.
							if(q>0 && k>=2){
								linha.append(" ");
								q--;
							}
						}
					}
				}

				linha.append("\n");
			} 
		}
	}
	
	/**
	 * Decodes only these five XML entities. &amp; is decoded first, so "&amp;lt;" ends as "<".
	 */
	public static String fnRetiraCaracteresEspeciais(String valor) {
		//Converte as entidades XML de volta para os caracteres
		if (valor.contains("&amp;")){
			valor = valor.replace("&amp;", "&");
		}
		
		if (valor.contains("&quot;")){
			valor = valor.replace("&quot;", "\"");
		}
		
		if (valor.contains("&apos;")){
			valor = valor.replace("&apos;", "'");
		}
		
		if (valor.contains("&gt;")){
			valor = valor.replace("&gt;", ">");
		}
		
		if (valor.contains("&lt;")){
			valor = valor.replace("&lt;", "<");
		}
		return valor;
	}
    
    /**
     * Splits an item line on markers. With SAT (native, or HabilitarSAT set to "1"), the first two
     * fields joined by a space lead and the third follows. Otherwise the first and second are
     * used. vetor must hold at least 3 or 2 parts respectively.
     */
    public static void escrever(String texto, StringBuffer mensagem, int D_COLUNAS, Context ctx){
        String[] vetor = texto.split("\\"+D_ASTERISCO);
        int i = 2;
        int espacosCaracteres = 0;
        if(TelleviaMobile.isSatNativo()){
            espacosCaracteres = verificaInicio((vetor[0]+" "+vetor[1]), vetor[2], mensagem, D_COLUNAS);
            i=3;
        } else {
            String ativaSat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);

            if(ativaSat.equals("1")){
                espacosCaracteres = verificaInicio((vetor[0]+" "+vetor[1]), vetor[2], mensagem, D_COLUNAS);
                i=3;
            } else {
                espacosCaracteres = verificaInicio(vetor[0], vetor[1], mensagem, D_COLUNAS);
            }

        }

        String tmpBuffer = "";

        // The remaining fields are rejoined, each prefixed by a marker.
        for (; i<vetor.length; i++){
            tmpBuffer = StringBufferFactory.of(tmpBuffer).append(D_ASTERISCO).append(vetor[i]).toString();
        }

        //Se o início ocupou 26 colunas ou mais, nao faz alinhamento.
        if (espacosCaracteres >= 26){
            tmpBuffer = tmpBuffer.substring(1, tmpBuffer.length());
            espacosCaracteres = 0;
        }

        escreverVenda(tmpBuffer, mensagem, espacosCaracteres, D_COLUNAS);
    }
    
    /**
     * modelo 1 uses the nfce auxiliary XML and any other value the nfse one. The XML is read
     * before maquinaStatus runs.
     */
    public static void verificarMaquinStatus(String cnf, int modelo, Context ctx) {

    	if(modelo==1) {

    		Op_XmlAuxiliar xmlAux = (Op_XmlAuxiliar) Objetos.getInstance(74);    	
    		Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
    		xmlAux.maquinaStatus(cnf);
    	} else {
    		br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar xmlAux = (br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar) br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(5);    	
    		br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();    		
    		xmlAux.maquinaStatus(cnf);
    	}
		
	}
    
    public static void gerarArquivo(String valor, String nomeArquivo, Context ctx){  	
        try {

        	File arquivo;
			
			// From API 30 on, the file goes to the IT4R folder under the app-specific external
			// directory. Earlier versions use the external storage root.
			if (android.os.Build.VERSION.SDK_INT >= 30) {
				
				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);				
			} else {		        
		        arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			}
	        	
            // The file is opened in append mode, so every call adds valor as one more line.
            FileOutputStream o = new FileOutputStream(arquivo, true);
            o.write(valor.concat("\n").getBytes());

            o.close();
        }catch (Exception e){
            // Any failure becomes error -52, and the original cause is not kept.
            throw new TelleviaException(-52, TextPrefixJoiner.join("Erro ao gerar arquivo ", nomeArquivo));
        }
    }
    
    /**
     * Overwrites nomeArquivo with valor. A LocalArquivos value of "./" or blank selects the
     * default folder.
     */
    public static void gerarArquivoSAT(String valor, String nomeArquivo, Context ctx){
        try {
        	
			File arquivo;
			String diretorio;
			
	        diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
	        
	        if(diretorio.equals("./"))
	        	diretorio = "";
	        
	        if(diretorio.trim().isEmpty()){
				if (android.os.Build.VERSION.SDK_INT >= 30) {
					arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);				
				} else {		        
			        arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
				}
	        } else {
	        	arquivo = new File(diretorio, nomeArquivo);
	        }
        	
        	FileOutputStream o = new FileOutputStream(arquivo);
        	o.write(valor.getBytes());
        	o.close();
        }catch (Exception e){
            throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao gerar arquivo de persistencia: ")));
        }
    }
    
    public static Bitmap fnGerarQrCode(String valor, String caminho, int altura, int largura, Context ctx) {
    	// The round trip encodes and decodes as UTF-8.
    	Charset charset = Charset.forName("UTF-8");
    	CharsetEncoder win1252Encoder = charset.newEncoder();
    	
    	try {
    	    ByteBuffer win1252ByteBuffer = win1252Encoder.encode(CharBuffer.wrap(valor));
    	    byte[] win1252Bytes = win1252ByteBuffer.array();
    	    String vtmp = new String(win1252Bytes, charset);
    		QRCodeWriter codeWriter = new QRCodeWriter();
    		BitMatrix bm = codeWriter.encode(vtmp, BarcodeFormat.QR_CODE, largura, altura);
    		Bitmap ImageBitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
    		int[] pixels = new int[largura * altura];
    		
    		for (int y = 0; y < altura; y++) {
    			// Pixels are stored row by row, so setPixels below uses largura as the stride.
    			int offset = y * largura;
                
    			for (int x = 0; x < largura; x++) {  
    				pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
    		
    		ImageBitmap.setPixels(pixels, 0, largura, 0, 0, largura, altura);
    		
    		// An empty caminho skips saving. The bitmap is returned either way.
    		if(!caminho.equals("")) {
    			File arquivo;
				
    			if (android.os.Build.VERSION.SDK_INT >= 30) {
					
    				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", caminho);				
    			} else {		        
    				arquivo = new File(Environment.getExternalStorageDirectory(), caminho);
    			}
		        
    			FileOutputStream o = new FileOutputStream(arquivo);
    			ImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
    		}
    		
    		return ImageBitmap;
    	}
    	catch (Exception e){
    		throw new TelleviaException(-1, "Erro ao geral qrCode");
    	}
    }
    
    /**
     * With SAT enabled, LocalArquivos is read with 2, otherwise with 1. An empty value selects the
     * default folder, and "./" resolves to that same folder. Returns null when the file does not
     * exist. A read failure throws -52.
     */
    public static byte[] lerArquivoBytes(String nomeArquivo, Context ctx) {	
    	String diretorio = ""; 
    	File arquivo = null;
    	
    	String sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);
    	
    	if(sat.equals("1")) {
    		
    		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
        	
        	if(diretorio.isEmpty()) {
        		
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);
        		} else{
        			arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        		}
        	} else {
        		if(diretorio.equals("./")) {
        			
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				diretorio = ctx.getExternalFilesDir(null).getPath()+"//IT4R";
        			} else{
        				diretorio = Environment.getExternalStorageDirectory().toString();
        			}
        		}
        		
        		arquivo = new File(diretorio, nomeArquivo);
        	}
    	
    	} else {
    		
    		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, ctx);
        	
        	if(diretorio.isEmpty()) {
        		
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);
        		} else{
        			arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        		}
        	} else {
        		if(diretorio.equals("./")) {
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				diretorio = ctx.getExternalFilesDir(null).getPath()+"//IT4R";
        			} else{
        				diretorio = Environment.getExternalStorageDirectory().toString();
        			}
        		}
        		
        		arquivo = new File(diretorio, nomeArquivo);
        	}
    	}
    	
		byte[] bytes = null;
		
		try{
			FileInputStream f = new FileInputStream(arquivo);
			bytes = new byte[(int) arquivo.length()];
			
			try{
				f.read(bytes);
				f.close();
			}catch (Exception e) {
				throw new TelleviaException(-52, "Erro na leitura");
			}
		}catch (FileNotFoundException e){
			// Arquivo inexistente: retorna null
		}
		
		return bytes;
    }
    
    /**
     * Appends to arquivosBytes the contents of each file whose path ends with ext, and returns the
     * names in the same order. The array is sized to all files in the folder, so entries after the
     * matches stay null. An empty folder throws, and every error is rethrown with only its
     * message.
     */
    public static String[] lerArquivosMesmaExt(String ext, ArrayList<byte[]> arquivosBytes, Context ctx){
        File arquivo;
        File[] listaArquivo;
        String[] listaNomes;
        
        try{
        	
        	if(android.os.Build.VERSION.SDK_INT >= 30) {
        		File ArquivoLocal = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R");
        	} else {
    			File ArquivoLocal = new File(Environment.getExternalStorageDirectory().toString());
        	}
            
        	String diretorio = "";
        	String sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);
        	
        	if(sat.equals("1")) {
        		
        		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
        		
        		if(diretorio.equals("./"))
        			diretorio = "";
        		
        		if(diretorio.trim().isEmpty()){
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R");
        			}else {
        				arquivo = new File(Environment.getExternalStorageDirectory().toString());
        			}
        		}else{
        			arquivo = new File(diretorio);
        		}
        	} else {
        		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, ctx);
        		
        		if(diretorio.equals("./"))
        			diretorio = "";
        		
        		if(diretorio.trim().isEmpty()){
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R");
        			}else {
        				arquivo = new File(Environment.getExternalStorageDirectory().toString());
        			}
        		}else{
        			arquivo = new File(diretorio);
        		}
        	}
	
        	listaArquivo = arquivo.listFiles();
        	listaNomes = new String[listaArquivo.length];
        	int j = 0;
           
        	if (listaArquivo.length > 0){
        		for (int i = 0; i < listaArquivo.length; i++){
        			arquivo = listaArquivo[i];
                    
        			// ext is matched as a plain suffix of the path, with no dot added.
        			if (arquivo.getPath().endsWith(ext)){
        				listaNomes[j] = arquivo.getName();
        				FileInputStream reader = new FileInputStream(arquivo);
        				byte[] bytes = new byte[(int) arquivo.length()];
        				reader.read(bytes);
        				arquivosBytes.add(bytes);
        				j++;
        			}
        		}
        	} else {
        		throw new TelleviaException(0, new StringBuilder("Nao existem arquivos com a extensao ").append(ext).toString());
        	}
        }catch (Exception e) {
        	throw new TelleviaException(e.getMessage());
        }
        
        return listaNomes;
    }
    
    /**
     * Resolves the folder the same way as lerArquivosMesmaExt. The result of delete is ignored, so
     * a missing file gives no error.
     */
    public static void fnApagarLocalArquivo(String nomeArquivo, Context ctx){
        File file;
        String sat;
        String diretorio;
        
        sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);
        
        if(sat.equals("1")) {
        	
        	diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
        	
        	if(diretorio.equals("./"))
        		diretorio = "";
        	
        	if(diretorio.trim().isEmpty()){
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			file = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);        
        		} else {
        			file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
        		}
        	} else {
	        	file = new File(diretorio, nomeArquivo);
        	}
        } else {
        	
        	diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, ctx);
        	
        	if(diretorio.equals("./"))
        		diretorio = "";
        	
        	if(diretorio.trim().isEmpty()){
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			file = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);        
        		} else {
        			file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
        		}
        	} else {
	        	file = new File(diretorio, nomeArquivo);
        	}
        }
        
        file.delete();
    }
    
    /**
     * Always uses the default folder and ignores LocalArquivos.
     */
    public static void apagarArquivo(String nomeArquivo, Context ctx){
        try{
            File file;
            
            if(android.os.Build.VERSION.SDK_INT >= 30) {
            	file = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);        
            } else {
            	file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
            }
            file.delete();
        } catch (TelleviaException e){
            throw new TelleviaException(-52, TextPrefixJoiner.join("Erro ao apagar arquivo", nomeArquivo));
        }
    }
    
    /**
     * dllInstalada 1 edits the nfce auxiliary XML, 0 the nfse one and 2 the SAT one. With native
     * SAT and 2, the change goes to satNativo instead. Returns 1 even for other dllInstalada
     * values, which change nothing.
     */
    public static int RegAlterarValor(String aChave, String aValor, int dllInstalada, Context ctx){
        if (TelleviaMobile.isSatNativo() && dllInstalada == 2){
            try{
                TelleviaMobile.satNativo.RegAlterarValor_SAT(aChave, aValor);
                return 1;
            }catch (TelleviaCheckedException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        } else {
            try{
                HashMap tags = identificaTagsReg(aChave);
                String obj = (String) tags.get("INICIAL");
                String tag = (String) tags.get("FINAL");
                
                if (dllInstalada == 1) {
                	// The XML is loaded first, so the tag is set on the current stored state and
                	// then saved.
                	Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                    Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                    Op_XmlAuxiliar.registrarInfoXmlAuxiliar(true, ctx);
                } else if (dllInstalada == 0) {
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                    br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                    br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar(ctx);
                } else if (dllInstalada == 2) {
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.fnGravarValorXML(ctx);
                } 
                return 1;
            }catch (TelleviaException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        }
    }
    
    /**
     * Same as the overload above, but persistir reaches only the nfce save. nfse and SAT always
     * save.
     */
    public static int RegAlterarValor(String aChave, String aValor, int dllInstalada, boolean persistir, Context ctx){
        if (TelleviaMobile.isSatNativo() && dllInstalada == 2){
            try{
                TelleviaMobile.satNativo.RegAlterarValor_SAT(aChave, aValor);
                return 1;
            }catch (TelleviaCheckedException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        } else {
            try{
                HashMap tags = identificaTagsReg(aChave);
                String obj = (String) tags.get("INICIAL");
                String tag = (String) tags.get("FINAL");
                
                if (dllInstalada == 1) {
                	Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                    Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                    Op_XmlAuxiliar.registrarInfoXmlAuxiliar(persistir, ctx);
                } else if (dllInstalada == 0) {
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar(ctx);
                } else if (dllInstalada == 2) {
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.fnGravarValorXML(ctx);
                } 
                return 1;
            }catch (TelleviaException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        }
    }
    
    /**
     * Saves only the nfce auxiliary XML.
     */
    public static int RegPersistirXML(Context ctx){
        try{
        	Op_XmlAuxiliar.registrarInfoXmlAuxiliar(true, ctx);
            return 1;
        }catch (TelleviaException e){
            throw new TelleviaException(-99, e.getMessage());
        }
    }
}
