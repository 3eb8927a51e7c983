package com.talbero.argo.business.api;

import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

/** Stand-in for the host framework: posts one EDI transaction (an XML bean) to the domain model, and finishes a message with the entities it posted. */
public interface EdiPoster {

  HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation;

  void afterPostTransactions(EdiPostingContext inEdiPostingContext, List<Serializable> inPostedEntityGkeys) throws BizViolation;
}
