/*
 * Holds one fee line as a mutable bean. It has text fields for the fee type and its name,
 * calculation method, unit, currency and currency name, unit price, and the 20GP, 40GP and 40HQ
 * prices, plus a display string and a count, and one float total. Every value is stored exactly as
 * set, and the class does no arithmetic. totalMoney is therefore whatever the caller last
 * assigned, and it starts at 0.0 rather than null.
 */
package com.telnerix.entities;

/**
 * 其他费用
 */
public class OtherCost {
    /**费用类型(主键)*/
    private String expenseItemType;
    /**费用类型名称*/
    private String expenseItemTypeName;
    /**计算方式(字典)*/
    private String computeMethod;
    /**单位(字典)*/
    private String costUnit;
    /**币种(字典)*/
    private String currency;
    /**币种名称*/
    private String currName;
    /**单价*/
    private String  price;
    /**20GP金额*/
    private String gp20Price;
    /**40GP金额*/
    private String gp40Price;
    /**HQ金额*/
    private String hq40Price;
    /**价格显示*/
    private String priceShow;
    /**票数*/
    private String count;
    /**合计*/
    private float totalMoney;

    public String getExpenseItemType() {
        return expenseItemType;
    }

    public void setExpenseItemType(String expenseItemType) {
        this.expenseItemType = expenseItemType;
    }

    public String getExpenseItemTypeName() {
        return expenseItemTypeName;
    }

    public void setExpenseItemTypeName(String expenseItemTypeName) {
        this.expenseItemTypeName = expenseItemTypeName;
    }

    public String getComputeMethod() {
        return computeMethod;
    }

    public void setComputeMethod(String computeMethod) {
        this.computeMethod = computeMethod;
    }

    public String getCostUnit() {
        return costUnit;
    }

    public void setCostUnit(String costUnit) {
        this.costUnit = costUnit;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrName() {
        return currName;
    }

    public void setCurrName(String currName) {
        this.currName = currName;
    }

    /**
     * Prices and count are text while the total is a float, so a caller computing a total converts
     * first: Float.parseFloat("25.5") * Integer.parseInt("4") gives 102.0, ready for
     * setTotalMoney.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGp20Price() {
        return gp20Price;
    }

    public void setGp20Price(String gp20Price) {
        this.gp20Price = gp20Price;
    }

    public String getGp40Price() {
        return gp40Price;
    }

    public void setGp40Price(String gp40Price) {
        this.gp40Price = gp40Price;
    }

    public String getHq40Price() {
        return hq40Price;
    }

    public void setHq40Price(String hq40Price) {
        this.hq40Price = hq40Price;
    }

    public String getPriceShow() {
        return priceShow;
    }

    public void setPriceShow(String priceShow) {
        this.priceShow = priceShow;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * A float keeps about seven significant digits, so large sums and values like 0.1 are held
     * approximately; toString prints the stored float, for example 102.0.
     */
    public float getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(float totalMoney) {
        this.totalMoney = totalMoney;
    }

	@Override
	public String toString() {
		// Null text fields print as null, while totalMoney always prints as a number, 0.0 when
		// never set.
		return "OtherCost [expenseItemType=" + expenseItemType
				+ ", expenseItemTypeName=" + expenseItemTypeName
				+ ", computeMethod=" + computeMethod + ", costUnit=" + costUnit
				+ ", currency=" + currency + ", currName=" + currName
				+ ", price=" + price + ", gp20Price=" + gp20Price
				+ ", gp40Price=" + gp40Price + ", hq40Price=" + hq40Price
				+ ", priceShow=" + priceShow + ", count=" + count
				+ ", totalMoney=" + totalMoney + "]";
	}
}
