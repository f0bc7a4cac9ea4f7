package org.priledor.util.xmlbeans;

/**
 * One check of a Validator: an XQUERY or XPATH expression logged at its level when it fails, or an
 * NS_PREFIX entry that binds a namespace prefix for every query.
 */
public class ValidatorExpression {
	/**
	 * The check's type decides which constructor applies.
	 */
	public enum TYPE { XQUERY, XPATH, NS_PREFIX };
	public enum LOG_LEVEL { ERROR, WARNING, INFO };
	private TYPE type;
	private LOG_LEVEL level;
	private String prefix;
	private String value;
	private String description;

	/**
	 * For NS_PREFIX: level stays null.
	 */
	public ValidatorExpression(TYPE type, String prefix, String value) {
		this.type = type;
		this.prefix = prefix;
		this.value = value;
	}

	/**
	 * For XQUERY and XPATH: prefix stays null. The description is set only through setDescription.
	 */
	public ValidatorExpression(TYPE type, LOG_LEVEL level, String value) {
		this.type = type;
		this.level = level;
		this.value = value;
	}

	public TYPE getType() {
		return type;
	}

	public LOG_LEVEL getLevel() {
		return level;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
