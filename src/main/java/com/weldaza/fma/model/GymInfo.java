/*
 * Serializable holder that ties a gym id to its contact details and its settings; it only stores
 * and returns them.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class GymInfo implements Serializable {

	/**
	 * Serializing a GymInfo also writes its contact and settings objects, so both must be
	 * serializable at runtime.
	 */
	private static final long serialVersionUID = 6016333513054812001L;
	private String gymId;
	private Contact contact;
	private GymSettings settings;

	public GymInfo() {
		
	}

	public String getGymId() {
		return gymId;
	}

	public void setGymId(String gymId) {
		this.gymId = gymId;
	}

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public GymSettings getSettings() {
		return settings;
	}

	public void setSettings(GymSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public String toString() {
		return "GymInfo[gymId=" + gymId + ", contact= " + contact + ", settings=" + settings + "]";
	}
}
