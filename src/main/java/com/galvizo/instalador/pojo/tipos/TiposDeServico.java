package com.galvizo.instalador.pojo.tipos;

import java.io.Serializable;
import java.util.List;

/**
 * Tipo de serviço definido pelo servidor (listTipos), com os campos do seu formulário.
 * Dois tipos são iguais quando têm o mesmo código.
 */
public class TiposDeServico implements Serializable
{
    private int codigo;
    private List<Campo> campos;

    public TiposDeServico(int codigo) {
        this.codigo = codigo;
    }

    public List<Campo> getCampos() {
        return campos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return codigo == ((TiposDeServico) o).codigo;
    }

    @Override
    public int hashCode() {
        return codigo;
    }
}
