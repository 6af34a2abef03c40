/*
 * Tests the Post and Listing models without a network. It covers Parcel round trips, how denullify
 * fills missing fields, how the quality code and URL are chosen from the four stream fields, and
 * conversion through PostPOJO. The post builder fixes every other field and varies only the four
 * stream URLs, where an empty string means that stream is absent.
 */
package ir.elvaren.elvaren.models;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Every post built here has ID 7, the names "Up" and "بالا", and the tag "سینمایی"; the four
     * arguments are the 360p, 480p, 720p and 1080p URLs.
     */
    private static Post post(String s360, String s480, String s720, String s1080) {
        Post post = new Post();
        post.setID(7);
        post.setPostname("up");
        post.setEnname(new NLV("Up"));
        post.setFaname(new NLV("بالا"));
        post.setPubdate(new NLV("29 May 2009"));
        post.setDuration(new NLV("96"));
        post.setStoryplot(new NLV("plot"));
        post.setTags(new NLV("سینمایی"));
        post.setSiblingOf(new NLV(""));
        post.setOnline360p(new NLV(s360));
        post.setOnline480p(new NLV(s480));
        post.setOnline720p(new NLV(s720));
        post.setOnline1080p(new NLV(s1080));
        post.setImgovscshot(new NLV("shot"));
        post.setImdbLink(new NLV("imdb"));
        return post;
    }

    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound to 0 before the
        // creator reads; otherwise the creator would start reading past the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void postsAndListingsSurviveAParcel() {
        Post post = post("", "", "a/720.mp4", "a/1080.mp4");
        // The quality is set to a non-zero value to show that it does not survive the parcel: it
        // reads back as 0.
        post.setQuality(2);
        Post back = roundTrip(post, Post.CREATOR);
        assertEquals(Integer.valueOf(7), back.getID());
        assertEquals("بالا", back.getFaname().getValue());
        assertEquals("a/1080.mp4", back.getOnline1080p().getValue());
        assertEquals("imdb", back.getImdbLink().getValue());
        assertEquals(0, back.getQuality());

        Listing listing = new Listing();
        listing.setPosts(Collections.singletonList(post));
        Listing backListing = roundTrip(listing, Listing.CREATOR);
        assertEquals("Up", backListing.getPosts().get(0).getEnname().getValue());
        // A listing with no posts set still comes back with an empty list rather than null.
        assertTrue(roundTrip(new Listing(), Listing.CREATOR).getPosts().isEmpty());
    }

    @Test
    public void denullifyFillsNamesFromTheOtherLanguage() {
        Post onlyFarsi = new Post();
        onlyFarsi.setFaname(new NLV("بالا"));
        // With only the Farsi name set, denullify copies it into the English name, turns postname
        // and tags into "", and leaves the stream fields null.
        onlyFarsi.denullify();
        assertEquals("بالا", onlyFarsi.getEnname().getValue());
        assertEquals("", onlyFarsi.getPostname());
        assertEquals("", onlyFarsi.getTags().getValue());
        assertNull(onlyFarsi.getOnline360p());

        Post onlyEnglish = new Post();
        onlyEnglish.setEnname(new NLV("Up"));
        onlyEnglish.denullify();
        assertEquals("Up", onlyEnglish.getFaname().getValue());

        Post none = new Post();
        // With neither name set, both names become "".
        none.denullify();
        assertEquals("", none.getEnname().getValue());
        assertEquals("", none.getFaname().getValue());
    }

    @Test
    public void qualityCodesFollowTheLowestStream() {
        // Quality codes 0 to 3 stand for 360p, 480p, 720p and 1080p. The lowest non-empty stream
        // here is 720p, which gives code 2.
        Post high = post("", "", "a/720.mp4", "a/1080.mp4");
        assertTrue(high.isStreamable());
        assertEquals(2, high.getLowestAvailableQualityCode());
        assertEquals("a/720.mp4", high.getLowestAvailableQuality());
        assertEquals("a/1080.mp4", high.getQualityString(3));
        // Code 4 lies past 1080p and yields null.
        assertNull(high.getQualityString(4));

        assertEquals(0, post("a/360.mp4", "a/480.mp4", "", "").getLowestAvailableQualityCode());
        Post none = post("", "", "", "");
        assertFalse(none.isStreamable());
        // With every stream empty, the code is -1, the URL is null and the post is not streamable.
        assertEquals(-1, none.getLowestAvailableQualityCode());
        assertNull(none.getLowestAvailableQuality());
    }

    @Test
    public void postPojoConvertsBothWays() {
        Post back = PostPOJO.fromPost(post("", "a/480.mp4", "", "")).convertToPost();
        assertEquals(Integer.valueOf(7), back.getID());
        assertEquals("Up", back.getEnname().getValue());
        assertEquals("a/480.mp4", back.getLowestAvailableQuality());
        assertEquals("shot", back.getImgovscshot().getValue());
        // The POJO's _id is the post's Integer ID widened to a Long, which is the key the
        // favourite and download databases look posts up by.
        assertEquals(Long.valueOf(7), PostPOJO.fromPost(back)._id);
    }
}
