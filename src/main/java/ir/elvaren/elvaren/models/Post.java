/*
 * Holds one post as parsed by Gson: plain strings for the name and images, NLV wrappers for the
 * other text fields and for four stream links at 360p, 480p, 720p and 1080p, and an unserialized
 * quality code. It is Parcelable, writing and reading its annotated fields in one fixed order.
 * denullify gives the name, plot, duration, date and tag fields non-null wrappers so callers can
 * read getValue on them without checks. The quality methods share a code scheme in which 0 to 3
 * stand for 360p up to 1080p: getLowestAvailableQualityCode picks a code and getQualityString
 * turns it back into a link.
 */
package ir.elvaren.elvaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post implements Parcelable {

    @SerializedName("ID")
    @Expose
    private Integer iD;
    @SerializedName("postname")
    @Expose
    private String postname;
    @SerializedName("coverimg")
    @Expose
    private String coverimg;
    @SerializedName("backdrop_img")
    @Expose
    private String backdropimg;
    @SerializedName("enname")
    @Expose
    private NLV enname;
    @SerializedName("faname")
    @Expose
    private NLV faname;
    @SerializedName("pubdate")
    @Expose
    private NLV pubdate;
    @SerializedName("duration")
    @Expose
    private NLV duration;
    @SerializedName("storyplot")
    @Expose
    private NLV storyplot;
    @SerializedName("tags")
    @Expose
    private NLV tags;
    @SerializedName("sibling_of")
    @Expose
    private NLV siblingOf;
    @SerializedName("season_number")
    @Expose
    private NLV seasonNumber;
    @SerializedName("episode_number")
    @Expose
    private NLV episodeNumber;
    /**
     * The four stream links, checked in order from 360p to 1080p; an empty value counts as
     * missing, but a null value inside a present wrapper does not.
     */
    @SerializedName("online360p")
    @Expose
    private NLV online360p;
    @SerializedName("online480p")
    @Expose
    private NLV online480p;
    @SerializedName("online720p")
    @Expose
    private NLV online720p;
    @SerializedName("online1080p")
    @Expose
    private NLV online1080p;
    @SerializedName("imgovscshot")
    @Expose
    private NLV imgovscshot;
    @SerializedName("imdblink")
    @Expose
    private NLV imdbLink;

    /**
     * Has no SerializedName or Expose annotation and is not written to the parcel, so a post
     * rebuilt by CREATOR has quality 0 until setQuality is called.
     */
    private int quality;

    public Integer getID() {
        return iD;
    }

    public void setID(Integer iD) {
        this.iD = iD;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public String getBackdropimg() {
        return backdropimg;
    }

    public void setBackdropimg(String backdropimg) {
        this.backdropimg = backdropimg;
    }

    public NLV getEnname() {
        return enname;
    }

    public void setEnname(NLV enname) {
        this.enname = enname;
    }

    public NLV getFaname() {
        return faname;
    }

    public void setFaname(NLV faname) {
        this.faname = faname;
    }

    public NLV getPubdate() {
        return pubdate;
    }

    public void setPubdate(NLV pubdate) {
        this.pubdate = pubdate;
    }

    public NLV getDuration() {
        return duration;
    }

    public void setDuration(NLV duration) {
        this.duration = duration;
    }

    public NLV getStoryplot() {
        return storyplot;
    }

    public void setStoryplot(NLV storyplot) {
        this.storyplot = storyplot;
    }

    public NLV getTags() {
        return tags;
    }

    public void setTags(NLV tags) {
        this.tags = tags;
    }

    public NLV getSiblingOf() {
        return siblingOf;
    }

    public void setSiblingOf(NLV siblingOf) {
        this.siblingOf = siblingOf;
    }

    public void setSeasonNumber(NLV seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setEpisodeNumber(NLV episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public NLV getOnline360p() {
        return online360p;
    }

    public void setOnline360p(NLV online360p) {
        this.online360p = online360p;
    }

    public NLV getOnline480p() {
        return online480p;
    }

    public void setOnline480p(NLV online480p) {
        this.online480p = online480p;
    }

    public NLV getOnline720p() {
        return online720p;
    }

    public void setOnline720p(NLV online720p) {
        this.online720p = online720p;
    }

    public NLV getOnline1080p() {
        return online1080p;
    }

    public void setOnline1080p(NLV online1080p) {
        this.online1080p = online1080p;
    }

    public NLV getImgovscshot() {
        return imgovscshot;
    }

    public void setImgovscshot(NLV imgovscshot) {
        this.imgovscshot = imgovscshot;
    }

    public NLV getImdbLink() {
        return imdbLink;
    }

    public void setImdbLink(NLV imdbLink) {
        this.imdbLink = imdbLink;
    }

    /**
     * Writes fields in exactly the order CREATOR reads them, and quality is left out; because NLV
     * values go through writeValue, NLV must be a type that writeValue accepts, such as a
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.iD);
        dest.writeValue(this.postname);
        dest.writeValue(this.coverimg);
        dest.writeValue(this.backdropimg);
        dest.writeValue(this.enname);
        dest.writeValue(this.faname);
        dest.writeValue(this.pubdate);
        dest.writeValue(this.duration);
        dest.writeValue(this.storyplot);
        dest.writeValue(this.tags);
        dest.writeValue(this.siblingOf);
        dest.writeValue(this.seasonNumber);
        dest.writeValue(this.episodeNumber);
        dest.writeValue(this.online360p);
        dest.writeValue(this.online480p);
        dest.writeValue(this.online720p);
        dest.writeValue(this.online1080p);
        dest.writeValue(this.imgovscshot);
        dest.writeValue(this.imdbLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote, and each cast must match the type written at
            // that position.
            Post instance = new Post();
            instance.iD = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.postname = (String) in.readValue(String.class.getClassLoader());
            instance.coverimg = (String) in.readValue(String.class.getClassLoader());
            instance.backdropimg = (String) in.readValue(String.class.getClassLoader());
            instance.enname = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.faname = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.pubdate = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.duration = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.storyplot = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.tags = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.siblingOf = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.seasonNumber = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.episodeNumber = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.online360p = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.online480p = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.online720p = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.online1080p = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.imgovscshot = (NLV) in.readValue(NLV.class.getClassLoader());
            instance.imdbLink = (NLV) in.readValue(NLV.class.getClassLoader());
            return instance;
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Fills the null name, image, plot, duration, date and tag fields with empty values.
     * A missing name takes the other language's name when that one is present.
     */
    public void denullify() {
        if (this.postname == null) this.postname = "";
        // enname is filled before faname, so when only faname exists enname copies its value as
        // is, which may itself be null; the faname branch below is then skipped.
        if (this.enname == null) {
            this.enname = new NLV();
            if (this.faname != null) this.enname.setValue(this.faname.getValue());
            else this.enname.setValue("");
        }
        if (this.backdropimg == null) this.backdropimg = "";
        // Reached only when faname is null, and by then enname is non-null: with both names
        // missing, enname was set to "" above and faname copies that "".
        if (this.faname == null) {
            this.faname = new NLV();
            if (this.enname != null && this.enname.getValue() != null)
                this.faname.setValue(this.enname.getValue());
            else this.faname.setValue("");
        }
        // coverimg, siblingOf, season, episode, the four stream links, imgovscshot and imdbLink
        // are left as they are.
        if (this.storyplot == null) this.storyplot = new NLV("");
        if (this.duration == null) this.duration = new NLV("");
        if (this.pubdate == null) this.pubdate = new NLV("");
        if (this.tags == null) this.tags = new NLV("");
    }

    /**
     * True when any link wrapper exists with a value other than "". Example: 360p "" and 720p
     * holding a link gives true; a wrapper whose value is null also counts, because
     * "".equals(null) is false.
     */
    public boolean isStreamable() {
        return (getOnline360p() != null && !"".equals(getOnline360p().getValue())) ||
                (getOnline480p() != null && !"".equals(getOnline480p().getValue())) ||
                (getOnline720p() != null && !"".equals(getOnline720p().getValue())) ||
                (getOnline1080p() != null && !"".equals(getOnline1080p().getValue()));
    }

    /**
     * Returns the value of the first link that passes the same test as isStreamable, in 360p to
     * 1080p order, or null when none passes. Example: 360p "" and 480p set returns the 480p value.
     */
    public String getLowestAvailableQuality() {
        if (getOnline360p() != null && !"".equals(getOnline360p().getValue()))
            return getOnline360p().getValue();
        if (getOnline480p() != null && !"".equals(getOnline480p().getValue()))
            return getOnline480p().getValue();
        if (getOnline720p() != null && !"".equals(getOnline720p().getValue()))
            return getOnline720p().getValue();
        if (getOnline1080p() != null && !"".equals(getOnline1080p().getValue()))
            return getOnline1080p().getValue();
        return null;
    }

    /**
     * Maps a code from getLowestAvailableQualityCode back to its link, with 0 for 360p up to 3 for
     * 1080p; any other code gives null. The chosen wrapper must be non-null because getValue is
     * called on it without a check, and an empty value is returned as is.
     */
    public String getQualityString(int quality){
        if (quality==0)
            return getOnline360p().getValue();
        if (quality==1)
            return getOnline480p().getValue();
        if (quality==2)
            return getOnline720p().getValue();
        if (quality==3)
            return getOnline1080p().getValue();
        return null;
    }

    /**
     * Uses the same order and test as getLowestAvailableQuality but returns the position code,
     * with -1 meaning no usable link. Example: only 720p set returns 2, and getQualityString(2)
     * then gives that link.
     */
    public int getLowestAvailableQualityCode() {
        if (getOnline360p() != null && !"".equals(getOnline360p().getValue()))
            return 0;
        if (getOnline480p() != null && !"".equals(getOnline480p().getValue()))
            return 1;
        if (getOnline720p() != null && !"".equals(getOnline720p().getValue()))
            return 2;
        if (getOnline1080p() != null && !"".equals(getOnline1080p().getValue()))
            return 3;
        return -1;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
