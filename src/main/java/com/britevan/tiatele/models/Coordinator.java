package com.britevan.tiatele.models;

import java.util.ArrayList;

/**
 * Reply of fetchCoordinatorsList, which holds the coordinator list, and one coordinator of it.
 * busy is "0" (free) or "1" (busy).
 */
public class Coordinator {

    private ArrayList<Coordinator> coordinators;
    private String coordinator_name;
    private String email;
    private String org_name;
    private String attending_technician;
    private String busy;

    public ArrayList<Coordinator> getCoordinators() {
        return coordinators;
    }

    public String getCoordinator_name() {
        return coordinator_name;
    }

    public String getEmail() {
        return email;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getAttending_technician() {
        return attending_technician;
    }

    public String getBusy() {
        return busy;
    }
}
