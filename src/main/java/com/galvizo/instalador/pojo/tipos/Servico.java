/*
 * Represents one service entry inside an Ordem; equality uses its type, plate and serial. It owns
 * at most one Formulario, which getFormulario creates on first use from the service's type,
 * serial, plate and _id. hasFoto checks that form for photos without creating it. The
 * five-argument constructor also records who created the service and when, reading the login
 * through Statics.
 */
package com.galvizo.instalador.pojo.tipos;

import com.galvizo.instalador.util.Statics;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class Servico implements Serializable
{
    private String _id; //Interno.
    private String link_ordem;
    private String placa;
    private String serial;
    private String observacao;
    private int tipo;
    private boolean executado;
    /**
     * Null until getFormulario or setFormulario runs.
     */
    private Formulario formulario; //Formulario associado com o serviço
    private String criador;
    private long data_criacao;

    private JSONObject json;

    /**
     * Leaves criador null and data_criacao 0; only the five-argument constructor records them.
     */
    public Servico(int tipo, String serial, String placa)
    {
        this.placa = placa;
        this.serial = serial;
        this.tipo = tipo;
    }

    /**
     * Records the creator as the current installer login and data_criacao as the current time in
     * milliseconds.
     */
    public Servico(int tipo, String serial, String placa, String observacao, String link_ordem) {
        this.placa = placa;
        this.serial = serial;
        this.tipo = tipo;
        this.observacao = observacao;
        this.link_ordem = link_ordem;
        criador = Statics.getInstaladorData().getLogin();
        data_criacao = Calendar.getInstance().getTimeInMillis();
    }

    public Formulario getFormulario() {
        // Created only once; the form's link_servico copies _id at that moment, so a later set_id
        // does not update an existing form's link.
        if(formulario == null){formulario = new Formulario(tipo, serial, placa, _id);}

        return formulario;
    }

    /**
     * Returns false when no form exists yet, without creating one. Otherwise it returns true if
     * the form's bitmaps list is non-empty, or else if the form's hasBitmap flag is set.
     */
    public boolean hasFoto()
    {
        if(formulario != null)
        {
            if(formulario.getBitmaps() != null)
                if(formulario.getBitmaps().size()>0)
                {
                    return true;
                }
            if(formulario.hasBitmap()){
                return true;
            }
        }
        return false;
    }

    public String getCriador() {
        return criador;
    }

    public void setCriador(String criador) {
        this.criador = criador;
    }

    public long getData_criacao() {
        return data_criacao;
    }

    public void setData_criacao(long data_criacao) {
        this.data_criacao = data_criacao;
    }

    public void setFormulario(Formulario formulario) {
        this.formulario = formulario;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getLink_ordem() {
        return link_ordem;
    }

    public void setLink_ordem(String link_ordem) {
        this.link_ordem = link_ordem;
    }

    public boolean isExecutado() {
        return executado;
    }

    public void setExecutado(boolean executado) {
        this.executado = executado;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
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

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "Services{" +
                "_id='" + _id + '\'' +
                ", link_ordem='" + link_ordem + '\'' +
                ", placa='" + placa + '\'' +
                ", serial='" + serial + '\'' +
                ", observacao='" + observacao + '\'' +
                ", tipo=" + tipo +
                ", executado=" + executado +
                ", formulario=" + formulario +
                '}';
    }

    /**
     * Compares only tipo, placa and serial, so two services that differ only in _id, observacao or
     * formulario are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Servico servico = (Servico) o;

        if (tipo != servico.tipo) return false;
        if (placa != null ? !placa.equals(servico.placa) : servico.placa != null) return false;
        return serial != null ? serial.equals(servico.serial) : servico.serial == null;

    }

    /**
     * Combines the same three fields as equals; with placa and serial both null the hash is just
     * tipo, for example 2 when tipo is 2.
     */
    @Override
    public int hashCode() {
        int result = placa != null ? placa.hashCode() : 0;
        result = 31 * result + (serial != null ? serial.hashCode() : 0);
        result = 31 * result + tipo;
        return result;
    }
}
