/*
 * Holds one redeem option: an amount, a point cost, a type, an icon resource id and a provider,
 * with plain getters and setters. Its fields match the intent extras that
 * IndonesiaRedeemDetailActivity reads.
 */
package net.dalnebex.havana.ui.store;

public class RedeemItem
{

	private int cashoutRp;
	private int cashoutPoint;
	private String cashoutType;
	/**
	 * Drawable resource id; it stays 0 until set.
	 */
	private int imageResourceId;

	private String provider;

	public int getCashoutRp()
	{
		return cashoutRp;
	}

	public void setCashoutRp( int cashoutRp )
	{
		this.cashoutRp = cashoutRp;
	}

	public void setCashoutType( String type )
	{
		this.cashoutType = type;
	}

	public String getCashoutType()
	{
		return this.cashoutType;
	}

	public void setCashoutPoint( int cashoutPoint )
	{
		this.cashoutPoint = cashoutPoint;
	}

	public void setProvider(String provider) { this.provider = provider; }

	public int getCashoutPoint()
	{
		return cashoutPoint;
	}

	public void setImageResourceId( int imageResourceId )
	{
		this.imageResourceId = imageResourceId;
	}

	public int getImageResourceId()
	{
		return imageResourceId;
	}

	public String getProvider() { return provider; }
}
