/*
 * Creates, loads and finds a unit's yard visits, and reads the work instructions that point at a
 * visit as a list ordered by move number. getUyvWiList runs the only query for instructions. The
 * next and last instruction, the next position and the sorted move chain all come from a fresh
 * call to it, so each call queries again. To check for duplicate move numbers, pass that list to
 * getWisInMoveChainWithDupeMoveNums, then pass its map to createDupeWiMoveNumLoggingMessage.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The part of a unit facility visit spent in one yard; the work instructions that move the unit in
 * that yard hang off it (their move chain).
 */
public class UnitYardVisit extends UnitYardVisitHbr implements IArchiveable {

  /**
   * The facility visit and the yard are set before the save, so the saved row has both.
   */
  public static UnitYardVisit create(UnitFacilityVisit inUfv, Yard inYard) {
    UnitYardVisit uyv = new UnitYardVisit();
    uyv.setUyvUfv(inUfv);
    uyv.setUyvYard(inYard);
    HibernateApi.getInstance().save(uyv);
    return uyv;
  }

  /**
   * Like findByGkey, this returns null for a null gkey without asking persistence; hydrate goes
   * through load, findByGkey through get.
   */
  public static UnitYardVisit hydrate(Serializable inGkey) {
    return inGkey == null ? null : (UnitYardVisit) HibernateApi.getInstance().load(UnitYardVisit.class, inGkey);
  }

  public static UnitYardVisit findByGkey(Serializable inGkey) {
    return inGkey == null ? null : (UnitYardVisit) HibernateApi.getInstance().get(UnitYardVisit.class, inGkey);
  }

  /** The yard visit with the pkey in the yard with the gkey. */
  public static UnitYardVisit findByPkey(Serializable inYardGkey, Serializable inPkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("UnitYardVisit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("uyvPkey"), inPkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("uyvYard.yrdGkey"), inYardGkey));
    // When more than one visit matches, the first one the query returns is used.
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    return list.isEmpty() ? null : (UnitYardVisit) list.get(0);
  }

  /** The work instructions of this yard visit in move-number order. */
  public List<WorkInstruction> getUyvWiList() {
    List<WorkInstruction> wis = new ArrayList<WorkInstruction>();
    // A visit without a gkey (not yet saved) gets an empty list and runs no query.
    if (getUyvGkey() != null) {
      DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
          .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("wiUyv"), getUyvGkey()));
      for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
        wis.add((WorkInstruction) o);
      }
    }
    Collections.sort(wis, new Comparator<WorkInstruction>() {
      public int compare(WorkInstruction inA, WorkInstruction inB) {
        // A missing move number sorts as 0: moves null, 2.0 and -1.0 come out as -1.0, null, 2.0.
        // The sort is stable, so equal numbers keep the query's order.
        Double a = inA.getWiMoveNumber() == null ? 0d : inA.getWiMoveNumber();
        Double b = inB.getWiMoveNumber() == null ? 0d : inB.getWiMoveNumber();
        return a.compareTo(b);
      }
    });
    return wis;
  }

  public List<WorkInstruction> getSortedMoveChain() {
    return getUyvWiList();
  }

  public WorkInstruction getNextWorkInstruction() {
    List<WorkInstruction> wis = getUyvWiList();
    // The next instruction is the one with the lowest move number, and the last is the one with
    // the highest.
    return wis.isEmpty() ? null : wis.get(0);
  }

  public WorkInstruction getLastWorkInstruction() {
    List<WorkInstruction> wis = getUyvWiList();
    return wis.isEmpty() ? null : wis.get(wis.size() - 1);
  }

  public LocPosition getNextWiPosition() {
    WorkInstruction wi = getNextWorkInstruction();
    return wi == null ? null : wi.getWiToPosition();
  }

  /** The move numbers taken by more than one of the work instructions, with their gkeys. */
  public Map<Double, List<Long>> getWisInMoveChainWithDupeMoveNums(List<WorkInstruction> inWis) {
    Map<Double, List<Long>> byNumber = new TreeMap<Double, List<Long>>();
    for (WorkInstruction wi : inWis) {
      // Instructions without a move number are never reported as duplicates.
      if (wi.getWiMoveNumber() == null) {
        continue;
      }
      List<Long> gkeys = byNumber.get(wi.getWiMoveNumber());
      if (gkeys == null) {
        gkeys = new ArrayList<Long>();
        byNumber.put(wi.getWiMoveNumber(), gkeys);
      }
      gkeys.add(wi.getWiGkey());
    }
    // The TreeMap keeps move numbers ascending: moves 1, 2, 2 and 3 with gkeys 10, 11, 12 and 13
    // give {2.0=[11, 12]}.
    Map<Double, List<Long>> dupes = new TreeMap<Double, List<Long>>();
    for (Map.Entry<Double, List<Long>> e : byNumber.entrySet()) {
      if (e.getValue().size() > 1) {
        dupes.put(e.getKey(), e.getValue());
      }
    }
    return dupes;
  }

  public String createDupeWiMoveNumLoggingMessage(Map<Double, List<Long>> inDupes) {
    // For the map above and gkey 5, the message reads "UYV 5 has work instructions with duplicate
    // move numbers: 2.0=[11, 12]".
    StringBuilder sb = new StringBuilder("UYV ").append(getUyvGkey()).append(" has work instructions with duplicate move numbers:");
    for (Map.Entry<Double, List<Long>> e : inDupes.entrySet()) {
      sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
    }
    return sb.toString();
  }

  public Class getArchiveClass() {
    return ArchiveUnitYardVisit.class;
  }

  /**
   * Every yard visit is archived, into ArchiveUnitYardVisit.
   */
  public boolean doArchive() {
    return true;
  }
}
