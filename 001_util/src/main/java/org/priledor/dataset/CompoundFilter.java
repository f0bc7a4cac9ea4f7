package org.priledor.dataset;

import java.util.ArrayList;

/**
 * A filter made of the filters that include a variable and those that exclude it, each of which
 * may itself be a CompoundFilter.
 */
public class CompoundFilter extends Filter {
	/**
	 * These lists are kept apart from the filters and selections inherited from Filter.
	 */
	private ArrayList<Filter> includes = new ArrayList<Filter>();
	private ArrayList<Filter> excludes = new ArrayList<Filter>();

	public CompoundFilter(LOGIC logic) {
		super(logic);
	}

	public ArrayList<Filter> getIncludes() {
		return includes;
	}

	public ArrayList<Filter> getExcludes() {
		return excludes;
	}
}
