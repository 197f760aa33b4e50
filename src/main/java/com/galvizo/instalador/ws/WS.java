/*
 * Calls remote HTTP services and returns their replies as text or parsed objects. Each public
 * method builds a relative path with query parameters and hands it, with a base URL from Statics,
 * to sendGet or sendPost. It then returns the reply as is or parses it through JsonReader. The
 * senders join reply lines with carriage returns and return null on any exception, including HTTP
 * error statuses, and the public methods pass that null on. No state is kept apart from the log
 * tag, so calls can come in any order.
 */
package com.galvizo.instalador.ws;

import android.util.Log;

import com.galvizo.instalador.pojo.tipos.Formulario;
import com.galvizo.instalador.util.JsonReader;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.transport.RespostaWS;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public class WS {
    private static final String TAG = WS.class.getSimpleName();

    /**
     * Spaces in urlRelative become %20, so "a b" is sent as "a%20b"; values already URL-encoded
     * carry "+" for spaces and are left alone. Each body line is followed by '\r', so a body
     * "x\ny" comes back as "x\ry\r". Any exception gives null, including the IOException that
     * getInputStream throws for a status of 400 or above.
     */
    private static String sendGet(String urlRelative, String url) {
        urlRelative = urlRelative.replaceAll(" ", "%20");
        try {
            // query string is left out of the log, it may carry credentials
            Log.d(TAG, "Enviando request GET: " + url + urlRelative.split("\\?")[0]);
            URL urlObj = new URL(url + urlRelative);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("x-api-key", "YOUR_API_KEY");
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Connecting and reading may each wait one minute before a SocketTimeoutException,
            // which the catch turns into null.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            String resposta = response.toString();
            Log.d(TAG, "GET Retorno: "+resposta);
            return resposta;
        } catch (Exception e) {
            Log.e(TAG, "Erro ao enviar sendGet: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private static String sendPost(String urlRelative, RespostaWS respostaWS) {
        return sendPost(urlRelative, Statics.SERVER_URL, respostaWS);
    }

    /**
     * Serializes respostaWS with Gson, gzips the JSON as the request body and reads the reply the
     * same way sendGet does. No timeouts are set here, so the connection defaults apply.
     */
    private static String sendPost(String urlRelative, String url, RespostaWS respostaWS) {
        urlRelative = urlRelative.replaceAll(" ", "%20");
        try {
            // query string is left out of the log, it may carry credentials
            Log.d(TAG, "Enviando request POST: " + url+urlRelative.split("\\?")[0]);
            URL urlObj = new URL(url+urlRelative);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Matches the GZIPOutputStream wrapped around the body below.
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            Gson gson = new Gson();
            String json = gson.toJson(respostaWS);

            BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(connection.getOutputStream()), "UTF-8"));

            osw.write(json);
            osw.flush();
            // Closing finishes the gzip stream and writes its trailer; it must come before
            // getInputStream, or the server gets an incomplete body.
            osw.close();

            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            String resposta = response.toString();
            Log.d(TAG, "POST Retorno: "+resposta);
            return resposta;
        } catch (Exception e) {
            Log.e(TAG, "Erro ao processar metodo sendGet: " + e.getMessage());
            return null;
        }
    }




    /**
     * Returns the update server's reply for a device serial without parsing it. URLEncoder.encode
     * declares a checked exception, which is why the encoding sits inside the try.
     */
    public static String getLastData(String IMEI) {
        try {
            Log.v(TAG, "Entrou no evento getLastData");
            String urlRelative = "listaDadosMxt?senha=YOUR_PASSWORD&serial="+URLEncoder.encode(IMEI, "UTF-8");
            String resposta = sendGet(urlRelative, Statics.UPDATE_URL);

            if (resposta != null) {
                return resposta;
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao processar metodo getLastData: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns what JsonReader.readEnderecoCompleto extracts from the geocoding reply. The
     * coordinates are not URL-encoded, so "-23.5" and "-46.6" give latlon=-23.5,-46.6.
     */
    public static String doGeocoding(String latitude, String longitude) {
        try {
            Log.v(TAG, "Entrou no evento doGeocoding");
            String urlRelative = "geocoding?token="+"YOUR_TOKEN"+"&latlon="+latitude+","+longitude+"&tipo=json";
            String resposta = sendGet(urlRelative, Statics.GEO_URL);

            if (resposta != null) {
                return JsonReader.readEnderecoCompleto(resposta);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao processar metodo doGeocoding: " + e.getMessage());
        }
        return null;
    }

    /**
     * Sends the credentials URL-encoded in a GET query and parses the reply into a RespostaWS; a
     * login of "a b" is sent as "a+b".
     */
    public static RespostaWS doLoginNew(String login, String senha) {
        try {
            Log.v(TAG, "Entrou no evento login");
            String urlRelative = "login?email="+URLEncoder.encode(login, "UTF-8")+"&senha="+URLEncoder.encode(senha, "UTF-8");
            String resposta = sendGet(urlRelative, Statics.SERVER_URL);

            if (resposta != null) {
                return JsonReader.readJsonOfClass(resposta, RespostaWS.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao processar metodo login: " + e.getMessage());
        }
        return null;

    }

    /**
     * Looks up a form by its service link and parses the reply into a Formulario.
     */
    public static Formulario getFormulario(String id) {
        try {
            Log.v(TAG, "Entrou no evento login");
            String urlRelative = "buscaFormulariosPorLinkServico?link_servico="+URLEncoder.encode(id, "UTF-8");
            String resposta = sendGet(urlRelative, Statics.SERVER_URL);

            if (resposta != null) {
                return JsonReader.readJsonOfClass(resposta, Formulario.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao processar metodo login: " + e.getMessage());
        }
        return null;

    }

    /**
     * Posts respostaWS with the credentials in the query string and returns the raw reply, or null
     * on failure.
     */
    public static String save(String login, String senha, RespostaWS respostaWS) {
        try {
            Log.v(TAG, "Entrou no evento save");
            String urlRelative = "save?email="+URLEncoder.encode(login, "UTF-8")+"&senha="+URLEncoder.encode(senha, "UTF-8");
            String resposta = sendPost(urlRelative, respostaWS);

            if (resposta != null) {
                return resposta;
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao processar metodo login: " + e.getMessage());
        }
        return null;

    }
}
