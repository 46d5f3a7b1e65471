package br.com.tellevia.framework.mobile.gne;

import a1.p_2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Properties;

import o.c0_2;
import o.e0_2;
import o.g_2;
import o.j_2;
import o.m_2;
import o.n_2;
import o.o_2;

import u.z2;

public class Utils
{
    /**
     * Gera arquivo em formato para salvar.
     *
     * @param xml         Texto que será convertido em pdf
     * @param nomeArquivo Nome do arquivo pdf
     */
    public static void gerarPdf(String xml, String nomeArquivo, Context contexto)
    {
        j_2 documento;
        FileOutputStream arquivoSaida;
        File arquivo;

        try
        {
            documento = new j_2();

            // Local direto para salvar o arquivo
            String localArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, contexto);

            // With no configured folder, API 30+ writes under the app's external files dir in
            // IT4R, and older versions write to the external storage root.
            if (localArquivos.trim().isEmpty())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    arquivo = new File(contexto.getExternalFilesDir(null).getPath() + "//" + "IT4R", nomeArquivo + ".pdf");
                }
                else
                {
                    arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo + ".pdf");
                }
            }
            else
            {
                arquivo = new File(localArquivos, nomeArquivo + ".pdf");
            }

            // An existing file with the same name is overwritten, not appended.
            arquivoSaida = new FileOutputStream(arquivo);

            // Definir estilos
            String fonte = o_2.b;
            n_2 orangeStyleAtributo = o_2.a("Consolas", fonte, false, 10.0F, -1, null);
            n_2 orangeStyleValor = o_2.a("Consolas", fonte, false, 10.0F, -1, o.e_2.e);
            n_2 grayStyle = o_2.a("Consolas", fonte, false, 10.0F, -1, o.e_2.d);

            // Formatador de XML
            d1.k_2 progXmlDoc = new f1.b_2(0).a(new StringReader(xml));

            // XML endentado
            i1.b_2 settings = new i1.b_2();
            settings.a = "  ";
            settings.f = i1.b_2.e_2.TRIM;
            i1.d_2 xmlWriter = new i1.d_2(settings);

            String sXmlIdentado = xmlWriter.a(progXmlDoc);

            z2.a(documento, arquivoSaida);

            // Abrir documento
            documento.a();

            // Adicionar um Título
            String titulo = "Danfe NFCe";
            try
            {
                documento.a(new c0_2(1, titulo));
            }
            catch (o.k_2 erroDocumento)
            {
                throw new m_2(erroDocumento);
            }
            documento.c();

            String texto = "Tellevia Mobile Framework";
            try
            {
                documento.a(new c0_2(4, texto));
            }
            catch (o.k_2 erroDocumento)
            {
                throw new m_2(erroDocumento);
            }

            boolean dentroTag = false;
            boolean validaTag = false;
            boolean dentroValor = false;
            int controleFormatacao = 0;
            String tag;
            char[] caracteresXml = sXmlIdentado.toCharArray();
            // Colouring state machine. The first line, before the first "\r", all uses
            // orangeStyleValor. For <a x="1">t</a>, "<", ">" and "/" get orangeStyleValor, "a x="
            // gets grayStyle, the quotes and 1 get orangeStyleAtributo, and t gets
            // orangeStyleAtributo.
            for (int i = 0; i < caracteresXml.length; i++)
            {
                tag = String.valueOf(caracteresXml[i]);

                // Quebra de linha
                if (tag.equals("\r"))
                {
                    controleFormatacao++;
                    documento.a(new e0_2());
                }
                // Validação de formatação do Item 1
                else if (controleFormatacao == 0)
                {
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                // Validação das aspas e determinação de dentro do valor
                else if (tag.equals("\""))
                {
                    dentroValor = !dentroValor;
                    documento.a(new g_2(tag, orangeStyleAtributo));
                }
                else if (tag.equals("<"))
                {
                    validaTag = true;
                    dentroTag = false;
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                // Validação do fim da Tag
                else if (tag.equals(">") && validaTag == true)
                {
                    dentroTag = true;
                    validaTag = true;
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                else if (tag.equals("/"))
                {
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                // Dentro do valor
                else if (dentroValor == true)
                {
                    documento.a(new g_2(tag, orangeStyleAtributo));
                }
                // Dentro da Tag e fora do valor
                else if (validaTag == true && dentroTag == false)
                {
                    documento.a(new g_2(tag, grayStyle));
                }
                // Fora da Tag e depois do valor
                else if (dentroTag == true && validaTag == true)
                {
                    documento.a(new g_2(tag, orangeStyleAtributo));
                }
            }

            // Fechar documento
            documento.close();

        }
        catch (Exception ex)
        {
            // Every exception stops here. The method returns normally whether or not the PDF was
            // written.
            String erro = ex.getMessage();
        } // Catch
    }

    /**
     * Conversor de índice REC
     *
     * @param indices índice do pagamento REC a serem
     * @return forma de pagamento em {@link String}
     */
    public static String indicesPagamento(int indices)
    {
        String indRec = "";
        //Pesquisa a Descrição do Tipo de Pagamento
        switch (indices)
        {
            case 90:
                indRec = "Sem pagamento";
                break;
            case 1:
                indRec = "Dinheiro";
                break;
            case 2:
                indRec = "Cheque";
                break;
            case 3:
                indRec = "Cartão de Crédito";
                break;
            case 4:
                indRec = "Cartão de Débito";
                break;
            case 5:
                indRec = "Crédito Loja";
                break;
            case 10:
                indRec = "Vale Alimentação";
                break;
            case 11:
                indRec = "Vale Refeição";
                break;
            case 12:
                indRec = "Vale presente";
                break;
            case 13:
                indRec = "Vale combustível";
                break;
            case 14:
                indRec = "Duplicata Mercantil";
                break;
            case 15:
                indRec = "Boleto Bancário";
                break;
            case 16:
                indRec = "Depósito Bancário";
                break;
            case 17:
                indRec = "Pagamento Instantâneo (PIX)";
                break;
            case 18:
                indRec = "Transferência Bancária, Carteira digital";
                break;
            case 19:
                indRec = "Programa de Fidelidade,Cashback,Crédito Virtual";
                break;
            // This covers 99 and any unlisted or negative code.
            default:
                indRec = "Outros";
                break;
        }
        return indRec;
    }

    /**
     * Conversor de índice REC
     *
     * @param indices valor da forma de pagamento a ser convertida
     * @return índice a ser enviado para a tag rec
     */
    public static int indicesPagamento(String indices)
    {
        // Matching ignores case through toUpperCase in the default locale. A null argument throws
        // NullPointerException.
        switch (indices.toUpperCase())
        {
            case "SEM PAGAMENTO":
                return 90;
            case "DINHEIRO":
                return 1;
            case "CHEQUE":
                return 2;
            case "CARTÃO DE CRÉDITO":
                return 3;
            case "CARTÃO DE DÉBITO":
                return 4;
            case "CRÉDITO LOJA":
                return 5;
            case "VALE ALIMENTAÇÃO":
                return 10;
            case "VALE REFEIÇÃO":
                return 11;
            case "VALE PRESENTE":
                return 12;
            case "VALE COMBUSTÍVEL":
                return 13;
            case "DUPLICATA MERCANTIL":
                return 14;
            case "BOLETO BANCÁRIO":
                return 15;
            case "DEPÓSITO BANCÁRIO":
                return 16;
            case "PAGAMENTO INSTANTÂNEO (PIX)":
                return 17;
            case "TRANSFERÊNCIA BANCÁRIA, CARTEIRA DIGITAL":
                return 18;
            case "PROGRAMA DE FIDELIDADE, CASHBACK, CRÉDITO VIRTUAL":
                return 19;
            case "OUTROS":
                return 99;

        }
        // Any unmatched text returns 99, the same as "OUTROS".
        return 99;
    }

    /**
     * Envia e-mail com o corpo informado.
     *
     * @param strRemetente Endereço de e-mail do destinatário
     * @param strCorpo Corpo do email
     * @param strSMTP Servidor SMTP
     * @param strEndereco Endereço de e-mail de origem, também usado como usuário
     * @param strSenha Senha do e-mail de origem
     * @param strPorta Porta do servidor SMTP
     */
    public static void sendEmail(String strRemetente, String strCorpo, String strSMTP, String strEndereco, String strSenha, String strPorta)
    {
        try
        {
            // Configurando a sessão
            Properties props = System.getProperties();
            props.put("mail.smtp.host", strSMTP);
            props.put("mail.user", strEndereco);
            props.put("mail.password", strSenha);
            props.put("mail.smtp.port", strPorta);
            props.put("mail.smtps.auth", "true");   // Flag de autenticação SMTP


            // Sessão padrão, criada uma única vez
            p_2 mailSession;
            // new p_2(props) runs only while p_2.h is null. Later calls reuse that instance under
            // the class lock.
            synchronized (p_2.class)
            {
                if (p_2.h == null)
                {
                    SecurityManager securityManager = System.getSecurityManager();
                    if (securityManager != null)
                    {
                        // A refusal here is a SecurityException, which the a1.f_2 catch does not
                        // handle.
                        securityManager.checkSetFactory();
                    }
                    p_2.h = new p_2(props);
                }
                mailSession = p_2.h;
            }
            mailSession.f();
            b1.g_2 message = new b1.g_2(mailSession);

            // O e-mail tem um remetente ...
            b1.b_2 from = new b1.b_2(strEndereco);
            message.a("From", from.toString());

            // ... um destinatário.
            message.a(new b1.b_2(strRemetente));

            try
            {
                // Adicionando assunto
                message.a("Subject", b1.i_2.b(b1.i_2.a("NFC-e Tellevia", false)));

            }
            catch (UnsupportedEncodingException ex)
            {
                throw new a1.f_2(ex);
            }

            // ... e um corpo.
            message.d(strCorpo);


            // A non-numeric strPorta throws NumberFormatException, which also escapes the catch
            // below.
            mailSession.b().a(Integer.valueOf(strPorta).intValue(), strSMTP, strEndereco, strSenha);
            throw null;
        } // Try
        catch (a1.f_2 ex)
        {
            ex.printStackTrace();
        } // Catch

    }

    /*
     * Define o código de acordo com a marca do equipamento
     * */
    public static String converterMarcaSAT(String marca)
    {
        String codMarca;
        // A switch on a null String throws NullPointerException. Matching is case-sensitive.
        switch (marca)
        {
            // ELGIN and BEMATECH share code "2".
            case "ELGIN":
            case "BEMATECH":
                codMarca = "2";
                break;
            case "SATCR":
                codMarca = "9";
                break;
            case "URANO":
                codMarca = "8";
                break;
            case "EPSON":
                codMarca = "1";
                break;
            case "TELLEVIA":
                codMarca = "0";
                break;
            default:
                // "-1" marks an unknown brand, so callers can check for it.
                codMarca = "-1";
                break;
        }
        return codMarca;
    }

    /**
     * Define o valor da marca da impressora
     *
     * @param marcaImpressora Marca da impressora
     * @return Valor numérico da marca
     */
    public static String converterMarcaImpressora(String marcaImpressora)
    {
        String imp = "-1";
        switch (marcaImpressora)
        {
            case "EPSON":
                imp = "1";
                break;
            case "TELLEVIA":
                imp = "0";
                break;
            case "MP4200":
                imp = "2";
                break;
            case "I9":
                imp = "6";
                break;
            case "M10":
                imp = "9";
                break;
            case "MP2500":
                imp = "4";
                break;
            case "MP100S":
                imp = "5";
                break;
            // An empty brand maps to "7", while unknown names keep "-1".
            case "":
                imp = "7";
                break;
        }
        return imp;
    }

    public static double arredondarTruncar(double valor, int digitos, Context contexto)
    {
        try
        {
            String tipoArredondamento = "";

            // The mode comes from PROD\indRegra when HabilitarSAT is "1", otherwise from
            // ArredondarTruncar. "a" in either case rounds, and any other non-empty value
            // truncates.
            if (pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, contexto).equals("1"))
            {
                tipoArredondamento = pesquisarValor("PROD\\indRegra", 2, contexto);
            }
            else
            {
                tipoArredondamento = pesquisarValor("CONFIGURACAO\\ArredondarTruncar", 1, contexto);
            }

            // An empty mode throws -99 naming the ArredondarTruncar tag, even when the empty value
            // came from PROD\indRegra.
            if (tipoArredondamento.isEmpty())
                throw new TelleviaException(-99, "Valor da tag 'CONFIGURACAO\\ArredondarTruncar' nao pode estar vazio");

            if (tipoArredondamento.equalsIgnoreCase("a"))
            {
                String s;
                NumberFormat nf_us = NumberFormat.getNumberInstance(Locale.ROOT);
                nf_us.setMinimumFractionDigits(digitos);
                nf_us.setMaximumFractionDigits(digitos);
                s = nf_us.format(valor);

                if(s.contains(","))
                    s = s.replace(",",".");

                int pontosEncontrados = 0;

                // Veridifca quantidade de pontos
                for( int i = 0; i < s.length() - 1; i++)
                {
                    if(s.charAt(i)=='.')
                    {
                        pontosEncontrados ++;
                    }
                }

                if(pontosEncontrados > 1)
                {
                    boolean lastPontoEncontrado = true;
                    String inversa = "";
                    for (int i = s.length() - 1; i >= 0; i--)
                    {
                        if (s.charAt(i) == '.')
                        {
                            if(lastPontoEncontrado == true)
                            {
                                inversa = inversa + s.charAt(i);
                                lastPontoEncontrado = false;
                            }
                        }
                        else
                        {
                            inversa = inversa + s.charAt(i);
                        }
                    }
                    s = "";

                    for (int i = inversa.length() - 1; i >= 0; i--)
                    {
                        s = s + inversa.charAt(i);
                    }
                }

                s = s.trim();
                return Double.valueOf(s);
            }
            else
            {
                //Calcula quantidade de vezes a ser multiplicada
                int multiplo = 10;
                // For digitos of 1 or more, multiplo is 10^digitos, e.g. 3 gives 1000. For 0 or
                // less the loop does not run and multiplo stays 10.
                for (int i = 1; i < digitos; i++)
                {
                    multiplo *= 10;
                }

                // Arredonda valores
                double valorArredondado = Double.parseDouble(String.format("%.2f", valor * multiplo).
                        replace(",", "."));

                // The int cast applies before the division and drops the fraction, so 1234.56
                // becomes 1234 and the result is 12.34.
                return (int)valorArredondado / (double)multiplo;
            }
        } // Try
        catch (TelleviaException ex)
        {
            // The method declares no throws, so TelleviaException is unchecked. Parse errors from
            // either branch also reach the caller.
            throw ex;
        } // Catch

    }
    
}
