package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

//----------------------------------------------------------------------------------------

/**
 * The kind of a match, such as UnknownWord, Hint or Other.
 */
public class Type
{
  /**
   * Kept as the reply's string with no check; null when the reply gives no typeName.
   */
  private String typeName;

  public Type() {}

  public void setTypeName(String typeName)
  {
  this.typeName = typeName;
  }
  public String getTypeName()
  {
  return typeName;
  }
}
