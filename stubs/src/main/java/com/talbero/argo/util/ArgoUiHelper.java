package com.talbero.argo.util;

import com.ulcjava.base.application.util.ULCIcon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the host framework: loads an icon, the class-path image base path + suffix + ".png"; null when there is none. */
public class ArgoUiHelper {

    private ArgoUiHelper() {
    }

    public static Object getIcon(StringBuffer inBasePath, String inSuffix) {
        String path = inBasePath + inSuffix + ".png";
        InputStream in = ArgoUiHelper.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            in.close();
            return new ULCIcon(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
