package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("deprecation")
public class CarrierVisitPositionAware {

	private CarrierVisit _cv;
	private CarrierVisit _previousCv;
	private CarrierVisit _firstCv;
	private int _position;
	

	public CarrierVisitPositionAware(CarrierVisit inCV, CarrierVisit inFirstCv, CarrierVisit inPrevCv, int inPosition) {
		_cv = inCV;
		_firstCv = inFirstCv;
		_previousCv = inPrevCv;
		_position = inPosition;	
	}

	/**
	 * Returns visits keyed by gkey. They are numbered from 0 along the next-visit chain, starting
	 * at the first visit left in the list, else at the list's first visit.
	 */
	public static Map<Long,CarrierVisitPositionAware> buildCarrierVisitPositionAware(List<CarrierVisit> inCvList){
		List<CarrierVisit> tempList = new ArrayList<CarrierVisit>(inCvList);
		// This keeps only visits that have a next visit and are no visit's next. For A->B->C only
		// A is left, which maps A=0, B=1, C=2.
		for(CarrierVisit cv : inCvList){
			if(cv.getCvNextCv() != null){
				if(cv.getCvNextCv().getCvNextCv() == null) tempList.remove(cv.getCvNextCv());
				tempList.remove(cv.getCvNextCv());
			}else
				tempList.remove(cv);
		}

		// If nothing is left, for example when no visit in the list has a next visit, the list's
		// first visit is taken as the first.
		CarrierVisit firstCv =  tempList.isEmpty() ? inCvList.get(0) : tempList.get(0);
		int i = 0;
		//First cv is i=0.  If there is a configuration where they may be an update to a finished cv then
		// it is possible that the position is wrong.  No elegant solution for this
		Map<Long,CarrierVisitPositionAware> map = new HashMap<Long, CarrierVisitPositionAware>(inCvList.size());
		map.put(firstCv.getCvGkey(), new CarrierVisitPositionAware(firstCv,firstCv,null,i++));
		CarrierVisit nextCv = firstCv.getCvNextCv();
		CarrierVisit prevCv = firstCv;
		while(nextCv != null){
			map.put(nextCv.getCvGkey(),new CarrierVisitPositionAware(nextCv,firstCv,prevCv,i++));
			prevCv = nextCv;
			nextCv = nextCv.getCvNextCv();	
		}	
		return map;
	}
	
	public CarrierVisit getCv() {
		return _cv;
	}
	
	public CarrierVisit getFirstCv(){
		return _firstCv;
	}

	public CarrierVisit getPreviousCv() {
		return _previousCv;
	}
	
	public boolean isFirst(){
		return _cv.equals(_firstCv);
	}
	
	public int getPosition(){
		return _position;
	}
	private static final Logger LOGGER = Logger.getLogger(CarrierVisitPositionAware.class);
}
