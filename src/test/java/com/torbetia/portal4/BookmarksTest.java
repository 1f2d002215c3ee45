/*
 * Tests a user's bookmark folders and links on a test portal started for each test, with alice
 * added and loaded before each one. Changes are made through one UserInfo and usually checked
 * through a freshly fetched one, so assertions reflect what is stored in her extended fields,
 * Bookmark_<folder> and NUMBOOKMARKS. The list helper flattens a folder into type:title:href
 * entries, and assertRefused checks the exact message of a refused call.
 */
package com.torbetia.portal4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbetia.TestPortal;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** P9: a user's bookmark folders and links (UserInfo bookmark methods, Bookmark). */
public class BookmarksTest {
    private TestPortal portal;
    private PortalInfo info;
    private UserInfo alice;

    @Before
    public void setUp() throws Exception {
        portal = new TestPortal().start();
        info = PortalDistributor.getInstance(portal.configDir.getPath());
        new UserInfo(info, "alice", "pw", new Hashtable(), 0).add();
        // alice is taken from getUserInfo after the add, the same way the tests fetch her again
        // later to check stored state.
        alice = info.getUserInfo("alice");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Each entry of the folder as type:title:href; the first is the folder's header naming its parent. */
    private static String list(UserInfo user, String folder) {
        StringBuilder sb = new StringBuilder();
        for (Bookmark b : user.getBookmarkList(folder)) {
            sb.append(b.getType()).append(':').append(b.getTitle()).append(':').append(b.getHref()).append(' ');
        }
        return sb.toString();
    }

    /**
     * Lets assertRefused take lambdas that throw checked exceptions, which Runnable cannot.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void assertRefused(String expected, Call call) {
        try {
            call.run();
            // fail throws AssertionError, an Error that the Exception handler below does not
            // catch, so a call that does not throw fails the test.
            fail("no exception");
        } catch (Exception e) {
            assertEquals(expected, e.getMessage());
        }
    }

    @Test
    public void foldersAndLinksAreAddedListedAndRemoved() throws Exception {
        // With a limit of 5, the count runs Work 1, Intranet 2, Wiki 3, so there is still room; My
        // Projects 4 and Plan 5 then reach the limit, so canHaveMoreBookmarks turns false.
        info.setString("Admin", "MaxBookmarks", "5");
        alice.addBookmarkFolder("Favourites", "Work");
        alice.addBookmark("Work", "Intranet", "http://intra/a b");
        alice.addBookmark("Work", "Wiki", "http://wiki");
        assertTrue(alice.canHaveMoreBookmarks());
        alice.addBookmarkFolder("Work", "My Projects");
        alice.addBookmark("My Projects", "Plan", "http://plan");
        assertFalse(alice.canHaveMoreBookmarks());

        UserInfo again = info.getUserInfo("alice");
        // The header naming the parent comes first, folders carry a null href, and the space in
        // the link's href comes back as +.
        assertEquals("f:Favourites:null f:My Projects:null a:Intranet:http://intra/a+b a:Wiki:http://wiki ", list(again, "Work"));
        assertEquals("f:Work:null a:Plan:http://plan ", list(again, "My Projects"));
        assertEquals("5", again.getExtendedField("NUMBOOKMARKS"));
        assertRefused("Could not add bookmark - already exists", () -> alice.addBookmark("Work", "Wiki", "http://other"));
        assertRefused("Folder already Exists", () -> alice.addBookmarkFolder("Favourites", "Work"));
        assertRefused("Couldn't find bookmark Nope", () -> alice.removeBookmark("Work", "Nope"));

        alice.removeBookmark("Work", "Wiki");
        assertEquals("f:Favourites:null f:My Projects:null a:Intranet:http://intra/a+b ", list(alice, "Work"));
        // Removing Work from Favourites clears the stored lists of Work, of its subfolder My
        // Projects and of Favourites, and drops the count back to 0.
        alice.removeBookmark("Favourites", "Work");
        again = info.getUserInfo("alice");
        assertEquals("||", again.getExtendedField("Bookmark_Work") + "|" + again.getExtendedField("Bookmark_My_Projects")
            + "|" + again.getExtendedField("Bookmark_Favourites"));
        assertEquals("0", again.getExtendedField("NUMBOOKMARKS"));
    }

    @Test
    public void aFolderReplacesALinkOfTheSameName() throws Exception {
        alice.addBookmarkFolder("Favourites", "Work");
        alice.addBookmark("Work", "News", "http://news");
        alice.addBookmark("Work", "Wiki", "http://wiki");
        // A folder named like an existing link replaces it: News comes after Wiki as a folder,
        // gets its own list headed by Work, and the count stays at 3 (Work, News, Wiki).
        alice.addBookmarkFolder("Work", "News");
        UserInfo again = info.getUserInfo("alice");
        assertEquals("f:Favourites:null a:Wiki:http://wiki f:News:null ", list(again, "Work"));
        assertEquals("f:Work:null ", list(again, "News"));
        assertEquals("3", again.getExtendedField("NUMBOOKMARKS"));
    }

    @Test
    public void aFolderListedWithoutItsHeaderGetsOneAndOtherTypesMakeEmptyBookmarks() throws Exception {
        alice.addBookmarkFolder("Favourites", "Work");
        // Work is still listed in Favourites, but its own list is gone, so adding it again is not
        // refused; it writes a new header and Favourites still lists Work only once.
        alice.deleteExtendedField("Bookmark_Work");
        alice.addBookmarkFolder("Favourites", "Work");
        UserInfo again = info.getUserInfo("alice");
        assertEquals("f:Favourites:null ", list(again, "Work"));
        assertEquals("f:Work:null ", list(again, "Favourites"));

        // A type other than the folder and link markers gives a Bookmark whose type and title are
        // empty strings and whose href is null.
        Bookmark other = new Bookmark("x", "Plan", "http://plan");
        assertEquals("|null|", other.getType() + "|" + other.getHref() + "|" + other.getTitle());
    }
}
