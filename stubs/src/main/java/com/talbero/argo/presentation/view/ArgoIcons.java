/*
 * Constant icon ids, each from IconId.getInstance with a path.
 */
package com.talbero.argo.presentation.view;

import com.talbero.framework.presentation.view.IconId;

/** Stand-in for the host framework: icons of the terminal screens. */
public class ArgoIcons {
    public static final IconId BUNDLE_20_64x64_NORMAL = IconId.getInstance("icons/bundle-20-64x64.png");
    public static final IconId CUBES_16x16_NORMAL = IconId.getInstance("icons/cubes-16x16.png");
    public static final IconId EQUIPMENT_ORDER_87x53_NORMAL = IconId.getInstance("icons/equipment-order-87x53.png");
    public static final IconId WARNING_16x16_NORMAL = IconId.getInstance("icons/warning-16x16.png");
}
