/*
 * Immutable holder for the outcome of a twin check: a result flag, whether the container is the
 * forward one of the pair, and the yard twin-lift status. The fields are final and
 * package-visible, set once in the constructor, and only read back afterwards.
 */
package com.talbero.inventory.business.moves;

import com.talbero.inventory.business.atoms.TwinLiftInYardStatusEnum;

import org.jetbrains.annotations.NotNull;

public class TwinCheckParams {
  final Boolean _result;
  final Boolean _isForwardCntrOfPair;
  final TwinLiftInYardStatusEnum _canWIBeTwinLiftedInYard;

  public TwinCheckParams(@NotNull Boolean inResult, @NotNull Boolean inIsForwardCntrOfPair, @NotNull TwinLiftInYardStatusEnum inCanWIBeTwinLiftedInYard) {
    _result = inResult;
    _isForwardCntrOfPair = inIsForwardCntrOfPair;
    _canWIBeTwinLiftedInYard = inCanWIBeTwinLiftedInYard;
  }

  public Boolean getResult() {
    return _result;
  }

  public Boolean isForwardCntrOfPair() {
    return _isForwardCntrOfPair;
  }

  public TwinLiftInYardStatusEnum getCanWIBeTwinLiftedInYard() {
    return _canWIBeTwinLiftedInYard;
  }
}
