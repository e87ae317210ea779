/*
 * Holds a patient address that Gson fills from JSON through the @SerializedName keys and that can
 * be written to and read back from an Android Parcel. Getters and setters each touch a single
 * field, so related pairs such as cityID and city, or stateId and state, are not kept in step.
 * writeToParcel and the CREATOR must list the fields in the same order, because a Parcel is read
 * back sequentially. toString builds a one-line label from street, number, city name and
 * complement.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Classe responsável por representar o endereço de um paciente
 */
public class Address implements Parcelable
{
    @SerializedName("ID")
    @Expose
    private Integer id;
    @SerializedName("PacienteID")
    @Expose
    private Integer pacientID;
    @SerializedName("CEP")
    @Expose
    private String zipCode;
    @SerializedName("Logradouro")
    @Expose
    private String street;
    @SerializedName("Numero")
    @Expose
    private String number;
    @SerializedName("Complemento")
    @Expose
    private String complemento;
    @SerializedName("Bairro")
    @Expose
    private String neighborhood;
    /**
     * The id and the nested City object arrive as separate keys; setting one never updates the
     * other, and the same holds for stateId and state.
     */
    @SerializedName("CidadeID")
    @Expose
    private Integer cityID;
    @SerializedName("Cidade")
    @Expose
    private City city;
    @SerializedName("EstadoID")
    @Expose
    private Integer stateId;
    @SerializedName("Estado")
    @Expose
    private State state;
    /**
     * Coordinates are stored as raw strings and are never parsed or checked here.
     */
    @SerializedName("Latitude")
    @Expose
    private String latitude;
    @SerializedName("Longitude")
    @Expose
    private String longitude;

    public Integer getID() {
        return id;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    public Integer getPacientID() {
        return pacientID;
    }

    public void setPacientID(Integer pacientID) {
        this.pacientID = pacientID;
    }

    /**
     * The CEP accessors read and write zipCode, the field bound to the "CEP" key.
     */
    public String getCEP() {
        return zipCode;
    }

    public void setCEP(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the String field under an Object type, so callers need a cast to use it as text.
     */
    public Object getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public Integer getCityID() {
        return cityID;
    }

    public void setCityID(Integer cityID) {
        this.cityID = cityID;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Integer getStateId() {
        return stateId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each value, which lets null fields round-trip; the
        // order here must match the reads in createFromParcel exactly, or fields shift into the
        // wrong slots.
        dest.writeValue(id);
        dest.writeValue(pacientID);
        dest.writeValue(zipCode);
        dest.writeValue(street);
        dest.writeValue(number);
        dest.writeValue(complemento);
        dest.writeValue(neighborhood);
        dest.writeValue(cityID);
        // writeValue accepts nested objects only if Parcel supports their type, such as
        // Parcelable, and throws otherwise.
        dest.writeValue(city);
        dest.writeValue(stateId);
        dest.writeValue(state);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    @Override
    public String toString() {
        // Only null skips the suffix. An empty string still appends ", Complemento: " with nothing
        // after it. Without a city, " - <city>" is left out the same way.
        String compl = complemento == null ? "" : String.format(", Complemento: %s", complemento);
        // Example: street "A", number "12", a city named "B" and complemento "C" give "A, 12 - B,
        // Complemento: C"; with a null city and a null complemento the result is "A, 12".
        String cityName = city == null ? "" : String.format(" - %s", city.getName());
        return String.format("%s, %s%s%s", street, number, cityName, compl);
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        // Reads each value back in write order and casts it; every read passes the class loader of
        // the expected type, which Parcel needs to rebuild nested City and State objects.
        public Address createFromParcel(Parcel source) {
            Address newValue = new Address();
            newValue.id = (Integer) source.readValue(Integer.class.getClassLoader());
            newValue.pacientID = (Integer) source.readValue(Integer.class.getClassLoader());
            newValue.zipCode = (String) source.readValue(String.class.getClassLoader());
            newValue.street = (String) source.readValue(String.class.getClassLoader());
            newValue.number = (String) source.readValue(String.class.getClassLoader());
            newValue.complemento = (String) source.readValue(String.class.getClassLoader());
            newValue.neighborhood = (String) source.readValue(String.class.getClassLoader());
            newValue.cityID = (Integer) source.readValue(Integer.class.getClassLoader());
            newValue.city = (City) source.readValue(City.class.getClassLoader());
            newValue.stateId = (Integer) source.readValue(Integer.class.getClassLoader());
            newValue.state = (State) source.readValue(State.class.getClassLoader());
            newValue.latitude = (String) source.readValue(String.class.getClassLoader());
            newValue.longitude = (String) source.readValue(String.class.getClassLoader());
            return newValue;
        }

        @Override
        public Address[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Parcel expects.
            return new Address[size];
        }
    };
}
