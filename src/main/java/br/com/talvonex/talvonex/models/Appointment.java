/*
 * Holds one visit as parsed from the server's JSON, carried between screens as a Parcelable and
 * rebuilt by AppointmentsDAO from its offline cache. Gson fills the annotated fields by their JSON
 * names, and the five plain fields are set by the app during the visit. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order and with the same types,
 * since a Parcel has no field names; every field but the signature travels.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One visit of the day's list (Atendimento/ListarConsultas). The fields without @SerializedName
 * are filled by the app during the visit; Gson keeps them too when SaveSharedPreference stores the
 * appointment.
 */
public class Appointment implements Parcelable {
    /**
     * Also the _id of the row in the offline appointment table, so it must be unique among cached
     * appointments.
     */
    @SerializedName("ID")
    @Expose
    private int id;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Cliente")
    @Expose
    private String cliente;
    @SerializedName("Paciente")
    @Expose
    private String paciente;
    @SerializedName("PacienteID")
    @Expose
    private int pacienteId;
    @SerializedName("ProfissionalNome")
    @Expose
    private String profissionalNome;
    @SerializedName("Especialidade")
    @Expose
    private String especialidade;
    @SerializedName("EspecialidadeID")
    @Expose
    private int especialidadeId;
    @SerializedName("ProfissionalFoto")
    @Expose
    private String profissionalFoto;
    /**
     * AppointmentsDAO files cached rows under this text and looks them up by a day formatted in
     * the same pattern.
     */
    @SerializedName("Data")
    @Expose
    private String data;
    @SerializedName("Detalhe")
    @Expose
    private String detalhe;
    @SerializedName("ValorRepasse")
    @Expose
    private double valorRepasse;
    @SerializedName("UrlLink")
    @Expose
    private String urlLink;
    /**
     * Kept in the offline cache as the text "true" or "false".
     */
    @SerializedName("LinhaImpar")
    @Expose
    private boolean linhaImpar;
    @SerializedName("Endereco")
    @Expose
    private String endereco;
    @SerializedName("EnderecoID")
    @Expose
    private int enderecoId;
    /**
     * Has no setter and is not cached offline, so it gets a value only from JSON or from a Parcel.
     */
    @SerializedName("Complemento")
    @Expose
    private String complemento;
    @SerializedName("HoraInicio")
    @Expose
    private String horaInicio;
    @SerializedName("HoraFim")
    @Expose
    private String horaFim;
    @SerializedName("Servico")
    @Expose
    private String servico;
    @SerializedName("ServicoID")
    @Expose
    private int servicoId;
    @SerializedName("LatitudeCliente")
    @Expose
    private double latitudeCliente;
    @SerializedName("LongitudeCliente")
    @Expose
    private double longitudeCliente;
    @SerializedName("EmAtendimento")
    @Expose
    private boolean emAtendimento;
    /**
     * Null when the JSON has no "Historico"; there is no setter, so only Gson or the Parcel
     * constructor fill it.
     */
    @SerializedName("Historico")
    @Expose
    private ArrayList<History> historico;

    /**
     * Set by the app while the visit runs, not taken from the server's list.
     */
    private String evolution;
    private String nome;
    private String relacionamento;
    /**
     * Left out of the Parcel, so after unparcelling it is always null.
     */
    private String signature;
    private List<FrequencyIndication> frequencyIndications;

    /**
     * No-argument constructor used by Gson and by AppointmentsDAO when it rebuilds rows from the
     * cache.
     */
    public Appointment() {
    }

    /**
     * Reads in writeToParcel order. The signature is not in the parcel (see writeToParcel).
     */
    protected Appointment(Parcel in) {
        // Each read must match the type and position of the write in writeToParcel; a shifted read
        // corrupts every field after it.
        id = in.readInt();
        status = in.readString();
        cliente = in.readString();
        paciente = in.readString();
        pacienteId = in.readInt();
        profissionalNome = in.readString();
        especialidade = in.readString();
        especialidadeId = in.readInt();
        profissionalFoto = in.readString();
        data = in.readString();
        detalhe = in.readString();
        valorRepasse = in.readDouble();
        urlLink = in.readString();
        // Booleans travel as a byte, 1 for true and 0 for false.
        linhaImpar = in.readByte() != 0;
        endereco = in.readString();
        enderecoId = in.readInt();
        complemento = in.readString();
        horaInicio = in.readString();
        horaFim = in.readString();
        servico = in.readString();
        servicoId = in.readInt();
        latitudeCliente = in.readDouble();
        longitudeCliente = in.readDouble();
        emAtendimento = in.readByte() != 0;
        // createTypedArrayList returns null when writeTypedList was given null, so a missing
        // history stays null instead of becoming empty.
        historico = in.createTypedArrayList(History.CREATOR);
        evolution = in.readString();
        nome = in.readString();
        relacionamento = in.readString();
        // Handles null the same way as historico, so the null meaning of getFrequencyIndications
        // survives a Parcel.
        frequencyIndications = in.createTypedArrayList(FrequencyIndication.CREATOR);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild the object from a Parcel, so it
     * must stay public, static and final.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getPaciente() {
        return paciente;
    }

    public void setPaciente(String paciente) {
        this.paciente = paciente;
    }

    public int getPacienteId() {
        return pacienteId;
    }

    public void setPacienteId(int pacienteId) {
        this.pacienteId = pacienteId;
    }

    public String getProfissionalNome() {
        return profissionalNome;
    }

    public void setProfissionalNome(String profissionalNome) {
        this.profissionalNome = profissionalNome;
    }

    public String getEspecialidade() {
        return especialidade;
    }

    public void setEspecialidade(String especialidade) {
        this.especialidade = especialidade;
    }

    public int getEspecialidadeId() {
        return especialidadeId;
    }

    public void setEspecialidadeId(int especialidadeId) {
        this.especialidadeId = especialidadeId;
    }

    public String getProfissionalFoto() {
        return profissionalFoto;
    }

    public void setProfissionalFoto(String profissionalFoto) {
        this.profissionalFoto = profissionalFoto;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDetalhe() {
        return detalhe;
    }

    public void setDetalhe(String detalhe) {
        this.detalhe = detalhe;
    }

    public double getValorRepasse() {
        return valorRepasse;
    }

    public void setValorRepasse(double valorRepasse) {
        this.valorRepasse = valorRepasse;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public boolean getLinhaImpar() {
        return linhaImpar;
    }

    public void setLinhaImpar(boolean linhaImpar) {
        this.linhaImpar = linhaImpar;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public int getEnderecoId() {
        return enderecoId;
    }

    public void setEnderecoId(int enderecoId) {
        this.enderecoId = enderecoId;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public void setHoraFim(String horaFim) {
        this.horaFim = horaFim;
    }

    public String getServico() {
        return servico;
    }

    public void setServico(String servico) {
        this.servico = servico;
    }

    public int getServicoId() {
        return servicoId;
    }

    public void setServicoId(int servicoId) {
        this.servicoId = servicoId;
    }

    public double getLatitudeCliente() {
        return latitudeCliente;
    }

    public void setLatitudeCliente(double latitudeCliente) {
        this.latitudeCliente = latitudeCliente;
    }

    public double getLongitudeCliente() {
        return longitudeCliente;
    }

    public void setLongitudeCliente(double longitudeCliente) {
        this.longitudeCliente = longitudeCliente;
    }

    public boolean getEmAtendimento() {
        return emAtendimento;
    }

    public void setEmAtendimento(boolean emAtendimento) {
        this.emAtendimento = emAtendimento;
    }

    public ArrayList<History> getHistorico() {
        return historico;
    }

    public String getEvolution() {
        return evolution;
    }

    public void setEvolution(String evolution) {
        this.evolution = evolution;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getRelacionamento() {
        return relacionamento;
    }

    public void setRelacionamento(String relacionamento) {
        this.relacionamento = relacionamento;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Null means the visit has no weekly-frequency step.
     */
    public List<FrequencyIndication> getFrequencyIndications() {
        return frequencyIndications;
    }

    public void setFrequencyIndications(List<FrequencyIndication> frequencyIndications) {
        this.frequencyIndications = frequencyIndications;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The Base64 signature (up to about 1.5 MB) is left out, so an Intent carrying the appointment
     * stays under the binder limit. The screens read the signature from the copy stored by
     * SaveSharedPreference.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor; a new field has to be added
        // at the same position in both.
        dest.writeInt(id);
        dest.writeString(status);
        dest.writeString(cliente);
        dest.writeString(paciente);
        dest.writeInt(pacienteId);
        dest.writeString(profissionalNome);
        dest.writeString(especialidade);
        dest.writeInt(especialidadeId);
        dest.writeString(profissionalFoto);
        dest.writeString(data);
        dest.writeString(detalhe);
        dest.writeDouble(valorRepasse);
        dest.writeString(urlLink);
        // Encoded as 1 or 0, and decoded with != 0.
        dest.writeByte((byte) (linhaImpar ? 1 : 0));
        dest.writeString(endereco);
        dest.writeInt(enderecoId);
        dest.writeString(complemento);
        dest.writeString(horaInicio);
        dest.writeString(horaFim);
        dest.writeString(servico);
        dest.writeInt(servicoId);
        dest.writeDouble(latitudeCliente);
        dest.writeDouble(longitudeCliente);
        dest.writeByte((byte) (emAtendimento ? 1 : 0));
        // writeTypedList accepts null and records it, so the reader can return null.
        dest.writeTypedList(historico);
        dest.writeString(evolution);
        dest.writeString(nome);
        dest.writeString(relacionamento);
        // Last field written, matching the last read in the Parcel constructor.
        dest.writeTypedList(frequencyIndications);
    }
}
