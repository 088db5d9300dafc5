package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named load controller: the rounds an iteration runs, in order.
 */
public class Controller implements Serializable {

	public String name;
	public ArrayList<Round> rounds;

	public Controller() {
		// Starts empty; rounds keep the order they are added in.
		this.rounds = new ArrayList<>();
	}

}
