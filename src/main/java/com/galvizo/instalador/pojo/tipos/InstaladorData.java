/*
 * Holds the installer session: login state, credentials and the cached lists of orders, models and
 * service types; Formulario and Servico read the login through Statics.getInstaladorData().
 */
package com.galvizo.instalador.pojo.tipos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstaladorData implements Serializable
{
  private boolean logged;
  private String login;
  private String pass;
  private List<Ordem> listOrdem;

  private List<String> listModelo;
  private List<TiposDeServico> listTipos;


  /**
   * Starts logged out with empty strings and empty lists, so the getters return non-null values
   * until a setter passes null.
   */
  public InstaladorData()
  {
    logged    = false;
    login     = "";
    pass      = "";
    listOrdem = new ArrayList<>();
    listModelo = new ArrayList<>();
    listTipos = new ArrayList<>();
  }

  public List<TiposDeServico> getListTipos() {
    return listTipos;
  }

  public void setListTipos(List<TiposDeServico> listTipos) {
    this.listTipos = listTipos;
  }

  public List<String> getListModelo() {
    return listModelo;
  }

  public void setListModelo(List<String> listModelo) {
    this.listModelo = listModelo;
  }

  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getPass() {
    return pass;
  }

  public void setPass(String pass) {
    this.pass = pass;
  }

  public boolean isLogged() {
    return logged;
  }

  public void setLogged(boolean logged) {
    this.logged = logged;
  }

  public List<Ordem> getListOrdem() {
    return listOrdem;
  }

  public void setListOrdem(List<Ordem> listOrdem) {
    this.listOrdem = listOrdem;
  }

  /**
   * Prints only the size of listOrdem, which requires listOrdem to be non-null.
   */
  @Override
  public String toString() {
    return "InstaladorData{" +
        "logged=" + logged +
        ", login='" + login + '\'' +
        ", pass='" + pass + '\'' +
        ", listOrdem=" + listOrdem.size() +
        '}';
  }
}
