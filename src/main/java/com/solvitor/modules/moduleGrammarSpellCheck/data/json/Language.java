/*
 * Holds the name and code of the language a check ran in, set through the no-argument constructor
 * and setters; either one stays null until it is set.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

//----------------------------------------------------------------------------------------

/**
 * The language the text was checked in.
 */
public class Language
{
  private String name;
  private String code;

  public Language() {}

  public void setName(String name)
  {
  this.name = name;
  }
  public String getName()
  {
  return name;
  }
  public void setCode(String code)
  {
  this.code = code;
  }
  public String getCode()
  {
  return code;
  }
}
