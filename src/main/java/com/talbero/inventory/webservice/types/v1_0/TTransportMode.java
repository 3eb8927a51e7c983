/*
 * Defines five transport mode constants named value1 to value5, each a singleton registered under
 * its string in a static table. fromValue maps text back to the matching constant and rejects
 * anything else. readResolve and the identity-based equals rely on that one-instance-per-string
 * rule, while the static Axis hooks bind the class to its XML enumeration type.
 */
package com.talbero.inventory.webservice.types.v1_0;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.EnumDeserializer;
import org.apache.axis.encoding.ser.EnumSerializer;

public class TTransportMode  implements Serializable {
    private String _value_;
    /**
     * The declaration has to precede the constants, or the first constructor call would
     * dereference a null map.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected TTransportMode(String value) {
        _value_ = value;
        // The mapping is from string to constant. For example, "VESSEL" is stored as the key for
        // value3, so fromValue("VESSEL") returns value3.
        _table_.put(_value_,this);
    }

    public static final String _value1 = "TRUCK";
    public static final String _value2 = "TRAIN";
    public static final String _value3 = "VESSEL";
    public static final String _value4 = "UNKNOWN";
    public static final String _value5 = "";
    public static final TTransportMode value1 = new TTransportMode(_value1);
    public static final TTransportMode value2 = new TTransportMode(_value2);
    public static final TTransportMode value3 = new TTransportMode(_value3);
    public static final TTransportMode value4 = new TTransportMode(_value4);
    public static final TTransportMode value5 = new TTransportMode(_value5);
    public String getValue() { return _value_;}
    public static TTransportMode fromValue(String value)
          throws IllegalArgumentException {
        TTransportMode enumeration = (TTransportMode)
            _table_.get(value);
        // Any string that is not one of the five registered values, including null, ends here with
        // an exception.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static TTransportMode fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Equality is identity, which is correct only while each string has a single registered
     * instance.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Routing through fromValue means a stream carrying an unregistered value fails at
     * deserialization time.
     */
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
    public static Serializer getSerializer(
           String mechType,
           Class _javaType,
           QName _xmlType) {
        // The EnumSerializer writes an instance out using its value string.
        return new EnumSerializer(
            _javaType, _xmlType);
    }
    public static Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           QName _xmlType) {
        return new EnumDeserializer(
            _javaType, _xmlType);
    }
    // Type metadata
    private static TypeDesc typeDesc =
        new TypeDesc(TTransportMode.class);

    static {
        typeDesc.setXmlType(new QName("http://types.webservice.inventory.example/v1.0", "tTransportMode"));
    }
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
