/*
 * Stand-in for the TalvoNex REST backend, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) on 127.0.0.1 that serves the endpoints of network/IBackendAPI
 * under both base paths ("/app/..." and "/Login/..."). Its state lives in memory, loaded from
 * seed.json, and every answer is computed from the request and that state.
 * Tests: server = BackendServer.start(); System.setProperty("talvonex.backend", server.url());
 */
package talvonex.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter D_DASH = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter DHM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final String[] WEEK = {"Segunda", "Terca", "Quarta", "Quinta", "Sexta", "Sabado", "Domingo"};
    private static final String[] APPOINTMENT = {"ID", "Status", "Cliente", "Paciente", "PacienteID", "ProfissionalNome",
            "Especialidade", "EspecialidadeID", "Data", "Detalhe", "ValorRepasse", "Endereco", "EnderecoID",
            "Complemento", "HoraInicio", "HoraFim", "Servico", "ServicoID", "LatitudeCliente", "LongitudeCliente", "EmAtendimento"};
    private static final String[] HISTORY = {"Data", "HoraInicio", "HoraFim", "Servico", "Observacoes", "ValorRepasse"};
    private static final String[] REQUESTS = {"solicitacoesPendentes", "solicitacoesAceitas", "solicitacoesNegadas"};

    private final JsonObject state;
    private final HttpServer http;
    private final ExecutorService pool;

    /** An answer with Success false: HTTP code and message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(JsonObject state) throws IOException {
        this.state = state;
        resolveSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // started from a daemon thread, so its dispatcher thread is a daemon too and can't hold the JVM
        Thread starter = new Thread(http::start, "backend-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Binds 127.0.0.1 on a free port, with a fresh state loaded from seed.json. */
    public static BackendServer start() throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            return new BackendServer(GSON.fromJson(r, JsonObject.class));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state (requests are served while holding its lock). */
    public JsonObject state() {
        return state;
    }

    /** Issues a valid token for the professional with this cpf, as login does. */
    public String tokenFor(String cpf) {
        synchronized (state) {
            if (!cpf.equals(s(prof(), "Cpf"))) throw new IllegalArgumentException("Unknown cpf " + cpf);
            String token = UUID.randomUUID().toString();
            state.getAsJsonObject("tokens").addProperty(token, cpf);
            return token;
        }
    }

    /** Day offsets ("Dia") become dates; ids become the display fields. */
    private void resolveSeed() {
        LocalDate today = LocalDate.now();
        for (JsonObject p : objs("pacientes"))
            for (JsonElement e : p.getAsJsonArray("Enderecos")) {
                JsonObject ad = e.getAsJsonObject();
                put(ad, "PacienteID", i(p, "ID"), "Cidade", byId(arr("cidades"), i(ad, "CidadeID")), "Estado", byId(arr("estados"), i(ad, "EstadoID")));
            }
        for (JsonObject a : objs("atendimentos")) {
            int d = a.remove("Dia").getAsInt();
            LocalDate day = today.plusDays(d);
            // appointments stay in the current month: an offset that would leave it counts backwards
            if (day.getMonthValue() != today.getMonthValue()) day = today.minusDays(d);
            fill(put(a, "Data", day.format(D), "EmAtendimento", false));
        }
        for (JsonObject h : objs("historico")) h.addProperty("Data", today.plusDays(h.remove("Dia").getAsInt()).format(D));
        for (String list : REQUESTS)
            for (JsonObject r : objs(list)) {
                LocalDate day = today.plusDays(r.remove("Dia").getAsInt());
                JsonObject ad = address(i(fill(r), "EnderecoID"));
                put(r, "Data", day.format(D), "DataExpiracaoSolicitacao", day.atTime(LocalTime.parse(s(r, "HoraInicio"))).format(DHM),
                        "Especialidade", s(r, "Servico"), "LatitudeCliente", s(ad, "Latitude"), "LongitudeCliente", s(ad, "Longitude"));
            }
    }

    /** Patient, address and service fields of an appointment or request, from its EnderecoID and TipoAtendimentoID. */
    private JsonObject fill(JsonObject o) {
        JsonObject ad = address(i(o, "EnderecoID")), p = byId(arr("pacientes"), i(ad, "PacienteID"));
        JsonObject type = serviceType(i(o, "TipoAtendimentoID")), specialty = specialtyOf(i(type, "ID"));
        if (!o.has("ValorRepasse")) o.add("ValorRepasse", type.get("ValorRepasse"));
        return put(o, "PacienteID", i(p, "ID"), "Paciente", s(p, "Nome"), "Cliente", s(p, "Cliente"),
                "Endereco", addressText(ad), "Complemento", s(ad, "Complemento"),
                "LatitudeCliente", Double.parseDouble(s(ad, "Latitude")), "LongitudeCliente", Double.parseDouble(s(ad, "Longitude")),
                "Servico", s(specialty, "Nome"), "ServicoID", i(specialty, "ID"), "Especialidade", s(type, "Nome"),
                "EspecialidadeID", i(type, "ID"), "TipoAtendimento", s(type, "Nome"), "ProfissionalNome", s(prof(), "Nome"));
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement out;
        try (InputStream in = ex.getRequestBody()) {
            List<String> path = new ArrayList<>();
            for (String part : ex.getRequestURI().getRawPath().split("/"))
                if (!part.isEmpty()) path.add(URLDecoder.decode(part.replace("+", "%2B"), UTF_8));
            if (!path.isEmpty() && (path.get(0).equals("app") || path.get(0).equals("Login"))) path.remove(0);
            String body = new String(in.readAllBytes(), UTF_8), type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> f = type != null && type.startsWith("application/x-www-form-urlencoded") ? form(body) : Map.of();
            synchronized (state) {
                out = route(ex.getRequestMethod(), path, form(ex.getRequestURI().getRawQuery()), f, body,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Fail e) {
            code = e.code;
            out = wrap(false, e.getMessage(), null);
        } catch (DateTimeException e) {
            code = 400;
            out = wrap(false, "Data ou hora inválida", null);
        } catch (RuntimeException e) {
            code = 500;
            out = wrap(false, "Erro interno: " + e, null);
        }
        byte[] bytes = GSON.toJson(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonElement route(String method, List<String> p, Map<String, String> q, Map<String, String> f, String body, String authorization) {
        String b = seg(p, 1), c = seg(p, 2);
        int n = p.size();
        switch (seg(p, 0) + (n == 1 ? "" : "/" + b)) {
            case "login": return login(f);
            case "EsqueciSenha": return resetPassword(q.get("cpf"));
            case "Configuracao/Versao": return version(f.get("Versao"));
            case "salvadevice": return saveDevice(f);
            case "financeiro/historico": return financialHistory(authorization, q.get("data"));
            case "ParalisarProfissional/Motivo": return wrap(true, null, arr("motivosParalisacao"));
            case "consultas/motivosCancelamento": return wrap(true, null, arr("motivosCancelamento"));
            case "consultas/motivosNaoReagendamento": return wrap(true, null, arr("motivosNaoReagendamento"));
            case "Agenda/Agendar": return schedule(f);
            case "Agenda/CancelarAtendimento": return cancel(f);
            case "Agenda/NaoReagendar": return notReschedule(f);
            case "Agenda/AceitarSolicitacao": return acceptRequest(f);
            case "Agenda/RecusarSolicitacao": return rejectRequest(f);
            case "Atendimento/Checkin": {
                JsonObject a = appointment(f);
                String when = f.getOrDefault("data", LocalDateTime.now().format(DT));
                put(a, "Checkin", when, "LatitudeCheckin", f.get("Latitude"), "LongitudeCheckin", f.get("Longitude"),
                        "MotivoDistanciaCheckin", f.get("motivoDistancia"), "Status", "Em atendimento", "EmAtendimento", true);
                return wrap(true, "Check-in realizado", when);
            }
            case "Atendimento/Checkout": {
                JsonObject a = appointment(f);
                String when = f.getOrDefault("data", LocalDateTime.now().format(DT));
                put(a, "Checkout", when, "NomeAssinante", f.get("nome"), "Relacionamento", f.get("relacionamento"),
                        "Assinatura", f.get("assinatura"), "LatitudeCheckout", f.get("Latitude"), "LongitudeCheckout", f.get("Longitude"),
                        "MotivoDistanciaCheckout", f.get("motivoDistancia"), "Status", "Realizado", "EmAtendimento", false);
                return wrap(true, "Checkout realizado", when);
            }
            case "Atendimento/EvolucaoPaciente":
                put(appointment(f), "Evolucao", f.get("observacoes"));
                return wrap(true, "Evolução registrada", "Evolução registrada");
            case "Atendimento/Assinar":
                put(appointment(f), "Assinatura", f.get("assinatura"));
                return wrap(true, "Assinatura registrada", "Assinatura registrada");
            case "Atendimento/FequenciaSemanal": return frequency(method, c, q, body);
            case "Atendimento/VerificarFequenciaSemanal": {
                auth(q.get("token"));
                // a weekly frequency already on record for that service and type: no frequency step (null)
                if (q.containsKey("pacienteID") && frequencyOf(num(q.get("pacienteID")), num(q.getOrDefault("servicoID", "0")),
                        num(q.getOrDefault("especialidadeID", "0"))) != null)
                    return wrap(true, "Frequência semanal já registrada", null);
                return wrap(true, null, arr("indicacoesFrequencia"));
            }
            default:
        }
        if (n == 2 && seg(p, 0).equals("ParalisarProfissional")) return pause(b, body);
        if (n == 4 && seg(p, 0).equals("Agenda")) return monthCount(b, num(c), num(p.get(3)));
        if (seg(p, 0).equals("consultas")) {
            if (n == 4 && b.equals("pacientes") && p.get(3).equals("enderecos")) {
                JsonObject pacient = byId(arr("pacientes"), num(c));
                return pacient == null ? wrap(false, "Paciente não encontrado", null) : wrap(true, null, pacient.getAsJsonArray("Enderecos"));
            }
            if (n == 4 && b.equals("especialidade") && p.get(3).equals("tiposAtendimento")) {
                JsonObject sp = byId(arr("especialidades"), num(c));
                return sp == null ? wrap(false, "Especialidade não encontrada", null) : wrap(true, null, idNames(sp.getAsJsonArray("TiposAtendimento")));
            }
            if (n == 3) {
                auth(c);
                JsonArray list = new JsonArray();
                if (b.equals("especialidades")) return wrap(true, null, idNames(arr("especialidades")));
                if (b.equals("TiposAtendimento")) {
                    for (JsonObject sp : objs("especialidades")) list.addAll(idNames(sp.getAsJsonArray("TiposAtendimento")));
                    return wrap(true, null, list);
                }
                if (b.equals("pacientes")) {
                    // the professional's patients: those with an appointment
                    for (JsonObject x : objs("pacientes")) {
                        if (objs("atendimentos").stream().noneMatch(a -> i(a, "PacienteID") == i(x, "ID"))) continue;
                        JsonObject ad = x.getAsJsonArray("Enderecos").get(0).getAsJsonObject();
                        list.add(put(pick(x, "ID", "Nome", "Cliente"), "Endereco", addressText(ad), "Complemento", s(ad, "Complemento")));
                    }
                    return wrap(true, null, list);
                }
            }
        }
        if (n >= 3 && seg(p, 0).equals("Atendimento")) return atendimento(b, p);
        throw new Fail(404, "Endpoint não encontrado: " + String.join("/", p));
    }

    /** The Atendimento/{name}/{token}/... GET endpoints. */
    private JsonElement atendimento(String name, List<String> p) {
        auth(p.get(2));
        String d = seg(p, 3);
        switch (name) {
            case "ListarConsultas": {
                String day = LocalDate.parse(d.replace('/', '-'), D_DASH).format(D);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject x : objs("atendimentos")) if (!cancelled(x) && s(x, "Data").equals(day)) list.add(x);
                list.sort(Comparator.comparing(BackendServer::at));
                JsonArray out = new JsonArray();
                for (int n = 0; n < list.size(); n++) out.add(put(appointmentJson(list.get(n)), "LinhaImpar", n % 2 == 0));
                return wrap(true, null, out);
            }
            case "VerificaDistanciaMaxima": {
                JsonObject a = byId(arr("atendimentos"), num(seg(p, 5)));
                if (a == null) return wrap(false, "Atendimento não encontrado", null);
                double meters;
                try {
                    meters = haversine(Double.parseDouble(d), Double.parseDouble(seg(p, 4)),
                            a.get("LatitudeCliente").getAsDouble(), a.get("LongitudeCliente").getAsDouble());
                } catch (NumberFormatException e) {
                    return wrap(false, "Coordenadas inválidas", null);
                }
                boolean inside = meters <= state.get("distanciaMaximaMetros").getAsDouble();
                return wrap(inside, inside ? "Distância dentro do limite" : "Distância fora do limite", Math.round(meters));
            }
            case "VerificaConclusaoAtendimento": {
                JsonObject a = byId(arr("atendimentos"), num(d));
                if (a == null) return wrap(false, "Atendimento não encontrado", null);
                // concluded when nothing of the visit is left for the device: checked out, evolution and next step recorded
                boolean done = s(a, "Status").equals("Realizado") && s(a, "Evolucao") != null && (hasLater(a) || a.has("MotivoNaoReagendamentoID")
                        || objs("paralisacoes").stream().anyMatch(x -> i(x, "PacienteID") == i(a, "PacienteID") && LocalDateTime.parse(s(x, "Data"), DT).isAfter(at(a))));
                return wrap(true, done ? "Atendimento concluído" : "Atendimento em aberto",
                        done ? "Esse atendimento já foi realizado!" : "Atendimento em aberto");
            }
            case "PossuiReagendamento": {
                JsonObject a = byId(arr("atendimentos"), num(d));
                if (a == null) return wrap(false, "Atendimento não encontrado", null);
                boolean later = hasLater(a);
                return wrap(true, later ? "Paciente possui novo agendamento" : "Paciente sem novo agendamento", String.valueOf(later));
            }
            case "Solicitacoes":
                return wrap(true, null, put(new JsonObject(), "SolicitacoesPendentes", arr(REQUESTS[0]),
                        "SolicitacoesAceitas", arr(REQUESTS[1]), "SolicitacoesNegadas", arr(REQUESTS[2])));
            case "QuantidadeSolicitacoes":
                return wrap(true, null, arr(REQUESTS[0]).size());
            case "VerificaSolicitacaoAtendimentoDisponivel": {
                JsonObject r = byKey(arr(REQUESTS[0]), "SolicitacaoID", num(d));
                return r == null ? wrap(false, "Solicitação não está mais disponível", null) : wrap(true, "Solicitação disponível", r);
            }
            default:
                throw new Fail(404, "Endpoint não encontrado: " + String.join("/", p));
        }
    }

    private JsonElement login(Map<String, String> f) {
        if (!s(prof(), "Cpf").equals(f.get("cpf")) || !s(prof(), "Senha").equals(f.get("senha")))
            return wrap(false, "CPF ou senha inválidos", null);
        return wrap(true, "Login realizado com sucesso", tokenFor(f.get("cpf")));
    }

    private JsonElement resetPassword(String cpf) {
        if (!s(prof(), "Cpf").equals(cpf)) return wrap(false, "CPF não encontrado", null);
        String email = s(prof(), "Email");
        return wrap(true, "Enviamos uma nova senha para o e-mail " + email.charAt(0) + "***" + email.substring(email.indexOf('@')), null);
    }

    private JsonElement version(String sent) {
        String[] have = (sent == null ? "0" : sent).split("\\."), min = s(state, "versaoMinima").split("\\.");
        int cmp = 0;
        for (int n = 0; n < Math.max(have.length, min.length) && cmp == 0; n++)
            cmp = Integer.compare(n < have.length ? num(have[n]) : 0, n < min.length ? num(min[n]) : 0);
        return wrap(true, cmp >= 0 ? "Versão válida" : "Há uma nova versão do aplicativo. Atualize para continuar.", cmp >= 0);
    }

    private JsonElement monthCount(String token, int month, int year) {
        auth(token);
        Map<Integer, Integer> days = new TreeMap<>();
        for (JsonObject x : inMonth(month, year)) days.merge(LocalDate.parse(s(x, "Data"), D).getDayOfMonth(), 1, Integer::sum);
        JsonArray list = new JsonArray();
        days.forEach((day, count) -> list.add(put(new JsonObject(), "Dia", day, "Quantidade", count)));
        return wrap(true, null, list);
    }

    /** One appointment at data/hora, or with recurrence one per weekday with a time for the chosen weeks; atendimentoID names the visit they follow. */
    private JsonElement schedule(Map<String, String> f) {
        auth(f.get("token"));
        JsonObject ad = address(num(f.get("localID")));
        int type = num(f.get("tipoAtendimentoID"));
        if (ad == null) return wrap(false, "Endereço não encontrado", null);
        if (serviceType(type) == null) return wrap(false, "Tipo de atendimento não encontrado", null);
        if (f.containsKey("atendimentoID") && byId(arr("atendimentos"), num(f.get("atendimentoID"))) == null)
            return wrap(false, "Atendimento não encontrado", null);
        LocalDate start = LocalDate.parse(f.getOrDefault("data", ""), D);
        List<LocalDateTime> when = new ArrayList<>();
        if ("true".equals(f.get("recorrencia"))) {
            for (int n = 0; n < 7 * num(f.get("semanasRecorrencia")); n++) {
                LocalDate day = start.plusDays(n);
                String time = f.get("HoraRecorrencia" + WEEK[day.getDayOfWeek().getValue() - 1]);
                if (time != null && !time.isEmpty()) when.add(day.atTime(LocalTime.parse(time)));
            }
            if (when.isEmpty()) return wrap(false, "Informe os dias e horários da recorrência", null);
        } else {
            when.add(start.atTime(LocalTime.parse(f.getOrDefault("hora", ""))));
        }
        JsonArray results = new JsonArray();
        int saved = 0;
        for (LocalDateTime w : when) {
            boolean ok = book(i(ad, "ID"), type, w) != null;
            if (ok) saved++;
            results.add(put(new JsonObject(), "Data", w.format(DHM), "Salvo", ok));
        }
        return wrap(saved > 0, saved > 0 ? "Agendamento realizado com sucesso" : "Horário indisponível", results);
    }

    /** Books a new appointment at that time, one hour long; null when the professional is busy then. */
    private JsonObject book(int addressId, int typeId, LocalDateTime w) {
        for (JsonObject x : objs("atendimentos"))
            if (!cancelled(x) && at(x).isBefore(w.plusHours(1)) && w.isBefore(LocalDate.parse(s(x, "Data"), D).atTime(LocalTime.parse(s(x, "HoraFim")))))
                return null;
        JsonObject a = put(new JsonObject(), "ID", nextId(arr("atendimentos")), "Detalhe", "");
        arr("atendimentos").add(a);
        return fill(put(a, "EnderecoID", addressId, "TipoAtendimentoID", typeId, "Data", w.toLocalDate().format(D),
                "HoraInicio", w.toLocalTime().toString(), "HoraFim", w.toLocalTime().plusHours(1).toString(),
                "Status", "Agendado", "EmAtendimento", false));
    }

    private JsonElement cancel(Map<String, String> f) {
        JsonObject a = appointment(f);
        int reason = num(f.get("MotivoID"));
        if (byId(arr("motivosCancelamento"), reason) == null) return wrap(false, "Motivo de cancelamento inválido", null);
        put(a, "Status", "Cancelado", "EmAtendimento", false, "MotivoCancelamentoID", reason, "DescricaoCancelamento", f.get("descricao"));
        return wrap(true, "Atendimento cancelado", "Atendimento cancelado");
    }

    private JsonElement notReschedule(Map<String, String> f) {
        JsonObject a = appointment(f);
        int reason = num(f.get("motivoNaoReagendamentoID"));
        if (byId(arr("motivosNaoReagendamento"), reason) == null) return wrap(false, "Motivo inválido", null);
        put(a, "MotivoNaoReagendamentoID", reason, "ObservacoesNaoReagendamento", f.get("observacoes"));
        return wrap(true, "Não reagendamento registrado", "Não reagendamento registrado");
    }

    private JsonElement acceptRequest(Map<String, String> f) {
        auth(f.get("token"));
        JsonObject r = byKey(arr(REQUESTS[0]), "SolicitacaoID", num(f.get("solicitacaoID")));
        if (r == null) return wrap(false, "Solicitação não está mais disponível", null);
        LocalTime t = LocalTime.parse(f.getOrDefault("horaAtendimento", ""));
        if (t.isBefore(LocalTime.parse(s(r, "HoraInicio"))) || t.isAfter(LocalTime.parse(s(r, "HoraFim"))))
            return wrap(false, "Horário fora do período disponível", null);
        JsonObject a = book(i(r, "EnderecoID"), i(r, "TipoAtendimentoID"), LocalDate.parse(s(r, "Data"), D).atTime(t));
        if (a == null) return wrap(false, "Horário indisponível", null);
        put(a, "Detalhe", s(r, "Detalhe"));
        put(r, "AtendimentoID", i(a, "ID"), "HoraAtendimento", t.toString());
        arr(REQUESTS[0]).remove(r);
        arr(REQUESTS[1]).add(r);
        return wrap(true, "Agendado com sucesso", String.valueOf(i(a, "ID")));
    }

    private JsonElement rejectRequest(Map<String, String> f) {
        auth(f.get("token"));
        JsonObject r = byKey(arr(REQUESTS[0]), "SolicitacaoID", num(f.get("solicitacaoID")));
        if (r == null) return wrap(false, "Solicitação não está mais disponível", null);
        arr(REQUESTS[0]).remove(r);
        arr(REQUESTS[2]).add(r);
        return wrap(true, "Solicitação recusada", "Solicitação recusada");
    }

    /** GET lists a patient's frequencies; POST creates one, POST .../1 updates the one with the body's ID. */
    private JsonElement frequency(String method, String update, Map<String, String> q, String body) {
        auth(q.get("token"));
        if (method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject x : objs("frequencias")) if (i(x, "PacienteID") == num(q.get("pacienteID"))) list.add(x);
            return wrap(true, null, list);
        }
        JsonObject sent = GSON.fromJson(body, JsonObject.class);
        if (update.equals("1")) {
            JsonObject x = byId(arr("frequencias"), sent.has("ID") ? i(sent, "ID") : 0);
            if (x == null) return wrap(false, "Frequência não encontrada", false);
            put(x, "Indicacao", sent.get("Indicacao"), "Aceitou", sent.get("Aceitou"));
            return wrap(true, "Frequência atualizada", true);
        }
        if (frequencyOf(i(sent, "PacienteID"), i(sent, "ServicoID"), i(sent, "ServicoEspecialidadeID")) != null)
            return wrap(false, "Frequência já cadastrada para este serviço", false);
        JsonObject type = serviceType(i(sent, "ServicoEspecialidadeID"));
        put(sent, "ID", nextId(arr("frequencias")), "ProfissionalID", i(prof(), "ID"));
        if (type != null) put(sent, "Servico", s(specialtyOf(i(type, "ID")), "Nome"), "Especialidade", s(type, "Nome"));
        arr("frequencias").add(sent);
        return wrap(true, "Frequência cadastrada", true);
    }

    private JsonElement pause(String token, String body) {
        auth(token);
        JsonObject sent = GSON.fromJson(body, JsonObject.class);
        JsonObject pacient = byId(arr("pacientes"), num(s(sent, "PacienteID")));
        if (pacient == null) return wrap(false, "Paciente não encontrado", null);
        int reason = sent.has("MotivoParalisacaoID") ? i(sent, "MotivoParalisacaoID") : 0;
        if (byId(arr("motivosParalisacao"), reason) == null) return wrap(false, "Motivo de paralisação inválido", null);
        arr("paralisacoes").add(put(new JsonObject(), "PacienteID", i(pacient, "ID"), "MotivoParalisacaoID", reason,
                "Observacao", s(sent, "Observacao"), "ProfissionalID", i(prof(), "ID"), "Data", LocalDateTime.now().format(DT)));
        return wrap(true, "Tratamento paralisado", "Tratamento paralisado");
    }

    /** FinancialHistory (not wrapped) of the month of `data`, from the month's appointments that are not cancelled. */
    private JsonElement financialHistory(String authorization, String data) {
        auth(authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null);
        LocalDate month = LocalDate.parse(data == null ? "" : data, D_DASH);
        JsonArray items = new JsonArray();
        long done = 0, open = 0;
        double doneValue = 0, openValue = 0;
        for (JsonObject x : inMonth(month.getMonthValue(), month.getYear())) {
            items.add(pick(x, "Data", "Servico", "Status", "Paciente", "HoraInicio", "HoraFim", "ValorRepasse"));
            if (s(x, "Status").equals("Realizado")) {
                done++;
                doneValue += x.get("ValorRepasse").getAsDouble();
            } else {
                open++;
                openValue += x.get("ValorRepasse").getAsDouble();
            }
        }
        return put(new JsonObject(), "Mes", month.getMonthValue(), "Ano", month.getYear(), "QuantidadeRealizado", done,
                "ValorRealizado", doneValue, "QuantidadeAgendado", open, "ValorAgendado", openValue,
                "QuantidadeTotal", done + open, "ValorTotal", doneValue + openValue, "Atendimentos", items);
    }

    private JsonElement saveDevice(Map<String, String> f) {
        String cpf = auth(f.get("userToken"));
        for (JsonObject d : objs("dispositivos")) if (s(d, "id").equals(f.get("id"))) arr("dispositivos").remove(d);
        arr("dispositivos").add(put(new JsonObject(), "Cpf", cpf, "id", f.get("id"), "pushToken", f.get("pushToken"),
                "Os", f.get("Os"), "firebase", f.get("firebase")));
        return wrap(true, "Dispositivo salvo", "Dispositivo salvo");
    }

    // ---- helpers ----

    /** An appointment as the app reads it, with its patient's history (seeded entries and earlier done visits). */
    private JsonObject appointmentJson(JsonObject a) {
        List<JsonObject> history = new ArrayList<>();
        for (JsonObject h : objs("historico")) if (i(h, "PacienteID") == i(a, "PacienteID")) history.add(h);
        for (JsonObject x : objs("atendimentos"))
            if (x != a && i(x, "PacienteID") == i(a, "PacienteID") && s(x, "Status").equals("Realizado") && at(x).isBefore(at(a)))
                history.add(put(pick(x, HISTORY), "Observacoes", s(x, "Evolucao")));
        history.sort(Comparator.comparing(BackendServer::at).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject h : history) list.add(pick(h, HISTORY));
        return put(pick(a, APPOINTMENT), "Historico", list);
    }

    /** The appointment named by the form's token and atendimentoID; unknown or cancelled ones are refused. */
    private JsonObject appointment(Map<String, String> f) {
        auth(f.get("token"));
        JsonObject a = byId(arr("atendimentos"), num(f.get("atendimentoID")));
        if (a == null || cancelled(a)) throw new Fail(200, a == null ? "Atendimento não encontrado" : "Atendimento cancelado");
        return a;
    }

    /** The cpf behind a token; HTTP 401 for an unknown one. */
    private String auth(String token) {
        JsonObject tokens = state.getAsJsonObject("tokens");
        if (token == null || !tokens.has(token)) throw new Fail(401, "Token inválido");
        return tokens.get(token).getAsString();
    }

    private List<JsonObject> inMonth(int month, int year) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : objs("atendimentos")) {
            LocalDate d = LocalDate.parse(s(x, "Data"), D);
            if (!cancelled(x) && d.getMonthValue() == month && d.getYear() == year) list.add(x);
        }
        list.sort(Comparator.comparing(BackendServer::at));
        return list;
    }

    /** Whether the patient has an appointment scheduled after a. */
    private boolean hasLater(JsonObject a) {
        return objs("atendimentos").stream().anyMatch(x -> i(x, "PacienteID") == i(a, "PacienteID")
                && s(x, "Status").equals("Agendado") && at(x).isAfter(at(a)));
    }

    private JsonObject frequencyOf(int pacient, int service, int type) {
        for (JsonObject x : objs("frequencias"))
            if (i(x, "PacienteID") == pacient && i(x, "ServicoID") == service && i(x, "ServicoEspecialidadeID") == type) return x;
        return null;
    }

    private JsonObject address(int id) {
        for (JsonObject p : objs("pacientes")) if (byId(p.getAsJsonArray("Enderecos"), id) != null) return byId(p.getAsJsonArray("Enderecos"), id);
        return null;
    }

    private JsonObject serviceType(int id) {
        JsonObject sp = specialtyOf(id);
        return sp == null ? null : byId(sp.getAsJsonArray("TiposAtendimento"), id);
    }

    private JsonObject specialtyOf(int typeId) {
        for (JsonObject sp : objs("especialidades")) if (byId(sp.getAsJsonArray("TiposAtendimento"), typeId) != null) return sp;
        return null;
    }

    private JsonObject prof() {
        return state.getAsJsonObject("profissional");
    }

    private JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    private List<JsonObject> objs(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject byId(JsonArray list, int id) {
        return byKey(list, "ID", id);
    }

    private static JsonObject byKey(JsonArray list, String key, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, e.getAsJsonObject().get("ID").getAsInt());
        return max + 1;
    }

    private static JsonArray idNames(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) out.add(pick(e.getAsJsonObject(), "ID", "Nome"));
        return out;
    }

    private static String addressText(JsonObject ad) {
        return s(ad, "Logradouro") + ", " + s(ad, "Numero") + " - " + s(ad, "Bairro") + ", "
                + s(ad.getAsJsonObject("Cidade"), "Nome") + "/" + s(ad.getAsJsonObject("Estado"), "Sigla");
    }

    private static boolean cancelled(JsonObject a) {
        return s(a, "Status").equals("Cancelado");
    }

    private static LocalDateTime at(JsonObject a) {
        return LocalDate.parse(s(a, "Data"), D).atTime(LocalTime.parse(s(a, "HoraInicio")));
    }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Sets key/value pairs (a null value is left out of the JSON written). */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int n = 0; n < kv.length; n += 2)
            o.add((String) kv[n], kv[n + 1] instanceof JsonElement ? (JsonElement) kv[n + 1] : GSON.toJsonTree(kv[n + 1]));
        return o;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) if (o.has(k)) c.add(k, o.get(k));
        return c;
    }

    private static JsonObject wrap(boolean success, String message, Object response) {
        return put(new JsonObject(), "Success", success, "Message", message, "Response", response);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return map;
    }

    private static int num(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Número inválido: " + value);
        }
    }

    private static String seg(List<String> p, int n) {
        return n < p.size() ? p.get(n) : "";
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }
}
