/*
 * Groups an integer type with either a plate-and-serial pair or one of three service records
 * (Manutencao, Instalacao, Retirada). Each constructor fills the type and one of these, and the
 * rest stay null until a setter fills them. The class stores type as given and does not tie it to
 * which record is set.
 */
package com.galvizo.instalador.util;

import com.galvizo.instalador.pojo.tipos.servicos.Instalacao;
import com.galvizo.instalador.pojo.tipos.servicos.Manutencao;
import com.galvizo.instalador.pojo.tipos.servicos.Retirada;

public class Vehicle {

    /**
     * These three fields are package-private, so classes in this package can read and write them
     * directly, without the setters.
     */
    String placa;
    String serial;
    String observacao;
    private int type;
    private Manutencao manutencao;
    private Instalacao instalacao;
    private Retirada retirada;

    /**
     * Leaves observacao and all three service records null.
     */
    public Vehicle(int type, String placa, String serial) {
        this.type = type;
        this.placa = placa;
        this.serial = serial;
    }

    /**
     * This and the next two constructors each store only type and one record. Placa, serial,
     * observacao and the other two records stay null.
     */
    public Vehicle(int type, Manutencao manutencao) {
        this.type = type;
        this.manutencao = manutencao;
    }

    public Vehicle(int type, Instalacao instalacao) {
        this.type = type;
        this.instalacao = instalacao;
    }

    public Vehicle(int type, Retirada retirada) {
        this.type = type;
        this.retirada = retirada;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    //Controle dos tipos de veiculos
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Manutencao getManutencao() {
        return manutencao;
    }

    public void setManutencao(Manutencao manutencao) {
        this.manutencao = manutencao;
    }

    public Instalacao getInstalacao() {
        return instalacao;
    }

    public void setInstalacao(Instalacao instalacao) {
        this.instalacao = instalacao;
    }

    public Retirada getRetirada() {
        return retirada;
    }

    public void setRetirada(Retirada retirada) {
        this.retirada = retirada;
    }

    @Override
    public String toString() {
        // Prints type and the three records only, leaving out placa, serial and observacao. Type
        // is quoted even though it is an int.
        return "Vehicle{" +
                "type='" + type + '\'' +
                ", manutencao=" + manutencao +
                ", instalacao=" + instalacao +
                ", retirada=" + retirada +
                '}';
    }
}
