package com.peldaria.enterprise.tool.dpl.provided;

import com.peldaria.enterprise.tool.dpl.DataProduction;
import com.peldaria.enterprise.tool.util.Lingo;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * This class is a DataProduction that produces generated text payloads.
 * this might be used in uploads.
 * 
 */
public class LingoDPL implements DataProduction {
	private final Random myRandom = new Random(new Date().getTime());
	private final Vector vPayloads = new Vector();
	
	private final Lingo lingoGen = new Lingo();
	
	private int iPosition=0;
	
	/*
	 * Creates a String of the default size
	 * @see com.peldaria.enterprise.tool.dpl.DataProduction#setup()
	 */
	public void setup() {
		vPayloads.add(lingoGen.getMessage());
	}
	
	/*
	 * Creates a String of size messSize.
	 */
	public void setup(int messSize) {
			vPayloads.add(lingoGen.getMessage(messSize));
	}

/*
 * Creates a String for each size given in arguments
 */
	public void setup(String[] arguments) {
		for (String sSize:arguments){
			// A non-numeric size throws NumberFormatException, and payloads added before it stay
			// in the list.
			int iSize = Integer.parseInt(sSize);
			vPayloads.add(lingoGen.getMessage(iSize));
		}
	}
	
	/**
	 * Returns data
	 * @return Object that represents the data
	 */
	public Object getData() {
		return (vPayloads.get(iPosition)); 
	}
	
	public  Object getRandomData() {
		return (vPayloads.get(myRandom.nextInt(vPayloads.size())));
	}
	
	
	public synchronized Object getNextData() {
		Object sToReturn =  (vPayloads.get(iPosition++));
		// Wraps back to the first payload after the last one is returned.
		if (iPosition == vPayloads.size()) iPosition = 0;
		return sToReturn;
	}
	/**
	 * Returns an Object data using an index.
	 * 
	 * @param index - index of the data
	 * @return Object that represents the data
	 */
	public Object getDataByIndex(int index) {
		// Indexes past the end are clamped to the last payload; negative indexes are not clamped.
		if (index >= vPayloads.size()) index = vPayloads.size()- 1;
		return vPayloads.get(index);
	}

	public void tearDown() {
		vPayloads.clear();
	}
}
