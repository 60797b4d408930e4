/*
 * Pins down the character rules in CommUtils: which characters count as values and which as
 * parameters, the level mapping z to 0 and a to g to 1 to 7 with 99 for anything else (including
 * empty, two-letter and null input), and that parameter 3 only accepts "a" and "h".
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.base;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommUtilsTest {

    @Test
    public void valueLettersAreToldFromParameterCharacters() {
        for (String value : new String[] { "a", "c", "g", "h", "z" })
            assertTrue(value, CommUtils.retrieveValue(value));
        for (String param : new String[] { "1", "8", "x", "}" })
            assertFalse(param, CommUtils.retrieveValue(param));
    }

    @Test
    public void levelLettersGiveZeroToSevenAndAnythingElse99() {
        assertEquals(0, CommUtils.letterToNumber("z"));
        assertEquals(1, CommUtils.letterToNumber("a"));
        assertEquals(7, CommUtils.letterToNumber("g"));
        // "h" counts as a value in retrieveValue but is no level, so it maps to 99.
        for (String other : new String[] { "h", "1", "x", "", "ab", null })
            assertEquals(99, CommUtils.letterToNumber(other));
    }

    @Test
    public void onlyTheTwoDirectionsAreValidForParameter3() {
        assertTrue(CommUtils.retrieveValidResultForParam3("a"));
        assertTrue(CommUtils.retrieveValidResultForParam3("h"));
        // "z" is a value letter yet not a direction, so it is rejected here.
        assertFalse(CommUtils.retrieveValidResultForParam3("z"));
        assertFalse(CommUtils.retrieveValidResultForParam3(null));
    }
}
