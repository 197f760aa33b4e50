/*
 * Holds the data of one installation service as a mutable bean: the vehicle's plate, model and
 * notes, an odometer reading, six integer-coded answers and a list of image strings. Values come
 * in through the full constructor or through setters after the empty one, and go out through
 * getters; nothing here checks them except the text overload of setOdometro.
 */
package com.galvizo.instalador.pojo.tipos.servicos;

import java.util.List;

public class Instalacao {

    String placa = "";
    String modelo = "";
    String obs = "";
    /**
     * Every int field starts at -1 and keeps it until a setter or the full constructor replaces
     * it; the class itself gives no meaning to -1 or to any other value.
     */
    int odometro = -1;
    int instalacao_de_rpm = -1;
    int condicao_de_instalacao = -1;
    int tensao_de_alimentacao = -1;
    int instalacao_de_sensor_de_chuva = -1;
    int instalacao_de_lacre = -1;
    int instalacao_de_odometro = -1;

    /**
     * No initializer, so the list is null after the empty constructor until setBitmaps or the full
     * constructor assigns one.
     */
    List<String> bitmaps;

    public Instalacao(){
    }

    /**
     * Copies each argument straight into its field with no checks, so a null string or list passed
     * here replaces the empty-string or null defaults as given.
     */
    public Instalacao(String placa,String modelo, String obs, int odometro, int instalacao_de_rpm, int condicao_de_instalacao, int tensao_de_alimentacao, int instalacao_de_sensor_de_chuva, int instalacao_de_lacre, int instalacao_de_odometro, List<String> bitmaps) {
        this.placa = placa;
        this.modelo = modelo;
        this.obs = obs;
        this.odometro = odometro;
        this.instalacao_de_rpm = instalacao_de_rpm;
        this.condicao_de_instalacao = condicao_de_instalacao;
        this.tensao_de_alimentacao = tensao_de_alimentacao;
        this.instalacao_de_sensor_de_chuva = instalacao_de_sensor_de_chuva;
        this.instalacao_de_lacre = instalacao_de_lacre;
        this.instalacao_de_odometro = instalacao_de_odometro;
        this.bitmaps = bitmaps;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getPlaca() {
        return placa;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public int getOdometro() {
        return odometro;
    }

    public void setOdometro(int odometro) {
        this.odometro = odometro;
    }

    /**
     * Parses the text as a decimal int, so "1500" stores 1500; on any failure, such as "12a", an
     * empty string or null, the exception is dropped and odometro keeps its previous value.
     */
    public void setOdometro(String odometro) {
        try {
            this.odometro = Integer.parseInt(odometro);
        } catch (Exception ex) {
        }
    }

    public int getInstalacao_de_rpm() {
        return instalacao_de_rpm;
    }

    public void setInstalacao_de_rpm(int instalacao_de_rpm) {
        this.instalacao_de_rpm = instalacao_de_rpm;
    }

    public int getCondicao_de_instalacao() {
        return condicao_de_instalacao;
    }

    public void setCondicao_de_instalacao(int condicao_de_instalacao) {
        this.condicao_de_instalacao = condicao_de_instalacao;
    }

    public int getTensao_de_alimentacao() {
        return tensao_de_alimentacao;
    }

    public void setTensao_de_alimentacao(int tensao_de_alimentacao) {
        this.tensao_de_alimentacao = tensao_de_alimentacao;
    }

    public int getInstalacao_de_sensor_de_chuva() {
        return instalacao_de_sensor_de_chuva;
    }

    public void setInstalacao_de_sensor_de_chuva(int instalacao_de_sensor_de_chuva) {
        this.instalacao_de_sensor_de_chuva = instalacao_de_sensor_de_chuva;
    }

    public int getInstalacao_de_lacre() {
        return instalacao_de_lacre;
    }

    public void setInstalacao_de_lacre(int instalacao_de_lacre) {
        this.instalacao_de_lacre = instalacao_de_lacre;
    }

    public int getInstalacao_de_odometro() {
        return instalacao_de_odometro;
    }

    public void setInstalacao_de_odometro(int instalacao_de_odometro) {
        this.instalacao_de_odometro = instalacao_de_odometro;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by every
     * holder of this object.
     */
    public List<String> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<String> bitmaps) {
        this.bitmaps = bitmaps;
    }
}
