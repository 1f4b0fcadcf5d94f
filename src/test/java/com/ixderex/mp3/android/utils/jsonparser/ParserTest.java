/*
 * Tests Parser and ListParser through an item parser that returns null when its JSON lacks "id".
 * Null or empty input gives null, and error_code is copied onto the item only when it is numeric.
 * Text that is not JSON, or an item that parseInner rejects, raises ParserException. ListParser
 * gives null for a null or empty array, keeps each element's own error code and fails on an
 * element that is not an object.
 */
package com.ixderex.mp3.android.utils.jsonparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /** An item parser as the catalogue's are written: null when the item lacks its field. */
    private static class ItemParser extends Parser<BaseObject> {
        @Override
        public BaseObject parseInner(JSONObject jsonObject) {
            // A reply without id, even one that carries an error code, makes parse throw
            // ParserException rather than return null.
            return jsonObject.has("id") ? new BaseObject() : null;
        }
    }

    /**
     * Passes only if parse throws ParserException. Any other exception escapes and fails the test,
     * and a normal return reaches fail with the JSON as its message.
     */
    private static void assertFails(String json) {
        try {
            new ItemParser().parse(json);
            fail(json);
        } catch (ParserException expected) {
        }
    }

    @Test
    public void parserNullAndErrorCodeRules() throws Exception {
        ItemParser parser = new ItemParser();
        assertNull(parser.parse(null));
        assertNull(parser.parse(""));
        assertEquals(0, parser.parse("{\"id\":1}").getErrorCode());
        // The error code is kept on the parsed item alongside its normal content.
        assertEquals(22001, parser.parse("{\"id\":1,\"error_code\":22001,\"error_msg\":\"no\"}").getErrorCode());
        // A non-numeric error_code is read as 0 instead of failing the parse.
        assertEquals(0, parser.parse("{\"id\":1,\"error_code\":\"bad\"}").getErrorCode());
        // an error reply that parseInner cannot read, and text that is not json
        assertFails("{\"error_code\":22001}");
        assertFails("<html>");
    }

    @Test
    public void listParserNullAndFailureRules() throws Exception {
        ListParser<BaseObject> listParser = new ListParser<BaseObject>();
        assertNull(listParser.parseJsonObjectArray(null, new ItemParser()));
        // An empty array gives null, not an empty list, so callers must check for null in both
        // cases.
        assertNull(listParser.parseJsonObjectArray(new JSONArray(), new ItemParser()));
        List<BaseObject> items = listParser.parseJsonObjectArray(new JSONArray("[{\"id\":1},{\"id\":2,\"error_code\":7}]"),
                new ItemParser());
        assertEquals(2, items.size());
        // The second element keeps the error_code from its own JSON object.
        assertEquals(7, items.get(1).getErrorCode());
        try {
            // The bare number 3 is not an object, so the whole call fails even though the first
            // element is valid.
            listParser.parseJsonObjectArray(new JSONArray("[{\"id\":1},3]"), new ItemParser());
            fail();
        } catch (ParserException expected) {
        }
    }
}
