/*
 * Checks how ActionEntity parses "ndaction:" links into a lower-cased name, the raw text between
 * the parentheses and decoded parameters. It also checks the helpers that build a link, append a
 * parameter to one and read a link's name.
 */
package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionEntityTest {
    @Test
    public void parsesNameTextAndParameters() {
        ActionEntity pairs = ActionEntity.parse("ndaction:ToComment(index=2&title=a%20b)", null);
        assertEquals("tocomment", pairs.getName());
        // getUrl keeps the inner text percent-encoded; only getParam decodes, so "a%20b" reads
        // back as "a b".
        assertEquals("index=2&title=a%20b", pairs.getUrl());
        assertEquals("a b", pairs.getParam("title"));

        ActionEntity link = ActionEntity.parse("ndaction:readonline(http://h/b?bookid=5&chapterindex=3)", null);
        // When the inner text is itself a URL, getParameter reads from that URL's query string,
        // and toString gives back the whole link unchanged.
        assertEquals("http://h/b?bookid=5&chapterindex=3", link.getUrl());
        assertEquals("5", link.getParameter("bookid"));
        assertEquals("ndaction:readonline(http://h/b?bookid=5&chapterindex=3)", link.toString());

        // Inner text of only a space comes back as "", and a second argument replaces the
        // "ndaction:" prefix with another one.
        assertEquals("", ActionEntity.parse("ndaction:rechargecoin( )", null).getUrl());
        assertEquals("xyz", ActionEntity.parse("action:xyz()", "action:").getName());
        // A link without the prefix, or with an empty name, parses to null.
        assertNull(ActionEntity.parse("http://h/", null));
        assertNull(ActionEntity.parse("ndaction:(a=1)", null));
    }

    @Test
    public void buildsLinks() {
        assertEquals("ndaction:about()", ActionEntity.build("about", null));
        // Appending joins with "?" after a URL and with "&" after a parameter list, and
        // percent-encodes the value. A link that is not an action is returned as it was.
        assertEquals("ndaction:go(http://h/a?request_code=178)", ActionEntity.appendParam("ndaction:go(http://h/a)", "request_code", 178));
        assertEquals("ndaction:x(a=1&b=c%20d)", ActionEntity.appendParam("ndaction:x(a=1)", "b", "c d"));
        assertEquals("http://h/", ActionEntity.appendParam("http://h/", "b", 1));
        assertEquals("tocomment", ActionEntity.nameOf("ndaction:tocomment()"));
    }
}
