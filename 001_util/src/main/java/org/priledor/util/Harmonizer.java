package org.priledor.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.priledor.dataset.Code;
import org.priledor.dataset.CodeList;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Variable;

public class Harmonizer {

	private DataFile dataFile;
	private LinkedHashMap<String, String> codeListIdMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, Boolean> idMap = new LinkedHashMap<String, Boolean>();
	private ArrayList<String> removals = new ArrayList<String>();

	public Harmonizer() {
	}

	public Harmonizer(DataFile dataFile) {
		this.dataFile = dataFile;
	}

	public void HarmonizeCodeLists() throws Exception {
		for (Variable var : dataFile.getVariables().values()) {
			if (var.getCodeListId()!=null && !var.getCodeListId().isEmpty()) {
				CodeList codeList = dataFile.getCodeList(var.getCodeListId());

				LinkedHashMap<String, Code> codes = codeList.getCodeList();
				
				// Concatenates each code's value, label and missing flag in the list's own order,
				// so reordered codes give a different key. A NUL character ends each value and
				// label, so code "1m" with label "ale" differs from code "1" with label "male".
				String codesAndCategories = "";
				for(Code code : codes.values()) {
					codesAndCategories += code.getCode() + "\0";
					codesAndCategories += code.getLabel() + "\0";
					codesAndCategories += code.isMissing();
				}

				MessageDigest md = null;
				try {
					md = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				try {
					md.update(codesAndCategories.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				byte[] digest = md.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					hexString.append(Integer.toHexString(0xFF & digest[i]));
				}

				// Lists with the same codes, labels and missing flags, in the same order, give the
				// same key. The id seen first becomes the one shared by all of them.
				if (codeListIdMap.keySet().contains(hexString.toString())) {
					// a code list with the same contents was already seen
					checkPreviousHarmonization(var.getCodeListId());

					String codeListId = codeListIdMap
							.get(hexString.toString());

					// remember the duplicate code list so it can be removed
					// once all variables have been processed
					removals.add(var.getCodeListId());

					// point this variable at the code list seen first
					var.setCodeListId(codeListId);

				} else {
					checkPreviousHarmonization(var.getCodeListId());
					codeListIdMap.put(hexString.toString(),
							var.getCodeListId());
				}

			}
		}
		
		// Removal waits until every variable is processed, so lists are not dropped while later
		// variables may still refer to them.
		for(String removal : removals) {
			// Every id in removals went through checkPreviousHarmonization first, so the lookup is
			// never null. An id used by more than one variable is marked true, and its code list is
			// kept when it is the id that the variables now share.
			boolean isHarmonized = idMap.get(removal) && codeListIdMap.containsValue(removal);
			if(!isHarmonized) {
				dataFile.removeCodeList(removal);
			}
		}
		
	}

	/**
	 * Records each code list id as false on first sight and true on any later sight. So true means
	 * more than one variable referenced that id.
	 */
	private void checkPreviousHarmonization(String codeListId) {

		boolean isHarmonized = false;
		// mark the code list id as harmonized if it has been seen before
		if (idMap.keySet().contains(codeListId)) {
			isHarmonized = true;
			idMap.put(codeListId, isHarmonized);
		} else {
			idMap.put(codeListId, isHarmonized);
		}
	}

}
