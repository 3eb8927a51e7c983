package com.talbero.platform.business;

/** Stand-in for the host framework: an exportable customization component. */
public interface IPlatformComponent {
}
