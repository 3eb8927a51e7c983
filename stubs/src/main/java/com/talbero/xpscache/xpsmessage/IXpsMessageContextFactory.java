package com.talbero.xpscache.xpsmessage;

import com.talbero.argo.business.model.Yard;

/** Stand-in for the host framework: gives the XPS messaging context of a yard (bean "xpsMessageContextFactory"). */
public interface IXpsMessageContextFactory {
  IXpsMessageContext getXpsMessageContextForYard(Yard inYard);

  IXpsMessageContext getXpsMessageContextForYard(Long inYardGkey);

  void reload();
}
