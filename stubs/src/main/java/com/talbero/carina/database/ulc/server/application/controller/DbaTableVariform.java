package com.talbero.carina.database.ulc.server.application.controller;

/** Stand-in for the host framework: TODO. */
public class DbaTableVariform {
}
