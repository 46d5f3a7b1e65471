/*
 * Holds the face server reply as the Gson converter parses it from the fields code and
 * retorno.resposta.name; each getter returns the parsed value, or null when that field was absent.
 */
package br.com.brirelor.tectoy.service;

/*
* Resposta do servidor de reconhecimento facial: code e retorno.resposta.name ("nome|id")
* */
public class PhotoRecognize {
    private String code;
    private Retorno retorno;

    public String getCode() {
        return code;
    }

    public Retorno getRetorno() {
        return retorno;
    }

    public static class Retorno {
        private Resposta resposta;

        public Resposta getResposta() {
            return resposta;
        }
    }

    public static class Resposta {
        private String name;

        public String getName() {
            return name;
        }
    }
}
