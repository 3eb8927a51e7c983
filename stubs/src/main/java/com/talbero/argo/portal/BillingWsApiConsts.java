package com.talbero.argo.portal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** Stand-in for the host framework: constants of the billing web-service API. */
public interface BillingWsApiConsts {

    DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
}
