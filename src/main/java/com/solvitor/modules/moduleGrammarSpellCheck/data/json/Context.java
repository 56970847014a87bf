package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

//----------------------------------------------------------------------------------------

/**
 * The text around a match; offset and length place the match inside that text.
 */
public class Context
{
  private String text;
  /**
   * Primitive ints, so an offset or length missing from the reply reads as 0, while a missing text
   * stays null.
   */
  private int offset;
  private int length;

  /**
   * Jackson creates the object through this constructor and then calls the setters.
   */
  public Context() {}

  public void setText(String text)
  {
  this.text = text;
  }
  public String getText()
  {
  return text;
  }
  public void setOffset(int offset)
  {
  this.offset = offset;
  }
  public int getOffset()
  {
  return offset;
  }
  public void setLength(int length)
  {
  this.length = length;
  }
  public int getLength()
  {
  return length;
  }
}
