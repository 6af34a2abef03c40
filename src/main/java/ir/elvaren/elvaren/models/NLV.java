/*
 * Holds one string that Gson fills from the "value" key and that can be passed between components
 * as a Parcelable. writeToParcel and CREATOR must read and write fields in the same order.
 */
package ir.elvaren.elvaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wrapped value of a post, as the API sends it: {"value": "..."}.
 */
public class NLV implements Parcelable {

    @SerializedName("value")
    @Expose
    private String value;

    public NLV() {
    }

    public NLV(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NLV> CREATOR = new Creator<NLV>() {
        @Override
        public NLV createFromParcel(Parcel in) {
            NLV instance = new NLV();
            // readValue returns Object, so the cast is needed, and a null written by writeValue
            // comes back as null.
            instance.value = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public NLV[] newArray(int size) {
            return new NLV[size];
        }
    };
}
