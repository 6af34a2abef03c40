/*
 * Holds one page of results that Gson parses from the JSON keys named in the annotations: a
 * success flag, the total page count, the requested page number kept as text, and the page's
 * posts. It can be passed between Android components as a Parcelable, with writeToParcel and
 * CREATOR handling its four fields in one fixed order.
 */
package ir.elvaren.elvaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Listing implements Parcelable {

    @SerializedName("ok")
    @Expose
    private Boolean ok;
    @SerializedName("totalpages")
    @Expose
    private Integer totalpages;
    @SerializedName("requested_pagenum")
    @Expose
    private String requestedPagenum;
    @SerializedName("posts")
    @Expose
    private List<Post> posts = null;

    public Integer getTotalpages() {
        return totalpages;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    /**
     * The four fields are written in the same order createFromParcel reads them, and reordering
     * either side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.ok);
        dest.writeValue(this.totalpages);
        dest.writeValue(this.requestedPagenum);
        dest.writeList(this.posts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Listing> CREATOR = new Creator<Listing>() {
        @Override
        public Listing createFromParcel(Parcel in) {
            Listing instance = new Listing();
            instance.ok = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.totalpages = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.requestedPagenum = (String) in.readValue(String.class.getClassLoader());
            // A fresh list is created for readList to append to, so a rebuilt listing always has a
            // non-null posts list.
            instance.posts = new ArrayList<>();
            in.readList(instance.posts, Post.class.getClassLoader());
            return instance;
        }

        @Override
        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };
}
