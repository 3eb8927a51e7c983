package com.talbero.argo.presentation;

import com.talbero.framework.presentation.lovs.key.LovKey;

import java.io.Serializable;

/** Stand-in for the host framework: the list of the ports of a carrier visit's itinerary. */
public class ItineraryLovKey implements LovKey {
    private final Serializable _cvGkey;
    private final String _kind;

    public ItineraryLovKey(Serializable inCvGkey, String inKind) {
        _cvGkey = inCvGkey;
        _kind = inKind;
    }

    public Serializable getCvGkey() {
        return _cvGkey;
    }

    public String getKey() {
        return "argoLov.itinerary." + _kind;
    }

    public String getFilter() {
        return null;
    }
}
