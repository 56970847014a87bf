/*
 * Result of a module usage check. It holds an error message (null means the module may go ahead),
 * the number of calls made, the free call allowance and a registered flag. Derived methods work
 * out the free calls left, whether billing applies and a status label. The static helpers count
 * rows in a named table, optionally limited to a date range and to billable rows.
 */
package com.solvitor.modules;

import com.solvitor.smoke.pos.common.SmokeUtils;

import org.joda.time.DateTime;

public class ModuleStatusResult
{   private String error = null;
    private int callsCompleted = 0;
    private int freeCalls = 0;
    private boolean registered = false;

    public ModuleStatusResult(String error, int callsCompleted, int freeCalls, boolean registered)
    {   this.error = error;
        this.callsCompleted = callsCompleted;
        this.freeCalls = freeCalls;
        this.registered = registered;
    }
    public String getError()
    {   return error;
    }
    public int getCallsCompleted()
    {   return callsCompleted;
    }
    public int getFreeCalls()
    {   return freeCalls;
    }
    public boolean isRegistered()
    {  return registered;
    }
    public boolean proceed()
    {   return getError() == null;
    }
    public int getFreeCallsRemaining()
    {   int i = getFreeCalls() - getCallsCompleted();
        if ( i < 0 )
        {   i = 0;
        }
        return i;
    }
    public static int getCallsCompleted(String tableName)
    {   return SmokeUtils.getDB().getIntegerResult("select count(*) from " + tableName);
    }
    public static int getCallsCompleted(String tableName, DateTime start, DateTime end, Boolean billableOnly)
    {   String query = "select count(*) from " + tableName + " where date >= ? and date <= ?";
        if ( billableOnly != null && billableOnly )
        {   query += " and billable = 1";
        }
        return SmokeUtils.getDB().getIntegerResult(query, start, end, true);
    }

    /**
     * Billing applies once no free calls are left, which is true from the start when freeCalls is
     * 0.
     */
    public boolean isBillable()
    {  return getFreeCallsRemaining() == 0;
    }

    /**
     * Lines separated by <br>, for a label that adds the html tags itself.
     */
    public String getStatusLabel()
    {   String s = "Registered:     " + (isRegistered() ? "YES" : "NO") + "<br>";
        s += "Calls:          " + getCallsCompleted() + "<br>";
        s += "Free Calls:     " + getFreeCalls() + "<br>";
        s += "Free Remaining: " + getFreeCallsRemaining() + "<br>";
        s += "<br>";
        if ( proceed() )
        {   s += "Status: AVAILABLE";
        }
        else
        {   s += "Status: NOT AVAILABLE<br><br>" + getError();
        }
        // Each pair of spaces becomes two &nbsp; so the padding survives HTML whitespace
        // collapsing. An odd run keeps one plain space; for example, five spaces become four
        // &nbsp; and one space.
        return s.replace("  ", "&nbsp;&nbsp;");
    }
}
