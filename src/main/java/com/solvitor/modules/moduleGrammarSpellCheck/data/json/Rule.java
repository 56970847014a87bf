/*
 * Holds three strings for a rule, its id, description and issueType. Each one stays null until its
 * setter runs, and there is only the no-argument constructor to start from.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

//----------------------------------------------------------------------------------------

/**
 * The rule that found a match.
 */
public class Rule
{
  private String id;
  private String description;
  private String issueType;

  public Rule() {}

  public void setId(String id)
  {
  this.id = id;
  }
  public String getId()
  {
  return id;
  }
  public void setDescription(String description)
  {
  this.description = description;
  }
  public String getDescription()
  {
  return description;
  }
  public void setIssueType(String issueType)
  {
  this.issueType = issueType;
  }
  public String getIssueType()
  {
  return issueType;
  }
}
