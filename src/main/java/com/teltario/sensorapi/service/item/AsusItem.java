/*
 * Carries one context type code and up to eight sensor result objects between processes through an
 * Android Parcel. writeToParcel writes the int first and then each item with writeSerializable in
 * a fixed order. The Parcel constructor reads them back in that same order, so the two lists must
 * stay in step. Adding, dropping or reordering a field on one side shifts every later read and
 * breaks the casts. Any item may be null, since writeSerializable and readSerializable both carry
 * null. CREATOR is the hook the platform uses to rebuild instances.
 */
package com.teltario.sensorapi.service.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.sensorapi.item.AsusSnsEarTouchItem;
import com.teltario.sensorapi.item.AsusSnsFlickHVItem;
import com.teltario.sensorapi.item.AsusSnsFlickItem;
import com.teltario.sensorapi.item.AsusSnsInstActivityItem;
import com.teltario.sensorapi.item.AsusSnsPedometerItem;
import com.teltario.sensorapi.item.AsusSnsShakingItem;
import com.teltario.sensorapi.item.AsusSnsTappingItem;
import com.teltario.sensorapi.item.AsusSnsTerminalItem;

public class AsusItem implements Parcelable
{
	/**
	 * Package-private and reached from outside only through the setter and getter; it is the first
	 * value in the parcel, ahead of every item.
	 */
	int mContextType;
	public AsusSnsTerminalItem mTerminalContextItem;
	public AsusSnsShakingItem mShakingItem;
	public AsusSnsTappingItem mTappingItem;
	public AsusSnsPedometerItem mPedometerItem;
	public AsusSnsFlickItem mFlickItem;
	public AsusSnsInstActivityItem mInstActivityItem;
	public AsusSnsEarTouchItem mEarTouchItem;
	public AsusSnsFlickHVItem mFlickhvItem;

	public void setContextType(int type)
	{
		mContextType = type;
	}

	public int getContextType()
	{
		return mContextType;
	}

	public AsusItem()
	{

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mContextType);
		dest.writeSerializable(mTerminalContextItem);
		dest.writeSerializable(mShakingItem);
		dest.writeSerializable(mTappingItem);
		dest.writeSerializable(mPedometerItem);
		dest.writeSerializable(mFlickItem);
		dest.writeSerializable(mInstActivityItem);
		dest.writeSerializable(mEarTouchItem);
		dest.writeSerializable(mFlickhvItem);
	}

	public static final Parcelable.Creator<AsusItem> CREATOR = new Parcelable.Creator<AsusItem>()
	{

		@Override
		public AsusItem createFromParcel(Parcel in)
		{
			return new AsusItem(in);
		}

		@Override
		public AsusItem[] newArray(int size)
		{
			return new AsusItem[size];
		}

	};

	/**
	 * Package-private and reached through CREATOR. Each cast assumes the object at that position
	 * has the matching class, so a reordered writeToParcel fails here with a ClassCastException.
	 */
	AsusItem(Parcel in)
	{
		mContextType = in.readInt();
		mTerminalContextItem = (AsusSnsTerminalItem) in.readSerializable();
		mShakingItem = (AsusSnsShakingItem) in.readSerializable();
		mTappingItem = (AsusSnsTappingItem) in.readSerializable();
		mPedometerItem = (AsusSnsPedometerItem) in.readSerializable();
		mFlickItem = (AsusSnsFlickItem) in.readSerializable();
		mInstActivityItem = (AsusSnsInstActivityItem)in.readSerializable();
		mEarTouchItem = (AsusSnsEarTouchItem)in.readSerializable();
		mFlickhvItem = (AsusSnsFlickHVItem)in.readSerializable();
	}
}
