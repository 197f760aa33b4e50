/*
 * Holds one service form record that can carry installation, maintenance or removal data, with a
 * separate group of fields for each kind. Callers fill it through setInstalacao, setManutencao or
 * setRetirada. Each copies values from the matching service-type object and the owning Servico,
 * stamps the installer login read through Statics, recomputes the photo flag and updates the
 * timestamps. getInstalacao, getManutencao and getRetirada rebuild those objects from the stored
 * fields. Fields such as obs, bitmaps and equipamento_danificado are shared between groups, so
 * filling one kind after another overwrites them.
 */
package com.galvizo.instalador.pojo.tipos;

import com.galvizo.instalador.pojo.tipos.servicos.Instalacao;
import com.galvizo.instalador.pojo.tipos.servicos.Manutencao;
import com.galvizo.instalador.pojo.tipos.servicos.Retirada;
import com.galvizo.instalador.util.Statics;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class Formulario implements Serializable
{
    /**
     * Identifier of this form record; only set_id assigns it, so it stays null for forms built by
     * either constructor.
     */
    private String _id;

    //Referencia para o servico associado
    private String link_servico;

    //Header
    private String placa;
    private String modelo;
    private String obs;
    /**
     * Kind of form; assigned only by the four-argument constructor or setTipo_de_formulario, never
     * by setInstalacao, setManutencao or setRetirada.
     */
    private int tipo_de_formulario;
    private String serial;

    //Header - Instalacao
    private int odometro;
    private int instalacao_de_sensor_de_chuva;
    private int instalacao_de_lacre;
    private int tensao_de_alimentacao;
    private int instalacao_de_rpm;
    private int condicao_de_instalacao;
    private int instalacao_de_odometro;

    //Header - Retirada
    private int odometro_da_retirada;
    private int equipamento_funcionando;
    private int ligacao_danificada;
    private int local_formulario_instalacao;

    //Header - Manutencao
    private int odometro_atual;
    /**
     * Shared by the maintenance and removal groups: setManutencao and setRetirada both write it
     * and getManutencao and getRetirada both read it, so filling one kind replaces the value the
     * other kind stored.
     */
    private int equipamento_danificado;
    private int reinstalacao;
    private int reset_realizado;
    private int ligacao_adulterada;
    private int lacre_adulterado;
    private int equipamento_desligado;
    private String novo_modulo;

    /**
     * Login of the installer who last filled the form, read through Statics.getInstaladorData() by
     * each of the three fill methods.
     */
    private String instalador;
    //Footer
    private List<String> bitmaps;
    //Footer - Datas
    private long data_execucao;
    /**
     * data_execucao is written only while it is still 0, while data_alteracao is rewritten on
     * every fill; both hold Calendar.getTimeInMillis() values.
     */
    private long data_alteracao;

    /**
     * The fill methods set this to whether bitmaps is non-null and non-empty; setHasBitmap changes
     * it without touching the list, and Servico.hasFoto reads it when the list itself is null or
     * empty.
     */
    private boolean hasBitmap = false;

    // JSONObject is not Serializable; transient keeps serializing a Formulario from failing.
    private transient JSONObject json;


    /**
     * Leaves every field at its Java default: strings and bitmaps null, numbers 0, hasBitmap
     * false.
     */
    public Formulario() {}

    /**
     * Seeds the identifying fields; Servico.getFormulario calls this with the service's own _id as
     * link_servico.
     */
    public Formulario(int tipo_de_formulario, String serial, String placa, String link_servico) {
        this.tipo_de_formulario = tipo_de_formulario;
        this.serial = serial;
        this.placa = placa;
        this.link_servico = link_servico;
    }

    /**
     * Copies an installation into the form: login from Statics, link and serial from the Servico,
     * plate and the installation fields from in. Example: a first call at time 1000 sets
     * data_execucao and data_alteracao to 1000; a later call at 5000 keeps data_execucao at 1000
     * and moves data_alteracao to 5000.
     */
    public void setInstalacao(Instalacao in, Servico servico)
    {
        InstaladorData idata = Statics.getInstaladorData();
        instalador = idata.getLogin();
        link_servico = servico.get_id();
        serial = servico.getSerial();
        //Campos para a intalação
        obs = in.getObs();
        placa = in.getPlaca();
        modelo =in.getModelo();
        odometro = in.getOdometro();
        instalacao_de_rpm = in.getInstalacao_de_rpm();
        condicao_de_instalacao = in.getCondicao_de_instalacao();
        tensao_de_alimentacao = in.getTensao_de_alimentacao();
        instalacao_de_sensor_de_chuva = in.getInstalacao_de_sensor_de_chuva();
        instalacao_de_lacre = in.getInstalacao_de_lacre();
        instalacao_de_odometro = in.getInstalacao_de_odometro();

        //Imagens
        bitmaps = in.getBitmaps();
        // Reset before the checks so that true from an earlier fill does not survive when the new
        // list is null or empty.
        hasBitmap = false;
        if(bitmaps != null)
            if(bitmaps.size() > 0)
            {
                hasBitmap = true;
            }

        //Timestamp atual
        Calendar cal = Calendar.getInstance();
        // A value of 0 means the form has never been filled, so only the first fill sets the
        // execution time.
        if(this.data_execucao == 0)
            data_execucao = cal.getTimeInMillis();

        data_alteracao = cal.getTimeInMillis();
    }

    /**
     * Copies a maintenance into the form; unlike setInstalacao, plate and serial come from the
     * Servico and modelo is left as it was.
     */
    public void setManutencao(Manutencao m, Servico servico)
    {
        InstaladorData idata = Statics.getInstaladorData();
        instalador = idata.getLogin();
        link_servico = servico.get_id();
        placa = servico.getPlaca();
        serial = servico.getSerial();
        obs = m.getObs();
        odometro_atual = m.getOdometro_atual();
        equipamento_desligado = m.getRadioDesligado();
        equipamento_danificado = m.getRadioDanificado();
        ligacao_adulterada = m.getRadioLigacaoAdulterada();
        lacre_adulterado = m.getRadioLacreRompido();
        reinstalacao = m.getRadioReinstalacao();
        reset_realizado = m.getRadioReset();
        novo_modulo = m.getNovoModulo();

        //Imagens
        bitmaps = m.getBitmaps();
        hasBitmap = false;
        if(bitmaps != null)
            if(bitmaps.size() > 0)
            {
                hasBitmap = true;
            }

        Calendar cal = Calendar.getInstance();
        if(this.data_execucao == 0) {
            data_execucao = cal.getTimeInMillis();
        }

        this.data_alteracao = cal.getTimeInMillis();
    }

    /**
     * Copies a removal into the form; the plate comes from the Servico but the serial comes from
     * r, so it can differ from the service's own serial.
     */
    public void setRetirada(Retirada r, Servico servico)
    {
        InstaladorData idata = Statics.getInstaladorData();
        instalador = idata.getLogin();
        link_servico = servico.get_id();
        placa = servico.getPlaca();
        serial = r.getSerial();
        obs = r.getObs();
        odometro_da_retirada = r.getOdometro_retirada();
        equipamento_danificado = r.getModuloDanificado();
        ligacao_danificada = r.getLigacaoAdulterada();
        equipamento_funcionando = r.getModuloFuncionando();
        local_formulario_instalacao = r.getLocalFormularioInstalacao();


        //Imagens
        bitmaps = r.getBitmaps();
        hasBitmap = false;
        if(bitmaps != null)
            if(bitmaps.size() > 0)
            {
                hasBitmap = true;
            }

        Calendar cal = Calendar.getInstance();
        if(this.data_execucao == 0) {
            data_execucao = cal.getTimeInMillis();
        }
        this.data_alteracao = cal.getTimeInMillis();
    }

    /**
     * Builds a new Instalacao from the current fields on each call; shared fields such as obs
     * return whatever the most recent fill method stored.
     */
    public Instalacao getInstalacao()
    {
        return new Instalacao(placa, modelo, obs, odometro, instalacao_de_rpm,
                condicao_de_instalacao, tensao_de_alimentacao, instalacao_de_sensor_de_chuva, instalacao_de_lacre,
                instalacao_de_odometro, bitmaps);
    }
    /**
     * Builds a new Manutencao from the stored maintenance fields plus the obs and bitmaps values
     * shared by all three kinds.
     */
    public Manutencao getManutencao()
    {
        return new Manutencao(obs, odometro_atual, equipamento_desligado, equipamento_danificado,
                ligacao_adulterada, lacre_adulterado, reinstalacao, reset_realizado,
                novo_modulo, bitmaps);
    }
    /**
     * Builds a new Retirada from the form's serial and the removal fields; equipamento_danificado
     * may hold a value that setManutencao wrote.
     */
    public Retirada getRetirada()
    {
        return new Retirada(serial, obs, odometro_da_retirada, equipamento_danificado,
                ligacao_danificada, equipamento_funcionando, local_formulario_instalacao, bitmaps);
    }

    public long getData_execucao() {
        return data_execucao;
    }

    public void setData_execucao(long data_execucao) {
        this.data_execucao = data_execucao;
    }

    public long  getData_alteracao() {
        return data_alteracao;
    }

    public void setData_alteracao(long data_alteracao) {
        this.data_alteracao = data_alteracao;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getLink_servico() {
        return link_servico;
    }

    public void setLink_servico(String link_servico) {
        this.link_servico = link_servico;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public int getTipo_de_formulario() {
        return tipo_de_formulario;
    }

    public void setTipo_de_formulario(int tipo_de_formulario) {
        this.tipo_de_formulario = tipo_de_formulario;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getOdometro() {
        return odometro;
    }

    public void setOdometro(int odometro) {
        this.odometro = odometro;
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

    public int getTensao_de_alimentacao() {
        return tensao_de_alimentacao;
    }

    public void setTensao_de_alimentacao(int tensao_de_alimentacao) {
        this.tensao_de_alimentacao = tensao_de_alimentacao;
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

    public int getInstalacao_de_odometro() {
        return instalacao_de_odometro;
    }

    public void setInstalacao_de_odometro(int instalacao_de_odometro) {
        this.instalacao_de_odometro = instalacao_de_odometro;
    }

    public int getOdometro_atual() {
        return odometro_atual;
    }

    public void setOdometro_atual(int odometro_atual) {
        this.odometro_atual = odometro_atual;
    }

    public int getEquipamento_danificado() {
        return equipamento_danificado;
    }

    public void setEquipamento_danificado(int equipamento_danificado) {
        this.equipamento_danificado = equipamento_danificado;
    }

    public int getReinstalacao() {
        return reinstalacao;
    }

    public void setReinstalacao(int reinstalacao) {
        this.reinstalacao = reinstalacao;
    }

    public int getReset_realizado() {
        return reset_realizado;
    }

    public void setReset_realizado(int reset_realizado) {
        this.reset_realizado = reset_realizado;
    }

    public int getLigacao_adulterada() {
        return ligacao_adulterada;
    }

    public void setLigacao_adulterada(int ligacao_adulterada) {
        this.ligacao_adulterada = ligacao_adulterada;
    }

    public int getLacre_adulterado() {
        return lacre_adulterado;
    }

    public void setLacre_adulterado(int lacre_adulterado) {
        this.lacre_adulterado = lacre_adulterado;
    }

    public int getEquipamento_desligado() {
        return equipamento_desligado;
    }

    public void setEquipamento_desligado(int equipamento_desligado) {
        this.equipamento_desligado = equipamento_desligado;
    }

    public int getOdometro_da_retirada() {
        return odometro_da_retirada;
    }

    public void setOdometro_da_retirada(int odometro_da_retirada) {
        this.odometro_da_retirada = odometro_da_retirada;
    }

    public int getEquipamento_funcionando() {
        return equipamento_funcionando;
    }

    public void setEquipamento_funcionando(int equipamento_funcionando) {
        this.equipamento_funcionando = equipamento_funcionando;
    }

    public int getLigacao_danificada() {
        return ligacao_danificada;
    }

    public void setLigacao_danificada(int ligacao_danificada) {
        this.ligacao_danificada = ligacao_danificada;
    }

    public int getLocal_formulario_instalacao() {
        return local_formulario_instalacao;
    }

    public void setLocal_formulario_instalacao(int local_formulario_instalacao) {
        this.local_formulario_instalacao = local_formulario_instalacao;
    }

    public String getNovo_modulo() {
        return novo_modulo;
    }

    public void setNovo_modulo(String novo_modulo) {
        this.novo_modulo = novo_modulo;
    }


    public String getInstalador() {
        return instalador;
    }

    public void setInstalador(String instalador) {
        this.instalador = instalador;
    }

    public List<String> getBitmaps() {
        return bitmaps;
    }

    /**
     * Replaces the list without recomputing hasBitmap, so the two can disagree until the next fill
     * method runs.
     */
    public void setBitmaps(List<String> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public boolean hasBitmap() {
        return hasBitmap;
    }

    public void setHasBitmap(boolean hasBitmap) {
        this.hasBitmap = hasBitmap;
    }

    /**
     * Returns null after a Formulario is deserialized, because the field is transient.
     */
    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Prints the identifiers and header fields only; bitmaps, instalador, novo_modulo, the dates
     * and json are left out.
     */
    @Override
    public String toString() {
        return "Formulario{" +
                "_id='" + _id + '\'' +
                ", link_servico='" + link_servico + '\'' +
                ", placa='" + placa + '\'' +
                ", modelo='" + modelo + '\'' +
                ", obs='" + obs + '\'' +
                ", tipo_de_formulario=" + tipo_de_formulario +
                ", serial=" + serial +
                ", odometro=" + odometro +
                ", instalacao_de_sensor_de_chuva=" + instalacao_de_sensor_de_chuva +
                ", instalacao_de_lacre=" + instalacao_de_lacre +
                ", tensao_de_alimentacao=" + tensao_de_alimentacao +
                ", instalacao_de_rpm=" + instalacao_de_rpm +
                ", condicao_de_instalacao=" + condicao_de_instalacao +
                ", instalacao_de_odometro=" + instalacao_de_odometro +
                ", odometro_da_retirada=" + odometro_da_retirada +
                ", equipamento_funcionando=" + equipamento_funcionando +
                ", ligacao_danificada=" + ligacao_danificada +
                ", local_formulario_instalacao=" + local_formulario_instalacao +
                ", odometro_atual=" + odometro_atual +
                ", equipamento_danificado=" + equipamento_danificado +
                ", reinstalacao=" + reinstalacao +
                ", reset_realizado=" + reset_realizado +
                ", ligacao_adulterada=" + ligacao_adulterada +
                ", lacre_adulterado=" + lacre_adulterado +
                ", equipamento_desligado=" + equipamento_desligado +
                '}';
    }
}
