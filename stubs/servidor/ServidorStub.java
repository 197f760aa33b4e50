package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Substituto local dos três servidores que o aplicativo chama pela classe WS (Statics.SERVER_URL,
 * UPDATE_URL e GEO_URL), que não podem ser alcançados aqui. Mantém o caminho de cada URL:
 * appinstalador/login, appinstalador/save, appinstalador/buscaFormulariosPorLinkServico,
 * internal/v1/json/listaDadosMxt e geocoding. Guarda o estado em memória, a partir de stubs/dados.json,
 * e responde com o que guarda e com o que recebe.
 */
public class ServidorStub {

    private final HttpServer http;
    private final JsonObject dados;
    private int proximoId = 1;

    public ServidorStub(String arquivoDados) throws IOException {
        try (Reader leitor = Files.newBufferedReader(Paths.get(arquivoDados), StandardCharsets.UTF_8)) {
            dados = JsonParser.parseReader(leitor).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::atende);
        http.start();
    }

    /** Endereço base; cada URL do aplicativo aponta o seu host para ele. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void para() {
        http.stop(0);
    }

    /** O estado guardado (instaladores, ordens, rastreadores...), para quem administra o servidor. */
    public synchronized JsonObject dados() {
        return dados;
    }

    private JsonArray ordens() {
        return dados.getAsJsonArray("ordens");
    }

    private void atende(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        Map<String, String> query = query(troca.getRequestURI().getRawQuery());
        String resposta;
        synchronized (this) {
            if (caminho.equals("/appinstalador/login")) {
                resposta = login(query);
            } else if (caminho.equals("/appinstalador/save")) {
                InputStream corpo = troca.getRequestBody();
                if ("gzip".equals(troca.getRequestHeaders().getFirst("Content-Encoding")))
                    corpo = new GZIPInputStream(corpo);
                resposta = salva(query, JsonParser.parseReader(new InputStreamReader(corpo, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (caminho.equals("/appinstalador/buscaFormulariosPorLinkServico")) {
                JsonObject servico = servicoPorId(query.get("link_servico"));
                resposta = servico != null && servico.has("formulario") ? servico.get("formulario").toString() : null;
            } else if (caminho.equals("/internal/v1/json/listaDadosMxt")) {
                resposta = ultimosDados(query.get("serial"));
            } else if (caminho.equals("/geocoding")) {
                resposta = endereco(query.get("latlon"));
            } else {
                resposta = null;
            }
        }
        byte[] bytes = resposta == null ? new byte[0] : resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(resposta == null ? 404 : 200, resposta == null ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    private static Map<String, String> query(String bruta) {
        Map<String, String> mapa = new HashMap<>();
        if (bruta != null)
            for (String par : bruta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0)
                    mapa.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        return mapa;
    }

    private JsonObject instalador(Map<String, String> query) {
        for (JsonElement e : dados.getAsJsonArray("instaladores")) {
            JsonObject inst = e.getAsJsonObject();
            if (inst.get("email").getAsString().equalsIgnoreCase(query.get("email"))
                    && inst.get("senha").getAsString().equals(query.get("senha")))
                return inst;
        }
        return null;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("isOk", false);
        r.addProperty("message", mensagem);
        return r;
    }

    private String login(Map<String, String> query) {
        JsonObject inst = instalador(query);
        if (inst == null)
            return erro("E-mail ou senha inválidos").toString();
        JsonArray ordens = new JsonArray();
        for (JsonElement e : ordens()) {
            JsonObject ordem = e.getAsJsonObject();
            if (!ordem.get("link_instalador").equals(inst.get("_id")))
                continue;
            ordem = ordem.deepCopy();
            // As fotos vão à parte (buscaFormulariosPorLinkServico); hasBitmap fica.
            for (JsonElement s : servicos(ordem)) {
                JsonObject servico = s.getAsJsonObject();
                if (servico.has("formulario"))
                    servico.getAsJsonObject("formulario").remove("bitmaps");
            }
            ordens.add(ordem);
        }
        JsonObject r = new JsonObject();
        r.addProperty("isOk", true);
        r.add("listOrdem", ordens);
        r.add("listModelos", dados.get("modelos"));
        r.add("listTipos", dados.get("tipos"));
        return r.toString();
    }

    private String salva(Map<String, String> query, JsonObject envio) {
        JsonObject inst = instalador(query);
        if (inst == null)
            return erro("E-mail ou senha inválidos").toString();
        long agora = System.currentTimeMillis();
        for (JsonElement id : envio.getAsJsonArray("listAceiteSim")) {
            JsonObject ordem = ordemDoInstalador(id.getAsString(), inst);
            if (ordem != null) {
                ordem.addProperty("aceite", true);
                ordem.addProperty("data_aceite", agora);
            }
        }
        for (JsonElement id : envio.getAsJsonArray("listAceiteNao")) {
            JsonObject ordem = ordemDoInstalador(id.getAsString(), inst);
            if (ordem != null) {
                ordem.addProperty("aceite", false);
                ordem.addProperty("data_aceite", agora);
            }
        }
        for (JsonElement s : envio.getAsJsonArray("listServico")) {
            JsonObject servico = s.getAsJsonObject();
            JsonObject ordem = ordemDoInstalador(texto(servico, "link_ordem"), inst);
            if (ordem != null) {
                servico.addProperty("_id", "serv-novo-" + proximoId++);
                servico.remove("formulario");
                if (!ordem.has("listServico"))
                    ordem.add("listServico", new JsonArray());
                ordem.getAsJsonArray("listServico").add(servico);
            }
        }
        for (JsonElement f : envio.getAsJsonArray("listFormularios")) {
            JsonObject form = f.getAsJsonObject();
            JsonObject servico = servicoDoFormulario(form, inst);
            if (servico != null) {
                form.addProperty("_id", "form-novo-" + proximoId++);
                form.addProperty("link_servico", texto(servico, "_id"));
                servico.add("formulario", form);
                executa(servico, form);
            }
        }
        for (JsonElement j : envio.getAsJsonArray("listFormulariosJson")) {
            JsonObject json = j.getAsJsonObject();
            // O JSONObject do aplicativo chega como o Gson o escreve: os valores em nameValuePairs.
            JsonObject valores = json.has("nameValuePairs") ? json.getAsJsonObject("nameValuePairs") : json;
            JsonObject servico = servicoDoFormulario(valores, inst);
            if (servico != null) {
                servico.add("json", json);
                executa(servico, valores);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("isOk", true);
        return r.toString();
    }

    private static void executa(JsonObject servico, JsonObject form) {
        servico.addProperty("executado", true);
        String placa = texto(form, "placa");
        if (placa != null && !placa.isEmpty())
            servico.addProperty("placa", placa);
    }

    private static String texto(JsonObject obj, String nome) {
        return obj.has(nome) && !obj.get(nome).isJsonNull() ? obj.get(nome).getAsString() : null;
    }

    /** Os serviços da ordem; uma ordem pode vir sem a lista. */
    private static JsonArray servicos(JsonObject ordem) {
        return ordem.has("listServico") ? ordem.getAsJsonArray("listServico") : new JsonArray();
    }

    private JsonObject ordemDoInstalador(String id, JsonObject inst) {
        for (JsonElement e : ordens()) {
            JsonObject ordem = e.getAsJsonObject();
            if (ordem.get("_id").getAsString().equals(id) && ordem.get("link_instalador").equals(inst.get("_id")))
                return ordem;
        }
        return null;
    }

    private JsonObject servicoPorId(String id) {
        for (JsonElement o : ordens())
            for (JsonElement s : servicos(o.getAsJsonObject()))
                if (s.getAsJsonObject().get("_id").getAsString().equals(id))
                    return s.getAsJsonObject();
        return null;
    }

    /**
     * Pelo link_servico; um serviço criado no aparelho não tinha _id quando o formulário foi feito,
     * e então é achado pelo tipo e pelo serial, entre os ainda não executados do instalador.
     */
    private JsonObject servicoDoFormulario(JsonObject form, JsonObject inst) {
        String link = texto(form, "link_servico");
        if (link != null)
            return servicoPorId(link);
        for (JsonElement o : ordens()) {
            if (!o.getAsJsonObject().get("link_instalador").equals(inst.get("_id")))
                continue;
            for (JsonElement s : servicos(o.getAsJsonObject())) {
                JsonObject servico = s.getAsJsonObject();
                if (servico.get("tipo").getAsInt() == form.get("tipo_de_formulario").getAsInt()
                        && String.valueOf(texto(servico, "serial")).equals(String.valueOf(texto(form, "serial")))
                        && !(servico.has("executado") && servico.get("executado").getAsBoolean()))
                    return servico;
            }
        }
        return null;
    }

    /**
     * Registro do rastreador, com ultimo_liberado e ultimo_additional_liberado como texto JSON. Para
     * um serial sem registro, o mesmo registro sem valores.
     */
    private String ultimosDados(String serial) {
        for (JsonElement e : dados.getAsJsonArray("rastreadores")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("serial").getAsString().equals(serial)) {
                JsonObject resposta = r.deepCopy();
                resposta.addProperty("ultimo_liberado", r.get("ultimo_liberado").toString());
                resposta.addProperty("ultimo_additional_liberado", r.get("ultimo_additional_liberado").toString());
                return resposta.toString();
            }
        }
        return "{\"serial\":" + new Gson().toJson(serial)
                + ",\"data\":null,\"num_bloqueios\":null,\"qtdd_position\":null,\"ultimo_idx\":null}";
    }

    /** Endereço guardado para o ponto; sem um, o próprio ponto. */
    private String endereco(String latlon) {
        String[] partes = latlon.split(",");
        String endereco = latlon;
        try {
            double lat = Double.parseDouble(partes[0]), lon = Double.parseDouble(partes[1]);
            for (JsonElement e : dados.getAsJsonArray("enderecos")) {
                JsonObject end = e.getAsJsonObject();
                if (end.get("latitude").getAsDouble() == lat && end.get("longitude").getAsDouble() == lon)
                    endereco = end.get("endereco").getAsString();
            }
        } catch (RuntimeException e) {
            // ponto ilegível: responde o próprio texto
        }
        JsonObject r = new JsonObject();
        r.addProperty("Endereco_Completo", endereco);
        return r.toString();
    }
}
