/*
 * Keeps three ventilation unit codes as singleton instances, registered by string in a static
 * table as they are constructed. fromValue and fromString resolve text to those instances,
 * readResolve keeps deserialized copies identical to them, and the Axis factories with the type
 * descriptor connect the class to its XML enumeration.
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

public class TVentUnit  implements Serializable {
    private String _value_;
    /**
     * The raw HashMap is shared by all instances of this class and is written only during
     * construction.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected TVentUnit(String value) {
        _value_ = value;
        // Building an instance always registers it, so creating one with an existing value would
        // overwrite that table entry.
        _table_.put(_value_,this);
    }

    public static final String _PERCENTAGE = "PERCENTAGE";
    public static final String _CUBIC_FT_MIN = "CUBIC_FT_MIN";
    public static final String _CUBIC_M_HOUR = "CUBIC_M_HOUR";
    public static final TVentUnit PERCENTAGE = new TVentUnit(_PERCENTAGE);
    public static final TVentUnit CUBIC_FT_MIN = new TVentUnit(_CUBIC_FT_MIN);
    public static final TVentUnit CUBIC_M_HOUR = new TVentUnit(_CUBIC_M_HOUR);
    public String getValue() { return _value_;}
    public static TVentUnit fromValue(String value)
          throws IllegalArgumentException {
        TVentUnit enumeration = (TVentUnit)
            _table_.get(value);
        // For example, "CUBIC_M_HOUR" resolves to CUBIC_M_HOUR, while "PERCENT" throws
        // IllegalArgumentException.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static TVentUnit fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * This hashes the same string that toString returns, so a given constant has a stable hash.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Returns the canonical instance so that identity comparisons keep working after Java
     * serialization.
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
        // On the way in, the Axis enum deserializer resolves text through fromString, so unknown
        // values surface as this class's exception.
        return new EnumDeserializer(
            _javaType, _xmlType);
    }
    // Type metadata
    private static TypeDesc typeDesc =
        new TypeDesc(TVentUnit.class);

    static {
        typeDesc.setXmlType(new QName("http://types.webservice.inventory.example/v1.0", "tVentUnit"));
    }
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
