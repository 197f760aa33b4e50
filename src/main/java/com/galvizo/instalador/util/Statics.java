/*
 * Keeps the app's shared in-memory state in static fields, read and written by the background
 * tasks and screens. It holds the installer's data (login and orders), the current order and
 * service, the last data fetched for a serial, and the queues of answers, services and forms
 * waiting to be sent. Getters return the live objects, so callers change them in place, and
 * TaskSave removes the entries the server accepted straight from these lists. Two enums give the
 * numeric codes for service kinds and screens.
 */
package com.galvizo.instalador.util;

import com.galvizo.instalador.pojo.LastData;
import com.galvizo.instalador.pojo.tipos.Formulario;
import com.galvizo.instalador.pojo.tipos.InstaladorData;
import com.galvizo.instalador.pojo.tipos.Ordem;
import com.galvizo.instalador.pojo.tipos.Servico;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Statics {

    public static String FILE_NAME = "/InstaladorApp.json";

    /**
     * These addresses are public and not final, so any code can reassign them while the app runs.
     */
    public static String SERVER_URL = "http://smart.servidor.example:8004/appinstalador/";
    public static String UPDATE_URL = "https://api.servidor.example/internal/v1/json/";
    public static String GEO_URL = "https://gis.servidor.example/";

    private static Variaveis variaveis = new Variaveis();

    /**
     * Starts as an empty InstaladorData and can be replaced through setInstaladorData.
     * TaskLoginAndLoadAll reads its login and password and fills its order, model and type lists.
     */
    private static InstaladorData instaladorData = new InstaladorData();

    public static List<Servico> getListNovosServicos() {
        return listNovosServicos;
    }

    public static InstaladorData getInstaladorData() {
        return instaladorData;
    }

    public static List<Formulario> getListNovosFormularios() {
        return listNovosFormularios;
    }

    public static List<JSONObject> getListNovosFormulariosJson() {
        return listNovosFormulariosJson;
    }

    /**
     * These are the pending upload queues. They have no setters, so each list object lasts for the
     * whole process and is changed only in place. TaskSave sends copies of them and then removes
     * the sent entries.
     */
    private static List<String> listAceiteSim = new ArrayList<>();
    private static List<String> listAceiteNao = new ArrayList<>();
    private static List<Servico> listNovosServicos = new ArrayList<>();
    private static List<Formulario> listNovosFormularios = new ArrayList<>(); // Formularios
    private static List<JSONObject> listNovosFormulariosJson = new ArrayList<>(); // Formularios JSON

    public static List<String> getListAceiteSim() {
        return listAceiteSim;
    }

    public static List<String> getListAceiteNao() {
        return listAceiteNao;
    }

    //Ordem atual
    private static Ordem ordem;
    /**
     * Null until setOrdem is first called.
     */
    public static Ordem getOrdem(){
        return ordem;
    }
    public static void setOrdem(Ordem ordem){
        Statics.ordem = ordem;
    }

    //Servico atual
    private static Servico servico;
    /**
     * Null until setServico is called. TaskGetFormulario writes a fetched form onto this object.
     */
    public static Servico getServico(){
        return servico;
    }
    public static void setServico(Servico servico){
        Statics.servico = servico;
    }

    public static void setInstaladorData(InstaladorData instaladorData){
        Statics.instaladorData = instaladorData;
    }

    /**
     * Pairs each service kind with a numeric code (1, 2 or 3) and a display text.
     */
    public enum TipoServico {
        Instalacao(1,"Instalação"),
        Retirada(2,"Retirada"),
        Manutencao(3,"Manutenção");

        private String description;

        public String getDescription() {
            return description;
        }

        /**
         * These setters change the single shared enum constant, so a new description or code is
         * seen everywhere that constant is used for the rest of the process.
         */
        public void setDescription(String description) {
            this.description = description;
        }

        private int code;

        public void setCode(int code) {
            this.code = code;
        }

        TipoServico(int code,String description) {
            this.code = code;
            this.description = description;
        }
        public int getCode() {
            return code;
        }
    }

    /**
     * Codes follow declaration order from 0 to 9. TaskLoginAndLoadAll passes OrderNotOk's code, 1,
     * as the SCREEN_TYPE extra.
     */
    public enum ScreenType {
        Login(0),
        OrderNotOk(1),
        OrderOk(2),
        ServicesNotOk(3),
        ServicesOk(4),
        OrderShow(5),
        OrderAccept(6),
        OrderNotAccept(7),
        vehicleLoad(8),
        vehicleSave(9);

        private int code;

        ScreenType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
    }

    /**
     * TaskGetSerialData clears this before a visible lookup. Afterwards it treats any non-null
     * value as a loaded record.
     */
    private static LastData lastData;
    public static LastData getLastData(){
        return lastData;
    }
    public static void setLastData(LastData lastData){
        Statics.lastData = lastData;
    }

    //Variaveis App
    public static Variaveis getVariaveis(){
        return variaveis;
    }
    public static void setVariaveis(Variaveis variaveis){
        Statics.variaveis = variaveis;
    }

}
