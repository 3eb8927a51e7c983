/*
 * Models a fixed set of six category codes as shared singleton instances, each stored in a static
 * table under its string as the constants are built. Text is turned back into an instance through
 * fromValue, and Java deserialization goes through the same lookup. Static factories and a type
 * descriptor let Axis bind the class to its XML enumeration type.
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

public class TCategory  implements Serializable {
    private String _value_;
    /**
     * This must stay declared above the constants. Static fields initialise in textual order, so
     * moving it below them would leave it null when the constructors call put.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected TCategory(String value) {
        _value_ = value;
        // Registration is what makes fromValue work. A second instance built with a value already
        // in use would replace the earlier entry.
        _table_.put(_value_,this);
    }

    public static final String _IMPORT = "IMPORT";
    public static final String _STORAGE = "STORAGE";
    public static final String _EXPORT = "EXPORT";
    public static final String _TRANSSHIP = "TRANSSHIP";
    public static final String _THROUGH = "THROUGH";
    public static final String _DOMESTIC = "DOMESTIC";
    public static final TCategory IMPORT = new TCategory(_IMPORT);
    public static final TCategory STORAGE = new TCategory(_STORAGE);
    public static final TCategory EXPORT = new TCategory(_EXPORT);
    public static final TCategory TRANSSHIP = new TCategory(_TRANSSHIP);
    public static final TCategory THROUGH = new TCategory(_THROUGH);
    public static final TCategory DOMESTIC = new TCategory(_DOMESTIC);
    public String getValue() { return _value_;}
    public static TCategory fromValue(String value)
          throws IllegalArgumentException {
        TCategory enumeration = (TCategory)
            _table_.get(value);
        // This also covers null, since no null key is ever registered. For example,
        // fromValue("EXPORT") returns EXPORT, while fromValue("export") throws.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static TCategory fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity comparison is enough because each value has exactly one registered instance.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Replaces a deserialized copy with the registered instance, so == and equals keep holding
     * after a round trip.
     */
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
    public static Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           QName _xmlType) {
        // mechType is ignored, so every caller gets the same kind of serializer.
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
        new TypeDesc(TCategory.class);

    static {
        typeDesc.setXmlType(new QName("http://types.webservice.inventory.example/v1.0", "tCategory"));
    }
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
