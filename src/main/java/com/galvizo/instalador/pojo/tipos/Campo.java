package com.galvizo.instalador.pojo.tipos;

import java.io.Serializable;
import java.util.List;

/**
 * Campo do formulário de um tipo de serviço do servidor. tipo é "int", "cap" ou texto livre;
 * com valores, o campo é respondido por escolha.
 */
public class Campo implements Serializable
{
    private String nome;
    private String tipo;
    private String var;
    private List<String> valores;

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public String getVar() {
        return var;
    }

    public List<String> getValores() {
        return valores;
    }
}
