/*
 * Exercises the duplicate move number detection of a unit yard visit against in-memory work
 * instructions. Helpers build lists of stub work instructions with chosen move numbers, append
 * extra ones that repeat existing numbers, and keep each list sorted by move number before it goes
 * to the detector. The returned map from move number to work instruction gkeys is checked for its
 * key count and list sizes. The logging message built from that map is checked for being null or
 * non-null.
 */
package com.talbero.inventory.business.units;

import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UnitYardVisitSaTestSuite extends TestCase
{

	public UnitYardVisitSaTestSuite()
	{
		super();
	}

	public void testGetWisInMoveChainWithDupeMoveNumbers()
	{
		// Various test case scenarios

		UnitYardVisit unitYardVisit = new UnitYardVisit();
		// Move numbers 0 to 9 are each used once, so no key should be reported.
		int noInitialWis = 10;
		List<WorkInstruction> wis = createWiListSorted(noInitialWis);
		Map<Double, List<Long>> dupes = unitYardVisit.getWisInMoveChainWithDupeMoveNums(wis);
		assertTrue(dupes.isEmpty());

		// Now add a few wis with duplicate move numbers
		int noDupeWis = 5;
		// Adds move numbers 0 to 4 once more, giving 15 entries in which five numbers occur twice.
		wis = addWisWithDupeMoveNumsToWiListSorted(wis, noDupeWis);
		assertEquals(noInitialWis + noDupeWis, wis.size());
		dupes = unitYardVisit.getWisInMoveChainWithDupeMoveNums(wis);
		assertFalse(dupes.isEmpty());
		assertEquals(noDupeWis, dupes.keySet().size());
		for (Double moveNum : dupes.keySet())
		{
			List<Long> wiGkeys = dupes.get(moveNum);
			assertEquals(2, wiGkeys.size());
		}

		// Now add a few more dupes in the mix to check that the counts increase
		int noDupeWis1 = 3;
		int noDupesAtPosition = 2;
		// Adds move numbers 0, 1 and 2 twice each, which is six more entries for 21 in total.
		// Those numbers now occur four times while 3 and 4 still occur twice, so the key count
		// stays at five.
		wis = addWisWithDupeMoveNumsToWiListSorted(wis, noDupeWis1, noDupesAtPosition);
		assertEquals(noInitialWis + noDupeWis + noDupeWis1 * noDupesAtPosition, wis.size());
		dupes = unitYardVisit.getWisInMoveChainWithDupeMoveNums(wis);
		assertFalse(dupes.isEmpty());
		assertEquals(noDupeWis, dupes.keySet().size());
		for (Double moveNum : dupes.keySet())
		{
			List<Long> wiGkeys = dupes.get(moveNum);
			// Keys 0 to 2 fall under this bound, so each must carry four gkeys.
			if (moveNum <= noDupesAtPosition)
			{
				assertEquals(2 + noDupesAtPosition, wiGkeys.size());
			}
			else
			{
				assertEquals(2, wiGkeys.size());
			}
		}
	}

	public void testCreateDupeWiMoveNumLoggingMessage()
	{
		UnitYardVisit unitYardVisit = new UnitYardVisit();
		// An empty map must give a null message, and so must the map built from a list without
		// repeated move numbers.
		String logMsg = unitYardVisit.createDupeWiMoveNumLoggingMessage(Collections.EMPTY_MAP);
		assertNull(logMsg);

		int noInitialWis = 10;
		List<WorkInstruction> wis = createWiListSorted(noInitialWis);
		logMsg = unitYardVisit.createDupeWiMoveNumLoggingMessage(unitYardVisit.getWisInMoveChainWithDupeMoveNums(wis));
		assertNull(logMsg);

		// Now update the input wi list so that a few wis have duplicate move numbers
		int noDupeWis = 5;
		wis = addWisWithDupeMoveNumsToWiListSorted(wis, noDupeWis);
		logMsg = unitYardVisit.createDupeWiMoveNumLoggingMessage(unitYardVisit.getWisInMoveChainWithDupeMoveNums(wis));
		assertNotNull(logMsg);
		LOGGER.info(logMsg);
	}

	private List<WorkInstruction> addWisWithDupeMoveNumsToWiListSorted(List<WorkInstruction> inOutWis, int inNoDupeWis)
	{
		return addWisWithDupeMoveNumsToWiListSorted(inOutWis, inNoDupeWis, 1);
	}

	/**
	 * For each move number from 0 to inNoDupeWis minus one, appends inRepeatCountForSameMoveNum
	 * work instructions. It changes and re-sorts the given list in place and returns that same
	 * list.
	 */
	private List<WorkInstruction> addWisWithDupeMoveNumsToWiListSorted(List<WorkInstruction> inOutWis, int inNoDupeWis, int inRepeatCountForSameMoveNum)
	{
		for (int j = 0; j < inNoDupeWis; j++)
		{
			// add multiple wis with same move number
			for (int k = 0; k < inRepeatCountForSameMoveNum; k++)
			{
				inOutWis.add(createWorkInstruction(new Double(j)));
			}
		}
		sortWiList(inOutWis);
		return inOutWis;
	}

	private List<WorkInstruction> createWiListSorted(int noInitialWis)
	{
		List<WorkInstruction> wis = new ArrayList<WorkInstruction>();
		for (int i = 0; i < noInitialWis; i++)
		{
			wis.add(createWorkInstruction(new Double(i)));
		}
		sortWiList(wis);
		return wis;
	}

	private WorkInstruction createWorkInstruction(@NotNull Double inMoveNum)
	{
		// The gkey is taken from the clock, so several stubs may share one value; the assertions
		// only count gkeys per move number.
		return new WorkInstructionStub(inMoveNum, new Long(System.currentTimeMillis()));
	}

	/**
	 * Fills only the move number and gkey, the values these tests use, through the inherited
	 * setters.
	 */
	private class WorkInstructionStub extends WorkInstruction
	{
		public WorkInstructionStub(@NotNull Double inMoveNum, @NotNull Long inGkey)
		{
			super();
			setWiMoveNumber(inMoveNum);
			setWiGkey(inGkey);
		}
	}

	private void sortWiList(List<WorkInstruction> inWis)
	{
		// Orders by the double value of the move number. Collections.sort is stable, so work
		// instructions with equal move numbers keep the order in which they were added.
		Collections.sort(inWis, new Comparator<WorkInstruction>()
		{
			public int compare(WorkInstruction inWi1, WorkInstruction inWi2)
			{
				return inWi1.getWiMoveNumber().doubleValue() < inWi2.getWiMoveNumber().doubleValue() ? -1 :
						inWi1.getWiMoveNumber().doubleValue() > inWi2.getWiMoveNumber().doubleValue() ? 1 : 0;
			}
		});
	}


	private static final Logger LOGGER = Logger.getLogger(UnitYardVisitSaTestSuite.class);
}
