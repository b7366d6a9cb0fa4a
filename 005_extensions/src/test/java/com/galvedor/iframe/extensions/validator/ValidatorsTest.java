/*
 * Calls each static validator in this package directly, passing a Form bean, a ValidatorAction
 * whose msg is errors. plus its name, a Field for one property, and an ActionMessages. A failing
 * check must return false and add exactly one message under the field's property; a passing check
 * returns true. The second test covers the check letter that validateSingaporeNRICNumber accepts.
 */
package com.galvedor.iframe.extensions.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Var;
import org.apache.commons.validator.ValidatorAction;
import org.apache.struts.action.ActionMessages;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Each validator accepts a good value and rejects a bad one, adding its message under the
 * field's key.
 */
public class ValidatorsTest {

	/** The form the rules read; a field not sent stays null. */
	public static class Form {
		/**
		 * The tests set these private fields directly, which the enclosing class may do; the
		 * getters expose them by property name.
		 */
		private String[] choices;
		private String radio, from, to, one, other, nric;
		public String[] getChoices() { return choices; }
		public String getRadio() { return radio; }
		public String getFrom() { return from; }
		public String getTo() { return to; }
		public String getOne() { return one; }
		public String getOther() { return other; }
		public String getNric() { return nric; }
	}

	/**
	 * One request is shared by all calls; these tests put no data in it.
	 */
	private final MockHttpServletRequest request = new MockHttpServletRequest();

	/**
	 * Builds a Field for property with at most one var; a null varName adds none.
	 */
	private static Field field(String property, String varName, String varValue) {
		Field oField = new Field();
		oField.setProperty(property);
		if (varName != null) {
			oField.addVar(new Var(varName, varValue, null));
		}
		return oField;
	}

	/**
	 * The msg is the message key that a rejected case expects to find.
	 */
	private static ValidatorAction action(String msg) {
		ValidatorAction oAction = new ValidatorAction();
		oAction.setName(msg);
		oAction.setMsg("errors." + msg);
		return oAction;
	}

	/**
	 * Asserts false, exactly one message under property, and that message's key.
	 */
	private static void assertRejected(boolean result, ActionMessages errors, String property, String msg) {
		assertFalse(result);
		assertEquals(1, errors.size(property));
		assertEquals("errors." + msg, ((org.apache.struts.action.ActionMessage) errors.get(property).next()).getKey());
	}

	@Test
	public void eachValidatorAcceptsAGoodValueAndRejectsABadOne() {
		Form oForm = new Form();
		// oErrors is reused across validators, but each validator uses a different property, so
		// the count for each property stays at 1.
		ActionMessages oErrors = new ActionMessages();

		Field oChoices = field("choices", null, null);
		// Blank and whitespace-only entries count as unchecked; one non-empty entry among blanks
		// is enough to pass.
		oForm.choices = new String[] {" ", ""};
		assertRejected(CheckboxValidator.validateCheckboxRequired(oForm, action("checkboxRequired"), oChoices, oErrors, request), oErrors, "choices", "checkboxRequired");
		oForm.choices = new String[] {"", "b"};
		assertTrue(CheckboxValidator.validateCheckboxRequired(oForm, action("checkboxRequired"), oChoices, new ActionMessages(), request));

		Field oRadio = field("radio", null, null);
		// radio is still null, so the required check fails.
		assertRejected(RadioButtonValidator.validateRadioButtonRequired(oForm, action("radioButtonRequired"), oRadio, oErrors, request), oErrors, "radio", "radioButtonRequired");
		oForm.radio = "a";
		assertTrue(RadioButtonValidator.validateRadioButtonRequired(oForm, action("radioButtonRequired"), oRadio, new ActionMessages(), request));

		// The fromDate var points the rule at property from, and a to date earlier than that is
		// rejected.
		Field oTo = field("to", "fromDate", "from");
		oForm.from = "10/10/2024";
		oForm.to = "09/10/2024";
		assertRejected(FromToDateValidator.validateFromToDate(oForm, action("fromToDate"), oTo, oErrors, request), oErrors, "to", "fromToDate");
		oForm.to = "10/10/2024";
		assertTrue("the same day is allowed unless allowsSameDay says otherwise",
				FromToDateValidator.validateFromToDate(oForm, action("fromToDate"), oTo, new ActionMessages(), request));
		// allowsSameDay false turns equal dates into a failure.
		oTo.addVar(new Var("allowsSameDay", "false", null));
		assertFalse(FromToDateValidator.validateFromToDate(oForm, action("fromToDate"), oTo, new ActionMessages(), request));
		// An unparseable to date fails rather than throwing. A fresh Field is used so that
		// allowsSameDay is not set.
		oForm.to = "not a date";
		assertFalse(FromToDateValidator.validateFromToDate(oForm, action("fromToDate"), field("to", "fromDate", "from"), new ActionMessages(), request));

		// fieldList names the other property. With one and other both null the rule fails, and a
		// value in other alone is enough.
		Field oOne = field("one", "fieldList", "other");
		assertRejected(RequireOneValidator.validateRequireOne(oForm, action("requireOne"), oOne, oErrors, request), oErrors, "one", "requireOne");
		oForm.other = "x";
		assertTrue(RequireOneValidator.validateRequireOne(oForm, action("requireOne"), oOne, new ActionMessages(), request));

		Field oNric = field("nric", null, null);
		// X is rejected while S with the same digits and letter passes, so the leading letter is
		// checked.
		oForm.nric = "X1234567D";
		assertRejected(SGNRICNumberValidator.validateSingaporeNRICNumber(oForm, action("singaporeNRICNumber"), oNric, oErrors, request), oErrors, "nric", "singaporeNRICNumber");
		oForm.nric = "S1234567D";
		assertTrue(SGNRICNumberValidator.validateSingaporeNRICNumber(oForm, action("singaporeNRICNumber"), oNric, new ActionMessages(), request));
	}

	@Test
	public void nricChecksumDecidesTheLastLetter() {
		Form oForm = new Form();
		Field oNric = field("nric", null, null);
		// Lower case is accepted, and each set of digits pairs with one check letter.
		String[] asValid = {"S1234567D", "t1234567j", "S0000001I"};
		for (int i = 0; i < asValid.length; i++) {
			oForm.nric = asValid[i];
			assertTrue(asValid[i], SGNRICNumberValidator.validateSingaporeNRICNumber(oForm, action("nric"), oNric, new ActionMessages(), request));
		}
		// Rejected cases: a wrong check letter; T with a letter that only S accepts, while
		// t1234567j above passes; a digit in place of the letter; and only six digits.
		String[] asInvalid = {"S1234567E", "T1234567D", "S12345678", "S123456D"};
		for (int i = 0; i < asInvalid.length; i++) {
			oForm.nric = asInvalid[i];
			assertFalse(asInvalid[i], SGNRICNumberValidator.validateSingaporeNRICNumber(oForm, action("nric"), oNric, new ActionMessages(), request));
		}
	}
}
