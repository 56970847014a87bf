/*
 * Holds a single response warning flag saying whether the results are incomplete. As a primitive
 * it is false until set.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

//----------------------------------------------------------------------------------------

public class Warnings
{
  private boolean incompleteResults;

  public Warnings() {}

  public void setIncompleteResults(boolean incompleteResults)
  {
  this.incompleteResults = incompleteResults;
  }
  public boolean getIncompleteResults()
  {
  return incompleteResults;
  }
}
