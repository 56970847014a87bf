package com.solvitor.smoke.pos.data.item;

/**
 * The packaging type under the name the older metadata cache uses; the row is that of
 * ItemSkuPackagingType.
 */
public class PackagingType extends ItemSkuPackagingType
{
	public PackagingType(Integer id, String description, Integer displayOrder, boolean active, boolean systemType)
	{
		// Adds nothing; all fields and behaviour come from ItemSkuPackagingType.
		super(id, description, displayOrder, active, systemType);
	}
}
