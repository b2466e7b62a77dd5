/*
 * Chooses the network id to show next from the tables Weights stores, and publishes it in the
 * static CHOOSE_ID. Ids marked false in distStatus are skipped. Ids with a positive weight are
 * drawn at random in proportion to their weight. Only when no weight is positive does it fall back
 * to the lowest priority among zero-weight ids.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ChooseSdk extends Base {
	/**
	 * "0" stays the result when nothing qualifies.
	 */
	private String selectionSDK = "0";
	public static String CHOOSE_ID;

	public ChooseSdk(Context context) {
		this.context = context;
	}

	public void execute() {

		SharedPreferences pref = context.getSharedPreferences("distWeiths", Context.MODE_PRIVATE);
		SharedPreferences pPref = context.getSharedPreferences("distPriority", Context.MODE_PRIVATE);
		Map<String, ?> data = pref.getAll();

		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Integer> weights = new ArrayList<Integer>();
		long total = 0;
		TreeMap<Integer, String> selectWithPriorityMap = new TreeMap<Integer, String>();

		SharedPreferences statusPref = context.getSharedPreferences("distStatus", Context.MODE_PRIVATE);

		for (String key : data.keySet()) {
			String weight = data.get(key).toString();
			int weightValue = Integer.valueOf(weight);
			boolean isValid = statusPref.getBoolean(key, true);
			if (isValid) {
				if (weightValue == 0) {
					String priority = pPref.getString(key, "0");
					// Needs an explicit true status and a priority other than "0". When two ids
					// share a priority, the map keeps only the later one.
					if (statusPref.getBoolean(key, false) && !"0".equals(priority)) {
						selectWithPriorityMap.put(Integer.valueOf(priority), key);
					}
					continue;
				}
				if (weightValue > 0) {
					list.add(key);
					weights.add(weightValue);
					total += weightValue;
				}
			}
		}

		if (total == 0) {
			if (!selectWithPriorityMap.isEmpty()) {
				SharedPreferences.Editor pEditor = pPref.edit();

				int counter = 0;
				// TreeMap iterates keys in ascending order, so the smallest priority number is
				// chosen. Removing its priority lets the next call pick the next one.
				for (Integer sPriority : selectWithPriorityMap.keySet()) {
					String v = selectWithPriorityMap.get(sPriority);
					if (counter == 0) {
						this.selectionSDK = v;
						// Only the chosen one loses its turn; one that shares its priority keeps it.
						pEditor.remove(v);
						counter++;
					} else {
						pEditor.putString(v, sPriority.toString());
					}
				}
				pEditor.commit();
			}
		} else {
			Random rand = new Random();
			// result lies in 0..total-1, and the min guards against rounding up to total. With
			// weights A=3 and B=1, result 2 minus 3 is -1 and picks A, while result 3 goes to 0
			// and then -1 and picks B, so A wins 3 times in 4.
			long result = Math.min((long) (rand.nextDouble() * total), total - 1);
			for (int i = 0; i < list.size(); i++) {
				result -= weights.get(i);
				if (result < 0) {
					this.selectionSDK = list.get(i);
					break;
				}
			}
		}

		CHOOSE_ID = this.selectionSDK;
	}

	public static String getChooseSDKId() {
		return CHOOSE_ID;
	}
}
