/*
 * Holds four freight kind codes as singleton instances registered by string in a static table.
 * Callers resolve incoming text through fromValue or fromString, and Axis uses the static
 * factories and type descriptor to map the class to its XML enumeration.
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

public class TFreightKind  implements Serializable {
    private String _value_;
    /**
     * The table is filled only by the constructor calls below, so it must be initialised before
     * them in textual order.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected TFreightKind(String value) {
        _value_ = value;
        // The key is the exact string, with no trimming or case folding.
        _table_.put(_value_,this);
    }

    public static final String _FCL = "FCL";
    public static final String _MTY = "MTY";
    public static final String _BBK = "BBK";
    public static final String _LCL = "LCL";
    public static final TFreightKind FCL = new TFreightKind(_FCL);
    public static final TFreightKind MTY = new TFreightKind(_MTY);
    public static final TFreightKind BBK = new TFreightKind(_BBK);
    public static final TFreightKind LCL = new TFreightKind(_LCL);
    public String getValue() { return _value_;}
    public static TFreightKind fromValue(String value)
          throws IllegalArgumentException {
        TFreightKind enumeration = (TFreightKind)
            _table_.get(value);
        // For example, "LCL" yields LCL, while "lcl", an empty string or null all throw without a
        // message.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static TFreightKind fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * The hash is derived from the value string, which stays consistent with identity equals
     * because equal objects are the same object.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Without this, deserialization would create a fresh object that equals no constant.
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
        // Like the serializer factory, this ignores mechType and builds a new object on each call.
        return new EnumDeserializer(
            _javaType, _xmlType);
    }
    // Type metadata
    private static TypeDesc typeDesc =
        new TypeDesc(TFreightKind.class);

    static {
        typeDesc.setXmlType(new QName("http://types.webservice.inventory.example/v1.0", "tFreightKind"));
    }
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
