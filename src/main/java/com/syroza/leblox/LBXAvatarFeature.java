/*
 * Holds the data for one avatar feature: its type, reference, asset filename, weight, sex and
 * section filters, printable flag and partner id. It builds asset paths from the filename and can
 * be written to and rebuilt from an Android Parcel. The Parcel constructor and writeToParcel must
 * handle the fields in the same order.
 */
package com.syroza.leblox;

import android.os.Parcel;
import android.os.Parcelable;

public class LBXAvatarFeature implements Parcelable {
	
	private AvatarFeaturesManager.LBXFeatureType featureType;
	private String ref;
	private String filename;
	private String singleFilename;
	private int weight;
    private int sexFilter;
    private String sectionFilter;
    private Boolean isPrintable;
    private int partnerId;

	public LBXAvatarFeature() {
		
	}
	/**
	 * With filename "hair/h1", isFacing false gives "avatarFeatures/hair/h1_side.png" and true
	 * gives "avatarFeatures/hair/h1.png".
	 */
	public String getFilepath(boolean isFacing) {
		return "avatarFeatures/" + this.filename + (isFacing ? "" : "_side") + ".png";
	}

    /**
     * Same path as getFilepath with "_thumb" before the extension, e.g.
     * "avatarFeatures/hair/h1_side_thumb.png".
     */
    public String getThumb(boolean isFacing) {
        return "avatarFeatures/" + this.filename + (isFacing ? "" : "_side") + "_thumb.png";
    }

	/**
	 * Returns the part between the first and second slash, e.g. "hair/h1" gives "h1"; a filename
	 * without "/" throws ArrayIndexOutOfBoundsException.
	 */
	public String getSingleFilename() {
		return filename.split("/")[1];
	}
	
	public AvatarFeaturesManager.LBXFeatureType getFeatureType() {
		return featureType;
	}
	public void setFeatureType(AvatarFeaturesManager.LBXFeatureType featureType) {
		this.featureType = featureType;
	}
	public String getRef() {
		return ref;
	}
	public void setRef(String  ref) {
		this.ref = ref;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilename() {
		return filename;
	}
	public int getSexFilter() {
		return sexFilter;
	}
	public void setSexFilter(int sexFilter) {
		this.sexFilter = sexFilter;
	}
    public String getSectionFilter() {
        return sectionFilter;
    }
    public void setSectionFilter(String  sectionFilter) {
        this.sectionFilter = sectionFilter;
    }

    public Boolean getIsPrintable() {
        return isPrintable;
    }
    public void setIsPrintable(Boolean isPrintable) {
        this.isPrintable = isPrintable;
    }


    public int getPartnerId() {
        return partnerId;
    }
    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    /*
    * PARCEABLE -----------------------------------------------
    * ---------------------------------------------------------
    * ---------------------------------------------------------
     */
	public LBXAvatarFeature(Parcel in) {
		// The type travels as its enum ordinal, so reading and writing must use the same constant
		// order. Fields are read in exactly the order writeToParcel writes them.
		this.featureType = AvatarFeaturesManager.LBXFeatureType.values()[in.readInt()];
		this.ref = in.readString();
		this.filename = in.readString();
		this.weight = in.readInt();
        this.sexFilter = in.readInt();
        this.sectionFilter = in.readString();
        // Any positive int reads as true; the writer only ever stores 1 or 0.
        this.isPrintable = in.readInt() > 0 ? true : false;
        this.partnerId = in.readInt();
    }

	/**
	 * Android calls this to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public LBXAvatarFeature createFromParcel(Parcel source) {
			return new LBXAvatarFeature(source);
		}

		@Override
		public LBXAvatarFeature[] newArray(int size) {
			return new LBXAvatarFeature[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// featureType must be set before writing, or ordinal() throws NullPointerException.
		dest.writeInt(this.featureType.ordinal());
		dest.writeString(this.ref);
		dest.writeString(this.filename);
		dest.writeInt(this.weight);
		dest.writeInt(this.sexFilter);
        dest.writeString(this.sectionFilter);
        // isPrintable is unboxed here, so a null value throws NullPointerException.
        dest.writeInt(this.isPrintable ? 1 : 0);
        dest.writeInt(this.partnerId);
	}
	

}
