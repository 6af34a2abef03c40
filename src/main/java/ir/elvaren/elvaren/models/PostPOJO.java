/*
 * Flat copy of a Post in which each wrapped field is reduced to a plain string, with a Long id and
 * int season and episode numbers. fromPost unwraps a Post into this form, and convertToPost wraps
 * the values back into a new Post.
 */
package ir.elvaren.elvaren.models;

/**
 * Plain Old Java Object for Post class,
 * with the NLV wrappers flattened to plain values.
 */

public class PostPOJO {

    /**
     * Public and boxed; convertToPost unboxes it, so it must be set first, and a value beyond int
     * range wraps when narrowed.
     */
    public Long _id;
    private String postname;
    private String coverimg;
    private String backdropimg;
    private String enname;
    private String faname;
    private String pubdate;
    private String duration;
    private String storyplot;
    private String tags;
    private String siblingOf;
    private int seasonNumber;
    private int episodeNumber;
    private String online360p;
    private String online480p;
    private String online720p;
    private String online1080p;
    private String imgovscshot;
    private String imdbLink;

    /**
     * Every wrapper field gets a new wrapper, even around a null string, so the result has no null
     * wrappers; season and episode become decimal strings, for example 3 becomes "3".
     */
    public Post convertToPost(){
        Post post = new Post();
        post.setID(_id.intValue());
        post.setPostname(postname);
        post.setCoverimg(coverimg);
        post.setBackdropimg(backdropimg);
        post.setEnname(new NLV(enname));
        post.setFaname(new NLV(faname));
        post.setPubdate(new NLV(pubdate));
        post.setDuration(new NLV(duration));
        post.setStoryplot(new NLV(storyplot));
        post.setTags(new NLV(tags));
        post.setSiblingOf(new NLV(siblingOf));
        post.setSeasonNumber(new NLV(""+seasonNumber));
        post.setEpisodeNumber(new NLV(""+episodeNumber));
        post.setOnline360p(new NLV(online360p));
        post.setOnline480p(new NLV(online480p));
        post.setOnline720p(new NLV(online720p));
        post.setOnline1080p(new NLV(online1080p));
        post.setImgovscshot(new NLV(imgovscshot));
        post.setImdbLink(new NLV(imdbLink));
        return post;
    }

    /**
     * The post's ID and every wrapper read here must be non-null, and denullify alone does not
     * fill siblingOf, the four links, imgovscshot or imdbLink. Season and episode are set to 0, so
     * a round trip through convertToPost yields "0" for both.
     */
    public static PostPOJO fromPost(Post post){
        PostPOJO output = new PostPOJO();
        output._id = (long)post.getID();
        output.postname = post.getPostname();
        output.coverimg = post.getCoverimg();
        output.backdropimg = post.getBackdropimg();
        output.enname = post.getEnname().getValue();
        output.faname = post.getFaname().getValue();
        output.pubdate = post.getPubdate().getValue();
        output.duration = post.getDuration().getValue();
        output.storyplot = post.getStoryplot().getValue();
        output.tags = post.getTags().getValue();
        output.siblingOf = post.getSiblingOf().getValue();
        output.seasonNumber = 0;
        output.episodeNumber = 0;
        output.online360p = post.getOnline360p().getValue();
        output.online480p = post.getOnline480p().getValue();
        output.online720p = post.getOnline720p().getValue();
        output.online1080p = post.getOnline1080p().getValue();
        output.imgovscshot = post.getImgovscshot().getValue();
        output.imdbLink = post.getImdbLink().getValue();
        return output;
    }
}
