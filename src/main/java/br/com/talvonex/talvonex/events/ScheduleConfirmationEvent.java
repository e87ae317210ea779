/*
 * Bundles the outcome of a scheduling attempt with the name, address, specialty and date-time it
 * concerns. The two constructors differ only in the payload: one stores a server response and
 * leaves message null, the other stores a message and leaves response null.
 */
package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.network.ResponseWrapper;

import java.util.Calendar;
import java.util.List;

public class ScheduleConfirmationEvent {
    public boolean success;
    public String message;
    /**
     * Null when the message constructor was used, so a reader should check which of response or
     * message was set before using it.
     */
    public ResponseWrapper<List<AppointmentResult>> response;
    public String name;
    public String address;
    public String specialty;
    public Calendar dateTime;

    public ScheduleConfirmationEvent(boolean success, ResponseWrapper<List<AppointmentResult>> response, String name, String address, String specialty, Calendar dateTime) {
        this.success = success;
        this.response = response;
        this.name = name;
        this.address = address;
        this.specialty = specialty;
        this.dateTime = dateTime;
    }

    public ScheduleConfirmationEvent(boolean success, String message, String name, String address, String specialty, Calendar dateTime) {
        this.success = success;
        this.message = message;
        this.name = name;
        this.address = address;
        this.specialty = specialty;
        this.dateTime = dateTime;
    }
}
