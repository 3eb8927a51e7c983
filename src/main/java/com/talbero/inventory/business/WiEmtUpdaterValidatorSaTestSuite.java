/*
 * Tests WiEmtUpdaterValidator with in-memory entities and stubbed control managers. The stubs
 * return a crane of fixed kind for any POW. The output test first builds a valid work instruction,
 * then adds a second one. For each case it changes one field of that second instruction or its
 * queue or shift, asserts failure, and restores the field, so each case isolates one rule. The
 * first instruction stays valid, so every failure comes from the change.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.control.ArgoControlManagerPea;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class WiEmtUpdaterValidatorSaTestSuite extends BaseArgoTestCase {


	public WiEmtUpdaterValidatorSaTestSuite(String inS) {
		super(inS);
	}

	public void testValidateInputPows(){

		IWiEmtUpdaterValidator validator = new WiEmtUpdaterValidator();
		List<PointOfWork> pows = new ArrayList<>();
		BizResponse br = new BizResponse();
		boolean isPowListGood;
		// An empty list is accepted without consulting the manager and adds no SEVERE message.
		isPowListGood = validator.validateInputPows(pows, br, new MockArgoControlManagerDoesNotReturnQcForPow());
		assertTrue(isPowListGood);
		assertEquals(0, br.getMessages(MessageLevel.SEVERE).size());
		assertFalse(br.hasError());
		pows.clear();
		assertTrue(pows.isEmpty());

		List<PointOfWork> pows1 = new ArrayList<>();
		PointOfWork pow = new PointOfWork();
		pow.setPointofworkGkey(new Long(1));
		pows1.add(pow);

		BizResponse br1 = new BizResponse();
		// With the QC stub, the single POW causes rejection and exactly one SEVERE message.
		isPowListGood = validator.validateInputPows(pows1, br1, new MockArgoControlManagerReturnsQcForPow());
		assertFalse(isPowListGood);
		assertEquals(1, br1.getMessages(MessageLevel.SEVERE).size());
		assertTrue(br1.hasError());
	}

	public void testValidateOutputWis(){
		IWiEmtUpdaterValidator validator = new WiEmtUpdaterValidator();

		List<WorkInstruction> wiList = new ArrayList<>();

		WorkInstruction wi1 = createFullyConstructedWiAndRelatedEntities();
		wiList.add(wi1);
		assertTrue(validator.validateOutputWis(wiList));

		WorkInstruction wi = createFullyConstructedWiAndRelatedEntities();
		Date wiOrigEmt = wi.getWiEstimatedMoveTime();
		WorkQueue origWq = wi.getWiWorkQueue();
		WorkShift origWs = origWq.getWqFirstRelatedShift();

		Long origWsDuration = origWs.getWorkshiftDuration();
		Date origWsStartTime = origWs.getWorkshiftStartTime();

		wiList.add(wi);
		// A null EMT with an active queue and no bypass must fail.
		wi.setEstimatedMoveTime(null);
		assertFalse(validator.validateOutputWis(wiList));


		// The test relies on SYSTEM_BYPASS making the work instruction count as bypassed, so the
		// null EMT is then skipped.
		wi.updateWiSuspendState(WiSuspendStateEnum.SYSTEM_BYPASS);
		assertTrue(validator.validateOutputWis(wiList));
		wi.updateWiSuspendState(WiSuspendStateEnum.NONE);
		wi.setEstimatedMoveTime(wiOrigEmt);
		// With the EMT set and no queue, the final else branch fails.
		wi.updateWiWorkQueue(null);
		assertFalse(validator.validateOutputWis(wiList));
		wi.updateWiWorkQueue(origWq);

		// An inactive queue fails too once the EMT is set.
		origWq.setActive(false);
		assertFalse(validator.validateOutputWis(wiList));
		origWq.setActive(true);


		// A missing first shift, missing duration and missing start time each fail on their own.
		origWq.updateWqFirstRelatedShift(null);
		assertFalse(validator.validateOutputWis(wiList));
		origWq.updateWqFirstRelatedShift(origWs);

		origWs.setWorkshiftDuration(null);
		assertFalse(validator.validateOutputWis(wiList));
		origWs.setWorkshiftDuration(origWsDuration);


		origWs.setWorkshiftStartTime(null);
		assertFalse(validator.validateOutputWis(wiList));
		origWs.setWorkshiftStartTime(origWsStartTime);


		Date invalidEmt = new Date(wiOrigEmt.getTime());
		// Date is lenient, so a negative minute rolls into the previous hour. The EMT ends up
		// about 10 minutes before the shift start, beyond the 5-minute tolerance.
		invalidEmt.setMinutes(origWsStartTime.getMinutes()-10);


		wi.setEstimatedMoveTime(invalidEmt);
		assertFalse(validator.validateOutputWis(wiList));
		wi.setEstimatedMoveTime(wiOrigEmt);

		wi.updateMvhsTimeDispatch(null);
		Date now = new Date();
		// Setting the hour to one before now puts the EMT roughly an hour before the shift, which
		// started at construction time, so it must fail.
		invalidEmt.setHours(now.getHours()-1);
		wi.setEstimatedMoveTime(invalidEmt);
		assertFalse(validator.validateOutputWis(wiList));

	}


	/**
	 * Builds an instruction whose EMT is one minute after the shift start. The shift lasts
	 * 10,000,000,000 ms, about 115.7 days, so the EMT sits well inside it. The active queue uses
	 * this shift, and no next shift is set.
	 */
	private WorkInstruction createFullyConstructedWiAndRelatedEntities(){

		Date wiDispatchTIme = new Date();

		Date wsStart = new Date();
		long wsDuration = 10000000000L;
		Date wsEnd = new Date(wsStart.getTime()+ wsDuration);

		int startMins =  wsStart.getMinutes();
		Date emt = new Date();
		// Minute 60 rolls into the next hour, so the EMT stays after the start either way.
		emt.setMinutes(startMins+1);
		assertTrue(emt.after(wsStart));
		assertTrue(emt.before(wsEnd));

		WorkShift ws = new WorkShift();
		ws.setWorkshiftStartTime(wsStart);
		ws.setWorkshiftDuration(10000000000L);

		WorkInstruction wi = new WorkInstruction();
		wi.setEstimatedMoveTime(emt);
		wi.updateMvhsTimeDispatch(wiDispatchTIme);
		WorkQueue wq = new WorkQueue();
		wq.setActive(true);
		wq.updateWqFirstRelatedShift(ws);
		wi.updateWiWorkQueue(wq);


		return wi;
	}




	/**
	 * Returns a QC crane for any POW, null included, which forces input rejection.
	 */
	class MockArgoControlManagerReturnsQcForPow extends ArgoControlManagerPea {

		@Override
		public Che findAssociatedCraneCheForPOW(@Nullable PointOfWork inPointOfWork) {
			Che che = new Che();
			che.updateCheKindEnum(CheKindEnum.QC);
			return che;
		}
	}

	/**
	 * Any non-QC kind passes, so AGV makes every POW acceptable.
	 */
	class MockArgoControlManagerDoesNotReturnQcForPow extends ArgoControlManagerPea{

		@Override
		public Che findAssociatedCraneCheForPOW(@Nullable PointOfWork inPointOfWork) {
			Che che = new Che();
			che.updateCheKindEnum(CheKindEnum.AGV);
			return che;
		}
	}

}
