/*
 * Holds twelve texts describing one site and implements Parcelable so the whole object can travel
 * in a Parcel. CREATOR rebuilds it by reading the strings back in exactly the order writeToParcel
 * writes them, and that order also matches the constructor's parameter list.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A site shown on the map screen (MapView): name, site number, stage and step, the codes that
 * pick its marker (category, color code, kind), company, TS number, address and position. Every
 * value is text as the server sends it; "" stands for 0 in the codes.
 */
public class SiteInfo implements Parcelable {
	/**
	 * Reads twelve strings positionally into the constructor. Swapping any two reads, or changing
	 * the order in writeToParcel alone, would silently put values into the wrong fields.
	 */
	public static final Creator<SiteInfo> CREATOR = new Creator<SiteInfo>() {
		@Override
		public SiteInfo createFromParcel(Parcel source) {
			return new SiteInfo(source.readString(), source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString(), source.readString());
		}

		@Override
		public SiteInfo[] newArray(int size) {
			return new SiteInfo[size];
		}
	};

	private final String name;
	private final String number;
	private final String stage;
	private final String step;
	private final String category;
	private final String colorCode;
	private final String kind;
	private final String company;
	private final String tsNum;
	private final String address;
	private final String longitude;
	private final String latitude;

	/**
	 * Every value is kept as text, so coordinates and codes are parsed by whoever uses them.
	 */
	public SiteInfo(String name, String number, String stage, String step, String category, String colorCode,
			String kind, String company, String tsNum, String address, String longitude, String latitude) {
		this.name = name;
		this.number = number;
		this.stage = stage;
		this.step = step;
		this.category = category;
		this.colorCode = colorCode;
		this.kind = kind;
		this.company = company;
		this.tsNum = tsNum;
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getStage() {
		return stage;
	}

	public String getStep() {
		return step;
	}

	public String getCategory() {
		return category;
	}

	public String getColorCode() {
		return colorCode;
	}

	public String getKind() {
		return kind;
	}

	public String getCompany() {
		return company;
	}

	public String getTsNum() {
		return tsNum;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Returned as the stored text; a caller needing a number parses it here.
	 */
	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0 is the correct flag set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must stay name, number, stage, step, category, colorCode, kind, company, tsNum,
		// address, longitude, latitude to match createFromParcel; Parcel.writeString accepts null
		// and readString gives it back as null.
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(stage);
		dest.writeString(step);
		dest.writeString(category);
		dest.writeString(colorCode);
		dest.writeString(kind);
		dest.writeString(company);
		dest.writeString(tsNum);
		dest.writeString(address);
		dest.writeString(longitude);
		dest.writeString(latitude);
	}
}
