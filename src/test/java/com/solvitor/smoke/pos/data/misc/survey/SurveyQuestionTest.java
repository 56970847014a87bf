package com.solvitor.smoke.pos.data.misc.survey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Saving a survey the way the survey editor saves it: the options shown in its table are added
 * to the question and the question is written with them.
 */
public class SurveyQuestionTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("surveyquestion");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void twoNewOptionsAreBothSaved() throws Exception {
		SurveyQuestion sq = new SurveyQuestion();
		sq.setName("Visit");
		sq.setQuestion("How did you hear about us?");
		sq.setStart(new DateTime().minusDays(1));
		sq.setEnd(new DateTime().plusDays(30));
		sq.setActive(true);
		sq.addOption(new SurveyOption(null, "Friend", 1, -1, null));
		sq.addOption(new SurveyOption(null, "Radio", 2, -1, null));

		int surveyId = sq.updateOrInsert(SmokeUtils.getDB()).getId();

		assertEquals(2, SmokeUtils.getDB().surveyOptionGetForSurveyId(surveyId).size());
	}

	@Test
	void aQuestionThatIsNotSavedReportsTheFailure() throws Exception {
		SurveyQuestion sq = new SurveyQuestion();
		// the question pasted into the name, longer than the name's column takes
		sq.setName("How did you hear about us? ".repeat(10));
		sq.setQuestion("How did you hear about us?");
		sq.setStart(new DateTime().minusDays(1));
		sq.setEnd(new DateTime().plusDays(30));
		sq.addOption(new SurveyOption(null, "Friend", 1, -1, null));

		assertNull(sq.updateOrInsert(SmokeUtils.getDB()));
	}
}
