/*
 * Checks an XmlBeans object against a list of rules. Each rule is either an XQuery or XPath
 * expression that should yield the text "true", or a namespace prefix declaration. Rules can be
 * added as objects or as separator-delimited strings. Those strings are parsed into a type, then a
 * log level (or prefix), then the expression and an optional description. validate() prefixes
 * every query with all collected prefix declarations and runs each rule on a fresh cursor over the
 * set object. Outcomes are only logged; the returned count is 1 when no object is set and 0
 * otherwise.
 */
package org.priledor.util.xmlbeans;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlRuntimeException;

public class Validator {
	Logger logger = Logger.getLogger(getClass().getName());
	XmlObject xmlObject;
	ArrayList<ValidatorExpression> expressions = new ArrayList<ValidatorExpression>();
	/**
	 * A regular expression for String.split, so the pipe must be escaped.
	 */
	String separator = "\\|";
	

	public Validator() {
		
	}

	
	public Validator(XmlObject xmlObject) {
		setXmlObject(xmlObject);
	}
	

	public void addExpressions(ValidatorExpression ... expressions) {
		this.expressions.addAll(Arrays.asList(expressions));
	}

	
	public void addExpressions(String ... strExpressions) {
		addExpressions(separator, strExpressions);
	}
	
	
	public void addExpression(String strExpression) {
		addExpression(separator, strExpression);
	}
	

	public void addExpressions(String separator, String ... strExpressions) {
		for (String strExpression : strExpressions) {
			addExpression(separator, strExpression);
		}
	}
	
	
	public void addExpression(String separator, String strExpression) {
		// The limit of 4 keeps any further separators inside the description:
		// "XPATH|ERROR|/a/b|x|y" gives tokens XPATH, ERROR, /a/b and "x|y".
		String[] tokens = strExpression.split(separator, 4);
		ValidatorExpression expression;
		
		if (tokens.length >= 3 && tokens.length <= 4) {
			ValidatorExpression.TYPE type = ValidatorExpression.TYPE.valueOf(tokens[0]); 
			if (type != null) {
				expression = null;
				// For NS_PREFIX the second and third tokens are the prefix and namespace URI; for
				// other types they are the log level and expression.
				if (type == ValidatorExpression.TYPE.NS_PREFIX) {
					expression = new ValidatorExpression(type, tokens[1], tokens[2]); 
				} else {
					ValidatorExpression.LOG_LEVEL level = ValidatorExpression.LOG_LEVEL.valueOf(tokens[1]);	
					if (level != null) {
						expression = new ValidatorExpression(type, level, tokens[2]);
					}
				}
				if (tokens.length == 4) {
					expression.setDescription(tokens[3]);
				}
				if (expression != null) {
					addExpression(expression);
				}
			}
		} else {
			logger.error("Invalid #tokens (" + tokens.length + ") in expression " + strExpression);
		}
	}
	
	
	public void addExpression(ValidatorExpression expression) {
		expressions.add(expression);
	}

	
	public int validate() {
		int nErrors = 0;
		String nsPrefixes = "";
		
		// Declarations are gathered before any query runs, so they apply to every expression
		// whatever order the rules were added in, e.g. "declare namespace p='urn:x';".
		for (ValidatorExpression expression : expressions) {
			if (expression.getType() == ValidatorExpression.TYPE.NS_PREFIX) {
				nsPrefixes += ("declare namespace " + expression.getPrefix() + "='" + expression.getValue() + "';");
			}
		}
		
		
		if (this.xmlObject != null) {
			for (ValidatorExpression expression : expressions) {
				// Each expression gets its own cursor because selectPath leaves a selection on it;
				// the cursor is disposed at the end of the iteration.
				XmlCursor cursor = xmlObject.newCursor();
				String  message = null;
				boolean success = false;

				switch (expression.getType()) {
				case XQUERY: {
					String xquery = nsPrefixes + expression.getValue();
					message = expression.getDescription();
					if (message != null)
						message += (". XQUERY: " + expression.getValue());
					else
						message = expression.getValue();
					try {
						XmlCursor result = cursor.execQuery(xquery);
						if (result != null) {
							// Boolean.parseBoolean accepts only "true", ignoring case; any other
							// text or a missing result counts as failure.
							success = Boolean.parseBoolean(result.getTextValue());	
							result.dispose();
						}
					} catch (XmlRuntimeException e) {
						logger.error(e.getMessage());
					}
					break;
				}
				case XPATH: {
					String xpath = nsPrefixes + expression.getValue();
					message = expression.getDescription();
					if (message != null)
						message += (". XPATH:" + expression.getValue());
					else
						message = expression.getValue();
					try {
						cursor.selectPath(xpath);
						// Exactly one match is required, otherwise the description is replaced and
						// the rule is logged as failed.
						if (cursor.getSelectionCount() == 1) {
							cursor.toNextSelection();
							success = Boolean.parseBoolean(cursor.getTextValue());	
						} else {
							message = "XPath returned nothing or more than one object.";
						}
					} catch (RuntimeException e) {
						logger.error(e.getMessage());
					}
					break;
				}
				}

				// Message is still null only for NS_PREFIX rules, so they are never logged.
				if (message != null) {
					if (success) {
						logger.info("PASSED: " + message);
					} else {
						message = "FAILED: " + message;
						// Passing rules always log at info; failures use the rule's own level.
						switch(expression.getLevel()) {
						case ERROR: logger.error(message); break;
						case WARNING: logger.warn(message); break;
						case INFO: logger.info(message); break;
						}
					}
				}
				cursor.dispose();
			}
		} else {
			nErrors = nErrors + 1;
			logger.error("XmlObject not set");
		}
		return nErrors;
	}

	
	public XmlObject getXmlObject() {
		return xmlObject;
	}


	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}


	public ArrayList<ValidatorExpression> getExpressions() {
		return expressions;
	}
	
	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

}
