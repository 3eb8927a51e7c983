package com.talbero.framework.ulc.server.application.controller.form;

/** Stand-in for the host framework: TODO. */
public class ApiNameCreateSubmitter {
}
