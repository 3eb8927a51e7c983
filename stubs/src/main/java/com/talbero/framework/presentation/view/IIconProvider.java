package com.talbero.framework.presentation.view;

import java.util.List;

/** Stand-in for the host framework: renders icons side by side as one image. */
public interface IIconProvider {
    byte[] getIconAsByteArray(List<IconId> inIcons, int inWidth, int inHeight, Object inBackground);
}
