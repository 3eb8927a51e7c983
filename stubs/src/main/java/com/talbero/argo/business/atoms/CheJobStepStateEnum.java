/*
 * Declares the job-step states as constants of an AtomizedEnum subclass, each built from a
 * description resource key and a code resource key that follow the pattern
 * "atom.CheJobStepStateEnum.<NAME>.description" and ".code". Every static lookup passes
 * CheJobStepStateEnum.class to the inherited helper of the same name and returns its result.
 * getList calls getEnumList, so it gives the same result as getEnumList, typed as a Collection.
 * getMappingClassName returns a fixed persistence class name.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CheJobStepStateEnum atom, real constants keyed by their names. */
public class CheJobStepStateEnum extends AtomizedEnum {

  public static final CheJobStepStateEnum NOJOBSTEP = new CheJobStepStateEnum("NOJOBSTEP", "atom.CheJobStepStateEnum.NOJOBSTEP.description", "atom.CheJobStepStateEnum.NOJOBSTEP.code", "", "", "");
  public static final CheJobStepStateEnum TOROWTODROPCNTR = new CheJobStepStateEnum("TOROWTODROPCNTR", "atom.CheJobStepStateEnum.TOROWTODROPCNTR.description", "atom.CheJobStepStateEnum.TOROWTODROPCNTR.code", "", "", "");
  public static final CheJobStepStateEnum ATROWTODROPCNTR = new CheJobStepStateEnum("ATROWTODROPCNTR", "atom.CheJobStepStateEnum.ATROWTODROPCNTR.description", "atom.CheJobStepStateEnum.ATROWTODROPCNTR.code", "", "", "");
  public static final CheJobStepStateEnum TOROWTOCOLLECTCNTR = new CheJobStepStateEnum("TOROWTOCOLLECTCNTR", "atom.CheJobStepStateEnum.TOROWTOCOLLECTCNTR.description", "atom.CheJobStepStateEnum.TOROWTOCOLLECTCNTR.code", "", "", "");
  public static final CheJobStepStateEnum ATROWTOCOLLECTCNTR = new CheJobStepStateEnum("ATROWTOCOLLECTCNTR", "atom.CheJobStepStateEnum.ATROWTOCOLLECTCNTR.description", "atom.CheJobStepStateEnum.ATROWTOCOLLECTCNTR.code", "", "", "");
  public static final CheJobStepStateEnum TOSHIPTODROPCNTR = new CheJobStepStateEnum("TOSHIPTODROPCNTR", "atom.CheJobStepStateEnum.TOSHIPTODROPCNTR.description", "atom.CheJobStepStateEnum.TOSHIPTODROPCNTR.code", "", "", "");
  public static final CheJobStepStateEnum LADENINSHIPBUFFERENTRY = new CheJobStepStateEnum("LADENINSHIPBUFFERENTRY", "atom.CheJobStepStateEnum.LADENINSHIPBUFFERENTRY.description", "atom.CheJobStepStateEnum.LADENINSHIPBUFFERENTRY.code", "", "", "");
  public static final CheJobStepStateEnum ATSHIPTODROPCNTR = new CheJobStepStateEnum("ATSHIPTODROPCNTR", "atom.CheJobStepStateEnum.ATSHIPTODROPCNTR.description", "atom.CheJobStepStateEnum.ATSHIPTODROPCNTR.code", "", "", "");
  public static final CheJobStepStateEnum TOSHIPTOCOLLECTCNTR = new CheJobStepStateEnum("TOSHIPTOCOLLECTCNTR", "atom.CheJobStepStateEnum.TOSHIPTOCOLLECTCNTR.description", "atom.CheJobStepStateEnum.TOSHIPTOCOLLECTCNTR.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYINSHIPBUFFERENTRY = new CheJobStepStateEnum("EMPTYINSHIPBUFFERENTRY", "atom.CheJobStepStateEnum.EMPTYINSHIPBUFFERENTRY.description", "atom.CheJobStepStateEnum.EMPTYINSHIPBUFFERENTRY.code", "", "", "");
  public static final CheJobStepStateEnum ATSHIPTOCOLLECTCNTR = new CheJobStepStateEnum("ATSHIPTOCOLLECTCNTR", "atom.CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR.description", "atom.CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR.code", "", "", "");
  public static final CheJobStepStateEnum TORAILTODROPCNTR = new CheJobStepStateEnum("TORAILTODROPCNTR", "atom.CheJobStepStateEnum.TORAILTODROPCNTR.description", "atom.CheJobStepStateEnum.TORAILTODROPCNTR.code", "", "", "");
  public static final CheJobStepStateEnum ATRAILTODROPCNTR = new CheJobStepStateEnum("ATRAILTODROPCNTR", "atom.CheJobStepStateEnum.ATRAILTODROPCNTR.description", "atom.CheJobStepStateEnum.ATRAILTODROPCNTR.code", "", "", "");
  public static final CheJobStepStateEnum TORAILTOCOLLECTCNTR = new CheJobStepStateEnum("TORAILTOCOLLECTCNTR", "atom.CheJobStepStateEnum.TORAILTOCOLLECTCNTR.description", "atom.CheJobStepStateEnum.TORAILTOCOLLECTCNTR.code", "", "", "");
  public static final CheJobStepStateEnum ATRAILTOCOLLECTCNTR = new CheJobStepStateEnum("ATRAILTOCOLLECTCNTR", "atom.CheJobStepStateEnum.ATRAILTOCOLLECTCNTR.description", "atom.CheJobStepStateEnum.ATRAILTOCOLLECTCNTR.code", "", "", "");
  public static final CheJobStepStateEnum IDLE = new CheJobStepStateEnum("IDLE", "atom.CheJobStepStateEnum.IDLE.description", "atom.CheJobStepStateEnum.IDLE.code", "", "", "");
  public static final CheJobStepStateEnum ATPARALLELBUFFER = new CheJobStepStateEnum("ATPARALLELBUFFER", "atom.CheJobStepStateEnum.ATPARALLELBUFFER.description", "atom.CheJobStepStateEnum.ATPARALLELBUFFER.code", "", "", "");
  public static final CheJobStepStateEnum LADENTOSHIP = new CheJobStepStateEnum("LADENTOSHIP", "atom.CheJobStepStateEnum.LADENTOSHIP.description", "atom.CheJobStepStateEnum.LADENTOSHIP.code", "", "", "");
  public static final CheJobStepStateEnum LADENTORAIL = new CheJobStepStateEnum("LADENTORAIL", "atom.CheJobStepStateEnum.LADENTORAIL.description", "atom.CheJobStepStateEnum.LADENTORAIL.code", "", "", "");
  public static final CheJobStepStateEnum LADENTOGRID = new CheJobStepStateEnum("LADENTOGRID", "atom.CheJobStepStateEnum.LADENTOGRID.description", "atom.CheJobStepStateEnum.LADENTOGRID.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYTOGRID = new CheJobStepStateEnum("EMPTYTOGRID", "atom.CheJobStepStateEnum.EMPTYTOGRID.description", "atom.CheJobStepStateEnum.EMPTYTOGRID.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYTOSHIP = new CheJobStepStateEnum("EMPTYTOSHIP", "atom.CheJobStepStateEnum.EMPTYTOSHIP.description", "atom.CheJobStepStateEnum.EMPTYTOSHIP.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYTORAIL = new CheJobStepStateEnum("EMPTYTORAIL", "atom.CheJobStepStateEnum.EMPTYTORAIL.description", "atom.CheJobStepStateEnum.EMPTYTORAIL.code", "", "", "");
  public static final CheJobStepStateEnum LADENTWINTOSHIP = new CheJobStepStateEnum("LADENTWINTOSHIP", "atom.CheJobStepStateEnum.LADENTWINTOSHIP.description", "atom.CheJobStepStateEnum.LADENTWINTOSHIP.code", "", "", "");
  public static final CheJobStepStateEnum LADENATSHIP = new CheJobStepStateEnum("LADENATSHIP", "atom.CheJobStepStateEnum.LADENATSHIP.description", "atom.CheJobStepStateEnum.LADENATSHIP.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYATSHIP = new CheJobStepStateEnum("EMPTYATSHIP", "atom.CheJobStepStateEnum.EMPTYATSHIP.description", "atom.CheJobStepStateEnum.EMPTYATSHIP.code", "", "", "");
  public static final CheJobStepStateEnum LADENTWINATSHIP = new CheJobStepStateEnum("LADENTWINATSHIP", "atom.CheJobStepStateEnum.LADENTWINATSHIP.description", "atom.CheJobStepStateEnum.LADENTWINATSHIP.code", "", "", "");
  public static final CheJobStepStateEnum LADENATRAIL = new CheJobStepStateEnum("LADENATRAIL", "atom.CheJobStepStateEnum.LADENATRAIL.description", "atom.CheJobStepStateEnum.LADENATRAIL.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYATRAIL = new CheJobStepStateEnum("EMPTYATRAIL", "atom.CheJobStepStateEnum.EMPTYATRAIL.description", "atom.CheJobStepStateEnum.EMPTYATRAIL.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYATBUFFERHEAP = new CheJobStepStateEnum("EMPTYATBUFFERHEAP", "atom.CheJobStepStateEnum.EMPTYATBUFFERHEAP.description", "atom.CheJobStepStateEnum.EMPTYATBUFFERHEAP.code", "", "", "");
  public static final CheJobStepStateEnum LADENINSHIPBUFFEREXIT = new CheJobStepStateEnum("LADENINSHIPBUFFEREXIT", "atom.CheJobStepStateEnum.LADENINSHIPBUFFEREXIT.description", "atom.CheJobStepStateEnum.LADENINSHIPBUFFEREXIT.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYINSHIPBUFFEREXIT = new CheJobStepStateEnum("EMPTYINSHIPBUFFEREXIT", "atom.CheJobStepStateEnum.EMPTYINSHIPBUFFEREXIT.description", "atom.CheJobStepStateEnum.EMPTYINSHIPBUFFEREXIT.code", "", "", "");
  public static final CheJobStepStateEnum LADENTOROW = new CheJobStepStateEnum("LADENTOROW", "atom.CheJobStepStateEnum.LADENTOROW.description", "atom.CheJobStepStateEnum.LADENTOROW.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYTOROW = new CheJobStepStateEnum("EMPTYTOROW", "atom.CheJobStepStateEnum.EMPTYTOROW.description", "atom.CheJobStepStateEnum.EMPTYTOROW.code", "", "", "");
  public static final CheJobStepStateEnum LADENTWINTOROW = new CheJobStepStateEnum("LADENTWINTOROW", "atom.CheJobStepStateEnum.LADENTWINTOROW.description", "atom.CheJobStepStateEnum.LADENTWINTOROW.code", "", "", "");
  public static final CheJobStepStateEnum FETCH2NDTWINTOROW = new CheJobStepStateEnum("FETCH2NDTWINTOROW", "atom.CheJobStepStateEnum.FETCH2NDTWINTOROW.description", "atom.CheJobStepStateEnum.FETCH2NDTWINTOROW.code", "", "", "");
  public static final CheJobStepStateEnum TOPULLCHASSIS = new CheJobStepStateEnum("TOPULLCHASSIS", "atom.CheJobStepStateEnum.TOPULLCHASSIS.description", "atom.CheJobStepStateEnum.TOPULLCHASSIS.code", "", "", "");
  public static final CheJobStepStateEnum TOPARKCHASSIS = new CheJobStepStateEnum("TOPARKCHASSIS", "atom.CheJobStepStateEnum.TOPARKCHASSIS.description", "atom.CheJobStepStateEnum.TOPARKCHASSIS.code", "", "", "");
  public static final CheJobStepStateEnum LADENATGRID = new CheJobStepStateEnum("LADENATGRID", "atom.CheJobStepStateEnum.LADENATGRID.description", "atom.CheJobStepStateEnum.LADENATGRID.code", "", "", "");
  public static final CheJobStepStateEnum LADENATROW = new CheJobStepStateEnum("LADENATROW", "atom.CheJobStepStateEnum.LADENATROW.description", "atom.CheJobStepStateEnum.LADENATROW.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYATGRID = new CheJobStepStateEnum("EMPTYATGRID", "atom.CheJobStepStateEnum.EMPTYATGRID.description", "atom.CheJobStepStateEnum.EMPTYATGRID.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYATROW = new CheJobStepStateEnum("EMPTYATROW", "atom.CheJobStepStateEnum.EMPTYATROW.description", "atom.CheJobStepStateEnum.EMPTYATROW.code", "", "", "");
  public static final CheJobStepStateEnum LADENTWINATROW = new CheJobStepStateEnum("LADENTWINATROW", "atom.CheJobStepStateEnum.LADENTWINATROW.description", "atom.CheJobStepStateEnum.LADENTWINATROW.code", "", "", "");
  public static final CheJobStepStateEnum FETCH2NDTWINATROW = new CheJobStepStateEnum("FETCH2NDTWINATROW", "atom.CheJobStepStateEnum.FETCH2NDTWINATROW.description", "atom.CheJobStepStateEnum.FETCH2NDTWINATROW.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYINROWTOCONTAINERPOSITION = new CheJobStepStateEnum("EMPTYINROWTOCONTAINERPOSITION", "atom.CheJobStepStateEnum.EMPTYINROWTOCONTAINERPOSITION.description", "atom.CheJobStepStateEnum.EMPTYINROWTOCONTAINERPOSITION.code", "", "", "");
  public static final CheJobStepStateEnum LADENINROWTOCARRYCHE = new CheJobStepStateEnum("LADENINROWTOCARRYCHE", "atom.CheJobStepStateEnum.LADENINROWTOCARRYCHE.description", "atom.CheJobStepStateEnum.LADENINROWTOCARRYCHE.code", "", "", "");
  public static final CheJobStepStateEnum EMPTYINROWTOCARRYCHE = new CheJobStepStateEnum("EMPTYINROWTOCARRYCHE", "atom.CheJobStepStateEnum.EMPTYINROWTOCARRYCHE.description", "atom.CheJobStepStateEnum.EMPTYINROWTOCARRYCHE.code", "", "", "");
  public static final CheJobStepStateEnum LADENINROWTOCONTAINERPLANPOSITION = new CheJobStepStateEnum("LADENINROWTOCONTAINERPLANPOSITION", "atom.CheJobStepStateEnum.LADENINROWTOCONTAINERPLANPOSITION.description", "atom.CheJobStepStateEnum.LADENINROWTOCONTAINERPLANPOSITION.code", "", "", "");
  public static final CheJobStepStateEnum SHIFTINROW = new CheJobStepStateEnum("SHIFTINROW", "atom.CheJobStepStateEnum.SHIFTINROW.description", "atom.CheJobStepStateEnum.SHIFTINROW.code", "", "", "");

  public static CheJobStepStateEnum getEnum(String inName) {
    return (CheJobStepStateEnum) getEnum(CheJobStepStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CheJobStepStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CheJobStepStateEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CheJobStepStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CheJobStepStateEnum.class);
  }

  protected CheJobStepStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCheJobStepStateEnum";
  }
}
