package com.talbero.argo.business.ecn4;

/** Stand-in for the host framework: Ecn4BentoClient. */
public class Ecn4BentoClient {
}
