/*
 * Carries one shipping order as a serializable mutable bean whose fields, including weight, count,
 * volume, TEU and every date, are all Strings. Values go in through the setters and come back
 * through the getters unchanged, with no parsing or checks, and an unset field reads back as null.
 * Because the class implements Serializable with a fixed serialVersionUID, instances can go
 * through Java object serialization. Whether older serialized data still loads depends on the
 * field set and that id together. toString renders every instance field on one line.
 */
package com.telnerix.entities;

import java.io.Serializable;

/**
 * Serializable needs every non-transient field to be serializable as well; all fields here are
 * Strings, so a new field of a non-serializable type would make writeObject throw
 * NotSerializableException.
 */
public class Order implements Serializable{

    /**
     * Java serialization compares this id between the writing and the reading class. While it
     * stays 1L, old data still loads after a field is added, with the new field left null, and a
     * removed field's stored value is ignored. Changing the id makes reading older data fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**业务编号*/
    private String orderCode;
    /**主单号*/
    private String mbl;
    /**提单号*/
    private String hbl;
    /**船名*/
    private String vessel;
    /**航次*/
    private String voyage;
    /**订单类型*/
    private String orderType;
    /**业务类型*/
    private String shipmentType;
    /**货物类型*/
    private String goodsType;
    /**起运港*/
    private String startPort;
    /**目的港*/
    private String endPort;
    /**预计订舱日期*/
    private String ladingDate;
    /**预计离港时间*/
    private String deliveryDate;
    /**订单日期*/
    private String orderDate;
    /**流程等级*/
    private String serviceLevel;
    /**委托方*/
    private String entrustingParty;
    /**发货人*/
    private String shipperParty;
    /**收货人*/
    private String receivingParty;
    /**客服员*/
    private String serviceStaff;
    /**销售员*/
    private String salesStaff;
    /**船代*/
    private String shippingAgent;
    /**船公司*/
    private String carrier;
    /**总毛重（公斤）*/
    private String grossWeight;
    /**贸易条款*/
    private String freightTerms;
    /**放单方式*/
    private String releaseMode;
    /**提货地点*/
    private String pickupPoints;
    /**目的地*/
    private String destination;
    /**创建用户*/
    private String createUser;
    /**创建日期*/
    private String createDate;
    /**修改用户*/
    private String updateUser;
    /**修改日期*/
    private String updateDate;
    /**货物描述*/
    private String goodsDesc;
    /**件数*/
    private String count;
    /**体积（方）*/
    private String volume;
    /**标准箱量*/
    private String teu;

    /**
     * orderCode is also a field name in MyEntrus, but nothing here links the two classes, so
     * matching an order to a booking request is left to callers comparing the strings.
     */
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * mbl and hbl have no relation enforced between them, and either one can be set without the
     * other.
     */
    public String getMbl() {
        return mbl;
    }

    public void setMbl(String mbl) {
        this.mbl = mbl;
    }

    public String getHbl() {
        return hbl;
    }

    public void setHbl(String hbl) {
        this.hbl = hbl;
    }

    public String getVessel() {
        return vessel;
    }

    public void setVessel(String vessel) {
        this.vessel = vessel;
    }

    public String getVoyage() {
        return voyage;
    }

    public void setVoyage(String voyage) {
        this.voyage = voyage;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getShipmentType() {
        return shipmentType;
    }

    public void setShipmentType(String shipmentType) {
        this.shipmentType = shipmentType;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * Each port is a single string here, whereas MyEntrus keeps a code and a name for each end, so
     * copying between the two means choosing which of that pair to store.
     */
    public String getStartPort() {
        return startPort;
    }

    public void setStartPort(String startPort) {
        this.startPort = startPort;
    }

    public String getEndPort() {
        return endPort;
    }

    public void setEndPort(String endPort) {
        this.endPort = endPort;
    }

    /**
     * Dates are free text, so String.compareTo orders two of them correctly only when both use one
     * zero-padded, year-first pattern such as yyyy-MM-dd; d/M/yyyy text would sort by day first.
     */
    public String getLadingDate() {
        return ladingDate;
    }

    public void setLadingDate(String ladingDate) {
        this.ladingDate = ladingDate;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getEntrustingParty() {
        return entrustingParty;
    }

    public void setEntrustingParty(String entrustingParty) {
        this.entrustingParty = entrustingParty;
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

    public String getServiceStaff() {
        return serviceStaff;
    }

    public void setServiceStaff(String serviceStaff) {
        this.serviceStaff = serviceStaff;
    }

    public String getSalesStaff() {
        return salesStaff;
    }

    public void setSalesStaff(String salesStaff) {
        this.salesStaff = salesStaff;
    }

    public String getShippingAgent() {
        return shippingAgent;
    }

    public void setShippingAgent(String shippingAgent) {
        this.shippingAgent = shippingAgent;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * Kilogram weight kept as text; Double.parseDouble and new BigDecimal both throw on null
     * input, and Double.parseDouble also throws on blank input, so check before summing several
     * orders.
     */
    public String getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(String grossWeight) {
        this.grossWeight = grossWeight;
    }

    public String getFreightTerms() {
        return freightTerms;
    }

    public void setFreightTerms(String freightTerms) {
        this.freightTerms = freightTerms;
    }

    public String getReleaseMode() {
        return releaseMode;
    }

    public void setReleaseMode(String releaseMode) {
        this.releaseMode = releaseMode;
    }

    public String getPickupPoints() {
        return pickupPoints;
    }

    public void setPickupPoints(String pickupPoints) {
        this.pickupPoints = pickupPoints;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * The create and update audit fields are plain values; no setter in this class fills them as a
     * side effect.
     */
    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    /**
     * count, volume and teu are separate strings, and teu is not derived from any other field
     * here.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getTeu() {
        return teu;
    }

    public void setTeu(String teu) {
        this.teu = teu;
    }

    /**
     * Being static, this is not a property of instances; it only exposes the constant 1L.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // Concatenation turns each null field into the text null. All 34 instance fields are
        // printed, but serialVersionUID is not.
        return "Order [orderCode=" + orderCode + ", mbl=" + mbl + ", hbl="
                + hbl + ", vessel=" + vessel + ", voyage=" + voyage
                + ", orderType=" + orderType + ", shipmentType=" + shipmentType
                + ", goodsType=" + goodsType + ", startPort=" + startPort
                + ", endPort=" + endPort + ", ladingDate=" + ladingDate
                + ", deliveryDate=" + deliveryDate + ", orderDate=" + orderDate
                + ", serviceLevel=" + serviceLevel + ", entrustingParty="
                + entrustingParty + ", shipperParty=" + shipperParty
                + ", receivingParty=" + receivingParty + ", serviceStaff="
                + serviceStaff + ", salesStaff=" + salesStaff
                + ", shippingAgent=" + shippingAgent + ", carrier=" + carrier
                + ", grossWeight=" + grossWeight + ", freightTerms="
                + freightTerms + ", releaseMode=" + releaseMode
                + ", pickupPoints=" + pickupPoints + ", destination="
                + destination + ", createUser=" + createUser + ", createDate="
                + createDate + ", updateUser=" + updateUser + ", updateDate="
                + updateDate + ", goodsDesc=" + goodsDesc + ", count=" + count
                + ", volume=" + volume + ", teu=" + teu + "]";
    }
}
