/*
 * Holds one work order: its identifiers, the manager login, the installer link, the installation
 * address and coordinates, the acceptance and completion flags, several timestamps and the list of
 * Servico entries it groups. It declares no constructor, so every field starts at its Java default
 * and is filled through the setters; only modificado is given an explicit initial value. toString
 * nests the printout of each Servico, and through them of each Formulario.
 */
package com.galvizo.instalador.pojo.tipos;

import java.io.Serializable;
import java.util.List;

public class Ordem implements Serializable
{
    private String _id;
    /**
     * Null until setListServico is called; nothing in this class creates an empty list.
     */
    private List<Servico> listServico;
    private String login_do_gestor;
    private String identificacao_ordem;
    private String observacao;
    private String link_instalador; //Ref _id
    private String endereco_da_instalacao;
    /**
     * Boxed so it can be null, meaning no answer yet, besides true or false; getAceite and
     * isAceite both return it, and unboxing a null result into a boolean throws
     * NullPointerException.
     */
    private Boolean aceite;
    private boolean completada;
    /**
     * Coordinates that were never set read as 0.0, the same as a real value of 0.0.
     */
    private double longitude_da_instalacao;
    private double latitude_da_instalacao;
    /**
     * The three timestamps are plain long values that stay 0 until their setters run.
     */
    private long data_instalacao;
    private long data_criacao;
    private long data_aceite;
    /**
     * Starts false, and no method here changes it except setModificado.
     */
    private boolean modificado = false;

    public long getData_aceite() {
        return data_aceite;
    }

    public void setData_aceite(long data_aceite) {
        this.data_aceite = data_aceite;
    }

    public Boolean getAceite() {
        return aceite;
    }

    public boolean isModificado() {
        return modificado;
    }

    public void setModificado(boolean modificado) {
        this.modificado = modificado;
    }

    public List<Servico> getListServico() {
        return listServico;
    }

    public void setListServico(List<Servico> listServico) {
        this.listServico = listServico;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getLogin_do_gestor() {
        return login_do_gestor;
    }

    public void setLogin_do_gestor(String login_do_gestor) {
        this.login_do_gestor = login_do_gestor;
    }

    public String getIdentificacao_ordem() {
        return identificacao_ordem;
    }

    public void setIdentificacao_ordem(String identificacao_ordem) {
        this.identificacao_ordem = identificacao_ordem;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Boolean isAceite() {
        return aceite;
    }

    public void setAceite(Boolean aceite) {
        this.aceite = aceite;
    }

    public boolean isCompletada() {
        return completada;
    }

    public void setCompletada(boolean completada) {
        this.completada = completada;
    }

    public String getLink_instalador() {
        return link_instalador;
    }

    public void setLink_instalador(String link_instalador) {
        this.link_instalador = link_instalador;
    }

    public String getEndereco_da_instalacao() {
        return endereco_da_instalacao;
    }

    public void setEndereco_da_instalacao(String endereco_da_instalacao) {
        this.endereco_da_instalacao = endereco_da_instalacao;
    }

    public double getLongitude_da_instalacao() {
        return longitude_da_instalacao;
    }

    public void setLongitude_da_instalacao(double longitude_da_instalacao) {
        this.longitude_da_instalacao = longitude_da_instalacao;
    }

    public double getLatitude_da_instalacao() {
        return latitude_da_instalacao;
    }

    public void setLatitude_da_instalacao(double latitude_da_instalacao) {
        this.latitude_da_instalacao = latitude_da_instalacao;
    }

    public long getData_instalacao() {
        return data_instalacao;
    }

    public void setData_instalacao(long data_instalacao) {
        this.data_instalacao = data_instalacao;
    }

    public long getData_criacao() {
        return data_criacao;
    }

    public void setData_criacao(long data_criacao) {
        this.data_criacao = data_criacao;
    }

    /**
     * Leaves out data_aceite and modificado; listServico is printed through each Servico's
     * toString, which also prints its Formulario.
     */
    @Override
    public String toString() {
        return "Ordem{" +
                "_id='" + _id + '\'' +
                ", login_do_gestor='" + login_do_gestor + '\'' +
                ", identificacao_ordem='" + identificacao_ordem + '\'' +
                ", observacao='" + observacao + '\'' +
                ", link_instalador='" + link_instalador + '\'' +
                ", endereco_da_instalacao='" + endereco_da_instalacao + '\'' +
                ", aceite=" + aceite +
                ", completada=" + completada +
                ", longitude_da_instalacao=" + longitude_da_instalacao +
                ", latitude_da_instalacao=" + latitude_da_instalacao +
                ", data_instalacao=" + data_instalacao +
                ", data_criacao=" + data_criacao +
                ", listServico=" + listServico +
                '}';
    }
}
