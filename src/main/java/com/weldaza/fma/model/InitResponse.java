package com.weldaza.fma.model;

import java.util.ArrayList;

/**
 * The outcome of the start-up requests: whether the owner is enabled, its gyms and, when there is
 * exactly one gym, that gym's info. Not a booking API reply, so it does not extend
 * BaseMindBodyResponse.
 */
public class InitResponse {

    public enum Status {
        API_USER_DISABLED, NO_GYMS_AVAILABLE, HAS_EXACTLY_A_GYM, HAS_MANY_GYMS
    }

    private Status status;
    private ArrayList<Gym> gyms;
    private GymInfo gymInfo;

    public InitResponse() {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<Gym> getGyms() {
        return gyms;
    }

    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
    }

    /**
     * Set only when there is exactly one gym.
     */
    public GymInfo getGymInfo() {
        return gymInfo;
    }

    public void setGymInfo(GymInfo gymInfo) {
        this.gymInfo = gymInfo;
    }

    @Override
    public String toString() {
        return "InitResponse [status=" + status + ", gyms=" + gyms + ", contact=" + gymInfo + "]";
    }
}
