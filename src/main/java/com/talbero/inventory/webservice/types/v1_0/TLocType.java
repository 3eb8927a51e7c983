/*
 * Represents five location types as singleton objects, each recorded in a per-class static table
 * when its constant is created. Lookups by string, identity-based equality and readResolve all
 * depend on that single shared table. The Axis factories and TypeDesc expose the class as an XML
 * enumeration type.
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

public class TLocType  implements Serializable {
    private String _value_;
    /**
     * Each enum class has its own table, so "TRUCK" here and "TRUCK" in TTransportMode map to
     * distinct objects.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected TLocType(String value) {
        _value_ = value;
        // Because the constructor is protected, a subclass could register further values at run
        // time and make them resolvable through fromValue.
        _table_.put(_value_,this);
    }

    public static final String _YARD = "YARD";
    public static final String _VESSEL = "VESSEL";
    public static final String _TRUCK = "TRUCK";
    public static final String _RAILCAR = "RAILCAR";
    public static final String _TRAIN = "TRAIN";
    public static final TLocType YARD = new TLocType(_YARD);
    public static final TLocType VESSEL = new TLocType(_VESSEL);
    public static final TLocType TRUCK = new TLocType(_TRUCK);
    public static final TLocType RAILCAR = new TLocType(_RAILCAR);
    public static final TLocType TRAIN = new TLocType(_TRAIN);
    public String getValue() { return _value_;}
    public static TLocType fromValue(String value)
          throws IllegalArgumentException {
        TLocType enumeration = (TLocType)
            _table_.get(value);
        // An unknown string fails here rather than returning null, so callers never need a null
        // check on the result.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static TLocType fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Two instances holding the same string are still unequal unless they are the same registered
     * object.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * This keeps a Java-deserialized TLocType identical to its constant. If the value was never
     * registered, fromValue throws IllegalArgumentException.
     */
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
    public static Serializer getSerializer(
           String mechType,
           Class _javaType,
           QName _xmlType) {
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
        new TypeDesc(TLocType.class);

    static {
        // The static block runs after typeDesc is assigned, so the descriptor is never null when
        // Axis calls getTypeDesc.
        typeDesc.setXmlType(new QName("http://types.webservice.inventory.example/v1.0", "tLocType"));
    }
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
