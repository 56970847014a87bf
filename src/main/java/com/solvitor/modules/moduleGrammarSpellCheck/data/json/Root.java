/*
 * Top level of one check response: details of the checking software, warnings, the detected
 * language and the list of matches found in the text. Each Matches can be wrapped in MatchesHB for
 * display.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

import java.util.List;

//----------------------------------------------------------------------------------------

public class Root
{
  private Software software;
  private Warnings warnings;
  private Language language;
  /**
   * Has no default and stays null until set, so code that iterates it must handle null.
   */
  private List<Matches> matches;

  public Root() {}

  public void setSoftware(Software software)
  {
  this.software = software;
  }
  public Software getSoftware()
  {
  return software;
  }

  public void setWarnings(Warnings warnings)
  {
  this.warnings = warnings;
  }
  public Warnings getWarnings()
  {
  return warnings;
  }

  public void setLanguage(Language language)
  {
  this.language = language;
  }
  public Language getLanguage()
  {
  return language;
  }

  public void setMatches(List<Matches> matches)
  {
  this.matches = matches;
  }
  public List<Matches> getMatches()
  {
  return matches;
  }
}
