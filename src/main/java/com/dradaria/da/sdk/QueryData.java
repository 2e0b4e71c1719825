package com.dradaria.da.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Class QueryData.
 */
public class QueryData {

	/** The records. */
	public JSONArray records;

	/** The ids. */
	public ArrayList<String> ids;

	/**
	 * Instantiates a new query data.
	 */
	public QueryData() {
	}

	/**
	 * Instantiates a new query data.
	 *
	 * @param ids the ids
	 * @param records the records
	 */
	public QueryData(ArrayList<String> ids, JSONArray records) {
		this.ids = ids;
		this.records = records;
	}

	/**
	 * Removes the id and the record at the same position.
	 *
	 * @param id the id
	 */
	public void removeId(String id) {
		// ids and records are parallel by index. Only the first matching id is removed, and the
		// record at the same index goes with it.
		int index = -1;
		for (int i = 0, size = ids.size(); i < size; i++) {
			if (ids.get(i).equals(id)) {
				index = i;
				break;
			}
		}
		// An id that is not present leaves both lists unchanged.
		if (index != -1) {
			ids.remove(index);

            ArrayList<Object> activeJsonObjects = new ArrayList<Object>();
            try {
                for (int i = 0; i < records.length(); i++) {
                    if (index != i) {
                        activeJsonObjects.add(records.get(i));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // records is replaced by a new array rather than edited in place.
            records = new JSONArray(activeJsonObjects);
		}
	}
}
