/*
 * Holds the last data reported for one device: server-side fields set through plain setters, plus
 * many readings parsed from two JSON strings. setUltimo_liberado reads an object with EMBEDDED,
 * GPS and HARDWARE_MONITOR sections. setUltimo_additional_liberado reads an array of entries with
 * MX100_DATA and OPEN_DATA, and decodes the OPEN_DATA buffer from hex. A parsed field is
 * overwritten only when its key is present, so values from an earlier call survive. A JSON error
 * stops parsing partway and keeps whatever was set up to that point. Most parsed fields have
 * getters only, so the two parsing setters are the way to fill them.
 */
package com.galvizo.instalador.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class LastData
{
    //====================================================
    //RS232_DATA=RS232_STRING UTC
    private String RS232_DATA = "";
    //====================================================
    //RS232_String
    private String RS232_STRING = "";
    //====================================================
    //Telemetria ativa MX100_Speed
    private boolean telemetria;
    //====================================================
    //Endereço do Equipamento
    private String endereco;
    //Data do servidor quando recebeu o pacote
    private String data ="";
    /**
     * Plain string set only through its setter; the parsers do not touch it.
     */
    private String num_bloqueios ="";
    //Serial do equipamento instalado
    private String serial ="";
    /**
     * qtdd_position and ultimo_idx are plain ints set only through their setters, defaulting to 0.
     */
    private int qtdd_position;
    private int ultimo_idx;
    /**
     * Raw JSON passed to setUltimo_liberado; unlike most strings here it starts as null rather
     * than "".
     */
    private String ultimo_liberado;
    //Recebe dados dos bloqueadores e telemetria
    private String ultimo_additional_liberado ="";

    /*Obtem os campos do campo JSON => "ultimo_liberado"*/
    //GPS
    private String GPS_SIGNAL="";
    /**
     * Holds "OK" or "Desconectada", not the raw flag; stays "" when FLAG_STATE lacks the key.
     */
    private String GPS_ANTENNA_STATUS="";
    /**
     * DATE through HDOP are copied as strings from the GPS section.
     */
    private String DATE="";
    private String LATITUDE="";
    private String LONGITUDE="";
    private String SPEED="";
    private String MX100_SPEED="";//Vel OBD
    private String HDOP="";


    //HARDWARE MONITOR
    private String AD1="";
    /**
     * AD1 to AD4 come unchanged from HARDWARE_MONITOR.
     */
    private String AD2="";
    private String AD3="";
    private String AD4="";
    /**
     * May end up holding EXTERNAL_POWER or BATTERY instead; see the fallback in
     * setUltimo_liberado.
     */
    private String POWER_SUPPLY="";

    //EMBEDDED (DRIVER_ID) e GPS (HODOMETER)
    private String DRIVER_ID="";
    /**
     * Read with getInt from GPS, so it stays 0 when the key is absent.
     */
    private int HODOMETER=0;

    //INPUTS
    private String IGNITION="";
    /**
     * IGNITION and INPUT3 to INPUT7 come from HARDWARE_MONITOR.INPUTS.
     */
    private String INPUT3="";
    private String INPUT4="";
    private String INPUT5="";
    private String INPUT7="";

    //OUTPUT
    private String OUTPUT1="";
    /**
     * OUTPUT1 and OUTPUT2 come from HARDWARE_MONITOR.OUTPUTS.
     */
    private String OUTPUT2="";

    //TELEMETRIA OBD
    private int MX100_HODOMETER =0;
    /**
     * RPM comes from HARDWARE_MONITOR; MX100_RPM comes from MX100_DATA.POSITION.
     */
    private String RPM = "";
    private String MX100_RPM = "";
    /**
     * Not filled by either parser; set only through setJson.
     */
    private String json = "";
    //=============================================
    //Construtor
    public LastData()
    {

    }
    //=============================================
    //Metodos GET/SET

    public String getRS232_DATA() {
        return RS232_DATA;
    }

    public String getRS232_STRING() {
        return RS232_STRING;
    }

    /**
     * True once any MX100_DATA entry with POSITION has been parsed; the parser never sets it back
     * to false.
     */
    public boolean isTelemetria() {
        return telemetria;
    }

    public String getMX100_RPM() {
        return MX100_RPM;
    }

    /*Endereco do equipamento*/
    public String getEndereco() {
        // May return null, since endereco has no default value.
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPOWER_SUPPLY() {
        return POWER_SUPPLY;
    }

    public void setPOWER_SUPPLY(String POWER_SUPPLY) {
        this.POWER_SUPPLY = POWER_SUPPLY;
    }

    public String getRPM() {
        return RPM;
    }

    public void setRPM(String RPM) {
        this.RPM = RPM;
    }

    public String getLATITUDE() {
        return LATITUDE;
    }

    public String getLONGITUDE() {
        return LONGITUDE;
    }

    public String getSPEED() {
        return SPEED;
    }

    public String getMX100_SPEED() {
        return MX100_SPEED;
    }

    public String getHDOP() {
        return HDOP;
    }

    public String getAD1() {
        return AD1;
    }

    public String getAD2() {
        return AD2;
    }

    public String getAD3() {
        return AD3;
    }

    public String getAD4() {
        return AD4;
    }

    public String getGPS_SIGNAL() {
        return GPS_SIGNAL;
    }

    public String getGPS_ANTENNA_STATUS() {
        return GPS_ANTENNA_STATUS;
    }

    public String getDATE() {
        return DATE;
    }

    public String getDRIVER_ID() {
        return DRIVER_ID;
    }

    public int getHODOMETER() {
        return HODOMETER;
    }

    public String getIGNITION() {
        return IGNITION;
    }

    public int getMX100_HODOMETER() {
        return MX100_HODOMETER;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNum_bloqueios() {
        return num_bloqueios;
    }

    public void setNum_bloqueios(String num_bloqueios) {
        this.num_bloqueios = num_bloqueios;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getQtdd_position() {
        return qtdd_position;
    }

    public void setQtdd_position(int qtdd_position) {
        this.qtdd_position = qtdd_position;
    }

    public int getUltimo_idx() {
        return ultimo_idx;
    }

    public void setUltimo_idx(int ultimo_idx) {
        this.ultimo_idx = ultimo_idx;
    }

    public String getUltimo_liberado() {
        return ultimo_liberado;
    }

    public String getUltimo_additional_liberado() {
        return ultimo_additional_liberado;
    }

    public String getOUTPUT2() {
        return OUTPUT2;
    }

    public String getOUTPUT1() {
        return OUTPUT1;
    }

    public String getINPUT7() {
        return INPUT7;
    }

    public String getINPUT5() {
        return INPUT5;
    }

    public String getINPUT4() {
        return INPUT4;
    }

    public String getINPUT3() {
        return INPUT3;
    }

    //Armazena o JSON "ultimo_liberado" e extrai seus campos
    public void setUltimo_liberado(String ultimo_liberado)
    {
        // The raw text is stored before parsing, so it is kept even when it is not valid JSON.
        this.ultimo_liberado = ultimo_liberado;
        JSONObject lastObj;
        try
        {
            lastObj = new JSONObject(this.ultimo_liberado);
            //Obtem dados EMBEDDED
            if(lastObj.has("EMBEDDED"))
            {
                // getJSONObject throws if EMBEDDED is not an object, which skips every later
                // section too.
                JSONObject objEmb = lastObj.getJSONObject("EMBEDDED");
                if(objEmb.has("DRIVER_ID"))
                {
                    DRIVER_ID = objEmb.getString("DRIVER_ID");
                }
            }
            //obtem campos GPS
            if(lastObj.has("GPS"))
            {
                JSONObject objGPS = lastObj.getJSONObject("GPS");
                if(objGPS.has("DATE"))
                    DATE = objGPS.getString("DATE");
                if(objGPS.has("LATITUDE"))
                    LATITUDE = objGPS.getString("LATITUDE");
                if(objGPS.has("LONGITUDE"))
                    LONGITUDE = objGPS.getString("LONGITUDE");
                if(objGPS.has("SPEED"))
                    SPEED = objGPS.getString("SPEED");
                if(objGPS.has("HDOP"))
                    HDOP = objGPS.getString("HDOP");
                if(objGPS.has("HODOMETER"))
                    HODOMETER = objGPS.getInt("HODOMETER");
                if(objGPS.has("FLAG_STATE"))
                {
                    JSONObject objFlag = objGPS.getJSONObject("FLAG_STATE");
                    if(objFlag.has("GPS_SIGNAL"))
                    {
                        // Any value other than "1", e.g. "0" or "2", gives "Inválido".
                        GPS_SIGNAL = "Inválido";
                        if(objFlag.getString("GPS_SIGNAL").equals("1"))
                            GPS_SIGNAL="Válido";
                    }
                    if(objFlag.has("GPS_ANTENNA_STATUS"))
                    {
                        // Only "0" gives "OK"; every other value gives "Desconectada".
                        GPS_ANTENNA_STATUS = "Desconectada";
                        if(objFlag.getString("GPS_ANTENNA_STATUS").equals("0"))
                            GPS_ANTENNA_STATUS = "OK";
                    }
                }
            }
            //obtem campos hardware monitor
            if(lastObj.has("HARDWARE_MONITOR"))
            {
                JSONObject objHM = lastObj.getJSONObject("HARDWARE_MONITOR");
                if(objHM.has("AD1"))
                    AD1 = objHM.getString("AD1");
                if(objHM.has("AD2"))
                    AD2 = objHM.getString("AD2");
                if(objHM.has("AD3"))
                    AD3 = objHM.getString("AD3");
                if(objHM.has("AD4"))
                    AD4 = objHM.getString("AD4");
                if(objHM.has("RPM"))
                    RPM = objHM.getString("RPM");//Telemetria
                if(objHM.has("POWER_SUPPLY"))
                    POWER_SUPPLY = objHM.getString("POWER_SUPPLY");
                //sem POWER_SUPPLY valido, usa EXTERNAL_POWER e depois BATTERY
                if((POWER_SUPPLY.equals("") || POWER_SUPPLY.equals("0") || POWER_SUPPLY.equals("0.0")) && objHM.has("EXTERNAL_POWER"))
                    POWER_SUPPLY = objHM.getString("EXTERNAL_POWER");
                // Each fallback tests the current field, e.g. POWER_SUPPLY "0.0", EXTERNAL_POWER
                // "0", BATTERY "12.1": the first fallback sets "0", and the second sees "0" and
                // takes "12.1". A nonzero value left from an earlier call also blocks both
                // fallbacks.
                if((POWER_SUPPLY.equals("") || POWER_SUPPLY.equals("0") || POWER_SUPPLY.equals("0.0")) && objHM.has("BATTERY"))
                    POWER_SUPPLY = objHM.getString("BATTERY");
                // INPUTS and OUTPUTS are nested inside HARDWARE_MONITOR, not at the top level.
                if(objHM.has("INPUTS"))
                {
                    JSONObject objInputs = objHM.getJSONObject("INPUTS");
                    if(objInputs.has("IGNITION"))
                        IGNITION = objInputs.getString("IGNITION");
                    if(objInputs.has("INPUT3"))
                        INPUT3 = objInputs.getString("INPUT3");
                    if(objInputs.has("INPUT4"))
                        INPUT4 = objInputs.getString("INPUT4");
                    if(objInputs.has("INPUT5"))
                        INPUT5 = objInputs.getString("INPUT5");
                    if(objInputs.has("INPUT7"))
                        INPUT7 = objInputs.getString("INPUT7");
                }
                if(objHM.has("OUTPUTS"))
                {
                    JSONObject objOut = objHM.getJSONObject("OUTPUTS");
                    if(objOut.has("OUTPUT1"))
                        OUTPUT1 = objOut.getString("OUTPUT1");
                    if(objOut.has("OUTPUT2"))
                        OUTPUT2 = objOut.getString("OUTPUT2");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    //Recebe dados dos bloqueadores e telemetria
    //Extrai MX100_SPEED, MX100_HODOMETER, MX100_RPM, RS232_DATA e RS232_STRING
    public void setUltimo_additional_liberado(String ultimo_additional_liberado)
    {
        // Stored before parsing, as in setUltimo_liberado, so invalid JSON is still kept as text.
        this.ultimo_additional_liberado = ultimo_additional_liberado;
        JSONArray otherArr;
        try
        {
            // The text must be a JSON array; an object string throws here and nothing is read.
            otherArr = new JSONArray(this.ultimo_additional_liberado);
            // Entries are read in order, so for a repeated key the last entry wins.
            for(int i=0; i < otherArr.length(); i++)//Percorre o Vetor
            {
                // Every element is cast to JSONObject, so the array must hold only objects.
                JSONObject infoObj = (JSONObject) otherArr.get(i);
                if(infoObj.has("MX100_DATA"))
                {
                    JSONObject obd = (JSONObject) infoObj.get("MX100_DATA");
                    if(obd.has("POSITION"))
                    {
                        telemetria = true;
                        JSONObject p = (JSONObject) obd.get("POSITION");
                        if(p.has("SPEED"))
                            MX100_SPEED = p.getString("SPEED");
                        if(p.has("HODOMETER"))
                            MX100_HODOMETER = p.getInt("HODOMETER");
                        if(p.has("RPM"))
                            MX100_RPM = p.getString("RPM");
                    }
                }
                if(infoObj.has("OPEN_DATA"))//dados RS232
                {
                    JSONObject obd = (JSONObject) infoObj.get("OPEN_DATA");
                    if(obd.has("MESSAGE"))
                    {
                        JSONObject mess = (JSONObject) obd.get("MESSAGE");
                        if(mess.has("BUFFER"))
                            RS232_STRING = convertHexToString(mess.getString("BUFFER"));
                    }
                    // The time key is lower-case "utc", unlike the upper-case keys elsewhere.
                    if(obd.has("utc"))
                        RS232_DATA = obd.getString("utc");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /*Converte texto Hexadecimal para ASCII*/
    private String convertHexToString(String hex)
    {
        // Reads two characters at a time; since the loop stops at length-1, an odd trailing
        // character is dropped, e.g. a 5-character input reads pairs at 0-1 and 2-3 and ignores
        // the fifth.
        StringBuilder sb = new StringBuilder();

        for( int i=0; i<hex.length()-1; i+=2 )
        {
            //par HEX
            String output = hex.substring(i, (i + 2));
            //converte para DEC
            int decimal = Integer.parseInt(output, 16);
            // Each byte value becomes one char directly, so no multi-byte character decoding takes
            // place.
            sb.append((char)decimal);
        }
        return sb.toString();
    }

    /**
     * Lists the raw JSON strings and most parsed values; endereco, the RS232 fields, GPS_SIGNAL,
     * GPS_ANTENNA_STATUS, INPUT3 to INPUT7 and the outputs are left out.
     */
    @Override
    public String toString() {
        return "LastData{" +
                "telemetria=" + telemetria +
                ", data='" + data + '\'' +
                ", num_bloqueios='" + num_bloqueios + '\'' +
                ", serial='" + serial + '\'' +
                ", qtdd_position=" + qtdd_position +
                ", ultimo_idx=" + ultimo_idx +
                ", ultimo_liberado='" + ultimo_liberado + '\'' +
                ", ultimo_additional_liberado='" + ultimo_additional_liberado + '\'' +
                ", DATE='" + DATE + '\'' +
                ", LATITUDE='" + LATITUDE + '\'' +
                ", LONGITUDE='" + LONGITUDE + '\'' +
                ", SPEED='" + SPEED + '\'' +
                ", MX100_SPEED='" + MX100_SPEED + '\'' +
                ", HDOP='" + HDOP + '\'' +
                ", AD1='" + AD1 + '\'' +
                ", AD2='" + AD2 + '\'' +
                ", AD3='" + AD3 + '\'' +
                ", AD4='" + AD4 + '\'' +
                ", POWER_SUPPLY='" + POWER_SUPPLY + '\'' +
                ", DRIVER_ID='" + DRIVER_ID + '\'' +
                ", HODOMETER='" + HODOMETER + '\'' +
                ", IGNITION='" + IGNITION + '\'' +
                ", MX100_HODOMETER='" + MX100_HODOMETER + '\'' +
                ", RPM='" + RPM + '\'' +
                ", MX100_RPM='" + MX100_RPM + '\'' +
                ", json='" + json + '\'' +
                '}';
    }
}
