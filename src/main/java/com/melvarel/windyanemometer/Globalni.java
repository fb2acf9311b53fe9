/*
 * Application subclass that holds process-wide state for the activities: chart offsets, a
 * full-screen selector, the latest readings, and fixed-length history arrays. Each history array
 * works as a sliding window. An add call shifts every element one slot toward index 0, which drops
 * the oldest value, and writes the new value at the last index, so index 0 is the oldest and the
 * last index the newest. 10000 fills the arrays on reset, and the range-checked adders accept it
 * alongside real readings. Values out of range leave the array unchanged.
 */
package com.melvarel.windyanemometer;

import android.app.Application;

public class Globalni extends Application {

	byte kateriFullScreen = 0;

	
	/**
	 * These offsets start at -1 and change only through their setters.
	 */
	int offsetSmerGraf10min = -1;
	int offsetSmerGraf1h = -1;
	int offsetSmerGraf12h = -1;
	
	
	float currHitrost;
	int currSmer;
	String currTemp="";

	
	public void setKateriFullScreen(byte kateri) {
	    this.kateriFullScreen = kateri;
	}

	public byte getKateriFullScreen() {
	    return this.kateriFullScreen;
	}

	public void setOffset10min(int offset) {
	    this.offsetSmerGraf10min = offset;
	}
	
	public int getOffset10min() {
	    return this.offsetSmerGraf10min;
	}
	
	public void setOffset1h(int offset) {
	    this.offsetSmerGraf1h = offset;
	}
	
	public int getOffset1h() {
	    return this.offsetSmerGraf1h;
	}
	
	public void setOffset12h(int offset) {
	    this.offsetSmerGraf12h = offset;
	}
	
	public int getOffset12h() {
	    return this.offsetSmerGraf12h;
	}
	
// --------------------- HITROST ------------------------------------------	
	float[] speed10minPeaks = new float[300];
	/**
	 * The 10-minute windows hold 300 entries, the 1h and 12h windows 360, and the 24h temperature
	 * windows 288.
	 */
	int[] direction10minAvgs = new int[300];
	
	float[] speed1hPeaks = new float[360]; 
	float[] speed1hAvgs = new float[360]; 
	int[] direction1hAvgs = new int[360];
	
	float[] speed12hPeaks = new float[360]; 
	float[] speed12hAvgs = new float[360]; 
	int[] direction12hAvgs = new int[360];
	
	
	float[] temperature24hAvgs = new float[288];
	float[] temperature24hMins = new float[288];
	float[] temperature24hMaxs = new float[288]; 
	
	/**
	 * Fills every speed, direction and 24h temperature window with 10000. The minute arrays
	 * further down are left alone; reset_minutni covers them.
	 */
	public void reset_hitrost () {

		  for (int i = 0; i < 300; i++) { // reset podatkov
			  speed10minPeaks[i] = 10000f;
			  direction10minAvgs[i] = 10000;
		  }
		
		  for (int i = 0; i < 360; i++) { // reset podatkov
			  speed1hPeaks[i] = 10000f;
			  speed1hAvgs[i] = 10000f;
			  direction1hAvgs[i] = 10000;
			  
			  speed12hPeaks[i] = 10000f;
			  speed12hAvgs[i] = 10000f;
			  direction12hAvgs[i] = 10000;
		  }
		
		  for (int i = 0; i < 288; i++) { // reset podatkov
			  temperature24hAvgs[i] = 10000f;
			  temperature24hMins[i] = 10000f;
			  temperature24hMaxs[i] = 10000f;
		  }
	}
	
	/**
	 * Clears only the three direction windows and keeps the speed and temperature history.
	 */
	public void reset_smer () { 
	
		  for (int i = 0; i < 300; i++) { // reset podatkov
			  direction10minAvgs[i] = 10000;
		  }
		
		  for (int i = 0; i < 360; i++) { // reset podatkov
			  direction1hAvgs[i] = 10000;
			  direction12hAvgs[i] = 10000;
		  }
		
	}
	
	public void setCurrHitrost (float val) { 
			currHitrost = val;
	}

	public void setCurrSmer (int val) { 
		currSmer = val;
}
	public void setCurrTemp (String val) { 
		currTemp = val;
}
	float getCurrHitrost () {
		return currHitrost;
	}
	int getCurrSmer () {
		return currSmer;
	}
	String getCurrTemp () {
		return currTemp;
	}


	/**
	 * Accepts 0 to 65 or exactly 10000. For example, 12.5 is shifted in at index 299, while 70
	 * leaves the window as it was, so rejected values do not advance the window. Each call copies
	 * 299 elements.
	 */
	public void addSpeed10minPeak(float val) {
		if ((val >= 0 && val <= 65) || val == 10000) {
			for (int i = 0; i < 300-1 ; i++) {
				speed10minPeaks[i] = speed10minPeaks[i + 1];
			}
			speed10minPeaks[300 - 1] = val;
		}
	}

	/**
	 * Directions must lie between 0 and 359 inclusive, so 360 is rejected rather than wrapped to
	 * 0.
	 */
	public void addDirection10minAvg(int val) {
		if ((val >= 0 && val <= 359) || val == 10000) {
			for (int i = 0; i < 300-1 ; i++) {
				direction10minAvgs[i] = direction10minAvgs[i + 1];
			}
			direction10minAvgs[300 - 1] = val;
		}
	}

	public void addSpeed1hPeak(float val) {
		if ((val >= 0 && val <= 65) || val == 10000) {
			for (int i = 0; i < 360-1 ; i++) {
				speed1hPeaks[i] = speed1hPeaks[i + 1];
			}
			speed1hPeaks[360 - 1] = val;
		}
	}

	public void addSpeed1hAvg(float val) {
		if ((val >= 0 && val <= 65) || val == 10000) {
			for (int i = 0; i < 360-1 ; i++) {
				speed1hAvgs[i] = speed1hAvgs[i + 1];
			}
			speed1hAvgs[360 - 1] = val;
		}
	}

	public void addDirection1hAvg(int val) {
		if ((val >= 0 && val <= 359) || val == 10000) {
			for (int i = 0; i < 360-1 ; i++) {
				direction1hAvgs[i] = direction1hAvgs[i + 1];
			}
			direction1hAvgs[360 - 1] = val;
		}
	}

	public void addSpeed12hPeak(float val) {
		if ((val >= 0 && val <= 65) || val == 10000) {
			for (int i = 0; i < 360-1 ; i++) {
				speed12hPeaks[i] = speed12hPeaks[i + 1];
			}
			speed12hPeaks[360 - 1] = val;
		}
	}

	public void addSpeed12hAvg(float val) {
		if ((val >= 0 && val <= 65) || val == 10000) {
			for (int i = 0; i < 360-1 ; i++) {
				speed12hAvgs[i] = speed12hAvgs[i + 1];
			}
			speed12hAvgs[360 - 1] = val;
		}
	}

	public void addDirection12hAvg(int val) {
		if ((val >= 0 && val <= 359) || val == 10000) {
			for (int i = 0; i < 360-1 ; i++) {
				direction12hAvgs[i] = direction12hAvgs[i + 1];
			}
			direction12hAvgs[360 - 1] = val;
		}
	}

	/**
	 * The temperature adders accept -40 to 80 or 10000; a value outside that range is dropped and
	 * the window does not advance.
	 */
	public void addTemperature24hAvg(float val) {
		if ((val >= -40 && val <= 80) || val == 10000) {
			for (int i = 0; i < 288-1 ; i++) {
				temperature24hAvgs[i] = temperature24hAvgs[i + 1];
			}
			temperature24hAvgs[288 - 1] = val;
		}
	}

	public void addTemperature24hMin(float val) {
		if ((val >= -40 && val <= 80) || val == 10000) {
			for (int i = 0; i < 288-1 ; i++) {
				temperature24hMins[i] = temperature24hMins[i + 1];
			}
			temperature24hMins[288 - 1] = val;
		}
	}

	public void addTemperature24hMax(float val) {
		if ((val >= -40 && val <= 80) || val == 10000) {
			for (int i = 0; i < 288-1 ; i++) {
				temperature24hMaxs[i] = temperature24hMaxs[i + 1];
			}
			temperature24hMaxs[288 - 1] = val;
		}
	}

	/**
	 * The getters index the arrays directly, so an i outside 0 to length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public float getSpeed10minPeak(int i) {
		return speed10minPeaks[i];
	}

	public int getDirection10minAvg(int i) {
		return direction10minAvgs[i];
	}

	public float getSpeed1hPeak(int i) {
		return speed1hPeaks[i];
	}

	public float getSpeed1hAvg(int i) {
		return speed1hAvgs[i];
	}

	public int getDirection1hAvg(int i) {
		return direction1hAvgs[i];
	}

	public float getSpeed12hPeak(int i) {
		return speed12hPeaks[i];
	}

	public float getSpeed12hAvg(int i) {
		return speed12hAvgs[i];
	}

	public int getDirection12hAvg(int i) {
		return direction12hAvgs[i];
	}

	public float getTemperature24hAvg(int i) {
		return temperature24hAvgs[i];
	}

	public float getTemperature24hMin(int i) {
		return temperature24hMins[i];
	}

	public float getTemperature24hMax(int i) {
		return temperature24hMaxs[i];
	}
	
	
// --------------------- HITROST ------------------------------------------

	// ------------------------- MINUTNI ---------------------------------------

	float[] minutni_avg = new float[60];
	/**
	 * reset_minutni initialises these minute arrays, and reset_hitrost and reset_smer never touch
	 * them.
	 */
	float[] minutni_max = new float[60];

	float[] temp3min = new float[480];

	float[] avg12 = new float[240];
	float[] max12 = new float[240];

	public void reset_minutni() {
		for (int i = 0; i < 60; i++) { // reset podatkov
			minutni_avg[i] = 10000f;
			minutni_max[i] = 10000f;
		}

		for (int i = 0; i < 480; i++) { // reset podatkov
			temp3min[i] = 10000f;
		}

		for (int i = 0; i < 240; i++) { // reset podatkov
			avg12[i] = 10000f;
			max12[i] = 10000f;
		}
	}

	/**
	 * Unlike the add methods, the dodaj methods shift in any float with no range check.
	 */
	public void dodajAVG(float vrednosti) {
		for (int i = 0; i < 60-1 ; i++) {
			minutni_avg[i] = minutni_avg[i + 1];
		}
		minutni_avg[60 - 1] = vrednosti;
	}

	public void dodajAVG12(float vrednosti) {
		for (int i = 0; i < 240-1 ; i++) {
			avg12[i] = avg12[i + 1];
		}
		avg12[240 - 1] = vrednosti;
	}

	public void dodajMAX(float vrednosti) {
		for (int i = 0; i < 60-1 ; i++) {
			minutni_max[i] = minutni_max[i + 1];
		}
		minutni_max[60 - 1] = vrednosti;
	}

	public void dodajMAX12(float vrednosti) {
		for (int i = 0; i < 240-1 ; i++) {
			max12[i] = max12[i + 1];
		}
		max12[240 - 1] = vrednosti;
	}

	/**
	 * A value that is neither 10000 nor within -40 to 80 does not shift the window. Instead, slot
	 * 479 is overwritten with slot 478, so a tail of 20, 21 followed by 99 becomes 20, 20.
	 * Accepted values shift in as in the other windows.
	 */
	public void dodajTEMP3(float vrednosti) {
		// kontrola kompenzacije - zašèita meritve pred ekstremi
		if (vrednosti != 10000
				&& !(vrednosti >= -40 && vrednosti <= 80)) {
			temp3min[479] = temp3min[479-1];
		} else {
			for (int i = 0; i < 480-1 ; i++) {
				temp3min[i] = temp3min[i + 1];
			}
			temp3min[480 - 1] = vrednosti;
		}
	}

	/**
	 * As with the getters above, index 0 is the oldest entry and the last index the newest.
	 */
	public float getAVG(int i) {
		return minutni_avg[i];
	}

	public float getAVG12(int i) {
		return avg12[i];
	}

	public float getMAX(int i) {
		return minutni_max[i];
	}

	public float getMAX12(int i) {
		return max12[i];
	}

	public float getTEMP3min(int i) {
		return temp3min[i];
	}

	// ------------------------- MINUTNI ---------------------------------------
}
