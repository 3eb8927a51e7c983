package com.talbero.inventory.business.units.attach;

import com.talbero.argo.business.atoms.DataSourceEnum;

/**
 * What a link does with nodes already in the way: keeps them, swipes them out or is refused.
 */
public enum NodeSwipeRule {
  ALLOW,
  SWIPE,
  DENY;

  /**
   * For nodes already in the role on the master: kept when several are allowed, swiped when swiping is
   * allowed (never for SNX), else the link is refused.
   */
  public static NodeSwipeRule getRoleInUseValidationRule(EqLinkContext<?, ?, ?> inContext) {
    if (inContext.isMultipleNodeAllowed()) {
      return ALLOW;
    }
    return inContext.isSwipeAllowed() && !DataSourceEnum.SNX.equals(inContext.getDataSourceEnum()) ? SWIPE : DENY;
  }

  /**
   * For nodes the linked node is in use with: kept when several are allowed, swiped when swiping is
   * allowed, else the link is refused.
   */
  public static NodeSwipeRule getNodeInUseValidationRule(EqLinkContext<?, ?, ?> inContext) {
    if (inContext.isMultipleNodeAllowed()) {
      return ALLOW;
    }
    return inContext.isSwipeAllowed() ? SWIPE : DENY;
  }
}
