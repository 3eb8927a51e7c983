package com.talbero.argo.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionResponse;

/** Stand-in for the host framework: the answer of a custom extension call (status and messages as any extension response). */
public class ArgoExtensionResponse extends AbstractExtensionResponse {
}
