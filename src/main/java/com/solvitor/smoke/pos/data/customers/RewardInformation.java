/*
 * Holds a customer's reward status for one rewards program, with current points, tracking entries
 * and totals, and turns it into text for different outputs. Most derived values compare
 * currentPoints with the program's points needed for a reward.
 */
package com.solvitor.smoke.pos.data.customers;

import java.util.LinkedList;

public class RewardInformation {

  private int currentPoints = 0;
  private LinkedList<RewardsTracking> rewardsTracking = null;
  private Integer totalPointsReceived = null;
  private Integer totalRewardsCount = null;
  private RewardsProgram rewardsProgram = null;

  public static final int REWARDS_DISPLAY_TYPE_FULL = 1;
  public static final int REWARDS_DISPLAY_TYPE_BASIC = 2;
  public static final int REWARDS_DISPLAY_TYPE_CUSTOMER_INTERFACE = 3;
  public static final int REWARDS_DISPLAY_TYPE_SMS = 4;

  public RewardInformation(RewardsProgram rewardsProgram, int currentPoints, LinkedList<RewardsTracking> rewardsTracking,
      Integer totalPointsReceived, Integer totalRewardsCount) {
    this.rewardsProgram = rewardsProgram;
    this.rewardsTracking = rewardsTracking;
    this.currentPoints = currentPoints;
    this.totalPointsReceived = totalPointsReceived;
    this.totalRewardsCount = totalRewardsCount;
  }

  public String getDisplay(final int displayType) {
    String s = "<html><center>No Rewards Available.</html>";
    // A program id of zero or less means no program, which leaves the default message for every
    // display type.
    if (rewardsProgram.getId().intValue() > 0) {
      if (displayType == REWARDS_DISPLAY_TYPE_FULL) {
        s = "<html><center>Program: " + rewardsProgram.getName() + "<br><br>";
        s += "<br>Points Needed: ";
        s += (rewardsProgram.getPointsNeededForReward() - currentPoints);
        s += " | Current Points: " + currentPoints;
        s += "</html>";
      } else if (displayType == REWARDS_DISPLAY_TYPE_SMS) {
        s = rewardsProgram.getName();
        s += "\n";
        s += "Reward every " + rewardsProgram.getPointsNeededForReward() + " points!";
        s += "\n";
        s += "\n";
        s += "Points Needed: ";
        s += (rewardsProgram.getPointsNeededForReward() - currentPoints);
        s += "\n";
        s += "Current Points: " + currentPoints;
      } else if (displayType == REWARDS_DISPLAY_TYPE_BASIC) {
        s = currentPoints + "/" + rewardsProgram.getPointsNeededForReward();
      } else {
        int percent = getPercentComplete();
        if (percent > 85) {
          int pointsNeeded = rewardsProgram.getPointsNeededForReward() - currentPoints;
          s = "Only " + pointsNeeded + " more points needed. Promotion: " + rewardsProgram.getPointsMultiplier()
              + " point(s) per dollar";
        } else if (percent < 10) {
          s = "Just getting started on your next coupon!";
        } else {
          s = "Almost there!";
        }
      }
    }
    return s;
  }

  public int getPercentComplete() {
    int currentPoints = getCurrentPoints();
    // Divides as doubles and then truncates, so 2 of 3 points gives 66, and points beyond the
    // target give more than 100.
    return (int) (((double) currentPoints / (double) rewardsProgram.getPointsNeededForReward()) * 100.0d);
  }

  public int getPointsNeededForReward() {
    // Goes negative once current points pass the target; for example, 120 points against a target
    // of 100 gives -20.
    return rewardsProgram.getPointsNeededForReward() - currentPoints;
  }

  public int getCurrentPoints() {
    return currentPoints;
  }

  public Integer getTotalPointsReceived() {
    return totalPointsReceived;
  }

  public Integer getTotalRewardsCount() {
    return totalRewardsCount;
  }

  public LinkedList<RewardsTracking> getRewardsTracking() {
    return rewardsTracking;
  }

  public int getRewardsAvailable(int pointsNeededForReward) {
    // Integer division counts only whole rewards: 250 points at 100 per reward gives 2, and the
    // remaining 50 are ignored.
    return getCurrentPoints() / pointsNeededForReward;
  }

}
