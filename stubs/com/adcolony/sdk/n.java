/*
 * Stand-in for the AdColony SDK's internal controller (see AdColony), which the mediation SDK asks
 * for the SDK's version through its non-public members.
 */
package com.adcolony.sdk;

class n {
    private n() {
    }

    private String C() {
        return "3.0.0";
    }
}
