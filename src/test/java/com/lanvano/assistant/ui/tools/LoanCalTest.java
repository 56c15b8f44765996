/*
 * Drives the loan calculator screen under Robolectric and checks the figures its result screens
 * format. Two tests type amounts, click calculate, then build the result activity from the intent
 * the calculator started, so the figures reach the result screen only through that intent. One
 * test checks that an empty form starts nothing. One calls the static rate and payment methods
 * directly for each term band.
 */
package com.lanvano.assistant.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.assistant.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.taldeno.core.application.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class LoanCalTest {

	/**
	 * Runs before every test, ahead of building any activity, so each calculator starts after
	 * setIS_RESTART_OF_MEM_LOW has been called on the application.
	 */
	@Before
	public void started() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setIS_RESTART_OF_MEM_LOW();
	}

	/**
	 * Reads a TextView's text as a String; an id missing from the activity's layout fails with a
	 * NullPointerException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void calculatorShowsEqualInstalmentResult() {
		// setup() runs create, start and resume, so the form is ready before typing; everything
		// but the business amount keeps its initial value.
		LoanCalActivity cal = Robolectric.buildActivity(LoanCalActivity.class).setup().get();
		((EditText) cal.findViewById(R.id.etMoneyBusiness)).setText("100");
		cal.findViewById(R.id.btCal).performClick();
		// Takes the intent the click started, the only link between the calculator and the result
		// screen built below.
		Intent next = shadowOf(cal).getNextStartedActivity();
		assertEquals(LoanCalMethodOneResultActivity.class.getName(), next.getComponent().getClassName());

		LoanCalMethodOneResultActivity result = Robolectric.buildActivity(LoanCalMethodOneResultActivity.class, next).setup().get();
		// 100万 at 4.90% over 240 months
		assertEquals("1,000,000.00元", text(result, R.id.tvUserLoanMoneyBusiness));
		assertEquals("6,544.44元", text(result, R.id.tvMonthRepayBusiness));
		assertEquals("240期", text(result, R.id.tvLoanTimesBusiness));
		// Total interest is the monthly payment times the term less the principal: 6,544.44 × 240
		// − 1,000,000 ≈ 570,666.
		assertEquals("570,665.72元", text(result, R.id.tvTotalRateBusiness));
		// With a business-only loan the fund result block stays hidden.
		assertEquals(View.GONE, result.findViewById(R.id.userLoanFoundResultLayout).getVisibility());
	}

	@Test
	public void combinedEqualPrincipalListsEveryInstalment() {
		LoanCalActivity cal = Robolectric.buildActivity(LoanCalActivity.class).setup().get();
		// Choosing the combined type and the second method sends the result to the equal-principal
		// screen built below.
		cal.findViewById(R.id.rbCombined).performClick();
		cal.findViewById(R.id.rbMethodTwo).performClick();
		((EditText) cal.findViewById(R.id.etMoneyBusiness)).setText("100");
		((EditText) cal.findViewById(R.id.etMoneyFound)).setText("50");
		cal.findViewById(R.id.btCal).performClick();
		Intent next = shadowOf(cal).getNextStartedActivity();

		LoanCalMethodTwoResultActivity result = Robolectric.buildActivity(LoanCalMethodTwoResultActivity.class, next).setup().get();
		// 100 万 business plus 50 万 fund gives the 1,500,000 total.
		assertEquals("1,500,000.00元", text(result, R.id.tvUserLoanMoneyAll));
		// interest: 1e6 * 4.9%/12 * 241/2 + 5e5 * 3.25%/12 * 241/2
		assertEquals("655,218.75元", text(result, R.id.tvTotalRateAll));
		assertEquals(View.VISIBLE, result.findViewById(R.id.labelMonthRepayAll).getVisibility());
		// One list row per month of the 240-month term.
		assertEquals(240, ((ListView) result.findViewById(R.id.mothRepays)).getAdapter().getCount());
	}

	@Test
	public void emptyAmountStaysWithMessage() {
		LoanCalActivity cal = Robolectric.buildActivity(LoanCalActivity.class).setup().get();
		// Nothing was typed, so the click must start no screen; getNextStartedActivity gives null
		// when no intent was started.
		cal.findViewById(R.id.btCal).performClick();
		assertEquals(null, shadowOf(cal).getNextStartedActivity());
	}

	@Test
	public void ratesFollowTheTermBands() {
		// 12 months: 4.35% business; 60 months: 4.75% business, 2.75% fund; 61 months: 4.90%, 3.25%
		assertEquals(LoanCalActivity.monthRepay(120000, 4.35, 12),
				LoanCalActivity.calMethodOne(LoanCalActivity.LoanType.BUSINESS, 120000, 0, new LoanYears("1年", 12)).getMonthRepayBusiness(), 1e-9);
		// Five years is 60 months, the last month of the 4.75% and 2.75% bands: 100,000 at
		// 4.75%/12 over 60 months gives about 1,875.69 a month.
		LoanCalResultMethodOne five = LoanCalActivity.calMethodOne(LoanCalActivity.LoanType.COMBINED, 100000, 100000, new LoanYears("5年", 60));
		assertEquals(1875.69, five.getMonthRepayBusiness(), 0.005);
		assertEquals(1785.78, five.getMonthRepayFound(), 0.005);
		// A 61-month term with an empty label moves both rates up a band; the expected values come
		// from monthRepay at 4.90% and 3.25%, so only the band choice is checked.
		LoanCalResultMethodOne longer = LoanCalActivity.calMethodOne(LoanCalActivity.LoanType.COMBINED, 100000, 100000, new LoanYears("", 61));
		assertEquals(LoanCalActivity.monthRepay(100000, 4.90, 61), longer.getMonthRepayBusiness(), 1e-9);
		assertEquals(LoanCalActivity.monthRepay(100000, 3.25, 61), longer.getMonthRepayFound(), 1e-9);
	}
}
