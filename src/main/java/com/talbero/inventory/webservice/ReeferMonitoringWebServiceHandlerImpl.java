package com.talbero.inventory.webservice;

public class ReeferMonitoringWebServiceHandlerImpl {
}
