package com.talbero.services.ulc.server.application.view.form;

/** Stand-in for the host framework: marks the form part that shows the field updates of an event being recorded. */
public interface IRecordEventUiProcessor {
}
