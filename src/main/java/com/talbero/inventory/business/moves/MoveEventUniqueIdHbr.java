package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public abstract class MoveEventUniqueIdHbr extends HibernatingComponent implements Serializable  {

    /* A unique key to identify a move event in the Event Class.*/
  
  private WiMoveKindEnum mveuMoveKind;
  /**
   * The applied date, event type id and ufv are ignored by equals and hashCode.
   */
  private Date mveuAppliedDate;
  private String mveuEventTypeId;
  private UnitFacilityVisit mveuUfv;

  


		/**      
		 * Uses the move kind as the primary key.
		 */
		public Serializable getPrimaryKey()
		{
				return getMveuMoveKind();
		}

		/**
		 * Only the move kind is compared, so ids with the same move kind but a different date,
		 * event type or ufv are equal.
		 */
		public boolean equals(Object other)
		{
			if (this == other)
			{
					return true;
			}
			Object id = getMveuMoveKind();
			if (id == null)
			{
					// With a null move kind, this id equals only itself.
					return false;
			}
			if (! (other instanceof MoveEventUniqueIdHbr))
			{
					return false;
			}
	
			final MoveEventUniqueIdHbr that = (MoveEventUniqueIdHbr) other;
			return id.equals(that.getMveuMoveKind());
		}

		public int hashCode()
		{
			Object id = getMveuMoveKind();
			// Hashes the same single field equals uses, with an identity fallback when it is null.
			return id == null ? System.identityHashCode(this) : id.hashCode();
		}


		public WiMoveKindEnum getMveuMoveKind() {
			return mveuMoveKind;
		}

		protected void setMveuMoveKind(WiMoveKindEnum mveuMoveKind) {
			this.mveuMoveKind = mveuMoveKind;
		}


		public Date getMveuAppliedDate() {
			return mveuAppliedDate;
		}

		protected void setMveuAppliedDate(Date mveuAppliedDate) {
			this.mveuAppliedDate = mveuAppliedDate;
		}


		public String getMveuEventTypeId() {
			return mveuEventTypeId;
		}

		protected void setMveuEventTypeId(String mveuEventTypeId) {
			this.mveuEventTypeId = mveuEventTypeId;
		}


		public UnitFacilityVisit getMveuUfv() {
			return mveuUfv;
		}

		protected void setMveuUfv(UnitFacilityVisit mveuUfv) {
			this.mveuUfv = mveuUfv;
		}

}
