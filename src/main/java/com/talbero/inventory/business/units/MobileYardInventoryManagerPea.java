/*
 * Turns a yard slot string into concrete yard positions: either every tier of one stack, or one
 * position per stack of a wheeled section. Both public methods first resolve the string with
 * LocPosition.createYardPosition and take the bin behind it. They downcast that bin through
 * HibernateApi to a stack or a section, then rebuild position strings from bin names. The standard
 * bin name is used for BASIC20 equipment and the alternate name for any other length.
 * getStackTiers is the shared helper that walks one stack's tier range, and both methods return
 * null when the string, bin, block, section or stack cannot be resolved.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.MobileYardInventoryManager;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MobileYardInventoryManagerPea implements MobileYardInventoryManager
{
	/**
	 * Returns the tier positions of the yard stack
	 *
	 * @param inYard     {@link Yard}
	 * @param inYardSlot {@link AbstractStack} slot string.
	 * @param inEqLength {@link EquipBasicLengthEnum}
	 * @return List of {@link LocPosition} instances of all the tier positions in the stack
	 * @throws BizViolation If a position cannot be resolved for the given yard and stack string.
	 */
	@Override
	@Nullable
	public List<LocPosition> getYardStackPositions(@NotNull Yard inYard, @NotNull String inYardSlot, @NotNull EquipBasicLengthEnum inEqLength) throws BizViolation
	{
		LocPosition yardPos = LocPosition.createYardPosition(inYard, inYardSlot, null, inEqLength, true);
		if (yardPos != null)
		{
			final AbstractBin bin = yardPos.getPosBin();
			if (bin != null)
			{

				// A stack inside a wheeled block is not used directly: its parent section's
				// lowest-column stack is used instead, so every stack of a wheeled section yields
				// the same tier list as that first column. A stack in any other block yields its
				// own tiers.
				if (AbstractBin.isBinInstanceOf(bin, AbstractStack.class))
				{
					AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);
					AbstractBlock block = BinModelHelper.getBlockFromModelBin(bin);
					if (block != null)
					{
						// The yard utility is fetched as a named bean only after a block is found,
						// because only stack bins need the wheeled-block test.
						IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
						if (yardUtils.isBlockWheeledBlock(block))
						{
							// The stack's parent bin must downcast to a section; if it does not,
							// the method falls through to null.
							AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(bin.getAbnParentBin(), AbstractSection.class);
							if (section != null)
							{
								stack = section.findStackFromColIndex(section.getMinColumn());
								if (stack != null)
								{
									return getStackTiers(inYard, stack, inEqLength);
								}
							}
						} else
						{
							if (stack != null)
							{
								return getStackTiers(inYard, stack, inEqLength);
							}
						}
					}
				} else if (AbstractBin.isBinInstanceOf(bin, AbstractSection.class))
				{
					// A section bin skips the wheeled test and always uses the stack at the
					// section's minimum column.
					AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(bin, AbstractSection.class);

					if (section != null)
					{
						AbstractStack stack = section.findStackFromColIndex(section.getMinColumn());
						if (stack != null)
						{
							return getStackTiers(inYard, stack, inEqLength);
						}
					}
				}
			}

		}
		// Reached when no tier list was built, e.g. the bin is neither a stack nor a section, or
		// the block or stack lookup returned null.
		return null;
	}

	/**
	 * Lists one position per stack owned by the section, or by the parent section when the string
	 * names a stack, in column order. With inIncludeTier the position string adds the tier named
	 * by index 1, so a bin name X whose tier 1 is named T becomes "X.T"; without it the string is
	 * the bin name alone.
	 */
	@Nullable
	@Override
	public List<LocPosition> getWheeledYardSectionPositions(@NotNull Yard inYard, @NotNull String inSection, @NotNull EquipBasicLengthEnum inEqLength,
															final Boolean inIncludeTier) throws BizViolation
	{
		LocPosition yardPos = LocPosition.createYardPosition(inYard, inSection, null, inEqLength, true);
		if (yardPos != null)
		{
			final AbstractBin bin = yardPos.getPosBin();
			if (bin != null)
			{
				AbstractSection section = null;
				if (AbstractBin.isBinInstanceOf(bin, AbstractSection.class))
				{
					section = (AbstractSection) HibernateApi.getInstance().downcast(bin, AbstractSection.class);
				} else if (AbstractBin.isBinInstanceOf(bin, AbstractStack.class))
				{
					section = (AbstractSection) HibernateApi.getInstance().downcast(bin.getAbnParentBin(), AbstractSection.class);
				}

				if (section != null)
				{
					// Only bins owned under the "STOWAGE_CONTAINERS" context are taken as the
					// section's stacks.
					List<AbstractBin> stackAbns = section.findOwnedBins(BinContext.findBinContext("STOWAGE_CONTAINERS"));
					// Sorting by column index fixes the order of the returned positions, lowest
					// column first.
					Collections.sort(stackAbns, new AbstractStack.ColIndexComparator());

					if (stackAbns != null)
					{
						List<LocPosition> stacksList = new ArrayList<LocPosition>();
						for (AbstractBin stackAbn : stackAbns)
						{
							if (stackAbn != null)
							{
								final BinNameTypeEnum binTypeEnum = EquipBasicLengthEnum.BASIC20.equals(inEqLength) ? BinNameTypeEnum.STANDARD : BinNameTypeEnum.ALTERNATE;
								final String binName = EquipBasicLengthEnum.BASIC20.equals(inEqLength) ? stackAbn.getAbnName() : stackAbn.getAbnNameAlt();
								// Stacks without a name for the chosen length are skipped, so the
								// result can hold fewer entries than the section owns stacks.
								if (binName != null && !binName.isEmpty())
								{
									String pos = null;
									// inIncludeTier is a Boolean unboxed here, so a null argument
									// throws NullPointerException.
									if (inIncludeTier)
									{
										pos = binName + "." + stackAbn.getTierName(1L);
									} else
									{
										pos = binName;
									}
									stacksList.add(LocPosition.createYardPosition(inYard, pos, null, inEqLength, true));
								}
							}
						}
						return stacksList;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns tier positions of the stack
	 *
	 * @param inYard     {@link Yard}
	 * @param inStack    {@link AbstractStack}
	 * @param inEqLength {@link EquipBasicLengthEnum}
	 * @return List of tier positions
	 * @throws BizViolation If there are any errors in generating the position string
	 */
	private List<LocPosition> getStackTiers(@NotNull Yard inYard, @NotNull AbstractStack inStack, @NotNull EquipBasicLengthEnum inEqLength) throws BizViolation
	{
		// Builds one position per tier from getAbnZIndexMin to getAbnZIndexMax inclusive; e.g. min
		// 1 and max 4 give four positions "name.tier" for tiers 1, 2, 3 and 4. If min is greater
		// than max the list is empty.
		List<LocPosition> stackPos = new ArrayList<>();
		final long firstTier = inStack.getAbnZIndexMin();
		final long lastTier = inStack.getAbnZIndexMax();
		// The same length rule as the public methods: BASIC20 uses the standard bin name, other
		// lengths the alternate name.
		final String binName = EquipBasicLengthEnum.BASIC20.equals(inEqLength) ? inStack.getAbnName() : inStack.getAbnNameAlt();
		for (long i = firstTier; i <= lastTier; i++)
		{
			String pos = binName + "." + inStack.getTierName(i);
			LocPosition yardPos = LocPosition.createYardPosition(inYard, pos, null, inEqLength, true);
			stackPos.add(yardPos);
		}
		return stackPos;
	}
}
