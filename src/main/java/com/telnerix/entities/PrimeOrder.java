package com.telnerix.entities;

/**
 * PRIME订单详情 (primeorder/detail).
 */
public class PrimeOrder {
	private String orderCode;
	private String mbl;
	private String hbl;
	private String orderDate;
	private String startPort;
	private String endPort;
	private String carrier;
	private String vessel;
	private String voyage;
	private String etd;
	private String eta;
	private String count;
	private String grossWeight;
	private String volume;
	private String teu;
	private String goodsDesc;

	public String getOrderCode() {
		return orderCode;
	}

	public String getMbl() {
		return mbl;
	}

	public String getHbl() {
		return hbl;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getStartPort() {
		return startPort;
	}

	public String getEndPort() {
		return endPort;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getVessel() {
		return vessel;
	}

	public String getVoyage() {
		return voyage;
	}

	public String getEtd() {
		return etd;
	}

	public String getEta() {
		return eta;
	}

	public String getCount() {
		return count;
	}

	public String getGrossWeight() {
		return grossWeight;
	}

	public String getVolume() {
		return volume;
	}

	public String getTeu() {
		return teu;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}
}
