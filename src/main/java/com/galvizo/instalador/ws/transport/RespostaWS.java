/*
 * Holds one body exchanged with the server: a success flag, a status code, a message and lists of
 * orders, models, services, forms and service types. WS serializes it with Gson as the body of
 * save, and it parses login replies into it through JsonReader. The constructor starts every list
 * empty, so a parsed reply that omits a list keeps it empty rather than null, as long as the
 * parser calls that constructor.
 */
package com.galvizo.instalador.ws.transport;

import com.galvizo.instalador.pojo.tipos.Formulario;
import com.galvizo.instalador.pojo.tipos.Ordem;
import com.galvizo.instalador.pojo.tipos.Servico;
import com.galvizo.instalador.pojo.tipos.TiposDeServico;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RespostaWS implements Serializable {
    /**
     * Because the field is named isOk, Gson reads and writes it under the JSON key isOk; setIsOk
     * and setOk both assign it.
     */
    private boolean isOk;
    private String message;
    private int status;
    private List<Ordem> listOrdem;
    private List<String> listModelos;
    private List<String> listAceiteSim;
    private List<String> listAceiteNao;
    private List<Servico> listServico;
    private List<Formulario> listFormularios;
    private List<JSONObject> listFormulariosJson;
    private List<TiposDeServico> listTipos;

    /**
     * Starting with empty lists lets callers add to or iterate any list without a null check until
     * a setter replaces it.
     */
    public RespostaWS() {
        listOrdem = new ArrayList<>();
        listModelos = new ArrayList<>();
        listAceiteSim = new ArrayList<>();
        listAceiteNao = new ArrayList<>();
        listServico = new ArrayList<>();
        listFormularios = new ArrayList<>();
        listFormulariosJson = new ArrayList<>();
        listTipos = new ArrayList<>();
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object; the other list getters behave the same way.
     */
    public List<String> getListModelos() {
        return listModelos;
    }

    public List<Servico> getListServico() {
        return listServico;
    }

    public int getStatus() {
        return status;
    }

    public List<Formulario> getListFormularios() {
        return listFormularios;
    }

    public List<String> getListAceiteSim() {
        return listAceiteSim;
    }

    public List<String> getListAceiteNao() {
        return listAceiteNao;
    }

    public boolean isOk() {
        return isOk;
    }

    public String getMessage() {
        return message;
    }

    public List<Ordem> getListOrdem() {
        return listOrdem;
    }

    public void setIsOk(boolean success) {
        this.isOk = success;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the given reference as is; passing null replaces the empty list, and later
     * getListOrdem calls then return null.
     */
    public void setListOrdem(List<Ordem> listOrdem) {
        this.listOrdem = listOrdem;
    }

    public void setListModelos(List<String> listModelos) {
        this.listModelos = listModelos;
    }

    public void setListAceiteSim(List<String> listAceiteSim) {
        this.listAceiteSim = listAceiteSim;
    }

    public void setListAceiteNao(List<String> listAceiteNao) {
        this.listAceiteNao = listAceiteNao;
    }

    public void setListServico(List<Servico> listServico) {
        this.listServico = listServico;
    }

    public void setListFormularios(List<Formulario> listFormularios) {
        this.listFormularios = listFormularios;
    }

    public List<JSONObject> getListFormulariosJson() {
        return listFormulariosJson;
    }

    public void setListFormulariosJson(List<JSONObject> listFormulariosJson) {
        this.listFormulariosJson = listFormulariosJson;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    public List<TiposDeServico> getListTipos() {
        return listTipos;
    }

    public void setListTipos(List<TiposDeServico> listTipos) {
        this.listTipos = listTipos;
    }

    /**
     * Lists only isOk, status, message and listOrdem; the other lists are left out of the text.
     */
    @Override
    public String toString() {
        return "RespostaWS{" +
                "isOk=" + isOk +
                ", status=" + status +
                ", message='" + message + '\'' +
                ", listOrdem=" + listOrdem +
                '}';
    }
}
