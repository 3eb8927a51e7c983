package com.talbero.argo.business.api;

import com.talbero.argo.business.portal.EdiExtractDao;

/** Stand-in for the host framework: an EDI exporter: fills the extract with the XML of what it exports. */
public interface IEdiExporter {

  void produceXml(EdiExtractDao inEdiExtractDao);
}
