package com.syroza.leblox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section (tab) of avatar features: its REF is matched against the features' SECTION_FILTER and
 * its filename (Section.PICTURE) names the tab picture under the assets.
 */
public class LBXAvatarFeatureSection implements Parcelable {

	private String ref;
	private String filename;

	public LBXAvatarFeatureSection() {

	}

	/**
	 * Example: filename "sections/hair1" gives "avatarFeatures/sections/hair1.png" (normal) and
	 * "avatarFeatures/sections/hair1_current.png" (the current section).
	 */
	public String getSectionPicture(boolean isNormal) {
		return "avatarFeatures/" + this.filename + (isNormal ? "" : "_current") + ".png";
	}

	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public LBXAvatarFeatureSection(Parcel in) {
		this.ref = in.readString();
		this.filename = in.readString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public LBXAvatarFeatureSection createFromParcel(Parcel source) {
			return new LBXAvatarFeatureSection(source);
		}

		@Override
		public LBXAvatarFeatureSection[] newArray(int size) {
			return new LBXAvatarFeatureSection[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.ref);
		dest.writeString(this.filename);
	}
}
