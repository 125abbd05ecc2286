package com.zalvidor.cs.internal.ww.entities;

import java.util.List;

/**
 * Immutable holder for a termination reason: an ID, its text and the resource variables that fill
 * the text.
 */
public class TerminationReason {

	// String ID of the termination reason.
	private final String terminationId;

	// Text of the termination reason.
	private final String terminationText;

	// Resource variables of the termination reason.
	private final List<String> terminationVariables;

	/**
	 * Initializes a new instance of the TerminationReason class with the
	 * specified value.
	 *
	 * @param id
	 *            String ID of the termination reason.
	 * @param text
	 *            Text of the termination reason.
	 * @param variables
	 *            Resource variables of the termination reason.
	 */
	public TerminationReason( String id, String text, List<String> variables) {
		this.terminationId = id;
		this.terminationText = text;
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getVariables.
		this.terminationVariables = variables;
	}

	/**
	 * Gets the String ID of the termination reason.
	 *
	 * @return String ID of the termination reason.
	 */
	public String getId() {
		return terminationId;
	}


	/**
	 * Gets the text of the termination reason.
	 *
	 * @return Text of the termination reason.
	 */
	public String getText() {
		return terminationText;
	}


	/**
	 * Gets the resource variables of the termination reason.
	 *
	 * @return Resource variables of the termination reason.
	 */
	public List<String> getVariables() {
		// Returns the same list instance held by this object.
		return terminationVariables;
	}

}
