package com.talbero.community.bento;

/** Stand-in for the host framework: TODO. */
public class BentoInstant {
}
