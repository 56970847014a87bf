/*
 * Describes the checking software reported in a response. Every field starts with a literal
 * default, so an object built with the no-argument constructor carries those values until the
 * setters replace them.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

//----------------------------------------------------------------------------------------

public class Software
{
  /**
   * A setter call overwrites these literals field by field. Any field that is never set keeps its
   * default.
   */
  private String name = "Grammar and Spell Checker API";
  private String version = "1.145.14";
  private int apiVersion = 13;
  private boolean premium = true;
  private String premiumHint = "Licensed to Acme Software";
  private String status = "$.023 per call (Limit 10,000 characters per Grammar & Spell Check";

  public Software() {}

  public void setName(String name)
  {
  this.name = name;
  }
  public String getName()
  {
  return name;
  }

  public void setVersion(String version)
  {
  this.version = version;
  }
  public String getVersion()
  {
  return version;
  }

  public void setApiVersion(int apiVersion)
  {
  this.apiVersion = apiVersion;
  }
  public int getApiVersion()
  {
  return apiVersion;
  }

  public void setPremium(boolean premium)
  {
  this.premium = premium;
  }
  public boolean getPremium()
  {
  return premium;
  }

  public void setPremiumHint(String premiumHint)
  {
  this.premiumHint = premiumHint;
  }
  public String getPremiumHint()
  {
  return premiumHint;
  }

  public void setStatus(String status)
  {
  this.status = status;
  }
  public String getStatus()
  {
  return status;
  }
}
