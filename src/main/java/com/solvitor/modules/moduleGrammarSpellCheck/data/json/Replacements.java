/*
 * Wraps a single text value, set through the no-argument constructor and setValue, and null until
 * then.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

//----------------------------------------------------------------------------------------

/**
 * One suggested replacement for a match.
 */
public class Replacements
{
  private String value;

  public Replacements() {}

  public void setValue(String value)
  {
  this.value = value;
  }
  public String getValue()
  {
  return value;
  }
}
