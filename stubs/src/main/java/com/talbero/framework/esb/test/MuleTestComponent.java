package com.talbero.framework.esb.test;

/** Stand-in for the host framework: a test component that receives bus messages; only named by the module (no member is used). */
public class MuleTestComponent {
}
