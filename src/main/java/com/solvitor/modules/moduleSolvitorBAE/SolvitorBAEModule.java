/*
 * Holds the module identifier 0, which SolvitorBAEModuleBilling passes to its base billing class.
 */
package com.solvitor.modules.moduleSolvitorBAE;

//----------------------------------------------------------------------------------------

public class SolvitorBAEModule
{
  public static final int MODULE_SOLVITOR_BAE = 0;
}
