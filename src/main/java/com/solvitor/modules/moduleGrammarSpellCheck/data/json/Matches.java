/*
 * Holds one issue found by a grammar and spell check: its message and short message, a list of
 * suggested replacements, the character offset and length of the flagged text, the sentence, and
 * nested context, type and rule objects. The no-argument constructor and setter pairs let it be
 * filled one field at a time.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

import java.util.List;

//----------------------------------------------------------------------------------------

public class Matches
{
  private String message;
  private String shortMessage;
  /**
   * Left null until set. MatchesHB checks for null before reading it and treats element 0 as the
   * leading suggestion, so list order matters.
   */
  private List<Replacements> replacements;
  /**
   * Offset and length together mark the flagged span. MatchesHB.getEnd adds them, so offset 5 and
   * length 3 give an end of 8.
   */
  private int offset;
  private int length;
  private Context context;
  private String sentence;
  private Type type;
  private Rule rule;

  public Matches() {}

  public void setMessage(String message)
  {
  this.message = message;
  }
  public String getMessage()
  {
  return message;
  }

  public void setShortMessage(String shortMessage)
  {
  this.shortMessage = shortMessage;
  }
  public String getShortMessage()
  {
  return shortMessage;
  }

  public void setReplacements(List<Replacements> replacements)
  {
  this.replacements = replacements;
  }
  public List<Replacements> getReplacements()
  {
  return replacements;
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

  public void setContext(Context context)
  {
  this.context = context;
  }
  public Context getContext()
  {
  return context;
  }

  public void setSentence(String sentence)
  {
  this.sentence = sentence;
  }
  public String getSentence()
  {
  return sentence;
  }

  public void setType(Type type)
  {
  this.type = type;
  }
  public Type getType()
  {
  return type;
  }

  public void setRule(Rule rule)
  {
  this.rule = rule;
  }
  public Rule getRule()
  {
  return rule;
  }
}
