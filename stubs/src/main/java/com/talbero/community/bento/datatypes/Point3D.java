package com.talbero.community.bento.datatypes;

import java.io.Serializable;

/** Stand-in for the host framework: a point in space (PDS coordinates); the module only passes it along. */
public class Point3D implements Serializable {
}
