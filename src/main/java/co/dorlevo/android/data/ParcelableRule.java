package co.dorlevo.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Carries a Rule through a Parcel.
 */
public class ParcelableRule implements Parcelable {
    private Rule rule;

    public ParcelableRule(Rule rule) {
        this.rule = rule;
    }

    public Rule getRule() {
        return rule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. The rule must
        // not be null.
        dest.writeString(rule.id);
        dest.writeString(rule.userId);
        dest.writeString(rule.type);
        // writeValue keeps a null Boolean or Long, which the casts on read restore as null.
        dest.writeValue(rule.enabled);
        dest.writeValue(rule.createdAt);
        dest.writeMap(rule.parameters);
    }

    protected ParcelableRule(Parcel in) {
        rule = new Rule();

        rule.id = in.readString();
        rule.userId = in.readString();
        rule.type = in.readString();
        rule.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        rule.createdAt = (Long) in.readValue(Long.class.getClassLoader());
        // Yields a HashMap; parameter values must be types a Parcel can write.
        rule.parameters = in.readHashMap(Map.class.getClassLoader());
    }

    public static final Parcelable.Creator<ParcelableRule> CREATOR = new Parcelable.Creator<ParcelableRule>() {
        @Override
        public ParcelableRule createFromParcel(Parcel source) {
            return new ParcelableRule(source);
        }

        @Override
        public ParcelableRule[] newArray(int size) {
            return new ParcelableRule[size];
        }
    };
}
