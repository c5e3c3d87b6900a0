package com.mivanix.tickets.model;

/**
 * The "cpbump_options" setting, every value kept as text; a missing key leaves "".
 */
public class BumpOptions {
    /**
     * Hours and flags are text too; a parse of them must cope with "".
     */
    public String defaultWaitHours = "";
    public String showBumpInLoop = "";
    public String bumpFormHelp = "";
    public String chargeForBump = "";
    public String extendExpiration = "";
    public String cpbump = "";
}
