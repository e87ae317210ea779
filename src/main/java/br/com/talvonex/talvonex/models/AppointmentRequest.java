/*
 * Holds one appointment request and can be filled in three ways. Gson fills it from JSON through
 * the @SerializedName keys. The map constructor fills it from a loosely typed map whose keys are
 * the KEY_ constants. The Creator fills it from a Parcel that writeToParcel produced. Parcel
 * values carry no names, so writeToParcel and the Creator must keep the same field order. Equality
 * and hashing use only requestId, so two requests with the same id count as one in sets and in
 * list lookups, whatever their other fields hold.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppointmentRequest implements Parcelable {
    @Expose
    @SerializedName("SolicitacaoID")
    private int requestId;
    @Expose
    @SerializedName("Data")
    private String date;
    @Expose
    @SerializedName("Endereco")
    private String address;
    @Expose
    @SerializedName("Especialidade")
    private String speciality;
    @Expose
    @SerializedName("TipoAtendimento")
    private String tipoAtendimento;
    @Expose
    @SerializedName("IdadePaciente")
    private String age;
    @Expose
    @SerializedName("SexoPaciente")
    private String sex;
    @Expose
    @SerializedName("ValorRepasse")
    private String price;
    /**
     * Typed as Object so that any JSON value can land here. The map constructor stores the map's
     * value without converting it.
     */
    @Expose
    @SerializedName("Detalhe")
    private Object detail;
    /**
     * From JSON this is "HoraInicio". From the map constructor it is the time part of
     * "dataInicio".
     */
    @Expose
    @SerializedName("HoraInicio")
    private String timeStart;
    @Expose
    @SerializedName("HoraFim")
    private String timeEnd;
    @Expose
    @SerializedName("Paciente")
    private String pacient;
    @Expose
    @SerializedName("Equipamentos")
    private String equipment;
    @Expose
    @SerializedName("LatitudeCliente")
    private String latitude;
    @Expose
    @SerializedName("LongitudeCliente")
    private String longitude;
    @Expose
    @SerializedName("DataExpiracaoSolicitacao")
    private String dateExpiracaoSolicitacao;
    /**
     * Stays null unless JSON, the map constructor or a setter supplies a list.
     */
    @Expose
    @SerializedName("HorariosDisponiveis")
    private List<String> horariosDisponiveis = null;
    @Expose
    @SerializedName("Patologia")
    private String patologia;

    /**
     * These are the keys the map constructor reads, and they are not the JSON names. Some are
     * lower camel case ("solicitacaoID") and some match the JSON names exactly ("SexoPaciente"),
     * so the map must use these spellings and this case.
     */
    private final String KEY_DETAIL = "detalhe";
    private final String KEY_SPECIALTY = "especialidade";
    private final String KEY_ADDRESS = "endereco";
    private final String KEY_END = "dataFim";
    private final String KEY_DISTANCE = "distancia";
    private final String KEY_LAT = "latitude";
    private final String KEY_ID = "solicitacaoID";
    private final String KEY_START = "dataInicio";
    private final String KEY_TITLE = "title";
    private final String KEY_LONG = "longitude";
    private final String KEY_HORARIOS = "horariosDisponiveis";
    private final String KEY_SEX = "SexoPaciente";
    private final String KEY_PRICE = "ValorRepasse";
    private final String KEY_AGE = "IdadePaciente";
    private final String KEY_EQUIP = "Equipamentos";
    private final String KEY_SPECIALTY_TYPE = "TipoAtendimento";
    private final String KEY_PATOLOGY = "patologia";

    /**
     * Leaves every field at its default, including a null latitude and longitude, because the "0"
     * setters are never called. The Creator starts from here.
     */
    public AppointmentRequest() {
    }

    /**
     * Assigns fields directly, so a null latitude or longitude stays null instead of becoming "0".
     * patologia has no parameter and stays null.
     */
    public AppointmentRequest(int requestId, String date, String address, String speciality, String tipoAtendimento, String age,
                              String sex, String price, Object detail, String timeStart, String timeEnd,
                              String pacient, String equipment, String latitude, String longitude,
                              String dateExpiracaoSolicitacao, List<String> horariosDisponiveis) {
        this.requestId = requestId;
        this.date = date;
        this.address = address;
        this.speciality = speciality;
        this.tipoAtendimento = tipoAtendimento;
        this.age = age;
        this.sex = sex;
        this.price = price;
        this.detail = detail;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.pacient = pacient;
        this.equipment = equipment;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateExpiracaoSolicitacao = dateExpiracaoSolicitacao;
        this.horariosDisponiveis = horariosDisponiveis;
    }

    protected AppointmentRequest(Parcel in) {
        requestId = (int) in.readValue(int.class.getClassLoader());
        date = (String) in.readValue(String.class.getClassLoader());
        address = (String) in.readValue(String.class.getClassLoader());
        speciality = (String) in.readValue(String.class.getClassLoader());
        tipoAtendimento = (String) in.readValue(String.class.getClassLoader());
        age = (String) in.readValue(String.class.getClassLoader());
        sex = (String) in.readValue(String.class.getClassLoader());
        price = (String) in.readValue(String.class.getClassLoader());
        detail = in.readValue(Object.class.getClassLoader());
        timeStart = (String) in.readValue(String.class.getClassLoader());
        timeEnd = (String) in.readValue(String.class.getClassLoader());
        pacient = (String) in.readValue(String.class.getClassLoader());
        latitude = (String) in.readValue(String.class.getClassLoader());
        longitude = (String) in.readValue(String.class.getClassLoader());
        equipment = (String) in.readValue(Object.class.getClassLoader());
        dateExpiracaoSolicitacao = (String) in.readValue(String.class.getClassLoader());
        horariosDisponiveis = in.readArrayList(ArrayList.class.getClassLoader());
    }

    /**
     * Builds a request from a map of untyped values. Every step sits in one try whose catch is
     * empty: a missing id stops filling there. A number where text is expected is taken as its
     * text, and a date string without its time part leaves that time null.
     */
    public AppointmentRequest(Map<String, Object> solicitacao) {

        try {
            // The value is parsed as a double and then truncated. A map built from JSON holds
            // numbers as Double, so toString gives "12.0", which the double parse accepts and the
            // cast turns into 12. A value of 3.9 would become 3.
            requestId = (int) Double.parseDouble(solicitacao.get(KEY_ID).toString());
            // "dataInicio" holds "<day> <time>" separated by a space. The part before the first
            // space becomes date, the part after it timeStart.
            date = part(solicitacao.get(KEY_START), 0);
            // Passing null as the default keeps an absent key as null rather than the text "null".
            address = Objects.toString(solicitacao.get(KEY_ADDRESS), null);
            speciality = Objects.toString(solicitacao.get(KEY_SPECIALTY), null);
            tipoAtendimento = Objects.toString(solicitacao.get(KEY_SPECIALTY_TYPE), null);
            // Stored as it is, with no conversion.
            detail = solicitacao.get(KEY_DETAIL);
            timeStart = part(solicitacao.get(KEY_START), 1);
            // Only the time part of "dataFim" is kept and its day part is dropped, so an end on a
            // different day than date cannot be seen from these fields.
            timeEnd = part(solicitacao.get(KEY_END), 1);
            price = Objects.toString(solicitacao.get(KEY_PRICE), null);
            sex = Objects.toString(solicitacao.get(KEY_SEX), null);
            age = Objects.toString(solicitacao.get(KEY_AGE), null);
            equipment = Objects.toString(solicitacao.get(KEY_EQUIP), null);
            patologia = Objects.toString(solicitacao.get(KEY_PATOLOGY), null);
            // Unlike the other text fields, an absent latitude or longitude ends up as "0" through
            // the setters.
            setLatitude(Objects.toString(solicitacao.get(KEY_LAT), null));
            setLongitude(Objects.toString(solicitacao.get(KEY_LONG), null));

            // The cast to ArrayList picks the List overload, not the String[] one. An absent key
            // passes null through. A value of any other type throws ClassCastException, which the
            // empty catch swallows and the list stays null. Because this is the last step, every
            // earlier field is already set when that happens.
            setHorariosDisponiveis((ArrayList) solicitacao.get(KEY_HORARIOS));

        } catch (Exception e) {
        }

    }

    /**
     * The space-separated part at index of a "<day> <time>" value, or null when the value or
     * that part is missing.
     */
    private static String part(Object value, int index) {
        // split(" ") cuts at every single space and drops trailing empty parts. "d t" gives
        // ["d","t"], so index 1 returns "t". "d" alone gives one part, so index 1 returns null. "d
        // t" with two spaces gives ["d","","t"], so index 1 returns "".
        String[] parts = value == null ? new String[0] : value.toString().split(" ");
        return index < parts.length ? parts[index] : null;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTipoAtendimento() {
        return tipoAtendimento;
    }

    public void setTipoAtendimento(String tipoAtendimento) {
        this.tipoAtendimento = tipoAtendimento;
    }

    public Object getDetail() {
        return detail;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getPacient() {
        return pacient;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setPacient(String pacient) {
        this.pacient = pacient;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * When set through this method the field is never null, and null is stored as "0". Direct
     * assignment in the constructors and in the Creator bypasses this rule.
     */
    public void setLatitude(String latitude) {
        if (latitude != null)
            this.latitude = latitude;
        else
            this.latitude = "0";
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        if (longitude != null)
            this.longitude = longitude;
        else
            this.longitude = "0";
    }

    public String getDataExpiracaoSolicitacao() {
        return dateExpiracaoSolicitacao;
    }

    public void setDataExpiracaoSolicitacao(String dateExpiracaoSolicitacao) {
        this.dateExpiracaoSolicitacao = dateExpiracaoSolicitacao;
    }


    public List<String> getHorariosDisponiveis() {
        return horariosDisponiveis;
    }

    public void setHorariosDisponiveis(List<String> horariosDisponiveis) {
        this.horariosDisponiveis = horariosDisponiveis;
    }

    /**
     * Copies the array into a new list, and an empty array gives an empty list. A null array
     * throws NullPointerException from Collections.addAll.
     */
    public void setHorariosDisponiveis(String[] horariosDisponiveis) {
        this.horariosDisponiveis = new ArrayList<>();
        Collections.addAll(this.horariosDisponiveis, horariosDisponiveis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so nulls and the untyped detail can be read
        // back with readValue. The Creator must read the values in exactly this order.
        dest.writeValue(requestId);
        dest.writeValue(date);
        dest.writeValue(address);
        dest.writeValue(speciality);
        dest.writeValue(tipoAtendimento);
        dest.writeValue(age);
        dest.writeValue(sex);
        dest.writeValue(price);
        dest.writeValue(detail);
        dest.writeValue(timeStart);
        dest.writeValue(timeEnd);
        dest.writeValue(pacient);
        dest.writeValue(equipment);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(dateExpiracaoSolicitacao);
        // The list goes out with writeList, so the Creator must use readList at this position
        // rather than readValue.
        dest.writeList(horariosDisponiveis);
        dest.writeValue(patologia);
    }

    public String getPatologia() {
        return patologia;
    }

    public void setPatologia(String patologia) {
        this.patologia = patologia;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals an AppointmentRequest,
        // even when the ids match.
        if (o == null || getClass() != o.getClass()) return false;
        AppointmentRequest that = (AppointmentRequest) o;
        return requestId == that.requestId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestId);
    }

    public static final Creator<AppointmentRequest> CREATOR = new Creator<AppointmentRequest>() {
        @Override
        public AppointmentRequest createFromParcel(Parcel in) {
            // reads the values in the order written by writeToParcel
            AppointmentRequest request = new AppointmentRequest();
            // The cast to Integer and then unboxing into the int field throws if the tagged value
            // is null or not an Integer.
            request.requestId = (Integer) in.readValue(Integer.class.getClassLoader());
            request.date = (String) in.readValue(String.class.getClassLoader());
            request.address = (String) in.readValue(String.class.getClassLoader());
            request.speciality = (String) in.readValue(String.class.getClassLoader());
            request.tipoAtendimento = (String) in.readValue(String.class.getClassLoader());
            request.age = (String) in.readValue(String.class.getClassLoader());
            request.sex = (String) in.readValue(String.class.getClassLoader());
            request.price = (String) in.readValue(String.class.getClassLoader());
            // Gives back whatever type writeValue tagged for detail. The class loader passed here
            // only matters for tagged Parcelable or Serializable values.
            request.detail = in.readValue(String.class.getClassLoader());
            request.timeStart = (String) in.readValue(String.class.getClassLoader());
            request.timeEnd = (String) in.readValue(String.class.getClassLoader());
            request.pacient = (String) in.readValue(String.class.getClassLoader());
            request.equipment = (String) in.readValue(String.class.getClassLoader());
            request.latitude = (String) in.readValue(String.class.getClassLoader());
            request.longitude = (String) in.readValue(String.class.getClassLoader());
            request.dateExpiracaoSolicitacao = (String) in.readValue(String.class.getClassLoader());
            // readList appends to the list it is given, so a new list is created first.
            request.horariosDisponiveis = new ArrayList<>();
            in.readList(request.horariosDisponiveis, String.class.getClassLoader());
            request.patologia = (String) in.readValue(String.class.getClassLoader());
            return request;
        }

        @Override
        public AppointmentRequest[] newArray(int size) {
            return new AppointmentRequest[size];
        }
    };
}
