package com.talbero.framework.presentation.view;

import com.ulcjava.base.application.util.ULCIcon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/** Stand-in for the host framework: the name (resource path) of an icon; getIcon() loads it if shipped. */
public class IconId implements Serializable {
    private final String _name;

    protected IconId(String inName) {
        _name = inName;
    }

    public static IconId getInstance(String inName) {
        return new IconId(inName);
    }

    public String getName() {
        return _name;
    }

    /** The icon of the resource of that name, or an empty icon when no such resource ships. */
    public ULCIcon getIcon() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = _name == null ? null : IconId.class.getClassLoader().getResourceAsStream(_name.startsWith("/") ? _name.substring(1) : _name);
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            } catch (IOException e) {
                bytes.reset();
            }
        }
        return new ULCIcon(bytes.toByteArray());
    }

    public boolean equals(Object inOther) {
        return inOther instanceof IconId && String.valueOf(_name).equals(String.valueOf(((IconId) inOther)._name));
    }

    public int hashCode() {
        return String.valueOf(_name).hashCode();
    }

    public String toString() {
        return _name;
    }
}
