/*
 * Holds what one list row shows and links to: a text, three icon resource ids, a number, and an
 * optional order and service, set in the constructor and read or changed through getters and
 * setters.
 */
package com.galvizo.instalador.util;

import com.galvizo.instalador.pojo.tipos.Ordem;
import com.galvizo.instalador.pojo.tipos.Servico;

/**
 * Componente ListView customizado.
 */
public class ItemListView {
	private String texto;
	/**
	 * AdapterListView sets the second and third icon images only when their id is above 0, and
	 * filters rows by texto.
	 */
	private int iconeRid, iconeRid2, iconeRid3, numID;
	private Ordem ordem;
	/**
	 * When set, the adapter's third icon shows this service's observation; when null, the click
	 * uses ordem instead.
	 */
	private Servico servico;
	
	public ItemListView(String texto, int iconeRid, int iconeRid2, int iconeRid3, int numID, Ordem ordem, Servico servico){
		this.texto = texto;
		this.iconeRid = iconeRid;
		this.iconeRid2 = iconeRid2;
		this.iconeRid3 = iconeRid3;
		this.setNumID(numID);
		this.ordem = ordem;
        this.servico = servico;
	}
    
    public int getIconeRid3() {
		return iconeRid3;
	}



	public void setIconeRid3(int iconeRid3) {
		this.iconeRid3 = iconeRid3;
	}



	public int getIconeRid2() {
		return iconeRid2;
	}



	public void setIconeRid2(int iconeRid2) {
		this.iconeRid2 = iconeRid2;
	}



	public int getIconeRid() {
		return iconeRid;
	}

	public void setIconeRid(int iconeRid) {
		this.iconeRid = iconeRid;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public int getNumID() {
		return numID;
	}

	public void setNumID(int numID) {
		this.numID = numID;
	}

	public Ordem getOrdem() {
		return ordem;
	}

	public void setOrdem(Ordem ordem) {
		this.ordem = ordem;
	}

    public Servico getServico() {
        return servico;
    }

    public void setServico(Servico servico) {
        this.servico = servico;
    }
}
