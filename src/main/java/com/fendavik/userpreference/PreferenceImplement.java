package com.fendavik.userpreference;

public class PreferenceImplement {

	public PreferenceImplement() {
	}

	public void addPreference(String a0, String a1, String a2, int a3, String a4, int a5, boolean a6) {
	}

	public String getPreference(String a0, String a1, String a2, boolean a3) {
		return null;
	}

	public void setPreference(String a0, String a1, String a2, String a3, boolean a4) {
	}
}
