package com.talbero.framework.presentation.variforms.api;

/** Stand-in for the host framework: TODO. */
public class Variform {
}
