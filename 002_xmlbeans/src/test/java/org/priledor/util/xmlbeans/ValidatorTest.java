/*
 * Checks Validator by attaching a log4j appender to its logger and comparing the logged lines and
 * the count that validate returns.
 */
package org.priledor.util.xmlbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ValidatorTest {
	private final List<String> logged = new ArrayList<String>();
	/**
	 * Collects "LEVEL message" strings; no layout is needed because the raw message is used.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		@Override
		protected void append(LoggingEvent event) {
			logged.add(event.getLevel() + " " + event.getMessage());
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	};
	private final Logger logger = Logger.getLogger(Validator.class.getName());

	private List<String> validate(Validator validator) {
		logger.addAppender(appender);
		assertEquals(0, validator.validate());
		return logged;
	}

	/**
	 * The logger outlives the test instance, so the appender is removed after each test.
	 */
	@AfterEach
	void removeAppender() {
		logger.removeAppender(appender);
	}

	@Test
	void logsEachExpressionAsPassedOrFailedAtItsLevel() throws Exception {
		Validator validator = new Validator(XmlObject.Factory.parse(
				"<doc xmlns:p='urn:p'><flag>true</flag><other>false</other><p:x>true</p:x></doc>"));
		// Expressions read TYPE|LEVEL|expression with an optional description: a pass logs at
		// INFO, a failure logs at the expression's level, and a path selecting nothing fails with
		// its own message.
		validator.addExpression("XPATH|ERROR|//flag|flag set");
		validator.addExpressions(new String[] { "XPATH|WARNING|//other", "XPATH|INFO|//missing" });
		// Passing ";" as the separator lets the description contain "|".
		validator.addExpressions(";", new String[] { "XQUERY;ERROR;<r>{count(//flag) = 1}</r>;one flag|exactly", "XQUERY;WARNING;<r>{count(//flag) = 2}</r>" });
		// NS_PREFIX binds p to urn:p so that the later //p:x resolves; it logs no line of its own.
		validator.addExpression("NS_PREFIX|p|urn:p");
		validator.addExpression("XPATH|ERROR|//p:x");

		assertEquals(List.of("INFO PASSED: flag set. XPATH://flag",
				"WARN FAILED: //other",
				"INFO FAILED: XPath returned nothing or more than one object.",
				"INFO PASSED: one flag|exactly. XQUERY: <r>{count(//flag) = 1}</r>",
				"WARN FAILED: <r>{count(//flag) = 2}</r>",
				"INFO PASSED: //p:x"), validate(validator));
	}

	@Test
	void aMalformedExpressionIsLoggedAndAMissingObjectCounts() {
		Validator validator = new Validator();
		logger.addAppender(appender);

		// A two-token expression is logged and not kept, and validating with no XmlObject logs an
		// error and returns 1.
		validator.addExpression("XPATH|ERROR");

		assertEquals(1, validator.validate());
		assertEquals(List.of("ERROR Invalid #tokens (2) in expression XPATH|ERROR", "ERROR XmlObject not set"), logged);
		assertEquals(List.of(), validator.getExpressions());
	}
}
