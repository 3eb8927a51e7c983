package com.talbero.platform.business;

/** Stand-in for the host framework: TODO. */
public interface IPlatformComponent {
}
