/*
 * Holds one booking request as a plain mutable bean in which every field is a String, including
 * quantities, weights, container counts and dates, so nothing here parses, validates or converts a
 * value. Callers fill it through the setters in any order and read it back through the getters.
 * Each setter stores exactly the reference it is given, and a field never set stays null. The only
 * behaviour beyond storage is toString, which joins all fields into one bracketed line. There is
 * no equals or hashCode override, so two instances with equal fields are still distinct objects in
 * sets and maps.
 */
package com.telnerix.entities;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with all fields null
 * and is populated solely through the setters.
 */
public class MyEntrus {
    /**委托编号 */
    private String bookingCode;
    /**拖车货代名称*/
    private String agentName;
    /**起运港代码 */
    private String startPortCode;
    /**起运港名称*/
    private String startPortName;
    /**目的港代码 */
    private String endPortCode;
    /**目地港名称 */
    private String endPortName;
    /**件数*/
    private String packingNum;
    /**毛重 */
    private String grossWeight;
    /**体积*/
    private String volume;
    /**预计柜量20GP */
    private String gp20Count;
    /**预计柜量40GP*/
    private String gp40Count;
    /**预计柜量40HQ*/
    private String hq40Count;
    /**预计订房日期*/
    private String bookingDate;
    /**是否是订单委托 */
    private String status;
    /**订单号码 */
    private String orderCode;
    /**预计用箱日期 */
    private String me_yjysr_date;
    /**客户信息(委托方) */
    private String cusCompany;
    /**客户联系人 */
    private String cusContactName;
    /**客户电话 */
    private String cusPhone;
    /**客户传真 */
    private String cusFax;
    /**客户邮箱 */
    private String cusEmail;
    /**客户地址 */
    private String cusAddr;
    /**发货人 */
    private String shipperParty;
    /**收货人 */
    private String receivingParty;
    /**通知人 */
    private String notifyParty;
    /**货物英文名 */
    private String goodsName;
    /**包装方式 */
    private String packingType;
    /**货物中文名 */
    private String goodsCName;
    /**货物描述 */
    private String goodsDesc;
    /**唛头 */
    private String shippingMark;
    /**备注 */
    private String remarks;

    /**
     * Returns null until setBookingCode has been called, so a caller using this value as a lookup
     * key must check for that first.
     */
    public String getBookingCode() {
        return bookingCode;
    }

    public void setBookingCode(String bookingCode) {
        this.bookingCode = bookingCode;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getStartPortCode() {
        return startPortCode;
    }

    public void setStartPortCode(String startPortCode) {
        this.startPortCode = startPortCode;
    }

    public String getStartPortName() {
        return startPortName;
    }

    public void setStartPortName(String startPortName) {
        this.startPortName = startPortName;
    }

    public String getEndPortCode() {
        return endPortCode;
    }

    public void setEndPortCode(String endPortCode) {
        this.endPortCode = endPortCode;
    }

    public String getEndPortName() {
        return endPortName;
    }

    public void setEndPortName(String endPortName) {
        this.endPortName = endPortName;
    }

    /**
     * The piece count is kept as text, so arithmetic needs parsing first: Integer.parseInt("12")
     * gives 12, while null makes it throw NumberFormatException, and so do an empty string and
     * "12.5".
     */
    public String getPackingNum() {
        return packingNum;
    }

    public void setPackingNum(String packingNum) {
        this.packingNum = packingNum;
    }

    /**
     * Weight and volume are also stored unparsed, so a value such as "1,250.5" is kept verbatim
     * and needs locale-aware parsing before any sum.
     */
    public String getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(String grossWeight) {
        this.grossWeight = grossWeight;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * The 20GP, 40GP and 40HQ counts are three independent strings; nothing here totals them or
     * requires any of them to be filled.
     */
    public String getGp20Count() {
        return gp20Count;
    }

    public void setGp20Count(String gp20Count) {
        this.gp20Count = gp20Count;
    }

    public String getGp40Count() {
        return gp40Count;
    }

    public void setGp40Count(String gp40Count) {
        this.gp40Count = gp40Count;
    }

    public String getHq40Count() {
        return hq40Count;
    }

    public void setHq40Count(String hq40Count) {
        this.hq40Count = hq40Count;
    }

    /**
     * No date format is enforced here, so the text pattern is whatever the code filling the bean
     * supplies; the same holds for me_yjysr_date.
     */
    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    /**
     * toString prints this value under the key isSaleOrder, not status, so that is the key to look
     * for in logged output.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * The accessor names repeat the field name exactly, underscores included, so a mapper working
     * by bean property name sees a property called me_yjysr_date.
     */
    public String getMe_yjysr_date() {
        return me_yjysr_date;
    }

    public void setMe_yjysr_date(String me_yjysr_date) {
        this.me_yjysr_date = me_yjysr_date;
    }

    /**
     * The cus* fields describe the requesting client and are separate from shipperParty,
     * receivingParty and notifyParty; setting one group never fills the other.
     */
    public String getCusCompany() {
        return cusCompany;
    }

    public void setCusCompany(String cusCompany) {
        this.cusCompany = cusCompany;
    }

    public String getCusContactName() {
        return cusContactName;
    }

    public void setCusContactName(String cusContactName) {
        this.cusContactName = cusContactName;
    }

    public String getCusPhone() {
        return cusPhone;
    }

    public void setCusPhone(String cusPhone) {
        this.cusPhone = cusPhone;
    }

    public String getCusFax() {
        return cusFax;
    }

    public void setCusFax(String cusFax) {
        this.cusFax = cusFax;
    }

    public String getCusEmail() {
        return cusEmail;
    }

    public void setCusEmail(String cusEmail) {
        this.cusEmail = cusEmail;
    }

    public String getCusAddr() {
        return cusAddr;
    }

    public void setCusAddr(String cusAddr) {
        this.cusAddr = cusAddr;
    }

    public String getShipperParty() {
        return shipperParty;
    }

    public void setShipperParty(String shipperParty) {
        this.shipperParty = shipperParty;
    }

    public String getReceivingParty() {
        return receivingParty;
    }

    public void setReceivingParty(String receivingParty) {
        this.receivingParty = receivingParty;
    }

    public String getNotifyParty() {
        return notifyParty;
    }

    public void setNotifyParty(String notifyParty) {
        this.notifyParty = notifyParty;
    }

    /**
     * Goods names live in two fields, goodsName and goodsCName, which are set and read
     * independently of each other.
     */
    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPackingType() {
        return packingType;
    }

    public void setPackingType(String packingType) {
        this.packingType = packingType;
    }

    public String getGoodsCName() {
        return goodsCName;
    }

    public void setGoodsCName(String goodsCName) {
        this.goodsCName = goodsCName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getShippingMark() {
        return shippingMark;
    }

    public void setShippingMark(String shippingMark) {
        this.shippingMark = shippingMark;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so each null field appears as the word null; an untouched
        // bean prints as MyEntrus [bookingCode=null, agentName=null, ...]. All 31 fields are
        // listed, so a new field shows up here only if it is added by hand.
        return "MyEntrus [bookingCode=" + bookingCode + ", agentName="
                + agentName + ", startPortCode=" + startPortCode
                + ", startPortName=" + startPortName + ", endPortCode="
                + endPortCode + ", endPortName=" + endPortName
                + ", packingNum=" + packingNum + ", grossWeight=" + grossWeight
                + ", volume=" + volume + ", gp20Count=" + gp20Count
                + ", gp40Count=" + gp40Count + ", hq40Count=" + hq40Count
                + ", bookingDate=" + bookingDate + ", isSaleOrder=" + status
                + ", orderCode=" + orderCode + ", me_yjysr_date="
                + me_yjysr_date + ", cusCompany=" + cusCompany
                + ", cusContactName=" + cusContactName + ", cusPhone="
                + cusPhone + ", cusFax=" + cusFax + ", cusEmail=" + cusEmail
                + ", cusAddr=" + cusAddr + ", shipperParty=" + shipperParty
                + ", receivingParty=" + receivingParty + ", notifyParty="
                + notifyParty + ", goodsName=" + goodsName + ", packingType="
                + packingType + ", goodsCName=" + goodsCName + ", goodsDesc="
                + goodsDesc + ", shippingMark=" + shippingMark + ", remarks="
                + remarks + "]";
    }
}
