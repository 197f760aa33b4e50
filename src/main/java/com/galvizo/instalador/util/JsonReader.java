package com.galvizo.instalador.util;

import android.util.Log;

import com.galvizo.instalador.pojo.LastData;
import com.galvizo.instalador.ws.WS;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {

    private static String TAG = JsonReader.class.getSimpleName();

    /** Formato do timestamp completo. */
    public static SimpleDateFormat sdfTIMESTAMPCOMPLETO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Formato da data hora completo. */
    public static SimpleDateFormat sdfDATAHORACOMPLETA = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Conversor JSON generico usando GSON.
     * @param jsonString JSON em formato de String
     * @param classType Classe de destino para a conversao
     * @return Objeto criado
     */
    public static <T> T readJsonOfClass(String jsonString, Class<T> classType ) {
        // Returns null when Gson throws, so callers must check the result.
        T objGSON = null;
        try{
            Gson gson = new Gson();
            objGSON =  gson.fromJson(jsonString, classType);
        }catch (Exception e){
            Log.e("readJsonOfClass",e.getMessage());
            e.printStackTrace();
        }
        return objGSON;
    }

    /**
     * Conversor de enderecos em formato de JSON.
     * @param jsonString JSON em formato de String
     * @return Endereco completo
     */
    public static String readEnderecoCompleto(String jsonString) {
        // null when the text is not valid JSON or has no "Endereco_Completo" key.
        String endereco;
        try{
            JSONObject obj = new JSONObject(jsonString);
            endereco = obj.getString("Endereco_Completo");
        }catch (Exception e){
            Log.e("readJsonOfClass",e.getMessage());
            e.printStackTrace();
            endereco = null;
        }
        return endereco;
    }

    /**
     * Conversor de dados de rastreamento em formato JSON.
     * @param jsonString JSON em formato de String
     * @return 0 - Mensagem em branco - 1 - Erro do conversor - 2 - Dados recebidos - 3 - Dados recebidos mas datas diferentes
     */
    public static int readLastData(String jsonString) {
        // Stays true unless an earlier LastData exists and its date differs. So the first read
        // after startup returns 2, never 3.
        boolean dadosAntigos = true;
        LastData newLastData = new LastData();

        try {
            // This is a plain text check: "data" anywhere in the string, even inside a value,
            // leads to the full parse. jsonString must not be null.
            if (jsonString.contains("data")){
                JSONObject obj = new JSONObject(jsonString);
                if (obj.has("data")) newLastData.setData(obj.getString("data"));
                if (obj.has("serial")) newLastData.setSerial(obj.getString("serial"));
                if (obj.has("num_bloqueios")) newLastData.setNum_bloqueios(obj.getString("num_bloqueios"));
                if (obj.has("qtdd_position")) newLastData.setQtdd_position(obj.getInt("qtdd_position"));
                if (obj.has("ultimo_idx")) newLastData.setUltimo_idx(obj.getInt("ultimo_idx"));
                if (obj.has("ultimo_liberado")) newLastData.setUltimo_liberado(obj.getString("ultimo_liberado"));
                if (obj.has("ultimo_additional_liberado")) newLastData.setUltimo_additional_liberado(obj.getString("ultimo_additional_liberado"));

                // Geocoding runs on every parsed message, before the dates are compared.
                newLastData.setEndereco(WS.doGeocoding(newLastData.getLATITUDE(),newLastData.getLONGITUDE()));

                //Verifica se tem dados novos
                if (Statics.getLastData() != null) {
                    if (!Statics.getLastData().getData().equals(newLastData.getData())) {
                        dadosAntigos = false;
                        Log.d(TAG, "Datas diferentes " + Statics.getLastData().getData() + " " + newLastData.getData());
                    } else {
                        Log.d(TAG, "Datas iguais " + Statics.getLastData().getData() + " " + newLastData.getData());
                    }
                }

                // The new data replaces the stored data even when the dates match, so the next
                // call compares against this read.
                Statics.setLastData(newLastData);
                Log.v("Read LastData", "" + newLastData);
                // 2 means the date is unchanged or this is the first read; 3 means the date
                // differs from the previous read.
                return dadosAntigos ? 2 : 3;
            } else {
                return 0; //Mensagem em branco
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w("JsonC","Erro no conversor JSON " + e.getMessage());
            // Only JSONException is mapped to 1; any other exception propagates to the caller.
            return 1;
        }
    }
}
