/*
 * Carries one option type code and up to eight sensor option objects between processes through an
 * Android Parcel. writeToParcel writes the int and then each option with writeSerializable. The
 * Parcel constructor reads them back in exactly that order, so the two methods must be changed
 * together. The terminal option sits seventh here, while AsusItem puts its terminal item first.
 * Code that handles both classes must not assume the two share a layout. Unset options travel as
 * null.
 */
package com.teltario.sensorapi.service.option;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.sensorapi.option.AsusSnsEarTouchOption;
import com.teltario.sensorapi.option.AsusSnsFlickHVOption;
import com.teltario.sensorapi.option.AsusSnsFlickOption;
import com.teltario.sensorapi.option.AsusSnsInstActivityOption;
import com.teltario.sensorapi.option.AsusSnsPedometerOption;
import com.teltario.sensorapi.option.AsusSnsShakingOption;
import com.teltario.sensorapi.option.AsusSnsTappingOption;
import com.teltario.sensorapi.option.AsusSnsTerminalOption;

public class AsusOption implements Parcelable
{
	/**
	 * Package-private and exposed only through setOptionType and getOptionType; it is read before
	 * any option object.
	 */
	int mOptionType;
	public AsusSnsShakingOption mShakingOption;
	public AsusSnsTappingOption mTappingOption;
	public AsusSnsPedometerOption mPedometerOption;
	public AsusSnsFlickOption mFlickOption;
	public AsusSnsInstActivityOption mInstActivityOption;
	public AsusSnsEarTouchOption mEarTouchOption;
	public AsusSnsTerminalOption   mTerminalOption;
	public AsusSnsFlickHVOption mFlickHVOption;

	public void setOptionType(int type)
	{
		mOptionType = type;
	}

	public int getOptionType()
	{
		return mOptionType;
	}

	public AsusOption()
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
		dest.writeInt(mOptionType);
		dest.writeSerializable(mShakingOption);
		dest.writeSerializable(mTappingOption);
		dest.writeSerializable(mPedometerOption);
		dest.writeSerializable(mFlickOption);
		dest.writeSerializable(mInstActivityOption);
		dest.writeSerializable(mEarTouchOption);
		dest.writeSerializable(mTerminalOption);
		dest.writeSerializable(mFlickHVOption);
	}

	public static final Parcelable.Creator<AsusOption> CREATOR = new Parcelable.Creator<AsusOption>()
	{

		@Override
		public AsusOption createFromParcel(Parcel in)
		{
			return new AsusOption(in);
		}

		@Override
		public AsusOption[] newArray(int size)
		{
			return new AsusOption[size];
		}

	};

	/**
	 * Reached through CREATOR. Each cast depends on the position written in writeToParcel, so a
	 * mismatch throws ClassCastException rather than leaving a field null.
	 */
	AsusOption(Parcel in)
	{
		mOptionType = in.readInt();
		mShakingOption = (AsusSnsShakingOption) in.readSerializable();
		mTappingOption = (AsusSnsTappingOption) in.readSerializable();
		mPedometerOption = (AsusSnsPedometerOption) in.readSerializable();
		mFlickOption = (AsusSnsFlickOption) in.readSerializable();
		mInstActivityOption = (AsusSnsInstActivityOption) in.readSerializable();
		mEarTouchOption = (AsusSnsEarTouchOption) in.readSerializable();
		mTerminalOption = (AsusSnsTerminalOption) in.readSerializable();
		mFlickHVOption  = (AsusSnsFlickHVOption) in.readSerializable();
	}
}
