package com.talbero.services.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: the form that records a service event; behaves as the default form. */
public class RecordEventFormController extends ArgoDefaultFormController {

  /** The entities the event is recorded for (the "source" attribute), empty when none were given. */
  protected List<Serializable> getSource() {
    List<Serializable> source = (List<Serializable>) getAttribute("source");
    return source == null ? new ArrayList<Serializable>() : source;
  }
}
