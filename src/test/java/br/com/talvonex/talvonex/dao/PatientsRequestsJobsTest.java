/*
 * Covers patients, addresses, specialties, appointment requests, service frequencies, treatment
 * pause and the monthly financial history against the fake backend from BackendJobs. DAO calls
 * report through Answer, the network request classes through Reply or an ISimpleBackendListener,
 * and each result is checked against the backend state read by find() or appointment(). Some tests
 * change that state first, under its lock, to produce a specific case.
 */
package br.com.talvonex.talvonex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import br.com.talvonex.talvonex.models.Address;
import br.com.talvonex.talvonex.models.FinancialHistory;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.models.ParalyzeTreatment;
import br.com.talvonex.talvonex.models.PatientServiceFrequency;
import br.com.talvonex.talvonex.models.Specialty;
import br.com.talvonex.talvonex.models.SubSpecialty;
import br.com.talvonex.talvonex.network.FinancialHistoryRequest;
import br.com.talvonex.talvonex.network.ISimpleBackendListener;
import br.com.talvonex.talvonex.network.PatientServiceFrequencyCreateRequest;
import br.com.talvonex.talvonex.network.PatientServiceFrequencyUpdateRequest;

/** J13/J14 patients, addresses, specialties; J16 requests; J15 frequencies; J12 pause; J17 financial history. */
public class PatientsRequestsJobsTest extends BackendJobs {

    @Test
    public void patientsAddressesAndSpecialties() {
        String token = logIn();
        Answer<List<Pacient>> patients = new Answer<>();
        new PacientDAO().getPacientsAsync(context, token, patients);
        Answer<List<Address>> addresses = new Answer<>();
        // Addresses are asked for patient 101; the call takes no token.
        new AddressDAO().getAddressesAsync(context, 101, addresses);
        Answer<List<Specialty>> specialties = new Answer<>();
        new SpecialtyDAO().getSpecialtiesAsync(context, token, specialties);
        Answer<List<SubSpecialty>> types = new Answer<>();
        // Sub-specialties, the service types, are asked for specialty 1.
        new SpecialtyDAO().getSubSpecialtiesAsync(context, 1, types);

        List<String> names = new ArrayList<>();
        for (Pacient p : patients.await().response) names.add(p.getID() + " " + p.getName());
        List<String> expected = new ArrayList<>();
        // Expected names come from the backend's "pacientes" entries 101 to 104, in id order.
        for (int id = 101; id <= 104; id++) expected.add(id + " " + s(find("pacientes", "ID", id), "Nome"));
        assertEquals(expected, names);

        List<String> places = new ArrayList<>();
        // Each line joins the address id, Address.toString() and the latitude, so the assertion
        // checks the display format and the coordinates together.
        for (Address a : addresses.await().response) places.add(a.getID() + " " + a + " " + a.getLatitude());
        // With a complement, toString() appends ", Complemento: ..." after the city; the latitude
        // is printed with its six decimals.
        assertEquals(Arrays.asList("1001 Avenida Paulista, 1578 - São Paulo, Complemento: Apto 82 -23.561414",
                "1002 Rua Augusta, 2000 - São Paulo -23.562300"), places);

        // The list's toString() shows only the specialty names, so Specialty's own toString()
        // returns the name.
        assertEquals("[Fisioterapia, Enfermagem, Fonoaudiologia]", specialties.await().response.toString());
        List<String> subs = new ArrayList<>();
        for (SubSpecialty t : types.await().response) subs.add(t.getId() + " " + t.getName());
        assertEquals(Arrays.asList("11 Fisioterapia motora", "12 Fisioterapia respiratória"), subs);
    }

    /** An address the backend sends without its city is shown without it. */
    @Test
    public void addressWithoutACity() {
        synchronized (server.state()) {
            // The second patient's first address loses its "Cidade" key; the request for patient
            // 102 below reads that address.
            server.state().getAsJsonArray("pacientes").get(1).getAsJsonObject()
                    .getAsJsonArray("Enderecos").get(0).getAsJsonObject().remove("Cidade");
        }
        Answer<List<Address>> addresses = new Answer<>();
        new AddressDAO().getAddressesAsync(context, 102, addresses);

        // With no city, toString() drops the " - city" part and keeps the complement.
        assertEquals("[Rua Vergueiro, 3185, Complemento: Casa 2]", addresses.await().response.toString());
    }

    /** As AppointmentRequestFragment calls MatchingDAO: the token in the specialistId slot, the chosen time last. */
    @Test
    public void requestAcceptedAtATimeAndRequestRejected() {
        String token = logIn();
        Answer<String> accept = new Answer<>();
        // 9001 is accepted for 09:00, and the response text comes from the backend.
        new MatchingDAO().acceptRequest(context, token, 9001, "09:00", accept);
        assertEquals("Agendado com sucesso", accept.await().response);
        Answer<String> reject = new Answer<>();
        new MatchingDAO().rejectRequest(context, token, 9002, reject);
        assertEquals("Rejeitado com sucesso", reject.await().response);

        JsonObject accepted = find("solicitacoesAceitas", "SolicitacaoID", 9001);
        JsonObject a = appointment(accepted.get("AtendimentoID").getAsInt());
        // The accepted request becomes an appointment tomorrow at 09:00 at address 1006 with
        // status "Agendado"; its id is found through solicitacoesAceitas.
        assertEquals(format("dd/MM/yyyy", today(1, 0, 0)) + " 09:00 1006 Agendado",
                s(a, "Data") + " " + s(a, "HoraInicio") + " " + s(a, "EnderecoID") + " " + s(a, "Status"));
        assertTrue(find("solicitacoesNegadas", "SolicitacaoID", 9002) != null);
        synchronized (server.state()) {
            // Once one request is accepted and the other rejected, no pending request is left.
            assertEquals(0, server.state().getAsJsonArray("solicitacoesPendentes").size());
        }
    }

    /** A new frequency for patient 103, then frequency 301 updated by its own id in the body. */
    @Test
    public void frequencyCreatedAndUpdated() {
        String token = logIn();
        Reply<Boolean> created = new Reply<>();
        // Id 0 marks a new frequency; the backend gives it id 303 and sets its specialty from type
        // 31.
        new PatientServiceFrequencyCreateRequest().createPatientServiceFrequency(token, frequency(0, 103, 3, 31, "1x por semana"), created);
        assertEquals(Boolean.TRUE, created.await().wrapper.getResponse());
        Reply<Boolean> updated = new Reply<>();
        new PatientServiceFrequencyUpdateRequest().updatePatientServiceFrequency(token, frequency(301, 101, 1, 12, "3x por semana"), updated);
        assertEquals(Boolean.TRUE, updated.await().wrapper.getResponse());

        JsonObject made = find("frequencias", "PacienteID", 103);
        // "Aceitou" holds the accepted text passed in, and "Especialidade" is filled by the
        // backend from service type 31.
        assertEquals("303 31 Terapia de deglutição 1x por semana", s(made, "ID") + " " + s(made, "ServicoEspecialidadeID")
                + " " + s(made, "Especialidade") + " " + s(made, "Aceitou"));
        assertEquals("3x por semana", s(find("frequencias", "ID", 301), "Aceitou"));
        // Frequency 302 is untouched by the update of 301, so only the id in the body selects the
        // row.
        assertEquals("2x por semana", s(find("frequencias", "ID", 302), "Aceitou"));
        synchronized (server.state()) {
            // Three rows: 301 and 302, plus the one the create added; the update added none.
            assertEquals(3, server.state().getAsJsonArray("frequencias").size());
        }

        // the create request's own update goes to the update endpoint too
        Reply<Boolean> again = new Reply<>();
        // The update method called on the create request class changes row 302 as well.
        new PatientServiceFrequencyCreateRequest().updatePatientServiceFrequency(token, frequency(302, 102, 2, 21, "1x por semana"), again);
        assertEquals(Boolean.TRUE, again.await().wrapper.getResponse());
        assertEquals("1x por semana", s(find("frequencias", "ID", 302), "Aceitou"));
    }

    /** Then a pause with a reason the backend does not know is refused. */
    @Test
    public void treatmentPaused() {
        String token = logIn();
        Answer<String> answer = new Answer<>();
        // Patient ids are strings in ParalyzeTreatment; 2 is the reason id and "Internada" the
        // observation.
        new ParalyzeTreatmentDAO().paralyzeTreatment(context, token, new ParalyzeTreatment("101", 2, "Internada"), answer);

        assertEquals("Tratamento paralisado", answer.await().response);
        JsonObject p = find("paralisacoes", "PacienteID", 101);
        assertEquals("2 Internada", s(p, "MotivoParalisacaoID") + " " + s(p, "Observacao"));

        Answer<String> refused = new Answer<>();
        new ParalyzeTreatmentDAO().paralyzeTreatment(context, token, new ParalyzeTreatment("102", 99, "Viagem"), refused);
        // Reason 99 is not among the backend's pause reasons, so the request is refused with this
        // message.
        assertEquals("Erro ao paralizar paciente", refused.await().error);
    }

    /** The month's 8 appointments that are not cancelled: 5006 and 5008 done (70 + 100), six scheduled. */
    @Test
    public void financialHistoryOfTheMonth() {
        // One-element arrays let the anonymous listener store results in the test's local
        // variables.
        final FinancialHistory[] got = new FinancialHistory[1];
        final String[] error = new String[1];
        new FinancialHistoryRequest().getFinancialHistory(logIn(), new Date(), new ISimpleBackendListener<FinancialHistory>() {
            @Override
            public void onResponse(FinancialHistory response) {
                got[0] = response;
            }

            @Override
            public void onError(String errorMessage) {
                // A null message is stored as "null" so the await condition still sees that an
                // error arrived.
                error[0] = errorMessage == null ? "null" : errorMessage;
            }
        });
        // The listener may be called on another thread, so the test polls until either slot is
        // filled.
        await(() -> got[0] != null || error[0] != null);

        assertNull(error[0]);
        FinancialHistory h = got[0];
        Calendar now = Calendar.getInstance();
        // Worked: done is 2 for 70 + 100 = 170.0, scheduled is 6 for 540.0, and the total is 8 for
        // 170 + 540 = 710.0, with 8 appointments listed.
        assertEquals((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR) + " 2:170.0 6:540.0 8:710.0 8",
                h.getMes() + "/" + h.getAno() + " " + h.getQuantidadeRealizado() + ":" + h.getValorRealizado() + " "
                        + h.getQuantidadeAgendado() + ":" + h.getValorAgendado() + " " + h.getQuantidadeTotal() + ":"
                        + h.getValorTotal() + " " + h.getAtendimentos().size());
    }

    /**
     * The same text goes into both indicated and accepted, so either one could be the field the
     * backend stores as "Aceitou".
     */
    private static PatientServiceFrequency frequency(int id, int patient, int service, int type, String accepted) {
        PatientServiceFrequency f = new PatientServiceFrequency();
        f.id = id;
        f.patientId = patient;
        f.servicoId = service;
        f.especialidadeID = type;
        f.indicated = accepted;
        f.accepted = accepted;
        return f;
    }
}
