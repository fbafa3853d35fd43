/*
 * Carries one shape entry's fields and can travel through an Android Parcel as well as through
 * Java serialization. writeToParcel writes ten values in a fixed order, with strings and doubles
 * interleaved, and CREATOR.createFromParcel reads them back in exactly that order. Adding,
 * removing or moving a field therefore means changing both methods together, or values shift into
 * the wrong fields.
 */
package cn.meldezo.app.control.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HouseShapeDto implements Parcelable, Serializable
{
	public String shapeCode;

	public String shapeType;

	public String shapeName;

	public String isMainShape;

	public Double shapeArea; // 建筑面积

	public Double shapePrice;

	public String shapePic;

	public Double preFirstPay;

	public String shapeAspect;

	public String shapeDesc;

	/**
	 * Returns 0, meaning the parcel carries no file descriptors or other special contents.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(shapeCode);
		dest.writeString(shapeType);
		dest.writeString(shapeName);
		dest.writeString(isMainShape);
		// writeDouble takes a primitive, so a null shapeArea, shapePrice or preFirstPay is written
		// as 0.
		dest.writeDouble(shapeArea != null ? shapeArea : 0);
		dest.writeDouble(shapePrice != null ? shapePrice : 0);
		dest.writeString(shapePic);
		dest.writeDouble(preFirstPay != null ? preFirstPay : 0);
		dest.writeString(shapeAspect);
		dest.writeString(shapeDesc);
	}

	/**
	 * Hands callers the same static CREATOR instance.
	 */
	public static Parcelable.Creator<HouseShapeDto> getCreator()
	{
		return CREATOR;
	}

	/**
	 * Android finds a public static field named CREATOR to rebuild Parcelable objects, so this
	 * field's name and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<HouseShapeDto> CREATOR = new Creator<HouseShapeDto>()
	{

		@Override
		public HouseShapeDto createFromParcel(Parcel source)
		{
			HouseShapeDto houseShapeDto = new HouseShapeDto();
			houseShapeDto.shapeCode = source.readString();
			houseShapeDto.shapeType = source.readString();
			houseShapeDto.shapeName = source.readString();
			houseShapeDto.isMainShape = source.readString();
			// readDouble returns a primitive that is boxed here, so after a round trip these three
			// Double fields are never null; a null sent in arrives as 0.0.
			houseShapeDto.shapeArea = source.readDouble();
			houseShapeDto.shapePrice = source.readDouble();
			houseShapeDto.shapePic = source.readString();
			houseShapeDto.preFirstPay = source.readDouble();
			houseShapeDto.shapeAspect = source.readString();
			houseShapeDto.shapeDesc = source.readString();
			return houseShapeDto;
		}

		@Override
		public HouseShapeDto[] newArray(int size)
		{
			// Allocates an array of the requested size with every slot null.
			return new HouseShapeDto[size];
		}
	};

}
