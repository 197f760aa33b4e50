/*
 * Holds the data of one maintenance service: notes, the current odometer reading, six
 * integer-coded answers, the text of a new module and a list of image strings. It is filled
 * through the full constructor or through setters after the empty one, and read back through
 * getters, with no validation.
 */
package com.galvizo.instalador.pojo.tipos.servicos;

import java.util.List;

public class Manutencao {

    String obs = "";
    /**
     * The odometer starts at 0 here, while the six answer fields below start at -1 until set.
     */
    int odometro_atual = 0;
    int radioDesligado = -1;
    int radioDanificado = -1;
    int radioLigacaoAdulterada = -1;
    int radioLacreRompido = -1;
    int radioReinstalacao = -1;
    int radioReset = -1;
    /**
     * Empty string by default, so getNovoModulo returns "" rather than null unless null is passed
     * in.
     */
    String novoModulo = "";

    /**
     * Null until setBitmaps or the full constructor assigns a list.
     */
    List<String> bitmaps;

    public Manutencao(){
    }

    public Manutencao(String obs, int odometro_atual, int radioDesligado, int radioDanificado, int radioLigacaoAdulterada, int radioLacreRompido, int radioReinstalacao, int radioReset, String novoModulo, List<String> bitmaps) {
        this.obs = obs;
        this.odometro_atual = odometro_atual;
        this.radioDesligado = radioDesligado;
        this.radioDanificado = radioDanificado;
        this.radioLigacaoAdulterada = radioLigacaoAdulterada;
        this.radioLacreRompido = radioLacreRompido;
        this.radioReinstalacao = radioReinstalacao;
        this.radioReset = radioReset;
        this.novoModulo = novoModulo;
        this.bitmaps = bitmaps;
    }


    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public int getOdometro_atual() {
        return odometro_atual;
    }

    public void setOdometro_atual(int odometro_atual) {
        this.odometro_atual = odometro_atual;
    }

    /**
     * Text variant that writes odometro_atual: "2300" stores 2300, while text that
     * Integer.parseInt rejects, including null, leaves the previous reading in place because the
     * exception is swallowed.
     */
    public void setOdometro(String odometro_atual) {
        try {
            this.odometro_atual = Integer.parseInt(odometro_atual);
        } catch (Exception ex) {
        }
    }

    public int getRadioDesligado() {
        return radioDesligado;
    }

    public void setRadioDesligado(int radioDesligado) {
        this.radioDesligado = radioDesligado;
    }

    public int getRadioDanificado() {
        return radioDanificado;
    }

    public void setRadioDanificado(int radioDanificado) {
        this.radioDanificado = radioDanificado;
    }

    public int getRadioLigacaoAdulterada() {
        return radioLigacaoAdulterada;
    }

    public void setRadioLigacaoAdulterada(int radioLigacaoAdulterada) {
        this.radioLigacaoAdulterada = radioLigacaoAdulterada;
    }

    public int getRadioLacreRompido() {
        return radioLacreRompido;
    }

    public void setRadioLacreRompido(int radioLacreRompido) {
        this.radioLacreRompido = radioLacreRompido;
    }

    public int getRadioReinstalacao() {
        return radioReinstalacao;
    }

    public void setRadioReinstalacao(int radioReinstalacao) {
        this.radioReinstalacao = radioReinstalacao;
    }

    public int getRadioReset() {
        return radioReset;
    }

    public void setRadioReset(int radioReset) {
        this.radioReset = radioReset;
    }

    public String getNovoModulo() {
        return novoModulo;
    }

    public void setNovoModulo(String novoModulo) {
        this.novoModulo = novoModulo;
    }

    public List<String> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<String> bitmaps) {
        this.bitmaps = bitmaps;
    }
}
