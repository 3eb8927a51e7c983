package com.talbero.inventory.business.api;

import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.portal.IYardInventoryConstants;
import com.talbero.inventory.util.MultiComparator;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Comparators for work instructions.
 */
public class WorkInstructionComparators implements IYardInventoryConstants {
  /**
   * Holder of comparator constants only; not instantiated.
   */
  private WorkInstructionComparators() {
  }


  /**
   * The key is the unit id for an actual unit, or the TBD unit gkey as a decimal string. Keys
   * compare as strings, so gkey "10" sorts before "9". Unit ids and gkey strings are compared
   * against each other the same way.
   */
  public static final Comparator<WorkInstruction> COMPARE_BY_UNIT_ID = new Comparator<WorkInstruction>() {

    public int compare(final WorkInstruction inA, final WorkInstruction inB) {
      ValueObject unitVaoA = null;
      ValueObject unitVaoB = null;

        String naturalKeyA = null;
        String naturalKeyB = null;

        if (inA.getWiTbdUnit() == null) {
            unitVaoA = inA.getWiUfv().getUfvUnit().getValueObject();
            naturalKeyA = (String)unitVaoA.getFieldValue(UnitField.UNIT_ID);
        } else {
            unitVaoA = inA.getWiTbdUnit().getValueObject();
            naturalKeyA = ((Long)unitVaoA.getFieldValue(InventoryField.TBDU_GKEY)).toString();
        }


        if (inB.getWiTbdUnit() == null) {
            unitVaoB = inB.getWiUfv().getUfvUnit().getValueObject();
            naturalKeyB = (String)unitVaoB.getFieldValue(UnitField.UNIT_ID);
        } else {
            unitVaoB = inB.getWiTbdUnit().getValueObject();
            naturalKeyB = ((Long)unitVaoB.getFieldValue(InventoryField.TBDU_GKEY)).toString();
        }

      return naturalKeyA.compareTo(naturalKeyB);

    }
  };


    /**
     * This is a comparator for comparing work instructions based on actual sequence / sequence number.
     * If either actual sequence is null, the work instructions are treated as equal.
     * If both actual sequences are non-zero and differ, they sort by actual sequence;
     * otherwise they sort by sequence.
     * <p/>
     * Examples:
     * WI1 with sequence 1 is less than (ahead of) WI2 with sequence 2
     * WI1 with sequence 1 and actual sequence 0 is less than (ahead of) WI2 with sequence 2 and actual sequence 5
     * WI1 with sequence 1 and actual sequence 1 is less than (ahead of) WI2 with sequence 2 and actual sequence 2
     */
    public static final Comparator<WorkInstruction> COMPARE_BY_SEQUENCE_NUMBER = new Comparator<WorkInstruction>() {
        public int compare(final WorkInstruction inA, final WorkInstruction inB) {
            if (inA.getWiActualSequence() == null || inB.getWiActualSequence() == null) {
                return 0; // Will be sorted by other means, these orders are incomplete.
            }
            // Sorted by actual sequence, or by sequence if no actual sequence.
            long actualSequenceA = inA.getWiActualSequence();
            long actualSequenceB = inB.getWiActualSequence();
            // An actual sequence of 0 counts as unset. Two equal non-zero actual sequences also
            // fall through to sequence. Example: actual 5 and 5 with sequence 3 and 4 returns -1.
            if (actualSequenceA != 0 && actualSequenceB != 0) {
                if (actualSequenceA < actualSequenceB) {
                    return -1;
                } else if (actualSequenceA > actualSequenceB) {
                    return 1;
                }
            }
            long sequenceA = inA.getWiSequence();
            long sequenceB = inB.getWiSequence();
            if (sequenceA < sequenceB) {
                return -1;
            } else if (sequenceA > sequenceB) {
                return 1;
            }
            return 0;
        }
    };


    /**
     * This is a comparator for comparing work instructions based on their work queue order.
     * A WI whose queue has the lower order is less than (ahead of) the other.
     * WIs without a queue order sort last; if neither has one, 0 is returned.
     */

    public static final Comparator<WorkInstruction> COMPARE_BY_QUEUE_ORDER = new Comparator<WorkInstruction>() {

        public int compare(final WorkInstruction inA, final WorkInstruction inB) {
            // A missing queue and a queue without an order are treated alike and sort last.
            Double wqVaoA = null;
            if (inA.getWiWorkQueue() != null) {
                wqVaoA = inA.getWiWorkQueue().getWqOrder();
            }

            Double wqVaoB = null;
            if (inB.getWiWorkQueue() != null) {
                wqVaoB = inB.getWiWorkQueue().getWqOrder();
            }

            if (wqVaoA == null) {
                return (wqVaoB == null) ? 0 : 1;
            } else if (wqVaoB == null) {
                return -1;
            } else if (wqVaoA < wqVaoB) {
                return -1;
            } else if (wqVaoA > wqVaoB) {
                return 1;
            }
            return 0;
        }
    };

    /*
    * WI 1 being rehandled while WI 2 is not: WI 1 is less than (ahead of) WI 2.
    * WI 1 not being rehandled while WI 2 is: WI 1 is greater than (behind) WI 2.
    * Otherwise they are equal.
    * */

  public static final Comparator<WorkInstruction> COMPARE_IF_REHANDLED = new Comparator<WorkInstruction>() {

    public int compare(final WorkInstruction inA, final WorkInstruction inB) {
      boolean isBeingRehandledA = inA.getWiIsBeingRehandled();
      boolean isBeingRehandledB = inB.getWiIsBeingRehandled();
      if(isBeingRehandledA && !isBeingRehandledB) {
        return -1;
      } else if(!isBeingRehandledA && isBeingRehandledB) {
        return 1;
      }
      return 0;
    }
    };


    /* WI 1 prioritized while WI 2 is not: WI 1 is less than (ahead of) WI 2.
    * WI 1 not prioritized while WI 2 is: WI 1 is greater than (behind) WI 2.
    * Both prioritized: a move of an actual unit is ahead of a move of a TBD unit.
    */

  public static final Comparator<WorkInstruction> COMPARE_BY_PRIORITIZATION = new Comparator<WorkInstruction>() {

    public int compare(final WorkInstruction inA, final WorkInstruction inB) {

      boolean isPrioritizedA = inA.isPrioritized();
      boolean isPrioritizedB = inB.isPrioritized();
      if(isPrioritizedA && !isPrioritizedB) {
        return -1;
      } else if(!isPrioritizedA && isPrioritizedB) {
        return 1;
      }

      // Both work instructions are same prioritized state.  If they are prioritized,
      // then we need to see if we need to not order the MT moves before the WORKING moves.

      if (isPrioritizedA) {
        ValueObject ufvVaoA = null;
        ValueObject ufvVaoB = null;
        // A unit value object is fetched only for WIs with no TBD unit. The TBD unit is taken only
        // where no value object was fetched.
        if (inA.getWiTbdUnit() == null) {
          ufvVaoA = inA.getWiUfv().getUfvUnit().getValueObject();
        }
        if (inB.getWiTbdUnit() == null) {
          ufvVaoB = inB.getWiUfv().getUfvUnit().getValueObject();
        }
          TbdUnit tbdUnitA = ufvVaoA == null ? inA.getWiTbdUnit() : null;
          TbdUnit tbdUnitB = ufvVaoB == null ? inB.getWiTbdUnit() : null;

          // Only one is a TBD to WORKING move.  The one that is a WORKING move should be ahead in order,
          // However, we don't make this comparison if both are TBD (since there's no reason the TBD->WORKING move
          // for one ISO container would need to be ordered before any other).

          if (ufvVaoA != null && tbdUnitB != null) {
            return -1;
          } else if (ufvVaoB != null && tbdUnitA != null) {
            return 1;
          }
      }
      return 0;
    }
    };

    /**
     * Combines COMPARE_BY_QUEUE_ORDER and COMPARE_BY_SEQUENCE_NUMBER in the listed order.
     */
    @NotNull
    public static final MultiComparator<WorkInstruction> COMPARE_BY_QUEUE_THEN_SEQUENCE = new MultiComparator<WorkInstruction>(
            Arrays.asList(
                    COMPARE_BY_QUEUE_ORDER,
                    COMPARE_BY_SEQUENCE_NUMBER
            )
    );



}
