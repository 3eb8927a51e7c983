package com.talbero.argo;

/** Stand-in for the host framework: the EDI vv flex fields, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiVvFlexFields {
}
