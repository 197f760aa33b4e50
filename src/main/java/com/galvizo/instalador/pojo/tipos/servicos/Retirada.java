/*
 * Holds the data of one removal service: the serial, notes, the odometer reading at removal, four
 * integer-coded answers and a list of image strings, filled through the full constructor or the
 * setters and read back through getters without validation.
 */
package com.galvizo.instalador.pojo.tipos.servicos;

import java.util.List;

public class Retirada {

    String obs = "";
    /**
     * Starts at 0, while the four answer fields below start at -1 until set.
     */
    int odometro_retirada = 0;
    int moduloDanificado = -1;
    int ligacaoAdulterada = -1;
    int moduloFuncionando = -1;
    int localFormularioInstalacao = -1;
    /**
     * Unlike the other string field, serial has no initializer and is null until set.
     */
    String serial;

    /**
     * Null until a list is assigned by setBitmaps or the constructor.
     */
    List<String> bitmaps;

    public Retirada(){
    }

    public Retirada(String serial, String obs, int odometro_retirada, int moduloDanificado, int ligacaoAdulterada, int moduloFuncionando, int localFormularioInstalacao, List<String> bitmaps) {
        this.serial = serial;
        this.obs = obs;
        this.odometro_retirada = odometro_retirada;
        this.moduloDanificado = moduloDanificado;
        this.ligacaoAdulterada = ligacaoAdulterada;
        this.moduloFuncionando = moduloFuncionando;
        this.localFormularioInstalacao = localFormularioInstalacao;
        this.bitmaps = bitmaps;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public int getOdometro_retirada() {
        return odometro_retirada;
    }

    public void setOdometro_retirada(int odometro_retirada) {
        this.odometro_retirada = odometro_retirada;
    }

    /**
     * Parses the text into odometro_retirada; for example "880" stores 880, while unparsable text
     * or null is ignored and the earlier reading stays.
     */
    public void setOdometro(String odometro_retirada) {
        try {
            this.odometro_retirada = Integer.parseInt(odometro_retirada);
        } catch (Exception ex) {
        }
    }

    public int getModuloDanificado() {
        return moduloDanificado;
    }

    public void setModuloDanificado(int moduloDanificado) {
        this.moduloDanificado = moduloDanificado;
    }

    public int getLigacaoAdulterada() {
        return ligacaoAdulterada;
    }

    public void setLigacaoAdulterada(int ligacaoAdulterada) {
        this.ligacaoAdulterada = ligacaoAdulterada;
    }

    public int getModuloFuncionando() {
        return moduloFuncionando;
    }

    public void setModuloFuncionando(int moduloFuncionando) {
        this.moduloFuncionando = moduloFuncionando;
    }

    public int getLocalFormularioInstalacao() {
        return localFormularioInstalacao;
    }

    public void setLocalFormularioInstalacao(int localFormularioInstalacao) {
        this.localFormularioInstalacao = localFormularioInstalacao;
    }

    public List<String> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<String> bitmaps) {
        this.bitmaps = bitmaps;
    }
}
