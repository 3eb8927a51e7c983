package com.talbero.community.bento.datatypes;

/** Stand-in for the host framework: TODO. */
public class Point3D {
}
