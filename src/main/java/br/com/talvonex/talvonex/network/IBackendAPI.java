/*
 * Declares the backend's HTTP endpoints as Retrofit methods. Retrofit builds an implementation at
 * runtime from the annotations, and the request classes create it with retrofit.create and enqueue
 * the returned Call objects. Almost every reply is a ResponseWrapper around the payload type,
 * decoded by the converter the caller built Retrofit with, which is Gson in the request classes
 * here. Depending on the method, the user token travels as a form field, a path segment or a query
 * parameter. Relative paths resolve against whichever base URL the caller set, for example app/
 * for most calls and Login/ for the password reset.
 */
package br.com.talvonex.talvonex.network;

import br.com.talvonex.talvonex.models.Address;
import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.AppointmentRequest;
import br.com.talvonex.talvonex.models.AppointmentRequestsWrapper;
import br.com.talvonex.talvonex.models.DayScheduleCount;
import br.com.talvonex.talvonex.models.FinancialHistory;
import br.com.talvonex.talvonex.models.FrequencyIndication;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.models.ParalyzeTreatment;
import br.com.talvonex.talvonex.models.PatientServiceFrequency;
import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.models.Specialty;
import br.com.talvonex.talvonex.models.SubSpecialty;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IBackendAPI {

    @FormUrlEncoded
    @POST("Agenda/NaoReagendar")
    Call<ResponseWrapper<String>> postNotReschedule(@Field("token") String token, @Field("atendimentoID") int atendimentoID, @Field("motivoNaoReagendamentoID") int motivoNaoReagendamentoID, @Field("observacoes") String observacoes);

    /**
     * Same shape as postNotReschedule, but the reason ID goes under the capitalised key MotivoID
     * and the free text under descricao.
     */
    @FormUrlEncoded
    @POST("Agenda/CancelarAtendimento")
    Call<ResponseWrapper<String>> postCancel(@Field("token") String token, @Field("atendimentoID") int atendimentoID, @Field("MotivoID") int motivoCancelamentoID, @Field("descricao") String descricao);

    /**
     * The three reason lists take no token or parameter and differ only in path; each returns a
     * wrapped list of Reason.
     */
    @GET("consultas/motivosNaoReagendamento")
    Call<ResponseWrapper<List<Reason>>> getReasons();

    @GET("consultas/motivosCancelamento")
    Call<ResponseWrapper<List<Reason>>> getReasonsAppointment();

    @GET("ParalisarProfissional/Motivo")
    Call<ResponseWrapper<List<Reason>>> getReasonsParalyze();

    /**
     * The signature is a single string form field, so it is URL-encoded into the body like the
     * other fields, whatever its length.
     */
    @FormUrlEncoded
    @POST("Atendimento/Assinar")
    Call<ResponseWrapper<String>> postSignature(@Field("token") String token, @Field("atendimentoID") int atendimentoID, @Field("assinatura") String signature);

    @FormUrlEncoded
    @POST("Atendimento/EvolucaoPaciente")
    Call<ResponseWrapper<String>> postObservation(@Field("token") String token, @Field("atendimentoID") int id, @Field("observacoes") String observacoes);

    /**
     * Retrofit URL-encodes both path values, so a slash inside date is escaped rather than adding
     * a segment, and a null value throws before any request is sent.
     */
    @GET("Atendimento/ListarConsultas/{token}/{date}")
    Call<ResponseWrapper<List<Appointment>>> getAppointments(@Path("token") String token, @Path("date") String date);

    /**
     * Version and platform go under the capitalised keys Versao and Plataforma, and the payload of
     * the reply is a Boolean.
     */
    @FormUrlEncoded
    @POST("Configuracao/Versao")
    Call<ResponseWrapper<Boolean>> validateAppVersion(@Field("Versao") String version, @Field("Plataforma") String platform);

    /**
     * A GET, so the cpf rides in the URL as ?cpf=...; LoginRequests calls it against a base URL
     * ending in Login/ rather than app/.
     */
    @GET("EsqueciSenha")
    Call<ResponseWrapper<String>> getResetPassword(@Query("cpf") String cpf);

    @FormUrlEncoded
    @POST("login")
    Call<ResponseWrapper<String>> postLogin(@Field("cpf") String cpf, @Field("senha") String senha);

    /**
     * month and year are plain ints written into the path, so month 3 becomes the segment 3, not
     * 03.
     */
    @GET("Agenda/{token}/{month}/{year}")
    Call<ResponseWrapper<List<DayScheduleCount>>> getMonthSchedule(@Path("token") String token, @Path("month") int month, @Path("year") int year);

    /**
     * Each HoraRecorrencia parameter is an independent form field, and a null String leaves that
     * field out of the body entirely, so only the non-null ones are sent. isRecurrent goes out as
     * the text true or false, and weeks as decimal text.
     */
    @FormUrlEncoded
    @POST("Agenda/Agendar")
    Call<ResponseWrapper<List<AppointmentResult>>> postNewAppointment(
            @Field("token") String token,
            @Field("localID") int localID,
            @Field("tipoAtendimentoID") int tipoAtendimentoID,
            @Field("data") String data,
            @Field("hora") String hora,
            @Field("recorrencia") boolean isRecurrent,
            @Field("semanasRecorrencia") int weeks,
            @Field("HoraRecorrenciaSegunda") String HoraRecorrenciaSegunda,
            @Field("HoraRecorrenciaTerca") String HoraRecorrenciaTerca,
            @Field("HoraRecorrenciaQuarta") String HoraRecorrenciaQuarta,
            @Field("HoraRecorrenciaQuinta") String HoraRecorrenciaQuinta,
            @Field("HoraRecorrenciaSexta") String HoraRecorrenciaSexta,
            @Field("HoraRecorrenciaSabado") String HoraRecorrenciaSabado,
            @Field("HoraRecorrenciaDomingo") String HoraRecorrenciaDomingo
    );

    /**
     * Identical to postNewAppointment except for the extra atendimentoID field; both post to the
     * same Agenda/Agendar path.
     */
    @FormUrlEncoded
    @POST("Agenda/Agendar")
    Call<ResponseWrapper<List<AppointmentResult>>> postNewAppointmentId(
            @Field("token") String token,
            @Field("localID") int localID,
            @Field("tipoAtendimentoID") int tipoAtendimentoID,
            @Field("atendimentoID") int id,
            @Field("data") String data,
            @Field("hora") String hora,
            @Field("recorrencia") boolean isRecurrent,
            @Field("semanasRecorrencia") int weeks,
            @Field("HoraRecorrenciaSegunda") String HoraRecorrenciaSegunda,
            @Field("HoraRecorrenciaTerca") String HoraRecorrenciaTerca,
            @Field("HoraRecorrenciaQuarta") String HoraRecorrenciaQuarta,
            @Field("HoraRecorrenciaQuinta") String HoraRecorrenciaQuinta,
            @Field("HoraRecorrenciaSexta") String HoraRecorrenciaSexta,
            @Field("HoraRecorrenciaSabado") String HoraRecorrenciaSabado,
            @Field("HoraRecorrenciaDomingo") String HoraRecorrenciaDomingo
    );

    @GET("consultas/pacientes/{token}")
    Call<ResponseWrapper<List<Pacient>>> getPacients(@Path("token") String token);

    @GET("consultas/especialidades/{token}")
    Call<ResponseWrapper<List<Specialty>>> getSpecialties(@Path("token") String token);

    /**
     * Unlike the neighbouring lookups, this one takes no token; the specialty ID alone fills the
     * path.
     */
    @GET("consultas/especialidade/{especialidadeID}/tiposAtendimento")
    Call<ResponseWrapper<List<SubSpecialty>>> getSubSpecialty(@Path("especialidadeID") int especialidadePaiID);

    @GET("consultas/TiposAtendimento/{token}")
    Call<ResponseWrapper<List<SubSpecialty>>> getAllServiceTypes(@Path("token") String token);

    /**
     * Returns one wrapper object holding the requests rather than a list;
     * MatchingRequests.listRequests calls it.
     */
    @GET("Atendimento/Solicitacoes/{token}")
    Call<ResponseWrapper<AppointmentRequestsWrapper>> getAppointmentRequests(@Path("token") String token);

    /**
     * The only endpoint here whose model comes back unwrapped, and the only one that authenticates
     * with an Authorization header instead of a token; the caller supplies the whole header value.
     */
    @GET("financeiro/historico")
    Call<FinancialHistory> getFinancialHistory(@Header("Authorization") String authorization, @Query("data") String data);

    @GET("Atendimento/QuantidadeSolicitacoes/{token}")
    Call<ResponseWrapper<Integer>> getRequestCount(@Path("token") String token);

    /**
     * The Os key is capitalised, and isFirebaseToken is sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("salvadevice")
    Call<ResponseWrapper<String>> postRegisterDevice(@Field("userToken") String userToken, @Field("id") String id, @Field("pushToken") String pushToken, @Field("Os") String os, @Field("firebase") boolean isFirebaseToken);

    /**
     * Declared with a raw ResponseWrapper, so a Gson converter decodes its payload into generic
     * values such as maps, lists, strings or doubles.
     */
    @GET("Atendimento/VerificaConclusaoAtendimento/{token}/{id}")
    Call<ResponseWrapper> hasOpenAppointment(@Path("token") String token, @Path("id") int id);

    @GET("Atendimento/PossuiReagendamento/{token}/{atendimentoID}")
    Call<ResponseWrapper<String>> checkAvailabilityOfRescheduleButtons(@Path("token") String token, @Path("atendimentoID") int id);

    @GET("consultas/pacientes/{pacienteID}/enderecos")
    Call<ResponseWrapper<List<Address>>> getAddresses(@Path("pacienteID") int patientID);

    /**
     * Latitude and longitude are Strings placed verbatim in path segments, decimal point included.
     * The reply is a raw ResponseWrapper, as in hasOpenAppointment.
     */
    @GET("Atendimento/VerificaDistanciaMaxima/{token}/{latitude}/{longitude}/{id}")
    Call<ResponseWrapper> verifyDistance(
            @Path("token") String token,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("id") int id);

    /**
     * Coordinates are sent as text under the capitalised Latitude and Longitude keys; if
     * motivoDistancia is null, it is omitted from the body.
     */
    @FormUrlEncoded
    @POST("Atendimento/Checkin")
    Call<ResponseWrapper<String>> postCheckin(
            @Field("token") String token,
            @Field("atendimentoID") int atendimentoID,
            @Field("data") String data,
            @Field("Latitude") String latitude,
            @Field("Longitude") String longitude,
            @Field("motivoDistancia") String motivoDistancia);

    /**
     * Adds name, relationship and signature to the check-in fields, and each null String among
     * them is left out of the form body.
     */
    @FormUrlEncoded
    @POST("Atendimento/Checkout")
    Call<ResponseWrapper<String>> postCheckout(
            @Field("token") String token,
            @Field("atendimentoID") int atendimentoID,
            @Field("data") String data,
            @Field("nome") String nome,
            @Field("relacionamento") String relacionamento,
            @Field("assinatura") String assinatura,
            @Field("Latitude") String latitude,
            @Field("Longitude") String longitude,
            @Field("motivoDistancia") String motivoDistancia);

    /**
     * MatchingRequests.acceptRequest passes its scheduleTo argument unchanged as horaAtendimento.
     */
    @FormUrlEncoded
    @POST("Agenda/AceitarSolicitacao")
    Call<ResponseWrapper<String>> postAcceptRequest(
            @Field("token") String token,
            @Field("solicitacaoID") int id,
            @Field("horaAtendimento") String horaAtendimento);

    @FormUrlEncoded
    @POST("Agenda/RecusarSolicitacao")
    Call<ResponseWrapper<String>> postRejectRequest(
            @Field("token") String token,
            @Field("solicitacaoID") int id);

    /**
     * Returns the single AppointmentRequest for that ID inside the wrapper;
     * MatchingRequests.validateRequest calls it.
     */
    @GET("Atendimento/VerificaSolicitacaoAtendimentoDisponivel/{token}/{solicitacaoID}")
    Call<ResponseWrapper<AppointmentRequest>> validateAppointmentRequests(
            @Path("token") String token,
            @Path("solicitacaoID") int id);

    /**
     * Token and pacienteID go in the query string here, not in the path as ListarConsultas and
     * Solicitacoes do.
     */
    @GET("Atendimento/FequenciaSemanal")
    Call<ResponseWrapper<List<PatientServiceFrequency>>> listPatientServiceFrequency(@Query("token") String token, @Query("pacienteID") int pacienteID);

    /**
     * Not form-encoded: the converter serialises the frequency object into the request body while
     * the token rides in the query. It differs from the create call only by the fixed trailing /1
     * segment.
     */
    @POST("Atendimento/FequenciaSemanal/1")
    Call<ResponseWrapper<Boolean>> updatePatientServiceFrequency(@Query("token") String token,
                                                                 @Body PatientServiceFrequency frequency);

    @POST("Atendimento/FequenciaSemanal")
    Call<ResponseWrapper<Boolean>> createPatientServiceFrequency(@Query("token") String token,
                                                                 @Body PatientServiceFrequency frequency);

    /**
     * The IDs are boxed Integers, so any can be null, and a null query value is dropped from the
     * URL. For example, passing only pacienteID 12 yields ?token=...&pacienteID=12.
     */
    @GET("Atendimento/VerificarFequenciaSemanal")
    Call<ResponseWrapper<List<FrequencyIndication>>> requestFrequencyIndication(
            @Query("token") String token,
            @Query("pacienteID") Integer pacientID,
            @Query("servicoID") Integer tipoAtendimentoID,
            @Query("especialidadeID") Integer especialidadeID);

    /**
     * The token goes in the path and the ParalyzeTreatment object in a converter-serialised body.
     */
    @POST("ParalisarProfissional/{token}")
    Call<ResponseWrapper<String>> paralyzeTreatment(@Path("token") String token, @Body ParalyzeTreatment paralyze);
}
