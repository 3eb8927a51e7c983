package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import org.apache.commons.lang.ObjectUtils;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public abstract class MoveEventUniqueIdHbr extends HibernatingComponent implements Serializable  {

    /* A unique key to identify a move event in the Event Class.*/
  
  private WiMoveKindEnum mveuMoveKind;
  /**
   * The applied date, event type id and ufv are compared by equals and hashCode together with the move kind.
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
		 * The move kind, date, event type and ufv are all compared, so ids that differ in any of them
		 * are not equal.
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
			return id.equals(that.getMveuMoveKind())
					&& ObjectUtils.equals(getMveuAppliedDate(), that.getMveuAppliedDate())
					&& ObjectUtils.equals(getMveuEventTypeId(), that.getMveuEventTypeId())
					&& ObjectUtils.equals(getMveuUfv(), that.getMveuUfv());
		}

		public int hashCode()
		{
			Object id = getMveuMoveKind();
			// Hashes the same fields equals uses, with an identity fallback when the move kind is null.
			if (id == null)
			{
					return System.identityHashCode(this);
			}
			int result = id.hashCode();
			result = 31 * result + ObjectUtils.hashCode(getMveuAppliedDate());
			result = 31 * result + ObjectUtils.hashCode(getMveuEventTypeId());
			result = 31 * result + ObjectUtils.hashCode(getMveuUfv());
			return result;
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
